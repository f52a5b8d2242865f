package com.syrenix.inspector;

import com.syrenix.ui.StringUtils;
import com.syrenix.option.settings.Option;

/** A description-based choice editor */
public class StringChoiceEditor extends ComboEditor {
	static final Class editorClass=new StringChoiceEditor().getClass();

	private String[] choices;
	
	/** Loads/reloads all elements */
	public void setProperty(ParamRow property) {
		super.setProperty(property);

		// choices runs parallel to the combo items: item k is the display name of choices[k].
		// getValue maps the index back through it.
		choices = property.getAllowedNames();
		
		Option source = property.getSource();
		
		// reload combo with data
		combo.removeAllItems();
		for (int k=0; k<choices.length; ++k) {
			combo.addItem(source.lookupDisplayName(choices[k]));
		}
	}
	
	public void setValue(Object val) {
		// assuming the val is a string
		String name = (String)val;
		
		// linear lookup as count is small
		int index = -1;
		// A name that is null or not allowed leaves index -1, which clears the selection. getValue
		// then returns an empty string.
		for (int k=choices.length; --k>=0;) {
			if (choices[k].equals(name)) {
				index = k;
				break;
			}
		}
		
		combo.setSelectedIndex(index);
	}
	
	public Object getValue() {
		Object obj;
		
		int index = combo.getSelectedIndex();
		if (index >= 0) {
			obj = choices[index];
		} else {
			obj = StringUtils.EMPTY;
		}
		
		return obj;
	}
	
	protected boolean acceptsValue(ParamRow property, Option source) {
		boolean accepted = false;
		Option target = property.getSource();
		
		// The source must match this row's type and length, and its value must be one of the
		// allowed names.
		if (target.getType() == source.getType() && target.getLength() == source.getLength()) {
			// obtain the choice associated with the value
			String name = source.getEffectiveValue().toString();
			// validate choice (linear lookup)
			String[] names = property.getAllowedNames();
			for (int k=names.length; --k>=0;) {
				if (names[k].equals(name)) {
					accepted = true;
					break;
				}
			}
		}
		
		return accepted;
	}
	
	protected Object extractValue(ParamRow property, Option source) {
		Object value = null;
		Option target = property.getSource();
		
		// Returns the matching allowed name, or null when the types, lengths or name do not match.
		if (target.getType() == source.getType() && target.getLength() == source.getLength()) {
			// obtain the choice associated with the value
			String name = source.getEffectiveValue().toString();
			// validate choice (linear lookup)
			String[] names = property.getAllowedNames();
			for (int k=names.length; --k>=0;) {
				if (names[k].equals(name)) {
					value = names[k];
					break;
				}
			}
		}
		
		return value;
		
	}
}
