package com.sap.xsrf;

import com.sap.xsrf.filter.XSRFProtectorFilter;
import com.sap.xsrf.impl.XSRFProtectionContext;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletContext;

import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;

/**
 * An application at /app in a mock servlet container, whose WEB-INF/xsrf-config.xml holds the
 * given elements, with the XSRF filter initialised on it as a container does.
 */
public class MockApplication
{
    public static final String CONTEXT_PATH_ATTR = "com.sap.engine.services.servlet_jsp.servlet.context_path";

    public final MockServletContext context;

    public final MockHttpSession session;

    private final XSRFProtectorFilter filter = new XSRFProtectorFilter();

    public MockApplication(String elements) throws Exception
    {
        final byte[] descriptor = ("<!DOCTYPE xsrf-config SYSTEM \"xsrf-config.dtd\"><xsrf-config>" + elements
                + "</xsrf-config>").getBytes(StandardCharsets.UTF_8);
        context = new MockServletContext()
        {
            public InputStream getResourceAsStream(String path)
            {
                return "/WEB-INF/xsrf-config.xml".equals(path) ? new ByteArrayInputStream(descriptor) : null;
            }
        };
        context.setContextPath("/app");
        context.setAttribute(CONTEXT_PATH_ATTR, "/app");
        filter.init(new MockFilterConfig(context));
        session = new MockHttpSession(context);
    }

    /**
     * Deploys another application at contextPath beside this one.
     */
    public ServletContext deploy(String contextPath)
    {
        MockServletContext other = new MockServletContext();
        other.setContextPath(contextPath);
        other.setAttribute(CONTEXT_PATH_ATTR, contextPath);
        context.registerContext(contextPath, other);
        return other;
    }

    /**
     * A request of the session, with the protection context that the filter attaches.
     */
    public MockHttpServletRequest request(String method, String uri)
    {
        MockHttpServletRequest request = new MockHttpServletRequest(context, method, uri);
        request.setContextPath("/app");
        request.setSession(session);
        request.setAttribute(XSRFProtectionContext.REQUEST_ATTRIBUTE, context.getAttribute(XSRFProtectionContext.CONTEXT_ATTRIBUTE));
        return request;
    }

    /**
     * @return whether the filter handed the request on
     */
    public boolean filter(MockHttpServletRequest request, MockHttpServletResponse response) throws Exception
    {
        MockFilterChain chain = new MockFilterChain();
        filter.doFilter(request, response, chain);
        return chain.getRequest() != null;
    }

    /**
     * The session's token, as the pages get it.
     */
    public String token()
    {
        return XSRFProtectorFactory.getInstance().getXsrfTokenValue(request("GET", "/app/index.jsp"));
    }
}
