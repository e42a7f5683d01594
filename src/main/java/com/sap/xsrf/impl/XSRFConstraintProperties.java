package com.sap.xsrf.impl;

import com.sap.xsrf.log.LogContext;

/**
 * This class represents the security constraints used to protect applications against
 * cross site request forgery attack.
 */

public class XSRFConstraintProperties {
  
  private String[] protectedMethods = null;

  private String urlPattern = "";

  static public final String ALL_HTTP_METHODS = "*";

  static public final String NONE = "-";

  private boolean isProtectedForAllMethods = false;

  private boolean isNotProtectedForAllMethods = false;

  public XSRFConstraintProperties() {
    super();
    // If no web.xml configurations are given then assume by default
    // none of the http methods are protected
    this.isNotProtectedForAllMethods = true;
    this.isProtectedForAllMethods = false;

  }

  /**
   * Flags are derived from protMet once, here. A null array leaves both flags false, and an empty
   * array turns protection on for all methods.
   */
  public XSRFConstraintProperties(String[] protMet, String urlPattern) {

    this.protectedMethods = protMet;
    this.urlPattern = urlPattern;
    this.isProtectedForAllMethods = false;
    this.isNotProtectedForAllMethods = false;
    if (protMet == null) {
      return;
    }

    // If zero entries for the protected methods in web.xml are found
    // Assume all http methods are allowed for xsrf protection
    if (protMet.length == 0) {
      this.isProtectedForAllMethods = true;
    }

    // "-" switches the protection off for all methods,
    // "*" switches it on for all methods.
    for (int i = 0; i < protMet.length; i++) {
      // A NONE entry anywhere sets the off flag, even next to "*". For {"*", "-"} both flags are
      // true, and isProtected returns false because it checks the off flag first.
      if (protMet[i].equals(NONE)) {
        this.isNotProtectedForAllMethods = true;
      } else if (protMet[i].equals(ALL_HTTP_METHODS)) {
        this.isProtectedForAllMethods = true;
      }
    }

  }

  public boolean isProtected(String httpMethod) {

    // The off flag must be checked before the on flag; swapping the order changes the result when
    // both are set.
    if (isNotProtectedForAllMethods) {
      return false;
    }

    if (isProtectedForAllMethods) {
      return true;
    }

    // If a null or empty method name has been passed, it is protected
    // unless the only configured entry is NONE
    if (httpMethod == null || "".equals(httpMethod)) {
      if (protectedMethods != null && protectedMethods.length == 1 && protectedMethods[0].equals(NONE)) {
        return false;
      } else {
        // Any rest scenario we try to also implement the xsrf protection.
        // So pass all
        return true;
      }
    }

    // Only the incoming name is trimmed. Configured entries are compared as stored, so " POST" in
    // the array never matches.
    httpMethod = httpMethod.trim();

    // if the array is empty, it's interpreted as * wildcard
    if (protectedMethods != null && protectedMethods.length == 0) {
      // isProtected caches its outcome in the flags, here and in the loop below. Later calls then
      // return early without reading the array.
      this.isProtectedForAllMethods = true;
      return true;
    }

    // find a match for the method name; a null array lists none
    boolean isStillProtected = false;
    for (int i = 0; protectedMethods != null && i < protectedMethods.length; i++) {
      if (protectedMethods[i].equals(ALL_HTTP_METHODS)) {
        this.isProtectedForAllMethods = true;
        return true;
      }

      if (protectedMethods[i].equals(NONE) && protectedMethods.length == 1) {
        this.isNotProtectedForAllMethods = true;
        return false;
      }

      // case insensitive compare
      if (httpMethod.equalsIgnoreCase(protectedMethods[i])) {
        isStillProtected = true;
      }

    }

    if (isStillProtected) {
      return true;
    }

    return false;
  }

  /**
   * A null argument is logged and ignored. Neither this setter nor addProtectedMethods recomputes
   * the flags.
   */
  public void setProtectedMethods(String[] s) {
    if (s != null) {
      protectedMethods = s;
    } else {
      LogContext.log(LogContext.WARNING, LogContext.getLocation(LogContext.CFG_LOCATION_TYPE), "setProtectedMethods(null)",
          "");
    }
    return;
  }

  public void addProtectedMethods(String[] s) {

    // A null or empty argument turns protection on for all methods, as an empty array does in the
    // constructor.
    if (s == null || s.length == 0) {
      this.isProtectedForAllMethods = true;
      return;
    }

    if (protectedMethods == null || protectedMethods.length == 0) {
      protectedMethods = s;
      return;
    }

    // Arrays are concatenated without removing duplicates: {"POST"} plus {"PUT", "POST"} gives
    // three entries.
    String[] aux = new String[protectedMethods.length + s.length];
    System.arraycopy(protectedMethods, 0, aux, 0, protectedMethods.length);
    System.arraycopy(s, 0, aux, protectedMethods.length, s.length);
    protectedMethods = aux;

    return;
  }

  public String[] getProtectedMethods() {
    return protectedMethods;
  }

  public String getUrlPatthern() {
    return urlPattern;
  }

  public void setUrlPatthern(String s) {
    urlPattern = s;
    return;
  }

  public void setProtectedForAllMethods(boolean b) {
    isProtectedForAllMethods = b;
  }

  public boolean isProtectedForAllMethods() {
    return isProtectedForAllMethods;
  }

  public void setNotProtectedForAllMethods(boolean b) {
    isNotProtectedForAllMethods = b;
  }

  public boolean isNotProtectedForAllMethods() {
    return isNotProtectedForAllMethods;
  }

  public String toString() {
    String pm = "";
    if (protectedMethods != null) {
      for (int i = 0; i < protectedMethods.length; i++) {
        pm += protectedMethods[i] + ", ";
      }
    }
    return super.toString() + "\r\n" + " urlPattern[" + urlPattern + "], ProtectedMethods[" + pm
        + "]" + " , isProtectedForAllMethods[" + isProtectedForAllMethods
        + "], isNotProtectedForAllMethods[" + isNotProtectedForAllMethods + "]";
  }

}
