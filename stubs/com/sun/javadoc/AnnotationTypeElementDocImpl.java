/*
 * Stand-in for the old com.sun.javadoc doclet API, which JDK 17 no longer has: the Doc of an element of an annotation type.
 */
package com.sun.javadoc;

import javax.lang.model.element.ExecutableElement;

final class AnnotationTypeElementDocImpl extends MethodDocImpl implements AnnotationTypeElementDoc {

	AnnotationTypeElementDocImpl(DocEnv env, ExecutableElement exec) {
		super(env, exec);
	}

	public boolean isMethod() { return false; }
	public boolean isAnnotationTypeElement() { return true; }

	public AnnotationValue defaultValue() {
		javax.lang.model.element.AnnotationValue v = exec.getDefaultValue();
		return v != null ? new AnnotationValueImpl(env, v) : null;
	}
}
