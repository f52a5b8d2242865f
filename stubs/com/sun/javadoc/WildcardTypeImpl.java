/*
 * Stand-in for the old com.sun.javadoc doclet API, which JDK 17 no longer has: a wildcard type argument, e.g. ? extends Number.
 */
package com.sun.javadoc;

import javax.lang.model.type.TypeMirror;

final class WildcardTypeImpl implements WildcardType {
	private final DocEnv env;
	private final javax.lang.model.type.WildcardType type;

	WildcardTypeImpl(DocEnv env, javax.lang.model.type.WildcardType type) {
		this.env = env;
		this.type = type;
	}

	public AnnotationTypeDoc asAnnotationTypeDoc() { return null; }
	/** The class of the extends bound, else Object. */
	public ClassDoc asClassDoc() {
		TypeMirror b = type.getExtendsBound();
		Type t = b != null ? env.type(b) : null;
		return t != null ? t.asClassDoc() : env.classDoc(env.elements.getTypeElement("java.lang.Object"));
	}
	public ParameterizedType asParameterizedType() { return null; }
	public TypeVariable asTypeVariable() { return null; }
	public WildcardType asWildcardType() { return this; }
	public String dimension() { return ""; }
	public boolean isPrimitive() { return false; }
	public String qualifiedTypeName() { return "?"; }
	public String simpleTypeName() { return "?"; }
	public String typeName() { return "?"; }

	public Type[] extendsBounds() {
		TypeMirror b = type.getExtendsBound();
		return b != null ? new Type[] { env.type(b) } : new Type[0];
	}

	public Type[] superBounds() {
		TypeMirror b = type.getSuperBound();
		return b != null ? new Type[] { env.type(b) } : new Type[0];
	}

	public String toString() {
		return env.typeString(type, true, false);
	}
}
