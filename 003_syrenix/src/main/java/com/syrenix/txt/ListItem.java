/*
 * Writes list items as plain text. beginGroup reads the indent and list type and resets the
 * counter. Each beginBlock starts a new indented line and writes a marker, then indents by
 * BULLET_INDENT characters so wrapped text lines up after it. endBlock and endGroup undo those
 * indents in reverse order.
 */
package com.syrenix.txt;

import com.syrenix.engine.StringUtil;
import com.syrenix.generator.AbstractSelectionNode;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.StepNode;

/**
 * Writes bulleted and numbered list items.
 * 
 */
public final class ListItem extends AbstractSelectionNode {

	static final int BULLET_INDENT = 6;

	private TextWriter writer;
	private float spacing;

	/* List type: 0 for bullets, 1 for numbers. */
	private int listType;

	/* Item counter. */
	private int counter;

	/* Construct the list item. */
	public ListItem(TxtOutputFormat generator) {
		super(generator);
	}

	protected void bind(GeneratorContext context, StepNode item) {
		super.bind(context, item);
		writer = (TextWriter) runtime;
	}

	public void beginGroup() {
		spacing = getFloat(153092097);
		writer.adjustIndent(spacing);
		listType = getInt(150994945);
		// The counter is reset for each group, so every list starts numbering again at 1.
		counter = 0;
	}

	public void endGroup() {
		writer.adjustIndent(-spacing);
	}

	public void beginBlock() {
		writer.flushSpace(context);
		writer.writeIndent(context);

		StringBuffer buffer = new StringBuffer();
		// Two leading spaces come before every marker.
		buffer.append("  ");

		switch (listType) {
		case 0:
			buffer.append('*');
			break;
		case 1:
			// The counter is incremented before use, so the first item is "  1." and the third is
			// "  3.". Any other listType value writes only the two spaces.
			buffer.append(String.valueOf(++counter)).append('.');
			break;
		}
		context.writeText(StringUtil.pad(buffer.toString(), ' ', BULLET_INDENT));
		writer.adjustIndentChars(BULLET_INDENT);
	}

	public void endBlock() {
		writer.adjustIndentChars(-BULLET_INDENT);
	}
}
