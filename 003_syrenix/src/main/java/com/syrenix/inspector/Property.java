package com.syrenix.inspector;

import java.awt.Color;
import java.util.Date;

import com.syrenix.engine.ArrayUtil;
import com.syrenix.engine.StringUtil;
import com.syrenix.option.Option;
import com.syrenix.option.OptionBase;

/**
 * A Property is one row of a PropertyInspector: an option group or a data
 * field, together with its current value and its inherit state. A Property
 * can be configured using the setChoices, setLabels methods.
 * 
 * @see PropertyInspector
 */
public final class Property

{

	private PropertyInspector model;
	private PropertyTableModel table;

	int depth;
	Property parent;
	int childCount;
	OptionBase node;

	private Option field = null;
	private int choices[] = null;
	private String labels[] = null;

	private Object value;
	private boolean editable;
	private boolean useDefault;
	private boolean sticky = false;
	private boolean readOnly = false;
	private boolean enabled = true;
	private boolean visible = true;
	int rowIndex = -1;
	boolean changed = false;

	private Object userData;

	Property(PropertyTableModel table, OptionBase node, Property parent) {
		this.table = table;
		this.model = table.getTable();
		this.node = node;
		// Depth is one more than the parent's, with 0 for root rows. rebuildRows relies on this.
		this.depth = (parent != null) ? parent.depth + 1 : 0;
		this.parent = parent;

		if (node instanceof Option) {
			field = (Option) node;
			// Editable means the row can inherit. That holds when overrides exist and the field
			// lacks flag mask 352, or when it has flag 512.
			editable = table.hasOverrides()
					&& !field.hasFlag(352) || field.hasFlag(512);
			sticky = field.hasFlag(64);
			readOnly = field.hasFlag(16);			
			// Read-only rows keep no value of their own. getValue serves them from the inspector's
			// default.
			if (readOnly) {
				value = null;
				useDefault = editable;
			} else {
				value = field.getStoredValue();
				useDefault = false;
				if (value == null) {
					if (editable)
						useDefault = true;
					else
						loadDefaultValue();
				}
			}
		} else {
			// Group rows without a field are always read-only.
			readOnly = true;
		}
	}

	public PropertyInspector getModel() {
		return model;
	}

	public String getLabel() {
		return model.lookupLabel(node);
	}

	public String getFullPath() {
		StringBuffer abspath = new StringBuffer();
		appendPath(abspath);
		return abspath.toString();
	}

	/**
	 * Builds labels root-first joined by " | ", for example "Page | Margins | Top".
	 */
	private void appendPath(StringBuffer b) {
		if (parent != null) {
			parent.appendPath(b);
			b.append(" | ");
		}
		b.append(getLabel());
	}

	public boolean hasChildren() {
		return node.isEnabled();
	}

	public boolean hasExpandedChildren() {
		return childCount > 0;
	}

	public void setFieldValueId(final int id) {
		node.setState(id);
	}

	/**
	 * Returns the Row's query field.
	 */
	public Option getQueryField() {
		return field;
	}

	/**
	 * Returns the Row's Option id.
	 */
	public int getNodeId() {
		return node.getId();
	}

	/**
	 * Returns the Row's path name.
	 */
	public String getFieldName() {
		return node.getName();
	}

	/**
	 * Returns the field type code, or 0 if the row has no field.
	 */
	public int getFieldType() {
		return (field != null) ? field.getKind() : 0;
	}

	/**
	 * Gets the choices values for this Property. If no values have been
	 * explicitly set, choices are the ancestor ids of a data field.
	 * 
	 * @return array that contain choice values.
	 */
	public int[] getChoices() {
		return (choices != null) ? choices : table.getDefinition()
				.getAncestorIds(field);
	}

	/**
	 * Assign values to the row choice values. getChoices() will return these
	 * values.
	 */
	public void setChoices(int[] choices) {
		this.choices = choices;

		// unset value if choices don't contain value
		if (value instanceof Integer) {
			int ivalue = ((Integer) value).intValue();
			int ichoice = -1;
			int i = choices.length;
			while (--i >= 0) {
				if (choices[i] == ivalue) {
					ichoice = i;
					break;
				}
			}
			if (ichoice < 0) {
				value = (choices.length > 0) ? ArrayUtil.toInteger(choices[0])
						: null;
			}
		}
	}

	/**
	 * Gets the labels for this Row. If no labels have been explicitly
	 * set using setLabels, the labels are the values of the data field.
	 * 
	 * @return array of labels.
	 */
	public String[] getLabels() {
		return (labels != null) ? labels : field.getValues();
	}

	/**
	 * Assign labels to the row. For string fields the labels also become the
	 * field's values.
	 */
	public void setLabels(String[] labels) {
		this.labels = labels;
		// Only kind 7 fields take the labels as their values, and only then is a String value
		// checked against them.
		if (field.getKind() == 7) {
			field.setValues(labels);

			// unset value if labels don't contain value
			if (value instanceof String) {
				String svalue = (String) value;
				int ichoice = -1;
				int i = labels.length;
				while (--i >= 0) {
					if (labels[i].equals(svalue)) {
						ichoice = i;
						break;
					}
				}
				if (ichoice < 0) {
					value = (labels.length > 0) ? labels[0] : StringUtil.EMPTY;
				}
			}
		}
	}

	/**
	 * Checks if the Row is a data field other than a category.
	 */
	public boolean isDataField() {
		return field != null && field.getKind() != 0;
	}

	/**
	 * Gets the current value of the row. An inherited row takes its value from
	 * the table; a read-only row or a row in a fixed layout takes it from the
	 * inspector. A null value falls back to the field's default value.
	 */
	public Object getValue() {
		if (!isDataField())
			return null;

		Object value;
		// Lookup order: inherited value, then the inspector default for read-only rows or a fixed
		// layout, then the row's own value. A null result falls back to the table default.
		if (useDefault)
			value = table.getValue(field);
		else {
			if (readOnly || model.isFixedLayout())
				value = model.getDefaultValue(field);
			else
				value = this.value;
		}
		if (value == null)
			value = table.getDefaultValue(field);
		return value;
	}

	/**
	 * Convenience method that returns the string value of a row by direct cast
	 * from getValue; may throw a class cast exception.
	 */
	public String getString() {
		return (String) getValue();
	}

	/**
	 * Convenience method that returns the integer value of a row by direct cast
	 * from getValue; may throw a class cast exception.
	 */
	public int getInt() {
		return ((Number) getValue()).intValue();
	}

	/**
	 * Convenience method that returns the float value of a row by direct cast
	 * from getValue; may throw a class cast exception.
	 */
	public float getFloat() {
		return ((Number) getValue()).floatValue();
	}

	/**
	 * Convenience method that returns the boolean value of a row by direct cast
	 * from getValue; may throw a class cast exception.
	 */
	public boolean getBoolean() {
		return ((Boolean) getValue()).booleanValue();
	}

	/**
	 * Convenience method that returns the color value of a row; returns null if
	 * value is not a color.
	 */
	public Color getColor() {
		Object colValue = getValue();
		return (colValue instanceof Color) ? (Color) colValue : null;
	}

	/**
	 * Convenience method that returns the date value of a row; returns null if
	 * value is not a date.
	 */
	public Date getDate() {
		Object dateValue = getValue();
		return (dateValue instanceof Date) ? (Date) dateValue : null;
	}

	boolean saveValue() {
		if (!isDataField() || readOnly)
			return false;

		// Inheriting or empty rows clear the stored value. It returns true only when a stored
		// value was actually removed.
		if (useDefault || value == null) {
			if (field.getStoredValue() == null)
				return false;
			field.clearValue();
		} else {
			// Editable rows compare against the stored value, others against the effective value.
			// Only a real difference is stored and fires an event.
			Object oldValue = (editable) ? field.getStoredValue() : field
					.getEffectiveValue();
			if (value.equals(oldValue)) {
				return false;
			}
			field.storeValue(value);
		}
		model.fireChanged(this);
		return true;
	}

	/**
	 * Reloads row value from associated field.
	 */
	public void reloadValue() {
		if (field == null)
			return;

		value = field.getStoredValue();
		useDefault = false;
		if (value == null) {
			if (editable)
				useDefault = true;
			else
				loadDefaultValue();
		}
	}

	/**
	 * Sets the value of the row. If the value is null, an editable row falls
	 * back to its inherited value; otherwise the default value is loaded. A
	 * visible row fires a change event.
	 */
	public void setValue(Object newValue) {
		// A value that normalizes to null is treated as a clear, not stored as null.
		Object normalizedValue = field.normalizeValue(newValue);
		if (normalizedValue != null) {
			value = normalizedValue;
			useDefault = false;
		} else {
			value = null;
			if (editable)
				useDefault = true;
			else
				loadDefaultValue();
		}
		if (visible)
			fireChanged();
	}

	/**
	 * Sets value of row per specified id.
	 * 
	 * @param stateId
	 *            value id to set.
	 */
	public void setValueById(int stateId) {
		setValue(ArrayUtil.toInteger(stateId));
	}

	private void loadDefaultValue() {
		Object defaultValue = null;

		// With flag 1024 the table default is taken directly. Otherwise the order is: inherited
		// value, then the table default for multiple fields, then the first choice for kind 6 or
		// first label for kind 7, then the table default.
		if (field.hasFlag(1024)) {
			defaultValue = table.getDefaultValue(field);
		} else {
			if (editable)
				defaultValue = table.getValue(field);
			if (defaultValue == null) {
				if (field.isMultiple()) {
					defaultValue = table.getDefaultValue(field);
				} else {
					switch (field.getKind()) {
					case 6:
						if (choices == null || choices.length == 0)
							break;
						defaultValue = ArrayUtil.toInteger(choices[0]);
						break;
					case 7:
						if (labels == null || labels.length == 0)
							break;
						defaultValue = labels[0];
						break;
					}
					if (defaultValue == null)
						defaultValue = table.getDefaultValue(field);
				}
			}
		}
		value = defaultValue;
		// A loaded default counts as the row's own value, not an inherited one.
		useDefault = false;
	}

	void copyValueTo(Option targetField) {
		if (useDefault || value == null) {
			targetField.clearValue();
			return;
		}
		targetField.storeValue(value);
	}

	/**
	 * Tells if the editor of this Property accepts the value of another
	 * field.
	 * @param otherField
	 * @return true if the value is accepted
	 */
	public boolean sharesFieldWith(Option otherField) {
		return model.getEditor(this).acceptsInput(this, otherField);
	}

	boolean sameType(Option otherField) {
		return field.getKind() == otherField.getKind()
				&& field.getSize() == otherField.getSize()
				&& field.isMultiple() == otherField.isMultiple();
	}

	Object getValueFor(Option otherField) {
		return sameType(otherField) ? otherField.getEffectiveValue() : null;
	}

	/**
	 * Set content from another field that has a potentially different type. The
	 * field's type will not change and the content converted as appropriate; if
	 * fire is true, change event will fire.
	 * 
	 * @param otherField
	 *            other option field.
	 * @param fire
	 *            if true, change events fire as necessary.
	 */
	public void applyFrom(Option otherField, boolean fire) {
		// Inheriting counts as null, so switching from inherit to any concrete value is reported
		// as a change.
		final Object oldValue = (useDefault) ? null : value;

		Object newValue = (otherField.hasValue()) ? model
				.getEditor(this).parseInput(this, otherField) : null;
				if (newValue != null) {
					// Applies normalize and then normalizeValue, the latter being the same step
					// setValue uses.
					newValue = field.normalize(newValue);
					newValue = field.normalizeValue(newValue);
				}
				if (newValue != null) {
					value = newValue;
					useDefault = false;
				} else if (editable) {
					useDefault = true;
				} else {
					loadDefaultValue();
				}

				// no event if value(renderer state) doesn't change
				if (fire) {
					boolean changed = (value != null && !useDefault) ? !value
							.equals(oldValue) : oldValue != null;
					if (changed) {
						if (visible)
							fireChanged();
						model.fireBeforeChange(this);
					}
				}
	}

	/**
	 * Clears the value of this row. The value is cleared if it's a data field;
	 * writable; and is not currently set to inherit. If fire is true, the row
	 * value fires change event.
	 * 
	 * @param fire
	 *            if true, a change event is fired as necessary.
	 */
	public void reset(boolean fire) {
		// Rows that already inherit are left alone, so a reset never fires for them.
		if (!isDataField() || readOnly || useDefault)
			return;
		Object oldValue = value;

		setValue(null);

		// no event if value(renderer state) doesn't change
		if (fire) {
			if (value == null) {
				if (oldValue != null)
					model.fireBeforeChange(this);
			} else if (!value.equals(oldValue))
				model.fireBeforeChange(this);
		}
	}

	/**
	 * Tells if the row is editable and not sticky.
	 */
	public boolean isLocked() {
		return editable && !sticky;
	}

	/**
	 * Tells if a row value is set to its inherited value.
	 */
	public boolean isNull() {
		return useDefault;
	}

	/**
	 * Sets whether the row takes its inherited value. Only editable rows
	 * change; if the row stops inheriting and has no value, its default value
	 * is loaded.
	 */
	public void setNull(boolean inherit) {
		if (!editable || useDefault == inherit)
			return;

		// A default is loaded before inheritance is switched off, so the row never ends up showing
		// its own null value.
		if (!inherit && value == null) {
			loadDefaultValue();
		}
		useDefault = inherit;
		fireChanged();
	}

	/**
	 * Tells if a value is writable or readonly.
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * Sets field readOnly state. If readOnly is true, the field's value is not
	 * writable.
	 */
	public void setReadOnly(boolean flag) {
		readOnly = flag;
	}

	/**
	 * Tells if a row can be edited.
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Sets a row's enabled state. A disabled row cannot be edited.
	 */
	public void setEnabled(boolean flag) {
		if (enabled != flag) {
			enabled = flag;
			// Enabling a sticky row makes it non-inheriting with its own value. Disabling it makes
			// it editable and inheriting.
			if (sticky) {
				if (flag) {
					editable = false;
					useDefault = false;
					if (value == null) {
						loadDefaultValue();
					}
				} else {
					editable = true;
					useDefault = true;
				}
			}
		}
	}

	/**
	 * Tells if a row is shown in the table.
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Sets a row's visible state.
	 */
	public void setVisible(boolean flag) {
		visible = flag;
	}

	/**
	 * Tells whether a field's value can be edited.
	 */
	public boolean isEditable() {
		return isDataField() && enabled && !readOnly;
	}

	/**
	 * Fires row change event for model to update display.
	 */
	public void fireChanged() {
		// Silent during model construction and for rows not in visibleRows. rowIndex is valid only
		// after rebuildRows.
		if (!table.isBuilding() && rowIndex >= 0) {
			table.fireTableRowsUpdated(rowIndex, rowIndex);
		}
	}

	/**
	 * Selects the row in the inspector and gives the inspector keyboard
	 * focus, if the row is visible.
	 */
	public void activate() {
		if (!visible)
			return;

		model.selectProperty(this, true);
		model.requestFocus();
	}

	/**
	 * Assign an object whose data is associated with this Property.
	 */
	public void setUserData(Object userObj) {
		userData = userObj;
	}

	/**
	 * Returns object whose data is associated with this Property.
	 */
	public Object getUserData() {
		return userData;
	}

}
