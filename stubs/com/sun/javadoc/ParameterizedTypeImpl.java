/*
 * Stand-in for the old com.sun.javadoc doclet API, which JDK 17 no longer has: a class type with type arguments, e.g. List<String>.
 */
package com.sun.javadoc;

import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;

final class ParameterizedTypeImpl implements ParameterizedType {
	private final DocEnv env;
	private final DeclaredType type;
	private final ClassDoc cls;

	ParameterizedTypeImpl(DocEnv env, DeclaredType type) {
		this.env = env;
		this.type = type;
		this.cls = env.classDoc(type.asElement());
	}

	public AnnotationTypeDoc asAnnotationTypeDoc() { return null; }
	public ClassDoc asClassDoc() { return cls; }
	public ParameterizedType asParameterizedType() { return this; }
	public TypeVariable asTypeVariable() { return null; }
	public WildcardType asWildcardType() { return null; }
	public String dimension() { return ""; }
	public boolean isPrimitive() { return false; }
	public String qualifiedTypeName() { return cls.qualifiedTypeName(); }
	public String simpleTypeName() { return cls.simpleTypeName(); }
	public String typeName() { return cls.typeName(); }

	public Type[] typeArguments() {
		return env.types(type.getTypeArguments());
	}

	/** The enclosing type of an inner (non-static) class type, or null. */
	public Type containingType() {
		TypeMirror outer = type.getEnclosingType();
		// A static nested class type gets null here, because javax.lang.model gives its enclosing
		// type the kind NONE; the old com.sun.javadoc API gave the declaring class there instead.
		return (outer != null && outer.getKind() == TypeKind.DECLARED) ? env.type(outer) : null;
	}

	/** The superclass with this type's arguments put in. */
	public Type superclassType() {
		if (cls.isInterface())
			return null;
		for (TypeMirror t : env.types.directSupertypes(type)) {
			if (t.getKind() == TypeKind.DECLARED
					&& !((DeclaredType) t).asElement().getKind().isInterface())
				return env.type(t);
		}
		return null;
	}

	public Type[] interfaceTypes() {
		java.util.List<TypeMirror> list = new java.util.ArrayList<>();
		for (TypeMirror t : env.types.directSupertypes(type)) {
			if (t.getKind() == TypeKind.DECLARED && ((DeclaredType) t).asElement().getKind().isInterface())
				list.add(t);
		}
		return env.types(list);
	}

	public String toString() {
		return env.typeString(type, true, false);
	}
}
