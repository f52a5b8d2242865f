/*
 * Base section item that wraps a section's output with flow-layout adjustments and image-writer
 * notifications. initialize must run before emitting: it records the section's break type and
 * compiles the optional output notification expression. emitWithContext passes matched states
 * straight to the superclass. Otherwise it adjusts the flow container's offset and size, signals
 * the image writer and emits the content. It then finalizes those adjustments when something was
 * emitted (nonzero status) and rolls them back when nothing was.
 */
package com.syrenix.generator;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.Section;
import com.syrenix.element.SectionProperties;

abstract class OutputNotifier extends AttributeItem
{
   int notifyMode = 0;
   int notifyType;
   FlexQuery notifyQuery = null;

   OutputNotifier(TemplateGenerator generator, Section sectionprovider)
   {
      super(generator, sectionprovider);
   }


   protected void initialize() throws GeneratorException
   {
      super.initialize();
      Section element = (Section)section;
      this.notifyType = element.getBreakType();
      String expr = element.getOutputExpr();
      // An empty expression leaves notifyQuery null.
      if (expr.length() > 0) {
         notifyQuery = compileFlexQuery(expr, "at Output Notification Expression");
      }
   }


   final void emitNotification(GeneratorContext context) throws GeneratorException
   {
      try {
         context.evaluate(notifyQuery);
      }
      catch (FlexQueryException ex) {
         throw new GeneratorException(ex, section, "at Output Notification Expression");
      }
   }


   protected int emitWithContext(GeneratorContext context, ElementNode node) throws GeneratorException
   {
      StepNode state = context.currentState;
      AbstractFlowContainer flowState = null;
      int status = 0;
      // A matched state skips all spacing and writer notifications.
      if (state.matched) {
         status = super.emitWithContext(context, node);
      }
      else {
         ElementImageWriter imageWriter = context.getRuntimeContext();
         float size = 0, spaceAfter = 0, savedOffset = 0;
         boolean absolute = false;
         SectionProperties properties = section.getProperties();
         float xoffset = 0, yoffset = 0;
         if (state instanceof AbstractFlowContainer) {
            AbstractFlowContainer flowItem = (AbstractFlowContainer)state;
            // Section types 15 and 16 leave flowState null, so no spacing, block or size changes
            // are made or undone for them.
            switch (section.getCurrentType()) {
            case 15:
            case 16:
               break;
            default:
               flowState = flowItem;
               // Saved so that an attempt which emits nothing can restore the flow offset exactly.
               savedOffset = flowItem.getOffset();
               size = properties.getFloat(235929601);
               spaceAfter = properties.getFloat(235929602);
               // The leading space (size) is applied before evaluation and the trailing space
               // (spaceAfter) after it, each only when positive.
               if (size > 0) {
                  flowItem.moveBy(size);
               }
               absolute = properties.hasFlag(236978179);
               // An absolute section opens a block that both outcome branches close. Otherwise,
               // positive x/y offsets are applied here and then applied again negated afterwards.
               if (absolute) {
                  flowItem.beginBlock();
               }
               else {
                  xoffset = properties.getFloat(236978177);
                  yoffset = properties.getFloat(236978178);
                  if (xoffset > 0 || yoffset > 0) {
                     flowItem.setSize(xoffset, yoffset);
                  }
               }
            }
         }
         // Remembered so that, on an empty result, onFinish is called only if special output was
         // switched on during this attempt.
         boolean prevSource = imageWriter.isSpecialOutput();
         if (properties.hasFlag(238026755)) {
            imageWriter.onPrepare();
         }
         boolean flag1 = properties.hasFlag(238026753);
         boolean flag2 = properties.hasFlag(238026754);
         if (flag1) {
            imageWriter.onBegin();
         }
         // In state 3 the rule runs on a void clone of the flow state. context.mode is 0 while
         // matchRule runs and 2 after it, whether or not the rule matched.
         if (flowState != null && getState() == 3) {
            ImageNode cloneState = context.createVoidState(flowState);
            context.mode = 0;
            if (cloneState.matchRule(this, node)) {
               context.mode = 2;
               // applyRule runs inside a group opened on the flow state after the section is
               // attached, and inside begin/end on the clone; finish is called on the clone in
               // both branches.
               flowState.attachSection(section);
               flowState.beginGroup();
               cloneState.begin();
               status = cloneState.applyRule(this, node);
               cloneState.end();
               flowState.endGroup();
            }
            else
               context.mode = 2;
            cloneState.finish();
         }
         else {
            status = super.emitWithContext(context, node);
         }
         // Nonzero status closes the writer's begin notification, undoes the block or offsets, and
         // applies the trailing space.
         if (status != 0) {
            if (flag1) {
               imageWriter.onEnd();
               // With flag1 set, flag2 is passed on only if the writer is not skipped; without
               // flag1, a set flag2 reports true directly.
               if (!imageWriter.isSkipped())
                  imageWriter.onFlagChanged(flag2);
            }
            else if (flag2) {
               imageWriter.onFlagChanged(true);
            }
            if (flowState != null) {
               if (absolute) {
                  flowState.endBlock();
               }
               else if (xoffset > 0 || yoffset > 0) {
                  flowState.setSize(-xoffset, -yoffset);
               }
            }
            if (properties.hasFlag(238026756)) {
               imageWriter.onPrepare();
            }
            if (flowState != null) {
               if (spaceAfter > 0)
                  flowState.moveBy(spaceAfter);
            }
         }
         else {
            // Zero status restores the saved offset, undoing the leading space, and unwinds the
            // block, offsets and begin notification, without the trailing space or the final
            // prepare.
            if (flowState != null) {
               flowState.setOffset(savedOffset);
               if (absolute) {
                  flowState.endBlock();
               }
               else if (xoffset > 0 || yoffset > 0) {
                  flowState.setSize(-xoffset, -yoffset);
               }
            }
            if (flag1) {
               imageWriter.onEnd();
            }
            if (imageWriter.isSpecialOutput() && !prevSource) {
               imageWriter.onFinish();
            }
         }
      }
      return status;
   }
}
