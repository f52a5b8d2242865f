/*
 * Writes text runs, line breaks and error markers into the plain text output. Each writes the
 * current indentation first, then returns 1 when something was written.
 */
package com.syrenix.txt;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.ImageNode;
import com.syrenix.generator.StepNode;

/**
 * The {@link ImageNode} that writes text, line breaks and error markers.
 * 
 */
public final class TextElement extends ImageNode {

	private TextWriter writer;

	/* Constructs the node. */
	public TextElement(TxtOutputFormat generator) {
		super(generator);
	}

	protected void bind(GeneratorContext context, StepNode item) {
		super.bind(context, item);
		writer = (TextWriter) runtime;
	}

	public int renderText(String text, boolean breaking, boolean newLines) {
		int result = 0;
		// Empty text writes nothing, not even indentation, and returns 0.
		if (text.length() > 0) {
			writer.ensureIndent(context);
			// Typographic characters are replaced first, then each '\n' in the text is followed by
			// the current indentation.
			writer.writeLines(context, writer.escapeText(text));
			result = 1;
		}
		return result;
	}

	public int writeBreak() {
		writer.writeIndent(context);
		return 1;
	}

	protected int writeError() throws GeneratorException {
		writer.ensureIndent(context);
		String type = error.getType(context);
		String errorMessage = error.getMessage(context);
		if (errorMessage != null) {
			// A null message gives "[type]"; otherwise the form is "[type: message]".
			context.writeFormatted("[%1%: %2%]", type, errorMessage);
		} else {
			context.writeFormatted("[%1%]", type);
		}
		return 1;
	}
}
