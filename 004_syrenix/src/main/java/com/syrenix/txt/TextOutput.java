/*
 * Session-level generator for text output. createOutput makes a TextPrinter, and setOutputTarget
 * keeps the target cast to TextPrinter, so a target of any other type fails with
 * ClassCastException.
 */
package com.syrenix.txt;

import com.syrenix.render.AbstractGenerator;
import com.syrenix.render.ElementImageGenerator;
import com.syrenix.render.GenerationSession;

public final class TextOutput extends AbstractGenerator {

	TextPrinter printer;

	TextOutput(final GenerationSession parent, final TextGenerator generator,
			final int generationMode) {
		super(parent, generator, generationMode);
	}

	@Override
	protected void setOutputTarget(final ElementImageGenerator target) {
		super.setOutputTarget(target);
		printer = (TextPrinter) target;
	}

	@Override
	protected ElementImageGenerator createOutput() {
		return new TextPrinter(this);
	}
}
