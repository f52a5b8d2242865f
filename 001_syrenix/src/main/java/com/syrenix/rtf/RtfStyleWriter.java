/*
 * Turns template styles and layout settings into RTF control-word text for a document generator.
 * Per-document font, color and list tables and object pools live in fields that reset clears.
 * styleDefinition, writeSpacing and initCellBorders share the static PropertyGroups.groups
 * instance, so each apply must be read through values() before the next apply. Each writeHyperlink
 * call is paired with a closeHyperlink call, while beforeWrite/afterWrite and onStart/onFinish
 * bracket writing to track nesting and a lock. With disabled set, the hyperlink, direct-render,
 * credit and hook methods return early.
 */
package com.syrenix.rtf;

import com.syrenix.generator.core.ElementWriter;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.KitGenerator;
import com.syrenix.generator.core.LayoutBox;
import com.syrenix.generator.core.LevelItem;
import com.syrenix.generator.core.LinkTarget;
import com.syrenix.generator.core.SelectorRule;
import com.syrenix.generator.core.TextLink;
import com.syrenix.generator.core.WrapperNode;
import com.syrenix.template.BindingSet;
import com.syrenix.template.PropertyGroups;
import com.syrenix.template.StyleConstants;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.FileUtil;
import com.syrenix.ui.MeasureUnit;
import com.syrenix.ui.ObjectPool;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.SwingUtils;
import com.syrenix.settings.TypedSettings;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public final class RtfStyleWriter extends ElementWriter
{
	RtfGenerator rtfOptions;

	FontTable strings = new FontTable();

	ColorTable colors = new ColorTable();

	Vector lists = new Vector();

	// output state

	RtfWriteState output = null;

	boolean disabled = false;

	RtfCharFormat runWriter = new RtfCharFormat(this);

	ObjectPool borderItems = new ObjectPool();

	ObjectPool styleItems = new ObjectPool();

	ObjectPool listItems = new ObjectPool();

	ObjectPool ruleItems = new ObjectPool();

	LevelItem paragraphStyle = null;

	/**
	 * Maps names that hold characters other than letters, digits or '_' to generated replacements;
	 * the map's size numbers the next replacement.
	 */
	private HashMap escapedNames = new HashMap();

	private int nestingDepth = 0;

	private boolean locked = false;

	SectionBreak sink = null;

	SectionBreak appendSink = null;

	private String pictureData = null;

	int baseTwips = 0;

	int indentHundredths = 0;

	private static String generatorName = null;

	private static String generatorNameFirst = null;

	int pageCount = 0;

	private static final int minIntervalTwips = 50;

	private static final int maxPasteLength = 200;

	private static Color defaultColor = null;

	private static String creditTemplate = null;

	private static String creditTemplateFirst = null;

	private static String[] labelTemplates = null;

	private static String creditLinkTemplate = null;

	private static String[] creditTexts = null;

	private static String generatorVersion = null;

	private static String generatorBuild = null;

	private int labelIndex = 0;

	private int lastWriteTwips = 0;

	public RtfStyleWriter(RtfDocument document)
	{
		super(document);
		rtfOptions = (RtfGenerator) format;
	}

	protected void reset()
	{
		super.reset();
		strings.clear();
		colors.clear();
		lists.clear();
		output = null;
		// The chained assignment zeroes all five counters; disabled, locked, nestingDepth,
		// paragraphStyle and the cached picture keep their values across a reset.
		pageCount = labelIndex = baseTwips = indentHundredths = lastWriteTwips = 0;
		escapedNames.clear();
		borderItems.clear();
		styleItems.clear();
		listItems.clear();
		ruleItems.clear();
	}

	protected Color getBackgroundColor()
	{
		return output == null || output.currentElement == null ? null : output.currentElement.color;
	}

	/**
	 * A name made only of letters, digits and '_' comes back unchanged; any other name gets a
	 * cached replacement: the first such name, say "my-style", becomes "b0", the next distinct one
	 * "b1", and "my-style" again gives "b0".
	 */
	String toSafeName(String name)
	{
		int len = name.length();
		boolean valid = (len > 0);
		for (int i = 0; valid && i < len; i++)
		{
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_')
			{
				// names with other characters are replaced by generated ones
				String escaped = (String) escapedNames.get(name);
				if (escaped == null)
				{
					// A char plus a String concatenates, so the result is text such as "b0", not a
					// number.
					escaped = 'b' + String.valueOf(escapedNames.size());
					escapedNames.put(name, escaped);
				}
				return escaped;
			}
		}
		// The && short-circuit keeps charAt(0) from running on an empty name.
		valid = valid && Character.isLetter(name.charAt(0));
		return valid ? name : "" + name;
	}

	/**
	 * Uses only links[0], so an empty array throws. It opens three RTF groups that closeHyperlink
	 * closes with "}}}", so each call needs exactly one matching closeHyperlink under the same
	 * disabled state.
	 */
	void writeHyperlink(StringBuffer buffer, LinkTarget[] links)
	{
		if (disabled)
			return;
		LinkTarget info = links[0];
		buffer.append("{\\field{\\*\\fldinst{HYPERLINK");
		switch (info.kind())
		{
			case 0:
				SelectorRule rule = ((WrapperNode) info).value;
				String linkValue = styleDefinition(rule.target);
				if (linkValue.length() > 0)
				{
					// Turning File.separatorChar into '/' keeps Windows backslashes, which RTF
					// reads as the start of a control word, out of the target.
					linkValue = linkValue.replace(File.separatorChar, '/');
					buffer.append(" \"").append(linkValue).append('\"');
				}
				if (rule.tag != null && !rule.isWildcard)
				{
					buffer.append("");
					buffer.append(toSafeName(rule.tag));
					buffer.append('\"');
				}
				break;

			case 1:
				String text = ((TextLink) info).text;
				// A backslash would begin an RTF control word, so it becomes '/' before the text
				// is quoted.
				text = text.replace('\\', '/');
				// Quotes and braces are percent-encoded so they cannot end the quoted target or
				// unbalance RTF groups.
				text = text.replace("\"", "%22").replace("{", "%7B").replace("}", "%7D");
				buffer.append(" \"").append(text).append('\"');
				break;
		}
		buffer.append("");
	}

	void closeHyperlink(StringBuffer buffer)
	{
		if (!disabled)
		{
			buffer.append("}}}");
		}
	}

	protected void setParentContext(KitGenerator context)
	{
		super.setParentContext(context);
		if (context != null)
		{
			// A null context leaves the previous paragraphStyle in place.
			paragraphStyle = (LevelItem) context.getTemplateImpl().getObject(220266497);
		}
	}

	/**
	 * Collects the formatted text of every rule in path that has a tag. Boxes of kind 7 that have
	 * a current element receive it raw, other boxes send it to the output, and an empty result
	 * writes nothing.
	 */
	public void renderDirect(LayoutBox box, SelectorRule[] path)
	{
		if (disabled)
			return;
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < path.length; i++)
		{
			SelectorRule rule = path[i];
			if (rule.tag != null)
			{
				buffer.append(StringUtils.format("", toSafeName(rule.tag)));
			}
		}
		if (buffer.length() > 0)
		{
			if (box.getKind() == 7 && output.currentElement != null)
				output.currentElement.appendRaw(buffer.toString());
			else
				output.append(buffer.toString());
		}
	}

	protected void beforeWrite()
	{
		if (disabled)
			return;
		nestingDepth++;
	}

	protected void afterWrite()
	{
		if (disabled)
			return;
		if (nestingDepth > 0)
			nestingDepth--;
	}

	protected boolean isMultiPage()
	{
		return !disabled && nestingDepth > 0;
	}

	protected void onFlushChanged(boolean first)
	{
		if (disabled)
			return;
		if (output.lastElement != null)
			output.lastElement.setSuppressed(first);
	}

	protected void onStart()
	{
		if (!disabled)
			locked = true;
	}

	protected void onFinish()
	{
		if (!disabled)
			locked = false;
	}

	protected boolean isSupportedOutput()
	{
		return !disabled && locked;
	}

	/**
	 * Marks the pending page break as taken, by a new section whose default break starts a page.
	 */
	void clearPageBreak()
	{
		locked = false;
	}

	void writeTo(GeneratorContextImpl ctx)
	{
		if (!disabled && appendSink != null)
			appendSink.write(ctx);
	}

	/**
	 * Returns the font entry's order number as decimal text, so order 3 gives "3"; the entry is
	 * used without a null check.
	 */
	String indexOf(String name)
	{
		FontEntry entry = strings.getFontByName(name);
		return String.valueOf(entry.order);
	}

	String indexString(String name)
	{
		FontEntry entry = strings.getFontByName(name);
		return "" + String.valueOf(entry.order);
	}

	String defaultIndex()
	{
		FontEntry entry = strings.getDefaultFont();
		return "" + String.valueOf(entry.order);
	}

	String colorIndex(Color color)
	{
		return String.valueOf(colors.getEntry(color).order);
	}

	/**
	 * Builds one stylesheet entry. Kind 0 (paragraph) writes borders, margins, common paragraph
	 * properties, \itap0 and character differences, and kind 1 (character) writes character
	 * differences and \additive. Any other kind writes only the closing part, and every kind ends
	 * with the title and ";}".
	 */
	String styleDefinition(LevelItem level)
	{
		BindingSet settings = level.getBindings();
		RtfCharFormat runWriter = this.runWriter;
		StringBuffer buffer = new StringBuffer();
		int kind = level.getStyleKind();
		switch (kind)
		{
			// paragraph style
			case 0:
			{
				buffer.append('{');
				if (level.level > 0)
					buffer.append("").append(String.valueOf(level.level));

				// Borders must load first: initCellBorders applies padding ids to the same shared
				// PropertyGroups, so calling it after the margin apply would leave padding values
				// for writeSpacing to read.
				RtfBorder[] borders = initCellBorders(null, settings);

				PropertyGroups group = PropertyGroups.groups;
				group.apply(settings, StyleConstants.parMarginIds);
				writeSpacing(buffer, group, borders, false);

				writeCommonProps(buffer, settings, borders);
				buffer.append("\\itap0");

				runWriter.writeDiff(buffer, settings, false);
				int basedOn = 0;
				if (!level.isBaseStyle())
					buffer.append(StringUtils.format("\\sbasedon%1%", String.valueOf(basedOn)));
				break;
			}
			// character style
			case 1:
			{
				buffer.append(StringUtils.format("", String.valueOf(level.level)));
				if (!level.isBaseStyle())
				{
					runWriter.writeDiff(buffer, settings, false);
					buffer.append(StringUtils.format("\\sbasedon%1%", String.valueOf(10)));
				}
				buffer.append("\\additive");
				break;
			}
		}
		runWriter.reset(buffer);
		buffer.append(' ').append(level.title).append(";}");
		return buffer.toString();
	}

	/**
	 * Writes nothing when there are no lists; otherwise both tables walk lists in the same order,
	 * so entries sit at matching positions.
	 */
	void writeListTables(GeneratorContextImpl ctx)
	{
		if (lists.isEmpty())
			return;
		ctx.writeRaw("{\\*\\listtable");
		Enumeration e = lists.elements();
		while (e.hasMoreElements())
		{
			RtfGroup item = (RtfGroup) e.nextElement();
			ctx.writeRaw(item.toListTable());
		}
		ctx.writeRaw("}");
		ctx.writeRaw("{\\*\\listoverridetable");
		e = lists.elements();
		while (e.hasMoreElements())
		{
			RtfGroup item = (RtfGroup) e.nextElement();
			ctx.writeRaw(item.toListOverride());
		}
		ctx.writeRaw("}");
	}

	/**
	 * Reuses a passed-in array, which must hold at least ids.length entries, or allocates one
	 * RtfBorder per id; entry i loads the border for ids[i].
	 */
	RtfBorder[] initBorders(RtfBorder[] borders, int[] ids, TypedSettings settings)
	{
		if (borders == null)
		{
			borders = new RtfBorder[ids.length];
			for (int i = borders.length; --i >= 0;)
			{
				borders[i] = new RtfBorder();
			}
		}
		for (int i = ids.length; --i >= 0;)
		{
			borders[i].loadBorder(this, ids[i], settings);
		}
		return borders;
	}

	RtfBorder[] initCellBorders(RtfBorder[] borders, TypedSettings settings)
	{
		PropertyGroups group = PropertyGroups.groups;
		group.apply(settings, StyleConstants.parPaddingIds);
		float[] padding = group.values();

		Color color = null;
		// Border loading gets a color only when this boolean setting is on; otherwise it receives
		// null.
		if (settings.getBoolean(68157441))
			color = settings.getColor(68157442);

		if (borders == null)
		{
			borders = new RtfBorder[4];
			for (int i = borders.length; --i >= 0;)
			{
				borders[i] = new RtfBorder();
			}
		}
		for (int i = 0; i < 4; i++)
		{
			borders[i].loadBorderWithColor(this, i, settings, (int) padding[i], color);
		}
		return borders;
	}

	void writeCommonProps(StringBuffer buffer, TypedSettings settings, RtfBorder[] borders)
	{
		// Appends control words in a fixed order: keep flags, widow control (always written, on or
		// off), page break, style number, outline level, alignment, indent, keep lines, borders
		// and background pattern.
		if (settings.getBoolean(73400322))
			buffer.append(RtfConstants.KEEP_TAG);
		if (settings.getBoolean(73400323))
			buffer.append(RtfConstants.KEEP_NEXT_TAG);
		buffer.append(settings.getBoolean(73400321) ? "\\widctlpar" : "\\nowidctlpar");
		if (settings.getBoolean(73400324))
			buffer.append(RtfConstants.PAGE_BREAK_BEFORE_TAG);
		if (rtfOptions.includeParStyles)
		{
			LevelItem style = (LevelItem) settings.get(50331648);
			if (style != null && style.level != 0)
				buffer.append("").append(String.valueOf(style.level));
		}
		int outlineLevel = settings.getInt(67108866);
		// The setting is stored 1-based and written 0-based, so 2 writes \outlinelevel1, and 0 or
		// less writes nothing.
		if (outlineLevel > 0)
			buffer.append("\\outlinelevel").append(String.valueOf(outlineLevel - 1));
		int headerLevel = settings.getInt(67108867);
		buffer.append(RtfConstants.ALIGNMENTS[headerLevel]);
		float indent = settings.getFloat(67108868);
		if (indent > 0F)
		{
			buffer.append("").append(String.valueOf(MeasureUnit.pointsToTwips(indent)));
		}
		int keepLines = settings.getInt(72351745);
		if (keepLines > 0)
			buffer.append("").append(String.valueOf(keepLines));
		// equal borders on all sides are written as one box border
		RtfBorder baseBorder = borders[0];
		// When isSame finds all sides equal, one \box border replaces the side borders, and a none
		// border writes nothing.
		if (baseBorder.isSame(borders))
		{
			if (!baseBorder.isNone())
			{
				buffer.append(baseBorder.withPrefix("\\box"));
			}
		}
		else
		{
			for (int i = 0; i < borders.length; i++)
			{
				RtfBorder border = borders[i];
				if (!border.isNone())
				{
					buffer.append(border.withPrefix(RtfConstants.BORDER_SIDE_TAGS[i]));
				}
			}
		}
		if (settings.getBoolean(68157441))
		{
			Color backgroundColor = settings.getColor(68157442);
			buffer.append("\\cbpat").append(colorIndex(backgroundColor));
		}
	}

	void writeSpacing(StringBuffer buffer, PropertyGroups tab, RtfBorder[] borders, boolean border)
	{
		float[] values = tab.values();
		for (int k = 0; k < values.length; k++)
		{
			int value = (int) values[k];
			// top and bottom spacing may include the border width
			if (borders != null && k < 2 && ((RtfGenerator) format).addBorderToSpacing)
			{
				int borderWidth = borders[k].getWidth();
				// With border set, an extra 24 is added when the borderWidth field is 10,
				// otherwise 12. For example, value 100 with width 15, border true and borderWidth
				// 10 gives 100 + 15 + 24 = 139; values of zero or less are skipped.
				if (borderWidth > 0)
					value += borderWidth + (border ? (borders[k].borderWidth == 10 ? 24 : 12) : 0);
			}
			if (value > 0)
				buffer.append(RtfConstants.SPACING_TAGS[k]).append(String.valueOf(value));
		}
	}

	/**
	 * Builds the PNG picture group once and caches it. If reading fails, the cache holds
	 * StringUtils.EMPTY and is never retried, and the stream is closed in every case with close
	 * errors ignored.
	 */
	String noImagePicture()
	{
		if (pictureData == null)
		{
			InputStream input = null;
			try
			{
				StringBuffer picture = new StringBuffer("{\\pict\\pngblip ");
				input = FileUtil.openResource(getClass(), "/com/syrenix/icons/no-image.png");
				FileUtil.appendBytesRange(picture, input, 0, -1);
				picture.append('}');
				pictureData = picture.toString();
			}
			catch (IOException e)
			{
				pictureData = StringUtils.EMPTY;
			}
			finally
			{
				if (input != null)
				{
					try
					{
						input.close();
					}
					catch (IOException e)
					{
					}
				}
			}
		}
		return pictureData;
	}

	/**
	 * Integer division drops the remainder: baseTwips 1000 and indentHundredths 250 give 1000 + 2
	 * = 1002.
	 */
	int currentTwips()
	{
		int value = baseTwips + indentHundredths / 100;
		return value;
	}

	/**
	 * Fills the static text fields shared by all instances from two decoded strings split on '$'.
	 * Items are removed in a fixed order, so the first split must yield at least seven items and
	 * the second at least three, with the rest becoming creditTexts.
	 */
	private void loadStrings()
	{
		String format = ArrayUtil.decodeString(new byte[]
		{}, 353058345);
		format = StringUtils.removeChar(format, '\n');
		Vector items = StringUtils.splitOnChar(format, '$', true);
		generatorName = (String) items.remove(0);
		generatorNameFirst = (String) items.remove(0);
		creditTemplateFirst = (String) items.remove(0);
		labelTemplates = new String[4];
		for (int i = 0; i < labelTemplates.length; i++)
		{
			labelTemplates[i] = (String) items.remove(0);
		}
		generatorVersion = RandomPicker.version();
		generatorBuild = RandomPicker.build();

		format = ArrayUtil.decodeString(new byte[]
		{}, 1433640225);
		format = StringUtils.removeChar(format, '\n');
		items = StringUtils.splitOnChar(format, '$', true);
		defaultColor = SwingUtils.parseColorOrDefault((String) items.remove(0), null);
		creditTemplate = (String) items.remove(0);
		creditLinkTemplate = (String) items.remove(0);
		creditTexts = (String[]) items.toArray(new String[items.size()]);
	}

	String generatorId()
	{
		if (generatorName == null)
			loadStrings();
		String format = useTempFiles ? generatorNameFirst : generatorName;
		return StringUtils.format(format, "SyreNix/XML (Kit)", "1.6.7",
				ArrayUtil.getBuild());
	}

	/**
	 * Writes only when the current element is enabled and output isn't disabled. This must be the
	 * first credit or the position must have moved at least 50 since the last one, and either no
	 * pages are counted or the position is more than 50 past output.tableLevel. With the last
	 * credit at 1000, position 1040 skips and 1060 writes.
	 */
	void writeCredit(GeneratorContextImpl ctx)
	{
		if (!currentElement.enabled || disabled)
			return;
		int currentTwips = currentTwips();
		if (labelIndex == 0 || currentTwips - lastWriteTwips >= minIntervalTwips)
		{
			if (pageCount == 0 || (currentTwips - (output.tableLevel) > minIntervalTwips))
			{
				if (creditTexts == null)
					loadStrings();
				String format;
				// With useTempFiles, the first credit uses labelTemplates[0] and later credits a
				// random label; otherwise creditTemplateFirst is used every time.
				if (useTempFiles)
				{
					int index = 0;
					if (labelIndex > 0)
					{
						index = RandomPicker.pick(labelTemplates.length);
					}
					format = labelTemplates[index];
				}
				else
				{
					format = creditTemplateFirst;
				}
				String text = StringUtils.format(format, new String[]
				{ "SyreNix/XML (Kit)", "1.6.7", generatorVersion, generatorBuild });
				// The text is then wrapped in creditLinkTemplate once pages are counted, or else
				// in a random creditTexts entry, and filled with the default color's index, a font
				// index and the text.
				format = pageCount > 0 ? creditLinkTemplate : creditTexts[RandomPicker.pick(creditTexts.length)];
				text = StringUtils.format(format, new String[]
				{ colorIndex(defaultColor), indexOf(creditTemplate), text });
				output.writeCenteredText(ctx, text, maxPasteLength);
				labelIndex++;
				output.tableLevel = currentTwips;
				lastWriteTwips = currentTwips;
			}
		}
	}

}
