/*
 * Holds the verification page location: a string value plus the serverRootRelative flag, which
 * defaults to false. XsrfPagesConfig prints it first, as VerificationPage[value, flag]. equals and
 * hashCode use both fields, so equal settings mean equal objects.
 */
package com.sap.xsrf.descriptor.impl;

public class VerificationPageLocation  implements java.io.Serializable {
    private boolean serverRootRelative 
        = false;

    private java.lang.String value;

    public VerificationPageLocation() {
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
     * Compares the flag first, then the value; two null values count as equal, and a null against
     * a non-null value does not.
     */
    public boolean equals(java.lang.Object object) {
        if (object == null) return false;
        if (!(object instanceof VerificationPageLocation)) return false;
        VerificationPageLocation typed = (VerificationPageLocation) object;
        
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
     * Adds 1 when the flag is true, plus the value's hash when it is present; true with a null
     * value gives 1.
     */
    public int hashCode(){
        int result = 0;

        if (serverRootRelative) result++;

        if (value != null) result += value.hashCode();

        return result;
    }

    /**
     * Built from Object's identity hash, so it is unrelated to equals and differs across copies
     * with the same settings.
     */
    public java.lang.String get__ID() {
        return String.valueOf(super.hashCode());
    }
}
