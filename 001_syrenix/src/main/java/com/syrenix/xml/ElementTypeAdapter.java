package com.syrenix.xml;

import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMResource;

/**
 * Exposes an element type as a resource whose path is its display name. It has no entries, so
 * getEntries returns null.
 */
public final class ElementTypeAdapter implements DSMResource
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
}
