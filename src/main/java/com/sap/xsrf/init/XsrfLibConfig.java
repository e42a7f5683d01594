package com.sap.xsrf.init;

import com.sap.xsrf.idgenerator.XSRFTokenGenerator;

/**
 * Interface which provides access to the xsrf configuration data.
 */
public interface XsrfLibConfig
{
    /**
     * Returns the xsrf token name.
     */
    public String getXsrfTokenName();
    
    /**
     * Returns whether the xsrf protection is enabled.
     */
    public boolean isXsrfEnabled();

    /**
     * Returns the XSRF Token Generator used globally
     */
    public XSRFTokenGenerator getXsrfTokenGenerator();

    /**
     * Replaces the generator that getXsrfTokenGenerator returns afterwards to every caller holding
     * this same config object.
     */
    public void setXsrfTokenGenerator(XSRFTokenGenerator xsrfTokenGenerator);

    /**
     * Returns the location of verif.jsp page
     */
    public String getGlobalVerificationPageLocation();

    /**
     * Returns the location of err.jsp page
     */
    public String getGlobalErrorPageLocation();

    /**
     * Returns the location of captcha.jsp page
     */
    public String getGlobalCaptchaPageLocation();

    /**
     * Returns the location of usr.jsp page
     */
    public String getGlobalActionDetailsLocation();

    /**
     * Returns the global application context root.
     */
    public String getProtectionServiceContextRoot();

    /**
     * Returns the url pattern for the referer cleanup servlet. Default value is 'refhcu'
     */
    public String getRefererCleanupServletPattern();

    /**
     * Returns the url pattern for the external resources servlet. Default value is 'extres'
     */
    public String getExternalResourcesServletPattern();

    /**
     * Returns the Referer Cleanup URL Parameter name. Default value is 'redirection_service_url'
     */
    public String getRefererCleanupUrlParameterName();
};
