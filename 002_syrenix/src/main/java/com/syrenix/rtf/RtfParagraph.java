/*
 * Collects one RTF paragraph in separate buffers (prefix, paragraph properties and text) and joins
 * them in toString. A paragraph starts with startRun or startCell; both call begin to reset state
 * and then take over the writer's cached font state. Text is added through writeText, writeSpaced,
 * appendRaw, writeLineBreak and the field calls. flush hands the font state back to the writer,
 * then either adds the paragraph to its table cell or writes it and returns it to the pool. In
 * auto-fit cells, writeText and writeSpaced track an estimated line width and insert the
 * configured word break when it overflows.
 */
package com.syrenix.rtf;

import com.syrenix.dump.ParagraphFormat;
import com.syrenix.image.element.EvalContext;
import com.syrenix.image.element.FieldElement;
import com.syrenix.image.element.ParagraphStyle;
import com.syrenix.units.PropertyList;
import com.syrenix.units.property.PropertySet;

import java.awt.Color;
import java.awt.FontMetrics;

/**
 * Buffered output of one paragraph produced by
 * {@link RtfParagraphWriter}.
 */
class RtfParagraph extends RtfBaseElement {
   /**
    * Pool the paragraph is returned to when released.
    */
   protected PropertyList owner;
   /**
    * Text written before the paragraph definition.
    */
   private StringBuffer prefix;
   /**
    * Font state of the paragraph text.
    */
   private RtfFontState fontState = null;
   /**
    * Paragraph properties written before the text.
    */
   protected StringBuffer body;
   /**
    * Text part of the paragraph in RTF format.
    */
   protected StringBuffer text;
   /**
    * Indents and spacing of the paragraph.
    */
   protected ParagraphFormat paraProps = new ParagraphFormat();
   /**
    * Paragraph border parameters at the time paragraph has started.
    */
   private RtfBorder[] borders = null;
   /**
    * Formatting written after {@code \plain}; the text is then grouped.
    */
   private RtfListFormat borderStyle;
   /**
    * Background color of the paragraph.
    */
   Color shading;
   /**
    * Tells whether the paragraph is placed in a table cell.
    */
   private boolean inTable;
   /**
    * Tells whether or not the paragraph should also have a paragraph ender
    * mark (i.e. {@code \par}).
    */
   boolean noParaEnd;
   /**
    * Tells whether cell content width should not exceed maximum.
    */
   private boolean limitWidth;
   /**
    * Maximum cell content width.
    */
   private int maxWidth;
   /**
    * Accumulated line width for a limitWidth paragraph.
    */
   private int lineWidth;
   /**
    * Table cell the paragraph is added to.
    */
   protected RtfTableCell cell;
   /**
    * Tells whether page break property must be added to the paragraph.
    */
   private boolean pageBreakBefore;
   /**
    * Field nesting level. Used to deal with paired elements.
    */
   private int nestDepth;
   /**
    * Hyperlink style of the current paragraph field.
    */
   private ParagraphStyle style;

   RtfParagraph(RtfParagraphWriter generator) {
      super(generator);
      // The writer's listLevels object acts as the pool; release recycles this instance into it.
      owner = generator.listLevels;
   }

   /**
    * The buffers are rebuilt on every use because release sets them to null. paraProps and borders
    * keep their objects and are overwritten by begin, startRun and startCell.
    */
   private void reset() {
      prefix = new StringBuffer();
      body = new StringBuffer();
      text = new StringBuffer();
      borderStyle = null;
      shading = null;
      inTable = false;
      noParaEnd = false;
      limitWidth = false;
      pageBreakBefore = false;
      nestDepth = 0;
      style = null;
   }

   /**
    * Takes the font state cached on the writer and clears that slot so no other paragraph shares
    * it, or creates a new one. flush stores it back, so consecutive paragraphs reuse one state.
    */
   private void pushFont() {
      if ((fontState = writer.styleSheet) != null) {
         writer.styleSheet = null;
      }
      else {
         fontState = new RtfFontState(writer);
      }
   }

   protected void begin(RtfBlockInfo blockInfo) {
      reset();
      super.begin(blockInfo);
      if ((cell = blockInfo.cell) != null) {
         RtfBlockState rowInfo = blockInfo.blockState;
         inTable = true;
         // Width is limited only when the option is on, the row is auto-fit and the cell is not
         // fixed.
         limitWidth = options.limitCellWidth &&
            rowInfo.autoFit &&
            !cell.fixed;
         if (limitWidth) {
            // The option percent wins; zero or less falls back to the cell's own percent. For
            // example, content width 4000 at 25 percent gives maxWidth 1000.
            float maxRatio = options.maxWidthPercent;
            if (maxRatio <= 0) {
               maxRatio = cell.maxPercent;
            }
            float columnWidth = cell.getContentWidth();
            if (maxRatio > 0) {
               maxWidth = (int) ((columnWidth * maxRatio) / 100);
            }
            else {
               // With no percent, the larger of half the content width and the cell width minus
               // the layout indents is used. For example, content 4000, cell 3000 and indents of
               // 200 and 200 give max(2000, 2600) = 2600.
               float usablePercent = columnWidth * 0.5f;
               float maximum = cell.width - layout.leftIndent -
                  layout.rightIndent;
               maxWidth = (int) (usablePercent < maximum ? maximum : usablePercent);
            }
         }
         lineWidth = 0;
      }
      else {
         inTable = false;
         limitWidth = false;
      }
      // The block prefix is copied here and later placed ahead of the paragraph definition in
      // toString.
      prefix.append(blockInfo.getPrefix());
      // Paragraph properties and flags.
      paraProps.leftIndent = layout.leftIndent;
      paraProps.rightIndent = layout.rightIndent;
      paraProps.spaceBefore = 0f;
      paraProps.spaceAfter = 0f;
      layout.breakCount = 0;
      // When the writer reports cached content, its onFinish runs first and this paragraph is
      // marked to start on a new page.
      if (writer.isCached()) {
         pageBreakBefore = true;
         writer.onFinish();
      }
   }

   void startRun(RtfBlockInfo blockInfo, PropertySet props, RtfListFormat listFormat) {
      begin(blockInfo);
      pushFont();
      if (listFormat != null) {
         borderStyle = listFormat;
      }
      if (props != null) {
         // The existing borders array is passed in, so initBorders can reuse it across paragraphs
         // from the pool.
         borders =
            writer.initBorders(borders, props);
         writer.appendParagraphProps(body, props, borders);
         // Property indents add to the layout indents that begin copied into paraProps.
         paraProps.leftIndent += props
            .getFloat(0x4300001);
         paraProps.rightIndent += props
            .getFloat(0x4300002);
         // Store the last set background color for the whole paragraph.
         if (props.isSet(0x4100001)) {
            shading = props
               .getColor(0x4100002);
         }
         // Detect if the page should break before a paragraph.
         if (props.isSet(0x4600004)) {
            pageBreakBefore = true;
         }
      }
      else {
         // Without properties, borders left over from an earlier use of this pooled instance are
         // cleared.
         RtfBorder.clear(borders);
      }
      // Pending layout space becomes space before this paragraph and is consumed, so it applies
      // only once.
      paraProps.spaceBefore = layout.pendingSpace;
      layout.pendingSpace = 0;
   }

   void startCell(RtfBlockInfo blockInfo, RtfTableCell cellInfo) {
      begin(blockInfo);
      pushFont();
      // Cell paragraphs take their alignment control word from a table indexed by the cell's
      // alignment, and take the cell's shading; they have no borders.
      body.append(RtfTags.cellAlignments[cellInfo.alignment]);
      shading = cellInfo.shading;
      RtfBorder.clear(borders);
   }

   /**
    * The font state is closed into the text and returned to the writer for the next pushFont. A
    * cell paragraph is kept by its cell and not released here. Any other paragraph is written and
    * released at once, so its buffers are gone afterwards. Always returns 0.
    */
   protected int flush(EvalContext out) {
      if (fontState != null) {
         fontState.close(text);
         writer.styleSheet = fontState;
         fontState = null;
      }
      paraProps.spaceAfter = layout.adjustSpaceAfter((int) paraProps.spaceAfter);
      if (cell != null) {
         // Take over the pending cell spacing.
         paraProps.spaceBefore += layout.cellSpacing;
         // Cell spacing is zeroed, so only the first paragraph flushed after it was set receives
         // it.
         layout.cellSpacing = 0;
         // Do not forget to increase space below if no paragraph end.
         if (noParaEnd) {
            paraProps.spaceAfter += layout.cellSpaceBelow;
         }
         cell.add(this);
      }
      else {
         out.write(toString());
         release();
      }
      return 0;
   }

   /**
    * After release the buffers are null; begin must run again before any further write.
    */
   protected void release() {
      prefix = null;
      body = null;
      text = null;
      owner.recycle(this);
   }

   /**
    * Applies the font, then appends text with RTF escaping. A line feed, or a carriage return with
    * an optional line feed, becomes \line when slash is set and a space otherwise. Text between
    * two ESC (27) characters is copied verbatim, and a missing closing ESC copies the rest and
    * returns.
    */
   void writeText(PropertySet props, String text,
                  boolean wrap,
                  boolean slash) {
      writeFragment(props, true);
      // Escape RTF control characters in the text.
      int len = text.length();
      if (limitWidth) {
         int tresspassLimit = options.maxWordLength;
         int wordLimit = maxWidth;
         int usedWidth = lineWidth;
         int lastWordWidth = usedWidth;
         int lastWordEnd = this.text.length();
         int tresspassCount = 0;
         // The width estimate uses font metrics when available and a fixed per-character width
         // otherwise.
         FontMetrics metrics = fontState.getMetrics();
         float scale;
         int charWidth;
         if (metrics != null) {
            scale = fontState.size / metrics
               .getHeight() * 20.0F * 1.35F;
            charWidth = 0;
         }
         else {
            // Without metrics every character counts the same; size 10 gives 10 * 20 * 0.6 = 120.
            charWidth = (int) (fontState.size * 20.0F * 0.6F);
            scale = 0.0F;
         }
         for (int index = 0; index < len; index++) {
            char c = text.charAt(index);
            boolean spaceChar = false;
            switch (c) {
               // A written line break restarts both the width and the word character count.
               case '\n':
                  if (slash) {
                     this.text.append("\\line ");
                     tresspassCount = 0;
                     usedWidth = 0;
                     continue;
                  }
                  c = ' ';
                  spaceChar = wrap;
                  break;
               case '\r':
                  if (index + 1 < len &&
                     text.charAt(index + 1) == '\n') {
                     index++;
                  }
                  if (slash) {
                     this.text.append("\\line ");
                     tresspassCount = 0;
                     usedWidth = 0;
                     continue;
                  }
                  c = ' ';
                  spaceChar = wrap;
                  break;
               // A verbatim field is not measured and counts as a line restart; on the
               // unterminated path, lineWidth is saved before the early return.
               case 0x001b: {
                  index++;
                  int end = text.indexOf(27, index);
                  if (end < 0) {
                     this.text.append(text
                        .substring(index));
                     lineWidth = usedWidth;
                     return;
                  }
                  this.text.append(text.substring(
                     index, end));
                  index = end;
                  // Verbatim field
                  tresspassCount = 0;
                  usedWidth = 0;
                  continue;
               }
               // A non-breaking space is measured like a space and always written as \~.
               case 0x00a0:
                  c = ' ';
                  spaceChar = true;
                  break;
               default:
                  // Other whitespace, such as a tab, is escaped, ends the word and restarts the
                  // width without being measured.
                  if (Character.isWhitespace(c)) {
                     if (c == ' ' && wrap) {
                        // Space
                        spaceChar = true;
                        break;
                     }
                     RtfGenerator.appendEscaped(this.text, c);
                     // Word ended
                     tresspassCount = 0;
                     usedWidth = 0;
                     continue;
                  }
                  break;
            }
            // Add text to buffer and compute used width
            int width = metrics != null ?
               (int) (metrics.charWidth(c) * scale) : charWidth;
            usedWidth += width;
            // Track words for breaking
            tresspassCount++;
            // On overflow, more than maxWordLength characters since the last restart append a
            // break before this character and restart the width at it. For example, with a limit
            // of 1000, maxWordLength 5 and width 120, the ninth character reaches 1080 with a
            // count of 9, so a break is appended and the width becomes 120. Otherwise, when
            // lastWordWidth is positive, the break is inserted at the position recorded on entry.
            if (usedWidth > wordLimit) {
               if (tresspassCount > tresspassLimit) {
                  // Word too long to be broken
                  this.text.append(options.wordBreak);
                  usedWidth = width;
                  tresspassCount = 1;
               }
               else if (lastWordWidth > 0) {
                  // Break the word
                  this.text.insert(lastWordEnd,
                     options.wordBreak);
                  usedWidth -= lastWordWidth;
                  lastWordWidth = 0;
               }
            }
            if (spaceChar) {
               this.text.append("\\~");
            }
            else {
               RtfGenerator.appendEscaped(this.text, c);
            }
         }
         // Saving the width lets the next writeText or writeSpaced call continue the same line.
         lineWidth = usedWidth;
         return;
      }
      for (int i = 0; i < len; i++) {
         char c = text.charAt(i);
         switch (c) {
            case '\n':
               if (slash) {
                  this.text.append("\\line ");
                  continue;
               }
               c = ' ';
               break;
            case '\r':
               if (i + 1 < len && text.charAt(i + 1) == '\n') {
                  i++;
               }
               if (slash) {
                  this.text.append("\\line ");
                  continue;
               }
               c = ' ';
               break;
            case 0x001b: {
               i++;
               int end = text.indexOf(27, i);
               if (end < 0) {
                  this.text.append(text.substring(i));
                  return;
               }
               this.text.append(text.substring(i, end));
               i = end;
               // Verbatim field
               continue;
            }
            default:
               break;
         }
         // Outside limited cells, a space with wrap set is written as \~ and every other character
         // is escaped.
         if (c == ' ' && wrap) {
            this.text.append("\\~");
         }
         else {
            RtfGenerator.appendEscaped(this.text, c);
         }
      }
   }

   void appendRaw(String text) {
      this.text.append(text);
   }

   /**
    * A piece that would overflow a non-empty line gets a word break first. For example, lineWidth
    * 900 plus width 200 against 1000 breaks, and lineWidth becomes 200. A piece on an empty line
    * never gets a break.
    */
   void writeSpaced(String text, int width) {
      if (limitWidth) {
         if (lineWidth > 0 &&
            (lineWidth + width) > maxWidth) {
            this.text.append(options.wordBreak);
            lineWidth = 0;
         }
         lineWidth += width;
      }
      this.text.append(text);
   }

   void writeLineBreak(PropertySet props) {
      writeFragment(props, false);
      text.append("\\line ");
      // The width restarts because the line break starts a new line.
      lineWidth = 0;
   }

   /**
    * Output order: prefix, \pard, table flags, \plain, list format, spacing, the page and keep
    * flags that the body lacks, body, text, then \par unless suppressed.
    */
   public String toString() {
      StringBuffer out = new StringBuffer();
      // Place prefix.
      out.append(prefix.toString());
      boolean borderEmpty = true;
      out.append("\\pard");
      if (inTable) {
         out.append("\\intbl");
         // Nesting deeper than one table is stated with \itap; a paragraph outside any table gets
         // \itap0.
         if (layout.tableDepth > 1) {
            out.append("\\itap")
               .append(String.valueOf(layout.tableDepth));
         }
      }
      else {
         out.append("\\itap0");
      }
      out.append("\\plain");
      // borderEmpty turns false once a list format is written, and the text is then enclosed in
      // braces.
      if (borderStyle != null) {
         borderStyle.appendTo(out);
         borderEmpty = false;
      }
      // Place common paragraph properties.
      writer.appendSpacing(out, paraProps, borders,
         inTable);
      String body = this.body.toString();
      // Append page bb setting.
      if (pageBreakBefore) {
         if (body
            .indexOf("\\pagebb") < 0) {
            out.append("\\pagebb");
         }
      }
      // Append keep setting.
      if (keep) {
         // \keepn is removed before the search, so a body containing only \keepn still gets \keep.
         if (body.replace("\\keepn", "")
            .indexOf("\\keep") < 0) {
            out.append("\\keep");
         }
      }
      // Append keep next setting.
      if (keepNext) {
         if (body
            .indexOf("\\keepn") < 0) {
            out.append("\\keepn");
         }
      }
      out.append(body);
      // Append text, if non-empty.
      if (text.length() > 0) {
         if (!borderEmpty) {
            out.append('{');
         }
         // A space separates the control words from the text, except when the text starts with a
         // backslash or a brace.
         switch (text.charAt(0)) {
            case '\\':
            case '{':
               break;
            default:
               out.append(' ');
               break;
         }
         out.append(text.toString());
         if (!borderEmpty) {
            out.append('}');
         }
      }
      // Add an empty paragraph mark if asked.
      if (!noParaEnd) {
         out.append("\\par");
      }
      return out.toString();
   }

   void beginField(PropertySet props, FieldElement[] eventsets) {
      // Only the outermost field applies the font, writes the hyperlink start and picks the style;
      // nested fields only raise the depth. Type 0 uses the writer's hyperlink style, type 2 reads
      // a style from the properties, and any other value leaves style as it was.
      if (nestDepth++ == 0) {
         fontState.apply(text, props,
            false);
         writer.appendHyperlinkStart(text, eventsets);
         switch (props
            .getInt(0x2500001)) {
            case 0:
               style = writer.hyperlinkStyle;
               break;
            case 2:
               style = (ParagraphStyle) props
                  .getProperty(0x2500100);
               break;
            default:
               break;
         }
      }
   }

   void endField(FieldElement[] eventsets) {
      // Only the call that brings the depth back to zero writes the hyperlink end and clears the
      // style.
      if (--nestDepth == 0) {
         writer.appendHyperlinkEnd(text);
         style = null;
      }
   }

   public boolean hasProperty(int property) {
      // Property ids are grouped by their high byte.
      switch (property & 0x7F000000) {
         case 0x1000000:
            return true;
         case 0x2000000:
            if (style.hasProperty(property)) {
               return true;
            }
            break;
         default:
            break;
      }
      return propertySource.hasProperty(property);
   }

   public Object getProperty(int property) {
      // Mirrors hasProperty: group 0x1000000 returns the style object itself, and unmatched ids go
      // to the saved source.
      switch (property & 0x7F000000) {
         case 0x1000000:
            return style;
         case 0x2000000:
            if (style.hasProperty(property)) {
               return style.getProperty(property);
            }
            break;
         default:
            break;
      }
      return propertySource.getProperty(property);
   }

   void writeFragment(PropertySet props, boolean wrap) {
      // Inside a field the paragraph supplies the field style properties.
      if (style != null) {
         propertySource = props.getSource();
         props.setSource(this);
         fontState.apply(text, props, wrap);
         // Restore original source at end of call.
         props.setSource(propertySource);
      }
      else {
         fontState.apply(text, props, wrap);
      }
   }
}
