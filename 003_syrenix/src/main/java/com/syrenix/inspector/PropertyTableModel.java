/*
 * Builds the rows of a property inspector from an option host and serves them as a Swing table
 * model. The constructor turns the sorted fields that pass the include and exclude rules into a
 * flat depth-first list, where group rows for each dotted name prefix come before the rows under
 * them. rebuildRows then picks the rows to list, skipping those under a group whose state is set.
 * Columns are the Property, its value and an optional inherit flag; inherited values come from the
 * overrides first, then the definition's source.
 */
package com.syrenix.inspector;

import java.util.Collections;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import com.syrenix.api.flexquery.TypeCodes;
import com.syrenix.engine.StringUtil;
import com.syrenix.option.Option;
import com.syrenix.option.OptionBase;
import com.syrenix.option.OptionHost;
import com.syrenix.option.PropertySchema;

final class PropertyTableModel extends AbstractTableModel {

	private PropertyInspector table;
	private OptionHost definition;
	private PropertySchema overrides = null;
	/**
	 * All rows in depth-first order, each group row before the rows nested under it; rebuildRows
	 * relies on this order and on each row's depth.
	 */
	private Property rows[];
	/**
	 * Set by rebuildRows to the number of visible rows at any depth, including those left unlisted
	 * under a group whose state is set.
	 */
	int rootCount;

	private Vector visibleRows = new Vector();
	private String columnNames[] = new String[3];
	private Class columnClasses[] = { com.syrenix.option.Option.OPTION_CLASS,
			TypeCodes.VALUE_CLASS, TypeCodes.BOOLEAN_CLASS,
			};
	private boolean extraColumnEnabled;
	private boolean building = false;

	PropertyTableModel(PropertyInspector table, OptionHost spec, PropertySchema overrides, int includeRules[], int excludeRules[]) {
		this.table = table;
		this.definition = spec;
		this.overrides = overrides;
		building = true;

		extraColumnEnabled = false;

		Vector specFields = new Vector(spec.getFields());
		Collections.sort(specFields);

		Vector rowList = new Vector(specFields.size() * 2);

		Vector specItems = new Vector(spec.getValues());
		OptionHost.sortItems(specItems);

		int itemCount = specItems.size();
		// parents[k] holds the group row open at depth k; slot 0 stays null so top-level groups
		// get no parent and depth 0.
		Property parents[] = new Property[itemCount + 1];
		parents[0] = null;
		int currentDepth = 0;
		for (int i = 0; i < specFields.size(); i++) {
			Option field = (Option) specFields.get(i);
			String fieldName = field.getName();
			int fieldId = field.getId();
			if (!definition.matchesAny(fieldId, includeRules, excludeRules))
				continue;

			if ( field.hasFlag(128))
				continue;

			// The third column appears once any included field qualifies here; nothing in this
			// loop sets it back to false.
			if (!table.isFixedLayout() && !field.hasFlag(16)
					&& (hasOverrides() && !field.hasFlag(32) || field.hasFlag(512))) {
				extraColumnEnabled = true;
			}
			int fieldNameLen = fieldName.length();
			int yetParentDepth = 0;
			for (int j = 0; j < itemCount; j++) {
				OptionBase optItem = (OptionBase) specItems.get(j);
				String itemName = optItem.getName();
				int itemNameLen = itemName.length();
				if (!fieldName.startsWith(itemName))
					continue;

				// The item must end at a dot or at the end of the field name, so item "a.b" is a
				// prefix of "a.b.c" but not of "a.bc".
				if (fieldNameLen != itemNameLen
						&& fieldName.charAt(itemNameLen) != '.')
					continue;

				int k = 0;
				int parentDepth = 0;
				// Looks for the item among the groups open at depths 1 to currentDepth. With
				// fields "a.b.c" then "a.b.d" and items "a" and "a.b", the first field creates
				// both group rows and the second finds them at depths 1 and 2.
				while (++k <= currentDepth) {
					if (parents[k].node == optItem) {
						parentDepth = k;
						break;
					}
				}
				if (parentDepth == 0) {
					// parent not created yet
					Property newParent = new Property(this, optItem,
							parents[yetParentDepth]);
					rowList.add(newParent);
					parents[++yetParentDepth] = newParent;
					currentDepth = yetParentDepth;
				} else {
					yetParentDepth = parentDepth;
				}
			}
			currentDepth = yetParentDepth;

			// Property.hasChildren reports node.isEnabled(), so a field gets its own row here only
			// when it would not count as having children.
			if (!field.isEnabled()) {
				rowList.add(new Property(this, field, parents[currentDepth]));
			}
		}
		rows = (Property[]) rowList.toArray(new Property[rowList.size()]);
		rebuildRows();
		building = false;
	}

	boolean isBuilding() {
		return building;
	}

	PropertyInspector getTable() {
		return table;
	}

	OptionHost getDefinition() {
		return definition;
	}

	Property[] getRows() {
		return rows;
	}

	boolean hasOverrides() {
		return overrides != null || definition.hasSource();
	}

	/**
	 * Gives the inherited value: a field with flag 512 reads straight from the definition;
	 * otherwise an override wins, then the definition's source, and null means neither has one.
	 */
	Object getValue(Option field) {
		Object value = null;

		if (field.hasFlag(512)) {
			value = definition.readField(field);
		} else {
			if (overrides != null)
				value = overrides.getValue(field.getId());

			if (value == null && definition.hasSource())
				value = definition.sourceValue(field.getId());
		}
		return value;
	}
	
	public boolean isSet(int id) {
			if (overrides != null && overrides.getValue(id) != null) {
				return true;
			}
			return definition.sourceHas(id);
		
	}

	Object getDefaultValue(Option field) {
		return definition.readField(field);
	}

	Object getFallbackValue(int fieldId) {
		Object value;
		if (overrides != null) {
			value = overrides.getValue(fieldId);
			if (value != null)
				return value;
		}
		return definition.getValue(fieldId);
	}

	/**
	 * Only changes each related row's visible flag; getRowCount and getVisibleRow see the change
	 * after the next rebuildRows.
	 */
	void setFlagOnRows(int id, boolean flag) {
		for (int i = 0; i < rows.length; i++) {
			Property row = rows[i];
			if (definition.isRelated(row.getNodeId(), id)) {
				row.setVisible(flag);
			}
		}
	}

	void rebuildRows() {
		rootCount = 0;
		visibleRows.clear();
		int baseDepth = 0;
		int groupStates = 0;
		int statesShown = 0;
		int currentDepth = 0;
		// groupStates is a bit stack with one bit per open group, 1 when that group's state is
		// set, and statesShown counts its 1 bits; a visible row gets a rowIndex only when that
		// count is zero. Only the first 32 nesting levels get a bit, which is why pushes and pops
		// are bounded.
		for (int i = 0; i < rows.length; i++) {
			Property row = rows[i];
			// Closes groups deeper than this row; after a set group at depth 0 and its depth-1
			// children, the next depth-0 row pops its bit and statesShown drops back to 0.
			while (currentDepth > row.depth) {
				if (baseDepth > 0 && baseDepth <= 32) {
					statesShown-= (groupStates & 1);
					groupStates >>= 1;
				}
				baseDepth--;
				currentDepth--;
			}
			row.rowIndex = -1;
			row.childCount = 0;
			if (row.isVisible()) {
				rootCount++;
				if (row.parent != null)
					row.parent.childCount++;

				if (statesShown == 0) {
					row.rowIndex = visibleRows.size();
					visibleRows.add(row);
				} else {
					row.rowIndex = -1;
				}
			}
			if (row.hasChildren()) {
				if (baseDepth >= 0 && baseDepth < 32) {
					groupStates <<= 1;
					if (row.node.isStateSet()) {
						groupStates |= 1;
						statesShown++;
					}
				}
				baseDepth++;
				currentDepth++;
			}
		}
	}

	/**
	 * Searches from the end, so with duplicate names the last row wins; returns null when none
	 * matches.
	 */
	Property findRowByName(String fieldName) {
		int i = rows.length;
		while (--i >= 0) {
			Property row = rows[i];
			if (row.getFieldName().equals(fieldName))
				return row;
		}
		return null;
	}
	
	Property findRowById(int id) {
		int i = rows.length;
		while (--i >= 0) {
			Property row = rows[i];
			if (row.getNodeId() == id)
				return row;
		}
		return null;
	}

	Property getVisibleRow(int index) {
		return (Property) visibleRows.get(index);
	}

	boolean hasExtraColumn() {
		return extraColumnEnabled;
	}

	void setColumnName(int index, String name) {
		table.getColumnModel().getColumn(index).setHeaderValue(name);
		columnNames[index] = name;
	}

	// *** TableModel methods *** //

	public int getColumnCount() {
		return hasExtraColumn() ? 3 : 2;
	}

	public String getColumnName(int index) {
		return columnNames[index];
	}

	public Class getColumnClass(int index) {
		return columnClasses[index];
	}

	public int getRowCount() {
		return visibleRows.size();
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		Property row = (Property) visibleRows.get(rowIndex);
		boolean enabled = row.isEnabled() && !row.isReadOnly();
		if (!enabled || table.isFixedLayout()) return false;

		boolean editable = false;
		switch (columnIndex) {
		case 0:
			break;
		case 1:
			// The value cell is locked while the row inherits, unless there is no inherit column
			// to switch inheriting off.
			editable = !hasExtraColumn() || !row.isNull();
			break;
		case 2:
			editable = !row.isReadOnly() && row.isLocked();
			break;
		}
		return editable;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		Property row = (Property) visibleRows.get(rowIndex);
		Object value = StringUtil.EMPTY;
		switch (columnIndex) {
		case 0:
			value = row;
			break;
		case 1:
			value = row.getValue();
			break;
		case 2:
			value = row.isNull() ? Boolean.TRUE : Boolean.FALSE;
			break;
		}
		return value;
	}

	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		Property row = (Property) visibleRows.get(rowIndex);
		Object oldValue = row.getValue();
		Object newValue;
		switch (columnIndex) {
		case 0:
			// can't change name
			newValue = oldValue;
			break;
		case 1:
			// property editor object
			row.setValue(value);
			newValue = value;
			break;
		case 2:
			row.setNull(((Boolean) value).booleanValue());
			newValue = row.getValue();
			row.changed = true;
			break;
		default:
			newValue = oldValue;
		}
		// For column 1 this compares the raw input, not the value Property.setValue stored after
		// normalizing it.
		if (newValue != null) {
			if (!newValue.equals(oldValue))
				row.changed = true;
		} else {
			if (oldValue != null)
				row.changed = true;
		}
	}

	// *** Miscellaneous methods
	boolean hasModifiedRows() {
		// Every row is saved, since the loop does not stop at the first modified row; each row
		// that stores a value calls the inspector's fireChanged.
		boolean modified = false;
		int i = rows.length;
		while (--i >= 0) {
			if (rows[i].saveValue())
				modified = true;
		}
		return modified;
	}

	void resetRows() {
		int i = rows.length;
		while (--i >= 0) {
			rows[i].reloadValue();
		}
	}

	void attachFields(OptionHost spec) {
		Option spType, newField;
		int i = rows.length;
		while (--i >= 0) {
			Property row = rows[i];
			if (row.isDataField()) {
				spType = row.getQueryField();
				// Each data row's field is cloned into spec; an inheriting or empty row clears the
				// clone's value instead of copying.
				newField = (Option) spType.clone();
				spec.addField(newField);
				row.copyValueTo(newField);
			}
		}
	}
	
	void loadValuesFrom(OptionHost optionSet) {
		for (int i = 0; i < rows.length; i++) {
			Property row = rows[i];
			if (row.isDataField() && !row.isReadOnly()) {
				Option field = optionSet.getField(row.getFieldName());
				if (field != null) {
					// Loads quietly: fire is false, so no change events are sent; rows whose name
					// optionSet lacks keep their value.
					row.applyFrom(field, false);
				}
			}
		}
	}
	
	boolean hasValuesIn(OptionHost optionSet) {
		for (int i = 0; i < rows.length; i++) {
			Property row = rows[i];
			if (row.isDataField() && !row.isReadOnly()) {
				Option field = optionSet.getField(row.getFieldName());
				if (field != null) return true;
			}
		}
		return false;
	}

	void clearFlags() {
		int i = rows.length;
		while (--i >= 0) {
			// reset skips non-data, read-only and inheriting rows, so only rows holding their own
			// value are cleared.
			rows[i].reset(false);
		}
	}

	void clearFlagsUnder(final String prefix) {
		int lenPrefix = prefix.length();
		int i = rows.length;
		while (--i >= 0) {
			Property row = rows[i];
			String name = row.getFieldName();
			// Uses the same dotted-boundary test as the constructor.
			if (name.startsWith(prefix)
					&& (name.length() == lenPrefix || name.charAt(lenPrefix) == '.')) {
				row.reset(false);
			}
		}
	}

}
