<%@ page contentType="text/plain; charset=UTF-8" %>action ran: <%= request.getMethod() %> <%= request.getServletPath() %>
