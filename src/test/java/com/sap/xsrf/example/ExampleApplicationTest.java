/*
 * Runs the example applications once on a free port and drives them over HTTP with
 * HttpURLConnection, giving each test a fresh cookie store and so a fresh session. Calls to send
 * store the status and body in fields, which assertPassed and assertErrorPage then read, so those
 * checks must follow a send. The example pages print the tags' and API's results inside span and
 * anchor elements with fixed ids, which find, span and href extract by regular expression. The
 * tests cover token creation, protection by method and by pattern, the global error page, link
 * rewriting, redirection-service URLs and the API page.
 */
package com.sap.xsrf.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.sap.xsrf.util.Encoder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the example application, through the real filter and tags in embedded Jetty.
 */
public class ExampleApplicationTest
{
    /**
     * Shared by every test and stopped once in stopExample.
     */
    private static Server server;
    private static String base;

    private int status;
    private String body;

    @BeforeClass
    public static void startExample() throws Exception
    {
        // Port 0 lets the system choose a free port, and getPort reads back the port actually
        // bound.
        server = ExampleLauncher.start(0);
        base = "http://127.0.0.1:" + ExampleLauncher.getPort(server);
    }

    @AfterClass
    public static void stopExample() throws Exception
    {
        server.stop();
    }

    @Before
    public void newSession()
    {
        // A new CookieManager as the JVM-wide default drops the session cookie, so the next
        // request opens a new session with a new token. firstPageMakesATokenThatStaysForTheSession
        // calls this mid-test for exactly that reason.
        CookieHandler.setDefault(new CookieManager());
    }

    private String send(String method, String path, String form) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setRequestMethod(method);
        // Redirects are not followed, so the test sees the filter's own answer rather than the
        // page it points to.
        connection.setInstanceFollowRedirects(false);
        if (form != null)
        {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        status = connection.getResponseCode();
        // For a status of 400 or more, getInputStream throws, so the body, such as the 403 error
        // page, is read from the error stream.
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1;) buffer.write(b);
        in.close();
        body = buffer.toString("UTF-8");
        return body;
    }

    private static String find(String page, String regex)
    {
        Matcher m = Pattern.compile(regex).matcher(page);
        // The assertion message carries the pattern and the whole page. The result is the first
        // capture group.
        assertTrue(regex + " in " + page, m.find());
        return m.group(1);
    }

    private static String span(String page, String id)
    {
        // A span holds plain text optionally followed by one input element, because the post-field
        // span contains a hidden input.
        return find(page, "<span id=\"" + id + "\">([^<]*(<input[^>]*>)?)</span>");
    }

    private static String href(String page, String id)
    {
        return find(page, "<a id=\"" + id + "\" href=\"([^\"]*)\"");
    }

    private String token() throws Exception
    {
        // Fetching the application root creates the session's token on first use, or reuses it,
        // and reads it from the "value" span.
        return span(send("GET", "/app/", null), "value");
    }

    private void assertPassed(String page)
    {
        assertEquals(body, 200, status);
        // Each example page starts its output with its name followed by " ran".
        assertTrue(body, body.startsWith(page + " ran"));
    }

    private void assertErrorPage()
    {
        assertEquals(body, 403, status);
        // This is the application's own error page. The protection service's page starts with
        // "XSRF global error" instead.
        assertTrue(body, body.startsWith("XSRF error"));
    }

    @Test
    public void firstPageMakesATokenThatStaysForTheSession() throws Exception
    {
        String page = send("GET", "/app/index.jsp", null);
        String token = span(page, "value");
        // The token has 35 characters of the URL-safe Base64 alphabet, the length the token
        // generator test explains.
        assertTrue(token, token.matches("[A-Za-z0-9_-]{35}"));
        assertEquals("xsrfid", span(page, "name"));
        assertEquals("xsrfid=" + token, span(page, "pair"));
        assertEquals("<input type=\"hidden\" name=\"xsrfid\" value=\"" + token + "\"/>", span(page, "post-field"));
        assertTrue(page.contains("id=\"enabled\""));
        // The same session returns the same token, and after newSession a different one is issued.
        assertEquals(token, token());
        newSession();
        assertNotEquals(token, token());
    }

    @Test
    public void postProtectedPageChecksPostOnly() throws Exception
    {
        String token = token();
        send("POST", "/app/post.jsp", "xsrfid=" + token + "&text=hi");
        assertPassed("post.jsp");
        assertTrue(body.contains("text=hi"));
        send("POST", "/app/post.jsp", "text=hi");
        assertErrorPage();
        send("POST", "/app/post.jsp", "xsrfid=wrong&text=hi");
        assertErrorPage();
        // GET on a page protected only for POST passes without any token.
        send("GET", "/app/post.jsp", null);
        assertPassed("post.jsp");
    }

    @Test
    public void getProtectedPageNeedsTheTokenOfItsLink() throws Exception
    {
        String link = href(send("GET", "/app/", null), "get-link");
        // The same page without the token from its link is refused, so the link's query parameter
        // is what lets the request through.
        send("GET", "/app/get.jsp", null);
        assertErrorPage();
        send("GET", link, null);
        assertPassed("get.jsp");
    }

    @Test
    public void pathAndExtensionPatternsAreProtected() throws Exception
    {
        String token = token();
        send("POST", "/app/x/page.jsp", "a=1");
        assertErrorPage();
        send("GET", "/app/x/page.jsp?xsrfid=" + token, null);
        assertPassed("x/page.jsp");
        send("POST", "/app/save.do", "a=1");
        assertErrorPage();
        send("GET", "/app/save.do?xsrfid=" + token, null);
        assertPassed("action");
        send("POST", "/app/index.jsp", "a=1");
        // index.jsp matches no constraint, so a POST without a token still gets 200.
        assertEquals(200, status);
    }

    @Test
    public void withoutAnErrorPageTheProtectionServiceAnswers() throws Exception
    {
        // /global configures no error page. Because the protection service context runs in the
        // same server, the failure is answered directly with the service's 403 page, not a
        // redirect.
        send("POST", "/global/post.jsp", "a=1");
        assertEquals(body, 403, status);
        assertTrue(body, body.startsWith("XSRF global error"));
        String field = span(send("GET", "/global/", null), "post-field");
        // The token is taken from the value attribute of the hidden input in the post-field span.
        send("POST", "/global/post.jsp", "xsrfid=" + find(field, "value=\"([^\"]*)\"") + "&a=1");
        assertPassed("post.jsp");
    }

    @Test
    public void tagsAddTheTokenOnlyWhereConfigured() throws Exception
    {
        String page = send("GET", "/app/", null);
        String token = span(page, "value");
        // Links to the GET-protected and pattern-protected pages gain the token. The POST-only
        // page's link and the unprotected index's form field get nothing.
        assertEquals("/app/get.jsp?xsrfid=" + token, href(page, "get-link"));
        assertEquals("/app/x/page.jsp?xsrfid=" + token, href(page, "x-link"));
        assertEquals("/app/post.jsp", href(page, "post-link"));
        assertEquals("", span(page, "index-field"));
    }

    @Test
    public void redirectAndResourceUrlsGoThroughTheRedirectionService() throws Exception
    {
        String page = send("GET", "/app/", null);
        // The redirection-service URLs carry the SHA-256 hash of the session token from
        // Encoder.getMDhash, not the token itself.
        String hash = Encoder.getMDhash(span(page, "value"));
        assertEquals("/@redirectionService@/refhcu?redirection_service_url="
                + "aHR0cDovL290aGVyLmV4YW1wbGUuY29tL3BhZ2U_YT0xJmI9Mg&amp;xsrfid=" + hash, span(page, "redirect-other"));
        assertEquals("/@redirectionService@/extres?redirection_service_url="
                + "aHR0cDovL290aGVyLmV4YW1wbGUuY29tL2xvZ28ucG5n&xsrfid=" + hash, span(page, "resource-other"));
        // URLs on this server are not routed through the redirection service and come back as
        // absolute URLs under base.
        assertEquals(base + "/app/index.jsp", span(page, "redirect-local"));
        assertEquals(base + "/app/logo.png", span(page, "resource-local"));
    }

    @Test
    public void apiPageShowsEveryResultAndRegeneratesTheToken() throws Exception
    {
        String token = token();
        // The token goes in the query because api.jsp runs the token validation itself, as the
        // first expected line shows.
        String page = send("GET", "/app/api.jsp?xsrfid=" + token, null);
        assertEquals(200, status);
        String[] expected = {
            "xsrfValidateRequest: passed",
            "isValidXsrfToken(false): true",
            "isValidXsrfToken(true): true",
            "isXsrfProtected(/app/post.jsp, POST): true",
            "isXsrfProtected(/app/post.jsp, GET): false",
            "isXsrfProtected(/app/get.jsp, GET): true",
            "isXsrfProtected(/app/x/page.jsp, PUT): true",
            "isXsrfProtected(/app/save.do, GET): true",
            "isXsrfProtected(/app/index.jsp, POST): false",
            "isLocalUrl(" + base + "/app/index.jsp): true",
            "isLocalUrl(http://other.example.com/): false",
            "ERROR_PAGE: path=/error.jsp appContext=/app",
            "VERIFICATION_PAGE: path=/verif.jsp appContext=/@redirectionService@",
            "ACTION_DETAILS_PAGE: path=/usr.jsp appContext=/@redirectionService@",
            "CAPTCHA_PAGE: path=/captcha.jsp appContext=/@redirectionService@",
            "regenerateXsrfTokenValue: before=" + token + " after=",
        };
        // Each expected line only needs to appear somewhere in the page, so their order and any
        // extra output do not matter.
        for (int i = 0; i < expected.length; i++)
        {
            assertTrue(expected[i] + " in " + page, page.contains(expected[i]));
        }
        // changed=true means regeneration gave a new value. The old token is then refused, and a
        // fresh token() call fetches the new one.
        assertTrue(page, page.contains("changed=true"));
        send("GET", "/app/get.jsp?xsrfid=" + token, null);
        assertErrorPage();
        send("GET", "/app/get.jsp?xsrfid=" + token(), null);
        assertPassed("get.jsp");
    }
}
