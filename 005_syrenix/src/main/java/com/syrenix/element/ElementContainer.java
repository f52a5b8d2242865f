/*
 * Keeps an ordered list of child template elements that are written between an opening and a
 * closing tag. Children arrive through insertChild, addChild or replaceChild, which attach the
 * node and then notify it, or through parseChildren, which reads attribute ids until the
 * terminator id. applyValues and resolveContext pass on to every child, and writeTo emits the open
 * tag, attributes, children and close tag with one extra indent level.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.ObjectList;
import com.syrenix.dsm.Element;

import java.io.IOException;

public class ElementContainer extends ElementBase {
	/**
	 * Every loop reads getElements() only up to size(), not to the array's length.
	 */
	protected ObjectList children = new ObjectList();
	private String openTag;
	private String closeTag;
	/**
	 * Attribute id that ends the parseChildren loop; the id itself is consumed and not stored.
	 */
	private int terminator;
	
	public ElementContainer(TemplateParseContext owner, String openTag, String closeTag, int terminator) {
		super(owner);
		this.openTag = openTag;
		this.closeTag = closeTag;
		this.terminator = terminator;
	}
	
	/**
	 * Each child is duplicated and given this copy as its container, so the copy never shares
	 * child nodes with the source; the copies are not sent notifyContextEntered.
	 */
	protected ElementContainer(TemplateParseContext owner, ElementContainer srcNode) {
		super(owner);
		this.openTag = srcNode.openTag;
		this.closeTag = srcNode.closeTag;
		this.terminator = srcNode.terminator;
		
		Object[] elements = srcNode.children.getElements();
		int elementCount = srcNode.children.size();
		
		for (int i = 0; i < elementCount; i++) {
			TemplateElement node = ((TemplateElement) elements[i]).duplicate();
			node.setContainer(this);
			children.add(node);
		}
	}
	
	public ElementContainer cloneFor(TemplateParseContext owner) {
		return new ElementContainer(owner, this);
	}
	
	/**
	 * An empty container returns true, and the first child that fails stops the scan.
	 */
	public boolean matchesAll(Element elem) {
		Object[] elements = children.getElements();
		int elementCount = children.size();
		
		for (int i = 0; i < elementCount; i++) {
			TemplateElement node = (TemplateElement) elements[i];
			
			if (!node.matches(elem)) {
				return false;
			}
		}
		
		return true;
	}
	
	public ObjectList getChildren() {
		return children;
	}
	
	public boolean isMatchingChild(TemplateElement node) {
		return node.matches(getTemplateFile());
	}
	
	/**
	 * If add throws ArrayIndexOutOfBoundsException, a negative index inserts at the front and any
	 * other index appends; with 3 children, index 10 lands at position 3.
	 */
	public void insertChild(int index, TemplateElement node) {
		try {
			children.add(index, node);
		} catch (ArrayIndexOutOfBoundsException _ex) {
			if (index < 0) {
				children.add(0, node);
			} else {
				children.add(node);
			}
		}
		
		// The container is set before the node is notified, so the notification runs with the new
		// parent already in place.
		node.setContainer(this);
		node.notifyContextEntered();
	}
	
	public void addChild(TemplateElement node) {
		children.add(node);
		node.setContainer(this);
		node.notifyContextEntered();
	}
	
	/**
	 * Only the first match is replaced; if oldNode is absent nothing changes and false is
	 * returned.
	 */
	public boolean replaceChild(TemplateElement oldNode, TemplateElement newNode) {
		int idx = children.indexOf(oldNode);
		
		if (idx >= 0) {
			children.set(idx, newNode);
			newNode.setContainer(this);
			newNode.notifyContextEntered();
			return true;
		}
		
		return false;
	}
	
	/**
	 * Only the list changes; the node's container is left as it was, and Section.moveTo depends on
	 * the returned flag.
	 */
	public boolean removeChild(TemplateElement node) {
		return children.remove(node);
	}
	
	public int indexOfChild(TemplateElement node) {
		return children.indexOf(node);
	}
	
	public int childCount() {
		return children.size();
	}
	
	/**
	 * Hook for subclasses; returning false makes parseChildren read the id as a child element.
	 */
	public boolean parseItem(int attrId, TemplateTokenizer parser) throws TemplateException, IOException {
		return false;
	}
	
	public void writeAttributes(IndentWriter out) {
	}
	
	public void parseChildren(TemplateTokenizer parser) throws TemplateException, IOException {
		int attrId;
		
		// Ids that parseItem does not consume become children, added directly without setContainer
		// or notifyContextEntered; readElement gets this container as an argument.
		while ((attrId = parser.readAttributeId()) != terminator) {
			if (!parseItem(attrId, parser)) {
				TemplateElement childNode = parser.readElement(this, attrId);
				children.add(childNode);
			}
		}
	}
	
	@Override
	public void applyValues(int propId, Object values[]) {
		Object[] elements = children.getElements();
		int elementCount = children.size();
		
		for (int i = 0; i < elementCount; i++) {
			TemplateElement node = (TemplateElement) elements[i];
			node.applyValues(propId, values);
		}
	}
	
	public void writeTo(IndentWriter out) {
		out.printLogged(openTag);
		out.increaseIndent();
		writeAttributes(out);
		
		Object[] elements = children.getElements();
		int elementCount = children.size();
		
		for (int i = 0; i < elementCount; i++) {
			out.writeNode((TemplateElement) elements[i]);
		}
		
		out.decreaseIndent();
		out.printLogged(closeTag);
	}
	
	@Override
	public void resolveContext() throws SyreNixException {
		// The element itself is resolved first, then only children whose contextResolved flag is
		// still false.
		super.resolveContext();
		
		Object[] elements = children.getElements();
		int elementCount = children.size();
		
		for (int i = 0; i < elementCount; i++) {
			TemplateElement node = (TemplateElement) elements[i];
			
			if (!node.contextResolved) {
				node.resolveContext();
			}
		}
	}
}
