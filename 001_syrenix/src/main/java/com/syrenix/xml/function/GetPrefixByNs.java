/*
 * Provides the FlexQuery function getPrefixByNS in three overloads: with the context element, with
 * one element, or with an array of elements. evaluate reads the namespace URI, picks the context,
 * and passes both to XmlDsm.lookupAttribute, which computes the result. One function instance is
 * bound under the name for all overloads, and argCount tells the overloads apart.
 */
package com.syrenix.xml.function;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDsm;
import com.syrenix.api.flexquery.ExpressionNode;

/**
 * Implements FlexQuery function
 * <pre>
 * string getPrefixByNS(string namespaceURI)
 * string getPrefixByNS(string namespaceURI, GOMElement contextElement)
 * string getPrefixByNS(string namespaceURI, GOMElement[] contextElements)
 * </pre>
 * 
 */
public final class GetPrefixByNs extends ExpressionNode {
	
    private final static String FUNCTION_NAME = "getPrefixByNS";
    
    public static void registerFunction(FlexQueryRunner runner) {
    	GetPrefixByNs function = new GetPrefixByNs();
        runner.bind(function, FUNCTION_NAME, 
                XmlConstants.REQUIRED_CLASSES, 
                new Class[] { STRING_TYPE },
                new String[] { "namespaceURI" });
        runner.bind(function, FUNCTION_NAME, 
                XmlConstants.REQUIRED_CLASSES, 
                new Class[] { STRING_TYPE , GOMElement.CLASS },
                new String[] { "namespaceURI", "contextElement"});  
        runner.bind(function, FUNCTION_NAME, 
                XmlConstants.REQUIRED_CLASSES, 
                new Class[] { STRING_TYPE , ELEMENT_ARRAY_TYPE },
                new String[] { "namespaceURI", "contextElements"});  
        
    }
     
    public GetPrefixByNs() {      
    }

    public Object evaluate(ExecutionContext m) throws SyreNixException {

        GOMContext ctx = (GOMContext) m.getContext();        
        XmlDsm xmlDSM = (XmlDsm) ctx.getDSM();
        // The first argument must evaluate to a non-null String, because it is trimmed. Trimming
        // means " urn:x " and "urn:x" look up the same namespace.
        String namespaceURI = ((String) args[0].evaluate(m)).trim();
        // either a single element or an array of elements
        Object contextElement = argCount == 1 ? 
                ctx.getContextElement(): args[1].evaluate(m);

        // The context is passed without checking its type, so lookupAttribute gets either a single
        // element or an array, depending on the overload.
        return xmlDSM.lookupAttribute(contextElement, namespaceURI);
    }    
}
