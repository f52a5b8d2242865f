package com.syrenix.txt;

import com.syrenix.generator.ExprState;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.RowLayout;
import com.syrenix.generator.StepNode;
import com.syrenix.generator.core.TableCell;

/**
 * Writes an indented block whose steps are indented further.
 * 
 */
public final class IndentBlock extends ExprState {

	private static final int INDENT_STEP = 6;

	private TextWriter writer;
	private float indentAmount;

	/* Total height of the cell of the last step. */
	private float stepOffset;

	/* Number of steps written in the current rule. */
	private int depth;

	/* Constructs the state. */
	public IndentBlock(TxtOutputFormat generator) {
		super(generator);
	}

	protected void bind(GeneratorContext context, StepNode item) {
		super.bind(context, item);
		writer = (TextWriter) runtime;
		depth = 0;
	}

	public void onBlockStart() {
		writer.newLine(context);
		indentAmount = getFloat(103809025);
		writer.adjustIndent(indentAmount);
	}

	/**
	 * Removes exactly the amount added in onBlockStart, so indentAmount must not change between
	 * the two calls.
	 */
	public void onBlockEnd() {
		writer.adjustIndent(-indentAmount);
	}

	public void onRuleStart() { /* nothing */
	}

	public void onRuleEnd() { /* nothing */
	}

	public void onRuleMatched(RowLayout layout) { /* nothing */
	}

	/**
	 * Each step after the first added INDENT_STEP characters, and (1 - depth) * INDENT_STEP takes
	 * them back. For example, 3 steps added 12 and this subtracts 12.
	 */
	public void onRuleFinish() {
		if (depth > 0) {
			writer.adjustIndentChars((1 - depth) * INDENT_STEP);
		}
		depth = 0;
	}

	public void onStep(TableCell cell, boolean odd, boolean first) {
		stepOffset = cell.totalHeight;
		writer.newLine(context);
		// The first step of a rule stays at the block indentation; only later steps go deeper.
		if (depth > 0) {
			writer.adjustIndentChars(INDENT_STEP);
		}
		depth++;
	}

	public void onStepEnd() { /* nothing */
	}

	public float getOffset() {
		return stepOffset;
	}
}
