/*
 * An option object holding per-cell layout figures: scale and width from a bordered control, plus
 * counts, heights, a ratio and a priority index. copyFrom overwrites a cell with another cell's
 * handler and figures, while mergeFrom adds another cell's figures into this one.
 */
package com.syrenix.generator;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.BorderedControl;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.option.ActionHandler;
import com.syrenix.engine.option.OptionBase;

public final class TableCell extends OptionBase
{  
   /**
    * The rank of each priority index (index 0 → 1, 1 → 2, 2 → 0); priorityIndex must lie between 0
    * and 2.
    */
   private static final int[] PRIORITY_ORDER = {1, 2, 0};

   float scale;
   float width;
   int rowCount = 0;
   int pageCount = 0;

   public int spanCount;
   public int lineCount = 0;
   public int minLines = 1;
   public float heightExtra;
   public int priorityIndex;
   public float totalHeight;
   public float ratio;
   public int itemCount;
   public boolean dirty = false;


   TableCell()
   {
      super();
   }


   TableCell(BorderedControl ct, float scale)
   {
      super(ct);
      this.scale = scale;
      width = ct.getBorderWidth();
      priorityIndex = ct.getIntValue(134217729);
   }


   public TableCell(ActionHandler src)
   {
      super(src);
   }


   public void setHandler(ActionHandler handler)
   {
      applyHandler(handler);
   }


   public ActionHandler getHandler()
   {
      return currentHandler();
   }


   ElementNode getContext(GeneratorContext context) throws GeneratorException
   {
      return ((SectionProvider) getHandler()).getSection().resolveContext(context);
   }


   /**
    * scale, width, spanCount and minLines are left unchanged, and dirty is cleared.
    */
   void copyFrom(TableCell source)
   {
      setHandler(source.getHandler());
      lineCount = source.lineCount;
      rowCount = source.rowCount;
      pageCount = source.pageCount;
      priorityIndex = source.priorityIndex;
      heightExtra = source.heightExtra;
      totalHeight = source.totalHeight;
      ratio = source.ratio;
      itemCount = source.itemCount;
      dirty = false;
   }


   void mergeFrom(TableCell source)
   {
      lineCount += source.lineCount;
      pageCount += source.pageCount;
      totalHeight += source.totalHeight;
      itemCount += source.itemCount;
      ratio = ArrayUtil.roundTo(ratio + source.ratio, 1);
      // The higher-ranked index wins: 0 merged with 1 becomes 1, while 0 merged with 2 stays 0.
      // rowCount and heightExtra are left unchanged.
      if (PRIORITY_ORDER[priorityIndex] < PRIORITY_ORDER[source.priorityIndex]) {
         priorityIndex = source.priorityIndex;
      }
   }
}
