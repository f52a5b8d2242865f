package com.syrenix.xml;

import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.dsm.DSMDriver;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.ui.StringUtils;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
* Represents an XML element node.
* An ElementNode element also implements a container for child attributes.
*/
public final class ElementNode extends AbstractXmlNode
{
  /**
   * Cache flag for value and values; every path that changes the type or resets the node clears
   * all three together, so a stale parse is never returned.
   */
  private boolean valueResolved = false;
  private Object value = null;
  private Object[] values = null;

  /**
  * Creates unbound element.
  */
  private ElementNode()
  {
    this.name = new QualifiedName();
  }

  /**
  * Returns an unbound element from the pool, or a new one if the pool is empty.
  */
  static ElementNode obtain()
  {
    // The pool returns null when it is empty. A new node is built only in that case.
    ElementNode node = (ElementNode) XmlDsm.elementCache.take();
    if (node == null)
      node = new ElementNode();
    return node;
  }
  
  /**
   * Binds this element to given context, parent type and node.
   * @param xmlDoc XML document context
   * @param schemaType parent (schema) type of the element
   * @param element XML element
   */
  void bind(XmlDocument xmlDoc, SchemaElementType schemaType, Element element)
  {
    super.setParentNode(xmlDoc, element);
    resolveName(this.name, element);
    // Type lookup order: first a child declared by the parent type, then the global element type
    // of the same name, then the default element type.
    DSMElementType foundType = schemaType != null ? 
        schemaType.findChild(this.name) : null;
    if (foundType == null)
    {
      foundType = (SchemaElementType) context.elementTypes.get(this.name);
      // An invisible type stands for its parent, so the parent type is bound instead.
      if (foundType != null && !((SchemaElementType) foundType).visible)
        foundType = ((SchemaElementType) foundType).parent;
      if (foundType == null)
        foundType = context.defaultElementType;
    }
    // Only a SchemaElementType is bound. Any other result leaves elementType as it was.
    if (foundType instanceof SchemaElementType)
    {
      this.elementType = (SchemaElementType) foundType;
      // loadKey reads both the DOM node and elementType, so it must run after both are set.
      loadKey();
    }
  }
  
  /**
   * Binds this element to given context, and a known schema type.
   * The default element type lookup is not performed.
   * @param xmlDoc XML document context
   * @param element XML element
   * @param schemaType schema type of the element
   */
  void bindWithType(XmlDocument xmlDoc, Element element, SchemaElementType schemaType)
  {
    super.setParentNode(xmlDoc, element);
    this.elementType = schemaType;
    loadKey();
  }

  /**
   * Rebinds this node the schema type specified.
   * The name and the (underlying) DOM node to which this node is bound stay the same.
   * @param elementType new schema type
   */
  void bindElementType(SchemaElementType elementType)
  {
    if (this.elementType != elementType)
    {
      this.elementType = elementType;
      loadKey();
      // The cached value depends on the type's pattern and parsing, so it is dropped when the type
      // changes.
      this.valueResolved = false;
      this.value = null;
      this.values = null;
    }
  }
  
  /**
   * Passes the value of the type's ID attribute, if present, to the key of this node.
   */
  private void loadKey()
  {
    if (this.elementType == null)
      return;
    QualifiedName key = this.elementType.getIdAttribute();
    if (key == null)
      return;
    String id;
    // A namespaced ID is looked up by URI and local name. Otherwise it is looked up by the
    // qualified name, including any prefix.
    if (key.namespaceUri != null)
      id = ((Element) this.node).getAttributeNS(key.namespaceUri, key.localName);
    else
      id = ((Element) this.node).getAttribute(key.qualifiedName);
    // DOM returns an empty string for a missing attribute. An empty ID is therefore treated as
    // absent, and the key keeps what it had.
    if (id.length() != 0)
      ((NodeKey) getLongValue()).setId(id);
  }
  
  // AbstractXmlNode implementation
  
  /**
   * Resets this element to free all resources allocated, and returns
   * it to the pool of unbound nodes.
   */
  public void reset()
  {
    // State is cleared before the node goes back to the pool, so a reused node starts with no
    // cached value.
    super.reset();
    this.valueResolved = false;
    this.value = null;
    this.values = null;
    XmlDsm.elementCache.release(this);
  }

  public boolean isValid()
  {
    return false;
  }

  public String getPhysicalType()
  {
    return this.name.getExpandedName();
  }
  
  /**
  * Sets DSM (schema) type for this element.
  * @param type DSM type for the node, undefined if null or not a SchemaElementType
  */
  public void setDSMType(DSMElementType type)
  {
    if (this.elementType != type)
    {
      if (type instanceof SchemaElementType)
      {
        this.elementType = (SchemaElementType) type;
        loadKey();
      }
      else
        this.elementType = null;
      this.valueResolved = false;
      this.value = null;
      this.values = null;
    }
  }
  
  /**
   * Collects the text of the element's text and CDATA children from DOM.
   */
  private String collectText() throws DSMException
  {
    StringBuffer txt = new StringBuffer();
    try
    {
      // Only direct children are read; text inside nested elements is not included. Each chunk is
      // trimmed, and chunks that are empty after trimming are dropped. The rest are joined with no
      // separator, so " a " and "b\n" give "ab".
      for (Node child = this.node.getFirstChild(); child != null; child = child.getNextSibling())
        switch (child.getNodeType())
        {
        case Node.TEXT_NODE:
        case Node.CDATA_SECTION_NODE:
          String data = ((Text) child).getData();
          data = StringUtils.trimToNull(data);
          if (data != null)
            txt.append(data);
        }
    }
    catch (DOMException e)
    {
      throw new DSMException(e.toString());
    }
    return txt.toString();
  }
  
  /**
   * Resolves and caches tag value for this element node.
   * This method may apply text formatting.
   * If the document contains no text for this element, element's pattern
   * will be used if it's defined.
   */
  public void resolve() throws DSMException
  {
    // When there is no type, or its min occurs is 1, value and values stay null but are still
    // marked resolved.
    if (this.elementType != null && this.elementType.getMinOccurs() != 1)
    {
      String pattern;
      pattern = collectText();
      // Empty element text falls back to the type's pattern, which may itself be null.
      if (pattern.length() == 0)
        pattern = this.elementType.pattern;
      if (pattern != null)
      {
        // Optional types keep the raw string as value and parse a list into values. Other types
        // parse a single value, and values stays null when that parse gives null.
        if (this.elementType.isOptional())
        {
          this.value = pattern;
          this.values = this.elementType.parseValues(this.ownerDocument, pattern);
        }
        else
        {
          this.value = this.elementType.parseValue(this.ownerDocument, pattern);
          if (this.value != null)
            this.values = new Object[] {this.value};
        }
      }
    }
    // Set even when nothing was found, so later getters do not read the DOM again.
    this.valueResolved = true;
  }

  /**
   * Retrieves & caches DSM value of this element.
   */
  public Object getValue() throws DSMException
  {
    if (!this.valueResolved)
      resolve();
    return this.value;
  }
  
  /**
   * Retrieves & caches DSM values of this element.
   */
  public Object[] getValues() throws DSMException
  {
    if (!this.valueResolved)
      resolve();
    return this.values;
  }
  
  /**
  * Retrieves the element's text, without associated format and value mapping.
  */
  public String getStringValue() throws DSMException
  {
    // Not cached. The DOM is read on every call.
    return collectText();
  }
  
  private Attr findAttr(QualifiedName qn)
  {
    return qn.namespaceUri != null ?
        ((Element) this.node).getAttributeNodeNS(qn.namespaceUri, qn.localName) :
        ((Element) this.node).getAttributeNode(qn.qualifiedName);
  }
  
  /**
   * Retrieves an attribute associated with this element, using a given name.
   * @param attrName name of the attribute
   * @return the attribute or null
   */
  public DSMAttr getAttr(String attrName, DSMDriver definition)
  {
    QualifiedName qn;
    XmlAttribute attr = null;
    // When a definition is given, its name is used and attrName is ignored.
    if (definition != null)
      qn = (attr = (XmlAttribute) definition).getQName();
    else
    {
      qn = this.context.parseQualifiedReference(QualifiedName.EMPTY, attrName);
      if (this.elementType != null)
        attr = this.elementType.findAttribute(qn);
    }
    Attr node = findAttr(qn);
    // An attribute present in the DOM is wrapped even when no definition was found.
    if (node != null)
      return wrapAttribute(node, attr);
    // For an absent attribute, a default wrapper is returned only when the definition has a
    // pattern.
    return attr != null && attr.pattern != null ? wrapDefault(attr) : null;
  }

  /**
   * Returns true if this element has attribute associated with a given name.
   * @param attrName name of the attribute
   * @return true if associated, false otherwise
   */
  public boolean hasAttr(String attrName, DSMDriver def)
  {
    QualifiedName qn =
        def != null ? ((XmlAttribute) def).getQName() :
                      this.context.parseQualifiedReference(QualifiedName.EMPTY, attrName);
    boolean present = qn.namespaceUri != null ?
        ((Element) this.node).hasAttributeNS(qn.namespaceUri, qn.localName) :
        ((Element) this.node).hasAttribute(qn.qualifiedName);
    if (!present)
    {
      if (def == null && this.elementType != null)
        def = this.elementType.findAttribute(qn);
      // An absent attribute whose definition has a pattern counts as present.
      present = def != null && ((XmlAttribute) def).pattern != null;
    }
    return present;
  }
  
  /**
   * Retrieves attribute value for the attribute associated with this element, using a given name.
   * This method resolves the value name by resolving possible format and text references.
   * @param attrName name of the attribute
   * @return the value or null
   */
  public Object getAttributeValue(String attrName, DSMDriver definition) 
  {
    XmlAttribute attr = null;
    QualifiedName qn;
    if (definition != null)
      qn = (attr = (XmlAttribute) definition).getQName();
    else
    {
      qn = this.context.parseQualifiedReference(QualifiedName.EMPTY, attrName);
      if (this.elementType != null)
        attr = this.elementType.findAttribute(qn);
    }
    Attr xmlAttr = findAttr(qn);
    // With no definition, the raw DOM string is returned unparsed, or null.
    if (attr == null)
      return xmlAttr != null ? xmlAttr.getValue() : null;
    // The DOM value takes precedence over the definition's pattern.
    String str = xmlAttr != null ? xmlAttr.getValue() : attr.pattern;
    if (str == null)
      return null;
    // Optional attributes return the raw string. Others return the parsed value.
    return attr.isOptional() ?
        (Object) str :
        (Object) attr.parseValue(this.ownerDocument, str);
  }

  /**
   * Retrieves attribute values for the DOM attribute associated with this element
   * node, using a given name.
   * This method resolves the value name by resolving possible format and text references.
   * @param attrName name of the attribute
   * @return the values or null
   */
  public Object[] getAttrValues(String attrName, DSMDriver definition)
  {
    XmlAttribute attr = null;
    QualifiedName qn;
    if (definition != null)
      qn = (attr = (XmlAttribute) definition).getQName();
    else
    {
      qn = this.context.parseQualifiedReference(QualifiedName.EMPTY, attrName);
      if (this.elementType != null)
        attr = this.elementType.findAttribute(qn);
    }
    Attr xmlAttr = findAttr(qn);
    if (attr == null)
    {
      String str = xmlAttr != null ? xmlAttr.getValue() : null;
      // With no definition, the result is a one-element array of the raw string, or null.
      return str != null ? new Object[] {str} : null;
    }

    String str = xmlAttr != null ? xmlAttr.getValue() : attr.pattern;
    if (str == null)
      return null;
    // A non-optional attribute gives a one-element array, even when the parse yields null.
    return attr.isOptional() ?
        attr.parseValues(this.ownerDocument, str) :
        new Object[] {attr.parseValue(this.ownerDocument, str)};
  }
  
  /**
   * Retrieves the attributes specified for this element.
   * The attributes are returned as wrapper entities, and not as physical DOM nodes.
   * @return an enumeration of attribute wrappers
   */
  public Enumeration getChildren()
  {
    Vector v = new Vector();
    NamedNodeMap attributes = ((Element) this.node).getAttributes();
    if (attributes != null)
    {
      int length = attributes.getLength();
      for (int i = 0; i < length; i++)
      {
        Attr attr = (Attr) attributes.item(i);
        // Attributes defaulted by the DTD are not specified, so only attributes written in the
        // document are listed.
        if (attr.getSpecified())
          v.add(wrapAttributeType(attr, this.elementType));
      }
    }
    return v.elements();
  }
  
  XmlDsmAttr wrapDefault(XmlAttribute def)
  {
    XmlDsmAttr attr = XmlDsmAttr.obtain();
    attr.initFromDefinition(this.ownerDocument, def);
    return attr;
  }

  XmlDsmAttr wrapAttribute(Attr node, XmlAttribute def)
  {
    XmlDsmAttr attr = XmlDsmAttr.obtain();
    prepareAttr(attr, node);
    attr.initFromAttrAndDef(this.ownerDocument, node, def);
    return attr;
  }

  XmlDsmAttr wrapAttributeType(Attr node, SchemaElementType elementType)
  {
    XmlDsmAttr attr = XmlDsmAttr.obtain();
    prepareAttr(attr, node);
    attr.initFromAttrAndOwner(this.ownerDocument, node, elementType);
    return attr;
  }
  
  /**
   * Returns true if this element node has attribute with a given name.
   * Note: it is up to the caller to resolve attribute name if necessary.
   */
  public boolean hasAttribute(String name)
  {
    return ((Element) this.node).hasAttribute(name);
  }

  /**
   * Returns an attribute with given name.
   * Note: it is up to the caller to resolve attribute name if necessary.
   */
  public String getAttribute(String name)
  {
    return ((Element) this.node).getAttribute(name);
  }
  
  /**
   * Sets an attribute with a given name.
   * Note: it is up to the caller to resolve attribute name if necessary.
   */
  public String setAttribute(String name, String value) throws DSMException
  {
    Element n = (Element) this.node;
    // The old value is read before the change. DOM gives an empty string for a missing attribute,
    // so the result cannot tell absent from empty.
    String old = n.getAttribute(name);
    try
    {
      n.setAttribute(name, value);
    }
    catch (DOMException e)
    {
      throw new DSMException(e.toString());
    }
    return old;
  }

  /**
   * Removes an attribute with a given name.
   * Note: it is up to the caller to resolve attribute name if necessary.
   */
  public String removeAttribute(String name) throws DSMException
  {
    Element n = (Element) this.node;
    // Same rule as setAttribute: a missing attribute reports an empty old value.
    String old = n.getAttribute(name);
    try
    {
      n.removeAttribute(name);
    }
    catch (DOMException e)
    {
      throw new DSMException(e.toString());
    }
    return old;
  }
}
