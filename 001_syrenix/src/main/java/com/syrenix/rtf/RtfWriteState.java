package com.syrenix.rtf;

import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.template.PropertyGroups;
import com.syrenix.settings.TypedSettings;

import java.util.Stack;

/**
 * Acts as a state object for RTF serialization. One instance is used for the overall
 * RTF code; other instances are attached to cells whose contents are being generated.
 */
final class RtfWriteState {
	/**
	 * Document instance.
	 */
	RtfStyleWriter document;

	/**
	 * The cell being currently handled.
	 */
	RtfCell cell;

	/**
	 * Nesting level.
	 */
	int depth;

	/**
	 * Table row at the outermost nesting level.
	 */
	RtfTableRow row;

	/**
	 * Outer-most state.
	 */
	RtfWriteState outer;

	// Layout metrics (accumulated over the open groups)
	PropertyGroups metrics;

	/**
	 * Pending RTF output.
	 */
	private StringBuffer output;

	/**
	 * Element last added to the output (but not committed yet).
	 */
	RtfBaseElement lastElement;

	/**
	 * Active paragraph or block, whichever is last written into the document.
	 */
	RtfParagraph currentElement;

	int cellCount;
	int maxWidth;
	int pendingWidth;

	/**
	 * Stack of open groups.
	 */
	private Stack groupStack;

	/**
	 * Innermost open group.
	 */
	private RtfGroup currentGroup;

	/**
	 * Keep-together flag for the current body.
	 */
	private boolean keepPending;

	int tableLevel;

	RtfWriteState() {
		metrics = new PropertyGroups();

		lastElement = null;
		currentElement = null;

		cellCount = 0;
		maxWidth = 0;
		pendingWidth = 0;

		groupStack = new Stack();
		currentGroup = null;
		keepPending = false;
	}

	/**
	 * Only this constructor creates an output buffer and makes the state its own outermost state.
	 */
	RtfWriteState(RtfStyleWriter document) {
		this();

		this.document = document;

		cell = null;
		row = null;
		depth = 0;
		output = new StringBuffer();
		outer = this;
	}

	/**
	 * Attaches this state to the specified cell and makes it the document's
	 * current output.
	 */
	void enterCell(RtfCell parentCell) {
		this.document = parentCell.document;
		this.cell = parentCell;
		RtfTableRow row = parentCell.getRow();
		// The depth is one more than the enclosing state; at depth 1 the cell's own row is the
		// outermost row, deeper states inherit it.
		depth = row.parent.depth + 1;

		this.row = depth == 1 ? row : row.parent.row;

		outer = row.parent.outer;

		metrics.reset();

		output = new StringBuffer();

		// Take over the pending output of the enclosing state
		append(row.parent.takeOutput());

		cellCount = 0;
		maxWidth = 0;
		pendingWidth = 0;

		keepPending = false;

		tableLevel = document.currentTwips();

		// From now on document output goes to this state until advance hands it back.
		document.output = this;
	}

	/**
	 * Prepares this instance for reuse.
	 */
	void reset() {
		// After reset the buffer is null, so append and takeOutput must wait for enterCell.
		output = null;

		currentElement = null;

		groupStack.clear();
		currentGroup = null;
	}

	/**
	 * Inserts a pending gap and flushes the pending element.
	 */
	void finishCell(GeneratorContextImpl context) {
		insertGap(context, 0);

		flushPending(context);
	}

	/**
	 * Shifts the current element by the specified number of twips, starting
	 * one if none is active, and flushes it.
	 */
	void advance(int x) {
		if (currentElement == null) {
			// When a gap is created, the shift is applied through the gap's text and x is zeroed
			// so it is not counted twice.
			if (insertGap(null, x)) {
				x = 0;
				currentElement.appendRaw(" ");
			} else {
				flushPending(null);
				startPlainText();
			}
		}
		currentElement.metrics.offset += x;
		currentElement.suppressPar = true;

		flushPending(null);
		// Needs a cell; output returns to the state that encloses the cell's row.
		document.output = cell.getRow().parent;
	}

	/**
	 * Indicates if this is the outermost state.
	 */
	boolean isOuter() {
		return outer == this;
	}

	void append(String text) {
		output.append(text);
	}

	/**
	 * Retrieves accumulated output, clears the buffer.
	 */
	String takeOutput() {
		String text = output.toString();
		output.setLength(0);
		return text;
	}

	boolean isTopLevel() {
		return cell == null && document.isMultiPage();
	}

	/**
	 * Writes the pending element and passes the accumulated output to the cell, if any.
	 */
	void flushPending(GeneratorContextImpl context) {
		if (lastElement != null) {
			lastElement.handle(context);
			// Both element references are cleared, and every flushed element raises baseTwips by
			// one.
			lastElement = currentElement = null;
			keepPending = false;
			cellCount++;

			document.baseTwips += 1;
			metrics.width = 0f;
		}
		// Inside a cell the text is moved into the cell on each flush; the outermost state keeps
		// it buffered.
		if (cell != null) {
			cell.addText(takeOutput());
		}
	}

	/**
	 * Sets up state for a new text line.
	 */
	RtfParagraph startText(GeneratorContextImpl context, TypedSettings p) {
		flushPending(context);
		document.writeTo(context);

		RtfParagraph par = (RtfParagraph)document.borderItems.pop();
		if (par == null) {
			par = new RtfParagraph();
		}
		currentElement = par;
		lastElement = par;

		par.init(
			this,
			p,
			keepPending ? currentGroup : null
		);
		return par;
	}

	/**
	 * Starts a new plain text line for cells.
	 */
	RtfParagraph startPlainText() {
		flushPending(null);

		RtfParagraph par = (RtfParagraph)document.borderItems.pop();
		if (par == null) {
			par = new RtfParagraph();
		}
		currentElement = par;
		lastElement = currentElement;

		currentElement.init(
			this,
			cell
		);

		return currentElement;
	}

	/**
	 * Starts a new block with the specified properties.
	 */
	void startBlock(GeneratorContextImpl context, TypedSettings props) {
		flushPending(context);

		BorderBlock block = (BorderBlock)document.styleItems.pop();
		if (block == null) {
			block = new BorderBlock(document);
		}
		currentElement = block;
		lastElement = currentElement;
		block.write(
			this,
			props
		);
	}

	/**
	 * Inserts a gap element if the collected widths require one. Returns a flag
	 * indicating whether a gap has been added.
	 */
	boolean insertGap(GeneratorContextImpl context, int width) {
		boolean added = false;

		// For supported output, collected widths are discarded and no gap is ever produced.
		if (document.isSupportedOutput()) {
			maxWidth = 0;
			pendingWidth = 0;
		} else {
			int effectiveWidth = (int)metrics.width + width;
			metrics.width = 0f;
			if (effectiveWidth < maxWidth) {
				effectiveWidth = maxWidth;
			}

			// Example: a width of 30 with maxWidth 50 and pendingWidth 20 gives effectiveWidth 50
			// and a gap of 30.
			int gap = effectiveWidth - pendingWidth;
			maxWidth = 0;
			pendingWidth = 0;

			// A gap is only added after earlier content or inside a cell, never at the very start.
			if (gap > 0 && (lastElement != null || cellCount > 0 || cell != null)) {
				flushPending(context);

				RtfGap item = (RtfGap)document.listItems.pop();
				if (item == null) {
					item = new RtfGap();
				}
				currentElement = item;
				lastElement = item;
				item.init(
					this,
					gap
				);

				added = true;
			}
		}

		return added;
	}

	/**
	 * Updates the maximum width.
	 */
	void updateMaxWidth(int width) {
		if (maxWidth < width) {
			maxWidth = width;
		}
	}

	/**
	 * Appends width to the current element's offset, or to the pending width if there
	 * is no current element.
	 */
	void addWidth(int width) {
		if (currentElement != null) {
			currentElement.metrics.offset += width;
		} else {
			metrics.width += width;
		}
	}

	/**
	 * Adds left/right metrics to the current measures.
	 */
	void addMetrics(float left, float right) {
		metrics.left += left;
		metrics.right += right;
	}

	/**
	 * Starts a new group.
	 */
	void beginGroup(GeneratorContextImpl context, TypedSettings props) {
		// A pending keep is consumed by an empty paragraph before the new group opens.
		if (keepPending && currentElement == null) {
			startText(context, null);
		}
		flushPending(context);
		document.writeTo(context);

		currentGroup = new RtfGroup(
			this,
			groupStack.size(),
			props
		);
		groupStack.push(currentGroup);
		PropertyGroups metrics = currentGroup.getMetrics();
		// endGroup subtracts the same margins, so each beginGroup needs a matching endGroup.
		this.metrics.left += metrics.left;
		this.metrics.right += metrics.right;
		updateMaxWidth((int)metrics.width);
	}

	/**
	 * Finishes the current group.
	 */
	void endGroup(GeneratorContextImpl context) {
		PropertyGroups metrics = currentGroup.getMetrics();
		this.metrics.left -= metrics.left;
		this.metrics.right -= metrics.right;
		updateMaxWidth((int)metrics.offset);

		// Popping an empty stack throws, so calls must be balanced.
		groupStack.pop();
		currentGroup = groupStack.empty() ? null : (RtfGroup)groupStack.peek();
	}

	void markKeep(GeneratorContextImpl context) {
		flushPending(context);

		keepPending = true;
	}

	void attachRow(GeneratorContextImpl context, RtfTableRow item) {
		if (keepPending && currentElement == null) {
			startText(context, null);
		}

		// Captured before flushing, because flushPending clears lastElement.
		RtfBaseElement last = lastElement;
		flushPending(context);

		if (last instanceof RtfTableRow) {
			// Consecutive rows need a width of at least 10.
			updateMaxWidth(10);
		}

		insertGap(context, 0);

		flushPending(context);
		document.writeTo(context);

		item.attach(this);

		// The row becomes the pending element, so the next flush calls its handle and closes its
		// last row.
		lastElement = item;
	}

	/**
	 * Writes a centered text item.
	 */
	void writeCenteredText(GeneratorContextImpl context, String text, int width) {
		if (cell != null) {
			updateMaxWidth(width);

			RtfParagraph par = startPlainText();
			par.body.append("\\qc");

			par.appendRaw(text);
		} else {
			updateMaxWidth(width);

			flushPending(context);
			if (insertGap(context, 0)) {
				flushPending(context);
			}
			document.writeTo(context);

			context.writeText(text);
		}

		// Repeating updateMaxWidth is harmless because it only raises the maximum.
		updateMaxWidth(width);
	}
}
