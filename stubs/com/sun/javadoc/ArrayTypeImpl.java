/*
 * Stand-in for the old com.sun.javadoc doclet API, which JDK 17 no longer has: an array type: its element type with dimensions.
 */
package com.sun.javadoc;

final class ArrayTypeImpl implements Type {
	private final Type component;
	private final String dimension;

	ArrayTypeImpl(Type component, int dims) {
		this.component = component;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < dims; i++)
			sb.append("[]");
		this.dimension = sb.toString();
	}

	public AnnotationTypeDoc asAnnotationTypeDoc() { return component.asAnnotationTypeDoc(); }
	public ClassDoc asClassDoc() { return component.asClassDoc(); }
	public ParameterizedType asParameterizedType() { return component.asParameterizedType(); }
	public TypeVariable asTypeVariable() { return component.asTypeVariable(); }
	public WildcardType asWildcardType() { return component.asWildcardType(); }
	public String dimension() { return dimension; }
	public boolean isPrimitive() { return component.isPrimitive(); }
	public String qualifiedTypeName() { return component.qualifiedTypeName(); }
	public String simpleTypeName() { return component.simpleTypeName(); }
	public String typeName() { return component.typeName(); }

	public String toString() { return component + dimension; }
}
