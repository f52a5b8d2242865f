/*
 * Builds one RTF paragraph in three buffers (head text from the render context, collected
 * paragraph control words, and the escaped body) and joins them in toString. A paragraph is
 * started by start, startWithAttributes or startInCell, filled by the append methods and
 * enterGroup/exitGroup, and finished by render. render hands the run-state writer back to the
 * RtfWriter and then either gives the paragraph to its table cell or writes it out and pushes it
 * onto the writer's charStyles stack. In table cells that allow wrapping, appendText and
 * appendWrapped insert line breaks once an estimated width passes a per-cell limit.
 */
package com.syrenix.rtf;

import com.syrenix.element.Margins;
import com.syrenix.render.PrioritizedItem;
import com.syrenix.render.QueryContext;
import com.syrenix.render.Target;
import com.syrenix.ui.ObjectStack;
import com.syrenix.option.settings.Attributes;

import java.awt.Color;
import java.awt.FontMetrics;

class RtfParagraph extends RtfBaseElement {

	/** finished paragraphs are pushed here */
	protected ObjectStack parent;
	private StringBuffer head;

	/** writer of character formatting changes */
	private RtfRunState runState = null;

	protected StringBuffer paragraphStyles;
	protected StringBuffer body;
	protected Margins metrics = new Margins();

	private BorderBuilder[] tabStops = null;

	private ListLevel numbering;
	Color shading;

	private boolean inTable;
	boolean noParagraphEnd;

	/* "text wrapping" helpers */
	private boolean wrapping;
	/**
	 * wrapWidth is the limit set in start. currentWidth carries the estimated width of the open
	 * line from one append call to the next, and \line sets it back to zero.
	 */
	private int wrapWidth, currentWidth;

	/** table cell of the paragraph (null outside tables) */
	protected TableCell cell;
	private boolean pageBreak;
	private int depth;
	private PrioritizedItem tableInfo;

	RtfParagraph(final RtfWriter writer) {
		super(writer);
		parent = writer.charStyles;
	}

	/**
	 * (Re)sets paragraph style
	 */
	private void resetState() {
		// tabStops and cell are left alone here. startWithAttributes passes the existing tabStops
		// array to prepareCellBorders, the other paths call BorderBuilder.resetAll on it, and
		// start reassigns cell.
		head = new StringBuffer();
		paragraphStyles = new StringBuffer();
		body = new StringBuffer();
		numbering = null;
		shading = null;
		inTable = false;
		noParagraphEnd = false;
		wrapping = false;
		pageBreak = false;
		depth = 0;
		tableInfo = null;
	}

	private void acquireRunState() {
		// The writer keeps one spare run-state writer in propertyWriter. Taking it clears that
		// slot so two paragraphs never hold it, and render puts it back; a new one is made only
		// when the slot is empty.
		if ((runState = context.propertyWriter) != null) {
			context.propertyWriter = null;
		} else {
			runState = new RtfRunState(context);
		}
	}

	/**
	 * Starts plain paragraph
	 */
	protected void start(final ParagraphContext renderContext) {
		resetState();
		super.start(renderContext);
		if ((cell = renderContext.fragment) != null) {
			// cell-specific
			final TableElement tableState = renderContext.section;
			inTable = true;
			wrapping = generator.breakLongStrings && tableState.autoFit
					&& !cell.noWrap;
			if (wrapping) {
				// compute wrapWidth
				float nbrWidth = generator.maxNbrWidth;
				if (nbrWidth <= 0) {
					nbrWidth = cell.spacing;
				}
				final float cellWidth = cell.getWidth();
				if (nbrWidth > 0) {
					wrapWidth = (int) (cellWidth * nbrWidth / 100);
				} else {
					// at least half the cell width
					float minAmount = cellWidth / 2;
					float aLimit = cell.width - state.xOffset - state.yOffset;
					if (minAmount < aLimit) {
						minAmount = aLimit;
					}
					wrapWidth = (int) minAmount;
				}
			}
			currentWidth = 0;
		} else {
			inTable = false;
			wrapping = false;
		}
		head.append(renderContext.takeText());
		metrics.left = state.xOffset;
		metrics.top = state.yOffset;
		metrics.right = 0;
		metrics.bottom = 0;
		state.minHeight = 0;

		// The writer's page-break request is taken by this paragraph alone and cleared, so it
		// produces \pagebb once.
		if (context.isPageBreakPending()) {
			pageBreak = true;
			context.clearPageBreak();
		}
	}

	void startWithAttributes(final ParagraphContext renderContext,
			final Attributes options, final ListLevel itemType) {
		start(renderContext);
		acquireRunState();

		if (itemType != null) {
			numbering = itemType;
		}
		if (options != null) {
			tabStops = context
					.prepareCellBorders(tabStops, options);
			context
					.appendParagraphProps(paragraphStyles, options, tabStops);

			// apply margins
			metrics.left += options.getFloatAt(70254593);
			metrics.top += options.getFloatAt(70254594);

			if (options.getBooleanAt(68157441)) {
				shading = options.getColorAt(68157442);
			}
			if (options.getBooleanAt(73400324)) {
				pageBreak = true;
			}
		} else {
			BorderBuilder.resetAll(tabStops);
		}
		// The state's spacing is moved into metrics.right and zeroed, so only this paragraph
		// applies it.
		metrics.right = state.spacing;
		state.spacing = 0;
	}

	/**
	 * Starts a paragraph with the alignment and shading of a table cell
	 */
	void startInCell(final ParagraphContext renderContext,
			final TableCell target) {
		start(renderContext);
		acquireRunState();
		paragraphStyles.append(RtfConstants.ALIGNMENTS[target.index]);
		shading = target.shading;
		BorderBuilder.resetAll(tabStops);
	}

	protected int render(final QueryContext frame) {
		// render must be the last call. It passes body to runState.reset, returns the run state to
		// the writer and drops this paragraph's reference, after which the append methods can no
		// longer use it.
		if (runState != null) {
			runState.reset(body);
			context.propertyWriter = runState;
			runState = null;
		}
		metrics.bottom = state.resolveSpacing((int) metrics.bottom);
		// Cell paragraphs are not written here. The state's indent level and, when \par is
		// suppressed, its blockWidth are added to the margins, and the cell receives the paragraph
		// through addBlock.
		if (cell != null) {
			metrics.right += state.indentLevel;
			state.indentLevel = 0;
			if (noParagraphEnd) {
				metrics.bottom += state.blockWidth;
			}
			cell.addBlock(this);
		} else {
			frame.writeText(toString());
			onEnd();
		}
		return 0;
	}

	/**
	 * Paragraph finished, client must not reference this instance any longer.
	 */
	protected void onEnd() {
		head = null;
		paragraphStyles = null;
		body = null;
		parent.push(this);
	}

	/**
	 * Flag 2 marks preformatted text, whose spaces become the non-breaking \~. Flag 4 marks HTML
	 * content, whose line ends become \line; otherwise a line end turns into a space. A CR LF pair
	 * counts as one line end.
	 */
	void appendText(final Attributes effectiveAttrs, final String text,
			final int flags) {
		applyAttributes(effectiveAttrs, true);

		final boolean isPreformat = (flags & 2) != 0;
		final boolean isHTMLContent = (flags & 4) != 0;
		final StringBuffer out = body;
		final int length = text.length();
		char ch;
		if (wrapping) {
			final int maxNbrLen = generator.maxNbrLength;
			final int limit = wrapWidth;
			// wrapSize starts from the width left by earlier calls. breakPoint remembers that
			// width, and wordLen the body length at entry, so a break can be inserted once before
			// this call's text when earlier text already filled part of the line.
			int wrapSize = currentWidth;
			int breakPoint = wrapSize;
			final int wordLen = out.length();
			int wordSize = 0;
			final FontMetrics charEst = runState.getFontMetrics();
			final int charSize;

			float wordMult = 0;
			// Character widths come from the font metrics scaled by wordMult. Without metrics a
			// fixed estimate is used: a font size of 10 gives 10 * 20 * 0.6 = 120 per character.
			if (charEst != null) {
				wordMult = runState.fontSize / charEst.getHeight() * 20.0F
						* 1.35F;
				charSize = 0;
			} else {
				charSize = (int) (runState.fontSize * 20.0F * 0.6F);
			}

			for (int i = 0; i < length; i++) {
				ch = text.charAt(i);
				boolean nonBreaking = false;

				switch (ch) {
				case '\n':
					if (isHTMLContent) {
						out.append("\\line ");
						wordSize = 0;
						wrapSize = 0;
						continue;
					}
					ch = ' ';
					nonBreaking = isPreformat;
					break;
				case '\r':
					if ((i + 1 < length) && (text.charAt(i + 1) == '\n')) {
						i++;
					}
					if (isHTMLContent) {
						out.append("\\line ");
						wordSize = 0;
						wrapSize = 0;
						continue;
					}
					ch = ' ';
					nonBreaking = isPreformat;
					break;
				case '\u001b': {
					// text up to the next escape character is copied as is
					i++;
					final int end = text.indexOf(27, i);
					if (end < 0) {
						out.append(text.substring(i));
						currentWidth = wrapSize;
						return;
					}
					out.append(text.substring(i, end));
					i = end;
					wordSize = 0;
					wrapSize = 0;
					continue;
				}
				case '\u00A0':
					ch = ' ';
					nonBreaking = true;
					break;
				default:
					// Whitespace other than a preformatted space is a break opportunity, so both
					// counters restart after it.
					if (Character.isWhitespace(ch)) {
						if (ch == ' ' && isPreformat) {
							nonBreaking = true;
							break;
						}
						RtfGenerator.appendEscaped(out, ch);
						wordSize = 0;
						wrapSize = 0;
						continue;
					}
					break;
				}
				final int chw = charEst != null ? (int) (charEst.charWidth(ch) * wordMult)
						: charSize;
				wrapSize += chw;
				wordSize++;
				// Example: limit 1000, 120 per character, maxNbrLength 5, starting from 0. Eight
				// characters reach 960; the ninth makes 1080 with wordSize 9 > 5, so a line break
				// goes before it and counting restarts at 120 and 1. A shorter word instead moves
				// this call's text to a new line, at most once per call.
				if (wrapSize > limit) {
					if (wordSize > maxNbrLen) {
						out.append(generator.lineBreak);
						wrapSize = chw;
						wordSize = 1;
					} else if (breakPoint > 0) {
						out.insert(wordLen, generator.lineBreak);
						wrapSize -= breakPoint;
						breakPoint = 0;
					}
				}
				if (nonBreaking) {
					out.append("\\~");
				} else {
					RtfGenerator.appendEscaped(out, ch);
				}
			}
			currentWidth = wrapSize;
		} else {
			for (int i = 0; i < length; i++) {
				ch = text.charAt(i);

				switch (ch) {
				case '\n':
					if (isHTMLContent) {
						out.append("\\line ");
						continue;
					}
					ch = ' ';
					break;
				case '\r':
					if ((i + 1 < length) && (text.charAt(i + 1) == '\n')) {
						i++;
					}
					if (isHTMLContent) {
						out.append("\\line ");
						continue;
					}
					ch = ' ';
					break;
				case '\u001b': {
					// text up to the next escape character is copied as is
					i++;
					final int end = text.indexOf(27, i);
					if (end < 0) {
						out.append(text.substring(i));
						return;
					}
					out.append(text.substring(i, end));
					i = end;
					continue;
				}
				default:
					break;
				}
				if (ch == ' ' && isPreformat) {
					out.append("\\~");
				} else {
					RtfGenerator.appendEscaped(out, ch);
				}
			}
		}
	}

	void appendRaw(final String text) {
		body.append(text);
	}

	void appendWrapped(final String text, final int size) {
		if (wrapping) {
			// Only a non-empty line is broken. With wrapWidth 1000, currentWidth 800 and size 300,
			// a break is written and the line restarts at 300; at currentWidth 0 an item wider
			// than the limit is written without a break.
			if (currentWidth > 0 && currentWidth + size > wrapWidth) {
				body.append(generator.lineBreak);
				currentWidth = 0;
			}
			currentWidth += size;
		}
		body.append(text);
	}

	void appendLineBreak(final Attributes effectiveAttrs) {
		applyAttributes(effectiveAttrs, false);
		body.append("\\line ");
		currentWidth = 0;
	}

	public String toString() {
		final StringBuffer builder = new StringBuffer();

		builder.append(head.toString());

		builder.append("\\pard");

		if (inTable) {
			builder.append("\\intbl");
			if (state.depth > 1) {
				builder.append("\\itap").append(
						String.valueOf(state.depth));
			}
		} else {
			builder.append("\\itap0");
		}

		builder.append("\\plain");

		boolean added = false;

		if (numbering != null) {
			numbering.appendTo(builder);
			added = true;
		}
		context.appendSpacing(builder, metrics, tabStops, inTable);

		/*
		 * now other paragraph settings: page break, keep, keep with next and
		 * the collected paragraph styles
		 */
		final String pStyle = paragraphStyles.toString();
		if (pageBreak && pStyle.indexOf("\\pagebb") < 0) {
			builder.append("\\pagebb");
		}
		// \keepn is removed before the search, so only an explicit \keep stops another one from
		// being added.
		if (wrapped && pStyle.replace("\\keepn", "").indexOf("\\keep") < 0) {
			builder.append("\\keep");
		}
		if (pending && pStyle.indexOf("\\keepn") < 0) {
			builder.append("\\keepn");
		}
		builder.append(pStyle);

		if (body.length() > 0) {
			if (added) {
				builder.append('{');
			}

			// a space ends the preceding control word unless the body starts
			// with a control word or a group
			switch (body.charAt(0)) {
			case '\\':
			case '{':
				break;
			default:
				builder.append(' ');
			}
			builder.append(body.toString());
			if (added) {
				builder.append('}');
			}
		}
		if (!noParagraphEnd) {
			builder.append("\\par");
		}
		return builder.toString();
	}

	void enterGroup(final Attributes effectiveAttrs, final Target[] references) {
		// Only the outermost group writes run changes and the hyperlink start, and picks
		// tableInfo. Value 0 takes the writer's default style, value 2 the item stored in the
		// attributes, and any other value leaves tableInfo unchanged. Nested groups only move the
		// depth counter.
		if (depth++ == 0) {
			runState.appendChanges(body, effectiveAttrs, false);
			context.appendHyperlinkStart(body, references);
			switch (effectiveAttrs.getIntAt(38797313)) {
			case 0:
				tableInfo = context.defaultStyle;
				break;
			case 2:
				tableInfo = (PrioritizedItem) effectiveAttrs
						.getValueAt(38797568);
			}
		}
	}

	void exitGroup(final Target[] references) {
		if (--depth == 0) {
			context.appendHyperlinkEnd(body);
			tableInfo = null;
		}
	}

	public boolean isBound(final int index) {
		// The top byte of the index picks the lookup. 0x01000000 indexes are always bound and
		// return tableInfo itself, and 0x02000000 indexes come from tableInfo when it binds them.
		// All others, and unbound ones, fall back to the saved source.
		switch (index & 0x7f000000) {
		case 16777216:
			return true;
		case 33554432:
			if (tableInfo.isBound(index)) {
				return true;
			}
			break;
		}
		return source.isBound(index);
	}

	public Object getValueAt(final int index) {
		switch (index & 0x7f000000) {
		case 16777216:
			return tableInfo;
		case 33554432:
			if (tableInfo.isBound(index)) {
				return tableInfo.getValueAt(index);
			}
			break;
		}
		return source.getValueAt(index);
	}

	void applyAttributes(final Attributes effectiveAttrs,
			final boolean expectFont) {
		if (tableInfo != null) {
			// values are resolved through this paragraph while writing
			source = effectiveAttrs.getRootSource();
			effectiveAttrs.setRootSource(this);
			runState.appendChanges(body, effectiveAttrs, expectFont);
			effectiveAttrs.setRootSource(source);
		} else {
			runState.appendChanges(body, effectiveAttrs, expectFont);
		}
	}
}
