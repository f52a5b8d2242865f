package com.syrenix.inspector;

/**
 * Receives the events of a property table (PropertyTable.addListener). Listeners are
 * notified in reverse order of registration.
 */
public interface EditorCallbacks
{
	/**
	 * Called when the value of a property row has changed.
	 * @param event The event naming the row.
	 */
	public void edited (PropertyEvent event);

	/**
	 * Called when a value has been stored into the row's option.
	 * @param event The event naming the row.
	 */
	public void selected (PropertyEvent event);

	/**
	 * Called when another row of the table has been selected.
	 * @param event The event naming the newly selected row.
	 */
	public void focused (PropertyEvent event);
}
