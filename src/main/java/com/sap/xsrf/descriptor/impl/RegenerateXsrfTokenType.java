/*
 * Models a closed set of two string choices, "no" and "login", as a serializable enumeration-style
 * class with one shared constant per choice. The constructor and both factory methods accept only
 * those exact, case-sensitive strings and throw IllegalArgumentException for anything else, null
 * included. XsrfConfig holds one of these and prints its raw value.
 */
package com.sap.xsrf.descriptor.impl;

public class RegenerateXsrfTokenType  implements java.io.Serializable {
    protected java.lang.String _value;
    
    public static final java.lang.String _no = "no";
    public static final java.lang.String _login = "login";
    
    public static final RegenerateXsrfTokenType no = new RegenerateXsrfTokenType(_no);
    public static final RegenerateXsrfTokenType login = new RegenerateXsrfTokenType(_login);
    

    /**
     * Validates the value before storing it, so a new instance starts with _value equal to "no" or
     * "login"; "no".equals(null) is false, so null falls through to the exception.
     */
    public RegenerateXsrfTokenType(java.lang.String value){
        if (_no.equals(value)) {
            _value = value;
            return;
        }
        if (_login.equals(value)) {
            _value = value;
            return;
        }
        throw new IllegalArgumentException(new StringBuffer().append("Invalid Enumeration value [").append(value).append("] passed.").toString());
    }
    
    
    public java.lang.String getValue() {
        return _value;
    }
    
    /**
     * Returns the shared constants rather than new objects, so its results can be compared by
     * reference with no and login; instances made with the constructor are separate objects and
     * need equals.
     */
    public static RegenerateXsrfTokenType fromValue(java.lang.String value) {
        if (_no.equals(value)) {
            return no;
        }
        if (_login.equals(value)) {
            return login;
        }
        throw new IllegalArgumentException(new StringBuffer().append("Invalid Enumeration value [").append(value).append("] passed.").toString());
    }

    /**
     * Applies the same mapping as fromValue and throws the same exception on unknown input.
     */
    public static RegenerateXsrfTokenType fromString(java.lang.String value) {
        if (_no.equals(value)) {
            return no;
        }
        if (_login.equals(value)) {
            return login;
        }
        throw new IllegalArgumentException(new StringBuffer().append("Invalid Enumeration value [").append(value).append("] passed.").toString());
    }

    /**
     * For any other _value, String.valueOf returns the value itself, or "null" when it is null.
     */
    public java.lang.String toString() {
        if (_no.equals(_value)) {
            return _no;
        }
        if (_login.equals(_value)) {
            return _login;
        }
        return String.valueOf(_value);
    }
    
    /**
     * Compares only _value, so new RegenerateXsrfTokenType("login") equals the constant login.
     */
    public boolean equals(java.lang.Object obj) {
        if (obj != null && obj instanceof RegenerateXsrfTokenType) {
            if (_value.equals(((RegenerateXsrfTokenType)obj)._value))
                return true;
        }
        return false;
    }
    
    public int hashCode() {
        return _value.hashCode();
    }
    

}
