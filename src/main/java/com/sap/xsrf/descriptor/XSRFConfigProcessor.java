/*
 * Reads an XSRF configuration XML descriptor into an XsrfConfig object tree. parse builds a DOM
 * parser using the current validation flag and the DTD entity resolver, then walks the root's
 * element children; each recognised tag goes to its own loader, which fills the matching
 * descriptor object, and unrecognised tags are skipped. One lazily created instance is shared, so
 * a flag set by switchOnValidation or switchOffValidation applies to every later parse until it is
 * changed again.
 */
package com.sap.xsrf.descriptor;

import com.sap.engine.lib.xml.StandardDOMParser;
import com.sap.xsrf.descriptor.impl.ActionDetailsLocation;
import com.sap.xsrf.descriptor.impl.CaptchaLocation;
import com.sap.xsrf.descriptor.impl.ErrorPageLocation;
import com.sap.xsrf.descriptor.impl.RegenerateXsrfTokenType;
import com.sap.xsrf.descriptor.impl.VerificationPageLocation;
import com.sap.xsrf.descriptor.impl.XsrfConfig;
import com.sap.xsrf.descriptor.impl.XsrfPagesConfig;
import com.sap.xsrf.descriptor.impl.XsrfUrlConstraint;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XSRFConfigProcessor {

    /**
     * Created on the first getInstance call and reused after that, so every caller shares the same
     * validation flag.
     */
    private static XSRFConfigProcessor singleton = null;

    /**
     * Starts false, so parse does not validate until switchOnValidation is called.
     */
    private boolean validation = false;

    public static XSRFConfigProcessor getInstance() throws Exception {

	if (singleton == null) {
	    singleton = new XSRFConfigProcessor();
	}
	return singleton;
    }

    private XSRFConfigProcessor() {
    }

    public void switchOffValidation() {
	validation = false;
    }

    public void switchOnValidation() {
	validation = true;
    }

    /**
     * The document is parsed into a DOM tree, and the whole tree is then mapped into a new
     * XsrfConfig; parser errors propagate as SAXException or IOException.
     */
    public XsrfConfig parse(InputStream descriptorStream) throws SAXException,
	    IOException {

	StandardDOMParser parser = new StandardDOMParser();
	parser.setValidation(validation);
	// Lets the parser find the descriptor's DTD on the classpath when the DOCTYPE names it by its
	// bare file name.
	parser.setEntityResolver(new XSRFSchemaEntityResolver());
	// The extra DTD source is loaded only when validating, because a non-validating parse does not
	// need it.
	if (validation) {
	    parser
		    .setAdditionalDTDLocation(new InputSource(
			    getClass()
				    .getResourceAsStream(
					    "/com/sap/xsrf/descriptor/xsrf-config.dtd")));
	}
	Document document = parser.parse(descriptorStream);
	Element root = document.getDocumentElement();

	return loadXsrfConfigFromDocument(root);
    }

    /**
     * Only element children count, so text and comments between tags are ignored. Each
     * xsrf-url-constraint is added to the config, while the other three tags are passed to
     * setters.
     */
    private XsrfConfig loadXsrfConfigFromDocument(Element root) {
	XsrfConfig config = new XsrfConfig();

	NodeList list = root.getChildNodes();
	Element element = null;
	String tag = null;
	for (int i = 0; i < list.getLength(); i++) {
	    if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
		element = (Element) list.item(i);
		tag = element.getTagName();
		if (tag.equals("request-encoding")) {
		    config.setRequestEncoding(this.getTextValue(element));
		} else if (tag.equals("regenerate-xsrf-token")) {
		    config.setRegenerateXsrfToken(RegenerateXsrfTokenType
			    .fromString(this.getTextValue(element)));
		} else if (tag.equals("xsrf-pages-config")) {
		    XsrfPagesConfig pageConfig = loadXsrfPagesConfiFromDocument(element);
		    config.setXsrfPagesConfig(pageConfig);
		} else if (tag.equals("xsrf-url-constraint")) {
		    XsrfUrlConstraint urlConstraint = loadXsrfUrlConstraintFromDocument(element);
		    config.addXsrfUrlConstraint(urlConstraint);
		}
	    }
	}

	return config;
    }

    /**
     * One constraint may hold several url patterns and several HTTP methods; each occurrence is
     * added, and display-name goes through a setter.
     */
    private XsrfUrlConstraint loadXsrfUrlConstraintFromDocument(Element root) {
	NodeList list = root.getChildNodes();
	Element element = null;
	String tag = null;
	XsrfUrlConstraint urlConst = new XsrfUrlConstraint();
	for (int i = 0; i < list.getLength(); i++) {
	    if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
		element = (Element) list.item(i);
		tag = element.getTagName();
		if (tag.equals("display-name")) {
		    urlConst.setDisplayName(this.getTextValue(element));
		} else if (tag.equals("xsrf-url-pattern")) {
		    urlConst.addXsrfUrlPattern(this.getTextValue(element));
		} else if (tag.equals("protected-http-method")) {
		    urlConst.addProtectedHttpMethod(this.getTextValue(element));
		}
	    }
	}

	return urlConst;
    }

    /**
     * Each of the four page-location tags is built by its own loader and stored in its own slot of
     * the pages config.
     */
    private XsrfPagesConfig loadXsrfPagesConfiFromDocument(Element root) {
	XsrfPagesConfig pageConfig = new XsrfPagesConfig();
	NodeList list = root.getChildNodes();
	Element element = null;
	String tag = null;
	for (int i = 0; i < list.getLength(); i++) {
	    if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
		element = (Element) list.item(i);
		tag = element.getTagName();
		if (tag.equals("verification-page-location")) {
		    VerificationPageLocation verPageLocation = loadVerPageLocationFromDocument(element);
		    pageConfig.setVerificationPageLocation(verPageLocation);
		} else if (tag.equals("error-page-location")) {
		    ErrorPageLocation errorPageLoc = loadErrorPageLocationFromDocument(element);
		    pageConfig.setErrorPageLocation(errorPageLoc);
		} else if (tag.equals("captcha-location")) {
		    CaptchaLocation capLoc = loadCaptchaLocationFromDocument(element);
		    pageConfig.setCaptchaLocation(capLoc);

		} else if (tag.equals("action-details-location")) {
		    ActionDetailsLocation actLoc = loadActionDetailsLocationFromDocument(element);
		    pageConfig.setActionDetailsLocation(actLoc);

		}
	    }
	}
	return pageConfig;
    }

    /**
     * The element's text becomes the location value. The server-root-relative attribute is true
     * only for a case-insensitive "true"; any other value, or a missing attribute (which DOM
     * returns as ""), gives false.
     */
    private ActionDetailsLocation loadActionDetailsLocationFromDocument(
	    Element element) {
	ActionDetailsLocation actLoc = new ActionDetailsLocation();
	actLoc.set_value(this.getTextValue(element));
	String serverRelative = element.getAttribute("server-root-relative")
		.trim();
	if (serverRelative != null) {
	    actLoc.setServerRootRelative(serverRelative.equalsIgnoreCase("true"));
	}
	return actLoc;
    }

    /**
     * Same text and server-root-relative handling as the action-details loader.
     */
    private CaptchaLocation loadCaptchaLocationFromDocument(Element element) {
	CaptchaLocation capLoc = new CaptchaLocation();
	capLoc.set_value(this.getTextValue(element));
	String serverRelative = element.getAttribute("server-root-relative")
		.trim();
	if (serverRelative != null) {
	    capLoc.setServerRootRelative(serverRelative.equalsIgnoreCase("true"));
	}
	return capLoc;
    }

    /**
     * Same text and server-root-relative handling as the action-details loader.
     */
    private ErrorPageLocation loadErrorPageLocationFromDocument(Element element) {
	ErrorPageLocation errLoc = new ErrorPageLocation();
	errLoc.set_value(this.getTextValue(element));
	String serverRelative = element.getAttribute("server-root-relative")
		.trim();
	if (serverRelative != null) {
	    errLoc.setServerRootRelative(serverRelative.equalsIgnoreCase("true"));
	}
	return errLoc;
    }

    /**
     * Same text and server-root-relative handling as the action-details loader.
     */
    private VerificationPageLocation loadVerPageLocationFromDocument(
	    Element element) {
	VerificationPageLocation verLoc = new VerificationPageLocation();
	verLoc.set_value(this.getTextValue(element));
	String serverRelative = element.getAttribute("server-root-relative")
		.trim();
	if (serverRelative != null) {
	    verLoc.setServerRootRelative(serverRelative.equalsIgnoreCase("true"));
	}
	return verLoc;
    }

    /**
     * @return the trimmed value of the first text or CDATA child, or null if
     *         there is none or it is blank
     */
    protected String getTextValue(Element element) {
	Node node = null;
	String value = null;
	if (element != null) {
	    NodeList list = element.getChildNodes();
	    if ((list != null) && (list.getLength() != 0)) {
		// The loop stops at the first text or CDATA child. If none exists, node is left on the
		// last child, and the check below rejects it.
		for (int i = 0; i < list.getLength(); i++) {
		    node = list.item(i);
		    if ((node != null)
			    && ((node.getNodeType() == Node.TEXT_NODE) || (node
				    .getNodeType() == Node.CDATA_SECTION_NODE))) {
			break;
		    } // end of if
		} // end of for
		// no text or CDATA child found
		if ((node == null)
			|| ((node.getNodeType() != Node.TEXT_NODE) && (node
				.getNodeType() != Node.CDATA_SECTION_NODE))) {
		    return null;
		} // end of if
		value = node.getNodeValue();
		if (value == null) {
		    return null;
		} // end of if
		// Only that first text node is examined. For example, in <x>\n<![CDATA[v]]></x> the
		// leading newline is the first text node, so the result is null even though CDATA follows.
		if (value.trim().equals("")) {
		    return null;
		} // end of if
		return value.trim();
	    } // end of if
	} // end of if
	return null;

    }

    /**
     * Command-line helper: parses the file named by the first argument without validation and
     * prints the resulting config.
     */
    public static void main(String[] args) throws Exception {
	XSRFConfigProcessor processor = getInstance();
	processor.switchOffValidation();
	XsrfConfig config = processor
		.parse(new FileInputStream(new File(args[0])));
	System.out.println(config.getString());
    }

}
