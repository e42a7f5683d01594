/*
 * JSP tag that writes the token as name=value, joining the protector's token name with the token
 * value for the current request; nothing is written when protection is disabled.
 */
package com.sap.xsrf.tags;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Represents the XsrfTokenTag. Writes the token as a name=value pair,
 * suitable for query strings.
 */
public class XsrfTokenTag extends BaseTag
{
    public XsrfTokenTag(){
        init();
    }

    public int doStartTag() throws JspException
    {
        try
        {
            if (super.xsrfProtector.isXsrfProtectionEnabled())
            {
                // The pair has no leading "?" or "&" and is not escaped here, so the page must
                // supply the separator itself.
                pageContext.getOut().write(
                  new StringBuffer().append(super.xsrfProtector.getXsrfTokenName())
                                    .append("=")
                                    .append(super.xsrfProtector.getXsrfTokenValue((HttpServletRequest)pageContext.getRequest()))
                                    .toString());
            }
        } catch (IOException ioe) {
            throw new JspTagException(ioe.getMessage());
        }

        return SKIP_BODY;
    }

}
