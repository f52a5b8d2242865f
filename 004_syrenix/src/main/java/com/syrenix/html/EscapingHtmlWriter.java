package com.syrenix.html;

/**
 * An HtmlContentWriter that writes with the alternate buffer enabled.
 */
final class EscapingHtmlWriter extends HtmlContentWriter
	{
	/**
	 * Create the writer for the given generator.
	 */
	EscapingHtmlWriter(final HtmlGenerator context)
		{
		super(context);

		// Set after the superclass constructor has run.
		this.useAltBuffer = true;
		}

	/**
	 * Pass the text through wrapText() first when bit 0 of the
	 * flags is set.
	 */
	public int measureString(String text, int flags)
		{
		// Wrapping happens only when bit 0 is set; for example, flags 3 wraps and flags 2 does
		// not.
		if ((flags & 1) != 0)
			{
			text = wrapText(text);
			}

			// Write the line.

		return super.measureString(text, flags);
		}
	}
