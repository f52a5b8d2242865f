/*
 * Stand-in for the old com.sun.javadoc doclet API, which JDK 17 no longer has: only the types and
 * members that SyreNix's doclet code calls. The objects are built over the JDK's own javadoc tool
 * (javax.lang.model and DocTrees) by DocletBridge, a doclet of the new jdk.javadoc.doclet API.
 */
package com.sun.javadoc;

public interface ExecutableMemberDoc extends MemberDoc {
	/** The parameter types with simple names, e.g. "(int, String)". */
	String flatSignature();
	boolean isNative();
	boolean isSynchronized();
	boolean isVarArgs();
	ParamTag[] paramTags();
	Parameter[] parameters();
	/** The parameter types with qualified names, e.g. "(int, java.lang.String)". */
	String signature();
	Type[] thrownExceptionTypes();
	ClassDoc[] thrownExceptions();
	ThrowsTag[] throwsTags();
	ParamTag[] typeParamTags();
	TypeVariable[] typeParameters();
}
