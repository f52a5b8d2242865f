/*
 * Stand-in for the old com.sun.javadoc doclet API, which JDK 17 no longer has: only the types and
 * members that SyreNix's doclet code calls. The objects are built over the JDK's own javadoc tool
 * (javax.lang.model and DocTrees) by DocletBridge, a doclet of the new jdk.javadoc.doclet API.
 */
package com.sun.javadoc;

public interface ClassDoc extends ProgramElementDoc, Type {
	/** The included constructors. */
	ConstructorDoc[] constructors();
	/** The constructors: the included ones only when filter is true. */
	ConstructorDoc[] constructors(boolean filter);
	boolean definesSerializableFields();
	FieldDoc[] enumConstants();
	FieldDoc[] fields();
	FieldDoc[] fields(boolean filter);
	/** Finds a class by a name as it would be resolved in this class's source. */
	ClassDoc findClass(String className);
	ClassDoc[] importedClasses();
	PackageDoc[] importedPackages();
	ClassDoc[] innerClasses();
	ClassDoc[] innerClasses(boolean filter);
	Type[] interfaceTypes();
	ClassDoc[] interfaces();
	boolean isAbstract();
	boolean isExternalizable();
	boolean isSerializable();
	MethodDoc[] methods();
	MethodDoc[] methods(boolean filter);
	FieldDoc[] serializableFields();
	MethodDoc[] serializationMethods();
	/** True when this class is cd or extends it (directly or not). */
	boolean subclassOf(ClassDoc cd);
	ClassDoc superclass();
	Type superclassType();
	ParamTag[] typeParamTags();
	TypeVariable[] typeParameters();
}
