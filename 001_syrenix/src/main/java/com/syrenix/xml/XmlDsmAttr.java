/*
 * Represents one attribute of an XML element whose value is worked out lazily, from the DOM
 * attribute when present or from the definition's default, and parsed through the definition when
 * one is known. Instances come from XmlDsm.typeCache through obtain and go back to it through
 * reset.
 */
package com.syrenix.xml;

import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.dsm.DSMException;

import org.w3c.dom.Attr;

/**
 * Attribute of an XML element, whose value is resolved through
 * the schema/DTD attribute definition when one is known.
 */
public final class XmlDsmAttr extends QualifiedName
    implements DSMAttr {
  private XmlDocument context;
  private Attr attr;
  private XmlAttribute attrDef = null;
  private boolean loaded = false;
  private Object value = null;
  private Object[] values = null;

  private XmlDsmAttr() {
  }

  /**
   * Reuses a cached instance when the cache has one, otherwise creates a new one.
   */
  static XmlDsmAttr obtain() {
    XmlDsmAttr element = (XmlDsmAttr)XmlDsm.typeCache.take();
    if (element != null)
      return element;
    return new XmlDsmAttr();
  }

  /**
   * Copies the qualified name from the definition and leaves attr null, so the value comes from
   * the definition's default.
   */
  void initFromDefinition(XmlDocument context, XmlAttribute attrDef) {
    super.copyFrom(attrDef.getQName());
    this.context = context;
    this.attr = null;
    this.attrDef = attrDef;
  }

  void initFromAttrAndDef(XmlDocument context, Attr attr,
      XmlAttribute attrDef) {
    this.context = context;
    this.attr = attr;
    this.attrDef = attrDef;
  }

  /**
   * The definition is looked up on the owning type and stays null when that type is null.
   */
  void initFromAttrAndOwner(XmlDocument context, Attr attr,
      SchemaElementType elemType) {
    this.context = context;
    this.attr = attr;
    attrDef = null;
    if (elemType != null)
      attrDef = elemType.findAttribute(this);
  }

  /**
   * Clears the cached results so the next read resolves again, then returns this object to the
   * cache.
   */
  public void reset() {
    loaded = false;
    value = null;
    values = null;
    XmlDsm.typeCache.release(this);
  }

  public XmlDsmType getOwnerDoc() {
    return context.dsm;
  }

  public String getName() {
    return this.qualifiedName;
  }

  /**
   * With a multi-valued definition, value keeps the raw string and values holds the parsed items;
   * a single-valued one stores the parsed value and, when that is not null, a one-element array;
   * without a definition both hold the raw string.
   */
  public void resolveValue()
      throws DSMException {
    String rawValue;
    if (attr != null)
      rawValue = attr.getValue();
    else
      rawValue = attrDef.defaultValue;
    if (attrDef != null)
      if (attrDef.isMultiValued()) {
        value = rawValue;
        values = attrDef.parseValues(context, rawValue);
      } else {
        value = attrDef.parseValue(context, rawValue);
        if (value != null)
          values = new Object[] {
              value}
          ;
      } // end if
    else {
      value = rawValue;
      values = new Object[] {
          rawValue}
      ;
    }
    loaded = true;
  }

  public Object getValue()
      throws DSMException {
    // Resolution happens on the first read only; later reads return the stored result.
    if (!loaded)
      resolveValue();
    return value;
  }

  public Object[] getValues()
      throws DSMException {
    if (!loaded)
      resolveValue();
    return values;
  }

  /**
   * Returns null for an attribute built from its definition alone, even when a default exists.
   */
  public String getRawValue() {
    return (attr != null) ? attr.getValue() : null;
  }

}
