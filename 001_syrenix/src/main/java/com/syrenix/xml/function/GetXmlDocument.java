/*
 * Provides the FlexQuery function getXMLDocument: it finds the document that owns an element and
 * returns it wrapped as a GOM element. The zero-argument overload uses the current context
 * element, and the one-argument overload evaluates the given element. evaluate reaches the
 * document through the element's DSM node.
 */
package com.syrenix.xml.function;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.xml.AbstractXmlNode;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlRootDocument;
import com.syrenix.api.generator.AbstractElementGenerator;

/**
 * Implements FlexQuery function
 * 
 * <pre>
 * GOMElement getXMLDocument() 
 * GOMElement getXMLDocument(GOMElement element) 
 * </pre>
 * 
 * Returns the XML document containing the specified element. 
 * If element is not specified then the action is executed on the context element.
 *
 */
public final class GetXmlDocument extends AbstractElementGenerator {
    
    private final static String FUNCTION_NAME = "getXMLDocument";
    
    public static void registerFunction(FlexQueryRunner runner) {
    	GetXmlDocument function = new GetXmlDocument();
        // Null parameter types and names register the overload with no arguments, which is the
        // argCount == 0 branch of evaluate.
        runner.bind(function, FUNCTION_NAME, 
                XmlConstants.REQUIRED_CLASSES, null, null);
        
        runner.bind(function, FUNCTION_NAME, 
                XmlConstants.REQUIRED_CLASSES,
                new Class[] { GOMElement.CLASS }, 
                new String[] { "element" });
    }
     
    public GetXmlDocument() {
        super();
    }

    public Object evaluate(ExecutionContext m) throws SyreNixException {

        GOMElement element = null;
        GOMContext ctx = (GOMContext) m.getContext();

        if(argCount == 0) {
            element = ctx.getContextElement();
        } else {
            element = (GOMElement) args[0].evaluate(m);
        }

        XmlRootDocument xmlDoc = null;
        if(element != null) {
            // The cast assumes every DSM element reached by this function is an AbstractXmlNode.
            AbstractXmlNode node = (AbstractXmlNode) element.getDSMElement();
            xmlDoc = node.getOwnerDocument();
        }
        
        // With a null element, xmlDoc stays null and createElement is called with null; the result
        // then depends on how the context wraps null.
        return ctx.createElement(xmlDoc);
    }
}
