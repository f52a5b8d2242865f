/*
 * Stand-in for the old com.sun.javadoc doclet API, which JDK 17 no longer has: only the types and
 * members that SyreNix's doclet code calls. The objects are built over the JDK's own javadoc tool
 * (javax.lang.model and DocTrees) by DocletBridge, a doclet of the new jdk.javadoc.doclet API.
 */
package com.sun.javadoc;

public interface Tag {
	Tag[] firstSentenceTags();
	/** The item whose comment holds this tag. */
	Doc holder();
	Tag[] inlineTags();
	/** The kind of the tag: "@throws" for @exception too, "@see" for {@link}, "Text" for text. */
	String kind();
	/** The name of the tag, with its '@' (e.g. "@param"), or "Text" for plain text. */
	String name();
	SourcePosition position();
	/** The text of the tag after its name. */
	String text();
}
