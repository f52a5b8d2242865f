/*
 * Stand-in for the old com.sun.javadoc doclet API, which JDK 17 no longer has: only the types and
 * members that SyreNix's doclet code calls. The objects are built over the JDK's own javadoc tool
 * (javax.lang.model and DocTrees) by DocletBridge, a doclet of the new jdk.javadoc.doclet API.
 */
package com.sun.javadoc;

public interface PackageDoc extends Doc {
	/** The included classes of the package, nested ones too. */
	ClassDoc[] allClasses();
	ClassDoc[] allClasses(boolean filter);
	AnnotationTypeDoc[] annotationTypes();
	AnnotationDesc[] annotations();
	ClassDoc[] enums();
	ClassDoc[] errors();
	ClassDoc[] exceptions();
	/** A class of this package by its name within the package, or null. */
	ClassDoc findClass(String className);
	ClassDoc[] interfaces();
	ClassDoc[] ordinaryClasses();
}
