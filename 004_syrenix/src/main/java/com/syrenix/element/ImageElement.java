/*
 * An image control whose size lives in two linked properties. 286261249 holds a length in the
 * template's unit, and 286261250 holds a percentage of the template scale. ImageState computes
 * each one from the other in getSourceValue. setScale writes the percentage when 286261250 is
 * defined and otherwise stores the length directly. A third property, 287309825, is derived as
 * true when 1946157056 equals ElementType.PAR.
 */
package com.syrenix.element;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.LengthUnit;

public class ImageElement extends ChildControl {

    public ImageElement() {
        // Property 1946157056 defaults to ArrayUtil.boxInt(19).
        ValueElement ve = (ValueElement) attributes.getItem(1946157056);
        ve.setFlag(528, false);
        ve.setFlag(32, true);
        ve.setValue(ArrayUtil.boxInt(ElementType.V_SPACING));
    }

    private ImageElement(ImageElement source) {
        super(source);
    }

    public int getKind() { return KIND_VERTICAL_SPACER; }

    public TemplateComponent copy() { return new ImageElement(this); }

    public float getScale() { return attributes.getFloatAt(286261249); }

    public void setScale(float factor) {
        if(attributes.isDefined(286261250)) {
            DocTemplate dt = getOwnerTemplate();
            LengthUnit mu = dt.getModel();
            // For example, a factor that converts to 12 points with a template scale of 10 stores
            // round(12 / 10 * 100) = 120.
            factor = mu.toPoints(factor);
            // store the size as a percentage of the template scale
            float percentage = ArrayUtil.round(factor/dt.getScale() * 100);
            attributes.setFloatValue(286261250, percentage);
            // Refreshes the length property, because its value is derived from the percentage just
            // stored.
            attributes.refreshItem(286261249);
        }
        else {
            attributes.setFloatValue(286261249, factor);
        }
    }

    public int[] getTypes(int kind) { return ElementType.TABLE_ROW_OR_TEXT_PAR; }

    protected ValueResolver createAttributes() { return new ImageState(this); }

    // =========================================================================

    private final static class ImageState extends ChildControlProperties {
        /**
         * Set in init(). getSourceValue dereferences it, so init must have run before any derived
         * value is asked for.
         */
        private ValueElement percentValue;

        public ImageState(ImageElement owner) { super(owner); }

        protected ImageState(ImageElement owner, ImageState copiedFrom) {
            super(owner, copiedFrom);
        }

        public Object copyFor(TemplateParseContext owner) {
            // The cast requires the new owner to be an ImageElement; any other type throws
            // ClassCastException.
            return new ImageState((ImageElement) owner, this);
        }

        protected void init() {
            super.init();
            percentValue = (ValueElement) getItem(286261250);
        }

        /**
         * Reports the three ids that getSourceValue computes; every other id goes to the inherited
         * check.
         */
        public boolean isSourceBound(int fieldId) {
            switch (fieldId) {
                case 286261249:
                case 286261250:
                case 287309825:
                    return true;
                default: return super.isSourceBound(fieldId);
            }
        }

        public Object getSourceValue(int fieldId) {
            switch(fieldId) {
                case 286261249:
                    if(percentValue.hasValue()) {
                        DocTemplate currentTemplate = control.getOwnerTemplate();
                        LengthUnit mu = currentTemplate.getModel();
                        float percentage = ((Number) percentValue.getStoredValue()).floatValue();
                        // Reverses setScale: 120 percent with a scale of 10 gives 12 points, which
                        // are converted back to the template unit and rounded. When no percentage
                        // is stored, zero is returned instead.
                        float pointSize = currentTemplate.getScale() * percentage/100;
                        return new Float( mu.roundedValue(mu.fromPoints(pointSize)) );
                    }
                    return ArrayUtil.ZERO_FLOAT;
                case 286261250: {
                    DocTemplate currentTemplate = control.getOwnerTemplate();
                    // Works the other way, from the length to a percentage, with the same rounding
                    // that setScale uses.
                    float pointSize = getFloatAt(286261249);
                    float size = currentTemplate.getModel().toPoints(pointSize);
                    float percentage = ArrayUtil.round(size/currentTemplate.getScale() * 100);
                    return new Float(percentage);
                }
                case 287309825:
                    return getIntAt(1946157056) == ElementType.PAR? Boolean.TRUE: Boolean.FALSE;
                default:
                    return super.getSourceValue(fieldId);
            }
        }
    }
}
