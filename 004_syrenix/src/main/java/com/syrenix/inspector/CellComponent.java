package com.syrenix.inspector;

import javax.swing.JComponent;

/**
 * A component that renders or edits the value of a property table row. One
 * instance serves every row of its kind: the table binds it to itself once,
 * then to the row and value each time it is used.
 */
public interface CellComponent
{
	/**
	 * Identifies this component with its enclosing table.
	 * @param table The property table.
	 */
	public void initEditor (PropertyTable table);

	/**
	 * Identifies the property being edited or rendered.
	 * @param p The property row.
	 */
	public void setProperty (ParamRow p);

	/**
	 * Establishes the displayed value.
	 * @param value The value.
	 */
	public void setValue (Object value);

	/**
	 * Enables or disables the component.
	 * @param enabled The new state.
	 */
	public void setEnabled (boolean enabled);

	/**
	 * Adjusts this component for the focused or selected state of its cell.
	 * @param visible Whether the cell is focused or selected.
	 * @return The component to show in the cell.
	 */
	public JComponent setLabelShown (boolean visible);
}
