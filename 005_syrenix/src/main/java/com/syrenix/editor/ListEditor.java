package com.syrenix.editor;

import com.syrenix.ui.StringUtils;
import com.syrenix.app.model.CellValue;

/**
 * Edits values with one of a finite list of choices.
 * Choices are presented to the user as a drop-down selection
 * combo-box.
 */
public class ListEditor extends ComboBoxEditor {
	/**
	 * An instance is built during class initialization only to obtain the class object.
	 */
	static final Class editorClass = new ListEditor().getClass();

	/** Maps the displayed choices by index to the list of choices. */
	private String[] choices;
	
	
	//===>   ComboBoxEditor Implementation   <===
	
	/** Sets the property to be edited. */
	@Override
	public void setProperty(Property property) {
		// Combo item i is the label of choices[i], so selection indexes map straight back into
		// choices.
		super.setProperty(property);
		
		//get valid choices
		choices = property.getChoices();

		//establish combo-box labels
		CellValue value = property.getCellValue();
		comboBox.removeAllItems();
		for (int i = 0; i < choices.length; i++)
			comboBox.addItem(value.getLabel(choices[i]));
	}
	
	/** Sets the current choice as the specified object. */
	@Override
	public void setValue(Object value) {
		String selected = (String)value;
		int index = -1;
		// The search runs from the end, so duplicate choices resolve to the last one. A null or
		// unmatched value gives index -1, which clears the selection.
		for (int i = choices.length; --i >= 0; )
			if (choices[i].equals(selected)) {
				index = i;
				break;
			}
		comboBox.setSelectedIndex(index);
	}

	/** Returns the text of the current selection or empty if none. */
	@Override
	public Object getValue() {
		int index = comboBox.getSelectedIndex();
		// With nothing selected, the value is the empty string rather than null.
		return ((index >= 0) ? choices[index] : StringUtils.EMPTY);
	}

	//===>   CellEditor Implementation   <===
	
	/** Indicates editor accepts objects of expected type. */
	@Override
	protected boolean acceptsValue(Property property, CellValue cellValue) {
		//result is compatible type with property?
		CellValue type = property.getCellValue();
		// The incoming value's type and kind must both equal those of the property's own cell
		// value.
		if (type.getType() != cellValue.getType() ||
				type.getKind() != cellValue.getKind())
			return false;
		
		//result is included within the choices exactly?
		String value = cellValue.getObject().toString();
		String[] choices = property.getChoices();
		// Matching is exact and case-sensitive on the value's string form.
		for (int i = choices.length; --i >= 0; )
			if (choices[i].equals(value))
				return true;
		
		//no match - not valid
		return false;
	}
	
	/** Extracts a value from a cell value. */
	@Override
	protected Object extractValue(Property property, CellValue cellValue) {
		//result is compatible type with property?
		CellValue type = property.getCellValue();
		if (type.getType() != cellValue.getType() ||
				type.getKind() != cellValue.getKind())
			return null;
		
		//find matching choice and return it
		String value = cellValue.getObject().toString();
		String[] choices = property.getChoices();
		// The stored choice string is returned, not the incoming object.
		for (int i = choices.length; --i >= 0; )
			if (choices[i].equals(value))
				return choices[i];
		
		//no match
		return null;
	}
	
}
