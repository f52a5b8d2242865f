/*
 * Handles one table row. It parses the row's bgcolor, align and valign, and while active turns
 * each th or td into a TableCellHandler in cells that becomes the parser's handler. The tr end tag
 * returns control to the parent handler. TableBuilder.buildGrid reads cells and rowSpanHeight.
 */
package com.syrenix.html.element;

import com.syrenix.ui.SortableVector;

import java.awt.Color;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * HTML &lt;table&gt; &lt;tr&gt; element.
 */
public final class TableRow extends ElementHandler {

   /**
    * Holds the cell handlers in document order.
    */
   SortableVector cells = new SortableVector();
   /**
    * TableBuilder raises this by the colSpan of each cell in the rows above that spans down into
    * this row.
    */
   int rowSpanHeight = 0;
   private boolean header = false;
   private Color bgColor = null;

   /**
    * These use -1 for a missing or unrecognized value, as returned by the HtmlParser helpers.
    */
   int align;
   int valign;

   TableRow(TableBuilder tb, MutableAttributeSet set) {
      super(tb);
      bgColor = HtmlParser.parseColor((String)set.getAttribute(HTML.Attribute.BGCOLOR));
      align = HtmlParser.parseAlign((String)set.getAttribute(HTML.Attribute.ALIGN));
      valign = HtmlParser.parseVAlign((String)set.getAttribute(HTML.Attribute.VALIGN));
   }

   protected void startTag(HTML.Tag tag, MutableAttributeSet set) {
      if (tag == HTML.Tag.TH) {
         // Once any th is seen the flag stays set for the whole row.
         header = true;
         TableCellHandler tch = new TableCellHandler(this, tag, set);
         cells.add(tch);
         context.setHandler(tch);
      }
      else if (tag == HTML.Tag.TD) {
         TableCellHandler tch = new TableCellHandler(this, tag, set);
         cells.add(tch);
         context.setHandler(tch);
      }
   }

   /**
    * Other end tags are ignored.
    */
   protected void endTag(HTML.Tag tag) {
      if (tag == HTML.Tag.TR) {
         context.setHandler(parent);
      }
   }

   /**
    * A null bgColor falls through to the superclass, alignments of -1 give null, and the header
    * flag always gives a Boolean.
    */
   public Object getProperty(int key) {
      switch (key) {
         case 136314881: // background color
            if (bgColor != null) return bgColor;
            break;

         case 135266305: // horizontal alignment
            return align>=0 ? new Integer(align) : null;

         case 135266306: // vertical alignment
            return valign>=0 ? new Integer(valign) : null;

         case 123731970: // row contains a <th> cell
            return header ? Boolean.TRUE : Boolean.FALSE;

         default:
            return super.getProperty(key);
      }
      return super.getProperty(key);
   }

   /**
    * Answers the same way as getProperty: background only when set, alignments only when not -1,
    * the header key always.
    */
   public boolean hasProperty(int key) {
      switch (key) {
         case 136314881:
            if (bgColor != null) return true;
            break;

         case 135266305:
            return align>=0;

         case 135266306:
            return valign>=0;

         case 123731970:
            return true;

         default:
            return super.hasProperty(key);
      }
      return super.hasProperty(key);
   }
}
