/*
 * Stand-in for the old com.sun.javadoc doclet API, which JDK 17 no longer has: one annotation on a declaration.
 */
package com.sun.javadoc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.ExecutableElement;

final class AnnotationDescImpl implements AnnotationDesc {
	private final DocEnv env;
	private final AnnotationMirror mirror;

	AnnotationDescImpl(DocEnv env, AnnotationMirror mirror) {
		this.env = env;
		this.mirror = mirror;
	}

	static AnnotationDesc[] of(DocEnv env, List<? extends AnnotationMirror> mirrors) {
		List<AnnotationDesc> list = new ArrayList<>();
		for (AnnotationMirror m : mirrors)
			list.add(new AnnotationDescImpl(env, m));
		return list.toArray(new AnnotationDesc[0]);
	}

	/**
	 * Gives null when env.doc yields no AnnotationTypeDoc for the annotation's type, whereas the
	 * javadoc tool always returned the annotation type's doc here.
	 */
	public AnnotationTypeDoc annotationType() {
		Doc d = env.doc(mirror.getAnnotationType().asElement());
		return (d instanceof AnnotationTypeDoc) ? (AnnotationTypeDoc) d : null;
	}

	public ElementValuePair[] elementValues() {
		List<ElementValuePair> list = new ArrayList<>();
		for (Map.Entry<? extends ExecutableElement, ? extends javax.lang.model.element.AnnotationValue> e
				: mirror.getElementValues().entrySet()) {
			final ExecutableElement element = e.getKey();
			final javax.lang.model.element.AnnotationValue value = e.getValue();
			list.add(new ElementValuePair() {
				public AnnotationTypeElementDoc element() {
					Doc d = env.doc(element);
					return (d instanceof AnnotationTypeElementDoc) ? (AnnotationTypeElementDoc) d : null;
				}
				public AnnotationValue value() {
					return new AnnotationValueImpl(env, value);
				}
				public String toString() {
					return element.getSimpleName() + "=" + value;
				}
			});
		}
		return list.toArray(new ElementValuePair[0]);
	}

	public String toString() {
		return mirror.toString();
	}
}
