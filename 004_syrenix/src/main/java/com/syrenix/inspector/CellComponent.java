package com.syrenix.inspector;

import java.awt.Component;

/**
 * Interface for components which can be used to display/edit the entries of
 * the property table.
 * 
 * This is basically a mix between the <code>TableCellRenderer</code> and
 * <code>TableCellEditor</code> interface.
 * 
 * @see AbstractEditor
 *
 */
public interface CellComponent
{
    /**
     * Binds the instance to the property table it renders for.
     */
    public void initEditor(PropertyTable context);
    
	/**
	 * Binds the instance to a specific <code>ParamRow</code>, hosting the
	 * edited value.
	 * 
	 * @param row 
	 */
    public void setProperty(ParamRow row);
    
    /**
     * Returns the component which carries the rendering/editing content.
     *
     * @param cellHasFocus whether the rendered cell has the focus.
     */
    public Component setLabelShown(boolean cellHasFocus);
    
    /**
     * Implementations such as ValueLabel read the bound row here, so setProperty must be
     * called first.
     */
    public void setValue(Object value);

    /**
     * Enables or disables all contained components.
     * 
     * @param flag the new enabled / disabled setting.
     */
    public void setEnabled(boolean flag);
}
