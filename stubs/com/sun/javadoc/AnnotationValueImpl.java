/*
 * Stand-in for the old com.sun.javadoc doclet API, which JDK 17 no longer has: the value of an annotation element.
 */
package com.sun.javadoc;

import java.util.List;

import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.SimpleAnnotationValueVisitor9;

final class AnnotationValueImpl implements AnnotationValue {
	private final DocEnv env;
	private final javax.lang.model.element.AnnotationValue value;

	AnnotationValueImpl(DocEnv env, javax.lang.model.element.AnnotationValue value) {
		this.env = env;
		this.value = value;
	}

	public Object value() {
		return value.accept(new SimpleAnnotationValueVisitor9<Object, Void>() {
			protected Object defaultAction(Object o, Void p) {
				return o;
			}
			public Object visitType(TypeMirror t, Void p) {
				return env.type(t);
			}
			public Object visitEnumConstant(VariableElement c, Void p) {
				return env.doc(c);
			}
			public Object visitAnnotation(AnnotationMirror a, Void p) {
				return new AnnotationDescImpl(env, a);
			}
			public Object visitArray(List<? extends javax.lang.model.element.AnnotationValue> vals, Void p) {
				AnnotationValue[] result = new AnnotationValue[vals.size()];
				for (int i = 0; i < result.length; i++)
					result[i] = new AnnotationValueImpl(env, vals.get(i));
				return result;
			}
		}, null);
	}

	public String toString() {
		return value.toString();
	}
}
