/*
 * Connects the generator's evaluator callbacks to the RTF paragraph writer that init takes from
 * the environment. beginBlock and endBlock open and close block spacing on the writer. beginBlock
 * also sets the pending flag, so the next ensureParagraph starts a fresh paragraph. Render calls
 * commit the frame after writing, and the size, spacing and indent setters truncate their floats
 * to integers.
 */
package com.syrenix.rtf;

import com.syrenix.generator.AbstractEvaluator;
import com.syrenix.render.LayoutNode;
import com.syrenix.render.QueryContext;

public final class ParagraphBuilder extends AbstractEvaluator {
	private RtfWriter ctx;

	private ParagraphContext writer;

	private boolean pending;

	public ParagraphBuilder(RtfSource source) {
		super(source);
	}

	@Override
	protected void init(QueryContext h, LayoutNode cx) {
		super.init(h, cx);
		ctx = (RtfWriter) environment;
		writer = ctx.writer;
		pending = false;
	}

	@Override
	public void flush() {
		// The writer is flushed only when no content is attached.
		if (content == null) {
			writer.flush(frame);
		}
	}

	void ensureParagraph() {
		// A paragraph also starts when none is open yet, such as for the first content in a frame.
		if (pending || writer.currentParagraph == null) {
			writer.beginParagraph(frame, this);
			pending = false;
		}
	}

	@Override
	public void beginBlock() {
		writer.openBlock(getInt(70254595));
		pending = true;
	}

	@Override
	public void endBlock() {
		writer.closeBlock(getInt(70254596));
		ctx.commit(frame);
	}

	@Override
	public int renderDefault() {
		writer.render(frame, this);
		ctx.commit(frame);
		return 1;
	}

	@Override
	protected int renderSized(float heightFactor) {
		writer.renderSized(frame, (int) heightFactor);
		ctx.commit(frame);
		return 1;
	}

	@Override
	protected float currentWidth() {
		return writer.width;
	}

	@Override
	protected void setWidth(float width) {
		writer.width = (int) width;
	}

	@Override
	public void setHeight(float height) {
		writer.setHeight((int) height);
	}

	@Override
	public void setSpacing(float amount, boolean factor) {
		writer.setSpacing((int) amount, factor);
	}

	@Override
	public void setOffset(float offset) {
		writer.openBlock((int) offset);
	}

	@Override
	public void setMargin(float margin) {
		writer.closeBlock((int) margin);
	}

	@Override
	public void setSize(float width, float height) {
		writer.adjustIndent((int) width, (int) height);
	}

	@Override
	public void pushState() {
		writer.adjustIndent(720.0F, 0.0F); // half an inch, in twips
	}

	@Override
	public void popState() {
		// Undoes pushState; each unmatched push leaves the indent 720 larger.
		writer.adjustIndent(-720.0F, 0.0F);
	}
}
