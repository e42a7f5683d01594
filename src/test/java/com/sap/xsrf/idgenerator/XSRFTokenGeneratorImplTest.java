/*
 * Generates two tokens, checks that the first consists of URL-safe Base64 characters with a fixed
 * length of 35, and checks that the two differ.
 */
package com.sap.xsrf.idgenerator;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class XSRFTokenGeneratorImplTest {

    @Test
    public void tokensAreUrlSafeOfFixedLengthAndDiffer()
    {
        XSRFTokenGenerator generator = new XSRFTokenGeneratorImpl();
        // 26 bytes are 208 bits. At 6 bits per character that makes 34 full characters plus 4
        // bits, hence 35 characters without padding.
        String first = generator.generateToken();
        // 20 random bytes and 6 time bytes in unpadded Base64
        assertTrue(first, first.matches("[A-Za-z0-9_-]{35}"));
        assertNotEquals(first, generator.generateToken());
    }
}
