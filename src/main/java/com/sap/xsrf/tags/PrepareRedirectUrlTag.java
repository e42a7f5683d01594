/*
 * JSP tag that has the protector prepare a redirect URL from a java.net.URL attribute and the
 * ignoreLocalUrl flag, then writes the result into the page, escaped unless escape is set to
 * false.
 */
package com.sap.xsrf.tags;

import java.io.IOException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Represents the PrepareRedirectUrlTag.
 */
public class PrepareRedirectUrlTag extends BaseTag
{
    URL url = null;
    boolean ignoreLocalUrl = false;
    /**
     * Escaping is on by default here, whereas the resource URL tag leaves it off.
     */
    boolean escape = true;

    public PrepareRedirectUrlTag(){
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
        String xsrfEncoded = super.xsrfProtector.prepareRedirectUrl(url, ignoreLocalUrl, (HttpServletRequest)pageContext.getRequest());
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
            throw new JspTagException(ioe.getMessage());
        }

        // SKIP_BODY is returned because the tag writes all of its own output, so any body content
        // is not evaluated.
        return SKIP_BODY;
    }
}
