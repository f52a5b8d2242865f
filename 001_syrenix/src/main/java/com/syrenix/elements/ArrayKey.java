package com.syrenix.elements;

import com.syrenix.api.dsm.DSMResource;
import com.syrenix.ui.StringUtils;

import java.util.Arrays;

/**
 * Key made of the entries of a DSM path; two keys are equal when
 * all their entries are equal.
 */
public final class ArrayKey
{
  public String[] parts;


  /**
   * Constructor.
   *
   * @param path element field DSM path.
   */
  public ArrayKey(DSMResource path)
  {
    parts = path.getEntries();
    // A null entry list becomes an empty array. Two keys built from entry-less paths are equal.
    if (parts == null) parts = StringUtils.EMPTY_ARRAY;
  }


  public boolean equals(Object other)
  {
    return other instanceof ArrayKey && Arrays.equals(parts, ((ArrayKey) other).parts);
  }


  public int hashCode()
  {
    return Arrays.hashCode(parts);
  }

}
