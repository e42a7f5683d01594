package com.sap.xsrf.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Encoder {
  /**
   * Returns the SHA-256 hash of the UTF-8 bytes of the token in Base64 with the URL alphabet, so
   * that it can stand in a URL query unescaped.
   */
  public static String getMDhash(String token) {
    try {
      byte[] hash = MessageDigest.getInstance("SHA-256").digest(token.getBytes("UTF-8"));
      return new String(Base64.encode(hash, Base64.VARIANT_URL), "ISO-8859-1");
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e.toString());
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e.toString());
    }
  }
}
