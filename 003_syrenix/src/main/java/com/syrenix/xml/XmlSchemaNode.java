package com.syrenix.xml;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;

import org.w3c.dom.Node;

/**
 * A DSM element of the XML DSM that is associated with a DOM node.
 */
public interface XmlSchemaNode extends DSMElement {
	XmlDsmType getXmlType();

	DomDocumentNode getNodeTypes();

	Node getDomNode();
	
	QName getQName();
	String getLocalName();
	String getNamespaceUri();
	XmlElementType getNameInfo();

	/**
	 * This returns a boxed Boolean, so a null result unboxed directly throws NullPointerException.
	 */
	Boolean getNillable();
	
	String getStringValue() throws DSMException;
	
	// UTILITIES
	String resolveUri(String prefix);
	boolean isSpecialValue(String interfaceName);
	String resolveValue(String interfaceName, String value) throws DSMException;
	String resolveInterface(String value) throws DSMException;
}
