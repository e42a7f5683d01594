/*
 * JSP tag that asks the inherited protector for an XSRF-encoded hidden form field for a URL and
 * writes that text into the page; the container sets url and ignoreUrlConfiguration through the
 * setters before doStartTag runs.
 */
package com.sap.xsrf.tags;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Represents the EncodeHiddenFormFieldTag.
 */
public class EncodeHiddenFormFieldTag extends BaseTag
{
    String url = null;
    boolean ignoreUrlConfiguration = false;

    public EncodeHiddenFormFieldTag(){
        init();
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public void setIgnoreUrlConfiguration(boolean ignoreUrlConfiguration)
    {
        this.ignoreUrlConfiguration = ignoreUrlConfiguration;
    }

    public int doStartTag() throws JspException
    {
        // A missing url becomes "/" unless ignoreUrlConfiguration is set, in which case null is
        // passed on as it is.
        if (url == null && !ignoreUrlConfiguration)
        {
            url = "/";
        }
        String xsrfEncoded = super.xsrfProtector.getXsrfEncodedFormField(url, ignoreUrlConfiguration, (HttpServletRequest)pageContext.getRequest());
        try
        {
            pageContext.getOut().write(xsrfEncoded);
        }
        catch (IOException ioe)
        {
            // Write failures surface as a JspTagException carrying only the IOException message.
            throw new JspTagException(ioe.getMessage());
        }

        return SKIP_BODY;
    }
}
