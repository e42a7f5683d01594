package com.sap.xsrf.tags;

import javax.servlet.jsp.JspException;

/**
 * Represents the check whether the Xsrf framework is enabled.
 */
public class IsXsrfProtectionEnabledTag extends BaseTag
{
    public IsXsrfProtectionEnabledTag(){
        init();
    }

    /**
     * The body is included only while protection is enabled; otherwise it is skipped entirely.
     */
    public int doStartTag() throws JspException
    {
        if (super.xsrfProtector.isXsrfProtectionEnabled())
        {
            return EVAL_BODY_INCLUDE;
        } else {
            return SKIP_BODY;
        }
    }
}
