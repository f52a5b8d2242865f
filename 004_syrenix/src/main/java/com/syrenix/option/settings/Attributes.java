package com.syrenix.option.settings;

import java.awt.Color;
import java.util.Date;

/**
 * A value source read through typed getters. A missing or mistyped value reads as 0, false or
 * null, depending on the getter.
 */
public interface Attributes extends ValueSource
{	String getStringAt( int key );
	int getIntAt( int key );
	float getFloatAt( int key );
	boolean getBooleanAt( int key );
	Color getColorAt( int key );
	Date getDateAt( int key );
}
