/*
 * Stand-in for the old com.sun.javadoc doclet API, which JDK 17 no longer has: the root of one javadoc run: the classes and packages it documents,
 * the doclet's options and the tool's message reporter.
 */
package com.sun.javadoc;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.lang.model.element.Element;
import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.util.ElementFilter;
import javax.tools.Diagnostic;

final class RootDocImpl implements RootDoc {
	private final DocEnv env;

	RootDocImpl(DocEnv env) {
		this.env = env;
	}

	public String[][] options() {
		String[][] copy = new String[env.options.length][];
		for (int i = 0; i < copy.length; i++)
			copy[i] = env.options[i].clone();
		return copy;
	}

	/** The included classes and interfaces, nested ones too, in the tool's order. */
	public ClassDoc[] classes() {
		Set<ClassDoc> set = new LinkedHashSet<>();
		for (TypeElement t : ElementFilter.typesIn(env.env.getIncludedElements()))
			set.add(env.classDoc(t));
		return set.toArray(new ClassDoc[0]);
	}

	/** The classes named on the command line (as source files or class names). */
	public ClassDoc[] specifiedClasses() {
		Set<ClassDoc> set = new LinkedHashSet<>();
		for (Element e : env.env.getSpecifiedElements()) {
			if (e instanceof TypeElement)
				set.add(env.classDoc(e));
		}
		return set.toArray(new ClassDoc[0]);
	}

	/** The packages named on the command line. */
	public PackageDoc[] specifiedPackages() {
		Set<PackageDoc> set = new LinkedHashSet<>();
		for (Element e : env.env.getSpecifiedElements()) {
			if (e instanceof PackageElement)
				set.add(env.packageDoc(e));
		}
		return set.toArray(new PackageDoc[0]);
	}

	public ClassDoc classNamed(String qualifiedName) {
		return env.classDoc(env.elements.getTypeElement(qualifiedName));
	}

	public PackageDoc packageNamed(String name) {
		return env.packageDoc(env.elements.getPackageElement(name));
	}

	public void printError(String msg) { env.print(Diagnostic.Kind.ERROR, msg); }
	public void printWarning(String msg) { env.print(Diagnostic.Kind.WARNING, msg); }
	public void printNotice(String msg) { env.print(Diagnostic.Kind.NOTE, msg); }

	//--- Doc: the root has no comment of its own

	public String commentText() { return ""; }
	public Tag[] firstSentenceTags() { return new Tag[0]; }
	public String getRawCommentText() { return ""; }
	public Tag[] inlineTags() { return new Tag[0]; }
	public boolean isAnnotationType() { return false; }
	public boolean isAnnotationTypeElement() { return false; }
	public boolean isClass() { return false; }
	public boolean isConstructor() { return false; }
	public boolean isEnum() { return false; }
	public boolean isEnumConstant() { return false; }
	public boolean isError() { return false; }
	public boolean isException() { return false; }
	public boolean isField() { return false; }
	public boolean isIncluded() { return false; }
	public boolean isInterface() { return false; }
	public boolean isMethod() { return false; }
	public boolean isOrdinaryClass() { return false; }
	public String name() { return ""; }
	public SourcePosition position() { return null; }
	public SeeTag[] seeTags() { return new SeeTag[0]; }
	public Tag[] tags() { return new Tag[0]; }
	public Tag[] tags(String tagname) { return new Tag[0]; }
}
