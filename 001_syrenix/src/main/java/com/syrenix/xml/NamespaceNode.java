package com.syrenix.xml;

import org.w3c.dom.Element;

/*
 * This represents synthetically generated namespace
 * DSM nodes. Prefix, namespace URI and the owning element
 * are set as DSM attributes.
 */
public final class NamespaceNode extends PooledXmlElement {
	Element element;
	String prefix;
	String namespaceURI;
	
	NamespaceNode(XmlRootDocument doc, Element node, String prefix, String namespace) {
		this.populate(doc, doc.context.namespaceType);
		// Frozen so that reset() keeps the bindings of this shared node.
		this.frozen= true; // do not reset
		this.element= node;
		this.prefix= prefix;
		this.namespaceURI= namespace;

		this.putAttribute("prefix", prefix);
		this.putAttribute("namespaceURI", namespace);
		this.putAttribute("elementId", new NodeKey(doc, node));
	} 	
	
}
