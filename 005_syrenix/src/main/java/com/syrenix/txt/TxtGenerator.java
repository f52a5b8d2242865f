package com.syrenix.txt;

import com.syrenix.api.SyreNixEngine;
import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.TextOutputFormat;
import com.syrenix.option.settings.Option;
import com.syrenix.option.settings.Attribute;
import com.syrenix.option.settings.Form;
import com.syrenix.render.BaseOutputFormat;
import com.syrenix.render.AbstractElementGenerator;
import com.syrenix.generator.AbstractBlockHandler;
import com.syrenix.generator.AbstractGroupNode;
import com.syrenix.render.AbstractGenerator;
import com.syrenix.render.GenerationSession;
import com.syrenix.generator.AbstractEvaluator;

/* TxtGenerator.java: Plain text generator. */

public final class TxtGenerator extends BaseOutputFormat implements TextOutputFormat {
	/** Number of spaces for an inline indent */
	static final int INDENT_STEP = 2;
	
	/** Divisor converting the block indent into character positions */
	static final int TAB_WIDTH = 8;
	
	/** Vertical space per blank line, used to turn pending space into line breaks */
	static final int LINE_HEIGHT = 10;
	
	/** Line width in characters */
	static final int LINE_WIDTH = 80;
	
	/** Constructor */
	public TxtGenerator(SyreNixEngine guide) {
		super(guide);
	}
	
	/** Return the name of this generator */
	public String getName() {
		return "TXT";
	}
	
	/** Return the content type handled by this generator */
	public String getMimeType() {
		return "text/plain";
	}
	
	/** Creates the default configuration for this generator */
	@Override
	protected Form createWriter() {
		Form defconf = new Form();
		
		// The encoding choices are limited to getSupportedEncodings and default to detectDefaultEncoding.
		Option encoding = new Option("txt.encoding", 1);
		encoding.applyOption(new Attribute(3, getSupportedEncodings()));
		encoding.setValue(detectDefaultEncoding());
		defconf.addItem(encoding);
		
		defconf.addItem(new Option("txt.renderEmbeddedHTML", 5));
		return defconf;
	}
	
	/** Reads the configured values */
	@Override
	protected void finishOutput() {
		
		// These keys must match the ones registered in createDefaultConfig.
		setEncoding(writer.getString("txt.encoding"));
		renderEmbeddedHtml = writer.getBoolean("txt.renderEmbeddedHTML");
	}
	
	/** Create the standard generator context */
	public Generator createGenerator() {
		// The top-level context has no owner and version 0. Nested contexts come from
		// createSection.
		return new TxtWriterContext(null, this, 0);
	}
	
	@Override
	protected AbstractGenerator createSection(GenerationSession owner, int version) {
		// Every context creates a TxtWriter, which the elements below cast htmlWriter to.
		return new TxtWriterContext(owner, this, version);
	}
	
	// Template methods
	
	@Override
	protected AbstractEvaluator createPageStyle() {
		// The evaluator must be a TxtParagraph, because the other elements cast currentParagraph
		// to it.
		return new TxtParagraph(this);
	}
	
	@Override
	protected AbstractElementGenerator createSectionFactory() {
		return new TxtTextNode(this);
	}
	
	@Override
	protected AbstractBlockHandler createLinkSet() {
		return new TxtIndentBlock(this);
	}
	
	@Override
	protected AbstractGroupNode createFontSet() {
		return new TxtBulletItem(this);
	}
}
