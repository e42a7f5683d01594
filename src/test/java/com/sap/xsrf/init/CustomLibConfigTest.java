/*
 * Checks that a token name and generator passed to XsrfConfigurator.initXsrfLib are the ones the
 * tags write and the filter checks. The generator counts its calls, so its first token is
 * "token1". The tags then render that token under the name "csrf", and a POST to the protected
 * page passes the filter only when the token arrives under that name.
 */
package com.sap.xsrf.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.xsrf.MockApplication;
import com.sap.xsrf.idgenerator.XSRFTokenGenerator;
import com.sap.xsrf.tags.EncodeHiddenFormFieldTag;
import com.sap.xsrf.tags.XsrfTokenTag;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * A custom token name and generator set through XsrfConfigurator.initXsrfLib (this test class has
 * a JVM of its own).
 */
public class CustomLibConfigTest
{
    @Test
    public void customTokenNameAndGeneratorAreUsed() throws Exception
    {
        XsrfLibConfigImpl config = new XsrfLibConfigImpl();
        config.setXsrfTokenName("csrf");
        config.setXsrfTokenGenerator(new XSRFTokenGenerator()
        {
            private int count = 0;

            public String generateToken()
            {
                // Pre-increment makes the first token "token1" and the second "token2", so each
                // assertion shows how many tokens were drawn.
                return "token" + (++count);
            }
        });
        assertTrue(XsrfConfigurator.initXsrfLib(config));
        MockApplication app = new MockApplication("<xsrf-pages-config><error-page-location>/err.jsp</error-page-location></xsrf-pages-config>"
                + "<xsrf-url-constraint><xsrf-url-pattern>/post.jsp</xsrf-url-pattern>"
                + "<protected-http-method>POST</protected-http-method></xsrf-url-constraint>");

        MockHttpServletRequest request = app.request("GET", "/app/index.jsp");
        assertEquals("csrf=token1", DisabledProtectionTest.write(new XsrfTokenTag(), request));
        EncodeHiddenFormFieldTag field = new EncodeHiddenFormFieldTag();
        field.setUrl("/app/post.jsp");
        // This is still token1, so the token obtained for the first tag is reused here rather than
        // drawn again from the generator.
        assertEquals("<input type=\"hidden\" name=\"csrf\" value=\"token1\"/>", DisabledProtectionTest.write(field, request));

        request = app.request("POST", "/app/post.jsp");
        // The right token under the name xsrfid is refused, so the filter reads only the
        // configured name.
        request.addParameter("xsrfid", "token1");
        assertFalse(app.filter(request, new MockHttpServletResponse()));
        request = app.request("POST", "/app/post.jsp");
        request.addParameter("csrf", "token1");
        assertTrue(app.filter(request, new MockHttpServletResponse()));
    }
}
