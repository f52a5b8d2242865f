/*
 * Stand-in for the old com.sun.javadoc doclet API, which JDK 17 no longer has: the Doc of a field, method or constructor.
 */
package com.sun.javadoc;

import javax.lang.model.element.Element;
import javax.lang.model.util.Elements;

abstract class MemberDocImpl extends ProgramElementDocImpl implements MemberDoc {

	MemberDocImpl(DocEnv env, Element element) {
		super(env, element);
	}

	/** True for members that the source does not declare (e.g. a default constructor). */
	public boolean isSynthetic() {
		return env.elements.getOrigin(element) != Elements.Origin.EXPLICIT;
	}
}
