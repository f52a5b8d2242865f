/*
 * Handles indented blocks in plain text. openBlock reserves space before the block and widens the
 * indent by the block's step; closeBlock undoes the indent and reserves space after it. A depth
 * counter is shared on the list renderer: onItemStart raises it, and writeBreak ends the line only
 * once the depth is above zero.
 */
package com.syrenix.text;

import com.syrenix.image.element.BlockRenderer;
import com.syrenix.render.LayoutNode;
import com.syrenix.image.element.BreakElement;
import com.syrenix.render.QueryContext;
import com.syrenix.image.element.SpaceElement;

/**
 * Renders indented blocks of the TXT output.
 */
public final class IndentRenderer extends BlockRenderer {
   private TextLayout layout;
   private float indentStep;
   private float spacing;

   public IndentRenderer(TextGenerator generator) {
      super(generator);
   }

   protected void attach(QueryContext image, LayoutNode domElement) {
      super.attach(image, domElement);
      layout = (TextLayout) imageContext;
   }

   public void openBlock() {
      // reserveSpace keeps the larger value, so this block's space before does not add to a
      // previous block's space after.
      layout.reserveSpace(floatProperty(0x6400003));
      indentStep = floatProperty(0x6400001);
      layout.adjustIndent(indentStep);
   }

   public void closeBlock() {
      layout.adjustIndent(-indentStep);
      layout.reserveSpace(floatProperty(0x6400004));
   }

   public void onBegin() {
   }

   public void onEnd() {
   }

   public void writeBreak(BreakElement spec, int flags) {
      // A break before any item has started leaves the current line open.
      if (((ListItemRenderer) listRenderer).depth > 0) {
         layout.endLine(output);
      }
   }

   public void onItemStart() {
      ((ListItemRenderer) listRenderer).depth++;
   }

   public void writeNode(SpaceElement ref, int flags) {
      // The size is kept only for getSpacing; a positive flags value writes a single space.
      spacing = ref.getSize();
      if (flags > 0) {
         output.write(" ");
      }
   }

   public void onItemEnd() {
   }

   public float getSpacing() {
      return spacing;
   }
}
