package com.syrenix.xml;

import org.w3c.dom.Element;

/**
 * Represents a DOM element node.
 */
public final class DomElementNode extends XmlDocument
{
	/** The DOM element. */
	Element element;
	
	String prefix;
	String namespaceURI;

	/* Constructor
	 * -----------*/
	/**
	 * Constructs the DomElementNode.
	 */
	DomElementNode(DomDocumentNode owner, Element e, String prefix, String uri)
	{
		init(owner, owner.typeTable.namespaceType);

		enabled = true;
		
		element = e;
		this.prefix = prefix;
		this.namespaceURI = uri;
		
		/* Initialize the node properties
		 */
		putAttribute("prefix", prefix);
		putAttribute("namespaceURI", uri);
		
		// The element is exposed as a NodeRef bound to the owner document, stored under
		// "elementId".
		NodeRef elementRef = new NodeRef(owner, e);
		
		putAttribute("elementId", elementRef);
	}
}
