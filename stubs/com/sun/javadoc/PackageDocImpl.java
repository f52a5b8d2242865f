/*
 * Stand-in for the old com.sun.javadoc doclet API, which JDK 17 no longer has: the Doc of a package.
 */
package com.sun.javadoc;

import java.util.ArrayList;
import java.util.List;

import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.util.ElementFilter;

final class PackageDocImpl extends ElementDoc implements PackageDoc {
	private final PackageElement pkg;

	PackageDocImpl(DocEnv env, PackageElement pkg) {
		super(env, pkg);
		this.pkg = pkg;
	}

	/** The qualified name; "" for the unnamed package. */
	public String name() {
		return pkg.isUnnamed() ? "" : pkg.getQualifiedName().toString();
	}

	public AnnotationDesc[] annotations() {
		return AnnotationDescImpl.of(env, pkg.getAnnotationMirrors());
	}

	private void collect(List<? extends TypeElement> types, boolean filter, List<ClassDoc> into) {
		for (TypeElement t : types) {
			if (!filter || env.isIncluded(t))
				into.add(env.classDoc(t));
			collect(ElementFilter.typesIn(t.getEnclosedElements()), filter, into);
		}
	}

	public ClassDoc[] allClasses() { return allClasses(true); }

	/** The classes of the package and their nested classes: the included ones when filter is true. */
	public ClassDoc[] allClasses(boolean filter) {
		List<ClassDoc> list = new ArrayList<>();
		collect(ElementFilter.typesIn(pkg.getEnclosedElements()), filter, list);
		return list.toArray(new ClassDoc[0]);
	}

	private interface Test {
		boolean test(ClassDoc cd);
	}

	private ClassDoc[] included(Test test) {
		List<ClassDoc> list = new ArrayList<>();
		for (ClassDoc cd : allClasses(true))
			if (test.test(cd))
				list.add(cd);
		return list.toArray(new ClassDoc[0]);
	}

	public ClassDoc[] ordinaryClasses() { return included(cd -> cd.isOrdinaryClass()); }
	public ClassDoc[] exceptions() { return included(cd -> cd.isException()); }
	public ClassDoc[] errors() { return included(cd -> cd.isError()); }
	public ClassDoc[] enums() { return included(cd -> cd.isEnum()); }
	public ClassDoc[] interfaces() { return included(cd -> cd.isInterface()); }

	public AnnotationTypeDoc[] annotationTypes() {
		List<AnnotationTypeDoc> list = new ArrayList<>();
		for (ClassDoc cd : allClasses(true))
			if (cd instanceof AnnotationTypeDoc)
				list.add((AnnotationTypeDoc) cd);
		return list.toArray(new AnnotationTypeDoc[0]);
	}

	/** A class by its name within the package ("Outer.Inner" for a nested one), or null. */
	public ClassDoc findClass(String className) {
		String prefix = pkg.isUnnamed() ? "" : pkg.getQualifiedName() + ".";
		return env.classDoc(env.elements.getTypeElement(prefix + className));
	}

	public String toString() {
		return name();
	}
}
