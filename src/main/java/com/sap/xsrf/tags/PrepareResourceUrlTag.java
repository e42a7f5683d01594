/*
 * JSP tag that passes a java.net.URL and the ignoreLocalUrl flag to the protector's
 * external-resource preparation and writes the returned string into the page.
 */
package com.sap.xsrf.tags;

import java.io.IOException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Represents the PrepareResourceUrlTag.
 */
public class PrepareResourceUrlTag extends BaseTag
{
    URL url = null;
    boolean ignoreLocalUrl = false;
    /**
     * Off by default, so the prepared resource URL is written raw unless the page sets escape to
     * true; the redirect tag has the opposite default.
     */
    boolean escape = false;

    public PrepareResourceUrlTag(){
        init();
    }

    public void setUrl(URL url)
    {
        this.url = url;
    }

    public void setIgnoreLocalUrl(boolean ignoreLocalUrl)
    {
        this.ignoreLocalUrl = ignoreLocalUrl;
    }

    public void setEscape(boolean escape)
    {
        this.escape = escape;
    }

    public int doStartTag() throws JspException
    {
        String xsrfEncoded = super.xsrfProtector.prepareExternalResourceUrl(url, ignoreLocalUrl, (HttpServletRequest)pageContext.getRequest());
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
            // Only the IOException message reaches the JspTagException.
            throw new JspTagException(ioe.getMessage());
        }

        return SKIP_BODY;
    }
}
