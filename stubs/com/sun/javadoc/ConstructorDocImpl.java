/*
 * Stand-in for the old com.sun.javadoc doclet API, which JDK 17 no longer has: the Doc of a constructor.
 */
package com.sun.javadoc;

import javax.lang.model.element.ExecutableElement;

final class ConstructorDocImpl extends ExecutableDocImpl implements ConstructorDoc {

	ConstructorDocImpl(DocEnv env, ExecutableElement exec) {
		super(env, exec);
	}

	public boolean isConstructor() { return true; }

	/** The simple name of the class. */
	public String name() {
		return exec.getEnclosingElement().getSimpleName().toString();
	}
}
