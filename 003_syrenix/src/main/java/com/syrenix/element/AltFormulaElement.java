/*
 * Holds an optional alternative formula string for a bordered control. One reader token fills the
 * formula, and writeAttributes emits it as ALT_FORMULA only while it is non-empty. The constructor
 * adjusts one registry attribute, and the copy constructor shares the source's formula string.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.engine.StringUtil;

import java.io.IOException;

/**
 * Базовый класс для элементов с альтернативной формулой.
 */
public abstract class AltFormulaElement extends BorderedControl{

	/**
	 * Starts empty. setAltFormula must not be given null, because writeAttributes calls length()
	 * on this field.
	 */
	private String altFormula = StringUtil.EMPTY;

	/**
	 * The cast requires the looked-up registry attribute to be a ParamOption. Flags 16 and 256 are
	 * cleared and flag 32 is set before the boxed value 2 is stored.
	 */
	public AltFormulaElement(){
		ParamOption attr = (ParamOption)attrRegistry.lookupAttribute(0x72000000);
		attr.setFlag(16 | 256, false);
		attr.setFlag(32, true);
		attr.setValue(ArrayUtil.boxInt(2));
	}
	
	protected AltFormulaElement(AltFormulaElement source){
		super(source);
		altFormula = source.altFormula;
	}
	
	public String getAltFormula(){
		return altFormula;
	}
	public void setAltFormula(String altFormula){
		this.altFormula = altFormula;
	}

	/**
	 * Type id 14 gets the paragraph parent list. Every other id gets the table-header parent list.
	 */
	public int[] getDefaultTypes(){
		return getTypeId() == 14
				? BlockTypes.PARENTS_OF_PARS
				: BlockTypes.PARENTS_OF_TABLE_HEADER;
	}

	/**
	 * Only this one token is handled here, by reading a string into altFormula. Every other token
	 * goes to the superclass.
	 */
	public boolean readAttribute(int token, ElementReader reader) throws TemplateException, IOException {
        if (token == -1991382896){
            altFormula = reader.readString();
            return true;
        }
        return super.readAttribute(token, reader);
    }
    public void writeAttributes(ConfigWriter writer){
        if (altFormula.length() > 0){
            writer.writeRefAttr(altFormula, "ALT_FORMULA");
        }
    }
}
