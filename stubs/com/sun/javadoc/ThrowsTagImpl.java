/*
 * Stand-in for the old com.sun.javadoc doclet API, which JDK 17 no longer has: an @throws or @exception tag.
 */
package com.sun.javadoc;

import java.util.List;

import com.sun.source.doctree.DocTree;

final class ThrowsTagImpl extends TagImpl implements ThrowsTag {
	private final String exceptionName;
	private final String exceptionComment;

	ThrowsTagImpl(Doc holder, String name, String text, String exceptionName, String exceptionComment,
			List<? extends DocTree> body) {
		super(holder, name, "@throws", text, body);
		this.exceptionName = exceptionName;
		this.exceptionComment = exceptionComment;
	}

	public String exceptionName() { return exceptionName; }
	public String exceptionComment() { return exceptionComment; }

	/** The exception class as the holder's source would resolve its name, or null. */
	public ClassDoc exception() {
		return SeeTagImpl.resolveClass(holder, exceptionName);
	}

	public Type exceptionType() {
		return exception();
	}
}
