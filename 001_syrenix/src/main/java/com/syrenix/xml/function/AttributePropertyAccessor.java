/*
 * Registers the qName, namespaceURI, localName and rawValue properties on the DSMAttr class for
 * FlexQuery and computes them in apply. apply switches on the descriptor index, and each index
 * constant pairs a descriptor with a case. Attributes that are XmlDsmAttr instances get their
 * values from their own qualified-name data and raw value. Any other DSMAttr has its values built
 * from its name and value, so a FlexQuery property works the same way whatever the attribute's
 * implementation.
 */
package com.syrenix.xml.function;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.ValueAssigner;
import com.syrenix.api.flexquery.ArgumentDescriptor;
import com.syrenix.api.flexquery.QueryCompiler;
import com.syrenix.ui.StringUtils;
import com.syrenix.xml.QualifiedName;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDsmAttr;

/**
 * XML Attribute properties accessor.
 * Registers and implements access to all the attribute properties
 * 
 */
public final class AttributePropertyAccessor extends ValueAssigner {

    /**
     * Each index must match its ArgumentDescriptor below and a case in apply.
     */
    private static final int QNAME_INDEX = 0;
    private static final int NAMESPACE_URI_INDEX = 1;
    private static final int LOCAL_NAME_INDEX = 2;
    private static final int RAW_VALUE_INDEX = 3;
    
    public static void registerProperties(FlexQueryRunner runner) {
        // Binding requires XmlConstants.REQUIRED_CLASSES, the same requirement every XML function
        // and accessor in this package uses.
        runner.bindHandler(new AttributePropertyAccessor(), DSMAttr.attrClass,
                new ArgumentDescriptor[] { 
                            new ArgumentDescriptor(QNAME_INDEX, 
                                "qName", QualifiedName.nodeClass),
                            new ArgumentDescriptor(NAMESPACE_URI_INDEX,
                                "namespaceURI", STRING_TYPE),
                            new ArgumentDescriptor(LOCAL_NAME_INDEX,
                                "localName", STRING_TYPE),
                            new ArgumentDescriptor(RAW_VALUE_INDEX,
                                "rawValue", STRING_TYPE)
                },
                XmlConstants.REQUIRED_CLASSES);
    }

    public Object apply(ExecutionContext m, Object object, ArgumentDescriptor property) 
        throws SyreNixException {

        DSMAttr attr = (DSMAttr) object;

        if(attr instanceof XmlDsmAttr) {      
            switch(property.index) {
            case QNAME_INDEX:
                return (QualifiedName) attr;
            case NAMESPACE_URI_INDEX:
                return ((QualifiedName) attr).getNamespaceUri();
            case LOCAL_NAME_INDEX:
                return ((QualifiedName) attr).getQualifiedName();
            case RAW_VALUE_INDEX:
                return ((XmlDsmAttr) attr).getRawValue();            
            }
        } else {
            // Values for other attribute types come from the plain name: an attribute "id" with
            // value 5 gives a new QualifiedName("id"), namespaceURI "", localName "id" and
            // rawValue "5".
            switch(property.index) {
            case QNAME_INDEX:
                return new QualifiedName(attr.getName());
            case NAMESPACE_URI_INDEX:
                return StringUtils.EMPTY;
            case LOCAL_NAME_INDEX:
                return attr.getName();
             case RAW_VALUE_INDEX:
                 // A null value gives an empty string, so rawValue is never null in this branch.
                 Object value = attr.getValue();
                 return value != null ? value.toString() : StringUtils.EMPTY; 
            }        	
        }
        
        // Reached only for an index with no case, which gives the query null.
        return null;
    }
}
