/*
 * Holds a parsed XSRF configuration and answers which URL constraint applies to a request URI.
 * parseXml runs the shared config processor, and initConstraints then turns each constraint's URL
 * patterns into entries of a pattern-keyed map, plus side maps that hold each pattern's path
 * prefix and extension. getXSRFConstraintProperty tests every entry against the URI and uses
 * selectProperty to pick the most specific match. Once the constraint maps are built they are
 * never rebuilt, so a later parseXml call replaces xsrfConfig but not the constraints.
 */
package com.sap.xsrf.descriptor;

import com.sap.tc.logging.Location;
import com.sap.xsrf.descriptor.impl.XsrfConfig;
import com.sap.xsrf.descriptor.impl.XsrfUrlConstraint;
import com.sap.xsrf.impl.XSRFConstraintProperties;
import com.sap.xsrf.log.LogContext;
import com.sap.xsrf.util.ListMap;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

public class XSRFDescriptor {

    private static final Location log = LogContext
	    .getLocation(LogContext.CFG_LOCATION_TYPE);

    private XsrfConfig xsrfConfig = null;

    public XsrfConfig getXsrfConfig() {
	return xsrfConfig;
    }

    public void setXsrfConfig(XsrfConfig xsrfConfig) {
	this.xsrfConfig = xsrfConfig;
    }

    /**
     * Set only after a non-null config has been processed, so with a null config initConstraints
     * does nothing on every call.
     */
    private boolean isConstraintsInititalized = false;

    /**
     * Maps each accepted url pattern to its XSRFConstraintProperties. It stays null when no
     * pattern is accepted, and lookups then return DEFAULT_PROPERTIES.
     */
    private ListMap urlConstraints = null;
    private HashMap urlPatternPath = new HashMap();
    private HashMap urlPatternExtension = new HashMap();

    /**
     * Shared instance returned whenever no constraints exist at all.
     */
    private static final XSRFConstraintProperties DEFAULT_PROPERTIES = new XSRFConstraintProperties();

    public XSRFDescriptor() {
	isConstraintsInititalized = false;
    }

    public void parseXml(InputStream descriptorStream, boolean validation)
	    throws Exception {
	XSRFConfigProcessor xsrfSchemaProcessor = XSRFConfigProcessor
		.getInstance();
	// the processor is a shared singleton
	synchronized (xsrfSchemaProcessor) {
	    // The processor is shared, so the flag change and the parse happen under its lock. When
	    // validation is false, validation is switched off for this parse, and the finally block
	    // switches it back on even if parsing fails.
	    if (!validation) {
		xsrfSchemaProcessor.switchOffValidation();
	    }
	    try {
		xsrfConfig = xsrfSchemaProcessor.parse(descriptorStream);
	    } finally {
		if (!validation) {
		    xsrfSchemaProcessor.switchOnValidation();
		}
	    }
	}

	if (log.beDebug())
	    trace("parseXml xsrfConfig = "
		    + (xsrfConfig == null ? "NULL" : xsrfConfig.getString()));
	initConstraints();
    }

    private void initConstraints() {

	if (isConstraintsInititalized) {
	    return;
	}
	if (log.beDebug()) {
	    trace(".initConstraints() xsrfConfig=" + xsrfConfig);
	}
	// For each constraint, the method flags are derived first, and every pattern of that
	// constraint is then registered with them.
	if (null != xsrfConfig) {
	    XsrfUrlConstraint[] constraints = xsrfConfig.getXsrfUrlConstraint();
	    for (int i = 0; i < constraints.length; ++i) {

		// 1. Identify HTTP methods.
		String[] protectedMethods = constraints[i]
			.getProtectedHttpMethod();
		String[] urlPatterns = constraints[i].getXsrfUrlPattern();
		boolean isProtectionExcluded = false;
		boolean isProtectedForAllMethods = false;

		// A null method list leaves both flags false. An empty list means all methods are
		// protected. A "-" entry excludes protection and a "*" entry protects all methods; in a
		// longer list, any occurrence of either sets its flag.
		if (null != protectedMethods) {
		    if (protectedMethods.length == 0) {
			isProtectedForAllMethods = true;
		    } else if (protectedMethods.length == 1) {
			isProtectionExcluded = protectedMethods[0]
				.equals("-");
			isProtectedForAllMethods = protectedMethods[0]
				.equals("*");
		    } else {
			for (int j = 0; j < protectedMethods.length; j++) {
			    if (protectedMethods[j]
				    .equals("-")) {
				isProtectionExcluded = true;
			    } else if (protectedMethods[j]
				    .equals("*")) {
				isProtectedForAllMethods = true;
			    }
			}

		    }
		}
		// 2. Process URL patterns.

		for (int p = 0; p < urlPatterns.length; ++p) {
		    String urlPattern = urlPatterns[p];
		    String path = null;
		    String extension = null;

		    int slashIndex = -1;
		    String file = null;
		    // A pattern without '*' is an exact path, for example "/app/save.do" is stored with
		    // path "/app/save.do" and no extension.
		    if (urlPattern.indexOf('*') < 0) {
			// Exact path specified.
			path = urlPattern;
		    } else {
			slashIndex = urlPattern.lastIndexOf('/');
			if (slashIndex >= 0) {
			    path = urlPattern.substring(0, slashIndex + 1);
			    file = urlPattern.substring(slashIndex + 1);
			} else {
			    file = urlPattern;
			}
			if (file.equals("*")) {
			    extension = "*";
			} else if (file.startsWith("*.")) {
			    extension = file.substring(file.indexOf('.') + 1);
			}
			boolean isStar = "*".equals(extension);
			if ((path == null)
				&& ((extension == null) || isStar) || (path != null && !isStar)) {
			    continue;
			}
		    }

		    if (urlConstraints == null) {
			urlConstraints = new ListMap();
		    }

		    XSRFConstraintProperties property = (XSRFConstraintProperties) urlConstraints
			    .get(urlPattern);

		    // A pattern already registered by an earlier constraint has its flags and methods
		    // merged into the existing entry rather than replaced.
		    if (property == null) {
			property = new XSRFConstraintProperties(protectedMethods,
				urlPattern);
		    } else {
			if (isProtectionExcluded) {
			    property.setNotProtectedForAllMethods(true);
			}
			if (isProtectedForAllMethods) {
			    property.setProtectedForAllMethods(true);
			}
			property.addProtectedMethods(protectedMethods);
			property.setUrlPatthern(urlPattern);
		    }
		    urlConstraints.put(urlPattern, property);
		    if (path != null) {
			urlPatternPath.put(urlPattern, path);
		    }
		    if (extension != null) {
			urlPatternExtension.put(urlPattern, extension);
		    }
		}
	    }
	    isConstraintsInititalized = true;
	    if (log.beDebug()) {
		trace(".initConstraints() Constraints Inititalized - urlConstraints="
			+ urlConstraints);
	    }
	}
    }

    /**
     * Builds the constraint maps on first use, so calling this before parseXml is harmless.
     */
    public XSRFConstraintProperties getXSRFConstraintProperty(String uri) {
	initConstraints();
	if (null == urlConstraints) {
	    if (log.beDebug()) {
		trace(".getXSRFConstraintProperty() return default :"
			+ DEFAULT_PROPERTIES);
	    }
	    return DEFAULT_PROPERTIES;
	}

	String uriPath = null;
	// Example: "/app/admin/x.jsp" gives uriPath "/app/admin/" and uriExtension "jsp"; a URI
	// without '/' or '.' leaves the matching part null.
	int index = uri.lastIndexOf('/');
	if (index >= 0) {
	    uriPath = uri.substring(0, index + 1);
	}
	String uriExtension = null;
	index = uri.lastIndexOf('.');
	if (index >= 0) {
	    uriExtension = uri.substring(index + 1);
	}

	String selectedUrlPattern = null;
	String latestUrlPatternMatch = null;
	Iterator iter = urlConstraints.iterator();
	while (iter.hasNext()) {
	    String urlPattern = (String) iter.next();
	    XSRFConstraintProperties cp = (XSRFConstraintProperties) urlConstraints.get(urlPattern);
	    String extension = (String) urlPatternExtension.get(urlPattern);
	    String path = (String) urlPatternPath.get(urlPattern);
	    // Exact patterns must equal the whole URI. Wildcard patterns need the URI's directory to
	    // start with their path and the extensions to agree; a URI with no '/' skips the path
	    // test.
	    if (extension == null) {
		if (uri.equals(path) == false)
		    continue;
	    } else {
		if (path != null)
		    if (uriPath != null && uriPath.startsWith(path) == false)
			continue;
		if (extension.equals("*") == false
			&& extension.equals(uriExtension) == false)
		    continue;
	    }

	    // Each match is compared against the best match found so far, so the result depends on map
	    // iteration order only when selectProperty keeps the earlier pattern.
	    selectedUrlPattern = selectProperty(selectedUrlPattern,
		    urlPattern, cp.isNotProtectedForAllMethods());
	    latestUrlPatternMatch = urlPattern;
	}
	// A fresh object is filled with the winner's values, so callers never get the stored entry. If
	// nothing matched, it stays at the no-argument defaults.
	XSRFConstraintProperties pr = new XSRFConstraintProperties();
	if (null != selectedUrlPattern) {
	    pr.setUrlPatthern(selectedUrlPattern);
	    pr.setProtectedMethods(((XSRFConstraintProperties) urlConstraints
		    .get(selectedUrlPattern)).getProtectedMethods());
	    pr.setNotProtectedForAllMethods(((XSRFConstraintProperties) urlConstraints
		    .get(selectedUrlPattern)).isNotProtectedForAllMethods());
	    pr.setProtectedForAllMethods(((XSRFConstraintProperties) urlConstraints
		    .get(selectedUrlPattern)).isProtectedForAllMethods());
	}

	if (log.beDebug()) {
	    trace(".getXSRFConstraintProperty() return :" + pr);
	}
	return pr;
    }

    /**
     * Decides between two patterns that both matched. An exact pattern wins over any wildcard.
     * Between an extension pattern and a directory pattern, the extension pattern wins only if it
     * excludes protection. Between two directory patterns, the longer path wins.
     */
    private String selectProperty(String prevUrlPattern, String currUrlPattern,
	    boolean notProtectedFlag) {
	if (prevUrlPattern == null) {
	    return currUrlPattern;
	}
	// The earlier pattern has no extension entry, so it is exact and is kept.
	if (urlPatternExtension.get(prevUrlPattern) == null) {
	    return prevUrlPattern;
	}
	if (urlPatternExtension.get(currUrlPattern) == null) {
	    return currUrlPattern;
	}
	String prevPath = (String) urlPatternPath.get(prevUrlPattern);
	String currPath = (String) urlPatternPath.get(currUrlPattern);
	if (prevPath == null && currPath == null) {
	    return prevUrlPattern;
	}
	if (prevPath == null) {
	    if (((XSRFConstraintProperties) urlConstraints.get(prevUrlPattern))
		    .isNotProtectedForAllMethods()) {
		return prevUrlPattern;
	    }
	    return currUrlPattern;
	}
	if (currPath == null) {
	    if (((XSRFConstraintProperties) urlConstraints.get(currUrlPattern))
		    .isNotProtectedForAllMethods()) {
		return currUrlPattern;
	    }
	    return prevUrlPattern;
	}
	if (prevPath.length() > currPath.length()) {
	    return prevUrlPattern;
	}
	// Equal-length paths are logged as a warning at debug level, and the current pattern replaces
	// the earlier one only if it excludes protection.
	if (prevPath.length() == currPath.length()) {
	    Location location = LogContext
		    .getLocation(LogContext.CFG_LOCATION_TYPE);
	    if (location.beDebug()) {
		StringBuffer sb = new StringBuffer();
		sb.append("Two equals paths found in XSRF config :\r\n");
		sb.append("[" + prevUrlPattern + "], ");
		sb.append("isNotProtectedForAllMethods("
			+ ((XSRFConstraintProperties) urlConstraints
				.get(prevUrlPattern))
				.isNotProtectedForAllMethods() + "), ");
		sb.append("isProtectedForAllMethods("
			+ ((XSRFConstraintProperties) urlConstraints
				.get(prevUrlPattern))
				.isProtectedForAllMethods() + ")\r\n");
		sb.append("[" + currUrlPattern + "], ");
		sb.append("isNotProtectedForAllMethods("
			+ ((XSRFConstraintProperties) urlConstraints
				.get(currUrlPattern))
				.isNotProtectedForAllMethods() + "), ");
		sb.append("isProtectedForAllMethods("
			+ ((XSRFConstraintProperties) urlConstraints
				.get(currUrlPattern))
				.isProtectedForAllMethods() + ")");
		LogContext.log(LogContext.WARNING, location,
			sb.toString(), "");
	    }
	    return notProtectedFlag ? currUrlPattern : prevUrlPattern;
	}
	return currUrlPattern;// prevPath is shorter than currPath
    }

    private void trace(String message) {
	log.debugT(new StringBuffer()
		.append(XSRFDescriptor.class.getSimpleName()).append(message)
		.toString());
    }

}
