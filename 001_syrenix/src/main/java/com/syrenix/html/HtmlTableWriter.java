/*
 * Turns a layout block into HTML table markup through a sequence of renderer callbacks. beginGroup
 * writes an optional aligning DIV and a TABLE tag with width, colour, spacing, padding and border
 * attributes, and collects the matching closing tags for endGroup. openSection and closeSection
 * wrap each row in TR, while emitItem and finishItem wrap each cell in TD with an optional
 * fixed-width inner table and padding DIV. Per-group state is reset in attach, and the per-cell
 * flags set in emitItem are read by finishItem, so those two calls must come in pairs. Border and
 * margin styles are built in shared builder objects and turned into class names through the
 * document's class tables.
 */
package com.syrenix.html;

import com.syrenix.ui.StringUtils;
import com.syrenix.generator.core.BlockRenderer;
import com.syrenix.generator.core.ColumnsLayout;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.LayoutBox;
import com.syrenix.generator.core.LayoutCell;
import com.syrenix.template.PropertyGroups;
import com.syrenix.template.StyleConstants;

public final class HtmlTableWriter extends BlockRenderer {

	private HtmlDocument docContext;
	/**
	 * Style value captured at the end of beginGroup and restored by endGroup, so the table does
	 * not leave it changed.
	 */
	private float savedY;
	/**
	 * Null outside an open group; endGroup writes nothing while it is null, so an unmatched or
	 * repeated endGroup has no effect.
	 */
	private StringBuffer closeTag;

	/**
	 * Height held for the first cell of the current row only; emitItem clears it after using it.
	 */
	private int rowHeight;

	private boolean hasCellSpacing;
	private boolean useCssClass;
	private int cellPadding;

	/**
	 * cellPadding converted back to points; innerWidth and innerHeight keep whatever padding the
	 * single pixel CELLPADDING does not cover, and emitItem applies that remainder through a DIV.
	 */
	private float paddingSize;
	private float innerWidth;
	private float innerHeight;

	private boolean hasInnerTable;
	private boolean hasDivWrapper;
	private float availableWidth;

	boolean rowOpen;
	private int rowCount;
	/**
	 * Markup appended after the opening TR tag; both openSection and closeSection clear it, so it
	 * applies to one row at most.
	 */
	String pendingAttributes;

	public HtmlTableWriter(HtmlGenerator generator) {
		super(generator);
	}

	protected void attach(GeneratorContextImpl styles, LayoutBox box) {
		super.attach(styles, box);
		docContext = (HtmlDocument)style;

		closeTag = null;
		rowOpen = false;
		rowCount = 0;
		pendingAttributes = null;
	}

	public void beginGroup() {
		HtmlBlockElement block = (HtmlBlockElement) parent;
		// Flushing the parent's pending list first keeps that list's markup outside the table.
		block.flushPendingList(state);

		StringBuffer tableStart = new StringBuffer("<TABLE");
		closeTag = new StringBuffer("</TABLE>");

		// width mode: 1 = percent, 2 = fixed
		int width = currentBlock.getIntProperty(100663297);
		switch (width) {
		case 1:
			tableStart.append(StringUtils.format(" WIDTH=\"%1%%\"",
				String.valueOf(currentBlock.getPercentWidth())));
			break;
		case 2:
			tableStart.append(StringUtils.format(" WIDTH=\"%1%\"",
				String.valueOf(currentBlock.getFixedWidth())));
			break;
		}
		if (currentBlock.hasProperty(104857601)) {
			tableStart.append(StringUtils.format(" BGCOLOR=\"%1%\"",
				HtmlGenerator.colorToCss(currentBlock.getColor(104857601))));
		}

		// HTML allows only one CELLSPACING value, so the smaller of the two values is used;
		// hasCellSpacing later decides which cell borders are drawn.
		int pixels = getFrameContext().toPixels(Math.min(
			currentBlock.getFloat(101711874),
			currentBlock.getFloat(101711875)));
		hasCellSpacing = pixels > 0;
		tableStart.append(StringUtils.format(" CELLSPACING=\"%1%\"",
			String.valueOf(pixels)));

		float paddingX = currentBlock.getFloat(102760450);
		float paddingY = currentBlock.getFloat(102760451);
		// For example, paddingX 6 and paddingY 4 give CELLPADDING from 4; if the conversion back
		// yields 4, innerWidth is 2 and innerHeight is 0.
		cellPadding = getFrameContext().toPixels(Math.min(paddingX, paddingY));
		tableStart.append(StringUtils.format(" CELLPADDING=\"%1%\"",
			String.valueOf(cellPadding)));

		paddingSize = getFrameContext().toPoints(cellPadding);
		innerWidth = Math.max(paddingX - paddingSize, 0);
		innerHeight = Math.max(paddingY - paddingSize, 0);

		useCssClass = currentBlock.getFlag(108003328);

		// In CSS mode the HTML border is switched off and any borders come from a class built from
		// the table border groups; otherwise BORDER is 0 when the property is 0 and 1 for any
		// other value.
		if (useCssClass) {
			tableStart.append(" BORDER=\"0\"");
			CssBorderBuilder.instance.setSideAndCopy(StyleConstants.tableBorderGroupIds, this);
			if (!CssBorderBuilder.instance.isEmpty()) {
				tableStart.append(StringUtils.format(" CLASS=\"%1%\"",
					docContext.paragraphClasses.lookup(CssBorderBuilder.instance.toString())));
			}
		} else {
			if (currentBlock.getIntProperty(105906177) == 0) {
				tableStart.append(" BORDER=\"0\"");
			} else {
				tableStart.append(" BORDER=\"1\"");
			}
		}
		tableStart.append('>');

		// The table margins are loaded into buffer and passed through the parent block before
		// alignment adjusts them.
		buffer.loadFrom(currentBlock, StyleConstants.tableWidthIds);
		block.applyMargins(buffer);

		// alignment: 0 = left, 1 = center, 2 = right
		StringBuffer divStart = new StringBuffer();
		// Centred tables always lose both side margins; with a percent width, left alignment drops
		// the right margin and right alignment drops both.
		switch (getIntProperty(100663299)) {
		case 0:
			if (width == 1) {
				buffer.marginRight = 0;
			}
			break;
		case 1:
			buffer.marginLeft = buffer.marginRight = 0;
			divStart.append("text-align:center");
			break;
		case 2:
			if (width == 1) {
				buffer.marginLeft = buffer.marginRight = 0;
			}
			divStart.append("text-align:right");
			break;
		}
		HtmlGenerator.appendMargins(divStart, buffer);

		// The wrapping DIV is written only when alignment or margins produced style text, and its
		// closing tag is then queued after the closing TABLE tag.
		if (divStart.length() > 0) {
			state.writeFormattedSplit("<DIV CLASS=\"%1%\">",
				docContext.divClasses.lookup(divStart.toString()));
			closeTag.append("</DIV>");
		}

		state.writeRaw(tableStart.toString());

		int columnCount = currentBlock.getColumnCount();
		// A COLGROUP is written only for two or more columns.
		if (columnCount > 1) {
			state.writeFormattedSplit("<COLGROUP SPAN=\"%1%\"></COLGROUP>",
				String.valueOf(columnCount));
		}

		// breakCount is raised for the life of the table and lowered again in endGroup.
		docContext.breakCount++;
		savedY = docContext.styles.getValue();
	}

	public void endGroup() {
		if (closeTag != null) {
			state.writeRaw(closeTag.toString());
			closeTag = null;

			docContext.breakCount--;
			HtmlBlockElement block = (HtmlBlockElement) parent;
			docContext.insertAd(block);
			block.blockCount++;

			docContext.styles.value = savedY;
		}
	}

	public void startItem() { }
	public void flushItem() { }

	public void openSection(ColumnsLayout section) {
		StringBuffer rowStart = new StringBuffer();
		rowStart.append("<TR");

		// When the flag is set, the section's columnCount value is held as the HEIGHT of the row's
		// first cell.
		rowHeight = section.getFlag(118489090) ? section.columnCount : 0;

		if (section.isSet(119537665)) {
			int alignment = section.getIntProperty(119537665);
			// The alignment value indexes the constant array directly, so it must lie within that
			// array's bounds.
			rowStart.append(StringUtils.format(" ALIGN=\"%1%\"",
				HtmlConstants.TEXT_ALIGNMENTS[alignment]));
		}

		if (section.isSet(119537666)) {
			int valignment = section.getIntProperty(119537666);
			rowStart.append(StringUtils.format(" VALIGN=\"%1%\"",
				HtmlConstants.VERTICAL_ALIGNMENTS[valignment]));
		}

		if (section.isDefined(120586241)) {
			rowStart.append(StringUtils.format(" BGCOLOR=\"%1%\"",
				HtmlGenerator.colorToCss(section.getColor(120586241))));
		}

		rowStart.append('>');
		if (pendingAttributes != null) {
			rowStart.append(pendingAttributes);
		}
		state.writeRaw(rowStart.toString());

		rowOpen = true;
		pendingAttributes = null;
	}

	public void closeSection() {
		state.writeRaw("</TR>");

		rowOpen = false;
		rowCount++;
		pendingAttributes = null;
	}

	public void emitItem(LayoutCell item, boolean first, boolean last) {
		StringBuffer cellStart = new StringBuffer();
		cellStart.append("<TD");

		if (item.columnSpan > 1) {
			cellStart.append(StringUtils.format(" COLSPAN=\"%1%\"",
				String.valueOf(item.columnSpan)));
		}

		hasInnerTable = false;
		// Width is written only for cells that are not dirty; a percent width of 100 or more is
		// left out, and a fixed width also asks for an inner table.
		if (!item.dirty) {
			// width mode: 1 = percent, 2 = fixed
			switch (item.alignment) {
			case 1:
				if (item.ratio < 100) {
					cellStart.append(StringUtils.format(" WIDTH=\"%1%%\"",
						StringUtils.floatToString(item.ratio)));
				}
				break;
			case 2:
				cellStart.append(StringUtils.format(" WIDTH=\"%1%\"",
					String.valueOf(item.padding)));
				hasInnerTable = true;
				break;
			}
		}

		if (rowHeight > 0) {
			cellStart.append(StringUtils.format(" HEIGHT=\"%1%\"",
				String.valueOf(rowHeight)));
			rowHeight = 0;
		}

		if (item.hasProperty(135266305)) {
			int alignment = item.getIntProperty(135266305);
			cellStart.append(StringUtils.format(" ALIGN=\"%1%\"",
				HtmlConstants.TEXT_ALIGNMENTS[alignment]));
		}
		if (item.hasProperty(135266306)) {
			int valignment = item.getIntProperty(135266306);
			cellStart.append(StringUtils.format(" VALIGN=\"%1%\"",
				HtmlConstants.VERTICAL_ALIGNMENTS[valignment]));
		}
		if (item.hasProperty(136314881)) {
			cellStart.append(StringUtils.format(" BGCOLOR=\"%1%\"",
				HtmlGenerator.colorToCss(item.getColor(136314881))));
		}

		if (useCssClass) {
			CssBorderBuilder.instance.clearAll();
			// sides: 0 = left, 1 = right, 2 = top, 3 = bottom
			if (!hasCellSpacing && first) {
				if (item.isDefined(137363712)
						|| currentSection.isDefined(121635072)) {
					CssBorderBuilder.instance.readSide(0, 137363712, this);
				}
			} else {
				CssBorderBuilder.instance.readSide(0, 137367808, this);
			}

			if (!hasCellSpacing && (last || !item.isDefined(137368064))) {
				if (last && (item.isDefined(137363968)
						|| currentSection.isDefined(121635328))) {
					CssBorderBuilder.instance.readSide(1, 137363968, this);
				}
			} else {
				CssBorderBuilder.instance.readSide(1, 137368064, this);
			}

			// Without spacing, first-row cells get a top border only when they define one, and the
			// bottom border is likewise drawn only with spacing or an explicit definition.
			if (hasCellSpacing || rowCount > 0
					|| item.isDefined(137368320)) {
				CssBorderBuilder.instance.readSide(2, 137368320, this);
			}

			if (hasCellSpacing || item.isDefined(137368576)) {
				CssBorderBuilder.instance.readSide(3, 137368576, this);
			}

			if (!CssBorderBuilder.instance.isEmpty()) {
				cellStart.append(StringUtils.format(" CLASS=\"%1%\"",
					docContext.paragraphClasses.lookup(CssBorderBuilder.instance.toString())));
			}
		}

		if (item.getFlag(139460609)) {
			cellStart.append(" STYLE=\"white-space:nowrap\"");
		}

		cellStart.append('>');

		if (hasInnerTable) {
			// For example, a fixed width of 120 with cellPadding 5 gives an inner table 110 wide;
			// a result of 0 or less drops the inner table, so finishItem does not close one.
			int width = item.padding - cellPadding * 2;
			if (width > 0) {
				cellStart.append(StringUtils.format("<TABLE WIDTH=\"%1%\" BORDER=\"0\"><TR><TD>",
					String.valueOf(width)));
			} else {
				hasInnerTable = false;
			}
		}

		PropertyGroups padding = PropertyGroups.shared;
		padding.loadFrom(item, StyleConstants.cellPaddingExtraIds);
		padding.setRange(innerWidth, innerHeight);

		if (padding.isEmpty()) {
			hasDivWrapper = false;
		} else {
			StringBuffer divStart = HtmlGenerator.appendMargins(new StringBuffer(), padding);
			cellStart.append(StringUtils.format("<DIV CLASS=\"%1%\">",
				docContext.divClasses.lookup(divStart.toString())));
			hasDivWrapper = true;
		}

		// The result is what measureWidth reports; for example, weight 200, paddingSize 4 and DIV
		// margins of 2 each give 188, and a negative result is clamped to 0.
		availableWidth = item.weight - paddingSize * 2 - padding.marginLeft - padding.marginRight;
		if (availableWidth < 0) availableWidth = 0;

		state.writeText(cellStart.toString());
	}

	public void finishItem() {
		// Closing tags are written in the reverse order of emitItem: the padding DIV, then the
		// inner table, then the cell.
		if (hasDivWrapper) {
			state.writeText("</DIV>");
		}
		if (hasInnerTable) {
			state.writeText("</TD></TR></TABLE>");
		}
		state.writeRaw("</TD>");
	}

	public float measureWidth() {
		return availableWidth;
	}

	public void onFinish() {
		// empty placeholder table
		state.writeText("<TABLE BORDER=\"0\"><TR><TD></TD></TR></TABLE>");
	}

}
