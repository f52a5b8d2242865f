/*
 * Lets a node reach its DSM settings, node-type state and owning element.
 */
package com.syrenix.xml;

public interface XmlNodeContext {
	XmlDSM getSettings();
	DomDocumentNode getNodeTypes();
	XmlDsmElement getOwner();
}
