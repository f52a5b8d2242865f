/*
 * Writes the marker at the start of each plain-text list item. open adds the list indent step,
 * reads the bullet style and restarts numbering. writeBullet writes the line indent and the
 * marker, padded with padRight to INDENT_STEP, then raises the indent level by six columns for the
 * item body. endBullet lowers the level again and raises the depth shared on the list renderer.
 */
package com.syrenix.text;

import com.syrenix.render.LayoutNode;
import com.syrenix.image.element.BulletListRenderer;
import com.syrenix.render.QueryContext;
import com.syrenix.ui.StringUtils;

/**
 * Renders bulleted and numbered list items of the TXT output.
 */
public final class BulletRenderer extends BulletListRenderer {
   static final int INDENT_STEP = 6;
   private TextLayout layout;
   private float indentStep;
   private int bulletStyle;
   private int itemNumber;

   public BulletRenderer(TextGenerator generator) {
      super(generator);
   }

   protected void attach(QueryContext image, LayoutNode domElement) {
      super.attach(image, domElement);
      layout = (TextLayout) imageContext;
   }

   public void open() {
      indentStep = floatProperty(0x9200001);
      layout.adjustIndent(indentStep);
      bulletStyle = intProperty(0x9000001);
      itemNumber = 0;
   }

   public void close() {
      layout.adjustIndent(-indentStep);
   }

   public void writeBullet() {
      // Every item after the first starts on a new line. Style 0 writes "  *" and style 1 writes "
      // 3." for the third item. Any other style writes only two spaces before padding.
      if (((ListItemRenderer) listRenderer).depth > 0) {
         layout.endLine(output);
      }
      layout.flushSpace(output);
      StringBuffer out = new StringBuffer();
      out.append("  ");
      switch (bulletStyle) {
         case 0:
            out.append('*');
            break;
         case 1:
            out.append(String.valueOf(++itemNumber)).append('.');
            break;
      }
      layout.writeIndent(output);
      output.write(StringUtils.padRight(out.toString(), ' ',
         INDENT_STEP));
      layout.adjustIndentLevel(INDENT_STEP);
   }

   public void endBullet() {
      layout.adjustIndentLevel(-INDENT_STEP);
      ((ListItemRenderer) listRenderer).depth++;
   }
}
