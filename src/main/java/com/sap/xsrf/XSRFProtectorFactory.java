package com.sap.xsrf;

import com.sap.xsrf.impl.XSRFProtectorImpl;

/**
 * Factory for XSRFProtector
 */
public class XSRFProtectorFactory {

	/**
	 * Created once when the class loads, so every getInstance call returns this same object.
	 */
	private static XSRFProtector xsrfProtector = new XSRFProtectorImpl();

	private XSRFProtectorFactory() {
	}

	/**
	 * @return the single shared XSRFProtector instance
	 */
	public static XSRFProtector getInstance() {
		return xsrfProtector;
	}
}
