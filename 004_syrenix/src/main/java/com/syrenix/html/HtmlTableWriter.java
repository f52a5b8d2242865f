package com.syrenix.html;

import com.syrenix.ui.StringUtils;
import com.syrenix.render.ConditionalNode;
import com.syrenix.render.LayoutNode;
import com.syrenix.render.LayoutCell;
import com.syrenix.render.QueryContext;
import com.syrenix.render.RowLayout;
import com.syrenix.element.Margins;
import com.syrenix.element.DocProperties;

import java.awt.Color;

/**
 * Writes tables as HTML <TABLE> markup.
 */
public final class HtmlTableWriter extends ConditionalNode
	{
	private HtmlRenderer styles;
	private StyleSheet styleSheet;
	/**
	 * Non-null only between beginPending and clearPending. It collects the closing tags in reverse
	 * order of opening, such as "</TABLE></DIV>".
	 */
	private StringBuffer closeTag;
	private int rowHeight;
	private boolean hasCellSpacing;
	private boolean hasBorder;
	private float paddingHorizontal;
	private float paddingVertical;
	private boolean wrapsContent;
	private float contentWidth;
	private int rowCount;
	private int lastRowIndex;

	/**
	 * Create the table writer for the given generator.
	 */
	public HtmlTableWriter(final HtmlGenerator context)
		{
		super(context);
		}

	/**
	 * Initialize this object before a traversal.
	 */
	protected void attach(final QueryContext queryContext, final LayoutNode node)
		{
		super.attach(queryContext, node);

		this.styles = ((HtmlRenderer)metrics);
		this.styleSheet = styles.state;

		this.closeTag = null;
		this.rowCount = 0;
		}

	/**
	 * Write the opening tags of the table.
	 */
	public void beginPending()
		{
			// Write out any pending indent.

		HorizontalRuleHandler target = (HorizontalRuleHandler)this.parent;
		target.flushIndent(frame);

			// Open the table tag.

		StringBuffer style = new StringBuffer();
		StringBuffer attrs = new StringBuffer();
		// Pending anchors go before the <TABLE> tag, outside the table.
		styles.flushAnchors(attrs);

		attrs.append("<TABLE");
		closeTag = new StringBuffer("</TABLE>");

		int widthMode = parentBlock.getIntAt(100663297);

		switch (widthMode)
			{
			case 1:
			{ 
			// The "%%" after the placeholder leaves a literal percent sign, so 50 gives
			// WIDTH="50%".
			StringUtils.substitutePlaceholder(attrs, " WIDTH=\"%1%%\"", String.valueOf(parentBlock.getWidthPercent()));
			break;
			}
			
			case 2:
			{
			StringUtils.substitutePlaceholder(attrs, " WIDTH=\"%1%\"", String.valueOf(parentBlock.getPixelWidth()));
			break;
			}
			}

			// Table background.

		if (parentBlock.hasValue(102760449))
			{
			Color background = parentBlock.getColorAt(102760449);

			style.append("background-color:");
			style.append(HtmlGenerator.colorToCss(background));
			style.append(HtmlConstants.STYLE_SEPARATOR);
			}

			// Compute the spacing and padding parameters.
			// HTML requires that the spacing/padding be constant across the
			// entire table, so we simply adopt the minimum of these
			// values in both directions.

		int minimumSpacing =
			layoutSettings.toPixels(
				Math.min(parentBlock.getFloatAt(101720066),
						 parentBlock.getFloatAt(101720067)));

		// Spacing is the smaller of the two directions; for example, 4 and 2 give 2 after
		// conversion. Cell borders depend on whether spacing is zero.
		hasCellSpacing = minimumSpacing > 0;

		StringUtils.substitutePlaceholder(attrs, " CELLSPACING=\"%1%\"",
					String.valueOf(minimumSpacing));

		paddingHorizontal = parentBlock.getFloatAt(101724162);
		paddingVertical = parentBlock.getFloatAt(101724163);

		// Cell padding is likewise the smaller of the two directions. Cells whose padding differs
		// write their own CSS padding in beginTerm.
		int minimumPadding =
			layoutSettings.toPixels(
				Math.min(paddingHorizontal, paddingVertical));

		StringUtils.substitutePlaceholder(attrs, " CELLPADDING=\"%1%\"", String.valueOf(minimumPadding));

			// Borders.

		hasBorder = parentBlock.getBooleanAt(106954753);

		// When this table draws its own borders, the HTML BORDER attribute is 0 and the borders go
		// into CSS.
		if (hasBorder)
			{
			attrs.append(" BORDER=\"0\"");

			BorderSpec.DEFAULT.setFromArray(DocProperties.tableBorderGroupIds, this);

			if (!BorderSpec.DEFAULT.hasNoBorder())
				BorderSpec.DEFAULT.appendCss(style);
			}
		else if (parentBlock.getIntAt(103809025) != 0)
			{
			attrs.append(" BORDER=\"1\"");
			}
		else 
			{
			attrs.append(" BORDER=\"0\"");
			}

			// Table margins.

		scratch.loadFrom(parentBlock, DocProperties.tableMarginIds);
		target.applySpacing(scratch);

			// Table alignment.

		switch (getIntAt(100663299))
			{
			// Every case except the last must end with break, or it falls into the next case's
			// margin handling.
			case 1:
			{
				// Centered: clear the horizontal margins and let
				// automatic margins center the table.

			scratch.left = scratch.top = 0;

			style.append("margin:auto; ");
			break;
			}

			case 2:
			{
				// Right-aligned: an automatic left margin moves the
				// table to the right.
				
			if (widthMode == 1)
				{
				scratch.left = scratch.top = 0;
				}

			style.append("margin-left:auto; ");
			break;
			}
			
			case 0:
			{
			if (widthMode == 1)
					scratch.top = 0;
			}
			
			}

			// If we have any <DIV>-related settings, write them out here.

		if (!scratch.isZero())
			{
			// The DIV is written only for nonzero margins, and its closing tag follows </TABLE> in
			// closeTag.
			frame.writeLine(HtmlGenerator.divOpen(styleSheet.paragraphRule(scratch)));
			closeTag.append(HtmlConstants.CLOSE_DIV);
			}

			// Add the collected style declarations.

		int styleLength = style.length();
		// The trailing separator is stripped before the rule lookup.
		if (styleLength > 0)
			HtmlGenerator.appendCssClass(attrs, styleSheet.tableRule(style.substring(0, styleLength - HtmlConstants.STYLE_SEPARATOR.length())));

		attrs.append('>');

			// Write out the table tag.

		frame.writeLine(attrs.toString());
		}

	/**
	 * Write the closing tags of the table, if it was opened.
	 */
	public void clearPending()
		{
		if (closeTag != null)
			{
				// Write out the closing tags.

			frame.writeLine(closeTag.toString());

			// Reset so a second call writes nothing. Closing tags are written only if beginPending
			// opened the table.
			closeTag = null;

			((HorizontalRuleHandler)parent).nestingDepth++;
			}
		}

	public void beginSection()
		{
		}

	public void endSection()
		{
		}

	/**
	 * Write the opening <TR> tag of a row.
	 */
	public void beginBlock(RowLayout rowLayout, int rowIndex)
		{
		StringBuffer result = new StringBuffer();

			// Open the row tag.

		result.append("<TR");

			// Row height, if specified.

		rowHeight = rowLayout.getBooleanAt(118489090) ? 
			rowLayout.pixelHeight: 0;

			// Horizontal alignment.

		if (rowLayout.isBound(119541761))
			{
			int horizontal = rowLayout.getIntAt(119541761);
			// The alignment value indexes ALIGN_HORIZONTAL and must be 0 to 2. The same applies to
			// ALIGN_VERTICAL below.
			StringUtils.substitutePlaceholder(result, " ALIGN=\"%1%\"", HtmlConstants.ALIGN_HORIZONTAL[horizontal]);
			}

			// Vertical alignment.

		if (rowLayout.isBound(119541762))
			{
			int vertical = rowLayout.getIntAt(119541762);
			StringUtils.substitutePlaceholder(result, " VALIGN=\"%1%\"", HtmlConstants.ALIGN_VERTICAL[vertical]);
			}

			// Row background.

		if (rowLayout.isDefined(120586241))
			{
			Color background = rowLayout.getColorAt(120586241);
			StringUtils.substitutePlaceholder(result, " BGCOLOR=\"%1%\"", HtmlGenerator.colorToCss(background));
			}

			// Close this tag.

		result.append('>');

			// Write it out.

		frame.writeLine(result.toString());
		// Kept for the right-border test in beginTerm.
		lastRowIndex = rowIndex;
		}

	/**
	 * Write the closing </TR> tag of a row.
	 */
	public void endBlock()
		{
		frame.writeLine("</TR>");
		// Counts completed rows. While it is 0, the top border without spacing is drawn only when
		// the cell defines it.
		rowCount++;
		}

	/**
	 * Write the opening <TD> tag of a cell.
	 */
	public void beginTerm(LayoutCell term, int termIndex)
		{
		StringBuffer css = new StringBuffer();
		StringBuffer html = new StringBuffer();

		// Open the cell tag.

		html.append("<TD");

			// Column span, if any.

		int columnSpan = term.getPageCount();

		// COLSPAN is written only for spans greater than 1.
		if (columnSpan > 1)
			StringUtils.substitutePlaceholder(html, " COLSPAN=\"%1%\"", String.valueOf(columnSpan));

		wrapsContent = false;

			// Cell width.

		if (!term.isFlagged())
			{
		    switch (term.getPriority())
			    {
				case 1:
					    // A percent width, unless it is the full width.

						float lineCount = term.getLineCount();

					    // A width of 100 or more writes no WIDTH attribute; 50 gives WIDTH="50%".
					    if (lineCount < 100)
						    {
						    StringUtils.substitutePlaceholder(html, " WIDTH=\"%1%%\"", StringUtils.floatToString(lineCount));
						    }

					    break;

				    case 2:
					    // An absolute width; the content is wrapped
					    // in a table of that width below.

					    StringUtils.substitutePlaceholder(html, " WIDTH=\"%1%\"", String.valueOf( term.getRowCount() ));

					    // Tells the code below and endTerm to wrap the content in a fixed-width
					    // table.
					    wrapsContent = true;
					    break;
			    }
			}

			// Row height, written on the first cell only.

		if (rowHeight > 0)
			{
			StringUtils.substitutePlaceholder(html, " HEIGHT=\"%1%\"", String.valueOf(rowHeight));
			rowHeight = 0;
			}

			// Horizontal alignment.

		if (term.hasValue(135270401))
			{
			int horizontal = term.getIntAt(135270401);
			StringUtils.substitutePlaceholder(html, " ALIGN=\"%1%\"", HtmlConstants.ALIGN_HORIZONTAL[horizontal]);
			}

			// Vertical alignment.

		if (term.hasValue(135270402))
			{
			int vertical = term.getIntAt(135270402);
			StringUtils.substitutePlaceholder(html, " VALIGN=\"%1%\"", HtmlConstants.ALIGN_VERTICAL[vertical]);
			}

			// Background color.

		if (term.hasValue(137363457))
			{
			Color background = term.getColorAt(137363457);
			css.append("background-color:");
			css.append(HtmlGenerator.colorToCss(background));
			css.append(HtmlConstants.STYLE_SEPARATOR);
			}

			// Cell borders.

		if (hasBorder)
			{
			// The shared BorderSpec is cleared because sides are set one at a time below, and
			// unset sides must not carry over from an earlier cell.
			BorderSpec.DEFAULT.reset();

				// Left side. Without cell spacing, the first cell
				// writes the left line only if it is defined.

			if (!hasCellSpacing && termIndex <= 0)
				{
				// With spacing, or for any cell but the first, the left side comes from one
				// property. The first cell without spacing draws it only when the cell or the
				// defaults define it.
				if (term.isDefined(138412288) || currentBlock.isDefined(121635072))
					BorderSpec.DEFAULT.setSide(0, 138412288, this);
				}
			else
				{
				BorderSpec.DEFAULT.setSide(0, 138416384, this);
				}

				// Right side. Without cell spacing, the last cell
				// writes the right line only if it is defined.

			boolean lastRow = (termIndex + 1 == lastRowIndex);

			// With spacing, the right side always comes from one property. Without spacing, only a
			// cell matching the lastRow test draws it.
			if (!hasCellSpacing && (!lastRow ||
				!term.isDefined(138416640)))
				{
					if ((lastRow && 
					(term.isDefined(138412544) || 
						currentBlock.isDefined(121635328))))
					{
					BorderSpec.DEFAULT.setSide(1, 138412544, this);
					}
				}
			else
				{
				BorderSpec.DEFAULT.setSide(1, 138416640, this);
				}

				// Top side.

			if (hasCellSpacing || rowCount > 0 || term.isDefined(138416896))
				{
				// The top side is drawn with spacing, after the first row, or when the cell
				// defines it.
				BorderSpec.DEFAULT.setSide(2, 138416896, this);
				}

				// Bottom side.

			if (hasCellSpacing || term.isDefined(138417152))
				{
				BorderSpec.DEFAULT.setSide(3, 138417152, this);
				}

				// If the border is off entirely, this
				// is the default and we need not specify it.

			if (!BorderSpec.DEFAULT.hasNoBorder())
				BorderSpec.DEFAULT.appendCss(css);
			}

			// Cell padding.

		Margins padding = Margins.defaults;
		padding.loadFrom(term, DocProperties.tableCellPaddingIds);

			// Without own padding and with equal table padding in both
			// directions, the table's CELLPADDING applies as is.

		if (padding.isZero() &&
			paddingHorizontal == paddingVertical)
			{
			// For example, 200 minus 5 and 5 leaves 190 for the content.
			contentWidth = term.getHeight() - 
				paddingHorizontal - paddingHorizontal;
			}
		else
			{
			padding.addPair(paddingHorizontal, paddingVertical);

			// Round off floating point values.

			padding.roundTo(1);

			HtmlGenerator.appendPadding(css, padding);
			contentWidth = term.getHeight() -
				padding.left - padding.top;
			}

			// The width is clamped at zero, and a zero width disables the wrapper table below.
			if (contentWidth < 0)
				contentWidth = 0;

			if (term.getBooleanAt(139460609))
				css.append("white-space:nowrap; ");

			// Add the collected style declarations.

		int styleLength = css.length();
		if (styleLength > 0)
			HtmlGenerator.appendCssClass(html, styleSheet.tableCellRule(css.substring(0, styleLength - HtmlConstants.STYLE_SEPARATOR.length())));

		html.append('>');

		// Anchors are flushed after the '>', so they land inside the cell.
		styles.flushAnchors(html);

			// Wrap the content of a cell with an absolute width
			// in a table of that width.

		if (wrapsContent)
			{
			int measure = layoutSettings.toPixels(contentWidth);

			if (measure > 0)
				{
				StringUtils.substitutePlaceholder(html, "<TABLE WIDTH=\"%1%\" BORDER=\"0\"><TR><TD>", String.valueOf(measure));
				}
			else
				{
				// Cleared so endTerm does not close a wrapper table that was never opened.
				wrapsContent = false;
				}
			}

		frame.writeText(html.toString());
		}

	/**
	 * Write the closing tags of a cell.
	 */
	public void endTerm()
		{
		// The wrapper table closes before </TD> so the tags nest.
		if (wrapsContent)
			{
			frame.writeText("</TD></TR></TABLE>");
			}

		frame.writeLine("</TD>");
		}

	/**
	 * Return the width available to the cell content.
	 */
	public float getCellWidth()
		{
		// Returns the value from the latest beginTerm.
		return contentWidth;
		}

	/**
	 * Write an empty table.
	 */
	public void onSkip()
		{
		frame.writeText("<TABLE BORDER=\"0\"><TR><TD></TD></TR></TABLE>");
		}
	}
