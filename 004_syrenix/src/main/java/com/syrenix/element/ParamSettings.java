package com.syrenix.element;

import com.syrenix.dsmtype.ElementType;

/**
 * Accessors for parameter settings. Name, visibility, label, hint and format are writable, while
 * repeating and read-only status can only be queried.
 */
public interface ParamSettings {
	/**
	 * Returns the description text.
	 * @return the description
	 */
	public String getDescriptionText();

	public void setName(String s);

	/**
	 * Queries the visibility of the parameter.
	 * @return <code>true</code> if parameter is visible; <code>false</code> otherwise
	 */
	public boolean isVisible();

	/**
	 * Sets the visibility of the parameter.
	 * @param visible The new visibility
	 */
	public void setVisible(boolean visible);

	/**
	 * Returns the label for the parameter.
	 * @return The label
	 */
	public String getLabel();

	public void setLabel(String s);

	public boolean isRepeating();

	public String getHint();

	public void setHint(String hint);

	public boolean isReadOnly();

	/**
	 * Sets the format of the parameter.
	 * @param format the new format
	 */
	public void setFormat(ElementType format);

	public ElementType getFormat();
}
