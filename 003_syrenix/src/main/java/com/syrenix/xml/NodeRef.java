/*
 * Holds a DOM node either directly or as an element id that is looked up in the owner's document
 * on first use. hashCode, equals and createNode all resolve first, and the lookup runs at most
 * once. createNode wraps an element node in a pooled XmlElementNode. Any other node kind goes to
 * the owner type table's entry for its DOM node-type code.
 */
package com.syrenix.xml;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.ui.StringUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
   A reference to a DOM node, held either directly or by an element id that
   is resolved against the owner document on first use.
********************************************************************************/

public final class NodeRef {

  private DomDocumentNode owner;

  private Node node;
  private String  elementId;

  /**
   * Becomes true once resolve has run, or at construction when a node is given. It stays true even
   * when the id lookup found nothing, so a missing id is never looked up again.
   */
  private boolean resolved;

  NodeRef(DomDocumentNode owner, Node node) {
    this.owner  = owner;
    this.node   = node;
    this.resolved = true;
  }

  NodeRef(DomDocumentNode owner, String elementId) {
    this.owner  = owner;
    this.elementId  = elementId;
    this.resolved = false;
  }

  /**
   * This changes neither node nor resolved; it only affects toString and the hashCode and equals
   * fallback.
   */
  void setElementId(String elementId) {
    this.elementId  = elementId;
  }

  /**
   * With no owner, node stays null but the ref still counts as resolved, so later calls fall back
   * to the element id.
   */
  private void resolve() {
    if (!resolved) {
      if (owner != null)
        node =
          owner.getDocument().getElementById(elementId);
      resolved  = true;
    }
  }

  public int hashCode() {
    resolve();
    if (node != null)
      return node.hashCode();
    if (elementId != null)
      return elementId.hashCode();
    return 0;
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof NodeRef))
      return false;
    NodeRef ref = (NodeRef)obj;
    this.resolve();
    ref.resolve();
    // Once either side has a node, two refs are equal only when both point to the same node
    // instance. Refs whose lookups found nothing compare by element id, and two null ids count as
    // equal.
    if (this.node != null || ref.node != null)
      return this.node == ref.node;
    return elementId == null ? ref.elementId == null : elementId.equals(ref.elementId);
  }

  public String toString() {
    // The id wins over the node. A ref given a node and later an id through setElementId prints
    // the id.
    if (elementId != null) {
      return elementId;
    }
    else if (node != null) {
      return (new StringBuffer()).append(node.getNodeName()).append('@').
        append(Integer.toString(node.hashCode(), 16)).toString();
    }
    else
      return StringUtils.EMPTY;
  }

  XmlDsmElement createNode() {
    resolve();
    if (node != null) {
      short type  = node.getNodeType();
      if (type == Node.ELEMENT_NODE) {
        XmlElementNode elmNode  = XmlElementNode.obtain();
        elmNode.bind(owner, (Element)node);
        return elmNode;
      }
      else {
        XmlElementType[] types  = owner.typeTable.typeByCode;

        // A node-type code outside the table, or with a null entry, falls through and returns
        // null.
        if (type >= 0 && type < types.length) {
          XmlElementType fixedNode  = types[type];

          if (fixedNode != null) {
            try { return fixedNode.createNode(owner, node); }
            catch (DSMException ex) {};
          }
        }
      }
    }
    return null;
  }
}
