/*
 * A Xerces DOM parser that takes its feature settings from a JAXP DocumentBuilderFactory and
 * records the XML declaration of the documents it parses. The constructor maps each factory option
 * to the matching Xerces feature, and it installs a handler that prints at most ten errors when
 * validation is on. xmlDecl rebuilds the declaration text as each document is parsed, and
 * getXmlDecl returns it afterwards.
 */
package com.syrenix.xml;

import javax.xml.parsers.DocumentBuilderFactory;

import com.syrenix.ui.StringUtils;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.XNIException;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is needed to track XML declaration parameters.
 */
class XmlDomParser extends DOMParser {
    
    /**
     * Empty until a document with a declaration is parsed. Only xmlDecl writes it, so it holds the
     * declaration of the most recent document that had one.
     */
    private String lastXmlDecl = StringUtils.EMPTY;
    
    public XmlDomParser(DocumentBuilderFactory factory) throws SAXException 
    {
        super();
        
        // The error handler is installed only for validating factories; a non-validating parser
        // keeps its default handling.
        if(factory.isValidating())
            this.setErrorHandler(new ErrorLimitHandler());

        // Set desired features
        setFeature("http://xml.org/sax/features/validation", factory.isValidating());
        // Several features are the inverse of the factory flags: ignoring whitespace, comments or
        // CDATA on the factory turns the matching include/create feature off here.
        setFeature("http://xml.org/sax/features/namespaces", factory.isNamespaceAware());
        setFeature("http://apache.org/xml/features/dom/include-ignorable-whitespace",
            !factory.isIgnoringElementContentWhitespace());
        setFeature("http://apache.org/xml/features/dom/create-entity-ref-nodes",
            !factory.isExpandEntityReferences());
        setFeature("http://apache.org/xml/features/include-comments",
            !factory.isIgnoringComments());
        setFeature("http://apache.org/xml/features/create-cdata-nodes",
            !factory.isCoalescing());
        
    }
    
    /**
     * Calls the Xerces handler first so the DOM is still built, then builds the declaration text
     * from the parameters it was given.
     */
    public void xmlDecl(String version, String encoding, String standalone, Augmentations augs) 
        throws XNIException 
    {
        super.xmlDecl(version, encoding, standalone, augs); // Xerces parser's handler
        
        StringBuffer buf = new StringBuffer();
        
        /*
         * Build the XML declaration string
         */
        buf.append(StringUtils.format("<?xml version=\"%1%\"", 
                (version!= null? version:"1.0")));
        // Note: Xerces returns null when attributes are not specified
        if(encoding!=null)
            buf.append(StringUtils.format(" encoding=\"%1%\"", encoding));
        // Parameters that are null are left out of the text; with version "1.0", encoding "UTF-8"
        // and no standalone the result is <?xml version="1.0" encoding="UTF-8"?>.
        if(standalone!=null)
            buf.append(StringUtils.format(" standalone=\"%1%\"", standalone));
        buf.append("?>");
        
        lastXmlDecl = buf.toString();
    }
    
    public String getXmlDecl() {
        return lastXmlDecl;
    }
    
    /**
     * Prints recoverable errors to System.err; fatal errors and warnings keep the DefaultHandler
     * behaviour.
     */
    private final static class ErrorLimitHandler extends DefaultHandler  
    {
        /**
         * Limit on the number of errors printed by one handler instance; errors after that are
         * dropped without output.
         */
        private static int MAX_ERRORS = 10;

        private int errorCount = 0;

        public void error(SAXParseException exception) throws SAXException 
        {
            // Dropped errors do not throw, so parsing goes on after the limit is reached.
            if (errorCount >= MAX_ERRORS) return; 

            String systemId = exception.getSystemId();

            // The literal "null" keeps the message format filled when an error has no system id.
            if (systemId == null)
                systemId = "null";                    

            String msg = StringUtils.format(
                "Error: URI=%1% Line=%2%: %3%",
                    systemId,
                    String.valueOf(exception.getLineNumber()),
                    exception.getMessage());
 
            System.err.println(msg);

            errorCount++;
        }
    }    
}
