package com.syrenix.txt;

import com.syrenix.api.TemplateContext;
import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.TextOutputFormat;
import com.syrenix.app.config.CellValue;
import com.syrenix.app.config.OptionList;
import com.syrenix.app.config.PropertySet;
import com.syrenix.generator.core.AbstractGenerator;
import com.syrenix.generator.BaseTextElement;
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
	protected PropertySet createDefaultConfig() {
		PropertySet defconf = new PropertySet();
		
		// The encoding choices are limited to getEncodings and default to getDefaultEncoding.
		CellValue encoding = new CellValue("txt.encoding", 1);
		encoding.setOptions(new OptionList(3, getEncodings()));
		encoding.setDefault(getDefaultEncoding());
		defconf.add(encoding);
		
		defconf.add(new CellValue("txt.renderEmbeddedHTML", 5));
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
	protected BaseTextElement createTextElement() {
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
