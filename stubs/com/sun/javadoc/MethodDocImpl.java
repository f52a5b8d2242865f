/*
 * Stand-in for the old com.sun.javadoc doclet API, which JDK 17 no longer has: the Doc of a method.
 */
package com.sun.javadoc;

import javax.lang.model.element.Element;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;

class MethodDocImpl extends ExecutableDocImpl implements MethodDoc {

	MethodDocImpl(DocEnv env, ExecutableElement exec) {
		super(env, exec);
	}

	public boolean isMethod() { return true; }

	public boolean isAbstract() {
		return exec.getModifiers().contains(Modifier.ABSTRACT);
	}

	public Type returnType() {
		return env.type(exec.getReturnType());
	}

	/** The superclass type (with arguments) whose class declares the overridden method, or null. */
	public Type overriddenType() {
		TypeElement owner = (TypeElement) exec.getEnclosingElement();
		for (TypeMirror t = owner.getSuperclass(); t.getKind() == TypeKind.DECLARED;) {
			TypeElement sup = (TypeElement) ((DeclaredType) t).asElement();
			for (Element m : sup.getEnclosedElements()) {
				if (m instanceof ExecutableElement && env.elements.overrides(exec, (ExecutableElement) m, owner))
					return env.type(t);
			}
			t = sup.getSuperclass();
		}
		return null;
	}

	/** The method of a superclass (not of an interface) that this method overrides, or null. */
	public MethodDoc overriddenMethod() {
		TypeElement owner = (TypeElement) exec.getEnclosingElement();
		for (TypeMirror t = owner.getSuperclass(); t.getKind() == TypeKind.DECLARED;) {
			TypeElement sup = (TypeElement) ((DeclaredType) t).asElement();
			for (Element m : sup.getEnclosedElements()) {
				if (m instanceof ExecutableElement && env.elements.overrides(exec, (ExecutableElement) m, owner))
					return (MethodDoc) env.doc(m);
			}
			t = sup.getSuperclass();
		}
		return null;
	}

	public ClassDoc overriddenClass() {
		MethodDoc m = overriddenMethod();
		return m != null ? m.containingClass() : null;
	}

	public boolean overrides(MethodDoc meth) {
		if (!(meth instanceof ExecutableDocImpl))
			return false;
		return env.elements.overrides(exec, ((ExecutableDocImpl) meth).exec,
			(TypeElement) exec.getEnclosingElement());
	}
}
