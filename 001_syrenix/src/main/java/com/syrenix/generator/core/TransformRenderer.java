/*
 * Base renderer that wraps element evaluation in layout and output bookkeeping while its frame has
 * not started. Before evaluation it can adjust the frame's base value, push state or set a range,
 * and fire start and before-write hooks on the output pipeline. Afterwards it completes those
 * steps when output was produced, or rolls them back when evaluation produced nothing.
 */
package com.syrenix.generator.core;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.template.BindingSet;
import com.syrenix.template.TemplateComponent;

/*package*/ abstract class TransformRenderer extends QueryElement {

    int voidValue = 0;

    TransformRenderer(KitGenerator stockSet, TemplateComponent dataGroup) {
        super(stockSet, dataGroup);
    }

    /*override*/
    protected int evaluateElement(GeneratorContextImpl context, GOMElementImpl node) throws GeneratorException {
        int output = 0;

        LayoutBox frame = context.currentFrame;
        // Once the frame has started, evaluation passes straight to the superclass without any of
        // the bookkeeping below.
        if (frame.started)
            output = super.evaluateElement(context, node);
        else {
            ElementWriter pipeline = context.getOutputTarget();
            BindingSet props = element.getFormat();

            float oldBaseValue = 0;
            float newBaseValue = 0;
            float baseSection = 0;
            float sectionWidth = 0;
            float sectionHeight = 0;
            boolean pushedBase = false;
            ElementNode baseRegion = null;

            if (frame instanceof ElementNode) {
                // Layouts 14 and 15 skip all frame adjustments, leaving baseRegion null so the
                // later frame steps are skipped too.
                switch (element.getLayout()) {
                case 14:
                case 15:
                    break;
                default:
                    baseRegion = (ElementNode)frame;
                    // The old base value is kept so it can be restored if nothing is written; a
                    // new base value is applied only when it is positive.
                    oldBaseValue = baseRegion.getFloatValue();
                    newBaseValue = props.getFloat(235929601);
                    baseSection = props.getFloat(235929602);
                    if (newBaseValue > 0)
                        baseRegion.applyFloat(newBaseValue);

                    pushedBase = props.getBoolean(236978179);
                    if (pushedBase)
                        baseRegion.pushState();
                    else {
                        sectionWidth = props.getFloat(236978177);
                        sectionHeight = props.getFloat(236978178);
                        if (sectionWidth > 0 || sectionHeight > 0)
                            baseRegion.setRange(sectionWidth, sectionHeight);
                    }
                    break;
                }
            }

            // Whether output was supported before evaluation is remembered, so onFinish fires only
            // if support appeared during this call.
            boolean oldFound = pipeline.isSupportedOutput();
            boolean begin = props.getBoolean(238026755);
            if (begin)
                pipeline.onStart();

            boolean split = props.getBoolean(238026753);
            boolean newFound = props.getBoolean(238026754);
            if (split)
                pipeline.beforeWrite();

            if (baseRegion != null && getElementType() == 2) {
                ElementRenderer attributes = context.obtainAttributeFrame(baseRegion);
                // Mode 0 is in force while applyItem runs and mode 2 afterwards, whichever way
                // applyItem returns; the attribute frame is reset in either case.
                context.mode = 0;
                if (attributes.applyItem(this, node)) {
                    context.mode = 2;
                    baseRegion.setSource(element);
                    baseRegion.beginBlock();
                    attributes.beforeChildren();
                    output = attributes.applyItemBits(this, node);

                    attributes.finish();
                    baseRegion.endBlock();
                }
                else
                    context.mode = 2;

                attributes.reset();
            }
            else
                output = super.evaluateElement(context, node);

            // A non-zero output means something was produced. The before-write step is closed, the
            // flush state updated, the frame's state or range restored and the trailing base value
            // applied.
            if (output != 0) {
                if (split) {
                    pipeline.afterWrite();

                    // On a single-page pipeline the flush state follows the newFound property;
                    // with no split, onFlushChanged is called only when that property is true.
                    if (!pipeline.isMultiPage())
                        pipeline.onFlushChanged(newFound);
                }
                else if (newFound)
                    pipeline.onFlushChanged(true);

                if (baseRegion != null) {
                    if (pushedBase)
                        baseRegion.popState();
                    else if (sectionWidth > 0 || sectionHeight > 0)
                        baseRegion.setRange(-sectionWidth, -sectionHeight);
                }

                begin = props.getBoolean(238026756);
                if (begin)
                    pipeline.onStart();

                if (baseRegion != null && baseSection > 0)
                    baseRegion.applyFloat(baseSection);
            }
            else {
                // With no output, the base value goes back to its saved value and the state or
                // range change is undone, so the frame looks untouched.
                if (baseRegion != null) {
                    baseRegion.setFloatValue(oldBaseValue);
                    if (pushedBase)
                        baseRegion.popState();
                    else if (sectionWidth > 0 || sectionHeight > 0)
                        baseRegion.setRange(-sectionWidth, -sectionHeight);
                }

                if (split)
                    pipeline.afterWrite();

                if (pipeline.isSupportedOutput() && !oldFound)
                    pipeline.onFinish();
            }
        }

        return output;
    }
}
