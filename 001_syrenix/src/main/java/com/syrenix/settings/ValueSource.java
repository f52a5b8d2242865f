package com.syrenix.settings;

/**
 * Source of values by setting code
 *
 */
public interface ValueSource {
	/** returns the value for `settingCode' */
	public Object getValueAt( int settingCode );
}
