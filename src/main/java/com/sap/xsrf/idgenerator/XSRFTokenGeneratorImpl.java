/*
 * Produces XSRF tokens from 20 random bytes followed by 6 bytes of the current time, encoded with
 * the URL variant of Base64. generateToken delegates to generateID with the default count. A
 * missing random algorithm or an encoding failure makes generateID return null instead of a value.
 */
package com.sap.xsrf.idgenerator;

import com.sap.xsrf.log.LogContext;
import com.sap.xsrf.util.Base64;
import com.sap.xsrf.util.WriterUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class XSRFTokenGeneratorImpl implements XSRFTokenGenerator
{

    /**
     * Six bytes: four for the low int of the time and two for the short above it.
     */
    static private short timeLength = 6;
    static private short randomBytes = 20;

    /**
     * This method obtains a new random value followed by the current time, encodes it in BASE64 and returns it.
     * 
     * @return The encoded value.
     */
    public String generateToken()
    {
        return generateID(randomBytes).toString();
    }
    
    static private StringBuffer generateID(int byteCount){
        // Sized for the random part plus the time, which is 26 bytes with the default count of 20.
        byte[] tokenByteArray = new byte[byteCount + timeLength];
        byte[] shaRandomBytesArr = new byte[byteCount];
        SecureRandom secRandom = null;
        StringBuffer sb = null;  
        try
        {
            // A new SHA1PRNG instance for each token; if the platform lacks that algorithm,
            // control goes to the outer NoSuchAlgorithmException handler.
            secRandom = SecureRandom.getInstance( "SHA1PRNG");
            secRandom.nextBytes(shaRandomBytesArr);
            System.arraycopy(shaRandomBytesArr, 0, tokenByteArray, 0, byteCount);
            long currentTimeMillis = System.currentTimeMillis();
            // Keeps bits 0 to 31 of the milliseconds, and the next line keeps bits 32 to 47;
            // higher bits are dropped. For 0x0000018F12345678 this gives 0x12345678 and 0x018F.
            int lowerInt =  (int)currentTimeMillis;
            short next2HigherBytes =  (short)(currentTimeMillis>>32);
            // With the default count the int fills bytes 20 to 23 and the short fills bytes 24 and
            // 25, after the random bytes copied above.
            WriterUtils.writeIntToByteArr(tokenByteArray, byteCount, lowerInt);
            WriterUtils.writeShortToByteArr(tokenByteArray, byteCount + 4, next2HigherBytes);           
            try
            {
                byte[] base64EncByteArr = Base64.encode(tokenByteArray, Base64.VARIANT_URL);
                // ISO-8859-1 maps each byte to one character, so the Base64 output becomes a
                // string of the same length.
                sb = new StringBuffer(new String(base64EncByteArr,"ISO-8859-1"));
            }   
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                return null;
            } 
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
            return sb;
        }catch (NoSuchAlgorithmException e)
        {
            // Logged as an error and returned as null, so callers must handle a null token.
            LogContext.log(
                    LogContext.ERROR,
                    LogContext.getLocation(LogContext.TOKEN_LOCATION_TYPE),
                             "Error generating XSRF token value:\r\n" + LogContext.exceptionTrace(e),
                        "");            
            return null;
        }
    }  
    
}
