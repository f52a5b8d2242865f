package com.syrenix.xml;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.ui.StringUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
* Represents key for an XML node.
* Key is either a node ID, or the DOM node itself, whatever is feasible.
*/
public final class NodeKey
{
  private XmlRootDocument document;
  private Node node;
  private String id;
  private boolean resolved;

  NodeKey(XmlRootDocument document, Node node)
  {
    this.document = document;
    this.node = node;
    // A key built from a node needs no lookup.
    this.resolved = true;
  }

  NodeKey(XmlRootDocument document, String id)
  {
    this.document = document;
    this.id = id;
    // A key built from an ID finds its node lazily, on first hash, equals or toDsmNode.
    this.resolved = false;
  }

  void setId(String id)
  {
    // Only the ID changes. The node and resolution state are kept.
    this.id = id;
  }

  private void resolve()
  {
    // The lookup happens at most once. Without a document, the node stays null.
    if (!this.resolved)
    {
      if (this.document != null)
        this.node = this.document.getDomDocument().getElementById(id);
      this.resolved = true;
    }
  }

  // java.lang.Object key support

  public int hashCode()
  {
    resolve();
    // The hash uses the node when it is resolved, then the ID, else 0.
    if (this.node != null)
      return this.node.hashCode();
    else if (this.id != null)
      return this.id.hashCode();
    return 0;
  }

  public boolean equals(Object obj)
  {
    if (!(obj instanceof NodeKey))
      return false;
    NodeKey key = (NodeKey) obj;
    resolve();
    key.resolve();
    // Equality is by identity of the resolved node. IDs are compared only when neither node resolved.
    if (this.node != null || key.node != null)
      return this.node == key.node;
    return this.id == null ? key.id == null : this.id.equals(key.id);
  }

  public String toString()
  {
    // The ID is preferred; otherwise the result has the form "name@hex", such as "para@1f".
    if (this.id != null)
      return this.id;
    else if (this.node != null)
      return new StringBuffer().append(this.node.getNodeName()).
        append('@').append(Integer.toString(this.node.hashCode(), 16)).toString();
    return StringUtils.EMPTY;
  }

  /**
   * Creates a DSM node for the DOM node of this key, or returns null.
   */
  AbstractXmlNode toDsmNode()
  {
    resolve();
    if (this.node != null)
    {
      short type = this.node.getNodeType();
      if (type == Node.ELEMENT_NODE)
      {
        // Elements get a pooled ElementNode bound with no parent type, so bind uses the global
        // type lookup.
        ElementNode node = ElementNode.obtain();
        node.bind(this.document, null, (Element) this.node);
        return node;
      }
      SchemaElementType[] handlers = this.document.context.elementTypesByCode;
      // Other node types use the handler table indexed by DOM node type. An out-of-range type, a
      // missing handler or a DSMException gives null.
      if (type >= 0 && type < handlers.length)
      {
        SchemaElementType handler = handlers[type];
        if (handler != null)
          try
          {
            return handler.createValue(this.document, this.node);
          }
          catch (DSMException e)
          {
            return null;
          }
      }
    }
    return null;
  }
}
