/*
 * Stand-in for the old com.sun.javadoc doclet API, which JDK 17 no longer has: a primitive type, void, or a type no class stands for.
 */
package com.sun.javadoc;

final class PrimitiveTypeImpl implements Type {
	private final String name;

	PrimitiveTypeImpl(String name) {
		this.name = name;
	}

	public AnnotationTypeDoc asAnnotationTypeDoc() { return null; }
	public ClassDoc asClassDoc() { return null; }
	public ParameterizedType asParameterizedType() { return null; }
	public TypeVariable asTypeVariable() { return null; }
	public WildcardType asWildcardType() { return null; }
	public String dimension() { return ""; }
	public boolean isPrimitive() { return true; }
	public String qualifiedTypeName() { return name; }
	public String simpleTypeName() { return name; }
	public String typeName() { return name; }

	public String toString() { return name; }
}
