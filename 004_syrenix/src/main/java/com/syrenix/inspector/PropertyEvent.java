package com.syrenix.inspector;

import javax.swing.event.ChangeEvent;

/**
 * Reports a change to a property record.
 */
public class PropertyEvent
	extends ChangeEvent
{
/*==================================================*
 * Data.
 *==================================================*/
	/**
	 * The associated property record.
	 */
	private ParamRow property;
/*==================================================*
 * Constructor.
 *==================================================*/
	/**
	 * Default constructor.
	 * @param p The property to which this event applies.
	 */
	public PropertyEvent (ParamRow p) {
		// EventObject rejects a null source, so a row must always be supplied.
		super (p);
		// Kept with its own type so the accessors need no cast from getSource.
		this.property = p;
	}
/*==================================================*
 * Accessors.
 *==================================================*/
	/**
	 * Returns the associated property table.
	 * @return The table.
	 */
	public PropertyTable getOwner () { return property.getOwner (); }
	/**
	 * Returns the associated property record.
	 * @return The property.
	 */
	public ParamRow getProperty () { return property; }
	/**
	 * Indicates which property triggered the event.
	 * @return The property's index, or 0 if no property was associated
	 * with the event.
	 */
	public int getIndex () { return (property != null) ? property.getId () : 0; }
	/**
	 * Indicates which property triggered the event.
	 * @return The property's name, or <code>null</code> if no property was
	 * associated with the event.
	 */
	public String getName () { return (property != null) ? property.getName () : null; }
}
