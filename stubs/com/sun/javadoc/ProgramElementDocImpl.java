/*
 * Stand-in for the old com.sun.javadoc doclet API, which JDK 17 no longer has: the Doc of a class or member.
 */
package com.sun.javadoc;

import java.util.Set;

import javax.lang.model.element.Element;
import javax.lang.model.element.Modifier;

abstract class ProgramElementDocImpl extends ElementDoc implements ProgramElementDoc {

	ProgramElementDocImpl(DocEnv env, Element element) {
		super(env, element);
	}

	public AnnotationDesc[] annotations() {
		return AnnotationDescImpl.of(env, element.getAnnotationMirrors());
	}

	public ClassDoc containingClass() {
		return env.classDoc(DocEnv.enclosingClass(element));
	}

	public PackageDoc containingPackage() {
		return env.packageDoc(env.elements.getPackageOf(element));
	}

	private Set<Modifier> mods() {
		return element.getModifiers();
	}

	public boolean isFinal() { return mods().contains(Modifier.FINAL); }
	public boolean isPrivate() { return mods().contains(Modifier.PRIVATE); }
	public boolean isProtected() { return mods().contains(Modifier.PROTECTED); }
	public boolean isPublic() { return mods().contains(Modifier.PUBLIC); }
	public boolean isStatic() { return mods().contains(Modifier.STATIC); }

	public boolean isPackagePrivate() {
		return !isPublic() && !isProtected() && !isPrivate();
	}

	/**
	 * Only an interface type itself loses its implicit abstract bit here. An abstract method
	 * declared in an interface keeps the implicit abstract that javax.lang.model reports, whereas
	 * the old com.sun.javadoc API cleared it for such methods too.
	 */
	public int modifierSpecifier() {
		int m = 0;
		for (Modifier mod : mods()) {
			switch (mod) {
			case PUBLIC: m |= java.lang.reflect.Modifier.PUBLIC; break;
			case PROTECTED: m |= java.lang.reflect.Modifier.PROTECTED; break;
			case PRIVATE: m |= java.lang.reflect.Modifier.PRIVATE; break;
			case ABSTRACT: m |= java.lang.reflect.Modifier.ABSTRACT; break;
			case STATIC: m |= java.lang.reflect.Modifier.STATIC; break;
			case FINAL: m |= java.lang.reflect.Modifier.FINAL; break;
			case TRANSIENT: m |= java.lang.reflect.Modifier.TRANSIENT; break;
			case VOLATILE: m |= java.lang.reflect.Modifier.VOLATILE; break;
			case SYNCHRONIZED: m |= java.lang.reflect.Modifier.SYNCHRONIZED; break;
			case NATIVE: m |= java.lang.reflect.Modifier.NATIVE; break;
			case STRICTFP: m |= java.lang.reflect.Modifier.STRICT; break;
			default: break;
			}
		}
		// an interface's own "abstract" is not written in source
		if (element.getKind().isInterface())
			m &= ~java.lang.reflect.Modifier.ABSTRACT;
		return m;
	}

	public String modifiers() {
		return java.lang.reflect.Modifier.toString(modifierSpecifier());
	}

	public String qualifiedName() {
		ClassDoc c = containingClass();
		return c != null ? c.qualifiedName() + "." + name() : name();
	}

	public String toString() {
		return qualifiedName();
	}
}
