/*
 * Stand-in for the old com.sun.javadoc doclet API, which JDK 17 no longer has: the Doc of a field or enum constant.
 */
package com.sun.javadoc;

import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.VariableElement;

final class FieldDocImpl extends MemberDocImpl implements FieldDoc {

	FieldDocImpl(DocEnv env, Element element) {
		super(env, element);
	}

	public boolean isField() { return element.getKind() == ElementKind.FIELD; }
	public boolean isEnumConstant() { return element.getKind() == ElementKind.ENUM_CONSTANT; }

	public Object constantValue() {
		return ((VariableElement) element).getConstantValue();
	}

	public String constantValueExpression() {
		Object v = constantValue();
		return v != null ? env.elements.getConstantExpression(v) : null;
	}

	public boolean isTransient() { return element.getModifiers().contains(Modifier.TRANSIENT); }
	public boolean isVolatile() { return element.getModifiers().contains(Modifier.VOLATILE); }

	public SerialFieldTag[] serialFieldTags() {
		return tagsOf(SerialFieldTag.class);
	}

	public Type type() {
		return env.type(element.asType());
	}
}
