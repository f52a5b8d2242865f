package com.syrenix.inspector;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer for a property value cell.
 */
final class CellRenderer
	implements TableCellRenderer
{
/*======================================================*
 * Data.
 *======================================================*/
	/** The owning table. */
	private PropertyTable table;
/*======================================================*
 * Constructor.
 *======================================================*/
	/**
	 * Default constructor.
	 * @param table The table for this renderer.
	 */
	CellRenderer (PropertyTable table)
	{
		this.table = table;
	}
/*======================================================*
 * <code>TableCellRenderer</code> methods.
 *======================================================*/
	/**
	 * Returns the component used for drawing the matrix cell.
	 * @param t The associated <code>JTable</code>.
	 * @param v The value to be shown.
	 * @param s Whether the cell is selected; used for the label's
	 * visibility while the table's popup is visible.
	 * @param f Whether the cell has focus; used for the label's
	 * visibility otherwise.
	 * @param r The item's row index within the table.
	 * @param c The item's column index within the table.
	 * This parameter is ignored.
	 */
	public Component getTableCellRendererComponent (JTable t, Object v,
			boolean s, boolean f, int r, int c)
	{
		// The row comes from the model by the view row index, so model order must match the
		// table's rows.
		ParamRow row = table.model.getVisibleRow (r);
		// The component may be shared between rows, so property and value are set on every call
		// before it is returned.
		CellComponent renc = table.getValueRenderer (row);
		renc.setProperty (row);
		renc.setValue (v);
		// A row that is not configurable keeps whatever enabled state the component was last
		// given.
		if (row.isConfigurable ())
		{
			renc.setEnabled (row.isEnabled () &&
				(!(row.isUseDefault () ||
					row.isDisabled ()) ||
					table.isCustomSize ()));
		}
		// While the table's popup is visible, the selected row shows its label; otherwise the
		// focused cell does.
		return renc.setLabelShown
			(table.popupVisible ? s : f);
	}
	/**
	 * Extracts an updated preferred width for the given row.
	 * @param row The property (row) whose editor preferred width
	 * is to be updated.
	 */
	int getPreferredWidth (ParamRow row)
	{
		CellComponent renc = table.getValueRenderer (row);
		renc.setProperty (row);
		renc.setValue (row.getValue ());
		// Measured with the label hidden, which is the state used when not selected or focused.
		return renc.setLabelShown (false).getPreferredSize ().width;
	}
}
