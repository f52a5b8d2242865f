/*
 * Lays out a table-like block from rows of conditional cells, in three passes over each
 * SectionContext. processBlock only tests rows, processBlockFlag runs the flag pass, and
 * processBlockResult lays matching rows out. frame.mode is 0 while a row is being tested, 1 in the
 * flag pass and 2 in the result pass. A section's head elements are issued once, when the first
 * row of a pending run matches. Its tail elements are remembered and issued later by flushPending,
 * finish or collectFlags. Subclasses supply the begin/end hooks for pending runs, sections, blocks
 * and terms, plus the cell width.
 */
package com.syrenix.render;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.Group;
import com.syrenix.element.Margins;
import com.syrenix.ui.ObjectList;

public abstract class ConditionalNode
extends LayoutNode
{
	protected TableLayout parentBlock;
	protected RowLayout currentBlock;
	/**
	 * Kind of the group most recently passed to collectFlags: MODE_FIRST for type 4, MODE_SECOND
	 * for type 5, otherwise MODE_NONE.
	 */
	protected int pendingKind;
	/**
	 * True once a section's head was issued and its tail not yet flushed or emitted.
	 */
	private boolean hasPending;
	/**
	 * True between beginSection in processBlockResult and the endSection call made by
	 * collectFlags.
	 */
	private boolean hasStarted;
	/**
	 * Tail element list of the last section that matched, issued when the pending run ends.
	 */
	private ObjectList pendingElement;

	protected Margins scratch;

	public static final int MODE_NONE   = 0;
	public static final int MODE_FIRST  = 1;
	public static final int MODE_SECOND = 2;


	public ConditionalNode(BaseOutputFormat a)
	{
		super(a);

		parentBlock = null;
		currentBlock = null;
		pendingKind = MODE_NONE;
		hasPending = false;
		hasStarted = false;
		pendingElement = null;

		scratch = new Margins();
	}


	protected void reset()
	{
		parentBlock = null;
		currentBlock = null;
		pendingKind = MODE_NONE;
		hasPending = false;
		hasStarted = false;
		pendingElement = null;

		docContext.fonts.push(this);
	}


	public void setParentBlock(TableLayout a)
	{
		parentBlock = a;
		// setWidth lays this node out again in parentBlock, so setParentBlock must be called
		// before any setWidth.
		a.layout(this);
		setSource(a.getSource());
	}


	public void setWidth(float a)
	{
		super.setWidth(a);

		parentBlock.layout(this);
	}


	public final int getType()
	{
		return 4;
	}


	final boolean isAccepted(OutputNotifyNode a)
	{
		// Only notify nodes whose order kind is 12 are accepted.
		return (a.getOrderKind() == 12);
	}


	final boolean processElements(Group a)
	throws GeneratorException
	{
		boolean flag;
		// Type 4 groups at depth 9 and type 5 groups at depth 10 go to the parent ExpressionAction
		// first. super handles them only when the parent returns false.
		switch (a.getTypeId()) {
		case 4:
			if (a.getDepth() == 9 &&
				((ExpressionAction) parent).processElements(a))
			{
				flag = true;
			}
			else {
				flag = super.processElements(a);
			}
			break;

		case 5:
			if (a.getDepth() == 10 &&
				((ExpressionAction) parent).processElements(a))
			{
				flag = true;
			}
			else {
				flag = super.processElements(a);
			}
			break;

		default:
			flag = super.processElements(a);
			break;
		}

		return flag;
	}


	final boolean processElementsAlternate(Group a, boolean f)
	throws GeneratorException
	{
		boolean flag = false;

		if (a.getTypeId()==4 && a.getDepth()==9) {
			if (((ExpressionAction) parent).processElementsAlternate(a, f)) {
				flag = true;
			}
		}

		if (super.processElementsAlternate(a, f)) {
			flag = true;
		}

		// For the closing type 5 group at depth 10, the pending tail is evaluated before the
		// parent processes the group.
		if (a.getTypeId()==5 && a.getDepth()==10) {
			if (hasPending) {
				if (pendingElement != null &&
					((ExpressionAction) parent).evaluateList(pendingElement, f))
				{
					flag = true;
				}
				hasPending = false;
			}

			if (((ExpressionAction) parent).processElementsAlternate(a, f)) {
				flag = true;
			}
		}

		return flag;
	}


	final int collectFlags(Group a)
	throws GeneratorException
	{
		int flags = 0;

		if (a.getTypeId() == 4 && a.getDepth() == 9) {
			flags |= ((ExpressionAction) parent).collectFlags(a);
		}

		// Set before super.collectFlags, so hooks run during that call can see the group's kind.
		pendingKind = kindOf(a);

		flags |= super.collectFlags(a);

		// Closes the section opened during the result pass, so each beginSection is paired with
		// one endSection.
		if (hasStarted) {
			endSection();
			hasStarted = false;
		}

		if (a.getTypeId() == 5 && a.getDepth() == 10) {
			if (hasPending) {
				clearPending();

				// The clearPending hook runs before the tail is emitted, as it does in finish.
				if (pendingElement != null) {
					((ExpressionAction) parent).emitList(pendingElement);
				}
				hasPending = false;
			}

			flags |= ((ExpressionAction) parent).collectFlags(a);
		}

		return flags;
	}


	final boolean processBlock(SectionContext a)
	throws GeneratorException
	{
		// Rows whose buildResult is null are skipped. The first row with any matching cell ends
		// the search with true.
		for (RowLayout b : a.blocks) {
			ElementNode c;
			if ( (c = b.buildResult(frame)) != null ) {
				if (matchesRow(b, c)) {
					return true;
				}
			}
		}

		return false;
	}


	final boolean processBlockFlag(SectionContext sc, boolean f)
	throws GeneratorException
	{
		boolean flag = false;
		for (RowLayout row : sc.blocks) {
			ElementNode result;
			if ( (result = row.buildResult(frame)) != null ) {

				frame.mode = 0;
				if (matchesRow(row, result)) {
					frame.mode = 1;

					// Head elements are evaluated only once per pending run, however many rows
					// match.
					if (!hasPending) {
						if (sc.headElements != null) {
							((ExpressionAction) parent).evaluateList(sc.headElements, f);
						}
						hasPending = true;
					}

					ElementQueryBase query = row.rowSource.getSection();
					// Only conditional sections get their filters applied and their cells replayed
					// in the flag pass, under the row's element scope.
					if (query.conditional) {

						boolean flag2 = frame.switchElement(result);

						if (query.hasFilters()) {
							query.applyFilters(frame, false);
						}

						LayoutCell[] terms = row.getCells();
						for (int j=0; j<terms.length; j++) {
							applyTerm(terms[j]);
						}

						if (flag2) {
							frame.endScope();
						}
					}
					flag = true;
					// Each matching section replaces the pending tail, so only the last matching
					// section's tail is issued.
					pendingElement = sc.tailElements;
				}
				else {
					frame.mode = 1;
				}
			}
		}
		return flag;
	}


	final int processBlockResult(SectionContext sc)
	throws GeneratorException
	{
		int flag = 0;

		for (RowLayout row : sc.blocks) {
			ElementNode result;
			if ( (result = row.buildResult(frame)) != null ) {

				frame.mode = 0;
				if (matchesRow(row, result)) {
					frame.mode = 2;

					if (! hasPending) {
						if (sc.headElements != null) {
							((ExpressionAction) parent).emitList(sc.headElements);
						}
						beginPending();
						hasPending = true;
					}

					if (! hasStarted) {
						beginSection();
						hasStarted = true;
					}

					layoutRow(row, result);
					// Result 3 signals that at least one row was laid out, and only then is the
					// section's tail recorded.
					flag = 3;
				}
				else {
					frame.mode = 2;
				}
			}
		}

		if (flag != 0) {
			pendingElement = sc.tailElements;
		}

		return flag;
	}


	private int kindOf(Group a)
	{
		int kind;
		switch (a.getTypeId()) {
		case 4:
			kind = MODE_FIRST;
			break;
		case 5:
			kind = MODE_SECOND;
			break;
		default:
			kind = MODE_NONE;
			break;
		}
		return kind;
	}


	/**
	 * Returns true at the first cell whose term evaluates true; later cells are not evaluated.
	 */
	private boolean matchesRow(RowLayout row, ElementNode input)
	throws GeneratorException
	{
		boolean flag = false;

		boolean pushed = frame.switchElement(input);
		LayoutCell[] terms = row.getCells();
		for (int i=0; i<terms.length; i++) {
			if (evaluateTerm(terms[i])) {
				flag = true;
				break;
			}
		}

		if (pushed) {
			frame.endScope();
		}

		return flag;
	}


	/**
	 * Each data cell takes a span covering the empty cells merged with it. Example cells [A empty,
	 * B data, C empty, D data]: B gets firstIndex 0 and lastIndex 2, D gets firstIndex -1, and
	 * beginBlock receives 2 columns.
	 */
	private void layoutRow(RowLayout row, ElementNode target)
	throws GeneratorException
	{
		boolean pushed = frame.switchElement(target);

		LayoutCell[] terms = row.getCells();
		int count = terms.length;

		int cellIndex = 0;
		int spanStart = -1;
		LayoutCell current = terms[cellIndex];
		ElementNode data = current.resolveSection(frame);
		if (data == null) {
			current.isGrouped = false;
			spanStart = cellIndex++;
			for (; cellIndex<count; cellIndex++) {
				current = terms[cellIndex];
				data = current.resolveSection(frame);
				if (data != null) {
					break;
				}
				current.isGrouped = false;
			}
		}

		// cells without data are merged into the span of an adjacent data cell
		int columnIndex = -1;
		while (true) {
			LayoutCell nextCell = null;
			ElementNode nextData = null;

			for (cellIndex++; cellIndex<count; cellIndex++) {
				nextCell = terms[cellIndex];
				nextData = nextCell.resolveSection(frame);
				if (nextData != null) {
					break;
				}
				nextCell.isGrouped = false;
				if (spanStart < 0) {
					spanStart = cellIndex - 1;
				}
				nextCell = null;
			}

			if (spanStart >= 0) {
				int spanEnd = cellIndex - 1;
				// An unchanged span keeps isFlagged. A new span clears it, so layoutTerm flags the
				// cell again.
				if (current.firstIndex == spanStart &&
					current.lastIndex == spanEnd)
				{
					// keep the existing flags.
				}
				else {
					current.firstIndex = spanStart;
					current.lastIndex = spanEnd;
					current.isFlagged = false;
				}
				spanStart = -1;
			}
			else {
				current.firstIndex = -1;
			}

			columnIndex++;

			current.isGrouped = true;
			current.style = data;

			if (nextCell == null) {
				break;
			}

			current = nextCell;
			data = nextData;
		}

		currentBlock = row;

		beginBlock(row, columnIndex + 1);

		GeneratorTarget[] result;
		// Children collected from the row source are bracketed by the metrics
		// onElement/onElementEnd calls around the cell layout, then marked stale.
		if ((result=row.rowSource.collectChildren(frame)) != null) {
			metrics.onElement(this, result);
			GeneratorTarget.markStale(result);
		}

		int cursor = 0;
		// Grouped cells are laid out with consecutive column indexes. style is cleared afterwards
		// so the cell does not keep the node.
		for (int i=0; i<count; i++) {
			LayoutCell a = terms[i];
			if (a.isGrouped) {
				layoutTerm(a, cursor++, a.style);
				a.style = null;
			}
		}

		if (result != null) {
			metrics.onElementEnd(this, result);
		}

		endBlock();

		currentBlock = null;

		if (pushed) {
			frame.endScope();
		}
	}


	/**
	 * Dispatch on the section's flags: 2 uses a fresh ExpressionAction, 4 to 6 a helper node, and
	 * 3 or 20 an element generator. Any other kind yields false. Every temporary node is reset
	 * before returning.
	 */
	private boolean evaluateTerm(LayoutCell term)
	throws GeneratorException
	{
		boolean flag = false;

		ElementQueryBase query =
			((Sectioned) term.getQuery()).getSection();
		ElementNode data = query.checkElement(frame);

		if (data != null) {
			ExpressionAction output = frame.newExpressionAction(this);

			int kind = query.getFlags();
			switch (kind) {
			case 2:
				flag = output.applyItem(query, data);
				break;

			case 4:
			case 5:
			case 6:
				LayoutNode helper =
					query.createNode(frame, kind, output);
				flag = helper.applyItem(query, data);
				helper.reset();
				break;

			case 3:
			case 20:
				AbstractElementGenerator table = frame.newElementGenerator(output);
				flag = table.applyItem(query, data);
				table.reset();
				break;
			}
			output.reset();
		}

		return flag;
	}


	private void applyTerm(LayoutCell term)
	throws GeneratorException
	{
		ElementQueryBase query =
			((Sectioned) term.getQuery()).getSection();
		// Non-conditional sections contribute nothing in the flag pass.
		if (! query.conditional) {
			return;
		}

		ElementNode data = query.checkElement(frame);

		if (data != null) {
			setSource(term.getQuery());

			ExpressionAction output = frame.newExpressionAction(this);
			output.beginPass();

			int kind = query.getFlags();
			switch (kind) {
			case 2:
				output.applyItemFlag(query, data, false);
				break;

			case 4:
			case 5:
			case 6:
				LayoutNode helper =
					query.createNode(frame, kind, output);
				helper.beginPass();
				helper.applyItemFlag(query, data, false);
				helper.flushPending(false);
				helper.reset();
				break;

			case 3:
			case 20:
				frame.beginScope();
				frame.setLayoutNode(output);

				AbstractElementGenerator table = frame.newElementGenerator(output);
				// A table is first tested with applyItem in mode 0, and gets the flag pass only on
				// a match. The mode is restored to 1 either way.
				frame.mode = 0;
				if (table.applyItem(query, data)) {

					frame.mode = 1;
					output.setSource(query.element);

					table.beginPass();
					table.applyItemFlag(query, data, false);
					table.flushPending(false);
				}
				else {
					frame.mode = 1;
				}

				table.reset();

				frame.endScope();
				break;
			}

			output.flushPending(false);
			output.reset();
		}
	}


	private void layoutTerm(LayoutCell term, int index, ElementNode target)
	throws GeneratorException
	{
		int result = 0;

		setSource(term.getQuery());

		beginTerm(term, index);

		ElementQueryBase query =
			((Sectioned) term.getQuery()).getSection();
		ExpressionAction output = frame.newExpressionAction(this);
		output.setWidth(getCellWidth());
		output.onEnd();

		// Same dispatch as evaluateTerm, but in the result pass, with the output width taken from
		// getCellWidth.
		int kind = query.getFlags();
		switch (kind) {
		case 2:
			result = output.applyItemResult(query, target);
			break;

		case 4:
		case 5:
		case 6:
			LayoutNode helper =
				query.createNode(frame, kind, output);
			helper.onEnd();
			result = helper.applyItemResult(query, target);
			helper.finish();
			helper.reset();
			break;

		case 3:
		case 20:
			frame.beginScope();
			frame.setLayoutNode(output);

			AbstractElementGenerator table = frame.newElementGenerator(output);
			frame.mode = 0;
			if (table.applyItem(query, target)) {

				frame.mode = 2;
				output.setSource(query.element);

				output.startItem();
				table.onEnd();

				result = table.applyItemResult(query, target);

				table.finish();
				output.endItem();
			}
			else {
				frame.mode = 2;
			}

			table.reset();

			frame.endScope();
			break;
		}

		output.finish();
		output.reset();

		// onSkip runs unless both low bits are set: a result of 1 gives 1 & 3 = 1, which counts as
		// skipped.
		if ((result & 3) != 3)
		{
			onSkip();
		}

		endTerm();

		// Marks the cell as laid out, so a later layoutRow with the same span keeps this flag.
		term.isFlagged = true;
	}


	/**
	 * Evaluates the pending tail at most once per pending run, then ends the run.
	 */
	final boolean flushPending(boolean f)
	throws GeneratorException
	{
		boolean flag = false;
		if (hasPending) {
			if (pendingElement != null) {
				flag = ((ExpressionAction) parent).evaluateList(pendingElement, f);
			}
			hasPending = false;
		}

		return flag;
	}


	public final void finish()
	throws GeneratorException
	{
		if (hasPending) {

			clearPending();

			if (pendingElement != null) {
				((ExpressionAction) parent).emitList(pendingElement);
			}
			hasPending = false;
		}
	}


	/**
	 * Called once per pending run, in processBlockResult, right after the section's head elements
	 * are emitted.
	 */
	public abstract void beginPending();

	/**
	 * Called just before the pending tail is emitted, in collectFlags and finish.
	 */
	public abstract void clearPending();

	public abstract void beginSection();

	public abstract void endSection();

	public abstract void beginBlock(RowLayout row, int cellCount);

	public abstract void endBlock();

	public abstract void beginTerm(LayoutCell term, int index);

	public abstract void endTerm();

	public abstract float getCellWidth();

	/**
	 * Hook for a term whose layout result lacks either of the two low bits; does nothing by
	 * default.
	 */
	public void onSkip()
	{ }
}
