/*
 * Writes one indented FRAME tag line whose src is the resolved path, or the current output file
 * name when that path is empty; the name attribute is written only when the name is non-empty.
 */
package com.syrenix.html;

import com.syrenix.render.QueryContext;
import com.syrenix.render.SourceExpressionNode;
import com.syrenix.ui.StringUtils;

/**
 * Implements '<FRAME>' HTML element.
 */
public final class FrameElement extends SourceExpressionNode
{

    public FrameElement(HtmlDocument parent)
    {
		super(parent);
	}

    public void setLevel(QueryContext io, int level)
    {
		StringBuffer buf = new StringBuffer();
		buf.append(StringUtils.repeat("\t", level));
		buf.append("<FRAME");
		String src = resolvedPath.length() > 0 ? resolvedPath : io.getOutputInfo().getFileName(); 
		StringUtils.substitutePlaceholder(buf, " src=\"%1%\"", src);
		if(name.length() > 0) StringUtils.substitutePlaceholder(buf, " name=\"%1%\"", name);
		buf.append('>');
		io.writeLine(buf.toString());
    }
}
