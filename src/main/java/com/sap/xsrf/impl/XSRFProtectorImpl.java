package com.sap.xsrf.impl;

import com.sap.xsrf.XSRFProtector;
import com.sap.xsrf.init.XsrfConfigurator;
import com.sap.xsrf.init.XsrfLibConfig;
import com.sap.xsrf.log.LogContext;
import com.sap.xsrf.util.Base64;
import com.sap.xsrf.util.Encoder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class provides numerous methods that can be called directly
 * by individual applications and components. The purpose of this class is to
 * provide applications and components a fine-grained control with respect to
 * protecting potentially vulnerable resources.
 */
public class XSRFProtectorImpl implements XSRFProtector
{	

	private static final String XSRF_DISABLED_MSG = "The xsrf protection feature is globally disabled.";

	private static final String PATH_SHOULD_START_WITH_SLASH = "The given path doesn't start with '/'!";

	private static final String WRONG_PAGE_TYPE = "The given xsrfPageType is wrong!";

	private static final String NULL_INPUT_PARAM = "The given request object is null!";
	
    /**
     * Session attribute key for the token; getSessionXsrfToken and setSessionXsrfToken are the
     * only code here that reads or writes it.
     */
    private static final String XSRF_ATTRIBUTE = "com.sap.engine.xsrf.token";

    /**
     * Servlet-context attribute holding an application's context path; a context counts as an
     * application here only when this attribute is non-null and non-empty.
     */
    private static final String CONTEXT_PATH_ATTR = "com.sap.engine.services.servlet_jsp.servlet.context_path";
    
    /**
     * Returns the error page path relative to its application context. The global location from
     * XsrfLibConfig is used when the request has no protection context or its configuration names
     * no error page. A server-root-relative location has its application context prefix cut off,
     * so "/app/err.jsp" with context "/app" gives "/err.jsp". Any other location is returned as
     * configured, and getXsrfPageAppContext pairs it with the configuration's own context path.
     * Returns null when protection is disabled.
     */
    private String getErrorPageUri(HttpServletRequest request) {
    	
    	if(!isXsrfProtectionEnabled()) return null;
    	
    	XSRFProtectionContext protCtx = (XSRFProtectionContext) request.getAttribute("xsrf.protector.context");
    	if(protCtx==null || protCtx.getXsrfConfiguration().getErrorPage()==null){
    		String globalPageAppContext = getApplicationContextPath(XsrfConfigurator.getXsrfLibConfig().getGlobalErrorPageLocation(), request);
    		// When no context path is found, substring(0) returns the whole global location
    		// unchanged.
    		return XsrfConfigurator.getXsrfLibConfig().getGlobalErrorPageLocation().substring(globalPageAppContext!=null?globalPageAppContext.length():0);   		
    	}
    	if(protCtx.getXsrfConfiguration().isServerRootRelativeErrorPage()){
    		String context = getApplicationContextPath(protCtx.getXsrfConfiguration().getErrorPage(), request);
        	return protCtx.getXsrfConfiguration().getErrorPage().substring((context!=null?context.length():0));
    	}else{ 
    		return protCtx.getXsrfConfiguration().getErrorPage();
    	}
	}

	/**
	 * Same resolution as getErrorPageUri, applied to the verification page and its global
	 * fallback.
	 */
	private String getVerificationPageUri(HttpServletRequest request) {
		
		if(!isXsrfProtectionEnabled()) return null;
		XSRFProtectionContext protCtx = (XSRFProtectionContext) request.getAttribute("xsrf.protector.context");
    	if(protCtx==null || protCtx.getXsrfConfiguration().getVerificationPage()==null){
    		String globalPageAppContext = getApplicationContextPath(XsrfConfigurator.getXsrfLibConfig().getGlobalVerificationPageLocation(), request);
    		return XsrfConfigurator.getXsrfLibConfig().getGlobalVerificationPageLocation().substring(globalPageAppContext!=null?globalPageAppContext.length():0);   		
    	}
    	
    	if(protCtx.getXsrfConfiguration().isServerRootRelativeVerificationPage()){
    		String context = getApplicationContextPath(protCtx.getXsrfConfiguration().getVerificationPage(), request);
        	return protCtx.getXsrfConfiguration().getVerificationPage().substring((context!=null?context.length():0));
    	}else{ 
    		return protCtx.getXsrfConfiguration().getVerificationPage();
    	}
	}

	/**
	 * Same resolution as getErrorPageUri, applied to the captcha location and its global fallback.
	 */
	private String getCaptchaPageUri(HttpServletRequest request) {
		
		if(!isXsrfProtectionEnabled()) return null;
		XSRFProtectionContext protCtx = (XSRFProtectionContext) request.getAttribute("xsrf.protector.context");
    	if(protCtx==null || protCtx.getXsrfConfiguration().getCaptchaLocation()==null){
    		String globalPageAppContext = getApplicationContextPath(XsrfConfigurator.getXsrfLibConfig().getGlobalCaptchaPageLocation(), request);
    		return XsrfConfigurator.getXsrfLibConfig().getGlobalCaptchaPageLocation().substring(globalPageAppContext!=null?globalPageAppContext.length():0);   		
    	}
    	
    	if(protCtx.getXsrfConfiguration().isServerRootRelativeCaptchaPage()){
    		String context = getApplicationContextPath(protCtx.getXsrfConfiguration().getCaptchaLocation(), request);
        	return protCtx.getXsrfConfiguration().getCaptchaLocation().substring((context!=null?context.length():0));
    	}else{ 
    		return protCtx.getXsrfConfiguration().getCaptchaLocation();
    	}
    }

	/**
	 * Same resolution as getErrorPageUri, applied to the action-details location and its global
	 * fallback.
	 */
	private String getActionDetailsPageUri(HttpServletRequest request) {
		
		if(!isXsrfProtectionEnabled()) return null;
		XSRFProtectionContext protCtx = (XSRFProtectionContext) request.getAttribute("xsrf.protector.context");
    	if(protCtx==null || protCtx.getXsrfConfiguration().getActionDetailsLocation()==null){
    		String globalPageAppContext = getApplicationContextPath(XsrfConfigurator.getXsrfLibConfig().getGlobalActionDetailsLocation(), request);
    		return XsrfConfigurator.getXsrfLibConfig().getGlobalActionDetailsLocation().substring(globalPageAppContext!=null?globalPageAppContext.length():0);
    	}
    	
    	if(protCtx.getXsrfConfiguration().isServerRootRelativeActionDetailsPage()){
    		String context = getApplicationContextPath(protCtx.getXsrfConfiguration().getActionDetailsLocation(), request);
        	return protCtx.getXsrfConfiguration().getActionDetailsLocation().substring((context!=null?context.length():0));
    	}else{ 
    		return protCtx.getXsrfConfiguration().getActionDetailsLocation();
    	}
    }
    
	
	/**
	 * Returns a hidden input that carries the token name and value, or "" when protection is
	 * disabled. With ignoreUrlConfiguration the field is always produced and path is not checked.
	 * Otherwise path must start with "/" or IllegalArgumentException is thrown, and "" is returned
	 * when the configuration does not protect path for POST. Reading the token value can create
	 * the session and a new token.
	 */
	public String getXsrfEncodedFormField(String path, boolean ignoreUrlConfiguration, HttpServletRequest request) {
		
		if (prepareChecks(request)){
			if(ignoreUrlConfiguration){
				return generateHiddenFormField(getXsrfTokenName(), getXsrfTokenValue(request));
			}else{
				if (path!=null && path.startsWith("/")){
					// Only POST protection is asked about, because a hidden field reaches the
					// server only in a submitted form body.
					if (isXsrfProtected(path, request, "POST")){
						return generateHiddenFormField(getXsrfTokenName(), getXsrfTokenValue(request));
					}else{
						if (LogContext.getLocation().beDebug())
							LogContext.trace(LogContext.WARNING, LogContext.getLocation(), 

									new StringBuffer("XSRFProtectorImpl.getXsrfEncodedFormField():  ")
										.append("The given URI is not protected for POST requests according to the xsrf-config.xml file. ")
										.append("An empty string will be returned. ")
										.append("uri = [").append(path).append("]; ")
										.append("ignoreUrlConfiguration = [").append(ignoreUrlConfiguration).append("]; ")
										.append("request = [").append(request).append("].")
										.toString());
						return "";
					}		
				}else{
					throw new IllegalArgumentException(PATH_SHOULD_START_WITH_SLASH);
				}
			}
		}else{
			if (LogContext.getLocation().beDebug())
				LogContext.trace(LogContext.DEBUG, LogContext.getLocation(), 
						new StringBuffer("XSRFProtectorImpl.getXsrfEncodedFormField():  ")
							.append(XSRF_DISABLED_MSG)
							.append("An empty string will be returned. ")
							.toString());
			return "";
		}		
	}

	
	/**
	 * Appends the token as a query parameter when path is protected for some method other than
	 * POST, whose token travels in the form field instead. In every other case path is returned
	 * unchanged. When protection is enabled, prepareChecks throws for a path that does not start
	 * with "/" or for a null request, even when ignoreUrlConfiguration is set.
	 */
	public String getXsrfEncodedUrl(String path, boolean ignoreUrlConfiguration, HttpServletRequest request) {

		String[] protectedHttpMethods = null;
		String traceStr = null;
		if (prepareChecks(path, request)){
			if(ignoreUrlConfiguration){
				return constructUrl(path, getXsrfTokenName(), getXsrfTokenValue(request));
			}else{
				XSRFProtectionContext protCtx = (XSRFProtectionContext) request.getAttribute("xsrf.protector.context");
				// A null result means there is no protection context or the owning application has
				// no XSRF configuration; it falls through to returning path unchanged.
				protectedHttpMethods = getXsrfProtectedHttpMethods(path, protCtx);
				if(protectedHttpMethods != null){
					// An empty method array is treated like a non-POST method, so the token is
					// added.
					if(protectedHttpMethods.length == 0){
						return constructUrl(path, getXsrfTokenName(), getXsrfTokenValue(request));
					}else if(protectedHttpMethods.length > 0){
						// For {"POST","GET"}, GET triggers the token; for {"POST","-"} the loop
						// finds nothing and path comes back as given.
						for (int i=0; i<protectedHttpMethods.length; i++){
							// any protected method other than POST or '-' needs the token in the URL
							if(!"-".equalsIgnoreCase(protectedHttpMethods[i]) && !"POST".equalsIgnoreCase(protectedHttpMethods[i])){
								return constructUrl(path, getXsrfTokenName(), getXsrfTokenValue(request));
							}							
						}
					}
				}
								
				if (LogContext.getLocation().beDebug()){
					traceStr = new StringBuffer("XSRFProtectorImpl.getXsrfEncodedUrl():  ")
						.append("The given URI is not protected for ")
						.append("any http methods other than POST requests ")
						.append("according to the xsrf-config.xml file. ")
						.append("The same uri will be returned. ")						
						.append("uri = [").append(path).append("]; ")
						.append("ignoreUrlConfiguration = [").append(ignoreUrlConfiguration).append("]; ")
						.append("request = [").append(request).append("].")
						.toString();
					LogContext.trace(LogContext.WARNING, LogContext.getLocation(), traceStr);					
				}
				return path;
			}		
		}else{
			if (LogContext.getLocation().beDebug())
				LogContext.trace(LogContext.DEBUG, LogContext.getLocation(), 
						new StringBuffer("XSRFProtectorImpl.getXsrfEncodedUrl():  ")
							.append(XSRF_DISABLED_MSG)
							.append("The same uri will be returned. ")
							.toString());
			return path;
		}
	}


	/**
	 * Reads the name from the global configuration each call; null while protection is disabled.
	 */
	public String getXsrfTokenName() {
		
		if(isXsrfProtectionEnabled()){
			return XsrfConfigurator.getXsrfLibConfig().getXsrfTokenName();
		}else{
			return null;
		}
	}

	
	/**
	 * Gets the session token, creating the session if none exists. When no token is stored yet, a
	 * new one is generated by the configured generator and saved, so later calls in the same
	 * session return that value until regenerateXsrfTokenValue replaces it. Trace output prints
	 * "***" instead of the value. Returns null when protection is disabled.
	 */
	public String getXsrfTokenValue(HttpServletRequest request) {
				
		String xsrfTokenValue = null;
		
		if (prepareChecks(request)){
			xsrfTokenValue = getSessionXsrfToken(request);
			
			if (LogContext.getLocation().beDebug())
				LogContext.trace(LogContext.DEBUG, LogContext.getLocation(), 
					new StringBuffer("XSRFProtectorImpl.getXsrfTokenValue(): ")
					.append("xsrf token found in session is [").append(xsrfTokenValue == null ? "null" : "***")
					.append("].").toString());
						
			
			if (xsrfTokenValue==null){				
				xsrfTokenValue = XsrfConfigurator.getXsrfLibConfig().getXsrfTokenGenerator().generateToken();
			
				if (LogContext.getLocation().beDebug())
					LogContext.trace(LogContext.DEBUG, LogContext.getLocation(), 
						new StringBuffer("XSRFProtectorImpl.getXsrfTokenValue(): ")
						.append("Will set [").append("***")
						.append("] xsrfid to the session! ").toString());
				
				setSessionXsrfToken(request, xsrfTokenValue);
			}		
			return xsrfTokenValue;
		}else{
			if (LogContext.getLocation().beDebug())
				LogContext.trace(LogContext.DEBUG, LogContext.getLocation(), 
						new StringBuffer("XSRFProtectorImpl.getXsrfTokenValue():  ")
							.append(XSRF_DISABLED_MSG)
							.append("Null value will be returned. ")
							.toString());
			return null;
		}
	}

	
	public boolean isLocalUrl(URL path, HttpServletRequest request) {
		
		prepareChecks(path, request);
		if (LogContext.getLocation().beDebug())
			LogContext.trace(LogContext.DEBUG, LogContext.getLocation(), 
				new StringBuffer("XSRFProtectorImpl.isLocalUrl(URL, HttpServletRequest): ")
				.append("URL=").append(path.toString())
				.append(" request.getServerName()=").append(request.getServerName())
				.append(" request.getServerPort()=").append(request.getServerPort())
				.toString());

		if(request.getServerName().equals(path.getHost()) && path.getPort() == request.getServerPort()){
			return true;
		}
		return false;		
	}

	
	/**
	 * Returns the validator's verdict for protected requests. With ignoreUrlConfiguration every
	 * request is validated. Otherwise only requests whose URI and method are protected are
	 * checked, and any other request, or any request while protection is disabled, gives true.
	 */
	public boolean isValidXsrfToken(boolean ignoreUrlConfiguration, HttpServletRequest request) throws UnsupportedEncodingException {
		
		if (prepareChecks(request)){
			if (ignoreUrlConfiguration){
				return getCurrentTokenValidatior().isTokenValid(request,ignoreUrlConfiguration);
			}else{
				// The request URI includes the context path, which findApplicationConfig uses to
				// find the owning application's configuration.
				if(this.isXsrfProtected(request.getRequestURI(), request, request.getMethod())){
					return getCurrentTokenValidatior().isTokenValid(request,ignoreUrlConfiguration);
				}else{
					if (LogContext.getLocation().beDebug())
						LogContext.trace(LogContext.DEBUG, LogContext.getLocation(), 
								new StringBuffer("XSRFProtectorImpl.isValidXsrfToken():  ")
									.append("The given URI is not xsrf protected accroding to the xsrf-config.xml file. ")
									.append("Hence will not be validated and true will be returned. ")
									.append("uri= [").append(request.getRequestURI()).append("]; ")
									.append("ignoreUrlConfiguration = [").append(ignoreUrlConfiguration).append("]; ")
									.append("request = [").append(request).append("].")
									.toString());
					return true;
				}
			}
		}else{
			if (LogContext.getLocation().beDebug())
				LogContext.trace(LogContext.WARNING, LogContext.getLocation(), 
						new StringBuffer("XSRFProtectorImpl.isValidXsrfToken():  ")
							.append(XSRF_DISABLED_MSG)
							.append("True will be returned. ")
							.toString());
			return true;
		}		
	}

	
	
	/**
	 * Finds the configuration of the application that owns path and asks whether it protects path
	 * for httpMethod. False when protection is disabled, when the request has no protection
	 * context, or when the owning application has no XSRF configuration.
	 */
	public boolean isXsrfProtected(String path, HttpServletRequest request, String httpMethod) {

		if (LogContext.getLocation().beDebug())
			LogContext.trace(LogContext.DEBUG, LogContext.getLocation(), 
					new StringBuffer("XSRFProtectorImpl.isXsrfProtected(): ")
					.append("path[").append(path).append("]")
					.append(", request[").append(request).append("]")
					.append(", httpMethod[").append(httpMethod).append("]")
					.toString());
						
		if (prepareChecks(path, request)){
			XSRFProtectionContext protCtx = (XSRFProtectionContext) request.getAttribute("xsrf.protector.context");
			
			if (protCtx!=null){
				XSRFConfiguration config = findApplicationConfig(path, protCtx);
				if(config==null){
					return false;
				}
				return config.isXsrfProtectedUrl(path, request, httpMethod);
			}else{
				if (LogContext.getLocation().beDebug())
					LogContext.trace(LogContext.DEBUG, LogContext.getLocation(), 
							"XSRFProtectorImpl.isXsrfProtected(): XSRFProtectionContext is not set!");
				return false;
			}	
		}
		
		if (LogContext.getLocation().beDebug())
			LogContext.trace(LogContext.DEBUG, LogContext.getLocation(), 
					"XSRFProtectorImpl.isXsrfProtected(): prepareChecks returned false.");
		return false;
	}

	
	/**
	 * Protected methods of path under its owning application's configuration, or null when protCtx
	 * is null or no configuration is found.
	 */
	private String[] getXsrfProtectedHttpMethods(String path, XSRFProtectionContext protCtx){
		
		if (protCtx!=null){
			XSRFConfiguration config = findApplicationConfig(path, protCtx);
			if(config!=null){
				return config.getXsrfProtectedHttpMethods(path);
			}
		}	
		
		return null;
	}
	
	
	
	/**
	 * Reads the global flag on every call, so all enabled checks in this class follow the current
	 * library configuration.
	 */
	public boolean isXsrfProtectionEnabled() {
		
		return XsrfConfigurator.getXsrfLibConfig().isXsrfEnabled();
	}
	
	/**
	 * Returns a local URL unchanged unless ignoreLocalUrl is set. Any other URL is rewritten to
	 * the referer cleanup servlet through transformToLocalUrl. When protection is disabled,
	 * url.toString() is returned without checks.
	 */
	public String prepareRedirectUrl(URL url,
            boolean ignoreLocalUrl,
            HttpServletRequest request){
		
		if (!prepareChecks(url, request))
			return url.toString();
		
		if (LogContext.getLocation().beDebug())
			LogContext.trace(LogContext.DEBUG, LogContext.getLocation(), 
					new StringBuffer("XSRFProtectorImpl.prepareRedirectUrl(): ")
					.append("uri=").append(url.toString())
					.append("; ignoreLocalUrl=").append(ignoreLocalUrl)
					.append("; request.getServerName()=").append(request.getServerName())
					.append("; request.getServerPort()").append(request.getServerPort())
					.toString());
		
		if(!ignoreLocalUrl){
			if(isLocalUrl(url, request)){
				return url.toString();
			}else{
				return transformToLocalUrl(url, request);
			}
		}else {
			return transformToLocalUrl(url, request);
		}
	}
	
	/**
	 * Same decision as prepareRedirectUrl, but non-local URLs go to the external-resources servlet
	 * through transformToLocalResourceUrl.
	 */
	public String prepareExternalResourceUrl(URL url,
            boolean ignoreLocalUrl,
            HttpServletRequest request){
		
		if (!prepareChecks(url, request))
			return url.toString();
		
		if (LogContext.getLocation().beDebug())
			LogContext.trace(LogContext.DEBUG, LogContext.getLocation(), 
					new StringBuffer("XSRFProtectorImpl.prepareExternalResourceUrl(): ")
					.append("uri=").append(url.toString())
					.append("; ignoreLocalUrl=").append(ignoreLocalUrl)
					.append("; request.getServerName()=").append(request.getServerName())
					.append("; request.getServerPort()").append(request.getServerPort())
					.toString());
		
		if(!ignoreLocalUrl){
			if(isLocalUrl(url, request)){
				return url.toString();
			}else{
				return transformToLocalResourceUrl(url, request);
			}
		}else {
			return transformToLocalResourceUrl(url, request);
		}
	}
	
	/**
	 * Builds "/<contextRoot>/<cleanupPattern>?<param>=<encoded URL>&<tokenName>=<token hash>". For
	 * example, context root "svc", pattern "cleanup" and parameter "u" give "/svc/cleanup?u=…&…".
	 * The full URL is encoded so that it fits as a single parameter value. Reading the token can
	 * create the session and the token as a side effect.
	 */
	private String transformToLocalUrl(URL original_url, HttpServletRequest request){
		XsrfLibConfig config = XsrfConfigurator.getXsrfLibConfig();
		String uri_string = original_url.toString();
		
		if (LogContext.getLocation().beDebug())
			LogContext.trace(LogContext.DEBUG, LogContext.getLocation(), 
					new StringBuffer("XSRFProtectorImpl.transformToLocalUrl(): ")
					.append("original url.toString()=").append(uri_string)
					.toString());
		
		String encoded_url="";
		try {
			// The URL's UTF-8 bytes are encoded with the Base64 URL variant; if encoding throws,
			// the error is logged and the parameter value stays "".
			encoded_url = new String(Base64.encode(uri_string.getBytes("UTF-8"), Base64.VARIANT_URL),"UTF-8");
		} catch (Exception e) {
			LogContext.trace(LogContext.ERROR, 
					new StringBuffer("XSRFProtectorImpl.transformToLocalUrl (): Encoding of given url has failed: ")
					.append(LogContext.exceptionTrace(e))
					.append("\nuri =")	.append(uri_string)
					.toString());
		}
		String out = new StringBuffer("/").append(config.getProtectionServiceContextRoot())
			.append("/").append(config.getRefererCleanupServletPattern()).append("?").append(config.getRefererCleanupUrlParameterName())
			.append("=").append(encoded_url).toString();
		
		// The URL carries the MD hash of the session token, not the token itself.
		out = new StringBuffer(out).append("&").append(getXsrfTokenName()).append("=").append(Encoder.getMDhash(getXsrfTokenValue(request)))
			.toString();
		
		if (LogContext.getLocation().beDebug())
			LogContext.trace(LogContext.DEBUG, LogContext.getLocation(), 
					new StringBuffer("XSRFProtectorImpl.transformToLocalUrl() will return [")
					.append(out).append("]")
					.toString());
		
		return out;
	}
	
	/**
	 * Identical to transformToLocalUrl except for the servlet pattern taken from
	 * getExternalResourcesServletPattern; the parameter name is the same.
	 */
	private String transformToLocalResourceUrl(URL original_url, HttpServletRequest request){
		XsrfLibConfig config = XsrfConfigurator.getXsrfLibConfig();
		String uri_string = original_url.toString();
		
		if (LogContext.getLocation().beDebug())
			LogContext.trace(LogContext.DEBUG, LogContext.getLocation(), 
					new StringBuffer("XSRFProtectorImpl.transformToLocalResourceUrl(): ")
					.append("original url.toString()=").append(uri_string)
					.toString());
		
		String encoded_url="";
		try {
			encoded_url = new String(Base64.encode(uri_string.getBytes("UTF-8"), Base64.VARIANT_URL),"UTF-8");
		} catch (Exception e) {
			LogContext.trace(LogContext.ERROR, 
					new StringBuffer("XSRFProtectorImpl.transformToLocalResourceUrl (): Encoding of given url has failed: ")
					.append(LogContext.exceptionTrace(e))
					.append("\nuri =")	.append(uri_string)
					.toString());
		}
		String out = new StringBuffer("/").append(config.getProtectionServiceContextRoot())
			.append("/").append(config.getExternalResourcesServletPattern()).append("?").append(config.getRefererCleanupUrlParameterName())
			.append("=").append(encoded_url).toString();
		
		out = new StringBuffer(out).append("&").append(getXsrfTokenName()).append("=").append(Encoder.getMDhash(getXsrfTokenValue(request)))
				.toString();
		
		if (LogContext.getLocation().beDebug())
			LogContext.trace(LogContext.DEBUG, LogContext.getLocation(), 
					new StringBuffer("XSRFProtectorImpl.transformToLocalResourceUrl() will return [")
					.append(out).append("]")
					.toString());
		
		return out;
	}
	
	/**
	 * Replaces the session's token with a new one when the request's configuration asks for
	 * regeneration (regenerate-xsrf-token "login"); otherwise the token stays.
	 */
	public void regenerateXsrfTokenValue(HttpServletRequest request) {
		
		if (prepareChecks(request)){
			XSRFProtectionContext protCtx = (XSRFProtectionContext) request.getAttribute("xsrf.protector.context");
			// Regeneration needs both a protection context on the request and the regenerate flag
			// in its configuration; the stored value is then overwritten with a freshly generated
			// token.
			if (protCtx!=null && protCtx.getXsrfConfiguration().isRegenerateXsrfToken()){
				if (LogContext.getLocation().beDebug())
					LogContext.trace(LogContext.DEBUG, LogContext.getLocation(), 
						new StringBuffer("XSRFProtectorImpl.regenerateXsrfTokenValue(): ")
						.append("Will set [").append("***")
						.append("] new xsrfid to the session! ").toString());
				
				setSessionXsrfToken(request, XsrfConfigurator.getXsrfLibConfig().getXsrfTokenGenerator().generateToken());
			}else{
				if (LogContext.getLocation().beDebug())
					LogContext.trace(LogContext.DEBUG, LogContext.getLocation(), 
						"XSRFProtectorImpl.regenerateXsrfTokenValue(): regeneration is not configured. The token stays.");
			}
		}else{
			if (LogContext.getLocation().beDebug())
				LogContext.trace(LogContext.DEBUG, LogContext.getLocation(), 
						new StringBuffer("XSRFProtectorImpl.regenerateXsrfTokenValue():  ")
							.append(XSRF_DISABLED_MSG)
							.append("The token stays. ")
							.toString());
		}
	}

	/**
	 * Passes the request, the response and the request's protection context, which may be null, to
	 * the validator. An IOException is logged and rethrown to the caller. When protection is
	 * disabled, nothing happens.
	 */
	public void xsrfValidateRequest(boolean ignoreUrlConfiguration, HttpServletRequest request, HttpServletResponse response) throws IOException{
		if(isXsrfProtectionEnabled()){
			try {
				getCurrentTokenValidatior().validateRequest(request, response, (XSRFProtectionContext) request.getAttribute("xsrf.protector.context"), ignoreUrlConfiguration);
			} catch (IOException e) {
				LogContext.log(LogContext.ERROR, 
						LogContext.getLocation(), 
						new StringBuffer("XSRFProtectorImpl.xsrfValidateRequest() failed with exception :\r\n")
							.append(LogContext.exceptionTrace(e))
							.toString(), 
						"");
				throw e;
			}
		}
		//else just return, do nothing
	}
	
	
	/**
	 * Static, and calls getSession(true), so reading the token starts a session if none exists;
	 * returns null until a token has been stored.
	 */
	public static String getSessionXsrfToken(HttpServletRequest request) {
		HttpSession session = request.getSession(true);
		return (String)session.getAttribute(XSRF_ATTRIBUTE);
	}

	/**
	 * Stores the token in the session, creating the session if necessary and replacing any earlier
	 * value.
	 */
	private void setSessionXsrfToken(HttpServletRequest request, String xsrfTokenValue) {
		HttpSession session = request.getSession(true);
		session.setAttribute(XSRF_ATTRIBUTE, xsrfTokenValue);
	}
	
	/**
	 * Resolves the configuration of the application that owns path; protCtx must be non-null. A
	 * null path gives the request's own configuration. Otherwise the path is cut back one segment
	 * at a time, and the first servlet context that protCtx resolves decides the result. That
	 * context's XSRF configuration is returned if it has one; otherwise null is returned and no
	 * shorter prefix is tried. When no context is found, the request's own configuration is the
	 * fallback.
	 */
	private XSRFConfiguration findApplicationConfig(String path, XSRFProtectionContext protCtx){
		
		if (LogContext.getLocation().beDebug())
			LogContext.trace(LogContext.DEBUG, LogContext.getLocation(), 
					new StringBuffer("XSRFProtectorImpl.findApplicationConfig(): ")
						.append("path[").append(path)
						.append("], protCtx[").append(protCtx)
						.append("]").toString());
		
		if(path == null){
			return protCtx.getXsrfConfiguration();
		}

		String pathStr = null;
    	// Backslashes are turned into "/" so the segment walk below also works for Windows-style
    	// separators.
    	if(path.indexOf('\\') > -1){
    		pathStr = path.replace('\\','/');
    	}else{
    		pathStr = path;
    	}
    	
		// walk up the path until an application context is found
		int ind = pathStr.lastIndexOf('/');
    	while(ind > -1){
    		pathStr = pathStr.substring(0, ind);
        	
    		ServletContext sc = protCtx.getServletContext(pathStr);
    		if(sc != null){

    			XSRFProtectionContext pCtx = (XSRFProtectionContext) sc.getAttribute("xsrf.protector.context");
    			if(pCtx != null){
    				if (LogContext.getLocation().beDebug())
        				LogContext.trace(LogContext.DEBUG, LogContext.getLocation(), 
        						new StringBuffer("XSRFProtectorImpl.findApplicationConfig(): ")
        							.append("application found. ")
        							.append("The alias is [").append(pCtx.getContextPath()).append("] ")
        							.append("XsrfConfiguration[").append(pCtx.getXsrfConfiguration()).append("]")
        							.toString());
    				
    				return pCtx.getXsrfConfiguration();
    			}else{//the requested application does not contain a xsrf configuration file
    				if (LogContext.getLocation().beDebug())
        				LogContext.trace(LogContext.DEBUG, LogContext.getLocation(), 
        						"XSRFProtectorImpl.findApplicationConfig(): there is no XSRF config file in found application. Will return null");
        			
    				return null;
    			}
    		}
    		
    		ind = pathStr.lastIndexOf('/');
    	}
    	
    	if (LogContext.getLocation().beDebug())
			LogContext.trace(LogContext.DEBUG, LogContext.getLocation(), 
					new StringBuffer("XSRFProtectorImpl.findApplicationConfig(): ")
						.append("there is not found application for given path [").append(path)
						.append("]. Return default config.")
						.toString());
    	
    	return protCtx.getXsrfConfiguration();
	}
	
	/**
	 * Context path of the application owning path, or null when no context is found or its
	 * context-path attribute is empty; callers treat null as nothing to strip.
	 */
	private String getApplicationContextPath(String path, HttpServletRequest request){
		
		ServletContext sc = getServletContext(path, request);
		
		if(sc != null){			
			String toReturn = (String)sc.getAttribute(CONTEXT_PATH_ATTR);
			
			if(toReturn != null && toReturn.length() > 0){
				
				if (LogContext.getLocation().beDebug())
					LogContext.trace(LogContext.DEBUG, LogContext.getLocation(), 
						new StringBuffer("XSRFProtectorImpl.getApplicationContextPath(): ")
							.append("return [").append(toReturn)
							.append("]").toString());
				
				return toReturn;
			}
		}
		
		if (LogContext.getLocation().beDebug())
			LogContext.trace(LogContext.DEBUG, LogContext.getLocation(), 
					"XSRFProtectorImpl.getApplicationContextPath(): return null!");
		
		return null;
	}
	
	/**
	 * Static lookup through ServletContext.getContext, which the container may answer with null
	 * for another application. The full path is tried first. Then, while the last "/" is past
	 * index 0, each shorter prefix is tried, and the first context with a non-empty context-path
	 * attribute is returned. Otherwise the result of the last lookup is returned. For
	 * "/app/pages/err.jsp" that means the full path, then "/app/pages", then "/app". The root
	 * prefix is never tried. The call creates a session if none exists.
	 */
	public static ServletContext getServletContext(String path, HttpServletRequest request) {
		
		if (LogContext.getLocation().beDebug())
			LogContext.trace(LogContext.DEBUG, LogContext.getLocation(), 
					new StringBuffer("XSRFProtectorImpl.getServletContext(): ")
						.append("path [").append(path)
						.append("], request[").append(request)
						.append("]").toString());
		
		ServletContext servletCtx = request.getSession(true).getServletContext();
		
		if (LogContext.getLocation().beDebug())
			LogContext.trace(LogContext.DEBUG, LogContext.getLocation(), 
					new StringBuffer("XSRFProtectorImpl.getServletContext(): ")
						.append("servletCtx [").append(servletCtx)
						.append("]").toString());
		
		String pathStr = null;
    	if(path.indexOf('\\') > -1){
    		pathStr = path.replace('\\','/');
    	}else{
    		pathStr = path;
    	}
    	
    	// This full-path result is returned only when the loop below does not run or finds no
    	// qualifying context; its attribute is not checked here.
    	ServletContext sc = servletCtx.getContext(pathStr);
    	
    	if (LogContext.getLocation().beDebug())
			LogContext.trace(LogContext.DEBUG, LogContext.getLocation(), 
					new StringBuffer("XSRFProtectorImpl.getServletContext(): ")
						.append("sc for path [").append(pathStr)
						.append("]=[").append((sc == null)?"null":sc.getServletContextName())
						.append("]").toString());
    	
		int ind = pathStr.lastIndexOf('/');
        while(ind > 0){
        	pathStr = pathStr.substring(0, ind);
        	sc = servletCtx.getContext(pathStr);
        	
        	if(sc != null){
        		
        		if (LogContext.getLocation().beDebug())
        			LogContext.trace(LogContext.DEBUG, LogContext.getLocation(), 
        					new StringBuffer("XSRFProtectorImpl.getServletContext(): ")
        						.append("sc for path [").append(pathStr)
        						.append("]=[").append((sc == null)?"null":sc.getServletContextName())
        						.append("]").toString());
        		
        		String ctxPath = (String)sc.getAttribute(CONTEXT_PATH_ATTR);
        		
        		if(ctxPath != null && !(ctxPath.length() == 0))
        			return sc;
        	}
        	ind = pathStr.lastIndexOf('/');
        }
        
        if (LogContext.getLocation().beDebug())
			LogContext.trace(LogContext.DEBUG, LogContext.getLocation(), 
					new StringBuffer("XSRFProtectorImpl.getServletContext(): ")
						.append("return ").append((sc == null)?"null":sc.getServletContextName())
						.toString());
        
        return sc;		
	}
	
	
	/**
	 * Produces <input type="hidden" name="N" value="V"/>, inserting name and value exactly as
	 * given.
	 */
	private String generateHiddenFormField(final String name, final String value){
		return new StringBuffer().append("<input type=\"hidden\" name=\"")
								.append(name)
								.append("\" value=\"")
								.append(value)
								.append("\"/>")
								.toString();
	}
	
	/**
	 * Adds "name=value" with "&" when path already has "?" and with "?" otherwise, placing it
	 * before any "#" fragment. For example, "/p?x=1#top" becomes "/p?x=1&N=V#top". Callers pass
	 * paths that start with "/", so the "> 0" index tests amount to "present".
	 */
	private String constructUrl(String path, String tokenName, String tokenValue){
		
		StringBuffer tokenParam;
		if(path.indexOf("?") > 0){
			tokenParam = new StringBuffer("&").append(tokenName).append("=").append(tokenValue);
		}else{
			tokenParam = new StringBuffer("?").append(tokenName).append("=").append(tokenValue);
		}		
		
		StringBuffer result = new StringBuffer(path);
		
		// the token parameter goes before a fragment, if there is one
		int tokenStartIndex = path.indexOf("#");
		if(tokenStartIndex <= 0){
			result = result.append(tokenParam);
		}else{
			result = result.insert(tokenStartIndex, tokenParam);
		}
		
		return result.toString();
	}
	
		
	/**
	 * Companion to getXsrfPagePath: returns the context path that the page's relative path belongs
	 * to. Page types are ERROR_PAGE, VERIFICATION_PAGE, ACTION_DETAILS_PAGE and CAPTCHA_PAGE; any
	 * other value throws. A page that is not server-root-relative belongs to the configuration's own context
	 * path.
	 */
	public String getXsrfPageAppContext(int xsrfPageType, HttpServletRequest request) throws IllegalArgumentException {
	
        if(!isXsrfProtectionEnabled()) return null;
		
		
		// Each case below mirrors the branch of the matching get*PageUri method, so this context
		// plus that path rebuild the configured location, for example "/app" and "/err.jsp".
		// Returns null when protection is disabled.
		XSRFProtectionContext protCtx = (XSRFProtectionContext) request.getAttribute("xsrf.protector.context");
	
		switch (xsrfPageType) {
			case ERROR_PAGE:
				if(protCtx==null || protCtx.getXsrfConfiguration().getErrorPage()==null){
		    		return getApplicationContextPath(XsrfConfigurator.getXsrfLibConfig().getGlobalErrorPageLocation(), request);
		    	}
				
				if(protCtx.getXsrfConfiguration().isServerRootRelativeErrorPage()){
		    		return getApplicationContextPath(protCtx.getXsrfConfiguration().getErrorPage(), request);
		    	}else{ 
		    		return protCtx.getXsrfConfiguration().getContextPath();
		    	}

			case VERIFICATION_PAGE:

				if(protCtx==null || protCtx.getXsrfConfiguration().getVerificationPage()==null){
		    		return getApplicationContextPath(XsrfConfigurator.getXsrfLibConfig().getGlobalVerificationPageLocation(), request);
		    	}
		    	
		    	if(protCtx.getXsrfConfiguration().isServerRootRelativeVerificationPage()){
		    		return getApplicationContextPath(protCtx.getXsrfConfiguration().getVerificationPage(), request);
		    	}else{ 
		    		return protCtx.getXsrfConfiguration().getContextPath();
		    	}

			case ACTION_DETAILS_PAGE:
				if(protCtx==null || protCtx.getXsrfConfiguration().getActionDetailsLocation()==null){
		    		return getApplicationContextPath(XsrfConfigurator.getXsrfLibConfig().getGlobalActionDetailsLocation(), request);
		    	}
		    	
		    	if(protCtx.getXsrfConfiguration().isServerRootRelativeActionDetailsPage()){
		    		return getApplicationContextPath(protCtx.getXsrfConfiguration().getActionDetailsLocation(), request);
		    	}else{ 
		    		return protCtx.getXsrfConfiguration().getContextPath();
		    	}

			case CAPTCHA_PAGE:

				if(protCtx==null || protCtx.getXsrfConfiguration().getCaptchaLocation()==null){
		    		return getApplicationContextPath(XsrfConfigurator.getXsrfLibConfig().getGlobalCaptchaPageLocation(), request);
		    	}
		    	
		    	if(protCtx.getXsrfConfiguration().isServerRootRelativeCaptchaPage()){
		    		return getApplicationContextPath(protCtx.getXsrfConfiguration().getCaptchaLocation(), request);
		    	}else{ 
		    		return protCtx.getXsrfConfiguration().getContextPath();
		    	}

			default:
				throw new IllegalArgumentException(WRONG_PAGE_TYPE);
			}
	}


	
	/**
	 * Uses the same page types as getXsrfPageAppContext; both must stay in step.
	 */
	public String getXsrfPagePath(int xsrfPageType, HttpServletRequest request) {
		
        if(!isXsrfProtectionEnabled()) return null;
		
		// Each type is served by its own resolver, which returns the location relative to the
		// context that getXsrfPageAppContext gives for the same type; an unknown type throws
		// IllegalArgumentException.
		switch (xsrfPageType) {
		case ERROR_PAGE:
			return getErrorPageUri(request);
		case VERIFICATION_PAGE:
			return getVerificationPageUri(request);
		case ACTION_DETAILS_PAGE:
			return getActionDetailsPageUri(request);
		case CAPTCHA_PAGE:
			return getCaptchaPageUri(request);
			
		default:
			throw new IllegalArgumentException(WRONG_PAGE_TYPE);
		}

	}

	/**
	 * Returns false, and checks nothing, when protection is disabled. When it is enabled, the path
	 * is checked before the request, so a bad path and a null request together report the path
	 * message.
	 */
	private boolean prepareChecks(String path, HttpServletRequest request){
		
		if (XsrfConfigurator.getXsrfLibConfig().isXsrfEnabled()){
			if (!(path!=null && path.startsWith("/"))){
				throw new IllegalArgumentException(PATH_SHOULD_START_WITH_SLASH);
			}
			if (request == null) throw new IllegalArgumentException(NULL_INPUT_PARAM);
			
			return true;
			
		}else{
			return false;
		}
	}
	
	/**
	 * When protection is enabled, a null request throws IllegalArgumentException; when it is
	 * disabled, the result is false.
	 */
	private boolean prepareChecks(HttpServletRequest request){
		
		if (XsrfConfigurator.getXsrfLibConfig().isXsrfEnabled()){
			if (request == null) throw new IllegalArgumentException(NULL_INPUT_PARAM);
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * When protection is enabled, a null URL and a null request both throw with the same message;
	 * when it is disabled, the result is false.
	 */
	private boolean prepareChecks(URL url, HttpServletRequest request){
		
		if (XsrfConfigurator.getXsrfLibConfig().isXsrfEnabled()){
			if (url == null) throw new IllegalArgumentException(NULL_INPUT_PARAM);
			if (request == null) throw new IllegalArgumentException(NULL_INPUT_PARAM);
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Created on first use by getCurrentTokenValidatior and then reused for this protector
	 * instance.
	 */
	private XSRFTokenValidator tokenValidator = null;
	private XSRFTokenValidator getCurrentTokenValidatior() {
		if (tokenValidator==null){
			tokenValidator = new XSRFTokenValidator();
		}
		return this.tokenValidator;
	}
}
