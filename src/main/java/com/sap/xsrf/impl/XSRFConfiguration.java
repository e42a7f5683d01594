/*
 * Holds the XSRF settings of one web application. The token name and the enable flag start from
 * the library-wide configuration and can be replaced by servlet context attributes. The
 * constructor then parses /WEB-INF/xsrf-config.xml into an XSRFDescriptor when the file exists,
 * and initCommon copies the page locations, the token regeneration mode and the request encoding
 * into fields. The location, encoding and regeneration getters return those fields, reading the
 * descriptor again while they are not marked initialized. isXsrfProtectedUrl and
 * getXsrfProtectedHttpMethods strip the context path from a request path and ask the descriptor
 * what is protected there.
 */
package com.sap.xsrf.impl;

import com.sap.tc.logging.Location;
import com.sap.xsrf.descriptor.XSRFDescriptor;
import com.sap.xsrf.init.XsrfConfigurator;
import com.sap.xsrf.log.LogContext;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * A class for reading the Tags in the XML and getting the information when
 * it's needed
 * 
 */

public class XSRFConfiguration
{

    /**
     * Created in the constructor even when the configuration file is absent, so it is non-null
     * after construction; it is parsed only when the file was found.
     */
    private XSRFDescriptor xsrfDescriptor;

    /**
     * Used for the override attributes, for loading the configuration resource and, on every path
     * check, for reading the context path attribute.
     */
    private ServletContext sc;

    private static String XSRF_CONFIG_LOCATION = "/WEB-INF/xsrf-config.xml";

    /**
     * Field initializers run before the constructor body, so these library values are the defaults
     * that the context attributes can replace.
     */
    private String xsrfTokenName = XsrfConfigurator.getXsrfLibConfig().getXsrfTokenName();

    private boolean isXsrfEnabled = XsrfConfigurator.getXsrfLibConfig().isXsrfEnabled();

    private String verificationPage = null;

    private String errorPage = null;

    private String captchaPage = null;

    private String actionDetailsPage = null;

    /**
     * The server-root-relative flags are set only by initCommon and never by the lazy getters, so
     * each stays false unless a parsed file supplied its location.
     */
    private boolean isServerRootRelativeVerificationPage = false;

    private boolean isServerRootRelativeErrorPage = false;

    private boolean isServerRootRelativeCaptchaPage = false;

    private boolean isServerRootRelativeActionDetailsPage = false;

    private String requestEncoding = null;

    /**
     * Only the value login, in any letter case, turns regeneration on; the default no keeps it
     * off.
     */
    private String regenerateXsrfToken = "no";

    /**
     * Set to true only after initCommon found a configuration element; while it is false, the
     * location, encoding and regeneration getters consult the descriptor on each call.
     */
    private boolean isInitializedCommonParams = false;

    /** Application variable that holds the name of the XSRF token */
    private static String XSRF_TOKEN_NAME = "xsrf_token_name";

    /** Application variable that holds the XSRF enable status, Boolean is expected */
    private static String IS_XSRF_ENABLED = "is_xsrf_enabled";

    private static Location cfgLocation = LogContext.getLocation(LogContext.CFG_LOCATION_TYPE);

    /**
     * Shared zero-length array that getXsrfProtectedHttpMethods returns to mean that every method
     * is protected.
     */
    private static String[] EMPTY = new String[] {};

    /**
     * Name of the servlet context attribute that getContextPath reads.
     */
    private static final String CONTEXT_PATH_ATTR = "com.sap.engine.services.servlet_jsp.servlet.context_path";

    public XSRFConfiguration(ServletContext sc)
    {
        this.sc = sc;

        // A String attribute replaces the token name. The enable attribute must be a Boolean; any
        // other type fails the cast, and the constructor throws before the file is read.
        if (sc.getAttribute(XSRF_TOKEN_NAME) != null)
            xsrfTokenName = (String)sc.getAttribute(XSRF_TOKEN_NAME);
        if (sc.getAttribute(IS_XSRF_ENABLED) != null) isXsrfEnabled = ((Boolean)sc.getAttribute(IS_XSRF_ENABLED)).booleanValue();

        xsrfDescriptor = new XSRFDescriptor();
        InputStream is = null;
        try
        {
            is = sc.getResourceAsStream(XSRF_CONFIG_LOCATION);
            if (cfgLocation.beDebug())
            {
                LogContext.trace(LogContext.DEBUG, cfgLocation, "[" + XSRF_CONFIG_LOCATION + "] FOUND! " + is);
            }
            if (is != null)
            {
                // initCommon runs only after a successful parse, so a missing file leaves every
                // page, encoding and regeneration field at its default.
                xsrfDescriptor.parseXml(is, true);
                initCommon();
            }
            else
            {
                if (cfgLocation.beDebug())
                {
                    LogContext.trace(LogContext.DEBUG, cfgLocation, "[" + XSRF_CONFIG_LOCATION + "] NOT FOUND!");
                }
            }
        }
        catch (Exception e)
        {
            // Any failure while parsing or copying settings is logged and rethrown as an
            // IllegalStateException whose message is the original exception's text, so
            // construction fails as a whole.
            LogContext.log(LogContext.ERROR, cfgLocation, "Error parsing [" + XSRF_CONFIG_LOCATION + "] :\r\n"
                    + LogContext.exceptionTrace(e), null);
            throw new IllegalStateException(e.toString());
        }
        finally
        {
            // The stream is closed whether parsing succeeded or threw; a failure to close is only
            // printed, so it cannot replace the outcome.
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getXsrfTokenName()
    {
        return xsrfTokenName;
    }

    public boolean isXsrfEnabled()
    {
        return isXsrfEnabled;
    }

    /**
     * Each page location and its server-root-relative flag are copied only when both the pages
     * section and that location exist; absent items keep their defaults. The initialized flag
     * depends only on the configuration element being present, not on any single item.
     */
    private void initCommon()
    {
        if (this.xsrfDescriptor.getXsrfConfig() != null)
        {
            if (this.xsrfDescriptor.getXsrfConfig().getXsrfPagesConfig() != null
                    && this.xsrfDescriptor.getXsrfConfig().getXsrfPagesConfig().getVerificationPageLocation() != null)
            {
                verificationPage = this.xsrfDescriptor.getXsrfConfig().getXsrfPagesConfig().getVerificationPageLocation().get_value();
                isServerRootRelativeVerificationPage = this.xsrfDescriptor.getXsrfConfig().getXsrfPagesConfig().getVerificationPageLocation()
                        .isServerRootRelative();
            }
            if (this.xsrfDescriptor.getXsrfConfig().getXsrfPagesConfig() != null
                    && this.xsrfDescriptor.getXsrfConfig().getXsrfPagesConfig().getErrorPageLocation() != null)
            {
                errorPage = this.xsrfDescriptor.getXsrfConfig().getXsrfPagesConfig().getErrorPageLocation().get_value();
                isServerRootRelativeErrorPage = this.xsrfDescriptor.getXsrfConfig().getXsrfPagesConfig().getErrorPageLocation().isServerRootRelative();
            }
            if (this.xsrfDescriptor.getXsrfConfig().getXsrfPagesConfig() != null
                    && this.xsrfDescriptor.getXsrfConfig().getXsrfPagesConfig().getCaptchaLocation() != null)
            {
                captchaPage = this.xsrfDescriptor.getXsrfConfig().getXsrfPagesConfig().getCaptchaLocation().get_value();
                isServerRootRelativeCaptchaPage = this.xsrfDescriptor.getXsrfConfig().getXsrfPagesConfig().getCaptchaLocation().isServerRootRelative();
            }
            if (this.xsrfDescriptor.getXsrfConfig().getXsrfPagesConfig() != null
                    && this.xsrfDescriptor.getXsrfConfig().getXsrfPagesConfig().getActionDetailsLocation() != null)
            {
                actionDetailsPage = this.xsrfDescriptor.getXsrfConfig().getXsrfPagesConfig().getActionDetailsLocation().get_value();
                isServerRootRelativeActionDetailsPage = this.xsrfDescriptor.getXsrfConfig().getXsrfPagesConfig().getActionDetailsLocation()
                        .isServerRootRelative();
            }

            if (this.xsrfDescriptor.getXsrfConfig().getRegenerateXsrfToken() != null)
            {
                this.regenerateXsrfToken = this.xsrfDescriptor.getXsrfConfig().getRegenerateXsrfToken().getValue();
            }

            if (xsrfDescriptor.getXsrfConfig().getRequestEncoding() != null)
            {
                requestEncoding = xsrfDescriptor.getXsrfConfig().getRequestEncoding();
            }
            isInitializedCommonParams = true;
        }
        else
        {
            isInitializedCommonParams = false;
        }
        if (cfgLocation.beDebug())
        {
            LogContext.trace(LogContext.DEBUG, cfgLocation, "initCommon isInitializedCommonParams=" + isInitializedCommonParams);
        }
    }

    /**
     * Returns the cached value. While the cache is not initialized it reads the location from the
     * descriptor, when one is available, and stores it in the field.
     */
    public String getVerificationPage()
    {
        if (!isInitializedCommonParams && this.xsrfDescriptor.getXsrfConfig() != null
                && this.xsrfDescriptor.getXsrfConfig().getXsrfPagesConfig() != null
                && this.xsrfDescriptor.getXsrfConfig().getXsrfPagesConfig().getVerificationPageLocation() != null)
        {
            verificationPage = this.xsrfDescriptor.getXsrfConfig().getXsrfPagesConfig().getVerificationPageLocation().get_value();
        }
        return verificationPage;
    }

    /**
     * Uses the same cached-or-descriptor lookup as getVerificationPage, applied to the error page
     * location.
     */
    public String getErrorPage()
    {
        if (!isInitializedCommonParams && this.xsrfDescriptor.getXsrfConfig() != null
                && this.xsrfDescriptor.getXsrfConfig().getXsrfPagesConfig() != null
                && this.xsrfDescriptor.getXsrfConfig().getXsrfPagesConfig().getErrorPageLocation() != null)
        {
            errorPage = this.xsrfDescriptor.getXsrfConfig().getXsrfPagesConfig().getErrorPageLocation().get_value();
        }
        return errorPage;
    }

    public String getCaptchaLocation()
    {
        if (!isInitializedCommonParams && this.xsrfDescriptor.getXsrfConfig() != null
                && this.xsrfDescriptor.getXsrfConfig().getXsrfPagesConfig() != null
                && this.xsrfDescriptor.getXsrfConfig().getXsrfPagesConfig().getCaptchaLocation() != null)
        {
            captchaPage = this.xsrfDescriptor.getXsrfConfig().getXsrfPagesConfig().getCaptchaLocation().get_value();
        }
        return captchaPage;
    }

    public String getActionDetailsLocation()
    {
        if (!isInitializedCommonParams && this.xsrfDescriptor.getXsrfConfig() != null
                && this.xsrfDescriptor.getXsrfConfig().getXsrfPagesConfig() != null
                && this.xsrfDescriptor.getXsrfConfig().getXsrfPagesConfig().getActionDetailsLocation() != null)
        {
            actionDetailsPage = this.xsrfDescriptor.getXsrfConfig().getXsrfPagesConfig().getActionDetailsLocation().get_value();
        }
        return actionDetailsPage;
    }

    public boolean isServerRootRelativeVerificationPage()
    {
        return isServerRootRelativeVerificationPage;
    }

    public boolean isServerRootRelativeErrorPage()
    {
        return isServerRootRelativeErrorPage;
    }

    public boolean isServerRootRelativeCaptchaPage()
    {
        return isServerRootRelativeCaptchaPage;
    }

    public boolean isServerRootRelativeActionDetailsPage()
    {
        return isServerRootRelativeActionDetailsPage;
    }

    /**
     * Uses the same fallback as the page getters and returns null when no encoding was configured.
     */
    public String getRequestEncoding()
    {
        if (!isInitializedCommonParams && xsrfDescriptor.getXsrfConfig() != null
                && xsrfDescriptor.getXsrfConfig().getRequestEncoding() != null)
        {
            requestEncoding = xsrfDescriptor.getXsrfConfig().getRequestEncoding();
        }
        return this.requestEncoding;
    }

    /**
     * Read from the servlet context on each call; ServletContext.getAttribute gives null when the
     * attribute is not set.
     */
    public String getContextPath()
    {
        return  (String)sc.getAttribute(CONTEXT_PATH_ATTR);
    }

    /**
     * Compares case-insensitively with login: login or LOGIN give true, while the default no or a
     * null value give false.
     */
    public boolean isRegenerateXsrfToken()
    {
        if (!isInitializedCommonParams && xsrfDescriptor.getXsrfConfig() != null
                && xsrfDescriptor.getXsrfConfig().getRegenerateXsrfToken() != null)
        {
            regenerateXsrfToken = xsrfDescriptor.getXsrfConfig().getRegenerateXsrfToken().getValue();
        }
        return "login".equalsIgnoreCase(this.regenerateXsrfToken);
    }

    /**
     * The path must begin with the context path, whose length is cut off without a check: context
     * path /app and path /app/orders/save leave /orders/save. A match with a configured page
     * returns false at once, so those pages are never protected. Otherwise the descriptor's
     * constraint for the remaining path decides for the given method.
     */
    public boolean isXsrfProtectedUrl(String path, HttpServletRequest request, String method)
    {
        if (cfgLocation.beDebug())
        {
            LogContext.trace(LogContext.DEBUG, cfgLocation, "isXsrfProtectedUrl xsrfDescriptor=" + xsrfDescriptor + ", path=" + path
                    + ", request=" + request);
        }
        boolean isProtected = false;

        // Take only the part of the path after the web app name.
        if (xsrfDescriptor != null)
        {
            path = path.substring(getContextPath().length());
            // isXSRFConfigPage reads the pages section without a null check, so it is called only
            // when that section exists.
            if (this.xsrfDescriptor.getXsrfConfig() != null && this.xsrfDescriptor.getXsrfConfig().getXsrfPagesConfig() != null)
            {
                if (isXSRFConfigPage(path))
                {
                    return false;
                }
            }
            XSRFConstraintProperties props = xsrfDescriptor.getXSRFConstraintProperty(path);
            isProtected = props.isProtected(method);
            if (cfgLocation.beDebug())
            {
                LogContext.trace(LogContext.DEBUG, cfgLocation, "isXsrfProtectedUrl XSRFConstraintProperties = " + props
                        + ", isProtected=" + isProtected);
            }
        }
        return isProtected;

    }

    /**
     * Compares exact strings against the configured values as written, whatever the
     * server-root-relative flags say, checking the error, verification, captcha and action details
     * pages in turn.
     */
    private boolean isXSRFConfigPage(String path)
    {
        if (this.xsrfDescriptor.getXsrfConfig().getXsrfPagesConfig().getErrorPageLocation() != null
                && path.equals(this.xsrfDescriptor.getXsrfConfig().getXsrfPagesConfig().getErrorPageLocation().get_value()))
        {
            return true;
        }
        if (this.xsrfDescriptor.getXsrfConfig().getXsrfPagesConfig().getVerificationPageLocation() != null
                && path.equals(this.xsrfDescriptor.getXsrfConfig().getXsrfPagesConfig().getVerificationPageLocation().get_value()))
        {
            return true;
        }
        if (this.xsrfDescriptor.getXsrfConfig().getXsrfPagesConfig().getCaptchaLocation() != null
                && path.equals(this.xsrfDescriptor.getXsrfConfig().getXsrfPagesConfig().getCaptchaLocation().get_value()))
        {
            return true;
        }
        if (this.xsrfDescriptor.getXsrfConfig().getXsrfPagesConfig().getActionDetailsLocation() != null
                && path.equals(this.xsrfDescriptor.getXsrfConfig().getXsrfPagesConfig().getActionDetailsLocation().get_value()))
        {
            return true;
        }
        return false;

    }

    /**
     * Strips the context path as isXsrfProtectedUrl does. A zero-length result means every method
     * is protected; otherwise the descriptor's list is returned. Null comes back only when there
     * is no descriptor.
     */
    public String[] getXsrfProtectedHttpMethods(String path)
    {
        if (cfgLocation.beDebug())
        {
            LogContext.trace(LogContext.DEBUG, cfgLocation, "getXsrfProtectedHttpMethods xsrfDescriptor=" + xsrfDescriptor + ", path=" + path);
        }
        String[] protectedMethods = null;
        // Take only the part of the path after the web app name.
        if (xsrfDescriptor != null)
        {
            path = path.substring(getContextPath().length());
            XSRFConstraintProperties props = xsrfDescriptor.getXSRFConstraintProperty(path);
            if (props.isProtectedForAllMethods())
            {
                protectedMethods = EMPTY;
            }
            else
            {
                protectedMethods = props.getProtectedMethods();
            }

        }
        return protectedMethods;
    }
}
