package com.sap.xsrf.init;

import com.sap.xsrf.idgenerator.XSRFTokenGenerator;
import com.sap.xsrf.idgenerator.XSRFTokenGeneratorImpl;

/**
 * The object containing the general Xsrf configuration
 * stores the xsrf token name
 */
public class XsrfLibConfigImpl implements XsrfLibConfig {
  /**
   * Null until the first getXsrfTokenGenerator call, which creates a default
   * XSRFTokenGeneratorImpl. Setting null makes the next get create a fresh default.
   */
  private XSRFTokenGenerator xsrfTokenGenerator = null;

      // the name of the web application used for xsrf protection
  private String protectionServiceContextRoot = "@redirectionService@";
  /**
   * Patterns are stored without a leading slash. Only the external resources pattern has a setter
   * here; the other two keep these defaults.
   */
  private String refererCleanupServletPattern = "refhcu";
  private String externalResourcesServletPattern = "extres";
  private String refererCleanupUrlParameterName = "redirection_service_url"; 

  // the boolean flag specifying the state of the xsrf protection - if it is active or not
  private boolean isXsrfEnabled = true;

  // the name of the xsrf token
  private String tokenName = "xsrfid";

  // the jsp pages to be shown by the xsrf framework
  private String globalVerificationPageLocation = new StringBuffer().append("/").append(protectionServiceContextRoot).append("/verif.jsp").toString();
  /**
   * These page paths are built once, when the field initializers run, from the context root
   * declared above; they must stay below that declaration. Example: a root of "app" gives
   * "/app/err.jsp". The setters below replace a path outright; it is not rebuilt from the root.
   */
  private String globalErrorPageLocation = new StringBuffer().append("/").append(protectionServiceContextRoot).append("/err.jsp").toString();
  private String globalCaptchaPageLocation = new StringBuffer().append("/").append(protectionServiceContextRoot).append("/captcha.jsp").toString();
  private String globalActionDetailsLocation = new StringBuffer().append("/").append(protectionServiceContextRoot).append("/usr.jsp").toString();

  public String getXsrfTokenName(){
    return tokenName;
  }

  public void setXsrfTokenName(String newTokenName){
    tokenName = newTokenName;
  }

  public boolean isXsrfEnabled(){
    return isXsrfEnabled;
  }

  public void enableXsrf(boolean enable){
    isXsrfEnabled = enable;
  }

  /**
   * Returns the location of the global verif.jsp page.
   */
  public String getGlobalVerificationPageLocation(){
    return globalVerificationPageLocation;
  }

  public String getGlobalErrorPageLocation(){
    return globalErrorPageLocation;
  }

  public String getGlobalCaptchaPageLocation(){
    return globalCaptchaPageLocation;
  }

  public String getGlobalActionDetailsLocation(){
    return globalActionDetailsLocation;
  }

  public void setGlobalVerificationPageLocation(String verif_jsp){
    globalVerificationPageLocation = verif_jsp;
  }

  public void setGlobalErrorPageLocation(String err_jsp){
    globalErrorPageLocation = err_jsp;
  }

  public void setGlobalCaptchaPageLocation(String captcha_jsp){
    globalCaptchaPageLocation = captcha_jsp;
  }

  public void setGlobalActionDetailsLocation(String usr_jsp){
    globalActionDetailsLocation = usr_jsp;
  }

    /**
     * Never returns null: a missing generator is created on demand and kept for later calls.
     */
    public XSRFTokenGenerator getXsrfTokenGenerator()
    {
        if(xsrfTokenGenerator == null)
        {
            // create the default xsrf token generator
            xsrfTokenGenerator = new XSRFTokenGeneratorImpl();
        }
        return xsrfTokenGenerator;
    }

    public void setXsrfTokenGenerator(XSRFTokenGenerator newXsrfTokenGenerator)
    {
        xsrfTokenGenerator = newXsrfTokenGenerator;
    }

    public String getProtectionServiceContextRoot() {
        return protectionServiceContextRoot;
    }

    public String getRefererCleanupServletPattern() {
        return refererCleanupServletPattern;
    }

    public String getRefererCleanupUrlParameterName() {
        return refererCleanupUrlParameterName;
    }

    public String getExternalResourcesServletPattern() {
        return externalResourcesServletPattern;
    }

    public void setExternalResourcesServletPattern(String externalResourcesServletPattern) {
        this.externalResourcesServletPattern = externalResourcesServletPattern;
    }
}
