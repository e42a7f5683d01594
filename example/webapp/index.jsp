<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="xsrf" uri="urn:com.sap.xsrf.tags" %>
<% String here = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort(); %>
<html>
<head><title>XSRF example</title></head>
<body>
<h1>XSRF example</h1>
<xsrf:isXsrfProtectionEnabled><p id="enabled">XSRF protection is enabled.</p></xsrf:isXsrfProtectionEnabled>

<h2>Token</h2>
<p>Name: <span id="name"><xsrf:xsrfTokenName/></span></p>
<p>Value: <span id="value"><xsrf:xsrfTokenValue/></span></p>
<p>Pair: <span id="pair"><xsrf:xsrfToken/></span></p>

<h2>Form to post.jsp (protected for POST)</h2>
<form method="post" action="post.jsp">
  <span id="post-field"><xsrf:encodeHiddenFormField url="/app/post.jsp"/></span>
  <input type="text" name="text" value="hello"/>
  <input type="submit" value="Post"/>
</form>
<p>Hidden field for index.jsp (not protected): [<span id="index-field"><xsrf:encodeHiddenFormField url="/app/index.jsp"/></span>]</p>

<h2>Links</h2>
<ul>
  <li><a id="get-link" href="<xsrf:encodeUrl url="/app/get.jsp"/>">get.jsp (protected for GET and POST)</a></li>
  <li><a id="post-link" href="<xsrf:encodeUrl url="/app/post.jsp"/>">post.jsp (protected for POST only: no token)</a></li>
  <li><a id="x-link" href="<xsrf:encodeUrl url="/app/x/page.jsp"/>">x/page.jsp (protected for all methods)</a></li>
  <li><a id="do-link" href="<xsrf:encodeUrl url="/app/save.do"/>">save.do (protected for GET and POST)</a></li>
  <li><a href="api.jsp">api.jsp (the XSRFProtector API)</a></li>
</ul>

<h2>Redirect and resource URLs</h2>
<ul>
  <li>Redirect, other host: <span id="redirect-other"><xsrf:prepareRedirectUrl url='<%= new java.net.URL("http://other.example.com/page?a=1&b=2") %>'/></span></li>
  <li>Redirect, this host: <span id="redirect-local"><xsrf:prepareRedirectUrl url='<%= new java.net.URL(here + "/app/index.jsp") %>'/></span></li>
  <li>Resource, other host: <span id="resource-other"><xsrf:prepareResourceUrl url='<%= new java.net.URL("http://other.example.com/logo.png") %>'/></span></li>
  <li>Resource, this host: <span id="resource-local"><xsrf:prepareResourceUrl url='<%= new java.net.URL(here + "/app/logo.png") %>'/></span></li>
</ul>
</body>
</html>
