package com.syrenix.elements;

import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMException;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Represents a table of attributes keyed by attribute name.
 */
public final class AttributeTable
{
  /**
   * byName keeps one attribute per name. ordered keeps the order of insertion for orderedElements
   * and orderedNames.
   */
  private HashMap byName = new HashMap();
  private Vector ordered = new Vector(); // of Attribute


  /**
   * Constructs an empty attribute table.
   */
  public AttributeTable()
  {
  }


  /**
   * Constructor.
   *
   * @param owner ElementType which attributes are described.
   * @param dmAttrs DSM type attributes provided by the connected DSM Type.
   *
   * @throws DSMException if an error occurred.
   */
  public AttributeTable(ElementType owner, DSMElementAttribute[] dmAttrs)
  throws DSMException
  {
    if (dmAttrs != null)
      for (int i = 0; i < dmAttrs.length; i++)
        put(new Attribute(owner, dmAttrs[i]));
  }


  /**
   * Both collections are copied, but the Attribute objects are shared with this table.
   */
  public Object clone() // shallow copy
  {
    AttributeTable t = new AttributeTable();
    t.byName = (HashMap) byName.clone();
    t.ordered = (Vector) ordered.clone();
    return t;
  }


  public void clear()
  {
    byName.clear();
    ordered.clear();
  }


  public int count() {  return ordered.size();  }


  /**
   * Follows HashMap order, not the order of insertion.
   */
  public Iterator iterateValues() {  return byName.values().iterator();  }


  /**
   * Return the attribute with the given name.
   *
   * @param name attribute name.
   *
   * @return the attribute with the given name or null.
   */
  public Attribute get(String name)
  {
    return (Attribute) byName.get(name);
  }


  public Attribute getVisible(String name)
  {
    Attribute  a = (Attribute) byName.get(name);
    // Hidden attributes are treated as absent.
    return a != null && !a.isHidden() ? a : null;
  }


  /**
   * Check the specified name against the list of existing attributes (table). 
   *
   * @param name a name to check.
   *
   * @return true if there is an attribute in the list with the given name.
   */
  public boolean containsName(String name)
  {
    return byName.containsKey(name);
  }


  /**
   * Check the specified attribute is in the table. 
   *
   * @param aspx an attribute to check.
   *
   * @return true if this attribute is in the table.
   */
  public boolean contains(Attribute aspx)
  {
    return aspx != null ? byName.containsKey(aspx.getAttrName()) : false;
  }


  /**
   * Put the attribute in this table. Return previous attribute for this name if any.
   *
   * @param aspx DSM attribute to put
   *
   * @return previous attribute for this name if any. 
   */
  public Attribute put(Attribute aspx)
  {
    Attribute prev = (Attribute) byName.put(aspx.getAttrName(), aspx);
    if (prev != null)
      ordered.setElementAt(aspx, ordered.indexOf(prev));
    else
      ordered.addElement(aspx);

    return prev;
  }


  /**
   * Put all enumerated attributes in this table.
   *
   * @param attrs enumeration of attributes
   * @param overwrite if true overwrite already defined attributes
   */
  public void putAll(Enumeration attrs, boolean overwrite)
  {
    // With overwrite false, a name already present keeps its current attribute.
    while (attrs.hasMoreElements()) {
      Attribute attr = (Attribute) attrs.nextElement();
      if (overwrite || !byName.containsKey(attr.getAttrName())) {
          put(attr);
      }
    }
  }


  public void remove(Attribute aspx)
  {
    removeByName(aspx.getAttrName());
  }


  public void removeByName(String attrName)
  {
    // For an unknown name nothing is removed from either collection.
    Attribute attr = (Attribute) byName.remove(attrName);
    ordered.removeElement(attr);
  }


  /**
   * Sort the attribute table according to the display strings
   * and return a vector of attributes.
   */
  public Vector sortedList(boolean includeHidden)
  {
    // Ordered by display name through Attribute.compareTo. Each call returns a new Vector, so
    // callers may change it.
    Vector v;

    if (includeHidden)
      v = new Vector(byName.values());
    else {
      v = new Vector(byName.size());
      Iterator e = byName.values().iterator();
      while (e.hasNext()) {
        Attribute attr = (Attribute) e.next();
        if (attr.isHidden()) continue;
        v.addElement(attr);
      }
    }

    Collections.sort(v);
    return v;
  }


  public Vector getSorted() // include only visible attributes
  {
    return sortedList(false);
  }


  /**
   * Sort the attribute table according to the display strings
   * and return an enumeration over the attribute list.
   */
  public Enumeration enumerateAttributes(boolean includeHidden)
  {
    return sortedList(includeHidden).elements();
  }


  public Enumeration sortedElements()  // includes only visible attributes
  {
    return sortedList(false).elements();
  }


  public Enumeration orderedElements()  {  return ordered.elements();  }


  public Enumeration orderedNames()
  {
    Vector names = new Vector();
    Enumeration e = ordered.elements();
    while (e.hasMoreElements())
      names.addElement(((Attribute) e.nextElement()).getAttrName());
    return names.elements();
  }


  void attachContext(DSMModel docContext)
  {
    // Resolves every attribute's reference against docContext.
    Iterator e = byName.values().iterator();
    while (e.hasNext()) {
      Attribute  a = (Attribute) e.next();
      a.resolveReference(docContext);
    }
  }

}
