/*
 * Stand-in for the old com.sun.javadoc doclet API, which JDK 17 no longer has: only the types and
 * members that SyreNix's doclet code calls. The objects are built over the JDK's own javadoc tool
 * (javax.lang.model and DocTrees) by DocletBridge, a doclet of the new jdk.javadoc.doclet API.
 */
package com.sun.javadoc;

public interface SourcePosition {
	/** The source file, or null. */
	java.io.File file();
	/** The line, from 1, or 0 when not known. */
	int line();
	/** The column, from 1, or 0 when not known. */
	int column();
}
