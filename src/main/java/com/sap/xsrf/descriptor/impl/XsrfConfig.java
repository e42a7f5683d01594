/*
 * Holds an ordered list of XsrfUrlConstraint entries, one XsrfPagesConfig, a request encoding
 * string and a RegenerateXsrfTokenType choice. Constraints come in either all at once through
 * setXsrfUrlConstraint, which replaces the list, or one at a time through addXsrfUrlConstraint,
 * which appends; both drop null entries. equals and hashCode walk all four parts and delegate to
 * each part's own equals and hashCode. getString builds a multi-line dump of the same parts,
 * separated by CRLF breaks.
 */
package com.sap.xsrf.descriptor.impl;

public class XsrfConfig  implements java.io.Serializable {

    /**
     * Raw list that receives only XsrfUrlConstraint objects from the two adders below;
     * getXsrfUrlConstraint's toArray into a typed array depends on that.
     */
    private java.util.ArrayList xsrfUrlConstraint = new java.util.ArrayList();

    private com.sap.xsrf.descriptor.impl.XsrfPagesConfig xsrfPagesConfig;

    public XsrfConfig() {
    }

    public void setXsrfUrlConstraint(com.sap.xsrf.descriptor.impl.XsrfUrlConstraint[] xsrfUrlConstraint) {
        // Clearing first makes this a full replacement: passing null leaves an empty list instead
        // of keeping the old entries, and {a, null, b} stores [a, b].
        this.xsrfUrlConstraint.clear();
        if (xsrfUrlConstraint == null) {
            return;
        }
        for( int i=0; i < xsrfUrlConstraint.length; i++ ) {
            if (xsrfUrlConstraint[i] != null) {
                this.xsrfUrlConstraint.add(xsrfUrlConstraint[i]);
            }
        }
    }

    public void addXsrfUrlConstraint(com.sap.xsrf.descriptor.impl.XsrfUrlConstraint xsrfUrlConstraint) {
        if (xsrfUrlConstraint != null) {
            this.xsrfUrlConstraint.add(xsrfUrlConstraint);
        }
    }

    /**
     * Builds a new array sized to the list on every call, so callers get a copy they can change
     * without touching the stored list. An empty config yields a zero-length array, not null.
     */
    public com.sap.xsrf.descriptor.impl.XsrfUrlConstraint[] getXsrfUrlConstraint() {
        com.sap.xsrf.descriptor.impl.XsrfUrlConstraint[] result = new com.sap.xsrf.descriptor.impl.XsrfUrlConstraint[this.xsrfUrlConstraint.size()];
        this.xsrfUrlConstraint.toArray(result);

        return result;
    }

    public void setXsrfPagesConfig(
            com.sap.xsrf.descriptor.impl.XsrfPagesConfig xsrfPagesConfig) {
        this.xsrfPagesConfig = xsrfPagesConfig;
    }

    public com.sap.xsrf.descriptor.impl.XsrfPagesConfig getXsrfPagesConfig() {
        return xsrfPagesConfig;
    }

    private java.lang.String requestEncoding 
        = null;

    private com.sap.xsrf.descriptor.impl.RegenerateXsrfTokenType regenerateXsrfToken;

    public void setRequestEncoding(
            java.lang.String requestEncoding) {
        this.requestEncoding = requestEncoding;
    }

    public java.lang.String getRequestEncoding() {
        return requestEncoding;
    }

    public void setRegenerateXsrfToken(
            com.sap.xsrf.descriptor.impl.RegenerateXsrfTokenType regenerateXsrfToken) {
        this.regenerateXsrfToken = regenerateXsrfToken;
    }

    public com.sap.xsrf.descriptor.impl.RegenerateXsrfTokenType getRegenerateXsrfToken() {
        return regenerateXsrfToken;
    }

    /**
     * Constraint arrays must match in length and order, so [a, b] and [b, a] are unequal; the
     * pages config, encoding and token choice are then compared null-safely, and the first
     * mismatch returns false.
     */
    public boolean equals(java.lang.Object object) {
        if (object == null) return false;
        if (!(object instanceof XsrfConfig)) return false;
        XsrfConfig typed = (XsrfConfig) object;
        
        com.sap.xsrf.descriptor.impl.XsrfUrlConstraint[] constraints1 = this.getXsrfUrlConstraint();
        com.sap.xsrf.descriptor.impl.XsrfUrlConstraint[] constraints2 = typed.getXsrfUrlConstraint();
        if (constraints1 != null) {
            if (constraints2 == null) return false;
            if (constraints1.length != constraints2.length) return false;
            for( int i=0; i < constraints1.length; i++ ) {
                if (constraints1[i] != null) {
                    if (constraints2[i] == null) return false;
                    if (!(constraints1[i].equals(constraints2[i]))) return false;
                } else {
                    if (constraints2[i] != null) return false;
                }
            }
        } else {
            if (constraints2 != null) return false;
        }

        if (xsrfPagesConfig != null) {
            if (typed.xsrfPagesConfig == null) return false;
            if (!(xsrfPagesConfig.equals(typed.xsrfPagesConfig))) return false;
        } else {
            if (typed.xsrfPagesConfig != null) return false;
        }

        if (requestEncoding != null) {
            if (typed.requestEncoding == null) return false;
            if (!(requestEncoding.equals(typed.requestEncoding))) return false;
        } else {
            if (typed.requestEncoding != null) return false;
        }

        if (regenerateXsrfToken != null) {
            if (typed.regenerateXsrfToken == null) return false;
            if (!(regenerateXsrfToken.equals(typed.regenerateXsrfToken))) return false;
        } else {
            if (typed.regenerateXsrfToken != null) return false;
        }

        return true;
    }

    /**
     * Sums the element hashes, so order does not change the result: [a, b] and [b, a] hash alike
     * although they are not equal, which the hashCode contract allows. Each non-null field adds
     * its own hash.
     */
    public int hashCode(){
        int result = 0;

        com.sap.xsrf.descriptor.impl.XsrfUrlConstraint[] constraints1 = this.getXsrfUrlConstraint();
        if (constraints1 != null) {
            for( int i=0; i < constraints1.length; i++ ) {
                if (constraints1[i] != null) {
                    result += constraints1[i].hashCode();
                }
            }
        }

        if (xsrfPagesConfig != null) result += xsrfPagesConfig.hashCode();

        if (requestEncoding != null) result += requestEncoding.hashCode();

        if (regenerateXsrfToken != null) result += regenerateXsrfToken.hashCode();

        return result;
    }

    /**
     * Uses Object's identity hash, so it identifies the instance and not its configuration.
     */
    public java.lang.String get__ID() {
        return String.valueOf(super.hashCode());
    }

    /**
     * Starts with Object's default toString (class name and identity hash), then a separator line.
     * Next come one "Constraint<i>:" line per entry, where i is its zero-based position, and then
     * the pages config, encoding and token lines, each written only when set. A closing separator
     * ends the dump.
     */
    public java.lang.String getString() {
        StringBuffer result = new StringBuffer(toString());
        result.append("\r\n====================================================================================================");
        com.sap.xsrf.descriptor.impl.XsrfUrlConstraint[] constraints1 = this.getXsrfUrlConstraint();
        if (constraints1 != null) {
            for( int i=0; i < constraints1.length; i++ ) {
                if (constraints1[i] != null) {
                    result.append(new StringBuffer().append("\r\nConstraint").append(i).append(":").append(constraints1[i].getString()).toString());
                }
            }
        }

        if (xsrfPagesConfig != null) result.append(new StringBuffer().append("\r\n").append(xsrfPagesConfig.getString()).toString());

        if (requestEncoding != null) result.append(new StringBuffer().append("\r\nRequestEncoding[").append(requestEncoding).append("]").toString());

        // Reads the protected _value field directly, which compiles because both classes share a
        // package.
        if (regenerateXsrfToken != null) result.append(new StringBuffer().append("\r\nRegenerateXsrfToke[").append(regenerateXsrfToken._value).append("]").toString());
        result.append("\r\n====================================================================================================");

        return result.toString();
    }
}
