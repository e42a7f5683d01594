/*
 * Groups four optional page locations: the verification page, the error page, the captcha and the
 * action details. The setters store the reference they are given, so later changes made to a
 * location through another reference show up here. equals and hashCode treat the four fields
 * alike, null-aware, and delegate to each location's own methods. getString turns the locations
 * that are set into one line, which XsrfConfig.getString embeds in its dump.
 */
package com.sap.xsrf.descriptor.impl;

public class XsrfPagesConfig  implements java.io.Serializable {

    private com.sap.xsrf.descriptor.impl.VerificationPageLocation verificationPageLocation;
    private com.sap.xsrf.descriptor.impl.ErrorPageLocation errorPageLocation;
    private com.sap.xsrf.descriptor.impl.CaptchaLocation captchaLocation;
    private com.sap.xsrf.descriptor.impl.ActionDetailsLocation actionDetailsLocation;

    public XsrfPagesConfig() {
    }

    public void setVerificationPageLocation(
            com.sap.xsrf.descriptor.impl.VerificationPageLocation verificationPageLocation) {
        this.verificationPageLocation = verificationPageLocation;
    }

    public com.sap.xsrf.descriptor.impl.VerificationPageLocation getVerificationPageLocation() {
        return verificationPageLocation;
    }

    public void setErrorPageLocation(
            com.sap.xsrf.descriptor.impl.ErrorPageLocation errorPageLocation) {
        this.errorPageLocation = errorPageLocation;
    }

    public com.sap.xsrf.descriptor.impl.ErrorPageLocation getErrorPageLocation() {
        return errorPageLocation;
    }

    public void setCaptchaLocation(
            com.sap.xsrf.descriptor.impl.CaptchaLocation captchaLocation) {
        this.captchaLocation = captchaLocation;
    }

    public com.sap.xsrf.descriptor.impl.CaptchaLocation getCaptchaLocation() {
        return captchaLocation;
    }

    public void setActionDetailsLocation(
            com.sap.xsrf.descriptor.impl.ActionDetailsLocation actionDetailsLocation) {
        this.actionDetailsLocation = actionDetailsLocation;
    }

    public com.sap.xsrf.descriptor.impl.ActionDetailsLocation getActionDetailsLocation() {
        return actionDetailsLocation;
    }

    /**
     * Checks fields in declaration order and returns false at the first mismatch; a field that is
     * null on both sides counts as a match.
     */
    public boolean equals(java.lang.Object object) {
        if (object == null) return false;
        if (!(object instanceof XsrfPagesConfig)) return false;
        XsrfPagesConfig typed = (XsrfPagesConfig) object;
        
        if (verificationPageLocation != null) {
            if (typed.verificationPageLocation == null) return false;
            if (!(verificationPageLocation.equals(typed.verificationPageLocation))) return false;
        } else {
            if (typed.verificationPageLocation != null) return false;
        }

        if (errorPageLocation != null) {
            if (typed.errorPageLocation == null) return false;
            if (!(errorPageLocation.equals(typed.errorPageLocation))) return false;
        } else {
            if (typed.errorPageLocation != null) return false;
        }

        if (captchaLocation != null) {
            if (typed.captchaLocation == null) return false;
            if (!(captchaLocation.equals(typed.captchaLocation))) return false;
        } else {
            if (typed.captchaLocation != null) return false;
        }

        if (actionDetailsLocation != null) {
            if (typed.actionDetailsLocation == null) return false;
            if (!(actionDetailsLocation.equals(typed.actionDetailsLocation))) return false;
        } else {
            if (typed.actionDetailsLocation != null) return false;
        }

        return true;
    }

    /**
     * Adds the hash of each non-null location; for example, only an error page with flag true and
     * value "a" gives 98.
     */
    public int hashCode(){
        int result = 0;

        if (verificationPageLocation != null) result += verificationPageLocation.hashCode();

        if (errorPageLocation != null) result += errorPageLocation.hashCode();

        if (captchaLocation != null) result += captchaLocation.hashCode();

        if (actionDetailsLocation != null) result += actionDetailsLocation.hashCode();

        return result;
    }

    /**
     * Uses the identity hash from Object, not the location contents, so equal configs can give
     * different IDs.
     */
    public java.lang.String get__ID() {
        return String.valueOf(super.hashCode());
    }

    /**
     * Opens with "(" and appends a "Name[value, flag] " segment for each non-null location, in
     * fixed order. Every segment after the verification one begins with ", ", whether or not an
     * earlier segment was written. For example, verification "/v" with false gives
     * "(VerificationPage[/v, false] ". Adding an error page "/e" with true extends it to
     * "(VerificationPage[/v, false] , ErrorPage[/e, true] ".
     */
    public java.lang.String getString() {
        java.lang.String result = "(";
        if (verificationPageLocation != null) {
            result = new StringBuffer().append(result).append("VerificationPage[").append(verificationPageLocation.get_value()).append(", ").append(verificationPageLocation.isServerRootRelative()).append("] ").toString();
        }
        if (errorPageLocation != null) {
            result = new StringBuffer().append(result).append(", ErrorPage[").append(errorPageLocation.get_value()).append(", ").append(errorPageLocation.isServerRootRelative()).append("] ").toString();
        }
        if (captchaLocation != null) {
            result = new StringBuffer().append(result).append(", CaptchaLocation[").append(captchaLocation.get_value()).append(", ").append(captchaLocation.isServerRootRelative()).append("] ").toString();
        }
        if (actionDetailsLocation != null) {
            // The action-details location appears under the label UserDetails in this output.
            result = new StringBuffer().append(result).append(", UserDetails[").append(actionDetailsLocation.get_value()).append(", ").append(actionDetailsLocation.isServerRootRelative()).append("] ").toString();
        }

        return result;
    }
}
