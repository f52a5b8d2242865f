package com.syrenix.xml.function;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.xml.AbstractXmlNode;
import com.syrenix.xml.XmlConstants;
import com.syrenix.api.flexquery.ExpressionNode;

/**
 * Implements FlexQuery function
 * 
 * <pre>
 * string getXMLAttribute(string attrName)
 * string getXMLAttribute(GOMElement element, string attrName)
 * </pre>
 * 
 * Returns the value of an element attribute with the specified name. If element is not
 * specified then the action is executed on the context element.
 * If the element is null then null is returned.
 * 
 */
public final class GetXmlAttribute extends ExpressionNode {
	
    private final static String FUNCTION_NAME = "getXMLAttribute";
    
    public static void registerFunction(FlexQueryRunner runner) {
    	GetXmlAttribute function = new GetXmlAttribute();
        runner.bind(function, FUNCTION_NAME, 
                XmlConstants.REQUIRED_CLASSES, 
                new Class[] { STRING_TYPE },
                new String[] {"attrName" });
        runner.bind(function, FUNCTION_NAME, 
                XmlConstants.REQUIRED_CLASSES, 
                new Class[] { GOMElement.CLASS, STRING_TYPE },
                new String[] {"element", "attrName" });
    }
     
    public GetXmlAttribute() {      
    }

    public Object evaluate(ExecutionContext m) throws SyreNixException {

        GOMElement element = null;
        String attrName = null;

        // With one argument the context element is used; with two, the element comes first.
        if(argCount == 1) {
            GOMContext ctx = (GOMContext) m.getContext();
            element = ctx.getContextElement();
            attrName = (String) args[0].evaluate(m);
        } else {
            element = (GOMElement) args[0].evaluate(m);
            attrName = (String) args[1].evaluate(m);     	
        }

        // A null element gives null. A non-null element must wrap an AbstractXmlNode, or the cast
        // throws; the missing-attribute result depends on that node class.
        return element != null ? 
                ((AbstractXmlNode) element.getDSMElement()).getAttribute(attrName) 
                : null;
    }    
}
