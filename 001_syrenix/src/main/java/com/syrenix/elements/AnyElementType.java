/*
 * Wildcard element type that accepts every element and every child, and leaves the choice of a
 * concrete type for an element to the registry's resolveType. Its inner WildcardType supplies the
 * fixed identifier and HTML documentation that DsmTypeDef returns as a definition's element type.
 */
package com.syrenix.elements;

import com.syrenix.api.dsm.AbstractDSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.generator.core.GOMElementImpl;
import com.syrenix.ui.FileUtil;

import java.util.Iterator;

/**
 * 'Any' element - wild card element type.
 */
public final class AnyElementType
extends ElementType
{
  AnyElementType(DSMModel cxt, WildcardType schema)
  throws DSMException
  {
    super(cxt, schema);
    // The inherited map is the same object as the child map, so whatever resolveInheritance puts
    // in childMap is also seen as inherited.
    this.inheritedMap = this.childMap;
  }

  void resolveInheritance()
  {
    // The wildcard registers itself under its own global name only when the registry is case
    // sensitive.
    if (registry.caseSensitive)
      childMap.put(getGlobalName(), new ElementGroup(this, ElementGroup.KIND_PLAIN));
  }


  public boolean isAny() {  return true;  }

  boolean matchesElement(GOMElementImpl elem) {  return true;  }

  public ElementType matchElement(GOMElementImpl elem)
  throws DSMException
  {
    return registry.resolveType(elem);
  }


  public boolean hasChild(ElementType pattern) {  return true;  }

  public boolean inheritsFrom(ElementType pattern) {  return false;  }

  /**
   * Unlike isCompatibleWith, which accepts anything, type compatibility holds only with this very
   * instance.
   */
  public boolean isCompatibleWithType(ElementType elem) {  return elem == this;  }

  public boolean isCompatibleWith(ElementType elem) {  return true;  }

  public boolean isRecursive() {  return false;  }


  public Iterator iterateMatching(boolean includeLocal)
  {
    return registry.getSortedTypes(includeLocal);
  }


  public static final class WildcardType
  extends AbstractDSMElementType
  {
    public String getIdentifier()    {  return "<ANY>";  }

    public String getDocumentation() // description loaded from an HTML resource
    {
      return FileUtil.readResourceAsString(
                getClass(), "/com/syrenix/resources/doc/refs/wildcard_et.htm");
    }
  }

}
