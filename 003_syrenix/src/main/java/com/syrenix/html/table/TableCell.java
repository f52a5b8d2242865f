package com.syrenix.html.table;

import com.syrenix.ui.ArrayUtil;

import java.awt.Color;
import java.util.Vector;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

/**
 * View for TD and TH elements. The content of the cell is buffered as parser events while the
 * table is read, and replayed into a body view when the table is laid out.
 * @see TableElement
 */
final class TableCell extends BaseView {

   /**
    * The tag that opened the cell, or null for the pseudo cell that fills the gaps of the grid.
    */
   private HTML.Tag tag = null;

   /**
    * Nesting depth of further tags equal to {@link #tag} inside the cell.
    */
   private int tagDepth = 0;

   /**
    * How many columns the cell spans.
    */
   int colSpan = 1;

   /**
    * How many rows the cell spans.
    */
   int rowSpan = 1;

   /**
    * The index of the row the cell starts in.
    */
   int rowIndex;

   /**
    * The buffered content events of the cell, replayed by {@link #layoutIn(BodyView)}.
    */
   private Vector items = new Vector();

   /**
    * The background color of the cell, if any.
    */
   private Color bgColor = null;

   /**
    * The horizontal alignment of the cell, defaulting to the row's.
    */
   int align;

   /**
    * The vertical alignment of the cell, defaulting to the row's.
    */
   private int valign;

   /**
    * Creates the cell for a TD or TH tag of a row.
    *
    * @param row The row of the cell.
    * @param tag The tag that opened the cell.
    * @param attributes The attributes of that tag.
    */
   TableCell(TableRow row, HTML.Tag tag, MutableAttributeSet attributes) {
      super(row);
      this.tag = tag;

      String value;
      if ((value = (String) attributes.getAttribute(HTML.Attribute.COLSPAN)) != null) {
         try {
            // Zero and negative spans become 1; a value that is not a number keeps 1.
            colSpan = Integer.parseInt(value.trim());
            if (colSpan <= 0) {
               colSpan = 1;
            }
         } catch (NumberFormatException e) {
         }
      }
      if ((value = (String) attributes.getAttribute(HTML.Attribute.ROWSPAN)) != null) {
         try {
            rowSpan = Integer.parseInt(value.trim());
            if (rowSpan <= 0) {
               rowSpan = 1;
            }
         } catch (NumberFormatException e) {
         }
      }

      // The row counts the columns its cells span.
      row.columnCount += colSpan;

      bgColor = HtmlDocumentReader.parseColor((String) attributes.getAttribute(HTML.Attribute.BGCOLOR));
      // The row's alignment applies when the cell has none of its own; without both, TH is
      // centered and TD left-aligned.
      if ((align = HtmlDocumentReader.parseHorizontalAlign((String) attributes.getAttribute(HTML.Attribute.ALIGN))) < 0
            && (align = row.align) < 0) {
         align = (tag == HTML.Tag.TH) ? 1 : 0;
      }
      // The HTML default is the middle.
      if ((valign = HtmlDocumentReader.parseVerticalAlign((String) attributes.getAttribute(HTML.Attribute.VALIGN))) < 0
            && (valign = row.valign) < 0) {
         valign = 1;
      }
   }

   /**
    * Creates an empty cell for the positions of the grid that no cell covers. It has no tag, adds
    * no columns to any row and keeps the alignments 0.
    */
   TableCell(TableElement table) {
      super(table);
   }

   /**
    * Buffers text.
    */
   protected void appendText(String text) {
      items.add(new CellItem(CellItem.TEXT, null, null, text));
   }

   /**
    * Buffers an opening tag.
    */
   protected void startTag(HTML.Tag elem, MutableAttributeSet attributes) {
      // Nested tags equal to the cell's tag are counted, so that their end tags do not end the
      // cell.
      if (elem == tag) {
         tagDepth++;
      }
      items.add(new CellItem(CellItem.START_TAG, elem, attributes, null));
   }

   /**
    * Buffers a closing tag; the cell's own end tag gives the events back to the row.
    */
   protected void endTag(HTML.Tag elem) {
      if (elem == tag) {
         if (tagDepth == 0) {
            reader.setView(parent);
            return;
         }
         tagDepth--;
      }
      items.add(new CellItem(CellItem.END_TAG, elem, null, null));
   }

   /**
    * Buffers a tag without content.
    */
   protected void simpleTag(HTML.Tag elem, MutableAttributeSet attributes) {
      items.add(new CellItem(CellItem.SIMPLE_TAG, elem, attributes, null));
   }

   /**
    * Replays the buffered content into the body view of the laid out cell.
    *
    * @return the flags of what the content wrote
    */
   int layoutIn(BodyView body) {
      ViewContext state = body.context;
      // The flags of this cell are collected apart and then merged back.
      int oldFlags = state.changeFlags;
      state.changeFlags = 0;

      body.activate(true);
      // Header cells are bold.
      if (tag == HTML.Tag.TH) {
         body.startTag(HTML.Tag.B, new SimpleAttributeSet());
      }
      for (int i = 0, n = items.size(); i < n; i++) {
         ((CellItem) items.get(i)).replay(body);
      }
      if (tag == HTML.Tag.TH) {
         body.endTag(HTML.Tag.B);
      }
      body.endParagraph();
      body.deactivate(true);

      int result = state.changeFlags;
      state.changeFlags |= oldFlags;
      return result;
   }

   /**
    * Returns the alignments and the background color of the cell.
    */
   public Object getValue(int property) {
      switch (property) {
         case 135266305: // horizontal alignment
            return ArrayUtil.boxInt(align);

         case 135266306: // vertical alignment
            return ArrayUtil.boxInt(valign);

         case 136314881: // background color
            if (bgColor != null) {
               return bgColor;
            }
            break;
      }
      return super.getValue(property);
   }

   /**
    * Tells which properties the cell sets; in step with {@link #getValue(int)}.
    */
   public boolean isSet(int property) {
      switch (property) {
         // The alignments always have a value: the cell's, the row's or the default.
         case 135266305:
         case 135266306:
            return true;

         case 136314881:
            if (bgColor != null) {
               return true;
            }
            break;
      }
      return super.isSet(property);
   }

   /**
    * A buffered parser event.
    */
   private static final class CellItem {
      static final int TEXT = 0;
      static final int START_TAG = 1;
      static final int END_TAG = 2;
      static final int SIMPLE_TAG = 3;

      private final int kind;
      private final HTML.Tag tag;
      private final MutableAttributeSet attributes;
      private final String text;

      CellItem(int kind, HTML.Tag tag, MutableAttributeSet attributes, String text) {
         this.kind = kind;
         this.tag = tag;
         // The attributes are copied, since the parser reuses its set.
         this.attributes = (attributes != null) ? new SimpleAttributeSet(attributes) : null;
         this.text = text;
      }

      void replay(BaseView view) {
         switch (kind) {
            case TEXT:
               view.appendText(text);
               break;
            case START_TAG:
               view.startTag(tag, attributes);
               break;
            case END_TAG:
               view.endTag(tag);
               break;
            case SIMPLE_TAG:
               view.simpleTag(tag, attributes);
               break;
         }
      }
   }
}
