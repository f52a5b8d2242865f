/*
 * Registers five element properties on the DSMElement class for FlexQuery and computes them in
 * apply, which casts the element to AbstractXmlNode and switches on the descriptor index. The
 * namespace and local name both come from the node's QualifiedName. rawValue is the node's string
 * value; for a PooledXmlElement that is its source id.
 */
package com.syrenix.xml.function;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.ValueAssigner;
import com.syrenix.api.flexquery.ArgumentDescriptor;
import com.syrenix.api.flexquery.QueryCompiler;
import com.syrenix.xml.AbstractXmlNode;
import com.syrenix.xml.QualifiedName;
import com.syrenix.xml.XmlConstants;

/**
 * XML DSM node properties accessor.
 * Registers and implements access to all the element properties
 * 
 */
public final class ElementPropertyAccessor extends ValueAssigner {

    /**
     * Each index must match its ArgumentDescriptor below and a case in apply.
     */
    private static final int QNAME_INDEX = 0;
    private static final int NAMESPACE_URI_INDEX = 1;
    private static final int LOCAL_NAME_INDEX = 2;
    private static final int PSEUDO_ELEMENT_INDEX = 3;
    private static final int RAW_VALUE_INDEX = 4;
    
    public static void registerProperties(FlexQueryRunner runner) {
        // Bound to all DSM elements, yet apply casts each one to AbstractXmlNode, so the handler
        // works only while every element given to it is an XML node.
        runner.bindHandler(new ElementPropertyAccessor(), DSMElement.elementClass,
                new ArgumentDescriptor[] { 
                            new ArgumentDescriptor(QNAME_INDEX, 
                                "qName", QualifiedName.nodeClass),
                            new ArgumentDescriptor(NAMESPACE_URI_INDEX,
                                "namespaceURI", STRING_TYPE),
                            new ArgumentDescriptor(LOCAL_NAME_INDEX,
                                "localName", STRING_TYPE),
                            new ArgumentDescriptor(PSEUDO_ELEMENT_INDEX,
                                "pseudoElement", BOOLEAN_TYPE),
                            new ArgumentDescriptor(RAW_VALUE_INDEX,
                                "rawValue", STRING_TYPE)
                },
                XmlConstants.REQUIRED_CLASSES);
    }

    public Object apply(ExecutionContext m, Object object, ArgumentDescriptor property) 
        throws SyreNixException {

        AbstractXmlNode element = (AbstractXmlNode) object;

        switch(property.index) {
        case QNAME_INDEX:
            return element.getQualifiedName();
        case NAMESPACE_URI_INDEX:
            // Unlike the attribute accessor, this does not guard against a null qualified name;
            // the node must always have one.
            return element.getQualifiedName().getNamespaceUri();
        case LOCAL_NAME_INDEX:
            // localName is served by getLocalName() of the node's qualified name.
            return element.getQualifiedName().getLocalName();
        case PSEUDO_ELEMENT_INDEX:
        	// Returns the shared Boolean constants rather than autoboxing.
        	return element.isValid() ? Boolean.TRUE : Boolean.FALSE;
        case RAW_VALUE_INDEX:
            return element.getStringValue();
        }
        
        // Returned only when an index has no case.
        return null;
    }
}
