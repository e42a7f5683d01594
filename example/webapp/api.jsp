<%@ page contentType="text/plain; charset=UTF-8" import="com.sap.xsrf.XSRFProtector, com.sap.xsrf.XSRFProtectorFactory, java.net.URL" %><%
XSRFProtector protector = XSRFProtectorFactory.getInstance();
String here = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort();
protector.xsrfValidateRequest(false, request, response);
%>xsrfValidateRequest: passed
isValidXsrfToken(false): <%= protector.isValidXsrfToken(false, request) %>
isValidXsrfToken(true): <%= protector.isValidXsrfToken(true, request) %>
isXsrfProtected(/app/post.jsp, POST): <%= protector.isXsrfProtected("/app/post.jsp", request, "POST") %>
isXsrfProtected(/app/post.jsp, GET): <%= protector.isXsrfProtected("/app/post.jsp", request, "GET") %>
isXsrfProtected(/app/get.jsp, GET): <%= protector.isXsrfProtected("/app/get.jsp", request, "GET") %>
isXsrfProtected(/app/x/page.jsp, PUT): <%= protector.isXsrfProtected("/app/x/page.jsp", request, "PUT") %>
isXsrfProtected(/app/save.do, GET): <%= protector.isXsrfProtected("/app/save.do", request, "GET") %>
isXsrfProtected(/app/index.jsp, POST): <%= protector.isXsrfProtected("/app/index.jsp", request, "POST") %>
isLocalUrl(<%= here %>/app/index.jsp): <%= protector.isLocalUrl(new URL(here + "/app/index.jsp"), request) %>
isLocalUrl(http://other.example.com/): <%= protector.isLocalUrl(new URL("http://other.example.com/"), request) %>
<%
String[] names = { "ERROR_PAGE", "VERIFICATION_PAGE", "ACTION_DETAILS_PAGE", "CAPTCHA_PAGE" };
int[] pages = { XSRFProtector.ERROR_PAGE, XSRFProtector.VERIFICATION_PAGE, XSRFProtector.ACTION_DETAILS_PAGE, XSRFProtector.CAPTCHA_PAGE };
for (int i = 0; i < pages.length; i++) {
%><%= names[i] %>: path=<%= protector.getXsrfPagePath(pages[i], request) %> appContext=<%= protector.getXsrfPageAppContext(pages[i], request) %>
<% }
String before = protector.getXsrfTokenValue(request);
protector.regenerateXsrfTokenValue(request);
String after = protector.getXsrfTokenValue(request);
%>regenerateXsrfTokenValue: before=<%= before %> after=<%= after %> changed=<%= !before.equals(after) %>
