/*
 * Registers the namespaceURI, localName and prefix properties on the QualifiedName class for
 * FlexQuery. apply casts the object to QualifiedName and switches on the descriptor index, and
 * each index constant pairs a registered descriptor with a case. An index with no case gives null.
 */
package com.syrenix.xml.function;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.ValueAssigner;
import com.syrenix.api.flexquery.ArgumentDescriptor;
import com.syrenix.api.flexquery.QueryCompiler;
import com.syrenix.xml.QualifiedName;
import com.syrenix.xml.XmlConstants;

/**
 * XML QName properties accessor.
 * Registers and implements access to all the QName properties
 * 
 */
public final class QNamePropertyAccessor extends ValueAssigner {

    /**
     * Each index must match its ArgumentDescriptor below and a case in apply.
     */
    private static final int NAMESPACE_URI_INDEX = 0;
    private static final int LOCAL_NAME_INDEX = 1;
    private static final int PREFIX_INDEX = 2;
    
    public static void registerProperties(FlexQueryRunner runner) {
        // The handler is bound to QualifiedName.nodeClass, so apply's cast holds for the objects
        // the runner passes to it.
        runner.bindHandler(new QNamePropertyAccessor(), QualifiedName.nodeClass,
                new ArgumentDescriptor[] { 
                            new ArgumentDescriptor(NAMESPACE_URI_INDEX,
                                "namespaceURI", STRING_TYPE),
                            new ArgumentDescriptor(LOCAL_NAME_INDEX,
                                "localName", STRING_TYPE),
                            new ArgumentDescriptor(PREFIX_INDEX,
                                "prefix", STRING_TYPE)
                },
                XmlConstants.REQUIRED_CLASSES);
    }
    
    public Object apply(ExecutionContext m, Object object, ArgumentDescriptor property) 
        throws SyreNixException {

        QualifiedName qName = (QualifiedName) object;
        switch(property.index) {
        case NAMESPACE_URI_INDEX:
            return qName.getNamespaceUri();
        case LOCAL_NAME_INDEX:
            return qName.getLocalName();
        // The prefix is returned as stored in the QualifiedName.
        case PREFIX_INDEX:
            return qName.getPrefix();
        }
        
        return null;
    }
}
