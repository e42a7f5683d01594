/*
 * Holds one URL constraint: an optional display name plus two ordered string lists, the URL
 * patterns and the protected HTTP methods. Each list is filled either all at once by its set
 * method, which clears it first, or one entry at a time by its add method, and both drop nulls.
 * The get methods hand out array copies. equals, hashCode and getString all work from those
 * copies, so they see the same contents the getters return.
 */
package com.sap.xsrf.descriptor.impl;

/**
 * A class representing a "xsrf-url-constraint"
 */

public class XsrfUrlConstraint implements java.io.Serializable
{
    private java.lang.String displayName;

    public void setDisplayName(java.lang.String displayName)
    {
        this.displayName = displayName;
    }

    public java.lang.String getDisplayName()
    {
        return displayName;
    }
    
    /**
     * Keeps the URL patterns in insertion order; nulls never enter it, because both the setter and
     * the adder skip them.
     */
    private java.util.ArrayList xsrfUrlPatterns = new java.util.ArrayList();
    
    /**
     * Replaces the whole list. It is cleared first, so a null array leaves it empty, and null
     * elements are skipped: {"/a", null, "/b"} stores two patterns. Duplicates are kept.
     */
    public void setXsrfUrlPattern(java.lang.String[] xsrfUrlPattern)
    {
        xsrfUrlPatterns.clear();
        if (xsrfUrlPattern != null)
        {
            for (int i = 0; i < xsrfUrlPattern.length; i++)
            {
                if (xsrfUrlPattern[i] != null)
                {
                    xsrfUrlPatterns.add(xsrfUrlPattern[i]);
                }
            }
        }
    }
    
    /**
     * Appends one pattern after those already stored; null is ignored and duplicates are kept.
     */
    public void addXsrfUrlPattern(java.lang.String xsrfUrlPattern)
    {
        if (xsrfUrlPattern != null)
        {
            xsrfUrlPatterns.add(xsrfUrlPattern);
        }
    }
    
    /**
     * Copies the list into a new array of exactly its size, so changing the returned array does
     * not change this object; an empty list gives a zero-length array.
     */
    public java.lang.String[] getXsrfUrlPattern()
    {
        java.lang.String[] result = new java.lang.String[xsrfUrlPatterns.size()];
        xsrfUrlPatterns.toArray(result);
        return result;
    }
    
    /**
     * Keeps the protected methods in insertion order, under the same no-null rule as the pattern
     * list.
     */
    private java.util.ArrayList protectedHttpMethods = new java.util.ArrayList();
    
    /**
     * Clears the list and then copies the non-null entries, as setXsrfUrlPattern does for
     * patterns.
     */
    public void setProtectedHttpMethod(java.lang.String[] protectedHttpMethod)
    {
        protectedHttpMethods.clear();
        if (protectedHttpMethod != null)
        {
            for (int i = 0; i < protectedHttpMethod.length; i++)
            {
                if (protectedHttpMethod[i] != null)
                {
                    protectedHttpMethods.add(protectedHttpMethod[i]);
                }
            }
        }
    }
    
    public void addProtectedHttpMethod(java.lang.String protectedHttpMethod)
    {
        if (protectedHttpMethod != null)
        {
            protectedHttpMethods.add(protectedHttpMethod);
        }
    }
    
    /**
     * Returns a fresh snapshot array of the methods, zero-length when none are stored.
     */
    public java.lang.String[] getProtectedHttpMethod()
    {
        java.lang.String[] result = new java.lang.String[protectedHttpMethods.size()];
        protectedHttpMethods.toArray(result);
        return result;
    }
    
    /**
     * Two constraints are equal when their display names match, with both null counting as a
     * match, and both lists hold equal strings in the same count and order; ["/a","/b"] and
     * ["/b","/a"] are not equal.
     */
    public boolean equals(Object object)
    {
        if (object == null)
        {
            return false;
        }
        if (!(object instanceof XsrfUrlConstraint))
        {
            return false;
        }
        XsrfUrlConstraint typed = (XsrfUrlConstraint)object;
        if (this.displayName != null)
        {
            if (typed.displayName == null)
            {
                return false;
            }
            if (!this.displayName.equals(typed.displayName))
            {
                return false;
            }
        }
        else if (typed.displayName != null)
        {
            return false;
        }
        java.lang.String[] thisXsrfUrlPattern = this.getXsrfUrlPattern();
        java.lang.String[] typedXsrfUrlPattern = typed.getXsrfUrlPattern();
        if (thisXsrfUrlPattern != null)
        {
            if (typedXsrfUrlPattern == null)
            {
                return false;
            }
            if (thisXsrfUrlPattern.length != typedXsrfUrlPattern.length)
            {
                return false;
            }
            for (int i = 0; i < thisXsrfUrlPattern.length; i++)
            {
                if (thisXsrfUrlPattern[i] != null)
                {
                    if (typedXsrfUrlPattern[i] == null)
                    {
                        return false;
                    }
                    if (!thisXsrfUrlPattern[i].equals(typedXsrfUrlPattern[i]))
                    {
                        return false;
                    }
                }
                else
                {
                    if (typedXsrfUrlPattern[i] != null)
                    {
                        return false;
                    }
                }
            }
        }
        else
        {
            if (typedXsrfUrlPattern != null)
            {
                return false;
            }
        }
        java.lang.String[] thisProtectedHttpMethod = this.getProtectedHttpMethod();
        java.lang.String[] typedProtectedHttpMethod = typed.getProtectedHttpMethod();
        if (thisProtectedHttpMethod != null)
        {
            if (typedProtectedHttpMethod == null)
            {
                return false;
            }
            if (thisProtectedHttpMethod.length != typedProtectedHttpMethod.length)
            {
                return false;
            }
            for (int i = 0; i < thisProtectedHttpMethod.length; i++)
            {
                if (thisProtectedHttpMethod[i] != null)
                {
                    if (typedProtectedHttpMethod[i] == null)
                    {
                        return false;
                    }
                    if (!thisProtectedHttpMethod[i].equals(typedProtectedHttpMethod[i]))
                    {
                        return false;
                    }
                }
                else
                {
                    if (typedProtectedHttpMethod[i] != null)
                    {
                        return false;
                    }
                }
            }
        }
        else
        {
            if (typedProtectedHttpMethod != null)
            {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Sums the hash codes of the display name and of every list element, skipping nulls, with int
     * overflow wrapping. Equal objects therefore hash alike, while the sum ignores order, so
     * ["/a","/b"] and ["/b","/a"] also give the same value.
     */
    public int hashCode()
    {
        int result = 0;
        if (this.displayName != null)
        {
            result += displayName.hashCode();
        }
        java.lang.String[] thisXsrfUrlPattern = this.getXsrfUrlPattern();
        if (thisXsrfUrlPattern != null)
        {
            for (int i = 0; i < thisXsrfUrlPattern.length; i++)
            {
                if (thisXsrfUrlPattern[i] != null)
                {
                    result += thisXsrfUrlPattern[i].hashCode();
                }
            }
        }
        java.lang.String[] thisProtectedHttpMethod = this.getProtectedHttpMethod();
        if (thisProtectedHttpMethod != null)
        {
            for (int i = 0; i < thisProtectedHttpMethod.length; i++)
            {
                if (thisProtectedHttpMethod[i] != null)
                {
                    result += thisProtectedHttpMethod[i].hashCode();
                }
            }
        }
        return result;
    }
    
    /**
     * Calls Object's hashCode through super rather than the overridden one, so the ID follows
     * object identity, not contents, and is returned as a decimal string.
     */
    public java.lang.String get__ID()
    {
        return java.lang.String.valueOf(super.hashCode());
    }
    
    /**
     * Builds CRLF-separated text: a display-name line if set, one line per pattern, one per
     * method, then a closing brace. Name x and pattern /p give
     * "XsrfUrlConstraint{\r\ndisplay-name[x]\r\nXsrfUrlPattern[/p]\r\n}".
     */
    public java.lang.String getString()
    {
        java.lang.String result =
            "XsrfUrlConstraint{";
        if (displayName != null)
        {
            result = new StringBuffer().append(result).append("\r\ndisplay-name[").append(displayName).append("]").toString();
        }
        java.lang.String[] thisXsrfUrlPattern = this.getXsrfUrlPattern();
        if (thisXsrfUrlPattern != null)
        {
            for (int i = 0; i < thisXsrfUrlPattern.length; i++)
            {
                if (thisXsrfUrlPattern[i] != null)
                {
                    result = new StringBuffer().append(result).append("\r\nXsrfUrlPattern[").append(thisXsrfUrlPattern[i]).append("]").toString();
                }
            }
        }
        java.lang.String[] thisProtectedHttpMethod = this.getProtectedHttpMethod();
        if (thisProtectedHttpMethod != null)
        {
            for (int i = 0; i < thisProtectedHttpMethod.length; i++)
            {
                if (thisProtectedHttpMethod[i] != null)
                {
                    result = new StringBuffer().append(result).append("\r\nProtectedHttpMethod[").append(thisProtectedHttpMethod[i]).append("]").toString();
                }
            }
        }
        result = new StringBuffer().append(result).append("\r\n}").toString();
        return result;
    }
}
