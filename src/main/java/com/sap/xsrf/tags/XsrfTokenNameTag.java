/*
 * JSP tag that writes the configured XSRF token name into the page, and writes nothing when the
 * protector reports protection as disabled.
 */
package com.sap.xsrf.tags;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Represents the XsrfTokenNameTag.
 */
public class XsrfTokenNameTag extends BaseTag
{
    public XsrfTokenNameTag(){
        init();
    }

    public int doStartTag() throws JspException
    {
        try
        {
            // When protection is disabled, the tag still returns SKIP_BODY and leaves an empty
            // spot in the page.
            if (super.xsrfProtector.isXsrfProtectionEnabled())
            {
                pageContext.getOut().write(super.xsrfProtector.getXsrfTokenName());
            }
        } catch (IOException ioe) {
            throw new JspTagException(ioe.getMessage());
        }

        return SKIP_BODY;
    }
}
