/*
 * Edits Date values as text in the table's date format; setValue formats and getValue parses,
 * giving null when the text does not parse.
 */
package com.syrenix.inspector;

import java.text.ParseException;
import java.util.Date;

import com.syrenix.ui.StringUtils;

final class DateEditor extends NumericEditorBase {
	static final Class editorClass=new DateEditor().getClass();
	
	public void setValue(Object value) {
		setText( value != null ? table.getDateFormat().format((Date)value) : StringUtils.EMPTY );
	}
	
	public Object getValue() {
		try {
			return table.getDateFormat().parse(getText());
		} catch (ParseException ex) {
			return null;
		}
	}
	
	protected boolean isInputValid() {
		String str=getText().trim();
		// Blank or all-space text passes without parsing, so an empty value is allowed.
		if (str.length() > 0) {
			try {
				table.getDateFormat().parse(str);
			} catch (ParseException ex) {
				table.showMessage(ex.getMessage());
				return false;
			}
		}
		return true;
	}
}
