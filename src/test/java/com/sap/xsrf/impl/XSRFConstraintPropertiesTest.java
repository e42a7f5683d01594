/*
 * Checks XSRFConstraintProperties.isProtected with a list of methods. Listed methods match
 * ignoring case and surrounding spaces, "*" or an empty list protects every method, a null list
 * protects none, and "-" protects none even beside "*".
 */
package com.sap.xsrf.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class XSRFConstraintPropertiesTest {

    private static XSRFConstraintProperties props(String[] methods) {
        return new XSRFConstraintProperties(methods, "/p");
    }

    @Test
    public void listedMethodsOnlyIgnoringCase() {
        XSRFConstraintProperties p = props(new String[] {"POST", "PUT"});
        assertTrue(p.isProtected("post"));
        assertTrue(p.isProtected(" PUT "));
        assertFalse(p.isProtected("GET"));
        // An empty method name counts as protected when methods are listed.
        assertTrue(p.isProtected(""));
        // A null list protects nothing, unlike the empty array tested below.
        assertFalse(props(null).isProtected("POST"));
    }

    @Test
    public void wildcardAndEmptyListProtectEverything() {
        assertTrue(props(new String[] {"*"}).isProtected("GET"));
        assertTrue(props(new String[] {}).isProtected("HEAD"));
    }

    @Test
    public void noneWinsEvenBesideWildcard() {
        assertFalse(props(new String[] {"-"}).isProtected("POST"));
        // With "-", even a null method name is reported unprotected.
        assertFalse(props(new String[] {"-"}).isProtected(null));
        assertFalse(props(new String[] {"*", "-"}).isProtected("POST"));
        // The no-argument constructor protects nothing.
        assertFalse(new XSRFConstraintProperties().isProtected("POST"));
    }
}
