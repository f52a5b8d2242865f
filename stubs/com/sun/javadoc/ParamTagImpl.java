/*
 * Stand-in for the old com.sun.javadoc doclet API, which JDK 17 no longer has: an @param tag.
 */
package com.sun.javadoc;

import java.util.List;

import com.sun.source.doctree.DocTree;

final class ParamTagImpl extends TagImpl implements ParamTag {
	private final String parameterName;
	private final String parameterComment;
	private final boolean typeParameter;

	ParamTagImpl(Doc holder, String name, String text, String parameterName, String parameterComment,
			boolean typeParameter, List<? extends DocTree> body) {
		super(holder, name, "@param", text, body);
		this.parameterName = parameterName;
		this.parameterComment = parameterComment;
		this.typeParameter = typeParameter;
	}

	public String parameterName() { return parameterName; }
	public String parameterComment() { return parameterComment; }
	public boolean isTypeParameter() { return typeParameter; }
}
