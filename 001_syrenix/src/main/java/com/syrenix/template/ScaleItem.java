/*
 * A bordered element whose constructor changes two flags on one format operator and sets that
 * operator's default to 18. The scale is read from and written to the format as a float, and every
 * row accepts spacing or paragraph children.
 */
package com.syrenix.template;

public class ScaleItem extends BorderedElement {

    public ScaleItem() {
        Operator op = (Operator) format.getItem(1946157056);
        op.setFlag(16, false);
        op.setFlag(32, true);
        op.setDefaultValue(new Integer(18));
    }

    private ScaleItem(ScaleItem otr) {
        super(otr);
    }

    public int getComponentType() {
        return 8;
    }

    public TemplateComponent copy() {
        return new ScaleItem(this);
    }

    public float getScale() {
        return format.getFloat(285212673);
    }

    public void setScale(float scale) {
        format.setFloat(285212673, scale);
    }

    public int[] getChildTypes(int row) {
        return ElementTypes.TYPES_SPACING_OR_PARAGRAPH;
    }

}
