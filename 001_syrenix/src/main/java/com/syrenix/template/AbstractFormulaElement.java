package com.syrenix.template;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.StringUtils;

import java.io.IOException;

public abstract class AbstractFormulaElement extends BorderedElement
{
    private String altFormula = StringUtils.EMPTY;

    public AbstractFormulaElement()
    {
        // This adjusts this element's own setting (format); the copy constructor takes the
        // adjusted settings over from the original.
        Operator delimiter = (Operator)format.getItem(1912602624);
        delimiter.setFlag(16, false);
        delimiter.setFlag(32, true);
        delimiter.setDefaultValue(new Integer(1));
    }

    protected AbstractFormulaElement(AbstractFormulaElement element)
    {
        super(element);
        this.altFormula = element.altFormula;
    }

    public String getAltFormula()
    {
        return altFormula;
    }

    public void setAltFormula(String altFormula)
    {
        // Must not be null, because writeAttributes calls length() on it.
        this.altFormula = altFormula;
    }

    /**
     * Returns an array of element types that this element can be inserted to.
     *
     * @return list of element types that this element can be inserted to.
     */
    public int[] getParentTypes()
    {
        return (getLayout()==13? ElementTypes.TYPES_PARS_OR_TEXT_PAR : ElementTypes.TYPES_TEXT);
    }

	/**
	 * @see com.syrenix.template.TemplateComponent#readAttribute(int, TemplateTokenizer)
	 */
	public boolean readAttribute(int token, TemplateTokenizer tz)
		throws TemplateException, IOException
	{
		switch (token)
        {
        default:
            return super.readAttribute(token, tz);
        case -1991382896:
            altFormula = tz.readStringValue();
            break;
        }
        return true;
	}

    public void writeAttributes(AttributeWriter attrs)
    {
        // Written only when non-empty, so on reading an absent attribute leaves the empty default.
        if (altFormula.length()>0) {
            attrs.writeString(altFormula, "ALT_FORMULA");
        }
    }
}
