/*
 * Checks how XSRFConfigProcessor reads an xsrf-config descriptor into an XsrfConfig. It covers
 * four cases: the command-line entry point printing the example application's descriptor, a
 * validated parse that uses every element, what validation changes for an element the DTD does not
 * declare, and the rejection of an unknown regenerate value. Every parse goes through the helper
 * parse, which sets the validation mode on the processor from getInstance before each call, so no
 * test depends on whatever mode an earlier test left behind.
 */
package com.sap.xsrf.descriptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.xsrf.descriptor.impl.XsrfConfig;
import com.sap.xsrf.descriptor.impl.XsrfPagesConfig;
import com.sap.xsrf.descriptor.impl.XsrfUrlConstraint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;
import org.xml.sax.SAXException;

public class XSRFConfigProcessorTest {

    /**
     * The prolog names xsrf-config.dtd as the system identifier. XSRFDescriptorTest builds its
     * descriptor on this same constant.
     */
    static final String DOCTYPE = "<?xml version=\"1.0\"?>\n<!DOCTYPE xsrf-config SYSTEM \"xsrf-config.dtd\">\n";

    /**
     * Switches validation on or off as asked, then parses the UTF-8 bytes of the given text, so
     * callers pass whole documents as strings.
     */
    static XsrfConfig parse(String xml, boolean validation) throws Exception {
	XSRFConfigProcessor processor = XSRFConfigProcessor.getInstance();
	if (validation) {
	    processor.switchOnValidation();
	} else {
	    processor.switchOffValidation();
	}
	return processor.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    @Test
    public void mainPrintsTheExampleDescriptor() throws Exception {
	// System.out is swapped for a print stream into a buffer so that what main prints can be read
	// back. The stream flushes on each println, so the output is already in the buffer when main
	// returns.
	PrintStream out = System.out;
	ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	System.setOut(new PrintStream(buffer, true));
	try {
	    // The descriptor path is relative to the working directory, so the test expects to run
	    // from the project root.
	    XSRFConfigProcessor.main(new String[] { new File("example/webapp/WEB-INF/xsrf-config.xml").getAbsolutePath() });
	} finally {
	    // Restored in finally so that a failing main does not leave later tests printing into the
	    // buffer.
	    System.setOut(out);
	}
	String printed = buffer.toString("UTF-8");
	// The expected strings are matched character for character against the toString output of the
	// descriptor objects, so they must follow any change to that output.
	assertTrue(printed, printed.contains("XsrfUrlPattern[/x/*]"));
	assertTrue(printed, printed.contains("XsrfUrlPattern[*.do]"));
	assertTrue(printed, printed.contains("ErrorPage[/error.jsp, false]"));
	assertTrue(printed, printed.contains("RegenerateXsrfToke[login]"));
    }

    @Test
    public void parsesEveryElementAgainstTheBundledDtd() throws Exception {
	// The server-root-relative attribute appears as "TRUE", "true", "false" and not at all, and
	// the request encoding is padded with spaces. The assertions below pin down how each of these
	// is read.
	XsrfConfig config = parse(DOCTYPE + "<xsrf-config>"
		+ "<request-encoding> ISO-8859-1 </request-encoding>"
		+ "<regenerate-xsrf-token>login</regenerate-xsrf-token>"
		+ "<xsrf-pages-config>"
		+ "<verification-page-location server-root-relative=\"TRUE\">/app/verif.jsp</verification-page-location>"
		+ "<error-page-location>/err.jsp</error-page-location>"
		+ "<captcha-location server-root-relative=\"false\">/captcha.jsp</captcha-location>"
		+ "<action-details-location server-root-relative=\"true\">/app/usr.jsp</action-details-location>"
		+ "</xsrf-pages-config>"
		+ "<xsrf-url-constraint><display-name>d</display-name>"
		+ "<xsrf-url-pattern>/a.jsp</xsrf-url-pattern><xsrf-url-pattern>/b/*</xsrf-url-pattern>"
		+ "<protected-http-method>POST</protected-http-method><protected-http-method>PUT</protected-http-method>"
		+ "</xsrf-url-constraint>"
		+ "<xsrf-url-constraint><xsrf-url-pattern>*.do</xsrf-url-pattern></xsrf-url-constraint>"
		+ "</xsrf-config>", true);

	// The spaces around the element text are trimmed.
	assertEquals("ISO-8859-1", config.getRequestEncoding());
	assertEquals("login", config.getRegenerateXsrfToken().getValue());
	XsrfPagesConfig pages = config.getXsrfPagesConfig();
	assertEquals("/app/verif.jsp", pages.getVerificationPageLocation().get_value());
	// The upper-case "TRUE" still reads as true, so the attribute is compared ignoring case.
	assertTrue(pages.getVerificationPageLocation().isServerRootRelative());
	assertEquals("/err.jsp", pages.getErrorPageLocation().get_value());
	// The error page has no attribute, and an absent attribute reads as false.
	assertEquals(false, pages.getErrorPageLocation().isServerRootRelative());
	assertEquals("/captcha.jsp", pages.getCaptchaLocation().get_value());
	assertEquals(false, pages.getCaptchaLocation().isServerRootRelative());
	assertEquals("/app/usr.jsp", pages.getActionDetailsLocation().get_value());
	assertTrue(pages.getActionDetailsLocation().isServerRootRelative());
	XsrfUrlConstraint[] constraints = config.getXsrfUrlConstraint();
	// Both constraints are kept, in document order.
	assertEquals(2, constraints.length);
	assertEquals("d", constraints[0].getDisplayName());
	assertEquals(Arrays.asList("/a.jsp", "/b/*"), Arrays.asList(constraints[0].getXsrfUrlPattern()));
	assertEquals(Arrays.asList("POST", "PUT"), Arrays.asList(constraints[0].getProtectedHttpMethod()));
	// A constraint without protected-http-method elements yields an empty array, not null.
	assertEquals(0, constraints[1].getProtectedHttpMethod().length);
    }

    @Test
    public void validationRejectsAnElementTheDtdDoesNotDeclare() throws Exception {
	String xml = DOCTYPE + "<xsrf-config><unknown/></xsrf-config>";
	// With validation off, the unknown element is skipped and the parse still yields a config,
	// here with no constraints.
	assertEquals(0, parse(xml, false).getXsrfUrlConstraint().length);
	try {
	    parse(xml, true);
	    fail("an undeclared element passed validation");
	} catch (SAXException expected) {
	}
    }

    /**
     * The regenerate value is checked during parsing even with validation off. "always" raises
     * IllegalArgumentException, while "login" and "no" are used elsewhere as accepted values.
     */
    @Test(expected = IllegalArgumentException.class)
    public void rejectsAnUnknownRegenerateValue() throws Exception {
	parse(DOCTYPE + "<xsrf-config><regenerate-xsrf-token>always</regenerate-xsrf-token></xsrf-config>", false);
    }
}
