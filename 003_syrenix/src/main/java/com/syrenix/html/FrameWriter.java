/*
 * Writes one indented FRAME tag to the generator context, taking its SRC from the element's source
 * or, when that is empty, from the runtime context's file name.
 */
package com.syrenix.html;

import com.syrenix.ui.StringUtils;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.SourceExpressionElement;

/** frame runtime element support. */

public final class FrameWriter extends SourceExpressionElement {

public FrameWriter(HtmlPageGenerator parent) {

	super(parent);
	}


public void applyLevel(GeneratorContext context, int level) {

	StringBuffer tag = new StringBuffer();
	tag.append(StringUtils.repeat("\t", level));
	tag.append("<FRAME");
	// When source is empty the frame points at the runtime context's file name, so SRC is always
	// present; NAME is added only for a non-empty name.
	StringUtils.substitutePlaceholder(tag, " SRC=\"%1%\"",
			source.length() > 0 ? source :
				context.getRuntimeContext().getFileName());
	
	if (name.length() > 0) StringUtils.substitutePlaceholder(
		tag, " NAME=\"%1%\"", name);
		
	tag.append('>');
	context.writeRaw(tag.toString());
	}

	}
