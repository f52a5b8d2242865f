/*
 * Connects the plain text template generator to a TextWriter, creating one for each output and
 * keeping a typed reference to the writer it is given.
 */
package com.syrenix.txt;

import com.syrenix.generator.ElementImageWriter;
import com.syrenix.generator.GenerationContext;
import com.syrenix.generator.TemplateGenerator;

/**
 * The template generator that writes plain text through a {@link TextWriter}.
 * 
 */
public final class TextPart extends TemplateGenerator {

	TextWriter writer;

	TextPart(GenerationContext context, TxtOutputFormat generator, int index) {
		super(context, generator, index);
	}

	protected void setOutput(ElementImageWriter writer) {
		super.setOutput(writer);
		// The cast holds only for writers made by createOutput or other TextWriter instances.
		this.writer = (TextWriter) writer;
	}

	protected ElementImageWriter createOutput() {
		return new TextWriter(this);
	}
}
