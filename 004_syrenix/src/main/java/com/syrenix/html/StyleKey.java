package com.syrenix.html;

/**
 * Style information that is written as a single HTML style class.
 */
abstract class StyleKey
	{
		/**
		 * The hash code for this style key.
		 */
	protected int hash;
	
		/**
		 * The name of the style class for this key.
		 */
	String className;

	/**
	 * Return the computed hash code.
	 */
	public final int hashCode()
		{
		// Returns the value that subclasses compute when they load their settings. It must be set
		// before the key is hashed.
		return hash;
		}

	/**
	 * Apply this style information to the given style sheet.
	 *
	 * @param styleSheet The StyleSheet receiving the information.
	 */
	abstract void applyTo(StyleSheet styleSheet);
	}
