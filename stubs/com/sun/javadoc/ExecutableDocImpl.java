/*
 * Stand-in for the old com.sun.javadoc doclet API, which JDK 17 no longer has: the Doc of a method or constructor.
 */
package com.sun.javadoc;

import java.util.ArrayList;
import java.util.List;

import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeParameterElement;
import javax.lang.model.element.VariableElement;

abstract class ExecutableDocImpl extends MemberDocImpl implements ExecutableMemberDoc {
	final ExecutableElement exec;

	ExecutableDocImpl(DocEnv env, ExecutableElement exec) {
		super(env, exec);
		this.exec = exec;
	}

	public boolean isNative() { return exec.getModifiers().contains(Modifier.NATIVE); }
	public boolean isSynchronized() { return exec.getModifiers().contains(Modifier.SYNCHRONIZED); }
	public boolean isVarArgs() { return exec.isVarArgs(); }

	public Parameter[] parameters() {
		List<? extends VariableElement> ps = exec.getParameters();
		Parameter[] result = new Parameter[ps.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = new ParameterImpl(env, ps.get(i), exec.isVarArgs() && i == result.length - 1);
		return result;
	}

	private String signature(boolean qualified) {
		StringBuilder sb = new StringBuilder("(");
		List<? extends VariableElement> ps = exec.getParameters();
		for (int i = 0; i < ps.size(); i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(env.typeString(ps.get(i).asType(), qualified, exec.isVarArgs() && i == ps.size() - 1));
		}
		return sb.append(')').toString();
	}

	public String signature() { return signature(true); }
	public String flatSignature() { return signature(false); }

	public Type[] thrownExceptionTypes() {
		return env.types(exec.getThrownTypes());
	}

	/**
	 * A thrown type that is a type variable is left out here, since only declared types are turned
	 * into ClassDocs; the public API instead gives the ClassDoc of that variable's erasure.
	 */
	public ClassDoc[] thrownExceptions() {
		return env.classDocs(exec.getThrownTypes());
	}

	public ParamTag[] paramTags() {
		List<ParamTag> list = new ArrayList<>();
		for (ParamTag t : tagsOf(ParamTag.class))
			if (!t.isTypeParameter())
				list.add(t);
		return list.toArray(new ParamTag[0]);
	}

	public ParamTag[] typeParamTags() {
		List<ParamTag> list = new ArrayList<>();
		for (ParamTag t : tagsOf(ParamTag.class))
			if (t.isTypeParameter())
				list.add(t);
		return list.toArray(new ParamTag[0]);
	}

	public ThrowsTag[] throwsTags() {
		return tagsOf(ThrowsTag.class);
	}

	public TypeVariable[] typeParameters() {
		List<? extends TypeParameterElement> tps = exec.getTypeParameters();
		TypeVariable[] result = new TypeVariable[tps.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = (TypeVariable) env.type(tps.get(i).asType());
		return result;
	}

	public String toString() {
		return qualifiedName() + flatSignature();
	}
}
