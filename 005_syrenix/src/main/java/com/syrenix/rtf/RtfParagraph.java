package com.syrenix.rtf;

import com.syrenix.app.ObjectPool;
import com.syrenix.rtf.ListLevel;
import com.syrenix.generator.HtmlOutput;
import com.syrenix.generator.LinkArea;
import com.syrenix.generator.core.TableBlock;
import com.syrenix.element.BoxMetrics;

import java.awt.Color;
import java.awt.FontMetrics;

/** Base paragraph processing class */
class RtfParagraph extends BaseParagraph {
	/** Pool that receives this paragraph once it has been written */
	protected ObjectPool owner;
	
	/** Codes written before the paragraph definition */
	private StringBuffer leadingCode;
	
	/** Font state object */
	private FontState fontState = null;
	
	/** Output for character run codes and text */
	protected StringBuffer textBuffer;
	
	/** Paragraph property codes, written after the paragraph layout codes and before the text */
	protected StringBuffer propertyBuffer;
	
	/** Indents and spacing of the paragraph as a whole */
	protected BoxMetrics indents = new BoxMetrics();
	
	/** Borders of the paragraph */
	private Border[] borders = null;
	
	/** List formatting written at the start of the paragraph, if any */
	private Group listFormat;
	
	/** Background color, if one is specified */
	Color backgroundColor;
	
	/** Paragraph is inside a table cell */
	private boolean inTable;
	
	/** Don't write paragraph mark */
	boolean noParagraphMark;
	
	/** Word wrapping properties */
	private boolean wrapText;
	private int wrapWidth;
	private int lineWidth;
	
	/** Table cell that collects the paragraph, if any */
	protected TableCell cell;
	
	/** Write a page break before the paragraph */
	private boolean pageBreakBefore;
	
	/** Nesting counter of beginTableRow/endTable calls */
	private int tableDepth;
	
	/** Current table block */
	private TableBlock table;
	
	/**
	 * @param owner
	 *            Writer that owns this paragraph
	 */
	
	RtfParagraph(RtfTable owner) {
		super(owner);
		// owner holds the writer's paragraph pool, not the writer. finishParagraph releases this
		// paragraph back into it.
		this.owner = owner.paragraphPool;
	}
	
	/**
	 * Paragraphs are reused from the pool, so per-paragraph fields must be reset here. borders is
	 * kept so createBorders can reuse the array.
	 */
	private void resetState() {
		leadingCode = new StringBuffer();
		propertyBuffer = new StringBuffer();
		textBuffer = new StringBuffer();
		listFormat = null;
		backgroundColor = null;
		inTable = noParagraphMark = false;
		wrapText = false;
		pageBreakBefore = false;
		tableDepth = 0;
		table = null;
	}
	
	/** Reuse the writer's spare font state, or create a new one */
	private void acquireFontState() {
		// Only one spare font state is kept. endEvaluation hands it back when the paragraph ends.
		if ((fontState = writer.spareFontState) != null) writer.spareFontState = null;
		else fontState = new FontState(writer);
	}
	
	/**
	 * Initialize properties from parser state
	 * 
	 * @param fp Paragraph being processed
	 */
	@Override
	protected void beginEvaluation(Paragraph fp) {
		resetState();
		// Super
		super.beginEvaluation(fp);
		
		if ((cell = fp.cell) != null) {
			TableState row = fp.tableState;
			inTable = true;
			// Wrapping needs all three: the setting, the row enabling it, and the cell not
			// forbidding it.
			wrapText = (settings.wrapTableText && row.wrapEnabled && !cell.noWrap);
			if (wrapText) {
				float tcPer = settings.wrapPercent; // Percentage of the column width used for wrapping
				// The global percentage wins. The cell's percentage is used only when the global
				// one is zero or less.
				if (tcPer <= 0) tcPer = cell.wrapPercent;
				float actualWidth = cell.getColumnWidth();
				if (tcPer > 0) {
					// For example, a 4000-twip column at 75 percent wraps at 3000.
					wrapWidth = (int)(((actualWidth * tcPer) / 100));
				} else { // Use the larger of half the column and the cell width less the indents
					float tcMax = (actualWidth * .5f);
					float adjMax = cell.width - blockState.leftMargin - blockState.rightMargin;
					// For example, a 4000-twip column gives 2000, while a 3000-twip cell with 500
					// of indents gives 2500, so 2500 is used.
					wrapWidth = (int)((tcMax < adjMax) ? adjMax : tcMax);
				}
			}
			// The measured line width restarts with every paragraph in a cell.
			lineWidth = 0;
		} else {
			inTable = false;
			wrapText = false;
		}
		
		leadingCode.append(fp.getPrefix());
		
		BoxMetrics sb = indents;
		sb.left = blockState.leftMargin;
		sb.right = blockState.rightMargin;
		sb.top = 0;
		sb.bottom = 0;
		
		blockState.listIndent = 0;
		
		// A pending page break is taken by the first paragraph that starts, so it is written only
		// once.
		if (writer.hasPendingPageBreak()) {
			pageBreakBefore = true;
			writer.clearPageBreak();
		}
	}
	
	/**
	 * Initialize properties from an attribute set
	 * 
	 * @param paraList
	 *            Source paragraph
	 * @param blevel
	 *            Paragraph attributes, may be null
	 * @param clevel
	 *            List formatting, may be null
	 */
	void beginTable(Paragraph paraList, ListLevel blevel, Group clevel) {
		beginEvaluation(paraList);
		acquireFontState();
		if (clevel != null) listFormat = clevel;
		if (blevel != null) {
			// Borders here
			borders = writer.createBorders(borders, blevel);
			writer.writeBorders(propertyBuffer, blevel, borders);
			
			// Attribute indents add to the block margins set in beginEvaluation.
			indents.left += blevel.getFloat(70254593);
			indents.right += blevel.getFloat(70254594);
			
			if (blevel.isSet(68157441))
				backgroundColor = blevel.getColor(68157442);
			if (blevel.isSet(73400324)) {
				pageBreakBefore = true;
			}
		} else {
			Border.clear(borders);
		}
		
		// Take over the space before from the block state
		indents.top = blockState.spaceBefore;
		blockState.spaceBefore = 0;
	}
	
	/**
	 * Initialize properties from a table cell style
	 * 
	 * @param place
	 *            Source paragraph
	 * @param style
	 *            Cell supplying style and background
	 */
	void startStyled(Paragraph place, TableCell style) {
		beginEvaluation(place);
		acquireFontState();
		
		// styleIndex must be a valid index into StyleNames.codes.
		propertyBuffer.append(StyleNames.codes[style.styleIndex]);
		
		backgroundColor = style.background;
		Border.clear(borders);
	}
	
	/**
	 * Write the paragraph or hand it to its table cell
	 * 
	 * @param out
	 *            Current output stream
	 * @return 0
	 */
	@Override
	protected int endEvaluation(HtmlOutput out) {
		// Writes the closing font codes and leaves the font state as the writer's spare.
		// Paragraphs started without one skip this.
		if (fontState != null) {
			fontState.dump(textBuffer);
			writer.spareFontState = fontState;
			fontState = null;
		}
		
		indents.bottom = blockState.adjustSpaceAfter((int)indents.bottom);
		
		if (this.cell != null) {
			// Inside a table cell: the cell writes the paragraph later
			indents.top += (float)blockState.pendingSpaceBefore;
			blockState.pendingSpaceBefore = 0;
			if (noParagraphMark) indents.bottom += (float)blockState.spaceAfter;
			
			// The cell now holds the paragraph and writes it later, so it is not released to the
			// pool here.
			this.cell.add(this);
		} else {
			out.write(this.toString());
			// The paragraph is released straight after being written and must not be used
			// afterwards.
			finishParagraph();
		}
		
		return 0;
	}
	
	/** Release buffers and return the paragraph to the pool */
	@Override
	protected void finishParagraph() {
		// resetState creates new buffers when the paragraph is reused.
		leadingCode = null;
		propertyBuffer = null;
		textBuffer = null;
		owner.release(this);
	}
	
	/**
	 * Start of a table row: applies the font, opens the links and selects the table.
	 * 
	 * @param para
	 *            Source attributes
	 * @param linkTags
	 *            Links to open
	 */
	void beginTableRow(ListLevel para, LinkArea[] linkTags) {
		// Only the outermost call applies the font, opens the links and selects the table. Nested
		// calls only count, and each must pair with endTable.
		if (tableDepth++ == 0) { // First-time initiation
			fontState.apply(textBuffer, para, false);
			writer.openLinks(textBuffer, linkTags);
			// Other values leave the table as it was.
			switch (para.getInt(38797313)) {
				case 0:
					table = writer.defaultTable;
					break;
				
				case 2:
					table = (TableBlock)para.getProperty(38797568);
					break;
				
				default:
			}
		}
	}
	
	/**
	 * End of the outermost table row: closes the links.
	 * 
	 * @param linkTags
	 *            Links of the row
	 */
	void endTable(LinkArea[] linkTags) {
		// Only the call matching the outermost beginTableRow closes the links and clears the
		// table.
		if (--tableDepth == 0) {
			writer.closeLinks(textBuffer);
			table = null;
		}
	}
	
	@Override
	public boolean hasProperty(int token) {
		// The top seven bits of the token select its category; the sign bit is masked off.
		switch (token & 0x7F000000) {
			case 0x01000000: // Table
				return true;
			
			case 0x02000000: // Table field
				// Table fields the table does not hold fall through to the parent resolver.
				if (this.table.hasProperty(token))
					return true;
				// Fall through ...
			
			default:
				return parentResolver.hasProperty(token);
		}
	}
	
	@Override
	public Object getProperty(int token) {
		switch (token & 0x7F000000) {
			case 0x01000000: // Table
				return table;
			
			case 0x02000000: // Table field
				if (this.table.hasProperty(token)) return this.table.getProperty(token);
				// Fall through ...
			
			default:
				return parentResolver.getProperty(token);
		}
	}
	
	/** Apply the font of the attributes, resolving table properties through this paragraph */
	void appendInline(ListLevel para, boolean markChange) {
		if (this.table != null) {
			// This paragraph is installed as resolver only while the font is applied, so table
			// tokens resolve against the current table. The previous resolver is restored and
			// serves as the fallback.
			parentResolver = para.getResolver();
			para.setResolver(this);
			fontState.apply(textBuffer, para, markChange);
			para.setResolver(parentResolver);
		} else {
			fontState.apply(textBuffer, para, markChange);
		}
	}
	
	/**
	 * Append text to buffer, escaping as required
	 * 
	 * @param group
	 *            Attributes of the text
	 * @param text
	 *            Text to append
	 * @param space
	 *            Write spaces as non-breaking spaces?
	 * @param preserve
	 *            Preserve line breaks?
	 */
	void appendText(ListLevel group, String text, boolean space, boolean preserve) {
		appendInline(group, true);
		StringBuffer buf = this.textBuffer; // Destination buffer
		boolean espace;
		int xx = 0;
		int len = text.length();
		
		if (wrapText) {
			int rex = settings.maxWordLength; // Longest word without a forced break
			int trim = wrapWidth; // Wrap width
			int tcw = lineWidth; // Width since the last break opportunity
			int pwe = tcw; // Width carried over from earlier text
			int psp = buf.length(); // Index where this text starts
			int mwm = 0; // Characters since the last break opportunity
			
			FontMetrics fmi = fontState.getMetrics();
			float efac;
			int rtc;
			
			if (fmi != null) {
				final float TWIPS_PER_POINT = 20;
				final float WIDTH_FACTOR = 1.35f;
				// Turns metric widths into twips, scaled by font size over metric height. For
				// example, size 10 and height 12 give 10 / 12 * 20 * 1.35 = 22.5, so a 6-pixel
				// character counts as 135.
				efac = ((fontState.fontSize / fmi.getHeight()) * TWIPS_PER_POINT) * WIDTH_FACTOR;
				rtc = 0;
			} else {
				final float AVERAGE_CHAR_WIDTH = .6f; // Width of an average character relative to the font size
				// For example, a 12-point font counts every character as 12 * 20 * 0.6 = 144
				// twips.
				rtc = (int)((fontState.fontSize * 20) * AVERAGE_CHAR_WIDTH);
				efac = 0;
			}
			
			for (xx = 0; xx < len; xx++) {
				char c = text.charAt(xx);
				espace = false;
				switch (c) {
					case '\n':
						if (preserve) {
							buf.append("\\line ");
							mwm = 0;
							tcw = 0;
							continue;
						}
						c = ' ';
						espace = space;
						break;
					
					case '\r':
						// CR LF counts as a single break.
						if (xx + 1 < len && text.charAt(xx + 1) == '\n') xx++;
						if (preserve) {
							buf.append("\\line ");
							mwm = 0;
							tcw = 0;
							continue;
						}
						c = ' ';
						espace = space;
						break;
					
					case '\u001B': { // Raw RTF enclosed in escape characters
						// Raw RTF is copied unmeasured and counts as a break opportunity. Without
						// a closing escape, the rest is copied and the width is saved before
						// returning.
						int btl = text.indexOf(27, ++xx);
						if (btl < 0) {
							buf.append(text.substring(xx));
							lineWidth = tcw;
							return;
						}
						buf.append(text.substring(xx, btl));
						xx = btl;
						mwm = 0;
						tcw = 0;
						continue;
					}
					
					case '\u00A0':
						c = ' ';
						espace = true; // Escape NBSP in file
						break;
					
					default:
						// A space that is not made non-breaking, and any other whitespace, is a
						// break opportunity, so both counters restart.
						if (Character.isWhitespace(c)) {
							if (c == ' ' && space) {
								espace = true;
								break;
							}
							RtfGenerator.appendEscaped(buf, c);
							mwm = 0;
							tcw = 0;
							continue;
						}
						break;
				}
				
				int cx;
				if (fmi != null) {
					cx = (int)(fmi.charWidth(c) * efac);
				} else cx = rtc;
				
				tcw += cx;
				++mwm;
				
				// Past the wrap width, an overlong word gets a forced break and its count restarts
				// at this character. Otherwise a break goes before this text, once, if earlier
				// text left width on the line. Else the line overflows.
				if (tcw > trim) {
					if (mwm > rex) { // Force a break inside an overlong word
						buf.append(settings.lineBreakCode);
						tcw = cx;
						mwm = 1;
					} else if (pwe > 0) { // Allow a break before this text
						// psp was taken after the font codes, so the break lands after them and
						// before this text.
						buf.insert(psp, settings.lineBreakCode);
						tcw -= pwe;
						pwe = 0;
					}
				}
				
				if (espace) {
					buf.append("\\~");
				} else {
					RtfGenerator.appendEscaped(buf, c); // Filter and append
				}
			}
			
			// The width carries over to the next appendText or appendMeasured call.
			lineWidth = tcw;
			return;
		}
		
		// Same translation as above, without measuring.
		for (xx = 0; xx < len; xx++) {
			char c = text.charAt(xx);
			switch (c) {
				case '\n':
					if (preserve) {
						buf.append("\\line ");
						continue;
					}
					c = ' ';
					break;
				
				case '\r':
					if (xx + 1 < len && text.charAt(xx + 1) == '\n') xx++;
					if (preserve) {
						buf.append("\\line ");
						continue;
					}
					c = ' ';
					break;
				
				case '\u001B': { // Raw RTF enclosed in escape characters
					int btl = text.indexOf(27, ++xx);
					if (btl < 0) {
						buf.append(text.substring(xx));
						return;
					}
					buf.append(text.substring(xx, btl));
					xx = btl;
					continue;
				}
				
				default:
					break;
			}
			
			if (c == ' ' && space) {
				buf.append("\\~");
			} else {
				RtfGenerator.appendEscaped(buf, c); // Filter and append
			}
		}
	}
	
	/**
	 * Append given text to paragraph, no processing
	 * 
	 * @param text
	 *            Already-translated text to append
	 */
	void appendRaw(String text) {
		textBuffer.append(text);
	}
	
	/**
	 * Append given text to paragraph
	 * 
	 * @param text
	 *            Already-translated text to append
	 * @param width
	 *            Width of text
	 */
	void appendMeasured(String text, int width) {
		if (wrapText) {
			// Breaks only when the line already has content, so an overlong piece is never
			// preceded by an empty line.
			if (lineWidth > 0 && lineWidth + width > wrapWidth) {
				textBuffer.append(settings.lineBreakCode);
				lineWidth = 0;
			}
			lineWidth += width;
		}
		
		textBuffer.append(text);
	}
	
	void appendLineBreak(ListLevel para) {
		appendInline(para, false);
		textBuffer.append("\\line ");
		// An explicit break restarts the measured width.
		lineWidth = 0;
	}
	
	/** Builds the RTF of the whole paragraph */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		boolean foundBullet = false;
		
		buf.append(this.leadingCode.toString());
		buf.append("\\pard");
		if (inTable) {
			buf.append("\\intbl");
			// \itap is written only for nesting above 1. Outside tables, \itap0 is written
			// instead.
			if (blockState.nestingLevel > 1) buf.append("\\itap").append(String.valueOf(blockState.nestingLevel));
		} else {
			buf.append("\\itap0");
		}
		
		buf.append("\\plain");
		
		if (listFormat != null) {
			listFormat.write(buf);
			foundBullet = true;
		}
		
		writer.writeParagraphFormat(buf, indents, borders, inTable);
		
		String fail = propertyBuffer.toString();
		// Flags already present in the property codes are not added a second time.
		if (this.pageBreakBefore && fail.indexOf("\\pagebb") < 0) {
			buf.append("\\pagebb");
		}
		if (this.keepWithNext && fail.replace("\\keepn", "").indexOf("\\keep") < 0) {
			buf.append("\\keep");
		}
		if (this.keepNext && fail.indexOf("\\keepn") < 0) {
			buf.append("\\keepn");
		}
		
		buf.append(fail);
		if (textBuffer.length() > 0) {
			// Braces keep the text's codes apart from the list format codes.
			if (foundBullet) buf.append('{');
			switch (textBuffer.charAt(0)) {
				case '\\':
				case '{':
					break;
				
				default:
					// A space ends the preceding control word. It is not needed when the text
					// starts with a control or a group.
					buf.append(' ');
					// Space before text that does not start with a code
			}
			buf.append(textBuffer.toString());
			if (foundBullet) buf.append('}');
		}
		
		// Without \par, the next paragraph continues this one.
		if (!noParagraphMark) buf.append("\\par");
		return buf.toString();
	}
}
