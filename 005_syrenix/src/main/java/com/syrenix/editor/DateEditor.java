package com.syrenix.editor;

import java.text.ParseException;
import java.util.Date;

import com.syrenix.ui.StringUtils;

/**
 * Text editor for Date values, using the panel's date format in both directions.
 */
final class DateEditor extends TextFieldEditor {
	static final Class editorClass = new DateEditor().getClass();
	
	//===>   CellEditor Implementation   <===
	
	/** Sets the cell value in the edit component. */
	@Override
	public void setValue(Object value) {
		setText((value != null) ?
				editor.getDateFormat().format((Date)value) : StringUtils.EMPTY);
	}
	/** Gets the resulting cell value from the editing component. */
	@Override
	public Object getValue() {
		try {
			// Text that does not parse, including empty text, yields a null value.
			return editor.getDateFormat().parse(getText());
		} catch (ParseException e) {
			return null;
		}
	}
	
	/** Validates the new date text that was entered. */
	@Override
	protected boolean validateInput() {
		// Blank text passes validation without parsing; only non-blank text must match the date
		// format.
		String test = getText().trim();
		if (test.length() > 0)
			try {
				//parse the date
				editor.getDateFormat().parse(test);
			} catch (ParseException e) {
				editor.showError(e.getMessage());
				return false;
			}
		return true;
	}
	
}
