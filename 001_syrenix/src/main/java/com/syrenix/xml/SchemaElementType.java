package com.syrenix.xml;

import com.syrenix.api.dsm.DSMDriver;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMNamed;
import com.syrenix.api.dsm.DSMResource;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.ui.ByteArrayUtil;

import java.util.HashMap;

import org.w3c.dom.Node;

/**
* Represents an XML element type as it is found on DTD or XSD schema definition.
*/
public class SchemaElementType extends SimpleType implements DSMElementType
{
  private QualifiedName qname;
  private String name;
  private String label;
  private String declaredName = null; // completed by finish() if null
  boolean visible = true; // if false, the parent type is used for matching nodes
  boolean wildcard = false;
  boolean synthetic = false;
  int minCount = -1;  // min. occurrences count
  HashMap substitutes = null; // keys are qualified names, values are types or arrays of types
  boolean declared = true; // true for explicitly declared elements
  SchemaElementType parent = null;
  private int childIndex;
  private HashMap attributeDefs = new HashMap();
  /**
   * Left null until finish() runs, so findChild must not be called before finish().
   */
  private HashMap effectiveAttributes = null;

  private HashMap attributeMap = new HashMap();
  private QualifiedName idName = null;

  ElementTypeAdapter contentModel;
  private GOMElementType gomType = null; // registered handler for this type or null

  /**
  * Creates a new element type using complete specifications.
  * Note that abstract is set to true if and only if wildcard is set to true.
  */
  public SchemaElementType(QualifiedName qname, String label, String declaredName,
      boolean wildcard)
  {
    this.qname = qname;
    this.name = qname.qualifiedName;
    this.label = label;
    this.declaredName = declaredName;
    this.wildcard = wildcard;
    this.contentModel = new ElementTypeAdapter(this);
  }

  public SchemaElementType(QualifiedName qname)
  {
    this.qname = qname;
    this.name = qname.qualifiedName;
    this.declaredName = this.label = this.name;
    this.wildcard = false;
    this.contentModel = new ElementTypeAdapter(this);
  }

  /**
   * Creates a synthetic element type.
   * @param name name of this element
   * @param minCount minimum number of occurrences for this element
   * @param kind kind of the type
   */
  public SchemaElementType(String name, int minCount, int kind)
  {
    this.qname = new QualifiedName(name);
    this.label = this.name = name;
    this.minCount = minCount;
    this.kind = kind;
    this.synthetic = true;
    this.contentModel = new ElementTypeAdapter(this);
  }

  /**
   * Creates a synthetic element type.
   * @param name name of the type
   */
  public SchemaElementType(String name)
  {
    this.qname = new QualifiedName(name);
    this.label = this.name = name;
    this.synthetic = true;
    this.contentModel = new ElementTypeAdapter(this);
  }

  final QualifiedName getQname()
  {
    return this.qname;
  }

  /**
   * Sets the parent type for this type and copies the parent's properties.
   */
  final void setParent(SchemaElementType parent, int index)
  {
    // The parent's properties are copied before the parent link is set.
    super.copyFrom(parent);
    this.parent = parent;
    this.childIndex = index;
  }

  final HashMap getAttributeDefs()
  {
    return this.attributeDefs;
  }

  final void setAttributeDefs(HashMap attributeDefs)
  {
    this.attributeDefs = attributeDefs;
  }

  final DSMElementType findChild(QualifiedName qname)
  {
    ElementTypeAdapter child;
    // Children are looked up by qualified name among effective attributes, whose values are
    // ElementTypeAdapter entries.
    child = (ElementTypeAdapter) this.effectiveAttributes.get(qname);
    return child != null ? child.getElementType() : null;
  }

  final void addAttribute(XmlAttribute att)
  {
    this.attributeMap.put(att.getQName(), att);
    // The last added attribute reporting min occurs of 10 becomes the ID attribute used by
    // ElementNode.loadKey.
    if (att.getMinOccurs() == 10)
      this.idName = att.getQName();
  }

  final XmlAttribute findAttribute(QualifiedName qname)
  {
    return (XmlAttribute) this.attributeMap.get(qname);
  }

  final QualifiedName getIdAttribute()
  {
    return this.idName;
  }

  private void addSubstitute(SchemaElementType substitute, boolean inheritDefs)
  {
    if (substitute == this)
      return;
    // Wildcard types are not registered as substitutes, but still inherit definitions and
    // propagate upward.
    if (!substitute.wildcard)
    {
      if (this.substitutes == null)
      {
        this.substitutes = new HashMap();
        this.substitutes.put(substitute.qname, substitute);
      }
      else
      {
        // A single type is stored directly. A second distinct type with the same name turns the
        // entry into an array, and arrays grow by one with duplicates ignored. Registering types
        // A, B, B gives [A, B].
        Object value = this.substitutes.get(substitute.qname);
        if (value != null)
        {
          if (value instanceof SchemaElementType)
          {
            if (value != substitute)
            {
              SchemaElementType[] duplicate = new SchemaElementType[2];
              duplicate[0] = (SchemaElementType) value;
              duplicate[1] = substitute;
              this.substitutes.put(substitute.qname, duplicate);
            }
          }
          else
          {
            SchemaElementType[] duplicate = (SchemaElementType[]) value;
            if (ByteArrayUtil.indexOf(duplicate, substitute) < 0)
            {
              int length = duplicate.length;
              duplicate = (SchemaElementType[]) ByteArrayUtil.resize(duplicate, length + 1);
              duplicate[length] = substitute;
              this.substitutes.put(substitute.qname, duplicate);
            }
          }
        }
        else
          this.substitutes.put(substitute.qname, substitute);
      }
    }
    if (inheritDefs && !this.attributeDefs.isEmpty())
    {
      // Copy on write. effectiveAttributes shares attributeDefs until the first inheritance, and
      // is cloned then so the type's own definitions stay unchanged.
      if (substitute.effectiveAttributes == substitute.attributeDefs)
        substitute.effectiveAttributes = (HashMap) substitute.attributeDefs.clone();
      substitute.effectiveAttributes.putAll(this.attributeDefs);
    }
    if (this.parent != null)
      this.parent.addSubstitute(substitute, inheritDefs && this.childIndex == 0);
  }

  /**
   * Works at the schema build time to complete this type and register it with its parent.
   */
  final void finish()
  {
    // An undeclared type named "x" gets the declared name "x (undeclared!)".
    if (this.declaredName == null)
      this.declaredName = this.declared ? this.name :
        new StringBuffer().append(this.name).append(" (undeclared!)").toString();

    // Must be set before registering with the parent, because addSubstitute writes into this map.
    this.effectiveAttributes = this.attributeDefs;

    if (this.parent != null)
      this.parent.addSubstitute(this, this.childIndex == 0);
  }

  /**
   * Creates a DSM node for a DOM node of this type; none by default.
   */
  AbstractXmlNode createValue(XmlDocument document, Node node) throws DSMException
  {
    return null;
  }

  // DSMStructure INTERFACE

  /**
   * Returns the name of this resource for display.
   */
  public final String getIdentifier()
  {
    return this.name;
  }

  /**
   * Returns the label of this type.
   */
  public final String getDisplayName()
  {
    return this.label;
  }
  
  /**
  * Returns the description for this structure.
  * @return always null
  */
  public final String getDescription()
  {
    return null;
  }

  /**
   * Returns the longer heading for the structure.
   * @return always null
   */
  public final String getHeading()
  {
    return null;
  }

  // DSMElementType INTERFACE

  public final String getBigIconName()
  {
    return null;
  }

  public final String getSmallIconName()
  {
    return null;
  }

  public final DSMNamed[] getParentType()
  {
    return this.parent != null ?
      new DSMNamed[] {new XmlTypeEntry(this.parent, this.childIndex)} : null;
  }

  public final String getDeclaredName(boolean isKey)
  {
    return isKey ? this.declaredName : this.name;
  }

  /**
   * Returns the name of this type for printing.
   * @return type name formatted for printing
   */
  public final String getPrintName()
  {
    return this.name;
  }

  public final DSMResource[] getAttributeDecls()
  {
    return (DSMResource[]) this.attributeDefs.values().toArray(
        new DSMResource[this.attributeDefs.size()]);
  }

  public final DSMDriver[] getAttributeList()
  {
    return (DSMDriver[]) this.attributeMap.values().toArray(
        new DSMDriver[this.attributeMap.size()]);
  }

  /**
   * Returns true for abstract types.
   * @return true if the type is abstract.
   */
  public final boolean isAbstract()
  {
    return this.wildcard;
  }

  /**
   * Checks if the given element is of this type.
   * For wildcard types the element's name must be one of the substitutes.
   * @param element element to check
   * @return true if an instance of this type matches the element,
   *         false if not
   */
  public final boolean matches(DSMElement element)
  {
    QualifiedName key = ((AbstractXmlNode) element).getQualifiedName();
    // A wildcard matches any name registered as a substitute, and matches nothing when none were
    // registered. Other types need an equal qualified name.
    return this.wildcard ? this.substitutes != null && this.substitutes.containsKey(key) :
        this.qname.equals(key);
  }

  // GENERATION DSM API

  /**
   * Associates this type with a generator element type.
   * @param gomType represented type
   */
  public final void setGomType(GOMElementType gomType)
  {
    this.gomType = gomType;
  }
  
  /**
   * Returns an associated generator tree element type.
   * @return the type or null
   */
  public final GOMElementType getGeneratorElementType()
  {
    return this.gomType;
  }
}
