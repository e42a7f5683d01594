/*
 * Builds one application's protection context from a filter's configuration. The constructor loads
 * an XSRFConfiguration for the filter's servlet context and stores itself there as an attribute.
 * Other applications can then reach that configuration by path through
 * getXsrfConfiguration(String). Token name and enabled flag come from that configuration.
 */
package com.sap.xsrf.impl;

import com.sap.xsrf.log.LogContext;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

/**
 * This is the Protection Service operation context.
 */

public class XSRFProtectionContext {
  /**
   * Has the same value as CONTEXT_ATTRIBUTE; the token validator reads this request attribute to
   * find a custom request encoding.
   */
  public static final String REQUEST_ATTRIBUTE = "xsrf.protector.context";

  public static final String SESSION_ATTRIBUTE = "xsrf.protector.token.value";

  public static final String CONTEXT_ATTRIBUTE = "xsrf.protector.context";

  private static final String CONTEXT_PATH_ATTR = "com.sap.engine.services.servlet_jsp.servlet.context_path";

  private ServletContext sc;

  private XSRFConfiguration xsrfConfiguration;

  public XSRFProtectionContext(FilterConfig fc) {
    sc = fc.getServletContext();
    xsrfConfiguration = new XSRFConfiguration(sc);
    // Publishing this instance lets getXsrfConfiguration(String), called from another application,
    // find it through ServletContext.getContext.
    sc.setAttribute(CONTEXT_ATTRIBUTE, this);
  }

  public String getXsrfTokenName() {
    return xsrfConfiguration.getXsrfTokenName();
  }

  public boolean isXsrfEnabled() {
    return xsrfConfiguration.isXsrfEnabled();
  }

  public XSRFConfiguration getXsrfConfiguration() {
    return xsrfConfiguration;
  }

  /**
   * Returns null when the path has no servlet context or no registered protection context. In the
   * second case both the debug trace and the warning log are written.
   */
  public XSRFConfiguration getXsrfConfiguration(String path) {
    // getContext returns null when no context matches the path or the container does not allow
    // cross-context access.
    ServletContext s = sc.getContext(path);
    if (s != null) {
      XSRFProtectionContext pc = (XSRFProtectionContext) s.getAttribute(CONTEXT_ATTRIBUTE);
      if (pc != null) {
        return pc.getXsrfConfiguration();
      } else {
        if (LogContext.getLocation().beDebug()) {
          LogContext.trace(LogContext.DEBUG, LogContext.getLocation(),
              "XSRFProtectionContext.getXsrfConfiguration(): there is no XSRFProtectionContext for application["
                  + s.getServletContextName() + "]");
        }
      }
    }
    LogContext.log(LogContext.WARNING, LogContext.getLocation(),
        "Cannot find ServletContext for path[" + path
            + "]! Thus will return null for XSRFConfiguration.", "");
    return null;
  }

  
  public ServletContext getServletContext(String path) {
    return sc.getContext(path);
  }

  public String getContextPath() {
    // Yields null when the container has not set this attribute.
    return (String) sc.getAttribute(CONTEXT_PATH_ATTR);
  }

}
