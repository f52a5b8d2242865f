package com.syrenix.txt;

import com.syrenix.api.TemplateContext;
import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.TextOutputFormat;
import com.syrenix.a.settings.Option;
import com.syrenix.a.settings.Attribute;
import com.syrenix.a.settings.Form;
import com.syrenix.generator.core.AbstractGenerator;
import com.syrenix.render.AbstractElementGenerator;
import com.syrenix.generator.AbstractBlockHandler;
import com.syrenix.generator.AbstractGroupNode;
import com.syrenix.generator.core.ContextBase;
import com.syrenix.generator.core.OwnerContext;
import com.syrenix.generator.AbstractEvaluator;

/* TxtGenerator.java: Plain text generator. */

public final class TxtGenerator extends AbstractGenerator implements TextOutputFormat {
	/** Number of spaces for an inline indent e.g. bullet items */
	static final int INDENT_STEP = 2;
	
	/** Divisor converting the block indent into character positions */
	static final int TAB_WIDTH = 8;
	
	/** Vertical space per blank line, used to turn pending space into line breaks */
	static final int LINE_HEIGHT = 10;
	
	/** Line width in characters */
	static final int LINE_WIDTH = 80;
	
	/** Constructor */
	public TxtGenerator(TemplateContext guide) {
		super(guide);
	}
	
	/** Return the name of this generator */
	public String getName() {
		return "TXT";
	}
	
	/** Return the content type handled by this generator */
	public String getContentType() {
		return "text/plain";
	}
	
	/** Creates the default configuration for this generator */
	@Override
	protected Form createDefaultConfig() {
		Form defconf = new Form();
		
		// The encoding choices are limited to getEncodings and default to getDefaultEncoding.
		Option encoding = new Option("txt.encoding", 1);
		encoding.applyOption(new Attribute(3, getEncodings()));
		encoding.setValue(getDefaultEncoding());
		defconf.addItem(encoding);
		
		defconf.addItem(new Option("txt.renderEmbeddedHTML", 5));
		return defconf;
	}
	
	/** Reads the configured values */
	@Override
	protected void applyConfig() {
		
		// These keys must match the ones registered in createDefaultConfig.
		setEncoding(config.getString("txt.encoding"));
		renderEmbeddedHtml = config.getBoolean("txt.renderEmbeddedHTML");
	}
	
	/** Create the standard generator context */
	public Generator createGenerator() {
		// The top-level context has no owner and version 0. Nested contexts come from
		// createContext.
		return new TxtWriterContext(null, this, 0);
	}
	
	@Override
	protected ContextBase createContext(OwnerContext owner, int version) {
		// Every context creates a TxtWriter, which the elements below cast htmlWriter to.
		return new TxtWriterContext(owner, this, version);
	}
	
	// Template methods
	
	@Override
	protected AbstractEvaluator createEvaluator() {
		// The evaluator must be a TxtParagraph, because the other elements cast currentParagraph
		// to it.
		return new TxtParagraph(this);
	}
	
	@Override
	protected AbstractElementGenerator createTextElement() {
		return new TxtTextNode(this);
	}
	
	@Override
	protected AbstractBlockHandler createBlockHandler() {
		return new TxtIndentBlock(this);
	}
	
	@Override
	protected AbstractGroupNode createGroupNode() {
		return new TxtBulletItem(this);
	}
}
