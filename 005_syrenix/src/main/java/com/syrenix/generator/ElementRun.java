/*
 * Holds layout figures for one element or one run of list items, and can stand for a span of
 * sibling runs in its RunGroup. When firstIndex is negative, each getter returns this object's own
 * field. Otherwise it sums or picks over owner.runs from firstIndex to lastIndex inclusive, so
 * owner must be set and both indices must be valid before such a call.
 */
package com.syrenix.generator;

import com.syrenix.render.QueryContext;
import com.syrenix.render.ElementNode;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.option.settings.DataBinding;
import com.syrenix.option.settings.ValueSource;
import com.syrenix.element.BorderedControl;

public final class ElementRun extends DataBinding
{
  /**
   * Rank of each level index, indexed by level: levels 0 to 3 rank 2, 3, 1, 0, so level 1 outranks
   * 0, which outranks 2, which outranks 3. A level outside 0 to 3 throws
   * ArrayIndexOutOfBoundsException in getLevelIndex.
   */
  static final int[] LEVEL_ORDER = { 2, 3, 1, 0 };
  
  RunGroup owner;
  float weight;
  float baseWeight;
    int startCount = 0;
    int endCount = 0;
  int runCount;
  int itemCount = 0;
  int repeatCount = 1;
  float sizeFactor;
  int levelIndex;
  
    //used w/ RunGroup:
  float widthSum;
  float heightSum;
  int countSum;
    /**
     * -1 means this run stands alone; otherwise firstIndex and lastIndex bound a span in
     * owner.runs.
     */
    int firstIndex = -1;
    int lastIndex;
    
  boolean isRun = false;
  ElementNode query;
  boolean isFlagged = false;
  
  ElementRun()
  {
  }
  
  ElementRun(BorderedControl control, float weight)
  {
    super(control);
    this.weight = weight;
    baseWeight = control.getSpaceBefore();
    levelIndex = control.getPropertyValue(134217729);
  }
  
  public ElementRun(ValueSource list, int runCount, int itemCount, int repeatCount)
  {
    super(list);
    this.runCount = runCount;
    this.itemCount = itemCount;
    this.repeatCount = repeatCount;
    isRun = true;
  }

  public void setParent(ValueSource parent)
  {
    setSource(parent);
  }
  
  public ValueSource getParent()
  {
    return getSource();
  }
  
  ElementNode resolveQuery(QueryContext ctx)
    throws GeneratorException
  {
    return ((BodyHolder) getParent()).getBody().currentElement(ctx);
  }

  public int getItemCount()
  {
    if (firstIndex < 0) {
      return itemCount;
    }
    
    int count = 0;
    ElementRun[] runs = owner.runs;
    
    for (int i = firstIndex; i <= lastIndex; i++) {
      count += runs[i].itemCount;
    }
    
    return count;
  }
  
  public int getRepeatCount()
  {
    return repeatCount;
  }

  public float getSizeFactor()
  {
    // A span takes the size factor of its first run only, not a sum.
    return (firstIndex >= 0) ? owner.runs[firstIndex].sizeFactor : sizeFactor;
  }
  
  public int getLevelIndex()
  {
    if (firstIndex < 0) {
      return levelIndex;
    }
     
    ElementRun[] runs = owner.runs;
    int i = firstIndex;
    int level = runs[i].levelIndex;
    int maxOrder = LEVEL_ORDER[level];
    
    // The post-increment tests i before advancing, so the body sees firstIndex+1 through
    // lastIndex. Example: levels 0, 2, 1 give ranks 2, 1, 3, so level 1 is returned; on a tie the
    // earlier run wins.
    while (i++ < lastIndex) {
      int level2 = runs[i].levelIndex;
      int order = LEVEL_ORDER[level2];
      
      if (maxOrder < order) {
        maxOrder = order;
        level = level2;
      }
    }       

    return level;
  }

  public float getWidthSum()
  {
    if (firstIndex < 0) {
      return widthSum;
    }
    
    float width = 0;
    ElementRun[] runs = owner.runs;
    
    for (int i = firstIndex; i <= lastIndex; i++) {
      width += runs[i].widthSum;
    }

    return width;
  }

  public float getHeightSum()
  {
    if (firstIndex < 0) {
      return heightSum;
    }
    
    float height = 0;
    ElementRun[] runs = owner.runs;
    
    for (int i = firstIndex; i <= lastIndex; i++) {
      height += runs[i].heightSum;
    }

    // Only the height sum is passed through ArrayUtil.roundTo with 1; the width and count sums are
    // returned as summed.
    return ArrayUtil.roundTo(height, 1);
  }

  public int getCountSum()
  {
    if (firstIndex < 0) {
      return countSum;
    }
    
    int count = 0;
    ElementRun[] runs = owner.runs;
    
    for (int i = firstIndex; i <= lastIndex; i++) {
      count += runs[i].countSum;
    }
    
    return count;
  }

  public boolean isRun()
  {
    return isRun;
  }

  public boolean isFlagged()
  {
    return isFlagged;
  }
}
