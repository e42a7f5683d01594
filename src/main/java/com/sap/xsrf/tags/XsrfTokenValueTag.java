/*
 * JSP tag that writes only the XSRF token value for the current request, without its name, and
 * only while the protector reports protection as enabled.
 */
package com.sap.xsrf.tags;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Represents the XsrfTokenValueTag.
 */
public class XsrfTokenValueTag extends BaseTag
{
    public XsrfTokenValueTag(){
        init();
    }

    public int doStartTag() throws JspException
    {
        try
        {
            if (super.xsrfProtector.isXsrfProtectionEnabled())
            {
                // Unlike XsrfTokenTag, no name or "=" is added; combine it with XsrfTokenNameTag
                // to build a parameter or field by hand.
                pageContext.getOut().write(super.xsrfProtector.getXsrfTokenValue((HttpServletRequest)pageContext.getRequest()));
            }
        } catch (IOException ioe) {
            throw new JspTagException(ioe.getMessage());
        }

        return SKIP_BODY;
    }

}
