package com.sap.xsrf.util;

/**
 * Base64 encoding, handed on to java.util.Base64.
 */
public class Base64 {
  /**
   * The URL-safe alphabet ('-' and '_' for '+' and '/') without '=' padding, so the result can
   * stand in a URL unescaped.
   */
  public static final int VARIANT_URL = 1;

  public static byte[] encode(byte[] data, int variant) {
    if (variant == VARIANT_URL) {
      return java.util.Base64.getUrlEncoder().withoutPadding().encode(data);
    }
    return java.util.Base64.getEncoder().encode(data);
  }
}
