/*
 * Uses the XSRFProtector from XSRFProtectorFactory against MockApplications to check token
 * regeneration under each descriptor setting, how the four page types resolve to a path and an
 * application context, and the rejection of bad arguments. The helper validates sends a GET for
 * the GET-protected /get.jsp carrying the given token and asks isValidXsrfToken(false, ...)
 * whether it passes. The session token itself comes from the MockApplication.
 */
package com.sap.xsrf.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.xsrf.MockApplication;
import com.sap.xsrf.XSRFProtector;
import com.sap.xsrf.XSRFProtectorFactory;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class XSRFProtectorImplTest
{
    /**
     * The protector is used against each test's own MockApplication, whose session holds the
     * token.
     */
    private final XSRFProtector protector = XSRFProtectorFactory.getInstance();

    private static final String GET_PROTECTED = "<xsrf-url-constraint><xsrf-url-pattern>/get.jsp</xsrf-url-pattern>"
            + "<protected-http-method>GET</protected-http-method></xsrf-url-constraint>";

    private boolean validates(MockApplication app, String token) throws Exception
    {
        MockHttpServletRequest request = app.request("GET", "/app/get.jsp");
        request.addParameter("xsrfid", token);
        return protector.isValidXsrfToken(false, request);
    }

    @Test
    public void regenerationOnLoginReplacesTheToken() throws Exception
    {
        // With "login", regenerateXsrfTokenValue replaces the session token, after which the old
        // token is refused and the new one accepted.
        MockApplication app = new MockApplication("<regenerate-xsrf-token>login</regenerate-xsrf-token>" + GET_PROTECTED);
        String token = app.token();
        protector.regenerateXsrfTokenValue(app.request("GET", "/app/index.jsp"));
        String regenerated = app.token();
        assertNotEquals(token, regenerated);
        assertFalse(validates(app, token));
        assertTrue(validates(app, regenerated));
    }

    @Test
    public void withoutRegenerationTheTokenStays() throws Exception
    {
        // With "no", regeneration leaves the token, and it stays valid.
        MockApplication app = new MockApplication("<regenerate-xsrf-token>no</regenerate-xsrf-token>" + GET_PROTECTED);
        String token = app.token();
        protector.regenerateXsrfTokenValue(app.request("GET", "/app/index.jsp"));
        assertEquals(token, app.token());
        assertTrue(validates(app, token));
    }

    @Test
    public void pagePathsResolveAgainstTheirApplication() throws Exception
    {
        // The verification page is server-root-relative under /app, the error page is under
        // /shared, the captcha page is relative, and no action details page is set.
        MockApplication app = new MockApplication("<xsrf-pages-config>"
                + "<verification-page-location server-root-relative=\"true\">/app/verify/verif.jsp</verification-page-location>"
                + "<error-page-location server-root-relative=\"true\">/shared/err.jsp</error-page-location>"
                + "<captcha-location>/captcha.jsp</captcha-location>"
                + "</xsrf-pages-config>");
        // Both contexts are registered so that the /shared location and the global page each find
        // a context with that path.
        app.deploy("/shared");
        app.deploy("/@redirectionService@");
        MockHttpServletRequest request = app.request("GET", "/app/index.jsp");

        // The /app prefix is removed and the application context stays /app.
        assertEquals("/verify/verif.jsp", protector.getXsrfPagePath(XSRFProtector.VERIFICATION_PAGE, request));
        assertEquals("/app", protector.getXsrfPageAppContext(XSRFProtector.VERIFICATION_PAGE, request));
        // A server-root-relative path outside the application resolves to the rest of the path
        // within the /shared context.
        assertEquals("/err.jsp", protector.getXsrfPagePath(XSRFProtector.ERROR_PAGE, request));
        assertEquals("/shared", protector.getXsrfPageAppContext(XSRFProtector.ERROR_PAGE, request));
        // A relative location stays within the requesting application.
        assertEquals("/captcha.jsp", protector.getXsrfPagePath(XSRFProtector.CAPTCHA_PAGE, request));
        assertEquals("/app", protector.getXsrfPageAppContext(XSRFProtector.CAPTCHA_PAGE, request));
        // not configured: the global page in the protection service
        assertEquals("/usr.jsp", protector.getXsrfPagePath(XSRFProtector.ACTION_DETAILS_PAGE, request));
        assertEquals("/@redirectionService@", protector.getXsrfPageAppContext(XSRFProtector.ACTION_DETAILS_PAGE, request));
    }

    @Test
    public void wrongPageTypeAndRelativePathAreRejected() throws Exception
    {
        MockApplication app = new MockApplication(GET_PROTECTED);
        MockHttpServletRequest request = app.request("GET", "/app/index.jsp");
        try
        {
            // Page type numbers 4 and -1 are refused with IllegalArgumentException by both page
            // methods.
            protector.getXsrfPagePath(4, request);
            fail("page type 4 accepted");
        }
        catch (IllegalArgumentException expected)
        {
        }
        try
        {
            protector.getXsrfPageAppContext(-1, request);
            fail("page type -1 accepted");
        }
        catch (IllegalArgumentException expected)
        {
        }
        try
        {
            // A path without a leading slash is refused, both when checking protection and when
            // building a form field.
            protector.isXsrfProtected("app/get.jsp", request, "GET");
            fail("relative path accepted");
        }
        catch (IllegalArgumentException expected)
        {
        }
        try
        {
            protector.getXsrfEncodedFormField("get.jsp", false, request);
            fail("relative path accepted");
        }
        catch (IllegalArgumentException expected)
        {
        }
        // The same path with its leading slash and context path is accepted and reported as
        // GET-protected.
        assertTrue(protector.isXsrfProtected("/app/get.jsp", request, "GET"));
    }
}
