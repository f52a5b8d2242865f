/*
 * Wraps a javadoc RootDoc as a DSM. create stores the root, a map from package names to link
 * prefixes and a depth; it then builds the root element and loads the options into a map. Elements
 * come from createElement, which reuses JavadocElement objects from a static pool shared by all
 * instances. findElement picks an element type for an arbitrary doc object. Helpers resolve
 * "Class#member(signature)" targets, build external link URLs, search annotations and tags outward
 * through enclosing classes, and answer the option queries used by hasOption and getOptions.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.dsm.CustomDSMElement;
import com.syrenix.api.flexquery.FlexQueryContext;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.api.generator.ProgressIndicator;
import com.syrenix.ui.ArrayUtil;
import com.sun.javadoc.AnnotationDesc;
import com.sun.javadoc.AnnotationTypeDoc;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ConstructorDoc;
import com.sun.javadoc.Doc;
import com.sun.javadoc.ExecutableMemberDoc;
import com.sun.javadoc.FieldDoc;
import com.sun.javadoc.MemberDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.ProgramElementDoc;
import com.sun.javadoc.RootDoc;
import com.sun.javadoc.Tag;
import com.sun.javadoc.Type;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * The DSM built over a Javadoc RootDoc. It creates DSM elements for the
 * doc objects, resolves links and provides the javadoc command-line options.
 *
 *@see RootDocDsm
 */
public final class JavadocDsm extends RootDocDsm implements DSM, FlexQueryContext {
	/**
	 * The class object comes from constructing a throwaway instance with a null provider.
	 * RootDocDsm's constructor therefore runs once with null when this class is initialized.
	 */
	public static final Class instanceClass = new JavadocDsm(null).getClass();

	private RootDoc root;
	JavadocElement rootElement;

	/**
	 * Static, so both pools are shared by every JavadocDsm and keep their contents until
	 * initialize clears them.
	 */
	static final com.syrenix.ui.ObjectPool elementPool  = new com.syrenix.ui.ObjectPool();
	static final com.syrenix.ui.ObjectPool wrapperPool = new com.syrenix.ui.ObjectPool();  // keep wrappers separately
    private HashMap externalLinks;
	int depth;
	/**
	 * Maps an option name to a String[] of values when the option occurs once. After a repeat it
	 * maps to a Vector of such arrays, one per occurrence.
	 */
	private HashMap options = new HashMap();

	JavadocDsm(JavadocDsmProvider dsmType) {
		super(dsmType);
	}

	public void initialize() {
		elementPool.clear();
		wrapperPool.clear();
	}

	@Override
	public DSM create(Object[] param, ProgressIndicator progress) {
		// param must hold, in order: the RootDoc, a HashMap from package name to link path prefix
		// (null disables external links) and an Integer depth. root has to be set before
		// loadOptions reads root.options().
		root = (RootDoc) param[0];
		rootElement = createElement(root, this.fieldElement);
		externalLinks = (HashMap) param[1];
        depth = ((Integer) param[2]).intValue();
		loadOptions();
        return this;
    }
    
    public String getDSMName() {
        return null;
    }

	public DSMType getType() {
		return this;
	}

	/**
	 * return this DSM as the only query context
	 */
	public FlexQueryContext[] getContexts() {
		return new FlexQueryContext[] {this};
	} 

    public CustomDSMElement getCustomImplementation() {
		// Reuses a pooled wrapper when one is available. Either way, the DocDsm is bound to this
		// model by setContext.
		DocDsm element = (DocDsm) wrapperPool.pop();

		if (element == null) {
			element = new DocDsm();
		}

		element.setContext(this);

		return element;
	}

    JavadocElement createElement(Object docValue, BaseDocElement type) {
        // Pops a recycled element when the pool has one and allocates otherwise. In both cases it
        // is rebound to this model, the doc value and the element type through initialize.
        JavadocElement element = (JavadocElement) elementPool.pop();

        if (element == null) {
            element = new JavadocElement();
        }
         
        element.initialize(this, docValue, type);

		return element;
    }

	public DSMElement getRootElement() {
		return rootElement;
	}

    public DSMElement findElement(Object element, GOMElementType[] types) {
		// With no requested types, the element type is chosen by instanceof, and the order
		// matters. ProgramElementDoc is tested before Type and Doc; within it, ClassDoc,
		// ExecutableMemberDoc and FieldDoc come before the fallback. A DocDsm is returned as is,
		// any other non-null object gets a null element type, and null gives null.
		if (types == null || types.length <= 0) {
			if (element instanceof ProgramElementDoc) {
				if (element instanceof ClassDoc) {
					return createElement(element, classElement);
				}
				else if (element instanceof ExecutableMemberDoc) {
					return createElement(element, executableElement);
				}
				else if (element instanceof FieldDoc) {
					return createElement(element, annotationDescElement);
				}

				return createElement(element, constructorElement);
			}
			else if (element instanceof PackageDoc) {
				return createElement(element, packageElement);
			}
			else if (element instanceof Type) {  // e.g. interface or class type
				return createElement(element, typeElement);
			}
			else if (element instanceof Doc) {
				return createElement(element, docElement);
			}
			else if (element instanceof Tag) {
				return createElement(element, functionElement);
			}
			else if (element instanceof AnnotationDesc) {
				return createElement(element, methodElement);
			}
			else if (element instanceof DocDsm) {
				return (DocDsm) element;
			}
			else if (element != null) {
				return createElement(element, null);
			}
		}
		else {
			BaseDocElement type;
			// Otherwise the requested types are tried from last to first, and the first whose
			// matchesType accepts the object builds the element. Null is returned if none accepts
			// it.
			int i = types.length;
			while (--i >= 0) {
				type = (BaseDocElement) types[i].getDSMElementType();
				if (type.matchesType(element)) {
					return type.createElement(this, element);
				}
			}
		}

		return null;
	}

    public String getNameAt(int i) {
        return null;
    }

	String getExternalLink(Doc doc) {
		if (externalLinks == null) {
			return null;
		}

		String packageName;
		String pathPrefix;

		// Example: with prefix "api/" registered for package p, class p.Foo gives
		// "api/Foo.html?is-external=true", and its method bar(int) gives
		// "api/Foo.html?is-external=true#bar(int)". The prefix is concatenated directly, so it
		// must carry its own trailing separator. An unregistered package or any other Doc kind
		// gives null.
		if (doc instanceof PackageDoc) {
			packageName = ((PackageDoc) doc).name();
			pathPrefix = (String) externalLinks.get(packageName);
			if (pathPrefix != null) {
				StringBuffer path = new StringBuffer(pathPrefix);
				path.append("package-summary").append(".html");
				return path.append("?is-external=true").toString();
			}
		}
		else if (doc instanceof ClassDoc) {
			ClassDoc classDoc = (ClassDoc) doc;
			packageName = classDoc.containingPackage().name();
			pathPrefix = (String) externalLinks.get(packageName);
			if (pathPrefix != null) {
				StringBuffer path = new StringBuffer(pathPrefix);
				path.append(classDoc.name()).append(".html");
				return path.append("?is-external=true").toString();
			}
		}
		else if (doc instanceof ExecutableMemberDoc) {
			ExecutableMemberDoc memberDoc = (ExecutableMemberDoc) doc;
			packageName = memberDoc.containingPackage().name();
			pathPrefix = (String) externalLinks.get(packageName);
			if (pathPrefix != null) {
				StringBuffer path = new StringBuffer(pathPrefix);
				path.append(memberDoc.containingClass().name()).append(".html");
				path.append("?is-external=true");
				path.append('#').append(memberDoc.name()).append(getParameterList(memberDoc));
				return path.toString();
			}
		}
		else if (doc instanceof FieldDoc) {
			FieldDoc memberDoc = (FieldDoc) doc;
			packageName = memberDoc.containingPackage().name();
			pathPrefix = (String) externalLinks.get(packageName);
			if (pathPrefix != null) {
				StringBuffer path = new StringBuffer(pathPrefix);
				path.append(memberDoc.containingClass().name()).append(".html");
				path.append("?is-external=true");
				return path.append('#').append(memberDoc.name()).toString();
			}
		}

		return null;
	}

	JavadocElement resolveLink(Object contextDoc, String target) {
		String className;
		String memberName;

		// Splits at the first '#'. "Foo#bar(int)" gives class "Foo" and member "bar(int)"; "#bar"
		// gives no class and member "bar"; "Foo" or "Foo#" gives only the class. Blank parts
		// become null.
		int i = target.indexOf('#');

		if (i >= 0) {
			className = target.substring(0, i).trim();
			memberName = target.substring(i + 1).trim();
			if (memberName.length() == 0) {
				memberName = null;
			}
		}
		else {
			className = target.trim();
			memberName = null;
		}

		if (className.length() == 0) {
			className = null;
		}

		if (contextDoc instanceof Tag) {
			contextDoc = ((Tag) contextDoc).holder();
		}

		PackageDoc packageDoc = null;
		ClassDoc classDoc = null;

		if (contextDoc instanceof MemberDoc) {
			classDoc = ((MemberDoc) contextDoc).containingClass();
		}
		else if (contextDoc instanceof ClassDoc) {
			classDoc = (ClassDoc) contextDoc;
		}
		else if (contextDoc instanceof PackageDoc) {
			packageDoc = (PackageDoc) contextDoc;
		}
		else if (contextDoc instanceof Type) {  // a interface or class type
			classDoc = ((Type) contextDoc).asClassDoc();
		}
		
		ClassDoc targetDoc = null;

		// With a class context, the name is looked up from that class, or that class is the target
		// when no name was given. Without a class context, a name is required and is searched in
		// the package context or else through the root.
		if (classDoc != null) {
			targetDoc = className != null ? classDoc.findClass(className) : classDoc;
		}
		else {  // topmost-level class reference
			if (className != null) {
				targetDoc = packageDoc != null ? packageDoc.findClass(className) : root.classNamed(className);
			}
		}

		if (targetDoc != null) {

			if (memberName == null) {  // just the target class
				return createElement(targetDoc, classElement);
			}

			Object memberDoc;

			// The text from '(' on is the signature and must equal signature() exactly, spacing
			// and qualification included. For example, "bar(int, java.lang.String)" splits into
			// "bar" and "(int, java.lang.String)".
			i = memberName.indexOf('(');
			if (i >= 0) {  //  a method /ctor signature
				String memberSimpleName = memberName.substring(0, i).trim();
				String signature = memberName.substring(i);

				// A simple name equal to the class's own name is taken as a constructor. The false
				// arguments request members without the access filter, and members are scanned
				// from last to first.
				if (targetDoc.isClass() && memberSimpleName.equals(targetDoc.name())) {  // the class constructor
					ConstructorDoc[] members = targetDoc.constructors(false);

					i = members.length;
		            while (--i >= 0) {
		                memberDoc = members[i];
						if (signature.equals(((ConstructorDoc) memberDoc).signature())) {
							return createElement(memberDoc, parameterElement);
						}
		            }
				}
				else {
					MethodDoc[] members = targetDoc.methods(false);

					i = members.length;
	                while (--i >= 0) {
	                    memberDoc = members[i];
						if (memberSimpleName.equals(((MethodDoc) memberDoc).name())
							&& signature.equals(((MethodDoc) memberDoc).signature())) {
							return createElement(memberDoc, tagElement);
						}
	                }
				}
			}
			else {  // a field of the class
				// Without '(', the member is treated as a field name, so a method written without
				// parentheses is not found. Any miss ends in null.
				FieldDoc[] members = targetDoc.fields(false);

				i = members.length;
                while (--i >= 0) {
                    memberDoc = members[i];
					if (memberName.equals(((FieldDoc) memberDoc).name())) {
						return createElement(memberDoc, annotationDescElement);
					}
                }
			}
		}

		return null;
	}

	JavadocElement findPackage(String packageName) {
		PackageDoc packageDoc = root.packageNamed(packageName);
		return packageDoc != null ? createElement(packageDoc, packageElement) : null;
	}

	/**
	 * Searches the element first, then recurses into containingClass(); a null container ends the
	 * recursion. Packages and parameters are searched only on themselves. For an AnnotationDesc,
	 * the search covers the annotations on its annotation type.
	 */
	static AnnotationDesc findAnnotation(Object element, String annotationName) {
		AnnotationDesc annotation = null;

		if (element != null) {

			if (element instanceof ProgramElementDoc) {
				ProgramElementDoc doc = (ProgramElementDoc) element;
				annotation = findAnnotationByType(doc.annotations(), annotationName);
				if (annotation == null) {
					annotation = findAnnotation(doc.containingClass(), annotationName);
				}
			}
			else if (element instanceof PackageDoc) {
				annotation = findAnnotationByType(((PackageDoc) element).annotations(), annotationName);
			} 
			else if (element instanceof Parameter) {
				annotation = findAnnotationByType(((Parameter) element).annotations(), annotationName);
			} 
			else if (element instanceof Type) {  //  e.g. class or interface
				ClassDoc doc = ((Type) element).asClassDoc();
				if (doc != null) {
					annotation = findAnnotationByType(doc.annotations(), annotationName);
					if (annotation == null) {
						annotation = findAnnotation(doc.containingClass(), annotationName);
					}
				}
			} 
			else if (element instanceof AnnotationDesc) {
				AnnotationTypeDoc annotationType = ((AnnotationDesc) element).annotationType();
				annotation = findAnnotationByType(annotationType.annotations(), annotationName);
				if (annotation == null) {
					annotation = findAnnotation(annotationType.containingClass(), annotationName);
				}
			} 
		}

		return annotation;
	}

	/**
	 * Requires an exact qualified-name match, scanning from the end, so the highest-index
	 * duplicate wins. A null array or no match gives null.
	 */
	private static AnnotationDesc findAnnotationByType(AnnotationDesc[] annotations, String annotationName) {
		AnnotationDesc found = null;

		if (annotations != null) {
			int i = annotations.length;
			while (--i >= 0) {
				if (annotations[i].annotationType().qualifiedName().equals(annotationName)) {
					found = annotations[i];
					break;
				}
			}
		}

		return found;
	}

	/**
	 * Takes the first tag of that name on the element; if there is none, repeats the search on the
	 * containing class, walking outward. A Doc that is not a ProgramElementDoc is not climbed.
	 */
	static Tag findTag(Doc element, String tagName) {
		Tag found = null;

		if (element != null) {
			Tag[] tags = element.tags(tagName);
			if (tags != null && tags.length > 0) {
				found = tags[0];
			}
			else if (element instanceof ProgramElementDoc) {
				found = findTag(((ProgramElementDoc) element).containingClass(), tagName);
			}
		}

		return found;
	}

	/**
	 * Lists the fully qualified parameter types with their dimensions, e.g. "(int,
	 * java.lang.String[])". For varargs, the last parameter's trailing "[]" becomes "...", giving
	 * "(int, java.lang.String...)". n counts down while i counts up, so n is 0 exactly at the last
	 * parameter.
	 */
	static String getParameterList(ExecutableMemberDoc executable) {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append('(');
		Parameter[] params = executable.parameters();
		if (params != null) {
			int i = 0;
			int n = params.length;
			while (--n >= 0) {
				if (i > 0) {
					sbuf.append(", ");
				}
				Type type = params[i++].type();
				sbuf.append(type.qualifiedTypeName());
				String dim = type.dimension();
                // the last parameter of a varargs method
                if (n == 0 && executable.isVarArgs()) {
                    if (dim.endsWith("[]")) {
                        dim = dim.substring(0, dim.length() - 2);
                    }
                    sbuf.append(dim).append("...");
                }
                else {
                    sbuf.append(dim);
                }
            }
		}
		sbuf.append(')');
		return sbuf.toString();
	}

	static boolean isSubtypeOf(ClassDoc t, ClassDoc base) {
		if (t == base) {
			return false;
		}

		// Comparison is by reference, and a class is never its own subtype here. An interface can
		// only be a subtype of an interface. A class is tested against an interface by
		// implementsInterface and against a class by subclassOf.
		if (t.isInterface()) {
			return base.isInterface() ? implementsInterface(t, base) : false;
		}
		else {
			return base.isInterface() ? implementsInterface(t, base) : t.subclassOf(base);
		}
	}

	/**
	 * Works depth-first: each direct interface is compared by reference and then searched for its
	 * own superinterfaces. The superclass is then searched the same way, and a null superclass
	 * ends the chain.
	 */
	private static boolean implementsInterface(ClassDoc t, ClassDoc i) {
		ClassDoc[] interfaces = t.interfaces();
		int n = interfaces.length;
		ClassDoc impl;
		while (--n >= 0) {
			impl = interfaces[n];
			if (impl == i || implementsInterface(impl, i)) {
				return true;
			}
		}

		ClassDoc superInterface = t.superclass();
		return superInterface != null && implementsInterface(superInterface, i);
	}

	private void loadOptions() {
		// Each row holds the name at index 0 followed by its values. For example, "-link a" then
		// "-link b" first stores {"a"}, then replaces it with a Vector of {"a"} and {"b"}. An
		// option without values stores an empty array, so hasOption still reports it.
		String[][] opts = root.options();
		for (int i=0; i < opts.length; i++) {
			String[] opt = opts[i];
			String name = opt[0];

			int n = opt.length - 1;
			String[] values = new String[n];
			if (n > 0) {
				System.arraycopy(opt, 1, values, 0, n);
			}

			Object prev = options.get(name);

			if (prev != null) {
				Vector vect;

				if (prev instanceof String[]) {
					vect = new Vector();
					vect.add(prev);
					options.put(name, vect);
				}
				else {
					vect = (Vector) prev;
				}

				vect.add(values);
			}
			else {
				options.put(name, values);
			}
		}
	}

	boolean hasOption(String name) {
		return options.containsKey(name);
	}

	/**
	 * Returns the values of the last occurrence, or null when the option is absent.
	 */
	String[] getOptionValue(String name) {
		String[] value = null;

		Object prev = options.get(name);

		if (prev != null) {
			if (prev instanceof String[]) {
				value = (String[]) prev;
			}
			else { // more than one value, pick the last
				Vector vect = (Vector) prev;
				value = (String[]) vect.lastElement();
			}
		}

		return value;
	}

	/**
	 * Yields one String[] per occurrence in load order, or an empty enumeration when the option
	 * was never given.
	 */
	Enumeration getOptionValues(String name) {
		Enumeration en;

		Object prev = options.get(name);

		if (prev != null) {
			if (prev instanceof String[]) {
				en = new com.syrenix.ui.SingleElementEnumeration(prev);
			}
			else {
				en = ((Vector) prev).elements();
			}
		}
		else {
			en = ArrayUtil.EMPTY_ENUMERATION;
		}

		return en;
	}
}
