/*
 * Joins the non-blank text pieces it is given, with "<p>" between them, so appending "a" and then
 * "b" gives "a<p>b". getText stays null until a piece has been accepted.
 */
package com.syrenix.xml;

import com.syrenix.api.dsm.TextProvider;
import com.syrenix.ui.StringUtils;

public class TextAccumulator implements TextProvider
{
	private StringBuffer text = null;

	final boolean appendText(String t)
	{
		if (StringUtils.isBlank(t))
			return false;
		if (text == null)
			text = new StringBuffer();
		if (text.length() > 0)
			text.append("<p>");
		text.append(t);
		return true;
	}

	public String getText()
	{
		return text != null ? text.toString() : null;
	}
}
