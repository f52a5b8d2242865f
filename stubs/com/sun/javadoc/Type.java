/*
 * Stand-in for the old com.sun.javadoc doclet API, which JDK 17 no longer has: only the types and
 * members that SyreNix's doclet code calls. The objects are built over the JDK's own javadoc tool
 * (javax.lang.model and DocTrees) by DocletBridge, a doclet of the new jdk.javadoc.doclet API.
 */
package com.sun.javadoc;

public interface Type {
	AnnotationTypeDoc asAnnotationTypeDoc();
	/** The class of this type (of its element type for an array), or null for a primitive. */
	ClassDoc asClassDoc();
	ParameterizedType asParameterizedType();
	TypeVariable asTypeVariable();
	WildcardType asWildcardType();
	/** The dimensions of an array type, e.g. "[][]", else "". */
	String dimension();
	boolean isPrimitive();
	/** The qualified name, without dimensions and type arguments. */
	String qualifiedTypeName();
	/** The simple name, without enclosing classes, dimensions and type arguments. */
	String simpleTypeName();
	/** The unqualified name (with enclosing classes), without dimensions and type arguments. */
	String typeName();
}
