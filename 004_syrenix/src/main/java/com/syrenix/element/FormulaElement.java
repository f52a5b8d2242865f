package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.io.IOException;

/**
 * Base for controls with an alternative formula. The constructor expects property 1912602624 in
 * the format; it changes two options and sets the value to 2.
 */
public abstract class FormulaElement extends BaseElement
{
    private String altFormula;
    
    public FormulaElement() {
        this.altFormula = StringUtils.EMPTY;
        final ValueElement property = (ValueElement)this.attributes.getItem(1912602624);
        property.setFlag(528, false);
        property.setFlag(32, true);
        property.setValue(ArrayUtil.boxInt(2));
    }
    
    protected FormulaElement(final FormulaElement altFormulaElement) {
        super(altFormulaElement);
        this.altFormula = StringUtils.EMPTY;
        this.altFormula = altFormulaElement.altFormula;
    }
    
    public String getAltFormula() {
        return this.altFormula;
    }
    
    public void setAltFormula(final String altFormula) {
        this.altFormula = altFormula;
    }
    
    @Override
    public int[] getChildTypes() {
        // Type 14 uses the void row and all other types use the default row.
        return (this.getRowCount() == ElementType.TABLE_CELL) ? ElementType.TEXT_PAR_TYPE : ElementType.TEXT_TYPES;
    }
    
    @Override
    public boolean readProperty(final int n, final TemplateTokenizer attributeReader) throws TemplateException, IOException {
        switch (n) {
            case -1991382896: {
                this.altFormula = attributeReader.readExpression();
                return true;
            }
            default: {
                return super.readProperty(n, attributeReader);
            }
        }
    }
    
    @Override
    protected void writeBody(final TemplateDumpWriter indentWriter) {
        super.writeBody(indentWriter);
        // Subclass output from writeExtra goes between the base properties and ALT_FORMULA.
        // ALT_FORMULA is omitted when empty.
        this.writeExtra(indentWriter);
        if (this.altFormula.length() > 0) {
            indentWriter.writeQuoted(this.altFormula, "ALT_FORMULA");
        }
    }
    
    protected void writeExtra(final TemplateDumpWriter indentWriter) {
    }
}
