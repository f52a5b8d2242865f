/*
 * Stand-in for the old com.sun.javadoc doclet API, which JDK 17 no longer has: only the types and
 * members that SyreNix's doclet code calls. The objects are built over the JDK's own javadoc tool
 * (javax.lang.model and DocTrees) by DocletBridge, a doclet of the new jdk.javadoc.doclet API.
 */
package com.sun.javadoc;

public interface ProgramElementDoc extends Doc {
	AnnotationDesc[] annotations();
	/** The class that declares this item, or null for a top-level class. */
	ClassDoc containingClass();
	PackageDoc containingPackage();
	boolean isFinal();
	boolean isPackagePrivate();
	boolean isPrivate();
	boolean isProtected();
	boolean isPublic();
	boolean isStatic();
	/** The modifiers as java.lang.reflect.Modifier bits. */
	int modifierSpecifier();
	/** The modifiers as source text, e.g. "public static final". */
	String modifiers();
	String qualifiedName();
}
