/*
 * Brackets block content with vertical space and indentation in the text writer. Space before and
 * after is only reserved; reserveSpace keeps the larger value and flushSpace writes it later. A
 * space after of 20 followed by a space before of 10 therefore gives 20, two blank lines at
 * LINE_HEIGHT 10, not 30. Each indent added at the start is subtracted again at the end.
 */
package com.syrenix.txt;

import com.syrenix.generator.AbstractFlowContainer;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.StepNode;

/**
 * The content container that supports vertical spacing and indentation.
 * 
 */
public final class Paragraph extends AbstractFlowContainer {

	private TextWriter writer;
	private float spacing;

	/* Constructs the paragraph. */
	public Paragraph(TxtOutputFormat generator) {
		super(generator);
	}

	protected void bind(GeneratorContext context, StepNode item) {
		super.bind(context, item);
		writer = (TextWriter) runtime;
	}

	public void beginParagraph() {
		writer.reserveSpace(getFloat(70254595));
		// Space is flushed before the indent changes, so the blank lines come first and the first
		// text line carries the new indent.
		writer.flushSpace(context);

		spacing = getFloat(70254593);
		writer.adjustIndent(spacing);
		writer.ensureIndent(context);
	}

	public void endParagraph() {
		writer.newLine(context);
		writer.adjustIndent(-spacing);
		// Space after is only reserved here; it merges with the next paragraph's space before when
		// that paragraph flushes.
		writer.reserveSpace(getFloat(70254596));
	}

	public int renderItem() {
		writer.reserveSpace(getFloat(70254595));
		writer.flushSpace(context);

		float indent = getFloat(70254593);
		writer.adjustIndent(indent);

		// The rule is shortened by the current indent, and it is replaced by a bare line break
		// once the indent reaches RULE_WIDTH.
		writer.writeRule(context);

		writer.adjustIndent(-indent);
		writer.reserveSpace(getFloat(70254596));
		return 1;
	}

	protected int renderScaled(float scale) {
		writer.reserveSpace(scale);
		// Returns 1 only for a positive scale; zero or less still passes through reserveSpace but
		// reserves nothing new.
		return scale > 0 ? 1 : 0;
	}

	/* Returns the accumulated vertical space. */
	protected float getPendingSpace() {
		return writer.pendingSpace;
	}

	/* Sets the accumulated vertical space. */
	protected void setPendingSpace(float space) {
		writer.pendingSpace = space;
	}

	public void moveBy(float dy) {
		writer.reserveSpace(dy);
	}

	public void setSize(float width, float height) {
		// Only the width is used, as extra indentation; the height is ignored.
		writer.adjustIndent(width);
	}

	public void increaseIndent() {
		writer.adjustIndentChars(6);
	}

	public void decreaseIndent() {
		// adjustIndentChars clamps at zero, so extra decreases cannot make the indent negative.
		writer.adjustIndentChars(-6);
	}
}
