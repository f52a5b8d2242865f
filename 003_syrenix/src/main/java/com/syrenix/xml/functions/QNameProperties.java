package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ValueAssigner;
import com.syrenix.api.flexquery.ArgumentDescriptor;
import com.syrenix.xml.QName;
import com.syrenix.xml.XmlConstants;

/**
* Provides access to QName properties.
*/
public final class QNameProperties extends ValueAssigner {
  /**
   * The indexes of properties.
   */
  private final static int NAMESPACE_URI_INDEX = 0;
  /**
   * These indexes link the descriptors in register to the cases in apply, so the two must
   * stay in step.
   */
  private final static int LOCAL_NAME_INDEX = 1;
  private final static int PREFIX_INDEX = 2;
  private final static int FULL_NAME_INDEX = 3;

  /**
   * Registers the function in a function registry.
   *
   * @param funcRegistry
   *   the function registry.
   */
  public static void register(FunctionRegistry funcRegistry) {
    final QNameProperties func = new QNameProperties();

    final ArgumentDescriptor[] props = new ArgumentDescriptor[] {
      new ArgumentDescriptor(NAMESPACE_URI_INDEX, "namespaceURI", STRING_TYPE),
      new ArgumentDescriptor(LOCAL_NAME_INDEX, "localName", STRING_TYPE),
      new ArgumentDescriptor(PREFIX_INDEX, "prefix", STRING_TYPE),
      new ArgumentDescriptor(FULL_NAME_INDEX, "fullName", STRING_TYPE) };

    // Because the accessor is registered for QName, apply can cast its target without a
    // check.
    funcRegistry.defineOperator(func, QName.classRef, props, XmlConstants.REQUIRED_CLASSES);
  }

  /**
   * Gets an QName property.
   *
   * @param context
   *   the current evaluation context.
   * @param element
   *   an {@link QName} instance.
   * @param prop
   *   the property descriptor.
   *
   * @return 
   *   the property value.
   */
  public Object apply(ExecutionContext context, Object element, 
      ArgumentDescriptor prop) throws SyreNixException {
    final QName qName = (QName) element;
    switch (prop.index) {
    case NAMESPACE_URI_INDEX:
      return qName.getNamespaceURI();
    case LOCAL_NAME_INDEX:
      return qName.getLocalPart();
    case PREFIX_INDEX:
      return qName.getPrefix();
    case FULL_NAME_INDEX:
      // fullName is the Clark form "{namespaceURI}localName", which carries no prefix.
      return qName.clarkName();
    }
    // An unknown index returns null.
    return null;
  }
}
