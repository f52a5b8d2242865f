package com.syrenix.xml.function;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlRootDocument;
import com.syrenix.xml.XmlDsm;
import com.syrenix.api.generator.AbstractElementGenerator;

/**
 * Implements FlexQuery function:
 * 
 * <pre>
 * GOMElement loadXMLDocument(string xmlURI) 
 * GOMElement loadXMLDocument(string xmlURI, key) 
 * </pre>
 * <p>
 * Loads an XML document with specified URI and returns GOMElement object
 * representation of the document.
 * If a key is specified, it is passed to the loading along with the URI.
 * If URI is empty then returns null.
 * 
 */
public final class LoadXmlDocument extends AbstractElementGenerator {
	
    /**
     * Both overloads share one instance and are told apart by argCount.
     */
    private final static String FUNCTION_NAME = "loadXMLDocument";
    
    public static void registerFunctions(FlexQueryRunner runner) {
    	LoadXmlDocument function = new LoadXmlDocument();
        runner.bind(function, FUNCTION_NAME, 
                XmlConstants.REQUIRED_CLASSES,
                new Class[] { STRING_TYPE}, new String[] { "xmlURI" });  
        runner.bind(function, FUNCTION_NAME, 
                XmlConstants.REQUIRED_CLASSES,
                new Class[] { STRING_TYPE, OBJECT_TYPE}, 
                new String[] { "xmlURI", "key"});          
    }
     
    public LoadXmlDocument() {      
    }

    public Object evaluate(ExecutionContext m) throws SyreNixException {

        // The URI is trimmed, so an all-blank argument counts as empty and returns null without
        // touching the DSM.
        String xmlURI = evaluateString(m, 0).trim();
        if(xmlURI.length() == 0)
        	return null;

        GOMContext context = (GOMContext) m.getContext();
        XmlDsm xmlDSM = (XmlDsm) context.getDSM();
        XmlRootDocument xmlDoc = null;
        // The optional key goes to loading along with the URI; any object type is accepted.
        if(argCount > 1) {
            xmlDoc = xmlDSM.loadDocumentWithKey(xmlURI, 
                    evaluateArgument(m, 1));        	
        } else {
            xmlDoc = xmlDSM.loadDocument(xmlURI);       	
        }

        // The loaded document is wrapped as a GOMElement of the current context.
        return context.createElement(xmlDoc);
    }    
}
