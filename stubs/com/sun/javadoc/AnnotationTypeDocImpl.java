/*
 * Stand-in for the old com.sun.javadoc doclet API, which JDK 17 no longer has: the Doc of an annotation type.
 */
package com.sun.javadoc;

import java.util.ArrayList;
import java.util.List;

import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.util.ElementFilter;

final class AnnotationTypeDocImpl extends ClassDocImpl implements AnnotationTypeDoc {

	AnnotationTypeDocImpl(DocEnv env, TypeElement type) {
		super(env, type);
	}

	public boolean isAnnotationType() { return true; }
	public boolean isInterface() { return false; }

	public AnnotationTypeDoc asAnnotationTypeDoc() { return this; }

	public AnnotationTypeElementDoc[] elements() {
		List<AnnotationTypeElementDoc> list = new ArrayList<>();
		for (ExecutableElement m : ElementFilter.methodsIn(type.getEnclosedElements()))
			list.add((AnnotationTypeElementDoc) env.doc(m));
		return list.toArray(new AnnotationTypeElementDoc[0]);
	}
}
