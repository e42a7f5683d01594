/*
 * Declares one operation that returns a newly generated XSRF token string.
 */
package com.sap.xsrf.idgenerator;

public interface XSRFTokenGenerator
{
    String generateToken();
}
