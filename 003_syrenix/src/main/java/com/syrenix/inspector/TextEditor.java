/*
 * Edits a row as plain text: setValue shows the value's toString and getValue returns the text.
 * Input from another field is accepted only when its effective value is a String, converted
 * through StringUtil.toValue.
 */
package com.syrenix.inspector;

import com.syrenix.engine.StringUtil;
import com.syrenix.option.Option;

final class TextEditor extends TextEditorBase {

	static final Class editorClass = (new TextEditor()).getClass();

	public void setValue(Object obj) {
		super.setTextValue(obj.toString());
	}

	public Object getValue() {
		return super.getTextValue();
	}

	protected boolean acceptsInput(Property row, Option field) {
		return field.getEffectiveValue() instanceof String;
	}

	protected Object parseInput(Property row, Option field) {
		Object value = field.getEffectiveValue();
		return (value instanceof String) ? StringUtil.toValue((String) value) : null;
	}

}
