/*
 * Plain-text output format, named TXT with type text/plain. createWriter declares two options: an
 * encoding option given the supported encodings through an Attribute and the detected default as
 * its value, and a flag for embedded HTML. finishOutput reads both back under the same keys. The
 * factory methods supply the text-specific classes: TextOutput for generators and sections, and
 * IndentedBlock, TextRun, TextParagraph and ListItem for the node factories.
 */
package com.syrenix.txt;

import com.syrenix.api.SyreNixEngine;
import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.TextOutputFormat;
import com.syrenix.render.AbstractElementGenerator;
import com.syrenix.render.AbstractGenerator;
import com.syrenix.render.BaseOutputFormat;
import com.syrenix.render.ConditionalNode;
import com.syrenix.render.ExpressionAction;
import com.syrenix.render.GenerationSession;
import com.syrenix.render.GroupLayoutNode;
import com.syrenix.option.settings.Attribute;
import com.syrenix.option.settings.Form;
import com.syrenix.option.settings.Option;

public final class TextGenerator extends BaseOutputFormat implements
		TextOutputFormat {
	/**
	 * INDENT_STEP is the indent-level change per group in IndentedBlock. TAB_WIDTH and LINE_UNIT
	 * are the divisors TextPrinter uses to turn indent width into spaces and pending spacing into
	 * line ends, and LINE_WIDTH is the rule length in columns.
	 */
	static final int INDENT_STEP = 2, TAB_WIDTH = 8, LINE_UNIT = 10,
			LINE_WIDTH = 80;

	public TextGenerator(final SyreNixEngine engine) {
		super(engine);
	}

	public String getName() {
		return "TXT";
	}

	public String getMimeType() {
		return "text/plain";
	}

	/**
	 * The same string getMimeType gives, as getFileExtension does in the HTML and RTF formats.
	 */
	public String getFileExtension() {
		return getMimeType();
	}

	@Override
	protected Form createWriter() {
		final Form writer = new Form();
		final Option encoding = new Option("txt.encoding", 1);
		encoding.applyOption(new Attribute(3, getSupportedEncodings()));
		encoding.setValue(detectDefaultEncoding());
		writer.addItem(encoding);
		writer.addItem(new Option("txt.renderEmbeddedHTML", 5));
		return writer;
	}

	@Override
	protected void finishOutput() {
		setEncoding(writer.getString("txt.encoding"));
		renderEmbeddedHtml = writer.getBoolean("txt.renderEmbeddedHTML");
	}

	public Generator createGenerator() {
		return new TextOutput(null, this, 0);
	}

	@Override
	protected AbstractGenerator createSection(final GenerationSession aParent,
			final int generationMode) {
		return new TextOutput(aParent, this, generationMode);
	}

	protected AbstractGenerator createSection(final GenerationSession aParent) {
		return null;
	}

	@Override
	protected ExpressionAction createPageStyle() {
		return new IndentedBlock(this);
	}

	@Override
	protected AbstractElementGenerator createSectionFactory() {
		return new TextRun(this);
	}

	@Override
	protected ConditionalNode createLinkSet() {
		return new TextParagraph(this);
	}

	@Override
	protected GroupLayoutNode createFontSet() {
		return new ListItem(this);
	}
}
