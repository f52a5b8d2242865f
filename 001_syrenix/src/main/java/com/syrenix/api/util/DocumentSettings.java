package com.syrenix.api.util;

import java.net.URL;

/**
 * Implementations may throw any exception while loading or applying settings.
 */
public interface DocumentSettings
{
	/**
	 *  Load and apply settings from an external settings location.
	 *  @param settingsURL URL of the settings to be loaded.
	 *  @param settingsName A name of the settings.
	 */
	public void load(URL settingsURL, String settingsName)
		throws Exception;
}
