package com.syrenix.html;

import com.syrenix.ui.StringUtils;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.render.AbstractElementGenerator;
import com.syrenix.render.FileAttachment;
import com.syrenix.render.LayoutNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.Target;
import com.syrenix.element.DocProperties;
import com.syrenix.element.ElementConstants;
import com.syrenix.element.Size;
import com.syrenix.element.Style;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.File;

/**
 * Writes the HTML output of text and image elements.
 */
public class HtmlContentWriter extends AbstractElementGenerator
	{
	/**
	 * Supplies escapeText for text fragments.
	 */
	private HtmlGenerator context;

		// The renderer for the current traversal.

	private HtmlRenderer styles;

		// The style sheet that collects the CSS classes.

	private StyleSheet styleSheet;

		// HTML text styles are handled as follows. Rather than writing
		// each text fragment separately, we leave the <SPAN> tag open
		// between text fragments with the same style. We keep track of the
		// style of the current <SPAN> tag; when the style of the next text
		// fragment is different, we close the current <SPAN> tag and open
		// a new one.

		// The text style of the open format <SPAN> tag.
		// If there is such an open <SPAN> tag, this is not null.

	private TextStyle activeFormat;

		// The class of the open drawing character <SPAN> tag, if any.

	private String activeCharClass;

		// The open script tag: 0 for none, 1 for <SUB>, 2 for <SUP>.

	private int scriptLevel;

		// True while the text of a link (<A>) is written with the
		// current text formatting.

	private boolean inLink;

		// The image map properties that override this element's
		// properties while a hotspot link is processed, or null.

	private Style imageMap;

		// The text format style of the current link, if any.

	private TextStyle linkFormat;

		// True if an extra <SPAN> tag was opened around the current link.

	private boolean linkSpanOpen;
	
		// Collects the <AREA> tags of the image map being built, or null.

	private StringBuffer imageMapBuffer;


	/**
	 * Create a new HTML content writer that will generate its output
	 * into the given HTML generator.
	 */
	public HtmlContentWriter(final HtmlGenerator context)
		{
		super(context);

		this.context = context;
		}

	/**
	 * Reset our state before a traversal.
	 */
	protected final void attach(final QueryContext queryContext, final LayoutNode node)
		{
		super.attach(queryContext, node);

		// Requires the metrics object to be an HtmlRenderer; any other renderer fails on this
		// cast.
		this.styles = ((HtmlRenderer)metrics);
		this.styleSheet = styles.state;

		// Clear all tag-tracking state so a new traversal starts with no SPAN, SUB/SUP or link
		// open. Stale values would make this writer close tags it never opened.
		this.activeFormat = null;
		this.activeCharClass = null;
		this.scriptLevel = 0;
		this.inLink = false;
		this.imageMap = null;
		this.linkFormat = null;
		this.linkSpanOpen = false;
		}
	
	/**
	 * Set up the <SPAN> tag for the drawing character.
	 *
	 * Check to see if the drawing character has changed, and if so open a new
	 * <SPAN> tag and retain its class (in activeCharClass).
	 */
	private void updateCharSpan()
		{
		// When this property is zero nothing is opened, and a char SPAN that is already open stays
		// open.
		if (getIntAt(37748737) != 0)
			{
			// BorderSpec.DEFAULT is one shared instance. It is filled here and read on the next
			// line, before anything can refill it.
			BorderSpec.DEFAULT.setAll(37748736, this);

			String charClass = styleSheet.charRule(BorderSpec.DEFAULT.toString());

			// This is a reference comparison. A new SPAN is opened whenever charRule returns a
			// different String object, even one with equal text.
			if (charClass != activeCharClass)
				{
					// Close the <SPAN> tags that are open.
		
				closeCharSpan();

					// Open a new <SPAN> tag for the character.

				frame.writeText(HtmlGenerator.spanOpen(charClass));

				activeCharClass = charClass;
				}
			}
		}

    /**
    * Close the <SPAN> tag for the drawing character, if any.
    */
	private void closeCharSpan()
		{
			// <SPAN> tags for different formats cannot overlap.
			// If we have a <SPAN> tag for some other format, close
			// that first.

		closeFormatSpan();

			// If we have a character <SPAN> tag open, close it.

		if (activeCharClass != null)
			{
			// Reached only after the format SPAN and SUB/SUP are closed, so the tags nest with the
			// char SPAN outermost, then the format SPAN, then the script tag.
			frame.writeText(HtmlConstants.CLOSE_SPAN);
			activeCharClass = null;
			}
		}

	/**
	 * Open a <SPAN> tag for the given text style if it differs
	 * from the current one.
	 */
	private void applyFormat(TextStyle format)
		{
		// Styles are compared by identity. While a link carries its own format and no format SPAN
		// is open, text in the link's style needs no SPAN, because the link already applies it.
		TextStyle resolved = styles.resolveStyle(format);

			// If the resulting style is the default settings,
			// we don't need any additional styling. Use null to
			// signify no formatting.

		if (resolved == styles.defaultStyle)
			resolved = null;

			// Nothing to do if the style is unchanged, or if no format
			// <SPAN> tag is open and the style is that of the link.

		if (resolved != activeFormat &&
		    (activeFormat != null || resolved != linkFormat))
			{
				// The new style is different from the previous one.
				// If we have a old <SPAN> tag open, close it.

			closeFormatSpan();

				// Open a new <SPAN> tag with the new style.

			if (resolved != null)
				{
				// A null style closes the old SPAN and opens none, so the text is written
				// unstyled.
				frame.writeText(HtmlGenerator.spanOpen(resolved.className));
				}

			// Setting null here also records that no format SPAN is open.
			activeFormat = resolved;
			}
		}

	/**
	 * Close the current text styling format <SPAN> tag,
	 * if any.
	 */
	private void closeFormatSpan()
		{
			// <SUB> and <SUP> tags are inside the text style
			// tags, so we have to close them first.

		closeScript();

			// If we have a format <SPAN> tag open, close it.

		if (activeFormat != null)
			{
			frame.writeText(HtmlConstants.CLOSE_SPAN);
			activeFormat = null;
			}
		}

	/**
	 * Open a <SUB> or <SUP> tag if needed.
	 */
    private void openScript()
    	{
    	// A value other than 1 or 2 writes no tag, but it is still recorded as the current level.
    	int level = getIntAt(35651587);

		if (scriptLevel != level)
			{
				// We shouldn't nest <SUB> and <SUP>, so close them
				// before opening a new one.

			closeScript();

				// Open a new one.

			switch (level)
				{
				case 1: frame.writeText("<SUB>"); break;
				case 2: frame.writeText("<SUP>"); break;
				}

			scriptLevel = level;
			}	
		}

	/**
	 * Close a <SUB> or <SUP> tag if open.
	 */
	private void closeScript()
		{
		switch (scriptLevel)
			{
			case 1: frame.writeText("</SUB>"); break;
			case 2: frame.writeText("</SUP>"); break;
			}

		// Reset even when nothing was written, so a later openScript at the same level opens the
		// tag again.
		scriptLevel = 0;
		}

	/**
	 * Overridden to also close any <SPAN> tags still open.
	 */
	public final void finish()
		{
		// Closes the script tag, then the format SPAN, then the char SPAN, before the base class
		// finishes.
		closeCharSpan();

		super.finish();
		}

	/**
	 * Write out a text fragment.
	 */
	public int measureString(String text, int flags)
		{
		int result = 0;

			// Escape the HTML text.

		text = context.escapeText(text, flags);
		// The length is taken after escaping. Empty text writes nothing and returns 0.
		int length = text.length();

		if (length > 0)
			{
			// Inside a fillRun link the formatting was fixed before the <A> tag, so no SPAN or
			// script tag is opened or closed within the anchor.
			if (!inLink)
				{
					// Open a <SPAN> tag for the drawing character, if needed.

				updateCharSpan();

					// Determine the current font.

				TextStyle style = styles.newStyleFor(this);

					// If the text begins with whitespace and is a single
					// character or blank, and the font is the same,
					// keep the current style.

				boolean writeStyle = true;

				// A lone whitespace character, or all-blank text, in the same font keeps the open
				// SPAN rather than switching for a change that cannot show. For example, a single
				// space after bold text stays in the bold SPAN.
				if (activeFormat != null && Character.isWhitespace(text.charAt(0)) &&
					(length <= 1 || !StringUtils.isNotBlank(text)) &&
					style.sameFontAs(activeFormat))
					{
					writeStyle = false;
					}

				if (writeStyle)
					applyFormat(style);

					// If we need to begin a <SUB> or <SUP>, do that too.

				openScript();
				}

			frame.writeText(text);
			// Returns 3 when the text has a non-whitespace character and 1 when it is blank.
			result = StringUtils.isNotBlank(text)? 3 : 1;
			}
		return result;
		}

	/**
	 * Write a <BR>.
	 */
	public final int measureAllAbstract()
		{
			// Close any open <SPAN> tags before the break.

		closeCharSpan();

		frame.writeText(HtmlConstants.BR_TAG);

		// Always returns 3, the same value as non-blank text.
		return 3;
		}

	/**
	 * Open a link.
	 */
	public final void layoutRuns(final Target[] runs, final boolean fillRun)
		{
		// Case 0 has two forms. With fillRun the anchor goes inside the current formatting.
		// Otherwise the current formatting is closed and the link carries its own style.
		switch (getIntAt(38797313))
			{
			case 0:
				{
				if (fillRun)
					{
						// Write the link text with the current formatting.

					updateCharSpan();

					TextStyle style = styles.newStyleFor(this);

					applyFormat(style);

						// If we need to begin a <SUB> or <SUP>, do that too.

					openScript();

					// The <A> tag is written after the SPAN and script tags, so they enclose the
					// anchor. layoutRunsFlat leaves them open after </A>.
					frame.writeText(HtmlGenerator.anchorOpen(styles.linkAttributes(runs)));
					// Stays true until layoutRunsFlat and suppresses SPAN and script changes for
					// the link text.
					inLink = true;
					}
				else
					{
						// Close any open <SPAN> tags before starting the link tag.

					closeCharSpan();

						// Write the link with its own text format style.

					TextStyle style = styles.computeStyle(this, false);

					// Identity check against the renderer's default style.
					if (style == styles.defaultStyle)
						{
								// No special text format style. Simply write
								// the anchor on its own.

						frame.writeText(HtmlGenerator.anchorOpen(styles.linkAttributes(runs)));
						}
					else
						{
						// Passing true puts the style in a SPAN around the <A> tag; that SPAN is
						// closed in layoutRunsFlat.
						writeLinkOpen(runs, style, true);
						}
					}
				break;
				}

			case 1:
				{
				closeCharSpan();
				// Passing false makes the style the CLASS of the <A> tag itself.
				writeLinkOpen(runs, styles.computeStyle(this, true), false);
				break;
				}

			case 2:
				{
				closeCharSpan();

					// Override isBound() and getValueAt() while this
					// run is painted.
				imageMap = (Style)getValueAt(38797568);

				// In modes 0 and 1 the computed style becomes the class of the <A> tag. Mode 2
				// writes a bare anchor.
				switch (getIntAt(38797569))
					{
					case 0:
					    {
						writeLinkOpen(runs, styles.computeStyle(this, true), false);
						break;
					    }

					case 1:
					    {
						writeLinkOpen(runs, styles.computeStyle(this, false), false);
						break;
					    }

					case 2:
					    {
		                frame.writeText(HtmlGenerator.anchorOpen(styles.linkAttributes(runs)));
						break;
					    }
					}

				break;
				}

			}
		}

	/**
	 * Open a link with the given text format. If isLinkFormat is true,
	 * the format is written as a separate <SPAN> tag before the <A> tag;
	 * otherwise it is written as the class of the <A> tag.
	 */
	private void writeLinkOpen(Target[] runs, TextStyle format, boolean isLinkFormat)
        {
		// A null format writes a bare anchor and leaves linkFormat unset, so layoutRunsFlat skips
		// restoreStyle.
		if (format != null)
			{
			if (isLinkFormat)
				{
				frame.writeText(HtmlGenerator.spanOpen(format.className));
				frame.writeText(HtmlGenerator.anchorOpen(styles.linkAttributes(runs)));
				linkSpanOpen = true;
				}
			else
				{
				frame.writeText(HtmlGenerator.anchorOpenWithClass(styles.linkAttributes(runs), format.className));
				}

			// Each applyStyle here is paired with one restoreStyle in layoutRunsFlat.
			styles.applyStyle(format);
			// While this is set, applyFormat opens no SPAN for text already in this style.
			this.linkFormat = format;
			}
		else
			{
			frame.writeText(HtmlGenerator.anchorOpen(styles.linkAttributes(runs)));
			}
		}
	
	/**
	 * Finish up the link. Write an end </A> tag.
	 */
    public final void layoutRunsFlat(Target[] runs)
    	{
		// inLink is set only by the fillRun form of layoutRuns case 0.
		if (inLink)
			{
				// The link text was written with the current formatting.
				// Close the <A> tag, but leave the <SPAN> tag open.

			inLink = false;
			frame.writeText(HtmlConstants.CLOSE_LINK);
			}
		else
			{
				// Close off the <A> tag.

			closeCharSpan();
			// SPANs opened inside the anchor are closed before </A> so the tags nest.
			frame.writeText(HtmlConstants.CLOSE_LINK);

				// If we had a text styling <SPAN> tag,
				// close it now as well.

			if (linkFormat != null)
				{
				linkFormat = null;

				if (linkSpanOpen)
					{
					// The link's own SPAN was opened outside the <A> tag, so it closes after </A>.
					frame.writeText(HtmlConstants.CLOSE_SPAN);
					linkSpanOpen = false;
					}

				styles.restoreStyle();
				}

			// Ends the image map override of isBound and getValueAt.
			imageMap = null;
			}
    	}

    /**
     * Properties of the image map take precedence while it is set.
     */
    public final boolean isBound(int property)
    	{
		// Only properties bound in the image map override; all others fall through to the element.
		if (imageMap != null && imageMap.isBound(property))
			return true;

		return super.isBound(property);
    	}

    /**
     * Properties of the image map take precedence while it is set.
     */
    public final Object getValueAt(int property)
    	{
		if (imageMap != null && imageMap.isBound(property))
			return imageMap.getValueAt(property);

		return super.getValueAt(property);
    	}

	/**
	 * Append a shape to the image map.
	 */
	public final void paintRuns(Shape hotSpot, Target[] runs)
		{
		// COORDS are left, top, right, bottom. For example, bounds x=10, y=20, width 30, height 40
		// give "10,20,40,60". imageMapBuffer must be non-null when this is called.
		Rectangle mapRect = hotSpot.getBounds();

			// Add the hotspot to the clickable image.

		StringUtils.substitutePlaceholders(imageMapBuffer, "<AREA SHAPE=\"rect\" COORDS=\"%1%,%2%,%3%,%4%\" %5%>", 
			new String[] { String.valueOf(mapRect.x), 
							String.valueOf(mapRect.y),
							String.valueOf(mapRect.x + mapRect.width),
							String.valueOf(mapRect.y + mapRect.height),
							styles.linkAttributes(runs) });
		}

	/**
	 * Write the <IMG> tag for this image.
	 */
	public final int computeResult()
		throws GeneratorException, DSMException
		{
		// A suppressed frame writes nothing and returns 0. So does an image with no resolved path.
		if (frame.isSuppressed())
			return 0;

			// Resolve the image file.

		FileAttachment attach = layoutContext.resolveElement(frame, null);

		if (attach.path == null)
			return 0;

			// Create the URL string.

		String url = styles.toRelativePath(attach.path).replace(File.separatorChar, '/');

			// Append the properties of the IMG tag to the string.

		StringBuffer buff = new StringBuffer();
		StringBuffer css = new StringBuffer();
		// The URL uses '/' in place of the platform separator, so "img\a.png" becomes "img/a.png".
		StringUtils.substitutePlaceholder(buff, "SRC=\"%1%\"", url);

		int width = 0;
		int height = 0;

			// Use the image dimensions if the attachment provides them.

		switch (attach.format)
			{
			// Only these attachment types carry dimensions. For any other type, width and height
			// stay 0 unless scaling sets them below.
			case 3:
			case 4:
			case 5:
				{
				width = attach.width;
				height = attach.height;
				break;
				}
			}

		if (getBooleanAt(187695106))
			{
				// Use the scaled size if it differs from the image size.

			Size bitmap = attach.toDimension();
			Size preferred = deriveStyle(bitmap, hasWidth()? getSize(): null);

			// The scaled size is used only when it differs from the bitmap size; otherwise the
			// values found above are kept.
			if (!preferred.equals(bitmap))
				{
				Dimension adjusted = layoutSettings.scaleDimension(null, preferred.width, preferred.height);
				width = adjusted.width;
				height = adjusted.height;
				}
			}

		// A size of zero is left out of the tag.
		if (width > 0)
			StringUtils.substitutePlaceholder(buff, " WIDTH=\"%1%\"", String.valueOf(width));

		if (height > 0)
			StringUtils.substitutePlaceholder(buff, " HEIGHT=\"%1%\"", String.valueOf(height));

		String title = layoutContext.getName(frame);
		if (title != null)
			StringUtils.substitutePlaceholder(buff, " TITLE=\"%1%\"", StringUtils.appendEscapedXml(new StringBuffer(), title, true).toString());

		String altText = layoutContext.getPath(frame);
		if (altText != null)
			StringUtils.substitutePlaceholder(buff, " ALT=\"%1%\"", StringUtils.appendEscapedXml(new StringBuffer(), altText, true).toString());

			// Image position: floating or vertical alignment.

		int vertical = getIntAt(184549377);

		// Values 4 and 5 float the image, and any other nonzero value becomes a vertical-align.
		// The value indexes ALIGN_KEYS and must lie within that array.
		if (vertical != 0)
			{
			switch (vertical)
				{
				case 4:
				case 5: css.append("float: "); break;
				
				default: css.append("vertical-align: "); break;
				}

			css.append(ElementConstants.ALIGN_KEYS[vertical])
				.append(HtmlConstants.STYLE_SEPARATOR);
			}

			// Borders.

		BorderSpec.DEFAULT.setFromArray(DocProperties.imageBorderGroupIds, this);

		if (!BorderSpec.DEFAULT.hasNoBorder())
			BorderSpec.DEFAULT.appendCss(css);

		// The trailing separator is stripped before the rule lookup, so "float: left; " becomes
		// "float: left".
		int styleLength = css.length();
		if (styleLength > 0)
			HtmlGenerator.appendCssClass(buff, styleSheet.imageRule(css.substring(0, styleLength - HtmlConstants.STYLE_SEPARATOR.length())));
 
			// If the image is a link, write it either with an image map
			// of its hotspots or inside an anchor.

		String result = null;

		if (layoutContext.isRoot() && isPlain())
			{
			if (!getBooleanAt(187695107)) 
				buff.append(" BORDER=\"0\"");

			// imageMapBuffer is non-null only around closeShapeMap; paintRuns appends to it and needs it
			// set.
			if (layoutContext.getImageType() == 4)
				{
					// Collect the hotspots into an image map.

				imageMapBuffer = new StringBuffer();
				closeShapeMap();

				// A map with no hotspots falls back to a plain <IMG> tag.
				if (imageMapBuffer.length() > 0)
					{
					// The same anchor name fills both USEMAP and MAP NAME, which ties the image to
					// its map.
					result = StringUtils.format("<IMG %1% USEMAP=\"#%2%\"><MAP NAME=\"%2%\">%3%</MAP>",
									    buff.toString(),
									    styles.nextAnchorName(),
									    imageMapBuffer.toString());
					}

				imageMapBuffer = null;
				}
			else
				{
					// Compute the anchor tags.

				Target[] computedRuns = layoutContext.getChildren(frame);

				// Null link targets also fall back to a plain <IMG> tag.
				if (computedRuns != null)
					{
					result = StringUtils.format("<A %1%><IMG %2%></A>",
											styles.linkAttributes(computedRuns),
								    		buff.toString());
					}
				}
			}

		if (result == null)
			{
			result = StringUtils.format("<IMG %1%>", buff.toString());
			}

			// Write the image tag.

		frame.writeText(result);

		// Always returns 3 once a tag is written.
		return 3;
		}
	}
