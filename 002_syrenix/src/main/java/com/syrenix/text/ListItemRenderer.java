/*
 * Renders list items and rules in plain text through the section's TextLayout. depth starts at
 * zero on attach and grows with each closed item or rule. This renderer and the indent and bullet
 * renderers use it to end the current line before new content. The addSpace, addSpaceBefore,
 * addSpaceAfter and addIndent methods all only reserve vertical space. addIndentPair changes the
 * indent width and ignores its second value. indentRight and indentLeft shift the column level by
 * two.
 */
package com.syrenix.text;

import com.syrenix.render.LayoutNode;
import com.syrenix.render.QueryContext;
import com.syrenix.image.element.ListRenderer;

/**
 * Renders list items of the TXT output.
 */
public final class ListItemRenderer extends ListRenderer {
   private TextLayout layout;
   private float indentStep;
   int depth;

   public ListItemRenderer(TextGenerator generator) {
      super(generator);
   }

   protected void attach(QueryContext image, LayoutNode domElement) {
      super.attach(image, domElement);
      layout = (TextLayout) imageContext;
      depth = 0;
   }

   public void open() {
      if (depth > 0) {
         layout.endLine(output);
      }
      // Pending space is turned into blank lines before the indent is written, so blank lines
      // carry no indent.
      layout.reserveSpace(floatProperty(0x4300003));
      layout.flushSpace(output);
      indentStep = floatProperty(0x4300001);
      layout.adjustIndent(indentStep);
      layout.ensureIndent(output);
   }

   public void close() {
      layout.adjustIndent(-indentStep);
      layout.reserveSpace(floatProperty(0x4300004));
      depth++;
   }

   public int writeItem() {
      // The rule is drawn with the item indent added and then removed, so the indent does not
      // remain after the rule. Always returns 1.
      layout.endLine(output);
      layout.reserveSpace(floatProperty(0x4300003));
      layout.flushSpace(output);
      float step = floatProperty(0x4300001);
      layout.adjustIndent(step);
      layout.writeRule(output);
      layout.adjustIndent(-step);
      layout.reserveSpace(floatProperty(0x4300004));
      depth++;
      return 1;
   }

   protected int writeValue(float value) {
      layout.reserveSpace(value);
      // Returns 1 only for positive values; the value is still passed to reserveSpace.
      return value > 0.0f ? 1 : 0;
   }

   protected float getLayoutSpace() {
      return layout.pendingSpace;
   }

   /**
    * Unlike reserveSpace, this setter can lower the pending space or clear it.
    */
   protected void setLayoutSpace(float value) {
      layout.pendingSpace = value;
   }

   public void addSpaceBefore(float units) {
      layout.reserveSpace(units);
   }

   public void addSpace(float units, boolean axis) {
      layout.reserveSpace(units);
   }

   public void addSpaceAfter(float units) {
      layout.reserveSpace(units);
   }

   public void addIndent(float units) {
      layout.reserveSpace(units);
   }

   public void addIndentPair(float units, float secondary) {
      layout.adjustIndent(units);
   }

   public void indentRight() {
      layout.adjustIndentLevel(TextGenerator.INDENT_STEP);
   }

   public void indentLeft() {
      layout.adjustIndentLevel(-TextGenerator.INDENT_STEP);
   }
}
