/*
 * Defines the plain text format. It declares its options, reads them back into the encoding and a
 * flag, and creates the plain text classes for each node kind. Paragraph handles flow content,
 * TextElement text, IndentBlock blocks and ListItem lists, and all of them write through the
 * TextWriter that TextPart creates.
 */
package com.syrenix.txt;

import com.syrenix.api.SyreNixEngine;
import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.ImageOutputFormat;
import com.syrenix.option.Option;
import com.syrenix.option.OptionFlag;
import com.syrenix.option.OptionHost;
import com.syrenix.generator.AbstractFlowContainer;
import com.syrenix.generator.AbstractSelectionNode;
import com.syrenix.generator.ExprState;
import com.syrenix.generator.GenerationContext;
import com.syrenix.generator.ImageNode;
import com.syrenix.generator.OutputFormatBase;
import com.syrenix.generator.TemplateGenerator;

/**
 * The plain text output format.
 * 
 */
public final class TxtOutputFormat extends OutputFormatBase implements
		ImageOutputFormat {

	private static final String[] ENCODINGS = {
			"US-ASCII",
			"ISO-8859-1",
			"UTF-8",
			"UTF-16BE",
			"UTF-16LE",
			"UTF-16"
	};

	/* Constructs the generator. */
	public TxtOutputFormat(SyreNixEngine context) {
		super(context);
	}

	public String getName() {
		return "TXT";
	}

	public String getMimeType() {
		return "text/plain";
	}

	protected OptionHost createEngine() {
		OptionHost engine = new OptionHost();

		Option field = new Option("txt.encoding", 1);
		// The encoding option is limited to the six names in ENCODINGS.
		field.applyProperty(new OptionFlag(3, ENCODINGS));
		engine.addField(field);

		field = new Option( //
				"txt.renderEmbeddedHTML", 5);
		engine.addField(field);
		return engine;
	}

	protected void finish() {
		// The value is trimmed, so a value of only spaces also falls back to defaultEncoding.
		encoding = engine.getString("txt.encoding").trim();
		if (encoding.length() == 0) {
			encoding = defaultEncoding;
		}
		// The embedded HTML option is stored in compact.
		compact = engine.getBoolean("txt.renderEmbeddedHTML");
	}

	public Generator createGenerator() {
		// A generator made here has no root context and uses index 0; createResource passes its
		// mode as the index.
		return new TextPart(null, this, 0);
	}

	protected TemplateGenerator createResource(GenerationContext rootContext,
			int mode) {
		return new TextPart(rootContext, this, mode);
	}

	protected AbstractFlowContainer createContent() {
		return new Paragraph(this);
	}

	protected ImageNode createRenderer() {
		return new TextElement(this);
	}

	protected ExprState createDocument() {
		return new IndentBlock(this);
	}

	protected AbstractSelectionNode createFormatter() {
		return new ListItem(this);
	}

}
