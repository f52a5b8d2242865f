package com.syrenix.xml;

import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMAttr;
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
   A DSM element backed by a DOM {@link Element} node. Its attributes are
   exposed as {@link XmlAttribute} objects and its value is parsed from the
   element's text content according to its element type.
*******************************************************************************/

public final class XmlElementNode extends XmlDsmElement
{
/**
     The element declaration (from the parent's type) this element is bound
     to, if any.
*/

  private XmlElement binding  = null;

  /**
   * Parsing is lazy: value and values are filled on first read, and loaded is set even when
   * nothing could be parsed, so the parse is never retried until reset.
   */
  private boolean loaded = false;
  private Object value = null;
  private Object[] values = null;

  private XmlElementNode() {
    elementName = new QName();
  }

  /**
   * Takes an instance from the shared pool or creates a new one.
   */
  static XmlElementNode obtain()
  {
    // The pool returns null when empty. The cast relies on reset being the only place that
    // recycles into elementPool.
    XmlElementNode elm  = (XmlElementNode)XmlDSM.elementPool.pop();
    return (elm != null) ? elm : new XmlElementNode();
  }

  /**
   * A binding is looked up first among the child declarations of the given type. Only when there
   * is none is a global type looked up by the element name.
   */
  void initWithTypeAndElement(DomDocumentNode owner, XmlElementType type, Element node) {
    super.bind(owner, node);

    typeTable.initQNameFromNode(elementName, node);

    if (type != null)
      binding = type.getChildElement(elementName);

    XmlElementType model = null;

    if (binding != null)
      model = binding.getXmlType();
    else {
      model = (XmlElementType)typeTable.elementsByName.get(elementName);

      // A type found by name is dropped when it is renamed but not simpleName, which leaves the
      // element untyped.
      if (model != null && model.renamed && !model.simpleName)
        model = null;
    }

    if (model != null) {
      elementType  = model;

      applyDefaultAttribute();
    }
  }

  void initWithBinding(DomDocumentNode owner, Element node, XmlElement binding) {

    super.bind(owner, node);

    this.binding  = binding;

    // The binding must be non-null here; it is dereferenced without a check.
    XmlElementType model = binding.getXmlType();

    if (model != null) {
      elementType = model;

      applyDefaultAttribute();
    }
  }

  void initWithType(DomDocumentNode owner, Element node, XmlElementType model) {
    super.bind(owner, node);

    elementType = model;
    applyDefaultAttribute();
  }

  void bind(
      DomDocumentNode owner, Element node)
  {
    super.bind(owner, node);

    typeTable.initQNameFromNode(elementName, node);
    // look for binding: (first from the parent element's type, then by a type)

    Node parent = node.getParentNode();

    // Only an element parent can supply a binding; the root element's parent is the Document node.
    if (parent.getNodeType() == Node.ELEMENT_NODE) {

      XmlElementType parentType = typeTable.findElementType((Element)parent);

      if (parentType != null) {

        binding = parentType.getChildElement(elementName);
      }
    }

    XmlElementType model = null;

    if (binding != null)
      model = binding.getXmlType();
    else {
      model = (XmlElementType)typeTable.elementsByName.get(elementName);

      if (model != null && model.renamed && !model.simpleName)
        model = null;
    }

    if (model != null) {
      elementType = model;
      applyDefaultAttribute();
    }
  }

  /**
   * This is intentionally a no-op; the type is assigned in bind and the init methods.
   */
  void bindType(XmlElementType type) {}

  /**
   * Copies the ID attribute named by the type into the view's NodeRef, so the element can later be
   * found by id. DOM getAttribute returns "" for a missing attribute, so an empty value is skipped
   * and the id stays unset.
   */
  private void applyDefaultAttribute() {
    if (elementType != null) {
      QName idName = elementType.getIdName();

      if (idName != null) {
        String val = null;

        if (idName.namespaceURI != null)
          val = ((Element)node).getAttributeNS(
              idName.namespaceURI, idName.localPart);
        else
          val =
            ((Element)node).getAttribute(idName.qualifiedName);

        if (val.length() != 0)
          ((NodeRef)getRawValue()).setElementId(val);
      }
    }
  }

  /**
   * Clears the per-node state before the instance goes back to the pool. The caller must not use
   * this object after reset.
   */
  public void reset() {
    super.reset();

    binding  = null;

    loaded = false;
    value = null;
    values = null;

    XmlDSM.elementPool.push(this);
  }

  public Boolean getNillable() {
    return Boolean.FALSE;
  }
/**
   Returns the name of the node in the fully qualified name form:
   "<code>{&lt;namespace URI&gt;}&lt;local part&gt;</code>"
   @ni_return_descr Current <code>String</code> name of the node.
*/
  public String getTextValue() {
    return elementName.clarkName();
  }

  /**
   * Only direct text and CDATA children are joined; text inside nested elements is excluded. Each
   * chunk is normalized on its own, and a null result is skipped.
   */
  private String collectText() throws DSMException {
    StringBuffer res  = new StringBuffer();

    try {
      for (Node chld = node.getFirstChild();
          chld != null; chld = chld.getNextSibling())
      {
        switch (chld.getNodeType()) {
          case Node.TEXT_NODE:
          case Node.CDATA_SECTION_NODE:

            String val = StringUtils.trimToNull(((Text)chld).getData());

            if (val != null)
              res.append(val);
        }
      }
    } catch (DOMException ex) {
      throw new DSMException(ex.toString());
    }
    return res.toString();
  }

  private void loadValue() throws DSMException {
    if (elementType == null) {
      loaded = true;
      return;
    }
    // Content kind 1 is never parsed, so value and values stay null.
    switch (elementType.getKind()) {
      case 1:
        loaded = true;
        return;
    }
    String text = collectText();
    boolean noContent  = (text.length() == 0);
    // no text: use the binding's value, then the type's default
    if (noContent && binding != null) {
      text = binding.value;
    }
    if (noContent && (binding == null || text == null)) {
      text = elementType.defaultValue;
    }
    // If no text or default exists, value and values stay null.
    if (text != null) {
      // get the value that element contains:
      if (elementType.isOptional()) {
        values = elementType.typeInfo.convertList(text, this, node);
        // For a list, value holds only the first parsed item.
        value = (values != null) ? values[0] : null;
      } else {
        value  = elementType.typeInfo.convertCached(text, this, node);
        values = null;
      }
    }
    loaded = true;
  }

  public Object getValue() throws DSMException {
    if (!loaded)
      loadValue();
    return value;
  }

  /**
   * A single value is wrapped in a one-element array. The result is null when nothing was parsed.
   */
  public Object[] getValues() throws DSMException {
    if (!loaded)
      loadValue();
    return (values != null) ? values :
      ((value != null) ? new Object[] { value } : null);
  }

  public Object getObjectValue() throws DSMException {
    if (!loaded)
      loadValue();
    // Returns the whole array for list content and the single object otherwise.
    return values != null ? values : value;
  }

  /**
   * This is not cached; each call re-reads the DOM children.
   */
  public String getStringValue() throws DSMException {
    return collectText();
  }

  /**
   * A namespaced lookup is used only when the QName has a namespace URI; otherwise the lookup is
   * by qualified name.
   */
  private Attr findAttr(QName name) {
    return (name.namespaceURI != null) ?
      ((Element)node).getAttributeNodeNS(name.namespaceURI, name.localPart) :
      ((Element)node).getAttributeNode(name.qualifiedName);
  }


  /**
   * attrDef, when given, takes precedence over qname. A missing DOM attribute yields a declaration
   * wrapper only if the declaration has a default; otherwise the result is null.
   */
  public DSMAttr getAttr(String qname, DSMElementAttribute attrDef) {
    QName name; SchemaLeafType model = null;

    if (attrDef != null) {
      name  = ((SchemaLeafType)attrDef).getQName();
      model = (SchemaLeafType)attrDef;
    } else {
      name  = typeTable.initQNameFromText(QName.emptyName, qname);

      if (elementType != null)
        model = elementType.getAttribute(name);
    }
    XmlAttribute attr = null;

    Attr n  = findAttr(name);

    if (n != null)
      attr = wrapAttr(n, model);
    else {
      if (model != null && model.defaultValue != null)
        attr = wrapDeclaration(model);
    }
    return attr;
  }


  /**
   * True when the attribute is present, or when it is declared with a default value.
   */
  public boolean hasAttr(String qname, DSMElementAttribute attrDef) {
    QName name  =
      (attrDef != null) ?
        ((SchemaLeafType)attrDef).getQName() : typeTable.initQNameFromText(QName.emptyName, qname);

    boolean defined =
      (name.namespaceURI != null) ?
        ((Element)node).
          hasAttributeNS(name.namespaceURI, name.localPart) :
        ((Element)node).hasAttribute(name.qualifiedName);

    if (!defined) {
      if (attrDef == null && elementType != null) {
        attrDef = elementType.getAttribute(name);
      }
      defined = (attrDef != null ? ((SchemaLeafType)attrDef).defaultValue != null :
        false);
    }
    return defined;
  }


  public boolean removeAttr(String qname, DSMElementAttribute attrDef) throws
      DSMException
  {
    QName name  =
      (attrDef != null) ? ((SchemaLeafType)attrDef).getQName() :
        typeTable.initQNameFromText(QName.emptyName, qname);

    boolean ns  = (name.namespaceURI != null);
    Element node = (Element)this.node;

    Attr attr   =
      (ns ?
          node.getAttributeNodeNS(name.namespaceURI, name.localPart) :
          node.getAttributeNode(name.qualifiedName));
    if (attr == null)
      return false;

    String qn = name.qualifiedName;
    String uri = attr.getValue();
    try {
      if (ns)
        node.removeAttributeNS(name.namespaceURI, name.localPart);
      else
        node.removeAttribute(name.qualifiedName);
    } catch (DOMException ex) {
      throw new DSMException(ex.toString());
    }
    // Exactly "xmlns" unregisters the default namespace (empty prefix). "xmlns:p" unregisters
    // prefix p, for example "xmlns:xs" gives "xs". Names such as "xmlnsx" are ignored.
    if (qn.startsWith("xmlns")) {
      if (qn.length() == 5) {
        state.undeclarePrefix(
          node, StringUtils.EMPTY, uri);
      }
      else if (qn.charAt(5) == ':') {
        state.undeclarePrefix(
          node, qn.substring(6),
          uri);
      }
    }
    return true;
  }

  public Object getAttrValue(String qname, DSMElementAttribute attrDef) {
    QName qName    = null;
    SchemaLeafType model = null;

    // retrieve an attribute structure definition
    if (attrDef != null) {
      model = (SchemaLeafType)attrDef;
      qName = model.getQName();
    } else {
      qName = typeTable.initQNameFromText(QName.emptyName, qname);
      if (elementType != null)
        model = elementType.getAttribute(qName);
    }
    // look up the DOM attribute
    Attr attr = findAttr(qName);

    Object res = null;

    // For a declared attribute, a missing value falls back to the default before parsing, and a
    // list yields only its first item. An undeclared attribute returns its raw string.
    if (model != null) {  // attr form known

      String value =
        (attr != null ? attr.getValue() : model.defaultValue);

      if (value != null) {  // attribute value
        // parse the attribute value:
        if (model.isOptional()) {
          Object[] val = model.child.convertList(value, this, attr);
          res = val != null ? val[0] : null;
        } else {
          res = model.child.convertCached(value, this, attr);
        }
      }
    } else if (attr != null) {  // unknown (ignored) atribute:

      res = attr.getValue();
    }
    return res;
  }


  public Object[] getAttrValues(String qname, DSMElementAttribute attrDef) {
    QName qName    = null;
    SchemaLeafType model = null;

    // retrieve an attribute structure definition
    if (attrDef != null) {
      model = (SchemaLeafType)attrDef;
      qName = model.getQName();
    } else {
      qName = typeTable.initQNameFromText(QName.emptyName, qname);
      if (elementType != null)
        model = elementType.getAttribute(qName);
    }
    // look up the DOM attribute
    Attr attr   = findAttr(qName);
    Object[] res = null;

    // The result is always an array or null; a non-list value is wrapped in a one-element array.
    if (model != null) {  // attr form known

      String value  =
        (attr != null ? attr.getValue() : model.defaultValue);

      if (value != null) {  // attribute value
        // parse the attribute value:
        if (model.isOptional())
          res = model.child.convertList(value, this, attr);
        else
          res = new Object[]
              { model.child.convertCached(value, this, attr) };
      }
    } else if (attr != null) {  // unknown (ignored) atribute:
      String value = attr.getValue();
      res = value != null ? new Object[] { value } : null;
    }
    return res;
  }


  public Object getAttrObject(String qname, DSMElementAttribute attrDef) {
    QName qName    = null;
    SchemaLeafType model = null;

    // retrieve an attribute structure definition
    if (attrDef != null) {
      model = (SchemaLeafType)attrDef;
      qName = model.getQName();
    } else {
      qName = typeTable.initQNameFromText(QName.emptyName, qname);
      if (elementType != null)
        model = elementType.getAttribute(qName);
    }

    // look up the DOM attribute
    Attr attr   = findAttr(qName);
    Object res  = null;

    // Unlike getAttributeObject, a list attribute returns the whole parsed array here.
    if (model != null) {  // attr form known
      String value  =
        (attr != null ? attr.getValue() : model.defaultValue);

      if (value != null) {  // attribute value
        // parse the attribute data:
        if (model.isOptional())
          res = model.child.convertList(value, this, attr);
        else
          res = model.child.convertCached(value, this, attr);
      }
    } else if (attr != null)  // unknown (ignored) atribute:
      res = attr.getValue();
    return res;
  }

  /**
   * Only specified attributes are included. Attributes supplied as DTD defaults report
   * getSpecified() false and are skipped.
   */
  public Enumeration getAttrNames() {
    Vector result   = new Vector();
    NamedNodeMap attrs  =
      (((Element)node).getAttributes());
    if (attrs != null) {
      int count   = attrs.getLength();
      for (int i  = 0; i < count; i++) {
        Attr node   = (Attr)attrs.item(i);
        // take only specified attributes:
        if (node.getSpecified())
          result.add(wrapAttrWithType(node, elementType));
      }
    }
    return result.elements();
  }

  ////////////////////////// ATTRIBUTE MODEL //////////////////////////////////

  XmlAttribute wrapDeclaration(SchemaLeafType node) {
    XmlAttribute attr = XmlAttribute.obtain();

    attr.initFromDeclaration(this, node);
    return attr;
  }


  XmlAttribute wrapAttr(Attr node, SchemaLeafType model) {
    XmlAttribute attr   = XmlAttribute.obtain();

    typeTable.initQNameFromNode(attr, node);
    attr.initFromAttr(this, node, model);
    return attr;
  }

  XmlAttribute wrapAttrWithType(Attr node, XmlElementType model) {
    XmlAttribute attr   = XmlAttribute.obtain();

    typeTable.initQNameFromNode(attr, node);
    attr.initFromElement(this, node, model);
    return attr;
  }

  /////////////////////// Special values support //////////////////////////////

  /**
     Tests whether the attribute with the specified name is present on the
     element.
     @param id the attribute name.
     @ni_return_descr <code>true</code> if the attribute is present.
  */
  public boolean isSpecialValue(String id) {
    return ((Element)node).hasAttribute(id);
  }


  /**
     Returns the value of the attribute with the specified name. In case
     there is no value - an empty string is returned.
     @param id the attribute name.
     @ni_return_descr the attribute value or an empty string.
  */
  public String resolveUri(String id) {
    return ((Element)node).getAttribute(id);
  }

  /**
     Sets the attribute with the specified name to a new value. When the
     attribute is a namespace declaration (<code>xmlns</code> or
     <code>xmlns:prefix</code>), the namespace is registered as well.
     @param id the attribute name.
     @param urn the new value of the attribute.
     @ni_return_descr the old value of the attribute (an empty string if
       there was none).
     @exception DSMException if the DOM rejects the change.
  */
  public String resolveValue(String id, String urn) throws DSMException {
    Element elm = (Element)node;

    // The old value is read first so it can be returned; DOM gives "" when the attribute is
    // absent.
    String oldValue = elm.getAttribute(id);

    try { elm.setAttribute(id, urn); }
    catch (DOMException ex) { throw new DSMException(ex.toString()); }

    // Registration follows a successful setAttribute, so a rejected change leaves the namespace
    // registry untouched. The prefix rules are the same as in removeAttribute.
    if (id.startsWith("xmlns")) {
      if (id.length() == 5) {
        state.declarePrefix(
          (Element)node, StringUtils.EMPTY, urn);
      }
      else if (id.charAt(5) == ':') {
        state.declarePrefix(
          (Element)node, id.substring(6),
          urn);
      }
    }
    return oldValue;
  }

  /**
     Removes the attribute with the specified name. When the attribute is a
     namespace declaration (<code>xmlns</code> or <code>xmlns:prefix</code>),
     the namespace is unregistered as well.
     @param id the attribute name.
     @ni_return_descr the old value of the attribute before removal (an empty
       string if there was none).
     @exception DSMException if the DOM rejects the change.
  */
  public String resolveInterface(String id) throws DSMException {
    Element elm = (Element)node;

    // The old value must be read before removal, because unregistering needs the URI that was
    // declared.
    String oldValue = elm.getAttribute(id);
    try { elm.removeAttribute(id); }
    catch (DOMException ex) { throw new DSMException(ex.toString()); }

    if (id.startsWith("xmlns")) {
      if (id.length() == 5) {
        state.undeclarePrefix(
          (Element)node, StringUtils.EMPTY, oldValue);
      }
      else if (id.charAt(5) == ':') {
        state.undeclarePrefix(
          (Element)node, id.substring(6),
          oldValue);
      }
    }
    return oldValue;
  }
}
