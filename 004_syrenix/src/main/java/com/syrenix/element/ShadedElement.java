/*
 * Builds a horizontal-rule control whose constructor fixes item 67108867 with flag 32 and value 1.
 * Border width, alpha and shade colour are read from its attributes, and the shade colour defaults
 * to gray through the source lookup.
 */
package com.syrenix.element;

import com.syrenix.ui.ArrayUtil;

import java.awt.Color;

public class ShadedElement extends ChildControl {
    public ShadedElement() {
        // The item must be a ValueElement, or the cast throws ClassCastException.
        ValueElement option = (ValueElement)attributes.getItem(67108867);
        option.setFlag(32, true);
        option.setValue(ArrayUtil.boxInt(1));
    }

    private ShadedElement(ShadedElement source) {
        super(source);
    }

    public int getBorderWidth() {
        return attributes.getIntAt(268435457);
    }

    public float getBorderAlpha() {
        return attributes.getFloatAt(268435458);
    }

    public Color getShadeColor() {
        return attributes.getColorAt(268435459);
    }

    public int getKind() {
        return KIND_HORIZONTAL_RULE;
    }

    public TemplateComponent copy() {
        return new ShadedElement(this);
    }

    public int[] getTypes(int childCount) {
        // The allowed layouts ignore the parent depth and are always PAR_TYPES.
        return ElementType.PAR_TYPES;
    }

    protected ValueResolver createAttributes() {
        return new ShadedElementAttributes(this);
    }


    private static final class ShadedElementAttributes
            extends ChildControlProperties {
        public ShadedElementAttributes(ShadedElement owner) {
            super(owner);
        }

        protected ShadedElementAttributes(ShadedElement owner, ShadedElementAttributes source) {
            super(owner, source);
        }


        public Object copyFor(TemplateParseContext parser) {
            // The parse context passed in must be the new owner, or the cast fails.
            return new ShadedElementAttributes((ShadedElement)parser, this);
        }

        public boolean isSourceBound(int id) {
            // Only the shade colour is added as source-bound, with gray as its default below.
            // Other ids go to the parent attributes.
            switch (id) {
                case 268435459:
                    return true;
            }

            return super.isSourceBound(id);
        }

        public Object getSourceValue(int id) {
            Object data;

            switch (id) {
                case 268435459:
                    data = Color.gray;
                    break;

                default:
                    data = super.getSourceValue(id);
            }

            return data;
        }
    }
}
