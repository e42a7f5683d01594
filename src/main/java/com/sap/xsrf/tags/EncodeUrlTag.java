/*
 * JSP tag that writes the protector's XSRF-encoded form of the url attribute into the page,
 * escaped by default through the inherited escape helper; unlike the hidden-field tag, it passes a
 * null url on unchanged.
 */
package com.sap.xsrf.tags;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Represents the EncodeUrlTag.
 */
public class EncodeUrlTag extends BaseTag
{
    String url = null;
    boolean ignoreUrlConfiguration = false;
    /**
     * Defaults to true, so the encoded URL is escaped unless the page sets escape to false.
     */
    boolean escape = true;

    public EncodeUrlTag(){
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

    public void setEscape(boolean escape)
    {
        this.escape = escape;
    }

    public int doStartTag() throws JspException
    {
        String xsrfEncoded = super.xsrfProtector.getXsrfEncodedUrl(url, ignoreUrlConfiguration, (HttpServletRequest)pageContext.getRequest());
        if (escape)
        {
            xsrfEncoded = escape(xsrfEncoded);
        }
        try
        {
            pageContext.getOut().write(xsrfEncoded);
        }
        catch (IOException ioe)
        {
            // Only the IOException message is kept in the JspTagException; the original exception
            // is not attached as its cause.
            throw new JspTagException(ioe.getMessage());
        }

        return SKIP_BODY;
    }
}
