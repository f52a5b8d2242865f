/*
 * Stand-in for the old com.sun.javadoc doclet API, which JDK 17 no longer has: the Doc of a class,
 * interface, enum or record; a class is also its own plain (argument-free) Type.
 */
package com.sun.javadoc;

import java.util.ArrayList;
import java.util.List;

import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.TypeParameterElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.ElementFilter;

import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.ImportTree;

class ClassDocImpl extends ProgramElementDocImpl implements ClassDoc {
	final TypeElement type;

	ClassDocImpl(DocEnv env, TypeElement type) {
		super(env, type);
		this.type = type;
	}

	//--- kinds

	private boolean isSubtypeOf(String qualifiedName) {
		TypeElement t = env.elements.getTypeElement(qualifiedName);
		return t != null && env.types.isSubtype(env.types.erasure(type.asType()), env.types.erasure(t.asType()));
	}

	public boolean isClass() {
		ElementKind k = type.getKind();
		return k == ElementKind.CLASS || k == ElementKind.ENUM || k == ElementKind.RECORD;
	}
	public boolean isOrdinaryClass() {
		ElementKind k = type.getKind();
		return (k == ElementKind.CLASS || k == ElementKind.RECORD) && !isException() && !isError();
	}
	public boolean isInterface() { return type.getKind() == ElementKind.INTERFACE; }
	public boolean isEnum() { return type.getKind() == ElementKind.ENUM; }
	public boolean isException() {
		return type.getKind() == ElementKind.CLASS && isSubtypeOf("java.lang.Exception");
	}
	public boolean isError() {
		return type.getKind() == ElementKind.CLASS && isSubtypeOf("java.lang.Error");
	}
	public boolean isAbstract() { return type.getModifiers().contains(Modifier.ABSTRACT); }
	public boolean isSerializable() { return isSubtypeOf("java.io.Serializable"); }
	public boolean isExternalizable() { return isSubtypeOf("java.io.Externalizable"); }

	/** "Outer.Inner" for a nested class. */
	public String name() {
		return DocEnv.nestedName(type);
	}

	public String qualifiedName() {
		return type.getQualifiedName().toString();
	}

	//--- Type

	public AnnotationTypeDoc asAnnotationTypeDoc() { return null; }
	public ClassDoc asClassDoc() { return this; }
	public ParameterizedType asParameterizedType() { return null; }
	public TypeVariable asTypeVariable() { return null; }
	public WildcardType asWildcardType() { return null; }
	public String dimension() { return ""; }
	public boolean isPrimitive() { return false; }
	public String qualifiedTypeName() { return qualifiedName(); }
	public String simpleTypeName() { return type.getSimpleName().toString(); }
	public String typeName() { return name(); }

	//--- members

	private <T> List<T> members(ElementKind kind, boolean filter, Class<T> cls) {
		List<T> list = new ArrayList<>();
		for (Element e : type.getEnclosedElements()) {
			if (e.getKind() != kind || (filter && !env.passesFilter(e)))
				continue;
			Doc d = env.doc(e);
			if (cls.isInstance(d))
				list.add(cls.cast(d));
		}
		return list;
	}

	public ConstructorDoc[] constructors() { return constructors(true); }
	public ConstructorDoc[] constructors(boolean filter) {
		return members(ElementKind.CONSTRUCTOR, filter, ConstructorDoc.class).toArray(new ConstructorDoc[0]);
	}

	public MethodDoc[] methods() { return methods(true); }
	public MethodDoc[] methods(boolean filter) {
		return members(ElementKind.METHOD, filter, MethodDoc.class).toArray(new MethodDoc[0]);
	}

	/** The fields, enum constants not among them. */
	public FieldDoc[] fields() { return fields(true); }
	public FieldDoc[] fields(boolean filter) {
		return members(ElementKind.FIELD, filter, FieldDoc.class).toArray(new FieldDoc[0]);
	}

	public FieldDoc[] enumConstants() {
		return members(ElementKind.ENUM_CONSTANT, false, FieldDoc.class).toArray(new FieldDoc[0]);
	}

	public ClassDoc[] innerClasses() { return innerClasses(true); }
	public ClassDoc[] innerClasses(boolean filter) {
		List<ClassDoc> list = new ArrayList<>();
		for (TypeElement t : ElementFilter.typesIn(type.getEnclosedElements())) {
			if (!filter || env.passesFilter(t))
				list.add(env.classDoc(t));
		}
		return list.toArray(new ClassDoc[0]);
	}

	/** Whether the class declares serialPersistentFields for its serial form. */
	public boolean definesSerializableFields() {
		for (FieldDoc f : fields(false))
			if (f.name().equals("serialPersistentFields"))
				return true;
		return false;
	}

	/**
	 * The fields of the serial form: serialPersistentFields when declared, else the fields that
	 * are neither static nor transient; none for a class that is not serializable.
	 */
	public FieldDoc[] serializableFields() {
		List<FieldDoc> list = new ArrayList<>();
		if (isSerializable() && !isExternalizable()) {
			boolean defines = definesSerializableFields();
			for (FieldDoc f : fields(false)) {
				if (defines ? f.name().equals("serialPersistentFields") : (!f.isStatic() && !f.isTransient()))
					list.add(f);
			}
		}
		return list.toArray(new FieldDoc[0]);
	}

	/** readObject, writeObject, readObjectNoData, readResolve and writeReplace, where declared. */
	public MethodDoc[] serializationMethods() {
		List<MethodDoc> list = new ArrayList<>();
		if (isSerializable()) {
			for (MethodDoc m : methods(false)) {
				switch (m.name()) {
				case "readObject": case "writeObject": case "readObjectNoData":
				case "readResolve": case "writeReplace":
					list.add(m);
					break;
				default:
					break;
				}
			}
		}
		return list.toArray(new MethodDoc[0]);
	}

	//--- supertypes

	public ClassDoc superclass() {
		TypeMirror s = type.getSuperclass();
		return s.getKind() == TypeKind.DECLARED ? env.classDoc(((DeclaredType) s).asElement()) : null;
	}

	public Type superclassType() {
		TypeMirror s = type.getSuperclass();
		return s.getKind() == TypeKind.DECLARED ? env.type(s) : null;
	}

	public ClassDoc[] interfaces() {
		return env.classDocs(type.getInterfaces());
	}

	public Type[] interfaceTypes() {
		return env.types(type.getInterfaces());
	}

	/**
	 * Follows superclass links only and compares by identity. For an interface, superclass() is
	 * null, so the result is true only when cd is this very object. The javadoc tool, by contrast,
	 * answered true for java.lang.Object whenever this was an interface.
	 */
	public boolean subclassOf(ClassDoc cd) {
		for (ClassDoc c = this; c != null; c = c.superclass()) {
			if (c == cd)
				return true;
		}
		return false;
	}

	public TypeVariable[] typeParameters() {
		List<? extends TypeParameterElement> tps = type.getTypeParameters();
		TypeVariable[] result = new TypeVariable[tps.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = (TypeVariable) env.type(tps.get(i).asType());
		return result;
	}

	public ParamTag[] typeParamTags() {
		List<ParamTag> list = new ArrayList<>();
		for (ParamTag t : tagsOf(ParamTag.class))
			if (t.isTypeParameter())
				list.add(t);
		return list.toArray(new ParamTag[0]);
	}

	//--- names as the source sees them

	private List<String> imports(boolean onDemand) {
		List<String> list = new ArrayList<>();
		TypeElement top = type;
		while (DocEnv.enclosingClass(top) != null)
			top = DocEnv.enclosingClass(top);
		CompilationUnitTree cu = env.classDoc(top) instanceof ClassDocImpl
			? ((ClassDocImpl) env.classDoc(top)).compilationUnit() : null;
		if (cu != null) {
			for (ImportTree it : cu.getImports()) {
				if (it.isStatic())
					continue;
				String name = it.getQualifiedIdentifier().toString();
				boolean star = name.endsWith(".*");
				if (star == onDemand)
					list.add(star ? name.substring(0, name.length() - 2) : name);
			}
		}
		return list;
	}

	public ClassDoc[] importedClasses() {
		List<ClassDoc> list = new ArrayList<>();
		for (String name : imports(false)) {
			ClassDoc cd = env.classDoc(env.elements.getTypeElement(name));
			if (cd != null)
				list.add(cd);
		}
		return list.toArray(new ClassDoc[0]);
	}

	public PackageDoc[] importedPackages() {
		List<PackageDoc> list = new ArrayList<>();
		for (String name : imports(true)) {
			PackageDoc pd = env.packageDoc(env.elements.getPackageElement(name));
			if (pd != null)
				list.add(pd);
		}
		return list.toArray(new PackageDoc[0]);
	}

	/** A member class of t or of its supertypes, by simple name. */
	private TypeElement memberClass(TypeElement t, String name) {
		for (TypeElement m : ElementFilter.typesIn(t.getEnclosedElements()))
			if (m.getSimpleName().contentEquals(name))
				return m;
		List<TypeMirror> sups = new ArrayList<>();
		sups.add(t.getSuperclass());
		sups.addAll(t.getInterfaces());
		for (TypeMirror s : sups) {
			if (s.getKind() == TypeKind.DECLARED) {
				TypeElement found = memberClass((TypeElement) ((DeclaredType) s).asElement(), name);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Resolves a class name as this class's source would: member classes of this class and its
	 * enclosing classes, single-type imports, the same package, on-demand imports, java.lang,
	 * then a qualified name.
	 */
	public ClassDoc findClass(String className) {
		// The search order differs from javadoc's, which tried the name as a qualified name first
		// and the package before the imports. Here a dotted name is looked up whole only after
		// every other step fails, so for "java.util.Map" it first looks for a class named java
		// along the chain above.
		String first = className;
		String rest = null;
		int dot = className.indexOf('.');
		if (dot > 0) {
			first = className.substring(0, dot);
			rest = className.substring(dot + 1);
		}
		TypeElement found = null;
		for (TypeElement c = type; c != null && found == null; c = DocEnv.enclosingClass(c)) {
			if (c.getSimpleName().contentEquals(first))
				found = c;
			else
				found = memberClass(c, first);
		}
		if (found == null) {
			for (String imp : imports(false)) {
				if (imp.equals(first) || imp.endsWith("." + first)) {
					found = env.elements.getTypeElement(imp);
					if (found != null)
						break;
				}
			}
		}
		if (found == null) {
			PackageElement pkg = env.elements.getPackageOf(type);
			String prefix = pkg.isUnnamed() ? "" : pkg.getQualifiedName() + ".";
			found = env.elements.getTypeElement(prefix + first);
		}
		if (found == null) {
			for (String imp : imports(true)) {
				found = env.elements.getTypeElement(imp + "." + first);
				if (found != null)
					break;
			}
		}
		if (found == null)
			found = env.elements.getTypeElement("java.lang." + first);
		if (found != null && rest != null) {
			for (String part : rest.split("\\.")) {
				found = memberClass(found, part);
				if (found == null)
					break;
			}
		}
		if (found == null && rest != null)
			found = env.elements.getTypeElement(className);
		return env.classDoc(found);
	}
}
