/*
 * Checks the token test that XSRFProtectorFilter runs and where it sends a request that fails.
 * Each test builds a MockApplication whose descriptor sets ISO-8859-1 as the request encoding,
 * protects POST on /post.jsp and may name an error page. It then reads whether the filter called
 * the chain and what URL the response was forwarded or redirected to. One test changes the
 * library-wide global error page location and restores it in finally, so tests that follow still
 * see the original.
 */
package com.sap.xsrf.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sap.xsrf.MockApplication;
import com.sap.xsrf.impl.XSRFTokenValidator;
import com.sap.xsrf.init.XsrfConfigurator;
import com.sap.xsrf.init.XsrfLibConfigImpl;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The token check that the filter runs, and where it sends a request that fails.
 */
public class XSRFProtectorFilterTest
{
    private static final String POST_PROTECTED = "<xsrf-url-constraint><xsrf-url-pattern>/post.jsp</xsrf-url-pattern>"
            + "<protected-http-method>POST</protected-http-method></xsrf-url-constraint>";

    /**
     * Passing null omits xsrf-pages-config, so failures go to the global error page.
     */
    private static MockApplication application(String errorPage) throws Exception
    {
        return new MockApplication("<request-encoding>ISO-8859-1</request-encoding>"
                + (errorPage == null ? "" : "<xsrf-pages-config>" + errorPage + "</xsrf-pages-config>") + POST_PROTECTED);
    }

    @Test
    public void tokenMissingFromSessionOrRequestFails() throws Exception
    {
        MockApplication app = application("<error-page-location>/err.jsp</error-page-location>");
        MockHttpServletRequest request = app.request("POST", "/app/post.jsp");
        // The session has no token yet because nothing has asked for one, so even a token in the
        // request fails.
        request.addParameter("xsrfid", "a-token");
        assertFalse(app.filter(request, new MockHttpServletResponse()));

        // token() creates the session token. A POST without the parameter still fails, and a GET
        // passes because only POST is protected.
        app.token();
        assertFalse(app.filter(app.request("POST", "/app/post.jsp"), new MockHttpServletResponse()));
        assertTrue(app.filter(app.request("GET", "/app/post.jsp"), new MockHttpServletResponse()));
    }

    @Test
    public void lastOfRepeatedTokenParametersCounts() throws Exception
    {
        MockApplication app = application(null);
        String token = app.token();
        MockHttpServletRequest request = app.request("POST", "/app/post.jsp");
        // With two xsrfid values, "wrong" first and the real token last, the filter passes.
        // Reversing the order makes isTokenValid(request, true) refuse, so the last value is the
        // one checked.
        request.addParameter("xsrfid", "wrong", token);
        assertTrue(app.filter(request, new MockHttpServletResponse()));
        request = app.request("POST", "/app/post.jsp");
        request.addParameter("xsrfid", token, "wrong");
        assertFalse(new XSRFTokenValidator().isTokenValid(request, true));
    }

    @Test
    public void requestEncodingOfTheDescriptorIsSetBeforeReadingTheToken() throws Exception
    {
        MockApplication app = application("<error-page-location>/err.jsp</error-page-location>");
        app.token();
        MockHttpServletRequest request = app.request("POST", "/app/post.jsp");
        app.filter(request, new MockHttpServletResponse());
        // The filter applied the descriptor's encoding to the request, even though the request
        // then failed.
        assertEquals("ISO-8859-1", request.getCharacterEncoding());

        request = app.request("POST", "/app/post.jsp");
        new XSRFTokenValidator().isTokenValid(request, true);
        // The validator alone leaves the encoding unset, so applying the encoding before
        // parameters are read is the filter's job.
        assertNull(request.getCharacterEncoding());
    }

    @Test
    public void localErrorPageIsForwardedToWithinTheApplication() throws Exception
    {
        MockApplication app = application("<error-page-location>/err.jsp</error-page-location>");
        MockHttpServletResponse response = new MockHttpServletResponse();
        assertFalse(app.filter(app.request("POST", "/app/post.jsp"), response));
        // A plain error page location is forwarded to inside the application.
        assertEquals("/err.jsp", response.getForwardedUrl());

        app = application("<error-page-location server-root-relative=\"true\">/app/pages/err.jsp</error-page-location>");
        response = new MockHttpServletResponse();
        assertFalse(app.filter(app.request("POST", "/app/post.jsp"), response));
        // For a server-root-relative location, the application's own context path "/app" is
        // removed and the rest is forwarded to locally.
        assertEquals("/pages/err.jsp", response.getForwardedUrl());
    }

    @Test
    public void globalErrorPageIsDispatchedToTheServiceContextElseRedirected() throws Exception
    {
        MockApplication app = application(null);
        MockHttpServletResponse response = new MockHttpServletResponse();
        assertFalse(app.filter(app.request("POST", "/app/post.jsp"), response));
        // With no context at /@redirectionService@, the failure is redirected to the global error
        // page URL.
        assertEquals("/@redirectionService@/err.jsp", response.getRedirectedUrl());

        // Once that context is registered, the filter forwards to /err.jsp inside it and does not
        // redirect.
        app.deploy("/@redirectionService@");
        response = new MockHttpServletResponse();
        assertFalse(app.filter(app.request("POST", "/app/post.jsp"), response));
        assertEquals("/err.jsp", response.getForwardedUrl());
        assertNull(response.getRedirectedUrl());

        // Cast to the implementation class to reach the setter for the global location.
        XsrfLibConfigImpl config = (XsrfLibConfigImpl) XsrfConfigurator.getXsrfLibConfig();
        String global = config.getGlobalErrorPageLocation();
        config.setGlobalErrorPageLocation("/elsewhere/err.jsp");
        try
        {
            response = new MockHttpServletResponse();
            assertFalse(app.filter(app.request("POST", "/app/post.jsp"), response));
            // A global location outside the /@redirectionService@ context is redirected to exactly
            // as configured.
            assertEquals("/elsewhere/err.jsp", response.getRedirectedUrl());
        }
        finally
        {
            config.setGlobalErrorPageLocation(global);
        }
    }
}
