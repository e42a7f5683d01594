/*
 * Servlet filter that runs the XSRF check before the rest of the chain. init builds one
 * XSRFProtectionContext from the filter configuration, and every request shares it. doFilter
 * publishes it as the request attribute xsrf.protector.context, then checkRequest either lets the
 * request through when protection is off or leaves the decision to a new XSRFTokenValidator. The
 * chain continues only when that decision is true.
 */
package com.sap.xsrf.filter;

import com.sap.xsrf.impl.XSRFProtectionContext;
import com.sap.xsrf.impl.XSRFTokenValidator;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class XSRFProtectorFilter implements Filter 
{
    private XSRFProtectionContext xsrfProtectionContext = null;
    
    public void destroy() 
    {
        this.xsrfProtectionContext = null;
    }

    /**
     * When checkRequest returns false the chain is not called, so later filters and the target
     * resource do not run for this request.
     */
    public void doFilter(ServletRequest request, ServletResponse response,
            FilterChain filterChain) throws IOException, ServletException {      
        
        request.setAttribute("xsrf.protector.context", this.xsrfProtectionContext);
        boolean forward = checkRequest(request,response);
        if (forward) filterChain.doFilter(request, response);
    }

    private boolean checkRequest(ServletRequest request,
                                    ServletResponse response) throws IOException
    {
        // Protection switched off for the library or this application: nothing is checked.
        if (xsrfProtectionContext != null && !xsrfProtectionContext.isXsrfEnabled()) return true;
        // A new validator for each request; if the context is null, as before init or after
        // destroy, the validator still runs and receives null.
        XSRFTokenValidator tokenValidator = new XSRFTokenValidator();
        return tokenValidator.validateRequest(request, response,xsrfProtectionContext, false);
    }        
    
    public void init(FilterConfig filterConfig) throws ServletException {
         this.xsrfProtectionContext = new XSRFProtectionContext(filterConfig);
    }        

}
