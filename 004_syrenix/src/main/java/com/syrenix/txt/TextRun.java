/*
 * Writes text runs and file references for text output through the shared TextPrinter.
 * measureString indents the line if needed and writes the escaped text with re-indented
 * continuation lines, returning 1, or 0 for empty text; measureAllAbstract closes the line.
 * computeResult resolves a file attachment and writes printer.toRelativePath of its path with
 * platform separators turned into '/', returning 0 when the path is null and 3 otherwise.
 */
package com.syrenix.txt;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.render.AbstractElementGenerator;
import com.syrenix.render.FileAttachment;
import com.syrenix.render.LayoutNode;
import com.syrenix.render.QueryContext;

import java.io.File;

public final class TextRun extends AbstractElementGenerator {
	private TextPrinter printer;

	public TextRun(final TextGenerator generator) {
		super(generator);
	}

	@Override
	protected void attach(final QueryContext ctx, final LayoutNode node) {
		super.attach(ctx, node);
		printer = (TextPrinter) metrics;
	}

	public int measureString(final String text, final int style) {
		if (text.length() > 0) {
			printer.ensureIndent(frame);
			printer.writeMultiline(frame, printer.escape(text));
			return 1;
		}
		return 0;
	}

	public int measureAllAbstract() {
		printer.endLine(frame);
		return 1;
	}

	@Override
	protected int computeResult() throws GeneratorException {
		final FileAttachment file2 = layoutContext.resolveElement(frame, null);

		if (file2.path == null) {
			return 0;
		}

		final String link = printer.toRelativePath(file2.path);
		final String text = link.replace(File.separatorChar, '/');

		printer.ensureIndent(frame);
		frame.writeText(text);
		return 3;
	}
}
