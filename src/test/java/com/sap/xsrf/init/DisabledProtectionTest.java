/*
 * Checks that when the first initXsrfLib call switches protection off, the library leaves pages
 * and requests alone. The setup configures once, shows that a second configuration is refused, and
 * builds an application whose only constraint covers every path. The tests then render each tag
 * through write and call the protector and filter directly. They expect no token anywhere and
 * every request to pass. CustomLibConfigTest uses write as well.
 */
package com.sap.xsrf.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.xsrf.MockApplication;
import com.sap.xsrf.XSRFProtector;
import com.sap.xsrf.XSRFProtectorFactory;
import com.sap.xsrf.tags.EncodeHiddenFormFieldTag;
import com.sap.xsrf.tags.EncodeUrlTag;
import com.sap.xsrf.tags.IsXsrfProtectionEnabledTag;
import com.sap.xsrf.tags.XsrfTokenNameTag;
import com.sap.xsrf.tags.XsrfTokenTag;
import com.sap.xsrf.tags.XsrfTokenValueTag;

import java.net.URL;

import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

/**
 * Protection switched off through XsrfConfigurator.initXsrfLib (this test class has a JVM of its own).
 */
public class DisabledProtectionTest
{
    private static MockApplication app;

    @BeforeClass
    public static void switchOff() throws Exception
    {
        XsrfLibConfigImpl config = new XsrfLibConfigImpl();
        config.enableXsrf(false);
        assertTrue(XsrfConfigurator.initXsrfLib(config));
        // A second call returns false, so the disabled configuration stays in force for every test
        // in this class.
        assertFalse(XsrfConfigurator.initXsrfLib(new XsrfLibConfigImpl()));
        app = new MockApplication("<xsrf-url-constraint><xsrf-url-pattern>/*</xsrf-url-pattern></xsrf-url-constraint>");
    }

    static String write(Tag tag, MockHttpServletRequest request) throws Exception
    {
        MockHttpServletResponse response = new MockHttpServletResponse();
        MockPageContext page = new MockPageContext(request.getServletContext(), request, response);
        tag.setPageContext(page);
        tag.doStartTag();
        // Flushing pushes whatever the page writer holds into the response before its content is
        // read.
        page.getOut().flush();
        return response.getContentAsString();
    }

    @Test
    public void tagsWriteNothing() throws Exception
    {
        MockHttpServletRequest request = app.request("GET", "/app/index.jsp");
        assertEquals("", write(new XsrfTokenTag(), request));
        assertEquals("", write(new XsrfTokenNameTag(), request));
        assertEquals("", write(new XsrfTokenValueTag(), request));
        EncodeHiddenFormFieldTag field = new EncodeHiddenFormFieldTag();
        field.setUrl("/app/post.jsp");
        assertEquals("", write(field, request));
        EncodeUrlTag url = new EncodeUrlTag();
        url.setUrl("/app/get.jsp?a=1&b=2");
        // No token is appended, but the ampersand is still escaped to &amp; for HTML output.
        assertEquals("/app/get.jsp?a=1&amp;b=2", write(url, request));
        // SKIP_BODY means content inside this tag is not rendered while protection is off.
        assertEquals(TagSupport.SKIP_BODY, new IsXsrfProtectionEnabledTag().doStartTag());
    }

    @Test
    public void urlsStayAndRequestsPass() throws Exception
    {
        XSRFProtector protector = XSRFProtectorFactory.getInstance();
        MockHttpServletRequest request = app.request("POST", "/app/post.jsp");
        URL other = new URL("http://other.example.com/a");
        assertEquals("http://other.example.com/a", protector.prepareRedirectUrl(other, true, request));
        assertEquals("http://other.example.com/a", protector.prepareExternalResourceUrl(other, true, request));
        assertEquals("/app/get.jsp", protector.getXsrfEncodedUrl("/app/get.jsp", true, request));
        // The request carries no token parameter at all and still counts as valid.
        assertTrue(protector.isValidXsrfToken(true, request));
        assertTrue(app.filter(request, new MockHttpServletResponse()));
    }
}
