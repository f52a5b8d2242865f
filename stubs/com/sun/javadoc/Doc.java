/*
 * Stand-in for the old com.sun.javadoc doclet API, which JDK 17 no longer has: only the types and
 * members that SyreNix's doclet code calls. The objects are built over the JDK's own javadoc tool
 * (javax.lang.model and DocTrees) by DocletBridge, a doclet of the new jdk.javadoc.doclet API.
 */
package com.sun.javadoc;

public interface Doc {
	/** The main description of the comment, without its block tags. */
	String commentText();
	/** The inline tags of the first sentence of the main description. */
	Tag[] firstSentenceTags();
	/** The comment as written in the source, without delimiters and leading asterisks. */
	String getRawCommentText();
	/** The main description as text and inline tags. */
	Tag[] inlineTags();
	boolean isAnnotationType();
	boolean isAnnotationTypeElement();
	boolean isClass();
	boolean isConstructor();
	boolean isEnum();
	boolean isEnumConstant();
	boolean isError();
	boolean isException();
	boolean isField();
	/** True when the javadoc run documents this item. */
	boolean isIncluded();
	boolean isInterface();
	boolean isMethod();
	boolean isOrdinaryClass();
	/** The unqualified name (for a nested class, with its enclosing classes: "Outer.Inner"). */
	String name();
	/** Where the item is declared, or null when not known. */
	SourcePosition position();
	/** The @see tags of the comment. */
	SeeTag[] seeTags();
	/** All block tags of the comment. */
	Tag[] tags();
	/** The block tags of one name, given with or without its '@'. */
	Tag[] tags(String tagname);
}
