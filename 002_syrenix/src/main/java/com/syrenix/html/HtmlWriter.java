/*
 * Writes HTML for a document tree. It turns text styles into shared class entries, builds link
 * attributes for hyperlink fields, holds named anchors back until a block can take them, and
 * composes label and notice text from a message table that is decoded on first use. render must
 * run before measure, resolveLayout and fontClass, because it sets the registry, the scaling mode
 * and the base size that they read. A child writer reuses its parent's SharedStyles when
 * shareStyles is set. setPending and clearPending come in pairs, since clearPending restores the
 * base width that setPending saved.
 */
package com.syrenix.html;

import com.syrenix.dump.ExportContext;
import com.syrenix.render.LayoutNode;
import com.syrenix.image.element.BookmarkInfo;
import com.syrenix.image.element.FieldElement;
import com.syrenix.image.element.FileHyperlinkElement;
import com.syrenix.image.element.HyperlinkElement;
import com.syrenix.image.element.ImageContext;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;
import com.syrenix.units.properties.ContextProperties;
import com.syrenix.units.properties.PropertySet;

import java.io.File;
import java.io.PrintWriter;
import java.util.HashMap;

public final class HtmlWriter extends ImageContext
{
	HtmlOptions htmlOptions;
	/**
	 * Frame names used in onClick scripts, each keyed and valued by its script-safe form, so a
	 * frame used twice is stored once.
	 */
	HashMap frameTargets = new HashMap();

	private int markerCount;
	SharedStyles shared;
	StyleRegistry styleRegistry;
	private boolean scaled;
	float scaleFactor;
	float baseWidth;
	/**
	 * Base width saved by setPending and restored by clearPending; there is one slot, so a nested
	 * setPending overwrites the outer saved value.
	 */
	private float savedWidth;
	private GenerationState state;

	TextStyle lastResult;
	/**
	 * While set, resolveLayout returns this style for any matching style instead of looking it up
	 * in the registry.
	 */
	private TextStyle pending = null;
	/**
	 * Anchor markup held back by appendAnchors until a block that accepts anchors, flushAnchors or
	 * takeAnchors consumes it.
	 */
	private StringBuffer pendingAnchors = null;

	/**
	 * currentPosition adds fractionalOffset / 100 to this, so fractionalOffset counts hundredths.
	 */
	int baseOffset = 0;
	int fractionalOffset = 0;

	private static final int MIN_SPACING = 70;
	int lastPosition = 0;
	private int itemCount = 0;
	private int lastItemY = 0;

	public HtmlWriter(OutputTarget parent)
	{
		super(parent);
		htmlOptions = (HtmlOptions) format;
		// A root writer, or one without shared styles, owns a fresh set; otherwise it reuses the
		// parent's set, whose owner stays the parent.
		if (htmlOptions.shareStyles && !isRoot())
		{
			shared = ((HtmlWriter) getParent()).shared;
		} else
		{
			shared = new SharedStyles(this);
		}
	}

	@Override
	protected void reset()
	{
		super.reset();
		frameTargets.clear();
		pendingAnchors = null;
		markerCount = 0;
		lastPosition = 0;
		itemCount = 0;
		baseOffset = 0;
		fractionalOffset = 0;
		lastItemY = 0;
		// Only the owner clears the shared styles, so resetting a child leaves intact the entries
		// that the parent and siblings still hold.
		if (shared.owner == this)
		{
			shared.reset();
		}
	}

	String nextMarkerId()
	{
		// Ids run M1, M2 and so on, and start again at M1 after reset.
		return new StringBuffer().append('M').append(
				String.valueOf(++markerCount)).toString();
	}

	protected void writeDocument(PrintWriter writer)
	{
		writer.println("<HTML>");
		writer.println("<HEAD>");
		writer.println("</HEAD>");
		writer.print("</HTML>");
	}

	/**
	 * Builds the root text style from the context and keeps its registered entry as lastResult,
	 * which resolveLayout returns for empty styles.
	 */
	void render(ExportContext context)
	{
		styleRegistry = shared.styles;
		scaled = htmlOptions.scaleFonts;

		state = (GenerationState) context.getEnvironment().getState();
		// The style loads with state.active off, and it is switched back on only after
		// registration.
		state.active = false;

		TextStyle node = shared.scratchStyle;
		PropertySet source = new ContextProperties(context);
		node.load(this, source, false);

		// Falls back to the raw property only when loading left no font name.
		if (node.fontName == null && source.has(219152385))
		{
			node.fontName = source.get(219152385);
		}

		float width = source.getFloat(34668545);
		node.fontSize = width;
		// In scaled mode, scaleFactor maps source sizes to the option's base size (a base of 12
		// over a source of 16 gives 0.75), and the root gets that size rounded. Unscaled mode
		// keeps the source width as baseWidth for fontClass.
		if (scaled)
		{
			float optionWidth = htmlOptions.baseFontSize;
			scaleFactor = optionWidth / width;
			node.absoluteSize = ArrayUtil.round(optionWidth);
		} else
		{
			baseWidth = width;
			node.absoluteSize = 0;
		}
		node.finish();
		// An empty root style registers nothing, and lastResult becomes null.
		lastResult = node.isEmpty() ? null : (TextStyle) styleRegistry.register(node);

		state.active = true;
	}

	/**
	 * When pending has a positive font size, that size becomes the base width for fontClass until
	 * clearPending.
	 */
	void setPending(TextStyle pending)
	{
		this.pending = pending;
		savedWidth = baseWidth;
		if (pending.fontSize > 0.0F)
		{
			baseWidth = pending.fontSize;
		}
	}

	void clearPending()
	{
		pending = null;
		baseWidth = savedWidth;
	}

	TextStyle prepareLayout(PropertySet source)
	{
		// Returns the shared scratch style, so the next prepareLayout, measure, render or
		// fontClass call overwrites it; resolve it before making another such call.
		TextStyle node = shared.scratchStyle;
		node.load(this, source, false);
		return node;
	}

	/**
	 * Empty styles map to the root result, and a match with the pending style returns the pending
	 * style. Otherwise the registry returns an equal entry it already holds, or adds this one.
	 */
	TextStyle resolveLayout(TextStyle node)
	{
		if (node.isEmpty())
		{
			return lastResult;
		}
		if (pending != null && node.matches(pending))
		{
			return pending;
		}
		return (TextStyle) styleRegistry.register(node);
	}

	TextStyle measure(PropertySet source, boolean flag)
	{
		TextStyle node = shared.scratchStyle;
		// With flag set, the load gets true as its third argument and runs with state.active off.
		if (flag)
		{
			state.active = false;
			node.load(this, source, true);
			state.active = true;
		} else
		{
			node.load(this, source, false);
		}
		return resolveLayout(node);
	}

	/**
	 * Returns null in scaled mode or when the size equals the base. Otherwise it returns a class
	 * for the relative percentage: a base of 12 and a source of 16 give round(1200 / 16) = 75.
	 */
	String fontClass(PropertySet source)
	{
		if (scaled)
		{
			return null;
		}
		float width = source.getFloat(34668545);
		if (width == baseWidth)
		{
			return null;
		}
		TextStyle node = shared.scratchStyle;
		node.setRelativeSize(ArrayUtil.round(baseWidth * 100F / width));
		return styleRegistry.register(node).className;
	}

	/**
	 * Builds the attribute text of an A tag from link fields. The first field gives HREF, title
	 * and TARGET; each later field, when frames apply, adds a loadFrame_ call to one onClick and
	 * records its frame in frameTargets. brs must hold at least one element.
	 */
	String buildHref(FieldElement[] brs)
	{
		StringBuffer buffer = new StringBuffer();
		FieldElement first = brs[0];
		buffer.append("HREF=\"");
		StringUtils.appendEscapedXml(buffer, linkTarget(first), true);
		buffer.append('"');
		if (first.title != null)
		{
			buffer.append(" title=\"");
			StringUtils.appendEscapedXml(buffer, first.title, true);
			buffer.append('"');
		}
		// Targets apply to every link when the output mode is 1, and otherwise only to links with
		// forceTarget set.
		int frameMode = currentNode.getDocument().getOutputMode() == 1 ? 1 : 0;
		if (first.frame != null && (frameMode != 0 || first.forceTarget))
		{
			buffer.append(" TARGET=\"");
			StringUtils.appendEscapedXml(buffer, first.frame, true);
			buffer.append('"');
		}
		if (brs.length > 1)
		{
			StringBuffer buffer2 = new StringBuffer();
			for (int i2 = 1; i2 < brs.length; i2++)
			{
				FieldElement br2 = brs[i2];
				if (frameMode != 0 || br2.forceTarget)
				{
					StringUtils.substitutePlaceholders(buffer2, "loadFrame_%1%(\'%2%\');", scriptName(br2.frame),
							escapeScriptString(linkTarget(br2)));
					frameTargets.put(scriptName(br2.frame), scriptName(br2.frame));
				}
			}
			if (buffer2.length() > 0)
			{
				buffer.append(" onClick=\"");
				StringUtils.appendEscapedXml(buffer, buffer2.toString(), true);
				buffer.append('"');
			}
		}
		return buffer.toString();
	}

	/**
	 * The frame name becomes part of script identifiers (loadFrame_NAME, parent.NAME), so each
	 * character not valid there is written as '_'.
	 */
	private static String scriptName(String name)
	{
		StringBuffer b = new StringBuffer(name);
		for (int i = 0; i < b.length(); i++)
		{
			char c = b.charAt(i);
			// Digits are kept except at index 0, so "2nd frame" becomes "_nd_frame".
			if (!Character.isLetter(c) && c != '$' && (i == 0 || !Character.isDigit(c)))
			{
				b.setCharAt(i, '_');
			}
		}
		return b.toString();
	}

	private static String escapeScriptString(String s)
	{
		StringBuffer b = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"')
			{
				b.append('\\').append(c);
			} else if (c < 0x20 || c == '<' || c == '>' || c == '&')
			{
				String hex = Integer.toHexString(c);
				b.append("\\u");
				for (int k = hex.length(); k < 4; k++)
				{
					b.append('0');
				}
				b.append(hex);
			} else
			{
				b.append(c);
			}
		}
		return b.toString();
	}

	/**
	 * Kind 0 is a bookmark: the relative path with '/' separators, then either the file name
	 * (start target, empty path) or #name, or #aN when there is no name. Kind 1 copies the URL,
	 * and any other kind gives an empty string.
	 */
	private String linkTarget(FieldElement element)
	{
		StringBuffer buffer = new StringBuffer();
		switch (element.getKind())
		{
		case 0:
			BookmarkInfo info = ((HyperlinkElement) element).bookmark;
			String s = getRelativePath(info.target);
			buffer.append(s.replace(File.separatorChar, '/'));
			if (info.atStart)
			{
				// With an empty path and no fragment the href would be empty, so the target's file
				// name is used.
				if (s.length() == 0)
				{
					buffer.append(info.target.file.getName());
				}
			} else
			{
				buffer.append('#');
				if (info.name != null)
				{
					buffer.append(info.name);
				} else
				{
					buffer.append('a').append(String.valueOf(info.index));
				}
			}
			break;

		case 1:
			buffer.append(((FileHyperlinkElement) element).url);
			break;
		}
		return buffer.toString();
	}

	/**
	 * Appends one A NAME tag per bookmark to any held-back anchors; unnamed bookmarks are named aN
	 * as in linkTarget, and unnamed start bookmarks get none. Type 2 blocks that accept anchors,
	 * and types not listed, write the markup now; types 4 and 5, and type 2 blocks that don't
	 * accept anchors, keep it for later.
	 */
	public void appendAnchors(LayoutNode element,
			BookmarkInfo abookmarkinfo[])
	{
		StringBuffer buffer;
		if (pendingAnchors != null)
		{
			buffer = pendingAnchors;
			pendingAnchors = null;
		} else
		{
			buffer = new StringBuffer();
		}
		for (int i1 = 0; i1 < abookmarkinfo.length; i1++)
		{
			BookmarkInfo info = abookmarkinfo[i1];
			String name = info.name;
			if (name == null)
			{
				if (info.atStart)
				{
					continue;
				}
				name = new StringBuffer().append('a').append(
						String.valueOf(info.index)).toString();
			}
			buffer.append("<A NAME=\"");
			StringUtils.appendEscapedXml(buffer, name, true);
			buffer.append("\"></A>");
		}
		switch (element.getType())
		{
		case 2:
			if (((HtmlBlock) element).acceptsAnchors)
			{
				element.getFrame().writeText(buffer.toString());
			} else
			{
				pendingAnchors = buffer;
			}
			break;

		case 4:
		case 5:
			pendingAnchors = buffer;
			break;

		default:
			element.getFrame().writeText(buffer.toString());
			break;
		}
	}

	/**
	 * Moves held-back anchors into buffer and clears them; does nothing when none are held.
	 */
	void flushAnchors(StringBuffer buffer)
	{
		if (pendingAnchors != null)
		{
			buffer.append(pendingAnchors.toString());
			pendingAnchors = null;
		}
	}

	/**
	 * Like flushAnchors, but returns the markup, or null when none is held.
	 */
	String takeAnchors()
	{
		String anchors = null;
		if (pendingAnchors != null)
		{
			anchors = pendingAnchors.toString();
			pendingAnchors = null;
		}
		return anchors;
	}

	int currentPosition()
	{
		// Integer division truncates, so offsets of 10 and 250 give 12.
		return baseOffset + fractionalOffset / 100;
	}

	/**
	 * Shared by all writers and filled on first use; formatLabel appends entry 2 for unregistered
	 * output, and notice lists end with entry 13 or 14.
	 */
	private static String messages[];

	private static final byte MESSAGE_DATA[] = { 0, 106, -81, 78, 11, -51, 26,
			49, -89, 2, -78, 12, 102, 57, -45, 106, -38, -27, -89, -98, 68, -55,
			8, 107, 60, 6, 124, -55, 69, 87, 23, -78, -38, -79, 78, 62, 60, 27,
			102, -79, 126, -54, 36, 63, -85, -33, -120, 38, -88, 113, 11, -113,
			63, -49, -33, -2, -112, -125, -106, 95, 120, -23, -24, 28, 19, -85,
			50, 94, 58, 98, -51, 81, -6, 17, -88, 120, -79, 102, -118, 59, -23,
			44, 0, -15, 12, -50, 92, -81, -99, -7, 111, 86, 105, 8, -93, -4, 24,
			11, -72, -4, 43, -102, 70, -70, -2, 119, -25, -7, -40, -1, -15, 64,
			107, 51, 102, -59, 9, -102, -49, -90, 41, -64, 94, -1, 62, 61, 114,
			-89, 55, 109, 84, -44, -2, 117, -37, -64, 27, -44, 33, -57, 98, -102,
			85, 102, -22, 80, 92, 89, -117, -126, 35, -103, 30, -128, 124, -71,
			20, -126, -17, -63, -125, 89, 45, 64, 37, 72, -31, -85, -111, -92,
			63, -31, 87, -61, 47, 98, -39, 25, -64, 119, -9, 127, 105, 91, 61,
			82, 36, 77, 34, -63, -25, 24, -57, 81, 92, -128, -44, -81, 115, -124,
			-43, 99, -91, 101, 34, 37, 108, -67, 68, -89, 106, 33, -124, 34, -93,
			-70, 52, 114, 55, -49, 79, -20, 58, -63, 84, 87, 118, -58, -14, -87,
			-110, -26, -50, -78, -91, -34, -117, -80, 1, -77, -51, -126, -127, 7,
			53, -29, 124, 35, -50, -70, 31, -60, 10, -48, -44, 118, -92, 89, 20,
			-76, -7, -46, 37, 54, -70, -73, 83, -128, -33, -69, 112, -16, 63,
			120, 31, 58, -83, 65, 12, -92, 58, 59, 125, 84, 92, 111, 4, -65, 10,
			28, -109, 17, -90, 40, -20, 74, -123, -66, -71, -40, 122, -77, -31,
			-109, 126, 89, -16, 106, -88, 126, -28, -59, -35, -67, 9, -61, -107,
			57, -68, -59, 70, 89, -15, 117, -71, -126, 120, 38, 39, 65, -41, -67,
			-120, 0, -4, -8, 38, -26, 96, 65, -21, 67, -52, 32, -111, 87, -94, 7,
			-83, -12, -111, -31, 126, 42, 60, -48, 81, 82, 23, -95, 59, 83, 121,
			-78, 61, 51, 96, 90, -92, -11, -55, 29, 7, 31, 65, -41, 76, 16, 75,
			2, 57, -32, -44, 106, 71, -2, -59, -58, 89, 72, 60, 53, 39, -110,
			125, -52, -50, -117, -9, -6, 45, -6, -49, -105, 85, -84, 114, -112,
			118, -65, -58, 67, -54, -42, 113, -128, -99, -5, -103, -54, -29, 85,
			-44, 56, -45, 56, -101, -9, 54, 9, -8, -83, 5, 90, -44, 115, -51,
			-101, -18, 76, 62, 55, -64, 6, 25, 115, 61, -63, -112, 94, -16, -1,
			11, -52, -77, -71, -76, -6, 4, 55, 61, -50, -43, 32, -10, -38, 109,
			30, -124, 79, 92, -36, 80, -58, 79, 55, -23, -19, 59, 10, -87, -120,
			-43, 6, -61, 38, -30, -107, -38, 106, 88, 49, 41, 112, 28, -99, 44,
			-19, 61, 118, -55, -74, -86, -65, -14, 125, -34, -128, 119, 42, -60,
			52, 22, 46, 66, -83, 61, -81, 69, 50, 126, -85, -47, -50, 16, -102,
			111, 69, 86, -73, -47, 120, 95, 53, 12, -41, 88, -107, -36, 58, 110,
			26, -73, -103, -85, 4, 97, 117, -79, -50, 123, -80, 118, -3, 10, 63,
			-84, -80, 43, -126, 40, 38, -78, 34, 72, 67, -96, 79, 65, 78, -121,
			-117, 72, 103, -19, -103, -70, -59, -48, 103, -66, -89, -101, 17, -7,
			86, -105, -65, -120, 109, 9, -94, -63, 31, -102, -108, 12, -83, -108,
			-14, 97, 43, 104, 12, -101, 70, -66, -119, 117, -52, -22, 86, 36, -52,
			91, -20, -80, -97, 6, -11, 120, -113, 21, 3, 118, -51, -5, -76, 110,
			106, 52, 88, -25, 42, -17, 93, 126, 100, 73, 78, -95, -18, 109, 13,
			-47, 116, -126, -28, 94, 119, -107, 12, -32, 30, -42, -69, 96, 44,
			-17, -4, 61, -29, -9, 68, -29, 118, 68, 59, 88, 3, -7, 61, -16, -11,
			-90, -22, -14, -20, -29, 117, -32, -61, 90, -21, -5, -23, 18, -63,
			90, -51, 27, 81, 52, -39, -66, -67, 100, -6, -60, 25, 8, 1, -32, -4,
			50, -58, -74, 58, 123, 108, 3, -64, -49, -61, 1, 90, 29, 49, 80, 45,
			-18, 118, -34, 5, 75, 122, -126, -22, -118, 43, 40, 115, 65, -62, 6,
			-52, -74, -125, 25, 125, 98, -84, -32, 44, -3, -3, -97, -72, 110,
			102, -24, -53, -6, -40, -85, 18, 51, -19, -66, 113, -77, -122, -98,
			-15, 17, 20, -127, -117, 111, -111, 126, 43, 90, -60, -5, 10, 113,
			-58, -46, -18, 91, 113, -111, -2, 81, 105, -121, 29, -117, 105, -103,
			44, 76, 124, -90, -18, 58, -19, 103, 62, -56, -126, 105, 16, -96,
			-105, -87, 49, -32, -58, -30, -92, 92, -75, -98, 62, 111, 81, -99,
			42, 79, -49, 9, -59, 92, -52, -122, 14, -62, -71, 114, 47, 26, -29,
			11, 119, -120, -3, -23, 41, -78, -77, -26, 90, -29, -65, 102, 20,
			-26, 87, -112, 31, -119, -58, 126, 47, -106, -49, -38, -57, 69, -1,
			13, -120, -112, -116, 56, 47, -42, 69, -85, 5, 26, -49, -79, -68,
			-10, 45, -98, 26, 100, 61, 117, -44, 96, 21, 19, -61, 81, -29 };

	// decodes the packed message table, entries separated by '$'
	private void loadMessages()
	{
		messages = StringUtils.splitTrimmedToArray(ArrayUtil.decodeString(MESSAGE_DATA,
				1976803090), '$');
	}

	/**
	 * Fills the message's placeholders with the product name and version. When the image block is
	 * not registered, a space and message 2, filled with the product info, follow.
	 */
	private String formatLabel(int index)
	{
		if (messages == null)
		{
			loadMessages();
		}
		StringBuffer buffer = new StringBuffer();
		StringUtils.substitutePlaceholders(buffer, messages[index], ArrayUtil.getProductName(),
				ArrayUtil.getVersion());
		if (!imageBlock.registered)
		{
			buffer.append(' ');
			StringUtils.substitutePlaceholder(buffer, messages[2], ArrayUtil.getProductInfo());
		}
		return buffer.toString();
	}

	String titleText()
	{
		return HtmlOptions.wrapTitle(formatLabel(0));
	}

	String footerText()
	{
		return HtmlOptions.wrapFooter(formatLabel(1));
	}

	/**
	 * Writes a notice into item when the image block has ids, spaced by position. After the first
	 * notice, the writer's last notice must be at least 70 back; once lastPosition is nonzero, the
	 * item's last notice must be more than 70 back. The text follows the style picked by
	 * messageIndex.
	 */
	void writeListItem(HtmlBlock item)
	{
		if (imageBlock.count > 0)
		{
			int position = currentPosition();
			// With the last notice at 100, a notice at 170 passes the writer gap (>= 70) but fails
			// the item gap, which needs more than 70.
			if ((itemCount == 0 || position - lastItemY >= 70)
					&& (lastPosition == 0 || position - item.lastNoticePosition > 70))
			{
				if (messages == null)
				{
					loadMessages();
				}
				int listStyle = htmlOptions.messageIndex;
				int styleIndex = MessageTables.styleMessages[listStyle];
				String pattern = messages[styleIndex];
				int count = imageBlock.count;
				switch (styleIndex)
				{
				default:
					break;

				// Style 3 joins one message-5 entry per id with ", " and puts the list into
				// message 3, or into message 4 when there is more than one id.
				case 3:
				{
					if (count > 1)
					{
						pattern = messages[4];
					}
					StringBuffer buffer = new StringBuffer();
					for (int index = 0; index < count; index++)
					{
						int value = imageBlock.ids[index];
						if (index > 0)
						{
							buffer.append(',').append(' ');
						}
						StringUtils.substitutePlaceholders(buffer, messages[5], options.getProperty(value,
								1567343815), options.getProperty(value, 969122858));
					}
					pattern = StringUtils.format(pattern, buffer.toString());
					break;
				}

				// Styles 11 and 12 repeat the pattern for each id with a trailing space, differing
				// only in the second property, then end with message 13, or 14 for several ids.
				case 11:
				{
					StringBuffer buffer = new StringBuffer();
					for (int index = 0; index < count; index++)
					{
						int value = imageBlock.ids[index];
						StringUtils.substitutePlaceholders(buffer, pattern, options.getProperty(value,
								969122858), options.getProperty(value, 562639851));
						buffer.append(' ');
					}
					buffer.append(messages[count > 1 ? 14 : 13]);
					pattern = buffer.toString();
					break;
				}

				case 12:
				{
					StringBuffer buffer = new StringBuffer();
					for (int index = 0; index < count; index++)
					{
						int value = imageBlock.ids[index];
						StringUtils.substitutePlaceholders(buffer, pattern, options.getProperty(value,
								969122858), options.getProperty(value, -1702149941));
						buffer.append(' ');
					}
					buffer.append(messages[count > 1 ? 14 : 13]);
					pattern = buffer.toString();
					break;
				}
				}
				String text = pattern.replace('\n', ' ');
				HtmlOptions settings = htmlOptions;
				listStyle++;
				// messageIndex advances and wraps to 0, so successive notices cycle through
				// MessageTables.styleMessages.
				settings.messageIndex = listStyle < MessageTables.styleMessages.length ? listStyle : 0;

				// The separator is a random entry from MessageTables.separators with its newlines
				// removed.
				String separator = StringUtils.removeChar(messages[MessageTables.separators[options
						.randomInt(MessageTables.separators.length)]], '\n');
				item.getWriter().writeNotice(separator, text);
				// Records the notice on both the item and the writer, so later spacing checks
				// measure from here.
				item.noticeSpacing = 8F;
				itemCount++;
				item.lastNoticePosition = position;
				lastItemY = position;
			}
		}
	}
}
