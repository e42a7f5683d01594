package com.sap.xsrf;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This interface is intended to provide capabilities of unique token
 * generation, validation according to information obtained from request
 * headers, session, parameters etc.
 */
public interface XSRFProtector {

	/**
	 * Page codes for the task argument of getXsrfPageAppContext and getXsrfPagePath: error,
	 * verification, action details and captcha pages. Each code selects one page, so each value
	 * must stay distinct. Callers should pass these constant names rather than literal numbers, so
	 * the two methods and their callers keep agreeing on which page is meant.
	 */
	public static final int ERROR_PAGE = 0;

	public static final int VERIFICATION_PAGE = 1;

	public static final int ACTION_DETAILS_PAGE = 2;

	public static final int CAPTCHA_PAGE = 3;

	/**
	 * Encode url for redirection in form field. This method supposes that url
	 * refers (directly or indirectly) to XSRF protected resource. Otherwise
	 * this method has no sense and behavior is undefined.
	 * 
	 * @param protectedResourceUrlAsRedirect
	 *            this url will be processed as redirect url
	 * @param serverRootRelative
	 *            defines the root for <some path>
	 * @param request
	 *            reqest object
	 * @return encoded form field
	 */
	public String getXsrfEncodedFormField(
			String protectedResourceUrlAsRedirect, boolean serverRootRelative,
			HttpServletRequest request);

	/**
	 * Encode url for redirection. This method supposes that url refers
	 * (directly or indirectly) to XSRF protected resource. Otherwise this
	 * method has no sense.
	 * 
	 * @param protectedResourceUrlAsRedirect
	 *            url for encoding
	 * @param serverRootRelative
	 *            defines the root for <some path>
	 * @param request
	 *            reqest object
	 * @return encoded url
	 */
	public String getXsrfEncodedUrl(String protectedResourceUrlAsRedirect,
			boolean serverRootRelative, HttpServletRequest request);

	/**
	 * Method prepares "redirect" url.
	 * 
	 * Three kinds of redirect urls are supported here: 1) absolute http/https
	 * url; 2) absolute server relative url: '</some/path.../some/file.ext>' ;
	 * 3) absolute context relative url: '<some/path.../some/file.ext>' ;
	 * 
	 * @param url
	 *            url for encoding
	 * @param serverRootRelative
	 *            defines the root for <some path>
	 * @param request
	 *            reqest object
	 * @return encoded url
	 */
	public String prepareRedirectUrl(URL url, boolean serverRootRelative,
			HttpServletRequest request);

	/**
	 * Method prepares "resource" url.
	 * 
	 * Three kinds of resource urls are supported here: 1) absolute http/https
	 * url; 2) absolute server relative url: '</some/path.../some/file.ext>' ;
	 * 3) absolute context relative url: '<some/path.../some/file.ext>' ;
	 * 
	 * @param url
	 *            url for encoding
	 * @param serverRootRelative
	 *            defines the root for <some path>
	 * @param request
	 *            reqest object
	 * @return encoded url
	 */
	public String prepareExternalResourceUrl(URL url,
			boolean serverRootRelative, HttpServletRequest request);

	/**
	 * @return XSRF token name, for those who want to add one more token
	 *         implementation
	 */
	public String getXsrfTokenName();

	/**
	 * @return client's XSRF token. Generate it, if it still is not there. Token
	 *         is the part of current session. Will create new session, if it is
	 *         not created yet.
	 */
	public String getXsrfTokenValue(HttpServletRequest request);

	/**
	 * @param tryToUpdate
	 *            if true, method will try to update session,
	 * @return whether client's XSRF token exists and is valid
	 * @throws UnsupportedEncodingException
	 */
	public boolean isValidXsrfToken(boolean tryToUpdate,
			HttpServletRequest request) throws UnsupportedEncodingException;

	/**
	 * Validates request U have. Throws Exception, if token is not valid
	 * 
	 * @param tryToUpdate
	 *            if true, method will try support non-concurrent sessions,
	 * @param request
	 *            object or it's wrapper
	 * @param response
	 *            object or it's wrapper
	 * @throws IOException
	 */
	public void xsrfValidateRequest(boolean tryToUpdate,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException;

	/**
	 * @param path
	 *            server-root-relative path, starting with '/'
	 * @param request
	 *            reqest object
	 * @param httpMethod
	 *            the http method
	 * @return if a method/url pair is protected by XSRF.
	 */
	public boolean isXsrfProtected(String path,
			HttpServletRequest request, String httpMethod);

	/**
	 * @param url
	 * @param request
	 * @return Is url refers resource in currect application
	 */
	public boolean isLocalUrl(URL url, HttpServletRequest request);

	/**
	 * @return If XSRF protection is switched on in current application
	 */
	public boolean isXsrfProtectionEnabled();

	/**
	 * Application context of the page.
	 * 
	 * @param task
	 *            is here to define the page we asked for: verification page,
	 *            error page, details visualisation page or captcha.
	 * @param request
	 */
	public String getXsrfPageAppContext(int task, HttpServletRequest request);

	/**
	 * Path on the application context of the page.
	 * 
	 * @param task
	 *            is here to define the page we asked for: verification page,
	 *            error page, details visualisation page or captcha.
	 * @param request
	 */
	public String getXsrfPagePath(int task, HttpServletRequest request);

	/**
	 * Regenerate XSRF token value during one session
	 * 
	 * @param request
	 */
	public void regenerateXsrfTokenValue(HttpServletRequest request);
}
