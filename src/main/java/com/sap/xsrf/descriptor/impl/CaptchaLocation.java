/*
 * Holds the captcha location: a string value plus the serverRootRelative flag, which defaults to
 * false. XsrfPagesConfig stores it and prints it as CaptchaLocation[value, flag]. Content-based
 * equals and hashCode let instances built separately from the same settings compare equal.
 */
package com.sap.xsrf.descriptor.impl;

public class CaptchaLocation  implements java.io.Serializable {
    private boolean serverRootRelative 
        = false;

    private java.lang.String value;

    public CaptchaLocation() {
    }

    public void setServerRootRelative(
            boolean serverRootRelative) {
        this.serverRootRelative = serverRootRelative;
    }

    public boolean isServerRootRelative() {
        return serverRootRelative;
    }

    public void set_value(
            java.lang.String value) {
        this.value = value;
    }

    public java.lang.String get_value() {
        return value;
    }

    /**
     * Requires the same flag and a value that matches null-safely: both null, or both non-null and
     * equal as strings.
     */
    public boolean equals(java.lang.Object object) {
        if (object == null) return false;
        if (!(object instanceof CaptchaLocation)) return false;
        CaptchaLocation typed = (CaptchaLocation) object;
        
        if (serverRootRelative != typed.serverRootRelative) return false;

        if (value != null) {
            if (typed.value == null) return false;
            if (!(value.equals(typed.value))) return false;
        } else {
            if (typed.value != null) return false;
        }

        return true;
    }

    /**
     * Sums 1 for a set flag and the value's hash; false with a null value gives 0.
     */
    public int hashCode(){
        int result = 0;

        if (serverRootRelative) result++;

        if (value != null) result += value.hashCode();

        return result;
    }

    /**
     * Based on Object's identity hash, not on the fields, so it can differ between instances that
     * are equal.
     */
    public java.lang.String get__ID() {
        return String.valueOf(super.hashCode());
    }
}
