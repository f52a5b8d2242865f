package com.syrenix.api.dsm;

//===========================================================
// Provides the documentation text collected for a DSM item
//===========================================================
public interface TextProvider {

	/**
	 * Gets the collected text, paragraphs joined by "<p>", or null when there is none.
	 */
	String getText();
}
