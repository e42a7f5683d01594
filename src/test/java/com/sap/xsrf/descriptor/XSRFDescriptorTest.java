/*
 * Builds one XSRFDescriptor for the whole class from six URL constraints and checks how
 * getXSRFConstraintProperty picks the rule for a path. An exact path beats a path pattern, a
 * longer path pattern beats a shorter one, a path pattern beats an extension pattern, and a
 * pattern given twice has its methods merged. The descriptor is parsed once in a @BeforeClass
 * method and only read afterwards, so the tests share it safely in any order.
 */
package com.sap.xsrf.descriptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The URL-constraint rules that the filter rests on.
 */
public class XSRFDescriptorTest {

    private static XSRFDescriptor descriptor;

    /**
     * The methods come first in the arguments but are written after the pattern, as the descriptor
     * element expects.
     */
    private static String constraint(String methods, String pattern) {
	return "<xsrf-url-constraint><xsrf-url-pattern>" + pattern + "</xsrf-url-pattern>" + methods + "</xsrf-url-constraint>";
    }

    private static String method(String m) {
	return "<protected-http-method>" + m + "</protected-http-method>";
    }

    @BeforeClass
    public static void parse() throws Exception {
	String xml = XSRFConfigProcessorTest.DOCTYPE + "<xsrf-config>"
		+ constraint(method("POST"), "/exact.jsp")
		+ constraint(method("GET"), "/dir/*")
		+ constraint(method("-"), "/dir/open/*")
		+ constraint(method("PUT"), "*.do")
		+ constraint(method("DELETE"), "/exact.jsp")
		+ constraint(method("*"), "/dir/x.jsp")
		+ "</xsrf-config>";
	descriptor = new XSRFDescriptor();
	// Parsed without validation.
	descriptor.parseXml(new ByteArrayInputStream(xml.getBytes("UTF-8")), false);
    }

    @Test
    public void exactPathMergesRepeatedPattern() {
	assertTrue(descriptor.getXSRFConstraintProperty("/exact.jsp").isProtected("POST"));
	assertTrue(descriptor.getXSRFConstraintProperty("/exact.jsp").isProtected("DELETE"));
	assertFalse(descriptor.getXSRFConstraintProperty("/exact.jsp").isProtected("GET"));
	// "/exact.jspx" fails, so an exact pattern must match the whole path and is not a prefix
	// match.
	assertFalse(descriptor.getXSRFConstraintProperty("/exact.jspx").isProtected("POST"));
    }

    @Test
    public void pathPatternCoversSubdirectoriesAndLongerPathWins() {
	assertTrue(descriptor.getXSRFConstraintProperty("/dir/a.jsp").isProtected("GET"));
	assertTrue(descriptor.getXSRFConstraintProperty("/dir/deep/a").isProtected("GET"));
	assertFalse(descriptor.getXSRFConstraintProperty("/dir/open/a.jsp").isProtected("GET"));
	assertFalse(descriptor.getXSRFConstraintProperty("/other/a.jsp").isProtected("GET"));
    }

    @Test
    public void exactPathWinsOverPathPattern() {
	assertTrue(descriptor.getXSRFConstraintProperty("/dir/x.jsp").isProtected("PATCH"));
    }

    @Test
    public void extensionPatternAndPathPatternBeforeIt() {
	assertTrue(descriptor.getXSRFConstraintProperty("/any/where.do").isProtected("PUT"));
	assertFalse(descriptor.getXSRFConstraintProperty("/any/where.do").isProtected("GET"));
	// a path pattern is chosen over an extension pattern
	assertTrue(descriptor.getXSRFConstraintProperty("/dir/a.do").isProtected("GET"));
	assertFalse(descriptor.getXSRFConstraintProperty("/dir/a.do").isProtected("PUT"));
    }
}
