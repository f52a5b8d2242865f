/*
 * Adapts the shared block renderer to RTF output. attach binds the RtfParagraphWriter taken from
 * the image context. startBlock creates a new RtfBlockState that later calls work through.
 * openBlock and closeBlock raise and lower the writer's pending label count around a block, and
 * closeBlock then writes the list label. startBlock must run before createParaProps, writeBreak,
 * writeNode, onItemEnd or getSpacing, because all of them use the cursor.
 */
package com.syrenix.rtf;

import com.syrenix.dump.ParagraphFormat;
import com.syrenix.image.element.BlockRenderer;
import com.syrenix.image.element.BlockSpec;
import com.syrenix.render.LayoutNode;
import com.syrenix.image.element.BreakElement;
import com.syrenix.render.QueryContext;
import com.syrenix.image.element.SpaceElement;

/**
 * Renders indented blocks of the RTF output.
 *
 * @see RtfGenerator
 */
public final class RtfBlockRenderer extends BlockRenderer {
   private RtfParagraphWriter document;
   private RtfBlockState cursor;

   public RtfBlockRenderer(RtfGenerator generator) {
      super(generator);
   }

   protected void attach(QueryContext image, LayoutNode domElement) {
      super.attach(image, domElement);
      document = (RtfParagraphWriter) imageContext;
   }

   public void startBlock(BlockSpec spec) {
      // Each block replaces the previous block's state, so a nested block's values are not
      // combined with its parent's through this field.
      cursor = new RtfBlockState(document, spec);
      super.startBlock(spec);
   }

   /**
    * With an active writer output, that output's indents are used and vertical spacing is zeroed;
    * otherwise the superclass defaults are copied. The block's own indents are then added, so an
    * output left indent of 720 plus a cursor indent of 360 gives 1080.
    */
   protected ParagraphFormat createParaProps() {
      if (document.output != null) {
         paraFormat.leftIndent = document.output.leftIndent;
         paraFormat.rightIndent = document.output.rightIndent;
         paraFormat.spaceBefore = 0;
         paraFormat.spaceAfter = 0;
      } else {
         paraFormat.copy(super.createParaProps());
      }
      paraFormat.leftIndent += cursor.leftIndent;
      paraFormat.rightIndent += cursor.rightIndent;
      return paraFormat;
   }

   public void openBlock() {
      document.output.writeStart(output, cursor);
      document.pendingLabels++;
   }

   public void closeBlock() {
      document.pendingLabels--;
      document.writeListLabel(output);
   }

   public void onBegin() {
   }

   public void onEnd() {
   }

   public void writeBreak(BreakElement spec, int flags) {
      // level == 1 tells the block state whether this break is at the outermost level.
      cursor.writeBreak(output, spec, flags, level == 1);
   }

   public void onItemStart() {
   }

   public void writeNode(SpaceElement ref, int flags) {
      cursor.currentLine().add(flags);
   }

   public void onItemEnd() {
      cursor.currentLine().finish();
   }

   public float getSpacing() {
      // Spacing is the height of the current line's metrics, so it changes as line content is
      // added through writeNode.
      return cursor.currentLine()
         .getMetrics().height;
   }
}
