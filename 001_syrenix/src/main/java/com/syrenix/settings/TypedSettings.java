package com.syrenix.settings;

import java.awt.Color;
import java.util.Date;

/**
 * General interface for querying typed runtime setting values by code.
 */

public interface TypedSettings extends PropertyChooser {
	/** returns the string value for `code' */
	public String getString( int code );

	/** returns the integer value for `code' */
	public int getInt( int code );

	/** returns the float value for `code' */
	public float getFloat( int code );

	/** returns the boolean value for `code' */
	public boolean getBoolean( int code );

	/** returns the color value for `code' */
	public Color getColor( int code );

	/** returns the date value for `code' */
	public Date getDate( int code );
}
