package com.syrenix.xml.function;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.PropertyAccessor;
import com.syrenix.api.flexquery.PropertyDescriptor;
import com.syrenix.api.flexquery.QueryCompiler;
import com.syrenix.xml.QualifiedName;
import com.syrenix.xml.XmlConstants;

/**
 * XML QName properties accessor.
 * Registers and implements access to all the QName properties
 * 
 */
public final class QNamePropertyAccessor extends PropertyAccessor {

    /**
     * Each index must match its PropertyDescriptor below and a case in getPropertyValue.
     */
    private static final int NAMESPACE_URI_INDEX = 0;
    private static final int LOCAL_NAME_INDEX = 1;
    private static final int PREFIX_INDEX = 2;
    
    public static void registerProperties(FlexQueryRunner runner) {
        runner.addPropertyAccessor(new QNamePropertyAccessor(), QualifiedName.nodeClass,
                new PropertyDescriptor[] { 
                            new PropertyDescriptor(NAMESPACE_URI_INDEX,
                                "namespaceURI", STRING_TYPE),
                            new PropertyDescriptor(LOCAL_NAME_INDEX,
                                "localName", STRING_TYPE),
                            new PropertyDescriptor(PREFIX_INDEX,
                                "prefix", STRING_TYPE)
                },
                XmlConstants.constructorArgTypes);
    }
    
    /**
     * The object must be a QualifiedName, or the cast throws. An index with no case returns null.
     */
    public Object getPropertyValue(QueryCompiler m, Object object, PropertyDescriptor property) 
        throws SyreNixException {

        QualifiedName qName = (QualifiedName) object;
        switch(property.index) {
        case NAMESPACE_URI_INDEX:
            return qName.getNamespaceUri();
        case LOCAL_NAME_INDEX:
            // localName is served by getQualifiedName().
            return qName.getQualifiedName();
        case PREFIX_INDEX:
            return qName.getPrefix();
        }
        
        return null;
    }
}
