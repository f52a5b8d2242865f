package com.syrenix.inspector;

import javax.swing.JComponent;

/**
 * A renderer-editor for the value of a Property in a PropertyInspector.
 * 
 * @see PropertyTableModel
 * @see PropertyInspector
 * @see Property
 */
public interface PropertyRenderer {

	public void attachTable(PropertyInspector treetable);

	public void setEnabled(boolean flag);

	public JComponent createComponent(boolean forEditor);

	/**
	 * IconEditor reads the row's choices here, so bindRow must run before setValue.
	 */
	public void bindRow(Property row);

	public void setValue(Object value);
}
