/*
 * Stand-in for the old com.sun.javadoc doclet API, which JDK 17 no longer has: a parameter of a method or constructor.
 */
package com.sun.javadoc;

import javax.lang.model.element.VariableElement;

final class ParameterImpl implements Parameter {
	private final DocEnv env;
	private final VariableElement param;
	private final boolean varargs;

	ParameterImpl(DocEnv env, VariableElement param, boolean varargs) {
		this.env = env;
		this.param = param;
		this.varargs = varargs;
	}

	public AnnotationDesc[] annotations() {
		return AnnotationDescImpl.of(env, param.getAnnotationMirrors());
	}

	public String name() {
		return param.getSimpleName().toString();
	}

	public Type type() {
		return env.type(param.asType());
	}

	/** The qualified type with its dimensions ("..." for a varargs parameter). */
	public String typeName() {
		return env.typeString(param.asType(), true, varargs);
	}

	public String toString() {
		return typeName() + " " + name();
	}
}
