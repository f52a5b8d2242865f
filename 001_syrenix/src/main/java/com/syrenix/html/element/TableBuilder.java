/*
 * Collects the rows and cells of an HTML table during parsing and renders them when the block
 * closes. enterBlock makes this builder the parser's handler, each tr creates a TableRow that
 * takes over as handler, and the table end tag asks the parent view to close this child. exitBlock
 * runs emitLayout. buildGrid maps cells with their row and column spans onto a rectangular grid,
 * and emitLayout renders each resulting cell through a new HtmlBlockView. Table attributes are
 * parsed once in the constructor and exposed through getProperty and hasProperty keys.
 */
package com.syrenix.html.element;

import com.syrenix.generator.core.BlockRenderer;
import com.syrenix.generator.core.ColumnsLayout;
import com.syrenix.generator.core.Dimensions;
import com.syrenix.generator.core.ElementNode;
import com.syrenix.generator.core.LayoutCell;
import com.syrenix.generator.core.TableLayout;
import com.syrenix.ui.SortableVector;
import com.syrenix.ui.StringUtils;
import com.syrenix.api.generator.GeneratorException;

import java.awt.Color;
import java.util.Vector;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Builds the <U>Table Model</U> component for the HTML &lt;table&gt; element.
 */
public final class TableBuilder extends ElementHandler {

   /**
    * Holds the TableRow handlers in document order.
    */
   private SortableVector rows = new SortableVector();
   /**
    * Taken from the WIDTH attribute, with 0 meaning none.
    */
   private int width = 0;
   private boolean border = false;
   /**
    * These defaults stay when the attribute is absent or fails to parse.
    */
   private int cellSpacing = 2;
   private int cellPadding = 1;
   private Color bgColor = null;

   TableBuilder(HtmlBlockView converter, MutableAttributeSet set) {
      super(converter);
      setFormat(context.context.getFormat());
      parseAttributes(set);
   }

   protected void enterBlock(boolean cursorActive) {
      context.setHandler(this);
   }

   protected void exitBlock(boolean cursorVisible) {
      emitLayout();
   }

   /**
    * Only tr is handled here; every other start tag is ignored.
    */
   protected void startTag(HTML.Tag tag, MutableAttributeSet set) {
      if (tag == HTML.Tag.TR) {
         TableRow tr = new TableRow(this, set);
         rows.add(tr);
         context.setHandler(tr);
      }
   }

   protected void endTag(HTML.Tag tag) {
      if (tag == HTML.Tag.TABLE) {
         ((HtmlBlockView)parent).closeChild();
      }
   }

   /**
    * Rows are scanned in order, so a row's rowSpanHeight already includes spans from the rows
    * above before it is compared.
    */
   private TableLayout buildGrid() {

      Object[] rowsArray = rows.getElementData();
      int rcount = rows.size();

      // maxColumns is the largest rowSpanHeight seen. Each cell spanning k rows adds its colSpan
      // to the rowSpanHeight of the k-1 rows below it, clipped at the last row.
      int maxColumns = 0;
      for (int i = 0; i < rcount; i++) {
         TableRow tr = (TableRow)rowsArray[i];
         if (maxColumns < tr.rowSpanHeight) {
            maxColumns = tr.rowSpanHeight;
         }
         Object[] cellsArray = tr.cells.getElementData();
         int count = tr.cells.size();
         for (int j = 0; j < count; j++) {
            TableCellHandler tch = (TableCellHandler)cellsArray[j];
            int width = tch.colSpan;
            int height = tch.rowSpan;
            for (int k = 1; k < height; k++) {
               if ((i+k) >= rcount) break;
               ((TableRow)rowsArray[i+k]).rowSpanHeight += width;
            }
         }
      }

      // The second pass places each cell at the current column over colSpan by rowSpan slots. It
      // stops widening at an occupied slot and then skips occupied columns. For example, a row
      // with A spanning 2 columns then B, and 3 columns in all, becomes [A, A, B].
      TableCellHandler[][] grid = new TableCellHandler[rcount][maxColumns];
      for (int i = 0; i < rcount; i++) {
         TableRow tr = (TableRow)rowsArray[i];
         int column = 0;
         Object[] cellsArray = tr.cells.getElementData();
         int count = tr.cells.size();
         for (int j = 0; j < count; j++) {
            TableCellHandler tch = (TableCellHandler)cellsArray[j];
            // Records the index of the cell's first row, which later decides where its stretch
            // applies.
            tch.pendingWidth = i;
            int width = tch.colSpan;
            int height = tch.rowSpan;
            int k = 0;
            while (k < width) {
               if (grid[i][column+k] != null) {
                  break;
               }
               for (int l = 0; l < height; l++) {
                  if ((i+l) >= rcount) break;
                  grid[i+l][column+k] = tch;
               }
               k++;
            }
            column += k;
            while (column < maxColumns) {
               if (grid[i][column] == null) {
                  break;
               }
               column++;
            }
         }
      }

      // Every column starts with width 1f.
      Dimensions[] dimensions = new Dimensions[maxColumns];
      for (int ii = 0; ii < maxColumns; ii++) {
         Dimensions dim = new Dimensions();
         dim.width = 1f;
         dimensions[ii] = dim;
      }

      // One filler handler is created only when an empty slot first appears and is shared by all
      // empty slots.
      TableCellHandler vcell = null;
      SortableVector rowsVector = new SortableVector(rcount);
      Vector columnsVector = new Vector(maxColumns);
      TableCellHandler tch;
      LayoutCell lc;
      for (int i = 0; i < rcount; i++) {
         columnsVector.clear();
         int column = 0;
         while (column < maxColumns) {
            tch = grid[i][column];
            if (tch != null) {
               lc = new LayoutCell(tch);
               // The row span is set as stretch only on the cell's first row, and the rows it
               // continues into get 0.
               lc.stretch = tch.pendingWidth == i ? tch.rowSpan : 0;
            } else {
               if (vcell == null) {
                  vcell = new TableCellHandler(this);
               }
               lc = new LayoutCell(vcell);
            }
            lc.index = column;
            // The span extends while the next slots hold the same handler. Empty slots compare
            // null to null, so [A, A, null, null] yields A at index 0 spanning 2 and one filler at
            // index 2 spanning 2.
            while (++column < maxColumns) {
               if (grid[i][column] != tch) {
                  break;
               }
            }
            lc.columnSpan = column-lc.index;
            columnsVector.add(lc);
         }
         TableRow tr = (TableRow)rowsArray[i];
         rowsVector.add(new ColumnsLayout(tr, columnsVector));
      }

      return new TableLayout(this, dimensions, rowsVector);
   }

   private void emitLayout() {
      TableLayout layout = buildGrid();
      // The parent section supplies the renderer that receives the whole table layout.
      BlockRenderer cursor = (BlockRenderer)parent.section.createChild(3);
      cursor.setBlock(layout);

      try {
         // GeneratorException here and from finish() is dropped, and rendering carries on.
         cursor.beforeChildren();
      } catch (GeneratorException ignore) { }
      cursor.beginGroup();

      SortableVector rowsVector = layout.getRows();
      Object[] columnsArray = rowsVector.getElementData();
      int rcount = layout.getRowCount();

      for (int i = 0; i < rcount; i++) {
         ColumnsLayout cols = (ColumnsLayout)columnsArray[i];
         cursor.openSection(cols);

         LayoutCell[] cells = cols.getColumns();
         int count = cells.length;
         for (int j = 0; j < count; j++) {
            LayoutCell lc = cells[j];
            TableCellHandler tch = (TableCellHandler)lc.getFrame();
            cursor.setFrame(tch);
            // The flags mark the first and the last cell of the row.
            cursor.emitItem(lc, (j+1)==1, (j+1)==count);
            ElementNode node = (ElementNode)cursor.createChild(1);
            node.setWidth(cursor.measureWidth());
            node.setFormat(context.context.getFormat());
            // Each cell renders into a fresh node sized to the measured width. onFinish runs
            // unless both low bits of the render result are set.
            if ((tch.render(new HtmlBlockView(context, node, tch.align))&3) != 3) {
               cursor.onFinish();
            }
            cursor.finishItem();
         }

         cursor.closeSection();
      }

      cursor.endGroup();
      try {
         cursor.finish();
      } catch (GeneratorException ignore) { }
   }

   /**
    * The width is parsed as a percentage float with a 0 default and truncated to int. A border
    * counts only when the integer is positive. Negative spacing or padding is clamped to 0, and a
    * missing or invalid bgcolor leaves null.
    */
   private void parseAttributes(MutableAttributeSet set) {
      String value;
      if ((value = (String)set.getAttribute(HTML.Attribute.WIDTH)) != null) {
         width = (int)StringUtils.parsePercentageFloat(value, 0f);
      }

      if ((value = (String)set.getAttribute(HTML.Attribute.BORDER)) != null) {
         try {
            border = Integer.parseInt(value) > 0;
         }
         catch (NumberFormatException ignore) { }
      }

      if ((value = (String)set.getAttribute(HTML.Attribute.CELLSPACING)) != null) {
         try {
            cellSpacing = Integer.parseInt(value);
            if (cellSpacing < 0) cellSpacing = 0;
         }
         catch (NumberFormatException ignore) { }
      }

      if ((value = (String)set.getAttribute(HTML.Attribute.CELLPADDING)) != null) {
         try {
            cellPadding = Integer.parseInt(value);
            if (cellPadding < 0) cellPadding = 0;
         }
         catch (NumberFormatException ignore) { }
      }

      bgColor = HtmlParser.parseColor((String)set.getAttribute(HTML.Attribute.BGCOLOR));
   }

   public Object getProperty(int key) {
      // The high bits select a key group. The three groups listed answer only for bordered tables,
      // and their low byte picks the item.
      switch (key & 0x7ff00000) {
         case 105906176:
         case 121634816:
         case 137363456:
            // available only when the table has a border
            if (!border) {
               return null;
            }
            // For example, cellSpacing 1 gives 2 for item 1 and 0 for item 2. cellSpacing 0 gives
            // 1 and 1, and any other spacing gives 1 and 0.
            switch (key & 0xff) {
               case 1:
                  return new Integer(cellSpacing == 1 ? 2 : 1);

               case 2:
                  return new Integer(cellSpacing == 0 ? 1 : 0);

               case 3:
                  return Color.gray;

               default:
                  return super.getProperty(key);
            }

         default:
            switch (key) {
               case 100663297:
                  // This key gives 1 when a width was set and 0 otherwise.
                  return new Integer(width>0 ? 1 : 0);

               case 100663298:
                  return new Integer(width);

               case 100663299:
                  // This key is answered by the parent under another key.
                  return parent.getProperty(67108867);

               case 100663300:
                  return Boolean.TRUE;

               case 101711874: // cell spacing
               case 101711875:
                  // Both spacing keys are suppressed for a bordered table with spacing 1.
                  if (border && cellSpacing == 1) {
                     return null;
                  }
                  // The scaled value goes through units.convert, so the default spacing of 2
                  // enters as 0.75.
                  return new Float(units.convert(cellSpacing*0.375f));

               case 102760450: // cell padding
               case 102760451:
                  // The default padding of 1 enters units.convert as 0.75.
                  return new Float(units.convert(cellPadding*0.75f));

               case 136314881: // background color
                  return bgColor;

               default:
                  return super.getProperty(key);
            }
      }
   }

   /**
    * Mirrors getProperty: the border groups exist only with a border, the width only when
    * positive, one key follows the parent, and unknown keys go to the superclass.
    */
   public boolean hasProperty(int key) {
      switch (key & 0x7ff00000) {
         case 105906176:
         case 121634816:
         case 137363456:
            return border;

         default:
            switch (key) {
               case 100663297:
               case 100663300:
                  return true;

               case 100663298:
                  return width>0;

               case 100663299:
                  return parent.hasProperty(67108867);

               case 101711874:
               case 101711875:
               case 102760450:
               case 102760451:
               case 136314881:
                  return true;

               default:
                  return super.hasProperty(key);
            }
      }
   }
}
