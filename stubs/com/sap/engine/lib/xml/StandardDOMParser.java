package com.sap.engine.lib.xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.EntityResolver2;

/**
 * Stand-in for com.sap.engine.lib.xml.StandardDOMParser of the original runtime, which no
 * registry serves. Hands on to JAXP's DocumentBuilder. The entity resolver gets each system id as
 * the document writes it; with validation on, the additional DTD is the one the document is
 * checked against, and a validation error fails the parse.
 */
public class StandardDOMParser
{
    private boolean validation = false;

    private EntityResolver entityResolver = null;

    private InputSource additionalDTD = null;

    public void setValidation(boolean validation)
    {
        this.validation = validation;
    }

    public void setEntityResolver(EntityResolver entityResolver)
    {
        this.entityResolver = entityResolver;
    }

    public void setAdditionalDTDLocation(InputSource additionalDTD)
    {
        this.additionalDTD = additionalDTD;
    }

    public Document parse(InputStream in) throws SAXException, IOException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setValidating(validation);
        DocumentBuilder builder;
        try
        {
            builder = factory.newDocumentBuilder();
        }
        catch (ParserConfigurationException e)
        {
            throw new SAXException(e);
        }
        builder.setEntityResolver(new Resolver());
        builder.setErrorHandler(new ErrorHandler()
        {
            public void warning(SAXParseException e)
            {
            }

            public void error(SAXParseException e) throws SAXException
            {
                throw e;
            }

            public void fatalError(SAXParseException e) throws SAXException
            {
                throw e;
            }
        });
        return builder.parse(in);
    }

    /**
     * An EntityResolver2, so that JAXP passes the literal system id instead of expanding it
     * against the working directory.
     */
    private class Resolver implements EntityResolver2
    {
        public InputSource getExternalSubset(String name, String baseURI)
        {
            return validation ? additionalDTD : null;
        }

        public InputSource resolveEntity(String name, String publicId, String baseURI, String systemId)
                throws SAXException, IOException
        {
            if (validation && additionalDTD != null && "[dtd]".equals(name))
            {
                return additionalDTD;
            }
            return resolveEntity(publicId, systemId);
        }

        public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException
        {
            return entityResolver == null ? null : entityResolver.resolveEntity(publicId, systemId);
        }
    }
}
