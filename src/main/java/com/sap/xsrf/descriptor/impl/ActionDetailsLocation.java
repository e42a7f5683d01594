/*
 * Holds one configured location for the action-details entry: a string value plus the
 * serverRootRelative flag, which starts false. XsrfPagesConfig keeps one of these and prints it
 * under the label UserDetails. equals and hashCode cover both fields, so two separately built
 * instances with the same settings compare equal.
 */
package com.sap.xsrf.descriptor.impl;

public class ActionDetailsLocation  implements java.io.Serializable {

    private boolean serverRootRelative 
        = false;

    private java.lang.String value;

    public ActionDetailsLocation() {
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
     * Treats value null-safely: two null values match, while a null against a non-null value does
     * not.
     */
    public boolean equals(java.lang.Object object) {
        if (object == null) return false;
        if (!(object instanceof ActionDetailsLocation)) return false;
        ActionDetailsLocation typed = (ActionDetailsLocation) object;
        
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
     * Adds 1 when the flag is set, then the value's String hash; for example, true with value "a"
     * gives 1 + 97 = 98.
     */
    public int hashCode(){
        int result = 0;

        if (serverRootRelative) result++;

        if (value != null) result += value.hashCode();

        return result;
    }

    /**
     * Uses Object's identity hash rather than the content hash above, so it follows the object and
     * not its contents; two equal instances can give different IDs.
     */
    public java.lang.String get__ID() {
        return String.valueOf(super.hashCode());
    }
}
