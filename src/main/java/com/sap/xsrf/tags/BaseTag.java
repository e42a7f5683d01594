package com.sap.xsrf.tags;

import com.sap.xsrf.XSRFProtector;
import com.sap.xsrf.XSRFProtectorFactory;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * Superclass of the XSRF tags: holds the shared XSRFProtector.
 */
public class BaseTag extends TagSupport
{
    protected XSRFProtector xsrfProtector = null;

    /**
     * Called by each tag's constructor.
     */
    protected void init()
    {
        xsrfProtector = XSRFProtectorFactory.getInstance();
    }

    /**
     * HTML-escapes & < > " and ' so that a URL can be written into a page.
     */
    protected String escape(String s)
    {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
