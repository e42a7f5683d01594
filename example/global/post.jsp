<%@ page contentType="text/plain; charset=UTF-8" %>post.jsp ran: <%= request.getMethod() %>
