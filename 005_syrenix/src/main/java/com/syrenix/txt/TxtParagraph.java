/*
 * Translates paragraph layout into plain-text writer calls. Every kind of vertical spacing feeds
 * the writer's pending space, which keeps the largest request and is flushed as one
 * setNewLineIfNeeded call per LINE_HEIGHT unit. Horizontal sizes become indents. paragraphCount is
 * reset in beginEvaluation and counts finished paragraphs, so a line is ended only when a
 * paragraph came before; the bullet and indent handlers also read and increment it.
 */
package com.syrenix.txt;

import com.syrenix.render.LayoutNode;
import com.syrenix.render.QueryContext;
import com.syrenix.generator.AbstractEvaluator;

public final class TxtParagraph extends AbstractEvaluator {
	private TxtWriter writer;
	private float indentAmount;
	int paragraphCount;
	
	public TxtParagraph(TxtGenerator owner) {
		super(owner);
	}
	
	@Override
	protected void beginEvaluation(QueryContext out, LayoutNode cx) {
		super.beginEvaluation(out, cx);
		writer = (TxtWriter)htmlWriter;
		paragraphCount = 0;
	}
	
	@Override
	public void beginBlock() {
		if (paragraphCount > 0) writer.endLine(frame);
		// Space before is flushed at once. For example, 25 points gives 25 / 10 = 2 line-break
		// calls, and the remainder is dropped.
		writer.addPendingSpace(getFloat(70254595));
		writer.flushPendingSpace(frame);
		indentAmount = getFloat(70254593);
		writer.addIndentTwips(indentAmount);
		writer.ensureIndent(frame);
	}
	
	@Override
	public void endBlock() {
		writer.addIndentTwips(-indentAmount);
		writer.addPendingSpace(getFloat(70254596));
		++paragraphCount;
	}
	
	@Override
	public int renderDefault() {
		writer.endLine(frame);
		writer.addPendingSpace(getFloat(70254595));
		writer.flushPendingSpace(frame);
		float f = getFloat(70254593);
		writer.addIndentTwips(f);
		// The indent applies only while the rule is drawn. For example, 80 twips is 80 / 8 = 10
		// characters, which leaves 70 dashes on the 80-column line.
		writer.writeRule(frame);
		writer.addIndentTwips(-f);
		writer.addPendingSpace(getFloat(70254596));
		++paragraphCount;
		return 1;
	}
	
	@Override
	protected int renderSized(float size) {
		writer.addPendingSpace(size);
		// Returns 1 only when some positive space was requested.
		return (size > 0) ? 1 : 0;
	}
	
	@Override
	protected float currentWidth() {
		return writer.pendingSpace;
	}
	
	@Override
	protected void setWidth(float w) {
		writer.pendingSpace = w;
	}
	
	@Override
	public void setHeight(float h) {
		writer.addPendingSpace(h);
	}
	
	@Override
	public void setSpacing(float points, boolean afterLayout) {
		writer.addPendingSpace(points);
	}
	
	@Override
	public void setOffset(float points) {
		writer.addPendingSpace(points);
	}
	
	@Override
	public void setMargin(float points) {
		writer.addPendingSpace(points);
	}
	
	@Override
	public void setSize(float width, float height) {
		// Only the width is used, as an indent that never drops below zero. The height is ignored.
		writer.addIndentTwips(width);
	}
	
	@Override
	public void pushState() {
		writer.addIndentChars(TxtGenerator.INDENT_STEP);
	}
	
	@Override
	public void popState() {
		writer.addIndentChars(-TxtGenerator.INDENT_STEP);
	}
}
