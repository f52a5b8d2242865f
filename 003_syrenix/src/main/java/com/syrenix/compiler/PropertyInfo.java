package com.syrenix.compiler;

import com.syrenix.api.flexquery.ArgumentDescriptor;
import com.syrenix.api.flexquery.ValueAssigner;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.util.HashMap;
import java.util.Vector;

/**
 * Property descriptor.
 */
public final class PropertyInfo extends ParamSignature implements Comparable
 {
  /**
   * Constructor. Signature of property is defined by parameter types.
   */
  PropertyInfo(ValueAssigner accessor, Class ownerType, ArgumentDescriptor property, Class[] params)
   {
    // Null or empty params are replaced with the default context classes by the superclass.
    super(property.name, params);
    this.accessor = accessor;
    this.property = property;
    this.ownerType = ownerType;
   }

  /**
   * Overridden method to compare the objects for equality.
   */
  public boolean equals(Object obj)
   {
    if(!(obj instanceof PropertyInfo))
     return false;

    if(!super.equals(obj))
     return false;

    // The same name and parameters under a different owner type make a different property. Owner
    // classes are compared by identity.
    if(this.ownerType != ((PropertyInfo)obj).ownerType)
     return false;

    return true;
   }

  /**
   * Comparison of two properties by owner types and property index.
   */
  public int compareTo(Object obj)
   {
    // Only another PropertyInfo can be compared.
    PropertyInfo helper = (PropertyInfo)obj;
    // Sorted by the owner class's description text, then by property index; two properties of one
    // owner with indexes 3 and 5 sort 3 first.
    int comparison = ArrayUtil.className(ownerType, true).compareTo(
                     ArrayUtil.className(helper.ownerType, true));

    if(comparison == 0)
     comparison = this.getIndex() - helper.getIndex();

    return comparison;
   }

  /**
   * Returns owner type.
   */
  Class getOwnerType()
   {
    return ownerType;
   }

  /**
   * Checks if this property can be assigned to values of passed type.
   */
  boolean acceptsType(Class type)
   {
    // True for values of the owner type or any of its subtypes.
    return ownerType.isAssignableFrom(type);
   }

  /**
   * Checks if owner type of this property is a proper supertype of the other property's owner type.
   */
  boolean isMoreSpecificThan(PropertyInfo helper)
   {
    Class t1 = this.ownerType;
    Class t2 = helper.ownerType;
    // For example, owner Object against owner String gives true. Equal owners give false.
    return t1.isAssignableFrom(t2) && !t2.isAssignableFrom(t1);
   }

  /**
   * Returns property value accessor.
   */
  ValueAssigner getAccessor()
   {
    return accessor;
   }

  /**
   * Accessor method: returns property index.
   */
  public int getIndex()
   {
    return property.index;
   }

  /**
   * Accessor method: returns property value type.
   */
  public Class getPropertyType()
   {
    return property.type;
   }

  /**
   * Accessor method: checks for write access.
   */
  public boolean isWritable()
   {
    // Flag bit 2 means writable and bit 1 means readable; the two are independent.
    return (property.flags & 2) != 0;
   }

  /**
   * Accessor method: checks for read access.
   */
  public boolean isReadable()
   {
    return (property.flags & 1) != 0;
   }

  /**
   * Returns owner type.
   */
  public Class getDeclaringType()
   {
    return ownerType;
   }


  /********************************************************************************************
   * Implementation of abstract method.
   ********************************************************************************************/

  protected void loadMethods(Vector sources)
   {
    // The key reads "type.<owner>.property.<name>.methods", and its value is a ';'-separated list.
    String base = StringUtils.format("type.%1%.property.%2%",
                                       ArrayUtil.className(ownerType, false),
                                       name);

    String key = base + ".methods";
    Vector result = new Vector();

    // Sources are scanned from last to first, so lists from later sources come earlier in the
    // result. Docs are loaded from every source.
    for(int i = sources.size(); --i >= 0; )
     {
      HashMap source = (HashMap)sources.get(i);
      loadDocs(source, base);
      String methods = (String)source.get(key);

      if(methods != null)
       {
        Vector list = StringUtils.splitOnCharTrimmed(methods, ';');

        if(list != null)
         result.addAll(list);
       }
     }

    // An empty result is stored as null, never as an empty vector.
    methods = (result.isEmpty()) ? null : result;
   }


  /********************************************************************************************
   * Internal data.
   ********************************************************************************************/

  /**
   * Assigner object.
   */
  private ValueAssigner accessor = null;

  /**
   * Property in specified owner type.
   */
  ArgumentDescriptor property;

  /**
   * Property owner type.
   */
  Class ownerType;

  /**
   * Methods listed for this property in the loaded sources.
   */
  Vector methods = null;

 }
