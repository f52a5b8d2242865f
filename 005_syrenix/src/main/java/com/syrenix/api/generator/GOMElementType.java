package com.syrenix.api.generator;

import com.syrenix.api.dsm.DSMElementType;

/**
 * This interface provides descriptive information about an element type of the
 * GOM.
 */

public interface GOMElementType
{
  /**
   * Four separate name accessors: getName, getGlobalName, getDisplayName and getPrintName. None is
   * declared to equal another.
   */
  public static final Class CLASS = GOMElementType.class;
  /**
   * Class of GOMElementType[], the type returned by getBaseTypes.
   */
  public static final Class ARRAY = GOMElementType[].class;

  /** returns the name of this element type */

  public String getName();

  /** returns the global name of this element type */

  public String getGlobalName();

  /** returns the name of this element type as it should be displayed to users */
  public String getDisplayName();

  /** returns the print name of this element type */

  public String getPrintName();

  /** returns true if this is a local element type */

  public boolean isLocal();

  /** returns true if this is an abstract element type */

  public boolean isAbstract();

  /** returns the corresponding DSM element type */

  public DSMElementType getDSMElementType();

  /** returns the base types of this element type */

  public GOMElementType[] getBaseTypes();

  //----- UI support

  /** returns the name of the large icon for this element type */

  public String getBigIconName();

  /** returns the name of the small icon for this element type */

  public String getSmallIconName();
}
