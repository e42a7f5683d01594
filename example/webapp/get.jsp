<%@ page contentType="text/plain; charset=UTF-8" %>get.jsp ran: <%= request.getMethod() %>
