package com.syrenix.xml.function;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.ui.StringUtils;
import com.syrenix.xml.AbstractXmlNode;
import com.syrenix.xml.XmlConstants;
import com.syrenix.api.flexquery.ExpressionNode;

/**
 * Implements FlexQuery function
 * <pre>
 * string setXMLAttribute(string attrName,  string value)
 * string setXMLAttribute(GOMElement element, string attrName, string value)
 * string setXMLAttribute(GOMElement element, string attrName, value)
 * </pre>
 *  
 * Sets the value of an element attribute. If element is not
 * specified then the action is executed on the context element.
 * Returns the result of the element's attribute setting,
 * or null if the element is null.
 * 
 */
public final class SetXmlAttribute extends ExpressionNode {
    
    private final static String FUNCTION_NAME = "setXMLAttribute";
    
    public static void registerFunction(FlexQueryRunner runner) {
        SetXmlAttribute function = new SetXmlAttribute();
        runner.bind(function, FUNCTION_NAME, 
                XmlConstants.REQUIRED_CLASSES, 
                new Class[] { STRING_TYPE, STRING_TYPE },
                new String[] { "attrName", "value" });
        runner.bind(function, FUNCTION_NAME, 
                XmlConstants.REQUIRED_CLASSES, 
                new Class[] { GOMElement.CLASS, STRING_TYPE, STRING_TYPE },
                new String[] { "element", "attrName", "value" });
        
        // The OBJECT_TYPE overload accepts any value; evaluate converts it to a string below.
        runner.bind(function, FUNCTION_NAME, 
                XmlConstants.REQUIRED_CLASSES, 
                new Class[] { GOMElement.CLASS, STRING_TYPE, OBJECT_TYPE },
                new String[] { "element", "attrName", "value" }, 1); 
    }
     
    public SetXmlAttribute() {      
    }

    public Object evaluate(ExecutionContext m) throws SyreNixException {

        GOMElement element = null;
        String attrName = null;
        Object objValue = null;

        // With two arguments the context element is the target; with three, the element comes
        // first.
        if(argCount == 2) {
            GOMContext ctx = (GOMContext) m.getContext();
            element = ctx.getContextElement();
            attrName = (String) args[0].evaluate(m);
            objValue = args[1].evaluate(m);
        } else {
            element = (GOMElement) args[0].evaluate(m);
            attrName = (String) args[1].evaluate(m);
            objValue = args[2].evaluate(m);
        }
        
        // A null value becomes an empty string; others use toString(), e.g. Integer 5 becomes "5".
        String attrValue = objValue != null? 
                objValue.toString() : StringUtils.EMPTY;
        
        // Returns what the node's setAttribute returns, and null when there is no element. The
        // element must wrap an AbstractXmlNode.
        return element != null ? 
                ((AbstractXmlNode) element.getDSMElement())
                    .setAttribute(attrName, attrValue) 
                : null;
    }    
}
