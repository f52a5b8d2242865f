package com.syrenix.api.util;

import java.net.URL;

/**
 * Implementations may throw any exception while loading or applying settings.
 */
public interface DocumentSettings
{
	/**
	 *  Open the given URL with the opener that best matches it.
	 *  @param settingsURL URL to be opened.
	 *  @param settingsName MIME type of the URL's content, or null.
	 */
	public void openUrl(URL settingsURL, String settingsName)
		throws Exception;
}
