<%@ page contentType="text/plain; charset=UTF-8" %><% response.setStatus(403); %>XSRF error: the request has no valid XSRF token.
