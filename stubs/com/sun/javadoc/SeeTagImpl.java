/*
 * Stand-in for the old com.sun.javadoc doclet API, which JDK 17 no longer has: an @see tag or an
 * inline {@link}/{@linkplain} tag, whose reference ("pkg.Class#member(args)") is resolved from
 * the holder's point of view.
 */
package com.sun.javadoc;

import java.util.List;

import com.sun.source.doctree.DocTree;

final class SeeTagImpl extends TagImpl implements SeeTag {
	/** The reference as written, or null for a quoted string or an HTML link. */
	private final String reference;
	private final String label;

	SeeTagImpl(Doc holder, String name, String text, String reference, String label,
			List<? extends DocTree> body) {
		super(holder, name, "@see", text, body);
		this.reference = reference;
		this.label = label;
	}

	public String label() { return label; }

	private String classPart() {
		if (reference == null)
			return null;
		int i = reference.indexOf('#');
		return (i >= 0 ? reference.substring(0, i) : reference).trim();
	}

	public String referencedMemberName() {
		if (reference == null)
			return null;
		int i = reference.indexOf('#');
		return i >= 0 ? reference.substring(i + 1).trim() : null;
	}

	public String referencedClassName() {
		ClassDoc cd = referencedClass();
		if (cd != null)
			return cd.qualifiedName();
		String c = classPart();
		return (c == null || c.length() == 0) ? null : c;
	}

	public ClassDoc referencedClass() {
		String c = classPart();
		if (c == null)
			return null;
		if (c.length() == 0)
			return holderClass(holder);
		return resolveClass(holder, c);
	}

	public PackageDoc referencedPackage() {
		ClassDoc cd = referencedClass();
		if (cd != null)
			return cd.containingPackage();
		String c = classPart();
		if (c == null || c.length() == 0 || !(holder instanceof ElementDoc))
			return null;
		DocEnv env = ((ElementDoc) holder).env;
		return env.packageDoc(env.elements.getPackageElement(c));
	}

	public MemberDoc referencedMember() {
		String m = referencedMemberName();
		ClassDoc cd = referencedClass();
		if (m == null || m.length() == 0 || cd == null)
			return null;
		int p = m.indexOf('(');
		String name = (p >= 0 ? m.substring(0, p) : m).trim();
		String[] args = null;
		if (p >= 0) {
			String inner = m.substring(p + 1, m.lastIndexOf(')') > p ? m.lastIndexOf(')') : m.length()).trim();
			args = inner.length() == 0 ? new String[0] : inner.split(",");
		}
		if (args == null) {
			for (FieldDoc f : cd.fields(false))
				if (f.name().equals(name))
					return f;
			for (FieldDoc f : cd.enumConstants())
				if (f.name().equals(name))
					return f;
		}
		ExecutableMemberDoc[] candidates = name.equals(cd.name()) || name.equals(cd.simpleTypeName())
			? cd.constructors(false) : cd.methods(false);
		for (ExecutableMemberDoc e : candidates) {
			if (!(e instanceof ConstructorDoc) && !e.name().equals(name))
				continue;
			if (args == null || sameParameters(e.parameters(), args))
				return e;
		}
		return null;
	}

	/** True when the written parameter types name the parameters' types (simply or qualified). */
	private static boolean sameParameters(Parameter[] params, String[] args) {
		if (params.length != args.length)
			return false;
		for (int i = 0; i < args.length; i++) {
			String a = args[i].trim();
			int sp = a.indexOf(' ');
			if (sp > 0)
				a = a.substring(0, sp);
			a = a.replace("...", "[]");
			Type t = params[i].type();
			String dim = t.dimension();
			if (params[i].typeName().endsWith("..."))
				dim = dim.substring(0, Math.max(0, dim.length() - 2)) + "[]";
			if (!a.equals(t.qualifiedTypeName() + dim) && !a.equals(t.typeName() + dim)
					&& !a.equals(t.simpleTypeName() + dim))
				return false;
		}
		return true;
	}

	/** The class of a holder: itself, or the class that declares it. */
	static ClassDoc holderClass(Doc holder) {
		if (holder instanceof ClassDoc)
			return (ClassDoc) holder;
		if (holder instanceof ProgramElementDoc)
			return ((ProgramElementDoc) holder).containingClass();
		return null;
	}

	/** A class name as the holder's source would resolve it, or null. */
	static ClassDoc resolveClass(Doc holder, String name) {
		if (name == null || name.length() == 0)
			return null;
		ClassDoc hc = holderClass(holder);
		if (hc != null)
			return hc.findClass(name);
		if (holder instanceof PackageDoc) {
			ClassDoc cd = ((PackageDoc) holder).findClass(name);
			if (cd != null)
				return cd;
		}
		if (holder instanceof ElementDoc) {
			DocEnv env = ((ElementDoc) holder).env;
			return env.classDoc(env.elements.getTypeElement(name));
		}
		return null;
	}
}
