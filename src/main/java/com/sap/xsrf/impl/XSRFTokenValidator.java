package com.sap.xsrf.impl;

import com.sap.xsrf.init.XsrfConfigurator;
import com.sap.xsrf.log.LogContext;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Validator for the tokens.
 */

public class XSRFTokenValidator {

  /**
   * Validates the current request - compare token from session with that one from request.
   * @param request ServletRequest type
   * @param response ServletResponse type
   * @param xsrfProtectionContext XSRFProtectionContext instance
   * @param ignoreUrlConfiguration if true, the request is validated regardless of the url configuration
   * @return true if validation is passed or
   *   either page is not protected or no context provided
   *   and false in case of validation fail
   * @throws IOException if encoding of the request fails
   */
  public boolean validateRequest(ServletRequest request, ServletResponse response,
      XSRFProtectionContext xsrfProtectionContext, boolean ignoreUrlConfiguration) throws IOException {
    // With a null context the request passes unless ignoreUrlConfiguration is true. In that case
    // the URL check is skipped and the null test further down sends it to the global error page.
    if (xsrfProtectionContext == null) {
      if (LogContext.getLocation(LogContext.TOKEN_LOCATION_TYPE).beDebug()) {
        LogContext.trace(LogContext.DEBUG, LogContext.getLocation(LogContext.TOKEN_LOCATION_TYPE),
            "XSRFTokenValidator.validateRequest called with XSRFProtectionContext = null!");
      }
      if (!ignoreUrlConfiguration) {
        return true;
      }
    }
    if (request instanceof HttpServletRequest) {
      HttpServletRequest httpReq = (HttpServletRequest) request;
      String requestURI = httpReq.getRequestURI();
      // Leading slashes are collapsed so URL matching sees one: "///app/x" becomes "/app/x".
      while (requestURI.startsWith("//")) {
        requestURI = requestURI.substring(1);
      }
      String contextPath = httpReq.getContextPath();

      if (LogContext.getLocation(LogContext.TOKEN_LOCATION_TYPE).beDebug()) {
        LogContext.trace(LogContext.DEBUG, LogContext.getLocation(LogContext.TOKEN_LOCATION_TYPE),
            "XSRFTokenValidator.validateRequest ignoreUrlConfiguration[" + ignoreUrlConfiguration + "], requestURI["
                + requestURI + "], contextPath[" + contextPath + "], xsrfProtectionContext[" + xsrfProtectionContext + "]");
      }

      // the token is checked when the url configuration is ignored or the url is protected
      if ((ignoreUrlConfiguration || xsrfProtectionContext.getXsrfConfiguration().isXsrfProtectedUrl(requestURI, httpReq, httpReq.getMethod()))
          && !isTokenValid(httpReq, ignoreUrlConfiguration)) {
        if (xsrfProtectionContext != null && xsrfProtectionContext.getXsrfConfiguration().getErrorPage() != null) {
          String redirectTo = xsrfProtectionContext.getXsrfConfiguration().getErrorPage();
          if (LogContext.getLocation(LogContext.TOKEN_LOCATION_TYPE).beDebug()) {
            LogContext.trace(LogContext.DEBUG, LogContext.getLocation(LogContext.TOKEN_LOCATION_TYPE),
                "Redirecting to LocalErrorPage[" + redirectTo + "]");
          }
          // A server-root-relative page still carries the context path, and dispatcher paths are
          // relative to the context. For context "/app", "/app/err.jsp" becomes "/err.jsp". The
          // prefix is cut by length only.
          if (xsrfProtectionContext.getXsrfConfiguration().isServerRootRelativeErrorPage()) {
            redirectTo = redirectTo.substring(contextPath.length());
          }
          RequestDispatcher rd = null;
          try {
            rd = httpReq.getRequestDispatcher(redirectTo);
            // If forward throws ServletException, include is tried next. If that also fails, false
            // is returned at once. IOException propagates to the caller.
            rd.forward(request, response);
          } catch (ServletException e) {
            LogContext.trace(LogContext.DEBUG, LogContext.getLocation(LogContext.TOKEN_LOCATION_TYPE),
                "Error while forward to LocalErrorPage[" + redirectTo + "]:\r\n" + e);
            try {
              rd.include(request, response);
            } catch (ServletException e1) {
              LogContext.log(LogContext.ERROR, LogContext.getLocation(LogContext.TOKEN_LOCATION_TYPE),
                  "Error while redirecting to LocalErrorPage[" + requestURI + "]:\r\n" + e1, "");
              return false;
            }
          }

        } else {
          String globalPage = XsrfConfigurator.getXsrfLibConfig().getGlobalErrorPageLocation();
          if (LogContext.getLocation(LogContext.TOKEN_LOCATION_TYPE).beDebug()) {
            LogContext.trace(LogContext.DEBUG, LogContext.getLocation(LogContext.TOKEN_LOCATION_TYPE),
                "GlobalErrorPage is[" + globalPage + "]");
          }

          if (globalPage != null) {
            // try first dispatch to XSRFProtectionContext
            // if not found then try redirect
            String ctxPath = "/" + XsrfConfigurator.getXsrfLibConfig().getProtectionServiceContextRoot();
            // A page under the protection service context root is dispatched to that context; any
            // other page gets a client redirect. For root "xsrf", "/xsrf/error.jsp" is dispatched
            // as "/error.jsp".
            if (globalPage.startsWith(ctxPath)) {
              ServletContext sc = XSRFProtectorImpl.getServletContext(ctxPath, httpReq);
              if (LogContext.getLocation(LogContext.TOKEN_LOCATION_TYPE).beDebug()) {
                LogContext.trace(LogContext.DEBUG, LogContext.getLocation(LogContext.TOKEN_LOCATION_TYPE),
                    "ServletContext of GlobalErrorPage[" + (sc == null ? "null" : sc.getServletContextName()) + "]");
              }
              if (sc == null) {
                // the protection service context is not reachable: redirect as below
                ((HttpServletResponse) response).sendRedirect(globalPage);
                return false;
              }
              String redirectTo = globalPage.substring(ctxPath.length());
              if (LogContext.getLocation(LogContext.TOKEN_LOCATION_TYPE).beDebug()) {
                LogContext.trace(LogContext.DEBUG, LogContext.getLocation(LogContext.TOKEN_LOCATION_TYPE),
                    "Redirecting to [" + redirectTo + "]");
              }
              RequestDispatcher rd = null;
              try {
                rd = sc.getRequestDispatcher(redirectTo);
                rd.forward(request, response);
              } catch (ServletException e) {
                LogContext.trace(LogContext.DEBUG, LogContext.getLocation(LogContext.TOKEN_LOCATION_TYPE),
                    "Error while forward to GlobalErrorPage[" + redirectTo + "]:\r\n" + e);
                try {
                  rd.include(request, response);
                } catch (ServletException e1) {
                  LogContext.log(LogContext.ERROR, LogContext.getLocation(LogContext.TOKEN_LOCATION_TYPE),
                      "Error while redirecting to GlobalErrorPage[" + requestURI + "]:\r\n" + e1, "");
                  return false;
                }
              }
            } else {
              LogContext.log(LogContext.WARNING, LogContext.getLocation(LogContext.TOKEN_LOCATION_TYPE),
                  "Cannot dispatch to GlobalErrorPage [" + globalPage + "]" + ".Try server side redirect.", "");
              // in case we cannot dispatch to application redirect at server
              // level.
              ((HttpServletResponse) response).sendRedirect(globalPage);
            }
          } else {
            LogContext.log(LogContext.ERROR, LogContext.getLocation(LogContext.TOKEN_LOCATION_TYPE),
                "GlobalErrorPage not found! requestURI[" + requestURI + "]", "");
          }
        }
        // Any failed token check returns false, whether or not an error page was reached.
        return false;
      }
    } else {
      // Non-HTTP requests are logged and allowed through.
      LogContext.log(LogContext.WARNING, LogContext.getLocation(LogContext.TOKEN_LOCATION_TYPE),
          "XSRFTokenValidator.validateRequest() called with incorrect parameters : request[" + request + ", response["
              + response + "]", "");
    }
    return true;
  }

  /**
   * Comparison of the tokens based on request.
   * @param request HttpServletRequest instance
   * @param ignoreUrlConfiguration if true, no custom request encoding is applied
   * @return boolean true if xsrf tokens are equal, false otherwise
   * @throws UnsupportedEncodingException if the custom request encoding is not supported
   */
  public boolean isTokenValid(HttpServletRequest request, boolean ignoreUrlConfiguration) throws UnsupportedEncodingException {
    // compare request and session tokens. If not matching reject the request
    String sessionToken = XSRFProtectorImpl.getSessionXsrfToken(request);
    // Without a session token the request always fails.
    if (sessionToken == null) {
      LogContext.log(LogContext.ERROR, LogContext.getLocation(LogContext.TOKEN_LOCATION_TYPE),
          "No xsrf token found in the session associated with the request[" + request + "].", "");
      return false;
    }
    // The encoding must be set before getParameterValues; the servlet API ignores it once
    // parameters have been read.
    if (!ignoreUrlConfiguration) {
      String customEncoding = getCustomRequestEncoding(request);
      if (customEncoding != null) {
        request.setCharacterEncoding(customEncoding);
      }
    }
    // The parameter name comes from the library-wide configuration.
    String reqParamValues[] = request.getParameterValues(XsrfConfigurator.getXsrfLibConfig().getXsrfTokenName());
    if (reqParamValues != null && reqParamValues.length > 0) {
      // When the token parameter repeats, the last value is used: "?t=a&t=b" compares "b".
      String reqTokenValue = reqParamValues[reqParamValues.length - 1];
      if (LogContext.getLocation(LogContext.TOKEN_LOCATION_TYPE).beDebug()) {
        LogContext.trace(LogContext.DEBUG, LogContext.getLocation(LogContext.TOKEN_LOCATION_TYPE),
            "Comparing session token with request token");
      }
      if (reqTokenValue != null) {
        // The comparison is exact and case-sensitive.
        return sessionToken.equals(reqTokenValue);
      }
    }
    LogContext.log(LogContext.ERROR, LogContext.getLocation(LogContext.TOKEN_LOCATION_TYPE),
        "No xsrf token parameter is found in the request!  request[" + request + "].", "");
    return false;
  }

  /**
   * Return the explicitly set encoding by XSRFProtectionContext attribute into the request per protected application context.
   * @param  request HttpServletRequest
   * @return String encoding or null if none is defined
   */
  private String getCustomRequestEncoding(HttpServletRequest request) {
    // Returns null when the request carries no protection context attribute.
    XSRFProtectionContext ctx = (XSRFProtectionContext) request.getAttribute(XSRFProtectionContext.REQUEST_ATTRIBUTE);
    if (ctx != null) {
      return ctx.getXsrfConfiguration().getRequestEncoding();
    }
    return null;
  }

}
