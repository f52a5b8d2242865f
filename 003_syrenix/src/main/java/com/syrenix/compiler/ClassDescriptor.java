/*
 * Describes one class for documentation and method lookup. Its display name is the short type
 * name. The constructor walks each resource map in order, loading documentation under "type.<class
 * name>" and appending whatever method-name list that map declares. readMethodList is static, so
 * the same key lookup can be used without a descriptor.
 */
package com.syrenix.compiler;

import com.syrenix.api.flexquery.TypeCodes;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Holds essential information about a declaring class and list of its declared methods
 */
public final class ClassDescriptor extends DocumentedItem implements Comparable
{
  private Class type;   //* described class

  /**
   * Stays null rather than empty when no resource map declares methods, so callers must test for
   * null.
   */
  Vector methods = null;   //* declared method names
  
  

  ClassDescriptor(Class classType, Vector resources)
  {
    super(TypeUtils.getShortTypeName(classType));
    type = classType;
    
    String classKey = "type." + ArrayUtil.className(type, false);
    HashMap resourceItem;
    Vector list, methodList = new Vector();
    for (Enumeration en = resources.elements(); en.hasMoreElements();)
    {
      resourceItem = (HashMap)en.nextElement();
      
      loadDocs(resourceItem, classKey);
      
      list = readMethodList(classType, resourceItem);
      if (list != null)
        methodList.addAll(list);
    }
   
    if (!methodList.isEmpty())
      methods = methodList;
  }
  
  
  public int compareTo(Object o)
  {
    // Orders descriptors by name, ignoring case; passing anything other than a ClassDescriptor
    // throws ClassCastException.
    return name.compareToIgnoreCase(((ClassDescriptor)o).name);
  }
  
  
  public Class getType() { return type; }
  
  
  static Vector readMethodList(Class classType, HashMap resourceItem)
  {
    String key = StringUtils.format("type.%1%.methods", 
                     ArrayUtil.className(classType.isArray() ? TypeCodes.OBJECT_ARRAY_TYPE : classType, true));
    String list = (String)resourceItem.get(key); //* see if method list has been defined

    if (list != null)
    {
      Vector names = StringUtils.splitOnCharTrimmed(list, ';');
      // A defined key whose list splits into no names is treated the same as a missing key, and
      // null is returned.
      if (!names.isEmpty())
        return names;
    }

    return null;
  }
  
}
