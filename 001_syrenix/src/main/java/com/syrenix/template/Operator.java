package com.syrenix.template;

import com.syrenix.api.template.TemplateException;
import com.syrenix.settings.OptionAttribute;
import com.syrenix.settings.Setting;

import java.io.IOException;

/**
 * A setting of a template component, read from and written to the template file: in the file
 * it stands as name='value' inside the component's attribute list.
 */
public class Operator extends Setting {

	/**
	 * A setting of the given value type; a size, when given, follows the type.
	 */
	public Operator(int id, String name, int type, OptionAttribute... opts) {
		init(id, name, type, 0, opts);
	}

	public Operator(int id, String name, int type, int size, OptionAttribute... opts) {
		init(id, name, type, size, opts);
	}

	/**
	 * A choice setting: the codes of the choices and their labels, at the same index.
	 */
	public Operator(int id, String name, int[] codes, String[] labels, OptionAttribute... opts) {
		initChoices(id, name, codes, labels, 0, opts);
	}

	public Operator(int id, String name, int[] codes, String[] labels, int size, OptionAttribute... opts) {
		initChoices(id, name, codes, labels, size, opts);
	}

	protected Operator(Operator original) {
		super(original);
	}

	public Object clone() {
		return new Operator(this);
	}

	/**
	 * Sets the default value.
	 */
	public void setDefault(Object value) {
		setDefaultValue(value);
	}

	/**
	 * Sets the values a string choice may take.
	 */
	public void setValues(String[] values) {
		setAllowedValues(values);
	}

	/**
	 * Only a setting with a value of its own is written to the template file.
	 */
	public boolean isWritable() {
		return hasValue();
	}

	/**
	 * Reads the value that follows the name in the template file: ='text', parsed by the type.
	 */
	void readValue(TemplateTokenizer source) throws TemplateException, IOException {
		setValue(parseValue(source.readStringValue()));
	}

	/**
	 * The form in which the template file holds this setting: name='value'.
	 */
	public String toString() {
		return new StringBuffer().append(getName()).append('=').append(AttributeWriter.quote(super.toString()))
				.toString();
	}
}
