/*
 * Stand-in for the old com.sun.javadoc doclet API, which JDK 17 no longer has: only the types and
 * members that SyreNix's doclet code calls. The objects are built over the JDK's own javadoc tool
 * (javax.lang.model and DocTrees) by DocletBridge, a doclet of the new jdk.javadoc.doclet API.
 */
package com.sun.javadoc;

public interface RootDoc extends Doc, DocErrorReporter {
	/** A class by its qualified name, or null. */
	ClassDoc classNamed(String qualifiedName);
	/** The included classes and interfaces, nested ones too. */
	ClassDoc[] classes();
	/** The doclet's options, each as its name followed by its values. */
	String[][] options();
	PackageDoc packageNamed(String name);
	ClassDoc[] specifiedClasses();
	PackageDoc[] specifiedPackages();
}
