/*
 * Row of table cells built from a page section's controls; maxHeight holds the tallest control's
 * border height, and lookupTarget finds the row's element through the section's layout section.
 */
package com.syrenix.generator;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.BorderedControl;
import com.syrenix.option.ActionHandler;
import com.syrenix.option.ActionNode;

import java.util.Vector;

public final class RowLayout extends ActionNode
{
   PageSection layout;

   protected LayoutContext parentContext;

   private TableCell[] cells;

   public float maxHeight;

   public int flags;

   RowLayout( LayoutContext parent, PageSection layout)
   {
      super( layout);

      this.layout = layout;

      Object[] es = layout.getControls().getItems();
      int num= layout.getControlCount(),
          ii= 0;

      parentContext = parent;
      cells = new TableCell[ num];

      float maxH,
            cellOffset= 0;

      maxH = maxHeight = 0;
      for( int i=0; i < num; i++)
      {
         BorderedControl ce = (BorderedControl)es[i];

         // Each cell starts where the previous cells end: widths 10, 20 and 30 give offsets 0, 10
         // and 30.
         TableCell cc = new TableCell( ce, cellOffset);
         cells[ii++] = cc;
         cellOffset += cc.width;

         if( maxH < ce.getBorderHeight())
            maxH = maxHeight = ce.getBorderHeight();
      }
   }

   public RowLayout( ActionHandler item, Vector vec)
   {
      super( item);
      // Cells are taken as given from the vector, which may hold only TableCell objects or toArray
      // throws ArrayStoreException; maxHeight stays 0 here.
      cells= (TableCell[])vec.toArray( new TableCell[ vec.size()]);
   }

   public TableCell[] getCells()
   {
      return cells;
   }

   /**
    * getFirstCell and getLastCell assume at least one cell; an empty row throws
    * ArrayIndexOutOfBoundsException.
    */
   public TableCell getFirstCell()
   {
      return cells[0];
   }

   public TableCell getLastCell()
   {
      return cells[ cells.length - 1];
   }

   ElementNode lookupTarget( GeneratorContext gen) throws GeneratorException
   {
      return layout.getLayoutSection().findElement( gen);
   }
}
