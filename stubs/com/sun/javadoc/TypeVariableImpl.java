/*
 * Stand-in for the old com.sun.javadoc doclet API, which JDK 17 no longer has: a type variable, e.g. the T of List<T>.
 */
package com.sun.javadoc;

import javax.lang.model.element.Element;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;

final class TypeVariableImpl implements TypeVariable {
	private final DocEnv env;
	private final javax.lang.model.type.TypeVariable type;

	TypeVariableImpl(DocEnv env, javax.lang.model.type.TypeVariable type) {
		this.env = env;
		this.type = type;
	}

	private String name() {
		return type.asElement().getSimpleName().toString();
	}

	public AnnotationTypeDoc asAnnotationTypeDoc() { return null; }
	/** The class of the first bound (Object when unbounded). */
	public ClassDoc asClassDoc() {
		Type[] b = bounds();
		return b.length > 0 ? b[0].asClassDoc() : env.classDoc(env.elements.getTypeElement("java.lang.Object"));
	}
	public ParameterizedType asParameterizedType() { return null; }
	public TypeVariable asTypeVariable() { return this; }
	public WildcardType asWildcardType() { return null; }
	public String dimension() { return ""; }
	public boolean isPrimitive() { return false; }
	public String qualifiedTypeName() { return name(); }
	public String simpleTypeName() { return name(); }
	public String typeName() { return name(); }

	/** The declared bounds; none for an unbounded variable (bound Object). */
	public Type[] bounds() {
		TypeMirror upper = type.getUpperBound();
		java.util.List<TypeMirror> list = new java.util.ArrayList<>();
		if (upper.getKind() == TypeKind.INTERSECTION)
			list.addAll(((javax.lang.model.type.IntersectionType) upper).getBounds());
		else if (!upper.toString().equals("java.lang.Object"))
			list.add(upper);
		return env.types(list);
	}

	public ProgramElementDoc owner() {
		Element generic = ((javax.lang.model.element.TypeParameterElement) type.asElement()).getGenericElement();
		Doc d = env.doc(generic);
		return (d instanceof ProgramElementDoc) ? (ProgramElementDoc) d : null;
	}

	public String toString() {
		return name();
	}
}
