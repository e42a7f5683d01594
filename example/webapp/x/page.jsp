<%@ page contentType="text/plain; charset=UTF-8" %>x/page.jsp ran: <%= request.getMethod() %>
