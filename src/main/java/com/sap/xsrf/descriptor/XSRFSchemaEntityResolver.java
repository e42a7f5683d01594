/*
 * Supplies the XSRF descriptor's DTD from the classpath when the parser asks for the system id
 * "xsrf-config.dtd", compared without regard to case.
 */
package com.sap.xsrf.descriptor;

import java.io.IOException;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XSRFSchemaEntityResolver implements EntityResolver {
	
	public static final String XSRF_XSD = "xsrf-config.dtd";
	
	public static final String XSRF_XSD_LOCATION = "com/sap/xsrf/descriptor/" + XSRF_XSD;
	
	public InputSource resolveEntity(String publicId, String systemId)
			throws SAXException, IOException {
		if (XSRF_XSD.equalsIgnoreCase(systemId)) {
			InputSource inputSource = new InputSource();					
			inputSource.setByteStream(this.getClass().getClassLoader().getResourceAsStream(XSRF_XSD_LOCATION));
			inputSource.setSystemId(systemId);				
			return inputSource;
		}
		// Any other system id returns null, so the parser falls back to its default resolution.
		return null;
	}

}
