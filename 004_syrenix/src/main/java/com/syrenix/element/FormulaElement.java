package com.syrenix.element;

import com.syrenix.a.settings.Option;
import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.io.IOException;

/**
 * Base of the call controls (template call, stock-section call) that carry an alternative formula,
 * written as ALT_FORMULA. The child type (property 1912602624) is fixed to 2 and hidden.
 */
public abstract class FormulaElement extends BaseElement
{
	private String altFormula = StringUtils.EMPTY;

	public FormulaElement()
	{
		Option childType = attributes.getItem(1912602624);
		childType.setFlag(528, false);
		childType.setFlag(32, true);
		childType.setValue(ArrayUtil.boxInt(2));
	}

	protected FormulaElement(FormulaElement other)
	{
		super(other);
		altFormula = other.altFormula;
	}

	public String getAltFormula()
	{
		return altFormula;
	}

	public void setAltFormula(String altFormula)
	{
		this.altFormula = (altFormula != null) ? altFormula.trim() : StringUtils.EMPTY;
	}

	public boolean readField(int id, TemplateTokenizer in)
		throws TemplateException, IOException
	{
		if (id == -1991382896) // ALT_FORMULA
		{
			altFormula = in.readExpression();
			return true;
		}
		return super.readField(id, in);
	}

	/**
	 * The subclass fields (writeExtra) come after the common ones, then ALT_FORMULA when set.
	 */
	protected void writeBody(TemplateDumpWriter out)
	{
		super.writeBody(out);
		writeExtra(out);
		if (altFormula.length() > 0)
			out.writeQuoted(altFormula, "ALT_FORMULA");
	}

	/**
	 * Hook for the fields of the subclass. Writes nothing by default.
	 */
	protected void writeExtra(TemplateDumpWriter out)
	{
	}
}
