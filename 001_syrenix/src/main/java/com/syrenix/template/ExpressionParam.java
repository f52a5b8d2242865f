package com.syrenix.template;

import com.syrenix.api.template.TemplateException;

import java.io.IOException;

/**
 * A template parameter, created with operator code 100, whose value is either a plain string or a
 * Style. It is read from the template as a string and printed as name=escaped text. A stored Style
 * is unwrapped to its effective style, and the parameter has no type default.
 */
public final class ExpressionParam extends Operator {

	public ExpressionParam(int id, String name, int accessMode) {
		super(id, name, 100, accessMode);
	}

	private ExpressionParam(ExpressionParam original) {
		super(original);
	}

	public Object clone() {
		return new ExpressionParam(this);
	}

	// No default value
	protected Object defaultForType() {
		return null;
	}

	public Object getStoredValue() {
		Object v = super.getStoredValue();
		if (v instanceof Style)
			return ((Style) v).getEffectiveStyle();
		return v;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(getName()).append('=');
		Object value = getValue();
		// A Style prints its next style name; any other value is cast to String before escaping.
		String text = value instanceof Style ? ((Style) value).getNextStyleName() : (String) value;
		sb.append(AttributeWriter.escape(text));
		return sb.toString();
	}

	void readValue(TemplateTokenizer source) throws TemplateException, IOException {
		userValue = source.readStringValue();
	}
}
