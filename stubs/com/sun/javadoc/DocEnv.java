/*
 * Stand-in for the old com.sun.javadoc doclet API, which JDK 17 no longer has: the shared state of
 * one javadoc run (the new API's DocletEnvironment) and the factory that gives each
 * javax.lang.model element one Doc object, so that callers may compare Docs by identity.
 */
package com.sun.javadoc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.ArrayType;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.Elements;
import javax.lang.model.util.Types;
import javax.tools.Diagnostic;

import com.sun.source.util.DocTrees;

import jdk.javadoc.doclet.DocletEnvironment;
import jdk.javadoc.doclet.Reporter;

final class DocEnv {
	final DocletEnvironment env;
	final DocTrees trees;
	final Elements elements;
	final Types types;
	final Reporter reporter;
	final String[][] options;

	private final Map<Element, ElementDoc> docs = new HashMap<>();

	DocEnv(DocletEnvironment env, Reporter reporter, String[][] options) {
		this.env = env;
		this.trees = env.getDocTrees();
		this.elements = env.getElementUtils();
		this.types = env.getTypeUtils();
		this.reporter = reporter;
		this.options = options;
	}

	/** Notices go plainly to javadoc's standard output; warnings and errors through its reporter. */
	void print(Diagnostic.Kind kind, String msg) {
		if (reporter != null && kind == Diagnostic.Kind.NOTE) {
			java.io.PrintWriter out = reporter.getStandardWriter();
			out.println(msg);
			out.flush();
		} else if (reporter != null)
			reporter.print(kind, msg);
		else
			(kind == Diagnostic.Kind.ERROR ? System.err : System.out).println(msg);
	}

	boolean isIncluded(Element e) {
		return e != null && env.isIncluded(e);
	}

	/**
	 * Whether a filtered member list (methods(true) and the like) shows a member: the members the
	 * run includes; for a class outside the run (e.g. java.lang.Object), its public and protected
	 * members.
	 */
	boolean passesFilter(Element e) {
		if (env.isIncluded(e))
			return true;
		Element owner = e.getEnclosingElement();
		return owner != null && !env.isIncluded(owner)
			&& (e.getModifiers().contains(javax.lang.model.element.Modifier.PUBLIC)
				|| e.getModifiers().contains(javax.lang.model.element.Modifier.PROTECTED));
	}

	/** The one Doc of an element, made on first use; null for a null element or a module. */
	ElementDoc doc(Element e) {
		if (e == null)
			return null;
		ElementDoc d = docs.get(e);
		if (d == null) {
			switch (e.getKind()) {
			case PACKAGE:
				d = new PackageDocImpl(this, (PackageElement) e);
				break;
			case CLASS: case INTERFACE: case ENUM: case RECORD:
				d = new ClassDocImpl(this, (TypeElement) e);
				break;
			case ANNOTATION_TYPE:
				d = new AnnotationTypeDocImpl(this, (TypeElement) e);
				break;
			case FIELD: case ENUM_CONSTANT:
				d = new FieldDocImpl(this, e);
				break;
			case CONSTRUCTOR:
				d = new ConstructorDocImpl(this, (ExecutableElement) e);
				break;
			case METHOD:
				d = e.getEnclosingElement().getKind() == ElementKind.ANNOTATION_TYPE
					? new AnnotationTypeElementDocImpl(this, (ExecutableElement) e)
					: new MethodDocImpl(this, (ExecutableElement) e);
				break;
			default:
				return null;
			}
			docs.put(e, d);
		}
		return d;
	}

	ClassDoc classDoc(Element e) {
		return (e instanceof TypeElement) ? (ClassDoc) doc(e) : null;
	}

	PackageDoc packageDoc(Element e) {
		return (e instanceof PackageElement) ? (PackageDoc) doc(e) : null;
	}

	/** The Type of a type mirror: the ClassDoc itself for a plain class type. */
	Type type(TypeMirror t) {
		if (t == null)
			return null;
		switch (t.getKind()) {
		case DECLARED:
		case ERROR: {
			DeclaredType dt = (DeclaredType) t;
			ClassDoc cd = classDoc(dt.asElement());
			if (cd == null)
				return new PrimitiveTypeImpl(t.toString());
			if (!dt.getTypeArguments().isEmpty())
				return new ParameterizedTypeImpl(this, dt);
			return cd;
		}
		case ARRAY: {
			int dims = 0;
			TypeMirror c = t;
			while (c.getKind() == TypeKind.ARRAY) {
				c = ((ArrayType) c).getComponentType();
				dims++;
			}
			return new ArrayTypeImpl(type(c), dims);
		}
		case TYPEVAR:
			return new TypeVariableImpl(this, (javax.lang.model.type.TypeVariable) t);
		case WILDCARD:
			return new WildcardTypeImpl(this, (javax.lang.model.type.WildcardType) t);
		default:
			return new PrimitiveTypeImpl(t.toString());
		}
	}

	Type[] types(Collection<? extends TypeMirror> ts) {
		List<Type> list = new ArrayList<>();
		for (TypeMirror t : ts) {
			Type x = type(t);
			if (x != null)
				list.add(x);
		}
		return list.toArray(new Type[0]);
	}

	ClassDoc[] classDocs(Collection<? extends TypeMirror> ts) {
		List<ClassDoc> list = new ArrayList<>();
		for (TypeMirror t : ts) {
			ClassDoc cd = (t instanceof DeclaredType) ? classDoc(((DeclaredType) t).asElement()) : null;
			if (cd != null)
				list.add(cd);
		}
		return list.toArray(new ClassDoc[0]);
	}

	/**
	 * A type as text: qualified or with simple names (a nested class keeps its enclosing
	 * classes), with type arguments and array dimensions; a last varargs array ends in "...".
	 */
	String typeString(TypeMirror t, boolean qualified, boolean varargs) {
		switch (t.getKind()) {
		case ARRAY: {
			String c = typeString(((ArrayType) t).getComponentType(), qualified, false);
			return c + (varargs ? "..." : "[]");
		}
		case DECLARED: {
			DeclaredType dt = (DeclaredType) t;
			TypeElement te = (TypeElement) dt.asElement();
			StringBuilder sb = new StringBuilder(qualified ? te.getQualifiedName().toString() : nestedName(te));
			List<? extends TypeMirror> args = dt.getTypeArguments();
			if (!args.isEmpty()) {
				sb.append('<');
				for (int i = 0; i < args.size(); i++) {
					if (i > 0)
						sb.append(',');
					sb.append(typeString(args.get(i), qualified, false));
				}
				sb.append('>');
			}
			return sb.toString();
		}
		case WILDCARD: {
			javax.lang.model.type.WildcardType w = (javax.lang.model.type.WildcardType) t;
			if (w.getExtendsBound() != null)
				return "? extends " + typeString(w.getExtendsBound(), qualified, false);
			if (w.getSuperBound() != null)
				return "? super " + typeString(w.getSuperBound(), qualified, false);
			return "?";
		}
		default:
			return t.toString();
		}
	}

	/** The name of a class within its package: "Outer.Inner". */
	static String nestedName(TypeElement te) {
		String name = te.getSimpleName().toString();
		for (Element e = te.getEnclosingElement(); e instanceof TypeElement; e = e.getEnclosingElement())
			name = ((TypeElement) e).getSimpleName() + "." + name;
		return name;
	}

	/** The class or interface that encloses an element, or null for a top-level one. */
	static TypeElement enclosingClass(Element e) {
		for (Element p = e.getEnclosingElement(); p != null; p = p.getEnclosingElement()) {
			if (p instanceof TypeElement)
				return (TypeElement) p;
			if (p instanceof PackageElement)
				return null;
		}
		return null;
	}
}
