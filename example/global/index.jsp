<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="xsrf" uri="urn:com.sap.xsrf.tags" %>
<html>
<head><title>XSRF example: global error page</title></head>
<body>
<h1>XSRF example: global error page</h1>
<form method="post" action="post.jsp">
  <span id="post-field"><xsrf:encodeHiddenFormField url="/global/post.jsp"/></span>
  <input type="submit" value="Post"/>
</form>
</body>
</html>
