/*
 * Writes paragraph content as DIV groups with generated CSS classes, horizontal rules, spacer DIVs
 * and DL/DD nesting for indents. Vertical space is tracked as pendingSpace, the space asked for
 * before the next block, and spaceAdded, space already produced by rules or interval text, which
 * is subtracted before margins or spacers are written. A nested ParagraphWriter copies these
 * values from its parent in begin and hands them back in end, so only the outermost writer emits
 * the final spacer. Each closed group or rule increments the page's elementCount and calls
 * writeIntervalText.
 */
package com.syrenix.html;

import com.syrenix.ui.StringUtils;
import com.syrenix.element.BoxSpacing;
import com.syrenix.element.FormatConstants;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.StepNode;
import com.syrenix.generator.AbstractFlowContainer;

import java.awt.Color;

/** Runtime support writer for html paragraph */

public final class ParagraphWriter extends AbstractFlowContainer {
	
	
	private HtmlPageWriter page;
	/**
	 * null means no group is open; StringUtils.EMPTY means an open group with no class.
	 */
	private String divClass;
	/**
	 * Output length when the current group opened; any later output forces beginGroup to start a
	 * new group.
	 */
	private long lastOffset;
	private float extraLeft, extraTop;
	int blockCount;
	private float pendingSpace;
	float spaceAdded;
	int lastX;
	
public ParagraphWriter(HtmlGenerator parent) {

	super(parent);

	}
	
protected void bind(GeneratorContext context, StepNode element) {
		
	super.bind(context, element);
	// The runtime must be an HtmlPageWriter; the cast throws otherwise. The group and indent state
	// is reset for each binding.
	page = (HtmlPageWriter)runtime;
	divClass = null;
	lastOffset = 0L;
	marginClass = null;
	pendingIndent = openIndents = 0;
	}
	
	
public void begin() {
	
	if (parent instanceof ParagraphWriter) {

		ParagraphWriter pw = (ParagraphWriter)parent;
		extraLeft = pw.extraLeft;
		extraTop = pw.extraTop;
		blockCount = pw.blockCount;
		pendingSpace = pw.pendingSpace;
		spaceAdded = pw.spaceAdded;
		pendingIndent = pw.pendingIndent;
		openIndents = pw.openIndents;
		}
		
	else {
		
		extraLeft = 0f;
		extraTop = 0f;
		blockCount = 0;
		pendingSpace = 0f;
		spaceAdded = 0f;
		pendingIndent = openIndents = 0;
		}

	// Starting from the current position means an interval text inside this paragraph waits for
	// spacing when floats exist.
	lastX = page.verticalPosition();
	}
	
public void end() {
	
	// The open group is closed before spacing state is handed on, so its close is counted in
	// blockCount.
	endGroup();

	if (parent instanceof ParagraphWriter) {
		
		ParagraphWriter pw = (ParagraphWriter)parent;
		pw.blockCount = blockCount;
		pw.pendingSpace = pendingSpace;
		pw.spaceAdded = spaceAdded;
		pw.pendingIndent = pendingIndent;
		pw.openIndents = openIndents;
		blockCount = 0;
		pendingSpace = 0f;
		spaceAdded = 0f;
		pendingIndent = openIndents = 0;
		}

	else {
		// Only the outermost writer emits leftover space; e.g. pendingSpace 12 with spaceAdded 8
		// writes a 4-unit spacer.
		float finalSpace = pendingSpace - spaceAdded;
		if (finalSpace > 0) {
			
			context.writeText(HtmlGenerator.spacerDiv(finalSpace));
			pendingSpace = 0f;
			spaceAdded = 0f;
			}
	
		}
	}

/**
 * Builds the paragraph's CSS: alignment value 1 centers and 2 right-aligns, line height only when
 * positive, indent when non-zero, then margins, padding, optional background, border and nowrap.
 */
private String buildStyle() {
	
	StringBuffer style = new StringBuffer();
	switch (intProperty(67108867)) {
		
		case 1:
			style.append("text-align:center");
			break;
			
		case 2:
			style.append("text-align:right");
		}
		
		
	float adjust = floatProperty(67108868);
	if (adjust > 0f) {
		
		page.cssBuilder.appendLineHeight(style, adjust);
		}
		
	float indent = floatProperty(72351745);
	if (indent != 0f) {
		
		page.cssBuilder.appendLineIndent(style, indent, resolver);
		}
		
	// BoxSpacing.scratch is one shared object, so each load overwrites the previous values;
	// applyPendingSpace must run before the margin is appended because it folds pending space into
	// the offset.
	BoxSpacing spacing = BoxSpacing.scratch;
	spacing.load(this, FormatConstants.PAR_MARGIN_IDS);
	applyPendingSpace(spacing);
	HtmlGenerator.appendMargin(style, spacing);

	spacing.load(this, FormatConstants.PAR_PADDING_IDS);
	HtmlGenerator.appendPadding(style, spacing);

	Color back =
		!flagProperty(68157441) ?
			null :
			colorProperty(68157442);
		
	if (back != null) {
		
		HtmlGenerator.appendSeparator(style);
		style.append("background-color:")
			 .append(HtmlGenerator.toCssColor(back));
		}

	BorderStyle.instance.loadUniform(
		FormatConstants.PAR_BORDER_GROUP, this);
	BorderStyle.instance.appendTo(style);
		
	if (flagProperty(74448897)) {
		
		HtmlGenerator.appendSeparator(style);
		style.append("white-space:nowrap");
		}
		
	return style.toString();
	}

public void beginGroup() {

	String style = buildStyle();
	String divClass = style.length() > 0 ?
		page.paragraphStyles.classNameFor(style) : StringUtils.EMPTY;

	// A new group opens when the class string differs by reference, output was written since the
	// group opened, or indents are pending; otherwise content continues in the current group.
	if (this.divClass != divClass ||
		lastOffset != context.getOutputLength() ||
		pendingIndent > 0) {
		
		endGroup();
		writeIndentOpen(context);
		
		if (divClass != StringUtils.EMPTY) {
			
			context.writeText(StringUtils.format(
				"<DIV CLASS=\"%1%\">", divClass));
			}
		
		else if (blockCount > 0) {
			
			// A classless group gets a plain DIV only after the first block, so the first one
			// writes no wrapper; endGroup uses the same test for the closing tag.
			context.writeText("<DIV>");
			}
	
		this.divClass = divClass;
		lastOffset = context.getOutputLength();
		}
	}

public void endGroup() {

	if (divClass != null) {
		
		if (divClass != StringUtils.EMPTY ||
			blockCount > 0) {
			
			context.writeText("</DIV>");
			}

		divClass = null;
		// Each closed group counts as one element and gives writeIntervalText a chance to write.
		page.elementCount++;
		page.writeIntervalText(this);
		blockCount++;
		}
	}
	
/**
 * Writes a horizontal rule. With a line style, the thickness in pixels is the border width;
 * otherwise only height and color are set.
 */
public int renderItem() {

	writeIndentOpen(context);
	StringBuffer style = new StringBuffer();
	if (hasProperty(268435457)) {
		
		int lineStyle = intProperty(268435457);
		int points;
			
		if (hasProperty(268435458)) {
			
			float thickness = floatProperty(
				268435458);
			points = resolver.toPixels(thickness);
			// Style 2 gets at least 3 pixels rounded to a multiple of 3: 4 becomes 3, 5 becomes 6,
			// 7 becomes 6.
			if (lineStyle == 2) {
				
				if (points < 3) points = 3;
				switch (points % 3) {
					
					case 1:
						points -= 1;
						break;
						
					case 2:
						points += 1;
						break;
					}
				}
				
			else if (points < 1) points = 1;
			}
			
		else points =
			lineStyle == 2 ? 6 : 2;

			
		StringUtils.substitutePlaceholders(style,
			"border-width:0px; border-top: %1%px %2% %3%; height:%1%px",
			String.valueOf(points),
			HtmlConstants.BORDER_STYLES[lineStyle],
			HtmlGenerator.toCssColor(
				colorProperty(268435459)));

		}
				
	else {
		
		if (hasProperty(268435458)) {
			
			float thickness = floatProperty(
				268435458);

			StringUtils.substitutePlaceholder(style,
					"height:%1%px", String.valueOf(
						resolver.toPixels(thickness)));
			}
			
		if (hasProperty(268435459)) {
			
			HtmlGenerator.appendSeparator(style);
			Color color = colorProperty(268435459);
			style.append("color:")
				.append(HtmlGenerator.toCssColor(color));
				
			}
		}

	StringBuffer divInfo = new StringBuffer();
	BoxSpacing spacing = BoxSpacing.scratch;
	spacing.load(this, FormatConstants.PAR_MARGIN_IDS);
	applyPendingSpace(spacing);

	// The rule's own 4 units are taken off the top offset and counted in spaceAdded so the next
	// block does not add them again.
	spacing.offset -= 4f;
	spaceAdded += 4f;

	int lineWidth = intProperty(268435460);
	if (lineWidth != 0) {

		float containerWidth = getWidth();
		float width = containerWidth - spacing.left - spacing.top;
		if (width < 0f) width = 0f;
		switch (lineWidth) {
			
			case 1:
				// Example: container 400, left 30, top 10 gives width 360 and 90, written as
				// "width:90%"; 100 or more writes no width.
				int percent =
					(int)(width / containerWidth * 100f + 0.5);
				if (percent < 100) {
				
					HtmlGenerator.appendSeparator(style);
					StringUtils.substitutePlaceholder(style, "width:%1%%", String.valueOf(percent));
					}
				break;
				
			case 2:
				HtmlGenerator.appendSeparator(style);
				StringUtils.substitutePlaceholders(style, "width:%1%%2%",
					StringUtils.floatToString(width), "pt");
				}

		// With alignment 0 and lineWidth 1, or alignment 2 and lineWidth 1, or alignment 1 with
		// any width, some margins are zeroed and the DIV carries the alignment.
		switch (intProperty(67108867)) {
			
			case 0:
				if (lineWidth == 1)
					spacing.top = 0f;
				break;
				
			case 1:
				spacing.top = 0f;
				spacing.left = 0f;
				divInfo.append("text-align:center");
				break;
				
			case 2:
				if (lineWidth == 1) {
						
					spacing.top = 0f;
					spacing.left = 0f;
					}
					
				divInfo.append("text-align:right");
				}
		}

	HtmlGenerator.appendMargin(divInfo, spacing);

	StringBuffer html = new StringBuffer();
	if (divInfo.length() > 0) StringUtils.substitutePlaceholder(html,
			"<DIV CLASS=\"%1%\">", page.paragraphStyles.classNameFor(
					divInfo.toString()));
	if (style.length() > 0) StringUtils.substitutePlaceholder(
			html, "<HR CLASS=\"%1%\">", page.hrClass(style.toString()));
	else html.append("<HR>");

	if (divInfo.length() > 0) {

		html.append("</DIV>");
		}

	context.writeRaw(html.toString());
	page.elementCount++;
	page.writeIntervalText(this);
	blockCount++;

	// Returns 3 after writing the rule, counting it as an element and a block.
	return 3;

	}

protected int renderScaled(float scale) {


	// The larger of scale and pendingSpace wins, less space already produced; e.g. scale 10,
	// pending 14, added 4 writes a 10-unit spacer.
	if (scale < pendingSpace) {

		scale = pendingSpace;
		}

	float finalSpace = scale - spaceAdded;
	pendingSpace = 0f;
	spaceAdded = 0f;
	// No spacer is written before anything has been output in this paragraph or on the page as a
	// float.
	if (finalSpace > 0 && 
		(blockCount > 0 ||
			page.floatCount > 0)) {
			
		context.writeText(HtmlGenerator.spacerDiv(finalSpace));
		blockCount++;
		page.elementCount++;
		}

	return 1;

	}

protected float getOffset() {

	return pendingSpace;
	}
	
protected void setOffset(float value) {

	pendingSpace = value;
	}
	
/**
 * Keeps the largest requested space rather than summing requests.
 */
public void moveBy(float adjust) {

	if (pendingSpace < adjust) {

		pendingSpace = adjust;
		}
	}
	
/**
 * Accumulated shifts, added to the left and top margins by applyPendingSpace.
 */
public void setSize(float offsetX, float offsetY) {

	extraLeft += offsetX;
	extraTop += offsetY;
	
	}

/**
 * After the first block the top offset becomes at least pendingSpace, minus space already
 * produced; e.g. offset 6, pending 12, added 8 gives 4. The margin's space-before then becomes the
 * new pending space, clamped at 0.
 */
void applyPendingSpace(BoxSpacing spacing) {

	if (blockCount > 0) {

		if (spacing.offset < pendingSpace) {

			spacing.offset = pendingSpace;
			}

		spacing.offset -= spaceAdded;

		}

	spaceAdded = 0f;
	pendingSpace = spacing.spaceBefore;
	if (pendingSpace < 0f) pendingSpace = 0f;
	// At the very start, with no blocks and no floats, the top offset is dropped.
	if (blockCount == 0 &&
		page.floatCount == 0) {

		spacing.offset = 0f;
		}

	spacing.spaceBefore = 0f;
	spacing.left += extraLeft;
	spacing.top += extraTop;

	}
	
private String marginClass;
private int pendingIndent, openIndents;
/**
 * Only counts the level; the DL/DD tags are written by writeIndentOpen just before the next
 * output.
 */
public void beginBlock() {

	pendingIndent++;
	}
	
void writeIndentOpen(GeneratorContext context) {

	if (pendingIndent > 0) {

		// The "margin:0pt" class is looked up once per binding; pendingIndent DL/DD pairs are then
		// written together.
		if (marginClass == null) marginClass =
			page.paragraphStyles.classNameFor(
				"margin:0pt");


		context.writeRaw(StringUtils.repeat(
			StringUtils.format("<DL CLASS=\"%1%\"><DD>",
					marginClass), pendingIndent));

		openIndents += pendingIndent;
		pendingIndent = 0;

		}
	}

/**
 * Closes an opened level, or cancels one not yet written so no empty DL is produced.
 */
public void endBlock() {

	if (openIndents > 0) {

		context.writeRaw("</DD></DL>");
		openIndents--;

		}
	else if (pendingIndent > 0) {

		pendingIndent--;

		}

	}

	}
