package com.syrenix.xml.function;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.xml.QualifiedName;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDsm;
import com.syrenix.api.flexquery.ExpressionNode;

/**
 * Implements FlexQuery function:
 * 
 * <pre>
 * QName toQName(obj) 
 * </pre>
 * <p>
 * If 'obj' is not a QName object then tries to convert its string form to QName object
 * against the context element.
 * If 'obj' is a QName object or null then it returns 'obj' unchanged.
 *
 */
public final class ToQNameFunction extends ExpressionNode {
    
    public static void registerFunction(FlexQueryRunner runner) {
        new ToQNameFunction();
        runner.bind(new ToQNameFunction(), "toQName", 
                XmlConstants.REQUIRED_CLASSES,
                new Class[] { OBJECT_TYPE }, 
                new String[] { "obj" });        
        
    }
     
    public ToQNameFunction() {
        super(QualifiedName.nodeClass);
    }

    /**
     * Passes QualifiedName objects and null through unchanged. Anything else is converted with
     * toString(), e.g. "xs:string", and parsed against the context element.
     */
    public Object evaluate(ExecutionContext m) throws SyreNixException {

        Object obj = args[0].evaluate(m);
        
        if(obj instanceof QualifiedName || obj == null)
            return obj;

        String qName = obj.toString();
        
        GOMContext ctx = (GOMContext) m.getContext();        
        XmlDsm xmlDSM = (XmlDsm) ctx.getDSM();
        
        return xmlDSM.parseQualifiedReference(ctx.getContextElement(),qName);
    }
}
