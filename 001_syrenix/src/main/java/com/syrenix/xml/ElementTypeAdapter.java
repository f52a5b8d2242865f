package com.syrenix.xml;

import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMFacet;
import com.syrenix.api.dsm.DSMResource;

/**
 * Exposes an element type as a resource whose path is its display name. It has no entries, so
 * getEntries returns null.
 */
public final class ElementTypeAdapter implements DSMResource, DSMFacet
{
  private DSMElementType elementType;

  ElementTypeAdapter(DSMElementType elementType)
  {
    this.elementType = elementType;
  }

  DSMElementType getElementType()
  {
    return elementType;
  }
  
  /**
   * @implements DSMResource.getPath
   */
  public String getPath()
  {
    return elementType.getDisplayName();
  }

  /**
   * @implements DSMResource.getEntries
   */
  public String[] getEntries()
  {
    return null;
  }

  // DSMFacet: a child element entry of a content model

  /**
   * The global (display) name of the child type, by which the type registry finds it.
   */
  public String getKeyName()
  {
    return elementType.getDisplayName();
  }

  public Object[] getOptions()
  {
    return new Object[] {elementType};
  }

  public String getName()
  {
    return elementType.getIdentifier();
  }

  public int getKind()
  {
    return elementType.getKind();
  }

  /**
   * A child entry has no default value.
   */
  public Object getDefault()
  {
    return null;
  }

  public int getKindCode()
  {
    return getKind();
  }

  /**
   * Every entry of a content model is a declared member of its type.
   */
  public boolean isRequired()
  {
    return true;
  }
}
