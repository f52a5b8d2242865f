package com.syrenix.xml.function;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.xml.QualifiedName;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDsm;
import com.syrenix.api.flexquery.ExpressionNode;

/**
 * Implements FlexQuery function:
 * 
 * <pre>
 * QName QName(string namespaceURI, string localName) 
 * QName QName(string namespaceURI, string localName, GOMElement context)
 * QName QName(string namespaceURI, string localName, GOMElement[] contexts)
 * </pre>
 * <p>
 * The function creates a new QName object having the specified namespaceURI and localName.
 *
 */
public final class QNameFunction extends ExpressionNode {
    
    /**
     * Registered for two or three arguments; evaluate tells them apart by argCount.
     */
    private final static String FUNCTION_NAME = "QName";
    
    public static void registerFunction(FlexQueryRunner runner) {
        QNameFunction function = new QNameFunction();
        runner.bind(function, FUNCTION_NAME, 
                XmlConstants.REQUIRED_CLASSES,
                new Class[] { STRING_TYPE, STRING_TYPE }, 
                new String[] { "namespaceURI", "localName" });
        runner.bind(function, FUNCTION_NAME,   
                XmlConstants.REQUIRED_CLASSES,
                new Class[] { STRING_TYPE, STRING_TYPE, GOMElement.CLASS }, 
                new String[] { "namespaceURI", "localName", "contextElement" });
        runner.bind(function, FUNCTION_NAME,   
                XmlConstants.REQUIRED_CLASSES,
                new Class[] { STRING_TYPE, STRING_TYPE, ELEMENT_ARRAY_TYPE }, 
                new String[] { "namespaceURI", "localName", "contextElements" });
    }
     
    public QNameFunction() {
        // Declares QualifiedName as the result type of every overload.
        super(QualifiedName.nodeClass);
    }

    public Object evaluate(ExecutionContext m) throws SyreNixException {
        GOMContext ctx = (GOMContext) m.getContext();        
        XmlDsm xmlDSM = (XmlDsm) ctx.getDSM();
        
        // Both names are trimmed, so surrounding spaces never reach the reference; neither
        // argument may be null.
        String namespaceURI = ((String) args[0].evaluate(m)).trim();
        String localName = ((String) args[1].evaluate(m)).trim();
        
        // either a single element or an array of elements
        Object contextElement = argCount == 2?
                ctx.getContextElement() : args[2].evaluate(m); 
        
        return xmlDSM.createReference(contextElement, namespaceURI, localName);
    }
}
