/*
 * Presents a row's integer choice codes as a combo box of labels, with combo index i standing for
 * choice i. bindRow fills the list and must run before setValue or getValue, which translate
 * between a code and its index; getValue gives null when nothing is selected. acceptsInput and
 * parseInput take another field's value only when its kind, size and codes match the row's field
 * and its effective value is one of the row's choices.
 */
package com.syrenix.inspector;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.option.Option;

public class IconEditor extends ListEditor2 {

	static final Class editorClass = (new IconEditor()).getClass();
	private int choiceValues[];

	/**
	 * Set Property to edit.
	 */
	public void bindRow(Property row) {
		super.bindRow(row);
		choiceValues = row.getChoices();

		// Sync combo box items to the choice labels
		Option field = row.getQueryField();
		this.comboBox.removeAllItems();
		// Items are added in choice order so that index i in the combo box stands for
		// choiceValues[i].
		for (int i = 0; i < choiceValues.length; i++) {
			this.comboBox.addItem(field.labelForCode(choiceValues[i]));
		}
	}

	public void setValue(Object value) {
		int ichoice, ivalue = ((Number) value).intValue();
		ichoice = -1;
		int i = choiceValues.length;
		while (--i >= 0) {
			if (choiceValues[i] == ivalue) {
				ichoice = i;
				break;
			}
		}
		// Stays -1 when the value is not among the choices; for choices {4, 9} and value 9 the
		// index is 1.
		comboBox.setSelectedIndex(ichoice);
	}

	public Object getValue() {
		int selIndex = comboBox.getSelectedIndex();
		return (selIndex >= 0) ? ArrayUtil.boxInt(choiceValues[selIndex])
				: null;
	}

	protected boolean acceptsInput(Property row, Option field) {
		// Match field against the row's choices
		Option rowField = row.getQueryField();
		if (rowField.getKind() != field.getKind()
				|| rowField.getSize() != field.getSize()
				|| rowField.getCodes() != field.getCodes())
			return false;

		int ivalue = ((Number) field.getEffectiveValue()).intValue();
		int rowChoices[] = row.getChoices();
		int i = rowChoices.length;
		while (--i >= 0) {
			if (rowChoices[i] == ivalue) {
				return true;
			}
		}
		return false;
	}

	protected Object parseInput(Property row, Option field) {
		// Match field against the row's choices
		Option rowField = row.getQueryField();
		if (rowField.getKind() != field.getKind()
				|| rowField.getSize() != field.getSize()
				|| rowField.getCodes() != field.getCodes())
			return null;

		int ivalue = ((Number) field.getEffectiveValue()).intValue();
		int rowChoices[] = row.getChoices();
		int i = rowChoices.length;
		while (--i >= 0) {
			if (rowChoices[i] == ivalue) {
				return ArrayUtil.boxInt(ivalue);
			}
		}
		return null;
	}

}
