package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ValueAssigner;
import com.syrenix.api.flexquery.ArgumentDescriptor;
import com.syrenix.xml.QName;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlSchemaNode;

/**
* Provides access to DSM element properties.
*/
public final class DSMElementProperties extends ValueAssigner {
  /**
   * The indexes of properties.
   */
  private final static int QNAME_INDEX = 0;
  /**
   * These indexes link the descriptors in register to the cases in apply, so the two must
   * stay in step.
   */
  private final static int NAMESPACE_URI_INDEX = 1;
  private final static int LOCAL_NAME_INDEX = 2;
  private final static int PSEUDO_ELEMENT_INDEX = 3;
  private final static int RAW_VALUE_INDEX = 4;
  private final static int DEFAULT_NS_INDEX = 5;

  /**
   * Registers the function in a function registry.
   *
   * @param funcRegistry
   *   the function registry.
   */
  public static void register(FunctionRegistry funcRegistry) {
    final DSMElementProperties func = new DSMElementProperties();

    // A new property needs both an entry here and a matching case in apply.
    final ArgumentDescriptor[] props = new ArgumentDescriptor[] {
      new ArgumentDescriptor(QNAME_INDEX, "qName", QName.classRef),
      new ArgumentDescriptor(NAMESPACE_URI_INDEX, "namespaceURI", STRING_TYPE),
      new ArgumentDescriptor(LOCAL_NAME_INDEX, "localName", STRING_TYPE),
      new ArgumentDescriptor(PSEUDO_ELEMENT_INDEX, "pseudoElement", BOOLEAN_TYPE),
      new ArgumentDescriptor(RAW_VALUE_INDEX, "rawValue", STRING_TYPE),
      new ArgumentDescriptor(DEFAULT_NS_INDEX, "defaultNS", STRING_TYPE) };

    // The accessor is registered for DSMElement, but apply casts to XmlSchemaNode, so only
    // such instances are handled.
    funcRegistry.bindHandler(func, DSMElement.elementClass, props, XmlConstants.REQUIRED_CLASSES);
  }

  /**
   * Gets an XML element property.
   *
   * @param context
   *   the current evaluation context.
   * @param element
   *   an {@link XmlSchemaNode} instance.
   * @param prop
   *   the property descriptor.
   *
   * @return 
   *   the property value.
   */
  public Object apply(ExecutionContext context, Object element, 
      ArgumentDescriptor prop) throws SyreNixException {
    final XmlSchemaNode xmlSchema = (XmlSchemaNode) element;
    switch (prop.index) {
      case QNAME_INDEX:
        return xmlSchema.getQName();
      case NAMESPACE_URI_INDEX:
        // Both name parts come from the element's QName; defaultNS below reads the namespace
        // separately.
        return xmlSchema.getQName().getNamespaceURI();
      case LOCAL_NAME_INDEX:
        return xmlSchema.getQName().getLocalPart();
      case PSEUDO_ELEMENT_INDEX:
        return xmlSchema.getNillable();
      case RAW_VALUE_INDEX:
        return xmlSchema.getStringValue();
      case DEFAULT_NS_INDEX:
        return xmlSchema.getNamespaceUri();
    }
    // An unknown index returns null.
    return null;
  }
}
