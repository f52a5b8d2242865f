/*
 * Named group of template functions and int ids, created by GenerationContext.getNamespace with a
 * template base name as its key. ids holds count distinct values, and addFunction numbers each
 * added link in the order it was added.
 */
package com.syrenix.generator;

import com.syrenix.ui.ArrayUtil;

import java.util.HashMap;

public final class Namespace
{
  public String name;
  String key;
  public int[] ids;
  /**
   * Number of valid entries at the start of ids; ids stays null until the first addId.
   */
  public int count = 0;

  int nextIndex = 0;

  private HashMap functions = null;

  Namespace(String name, String key)
  {
    this.name = name;
    this.key = key;
  }

  void addId(int id)
  {
    // Starts with room for 4 ids. A duplicate id is ignored after a linear scan, and a full array
    // doubles; for example, the fifth distinct id grows it from 4 to 8.
    if (this.count == 0)
    {
      this.ids = new int[4];
      this.ids[0] = id;
      this.count = 1;
    }
    else
    {
      int i = this.count;
      while (--i >= 0)
      {
        if (this.ids[i] == id)
        {
          return;
        }
      }
      if (this.count >= this.ids.length)
      {
        this.ids = ArrayUtil.resize(this.ids, this.ids.length * 2);
      }

      this.ids[(this.count++)] = id;
    }
  }

  final boolean hasFunction(String key)
  {
    return (this.functions != null) && (this.functions.containsKey(key));
  }

  public final ChainLink getFunction(String key)
  {
    return this.functions != null ? (ChainLink)this.functions.get(key) : null;
  }

  /**
   * A link replaces any earlier one with the same key, yet order still advances, starting at 1.
   */
  public final void addFunction(ChainLink link)
  {
    if (this.functions == null)
      this.functions = new HashMap();
    this.functions.put(link.key, link);

    link.order = (++this.nextIndex);
  }
}
