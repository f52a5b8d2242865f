/*
 * Holds the child blocks of an area opened by "<AREA>" and closed by "</AREA>", using the list and
 * parsing support of CompositeBlock. parseChildren fills the list through ElementReader. The type
 * scans look for children of element type 13, and property lookups are forwarded to the parent
 * block. copyWith builds a copy that takes the supplied parent.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.SortableVector;

import java.io.IOException;

public class AreaBlock extends CompositeBlock
{

  public AreaBlock(Copyable parent)
  {
    super(parent,"<AREA>","</AREA>", -1176243778);
  }

  private AreaBlock(Copyable parent, AreaBlock source)
  {
    super(parent, source);
  }

  public CompositeBlock copyWith(Copyable parent)
  {
    return new AreaBlock(parent, this);
  }

  public SortableVector getChildList()
  {
    return children;
  }

  public int getChildCount()
  {
    return children.size();
  }

  public boolean acceptsElement(TemplateElement t)
  {
    return acceptsChild(t);
  }

  public void insertChild(TemplateElement t, int index)
  {
    insertChild((BlockElement) t, index);
  }

  /**
   * The range is clamped to the list, so a negative start or an oversized end is harmless. For
   * example, (-5, MAX_VALUE) over three children scans indexes 0 to 2. An empty list gives end -1,
   * so nothing is scanned and the result is false.
   */
  public boolean containsTypeInRange(int start, int end)
  {
    start = Math.max(start, 0);
    end = Math.min(end, children.size()-1);
    Object[] elements = children.getElementData();
    for(int i = start; i <= end; i++)
      if(((TemplateElement) elements[i]).getElementType() == 13)
        return true;
    return false;
  }

  public boolean containsAnyType()
  {
    return containsTypeInRange(0, Integer.MAX_VALUE);
  }

  public int getParentLevel()
  {
    int level = super.getParentLevel();
    if(level == 3) return 8;
    return level;
  }

  public Object getValue(int h)
  {
    BlockElement ds = (BlockElement) getParent();
    // Property group bits of the key
    int kind = h & 0x7ff00000;
    // Only keys in this one group are affected, and only while the parent's default type is 13 and
    // its element type is 8; in that case the answer is null instead of the parent's value.
    if(kind == 0x2400000 && ds.getDefaultType() == 13 && ds.getElementType() == 8) 
      return null;
    return ds.getValue(h);
  }

  public boolean hasTarget()
  {
    return getTarget() != null;
  }

  public void parseChildren(ElementReader input) throws TemplateException, IOException
  {
    int h;
    // The loop stops at either of two stop keys, and the stop key is consumed. The second stop key
    // is the same key that AreaSection.readProperty uses to start this method.
    while ((h = input.readKey()) != -1176243778 && h != 1780289173)
    {
      // Keys that parseToken handles are consumed by it. Any other key must be the opening key of
      // a registered block; readBlock reads that block up to its closing key, and the block is
      // appended in file order.
      if(!parseToken(h, input))
      {
        BlockElement r = input.readBlock(this, h);
        children.add(r);
      }
    }
  }
  
}
