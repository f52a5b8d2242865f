/*
 * Per-section formatting state for plain text. It tracks pending vertical space, the indent as a
 * width plus an extra column level, and whether the current line's indent is already written.
 * Renderers reserve space, which keeps the largest request, and flushSpace turns it into blank
 * lines. They adjust the indent, call ensureIndent before writing text and call endLine to finish
 * a line. Indent columns are width / TAB_WIDTH plus the level, and neither part goes below zero.
 */
package com.syrenix.text;

import com.syrenix.render.QueryContext;
import com.syrenix.image.element.ImageContext;
import com.syrenix.ui.StringUtils;

/**
 * Per-section state for the TXT generator.
 */
public final class TextLayout extends ImageContext {
   private boolean rawText;
   float pendingSpace;
   private float indentWidth;
   private int indentLevel;
   private boolean indentWritten;

   public TextLayout(TextSection section) {
      super(section);
      // The raw text flag is read once; when set, escapeText returns its input unchanged.
      rawText = format.isRawText();
   }

   protected void reset() {
      super.reset();
      pendingSpace = 0.0f;
      indentWidth = 0.0f;
      indentLevel = 0;
      indentWritten = false;
   }

   /**
    * Replaces typographic characters with plain ASCII equivalents.
    */
   String escapeText(String value) {
      // Codes in the 0x80 to 0x9F range and their Unicode punctuation counterparts map to the same
      // ASCII text; for example, 0x2026 becomes "...". Unlisted characters pass through unchanged.
      if (rawText) {
         return value;
      }
      int length = value.length();
      // The extra capacity leaves room for replacements longer than one character, such as "(TM)".
      StringBuffer out = new StringBuffer(length + 10);
      for (int index = 0; index < length; index++) {
         char c = value.charAt(index);
         switch (c) {
            case 0x0082:
            case 0x0091:
            case 0x0092:
            case 0x2018:
            case 0x2019:
            case 0x201A:
               out.append('\'');
               break;
            case 0x0084:
            case 0x0093:
            case 0x0094:
            case 0x201C:
            case 0x201D:
            case 0x201E:
               out.append('"');
               break;
            case 0x0085:
            case 0x2026:
               out.append("...");
               break;
            case 0x0095:
            case 0x2022:
               out.append('*');
               break;
            case 0x0099:
            case 0x2122:
               out.append("(TM)");
               break;
            case 0x00A0:
               out.append(' ');
               break;
            case 0x00A9:
               out.append("(C)");
               break;
            case 0x00AE:
               out.append("(R)");
               break;
            default:
               out.append(c);
               break;
         }
      }
      return out.toString();
   }

   void reserveSpace(float value) {
      // Only the largest request is kept: reserving 20 and then 10 leaves 20.
      if (pendingSpace < value) {
         pendingSpace = value;
      }
   }

   void flushSpace(QueryContext ctx) {
      if (pendingSpace > 0) {
         // One new-line request is made per 10 units, truncated: 25 gives two and anything below
         // 10 gives none. The pending space is cleared either way.
         int skipped = (int) (pendingSpace / 10F);
         while (--skipped >= 0) {
            ctx.setNewLineIfNeeded(true);
         }
      }
      pendingSpace = 0;
   }

   void adjustIndent(float units) {
      indentWidth += units;
      if (indentWidth < 0) {
         indentWidth = 0;
      }
   }

   void adjustIndentLevel(int columnsDelta) {
      indentLevel += columnsDelta;
      if (indentLevel < 0) {
         indentLevel = 0;
      }
   }

   private int indentColumns() {
      // For example, width 20 and level 6 give (int)(20 / 8) + 6 = 8 columns.
      return ((int) (indentWidth / (float) TextGenerator.TAB_WIDTH)) + indentLevel;
   }

   private String indentString() {
      int columns = indentColumns();
      StringBuffer out = new StringBuffer(columns);
      while (--columns >= 0) {
         out.append(' ');
      }
      return out.toString();
   }

   void writeIndent(QueryContext ctx) {
      ctx.writeText(indentString());
      indentWritten = true;
   }

   void ensureIndent(QueryContext ctx) {
      if (!indentWritten) writeIndent(ctx);
   }

   void endLine(QueryContext ctx) {
      // endLine does nothing if no indent was written, so repeated calls do not stack new lines.
      if (indentWritten) {
         ctx.setNewLineIfNeeded(true);
         indentWritten = false;
      }
   }

   /**
    * Writes each segment up to a line feed, requests a new line and writes the indent, which is
    * computed once on the first feed. The first line is not indented here, so callers call
    * ensureIndent first.
    */
   void writeMultiline(QueryContext ctx, String value) {
      int pos = 0, nl;
      String indent = null;
      while ((nl = value.indexOf(TextGenerator.LINE_FEED, pos)) >= 0) {
         ctx.writeText(value.substring(pos, nl));
         ctx.setNewLineIfNeeded(true);
         if (indent == null) {
            indent = indentString();
         }
         ctx.writeText(indent);
         pos = nl + 1;
      }
      ctx.writeText(value.substring(pos));
   }

   void writeRule(QueryContext ctx) {
      int used = indentColumns();
      // The rule fills the line up to LINE_WIDTH: four used columns give four spaces and 76
      // dashes. With 80 or more columns in use, only a new line is requested.
      if (used < TextGenerator.LINE_WIDTH) {
         StringBuffer out = new StringBuffer(TextGenerator.LINE_WIDTH);
         out.append(indentString());
         out.append(StringUtils.repeat('-', TextGenerator.LINE_WIDTH - used));
         ctx.writeLine(out.toString());
      } else {
         ctx.setNewLineIfNeeded(true);
      }
   }
}
