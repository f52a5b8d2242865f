/*
 * Acts as both the DSM and the query context over a javadoc RootDoc. create must run first: it
 * stores the RootDoc, wraps it as the root element, takes the external link map and version, and
 * loads the command-line options. createElement turns javadoc objects into DocTemplate elements
 * recycled from a static pool. findElement chooses the adapter for each element, and
 * resolveReference turns Class#member(params) text into elements.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.CustomDSMElement;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.flexquery.FlexQueryContext;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.api.generator.ProgressIndicator;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.SingleElementEnumeration;
import com.syrenix.ui.ObjectStack;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ConstructorDoc;
import com.sun.javadoc.Doc;
import com.sun.javadoc.ExecutableMemberDoc;
import com.sun.javadoc.FieldDoc;
import com.sun.javadoc.MemberDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.ProgramElementDoc;
import com.sun.javadoc.RootDoc;
import com.sun.javadoc.Tag;
import com.sun.javadoc.Type;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Implementation for Javadoc Doclet DSM interface.
 */
public final class DocletDSM extends RootDocElement implements DSM, FlexQueryContext {

	/**
	 * Obtained by constructing an instance with a null MappingRegistry during static
	 * initialization, so the superclass constructor has to accept null for this class to load.
	 */
	public static final Class DOCLET_CLASS = new DocletDSM(null).getClass();

	private RootDoc rootDoc; 
	
	DocTemplate rootElement;
	
	/**
	 * Static pools shared by every DocletDSM instance; the callers treat a null pop as an empty
	 * pool and allocate a new object.
	 */
	static final ObjectStack elementPool = new ObjectStack();
	static final ObjectStack wrapperPool = new ObjectStack();

	private HashMap externalLinks;	//package name => link url

	int version;
	
	private HashMap options = new HashMap();	//String => Vector|String[]
	
	DocletDSM(MappingRegistry provider) {
		super(provider);
	}
	
	public void initialize() {
		elementPool.clear();
		wrapperPool.clear();
	}
	
	/**
	 * Expects params[0] a RootDoc, params[1] a HashMap from package name to link URL, and
	 * params[2] an Integer version. The RootDoc must be stored before loadOptions reads its
	 * options.
	 */
	public DSM create(Object[] params, ProgressIndicator progress) {
		rootDoc = (RootDoc) params[0];
		
		rootElement = createElement(rootDoc, parameterElement);
		
		externalLinks = (HashMap) params[1];
		version = ((Integer) params[2]).intValue();
		
		loadOptions();
		
		return this;
	}
	
	public String getDSMName() {
		return null;
	}
	
	public DSMType getType() {
		return this;
	}

	public FlexQueryContext[] getContexts() {
		return new FlexQueryContext[] {this};
	}
	
	public CustomDSMElement getCustomImplementation() {
		DocElementType obj = (DocElementType) wrapperPool.pop();
		if (obj == null) {
			obj = new DocElementType();
		}
		
		obj.setContext(this);
		return obj;
	}

	/**
	 * init binds this DSM, the javadoc object and its adapter, which is null for objects that no
	 * branch of findElement recognises.
	 */
	DocTemplate createElement(Object elem, AbstractDocElement handler) {
		DocTemplate docElem = (DocTemplate) elementPool.pop();
		if (docElem == null) {
			docElem = new DocTemplate();
		}
		
		docElem.init(this, elem, handler);
		return docElem;
	}

	//--- DSM elements construction
	public DSMElement getRootElement() {
		return rootElement;
	}

	/**
	 * A non-empty expectedTypes is tried from last to first, and the first handler that matches
	 * resolves the id. If none matches, the result is null with no fallback. A null or empty array
	 * falls through to dispatch on the id's javadoc interface.
	 */
	public DSMElement findElement(Object elementId, GOMElementType[] expectedTypes) {
		if (expectedTypes != null) {
			int i = expectedTypes.length;
			if (i > 0) {
				while (--i >= 0) {
					AbstractDocElement handler = (AbstractDocElement) expectedTypes[i].getDSMElementType();
					if (handler.matches(elementId)) {
						return handler.resolveElement(this, elementId);
					}
				}
				return null;
			}
		}

		// ProgramElementDoc and PackageDoc both extend Doc, so they must be tested before the
		// general Doc branch or they would get docElement.
		if (elementId instanceof ProgramElementDoc) {
			if (elementId instanceof ClassDoc) {
				return createElement(elementId, interfaceElement);
			}
			if (elementId instanceof ExecutableMemberDoc) {
				return createElement(elementId, executableElement);
			}
			if (elementId instanceof FieldDoc) {
				return createElement(elementId, classElement);
			}
			else {
				return createElement(elementId, exceptionElement);
			}
		}
		else if (elementId instanceof PackageDoc) {
			return createElement(elementId, packageElement);
		}
		else if (elementId instanceof Type) {
			return createElement(elementId, typeElement);
		}
		else if (elementId instanceof Doc) {
			return createElement(elementId, docElement);
		}
		else if (elementId instanceof Tag) {
			return createElement(elementId, programElement);
		}
		else if (elementId instanceof DocElementType) {
			return (DocElementType) elementId;
		}
		else if (elementId != null) {
			return createElement(elementId, null);
		}
		return null;
	}

	public String getNameAt(int index) {
		return null;
	}
	
	//---- package protected utilities
	String getExternalUrl(Doc elementId) {
		// Links are keyed by package name. With base "u/", class Foo gives
		// "u/Foo.html?is-external=true" and method bar(int) gives
		// "u/Foo.html?is-external=true#bar(int)". Unlinked packages give null.
		if (externalLinks == null) 
			return null;

		if (elementId instanceof PackageDoc) {
			String url = (String) externalLinks.get(((PackageDoc) elementId).name());
			if (url != null) {
				StringBuffer buf = new StringBuffer(url);
				buf.append("package-summary").append(DocletConstants.HTML_SUFFIX);
				return buf.append(DocletConstants.EXTERNAL_SUFFIX).toString();
			}
		}
		else if (elementId instanceof ClassDoc){
			ClassDoc doc = (ClassDoc) elementId;
			String url = (String) externalLinks.get(doc.containingPackage().name());
			if (url != null) {
				StringBuffer buf = new StringBuffer(url);
				buf.append(doc.name()).append(DocletConstants.HTML_SUFFIX);
				return buf.append(DocletConstants.EXTERNAL_SUFFIX).toString();
			}
		} 
		else if (elementId instanceof ExecutableMemberDoc) {
			ExecutableMemberDoc doc = (ExecutableMemberDoc) elementId;
			String url = (String) externalLinks.get(doc.containingPackage().name());
			if (url != null) {
				StringBuffer buf = new StringBuffer(url);
				buf.append(doc.containingClass().name()).append(DocletConstants.HTML_SUFFIX);
				buf.append(DocletConstants.EXTERNAL_SUFFIX);
				buf.append('#').append(doc.name()).append(getSignature(doc));
				return buf.toString();
			}
		} 
		else if (elementId instanceof FieldDoc) {
			FieldDoc doc = (FieldDoc) elementId;
			String url = (String) externalLinks.get(doc.containingPackage().name());
			if (url != null) {
				StringBuffer buf = new StringBuffer(url);
				buf.append(doc.containingClass().name()).append(DocletConstants.HTML_SUFFIX);
				buf.append(DocletConstants.EXTERNAL_SUFFIX);
				return buf.append('#').append(doc.name()).toString();
			}
		} 
		return null;
	}

	/**
	 * Result assumed to be only ClassDoc, MethodDoc, FieldDoc or ConstructorDoc.
	 */
	DocTemplate resolveReference(Object origin, String text) {
		String left;
		String right;
		// Splits the text at the first '#': "Foo#bar(int)" gives left "Foo" and right "bar(int)",
		// while "#x" gives no class part and member "x". Blank parts become null.
		int idx = text.indexOf('#');
		if (idx >= 0) {left = text.substring(0, idx).trim();
			right = text.substring(idx + 1).trim();
			if (right.length() == 0) 
				right = null;
		}
		else {
			left = text.trim();
			right = null;
		}
		
		if (left.length() == 0) left = null;
		
		if (origin instanceof Tag) {
			origin = ((Tag) origin).holder();
		}
		
		PackageDoc packageOrigin = null;
		ClassDoc classOrigin = null;
		if (origin instanceof MemberDoc) {
			classOrigin = ((MemberDoc) origin).containingClass();
		}
		else if (origin instanceof ClassDoc) {
			classOrigin = (ClassDoc) origin;
		}
		else if (origin instanceof PackageDoc) {
			packageOrigin = (PackageDoc) origin;
		}
		else if (origin instanceof Type) {
			Type t = (Type) origin;
			ClassDoc asClass = t.asClassDoc();
			if (asClass != null) {
				classOrigin = asClass; 
			}
		}
		
		ClassDoc cls = null;
		// With a class origin, an absent class part means the origin class itself. Without one,
		// the class part is required and is looked up in the package origin or, if there is none,
		// in the whole RootDoc.
		if (classOrigin != null) {
			cls = (left != null) ? classOrigin.findClass(left) : classOrigin;
		}
		else if (left != null) {
			cls = (packageOrigin != null) ? packageOrigin.findClass(left) : rootDoc.classNamed(left);
		}
		
		if (cls != null) {
			if (right == null) {
				return createElement(cls, interfaceElement);
			}
			else {
				// A '(' marks an executable: "bar(int)" splits into "bar" and "(int)", which must
				// equal signature() exactly. A name equal to a class's own name selects
				// constructors. Without '(', the member is looked up as a field.
				int idx2 = right.indexOf('(');
				if (idx2 >= 0) {							
					String method = right.substring(0, idx2).trim();
					String parameters = right.substring(idx2);
					if (cls.isClass() && method.equals(cls.name())) {
						ConstructorDoc[] constuctors = cls.constructors(false);
						
						for (int i = constuctors.length; --i >= 0;) {
							ConstructorDoc ctor = constuctors[i];
							if (parameters.equals(ctor.signature())) {
								return createElement(ctor, constructorElement);
							}
						}
					}
					else {
						MethodDoc[] methods = cls.methods(false);
						
						for (int i = methods.length; --i >= 0;) {
							MethodDoc m = methods[i];
							if (method.equals(m.name()) && parameters.equals(m.signature())) {
								return createElement(m, fieldElement);
							}
						}
					}
				}
				else {
					FieldDoc[] fields = cls.fields(false);
					
					for (int i = fields.length; --i >= 0;) {
						FieldDoc field = fields[i];
						if (right.equals(field.name())) {
							return createElement(field, classElement);
						}
					}	
				}
			}
		}
		return null;
	}
	
	DocTemplate getPackage(String name) {
		PackageDoc pkg = rootDoc.packageNamed(name);
		return (pkg != null) ? createElement(pkg, packageElement) : null;  
	}

	/**
	 * Returns the first tag with that name on the element. Otherwise it repeats the search on the
	 * containing class, climbing outward until a class has the tag or the containing class is
	 * null.
	 */
	static Tag findTag(Doc element, String tagName) {
		Tag tag = null;
		if (element != null) {
			Tag[] tags = element.tags(tagName);
			if (tags != null && tags.length > 0) {
				tag = tags[0];
			}
			else if (element instanceof ProgramElementDoc) {
				ProgramElementDoc pe = (ProgramElementDoc) element;
				tag = findTag(pe.containingClass(), tagName);
			}
		}
		
		return tag;
	}

	static String getSignature(ExecutableMemberDoc exeDoc) {
		return exeDoc.signature();
	}

	static boolean isSubtypeOf(ClassDoc cls, ClassDoc supertype) {
		// The test is strict, so a class is never its own subtype. An interface can only be a
		// subtype of an interface; a class is tested against an interface through its interfaces
		// and against a class through subclassOf.
		if (cls == supertype) { 
			return false;
		}
		if (cls.isInterface()) {
			return supertype.isInterface()? implementsInterface(cls, supertype) : false;
		}
		else if ((supertype.isInterface())) {
			return implementsInterface(cls, supertype);
		}
		else {
			return cls.subclassOf(supertype);
		}
	}

	/**
	 * Searches depth-first over the direct interfaces and their superinterfaces, then repeats on
	 * the superclass chain. Matches compare ClassDoc identity with ==.
	 */
	private static boolean implementsInterface(ClassDoc doc, ClassDoc itf) {
		ClassDoc[] subs = doc.interfaces();
		for (int i = subs.length; --i >= 0;) {
			ClassDoc sub = subs[i];
			if (sub == itf) {
				return true;
			}
			if (implementsInterface(sub, itf)) {
				return true;
			}
		}
		
		ClassDoc superClass = doc.superclass();
		return (superClass != null) ? implementsInterface(superClass, itf) : false;
	}

	
	/**
	 * Each row holds the option name followed by its arguments, which are copied into their own
	 * array. A bare flag gets an empty array, so hasOption still sees it. For example, "-link a"
	 * then "-link b" maps "-link" to a Vector of ["a"] and ["b"].
	 */
	private void loadOptions() {
		String[][] optDesc = rootDoc.options();
		
		for (int i = 0; i < optDesc.length; i++) {
			String[] entry = optDesc[i];

			String opt = entry[0];
			int len = entry.length - 1;
			String[] prms = new String[len];
			if (len > 0) {
				System.arraycopy(entry, 1, prms, 0, len);
			}
			
			Object val = options.get(opt);
			if (val != null) {
				Vector vec;
				if (val instanceof String[]) {
					vec = new Vector();
					vec.add(val);
					options.put(opt, vec);
				}
				else {
					vec = (Vector) val;
				}
				
				vec.add(prms);
			}
			else {
				options.put(opt, prms);
			}
		}
	}
	
	boolean hasOption(String name) {
		return options.containsKey(name);
	}
	
	/**
	 * @return may return null or empty args
	 */
	String[] getOption(String name) {
		// For a repeated option, only the last occurrence's arguments are returned; an unknown
		// option gives null.
		String[] args = null;
		
		Object val = options.get(name);
		if (val != null) {
			if (val instanceof String[]) {
				args = (String[]) val;
			}
			else {
				args = (String[]) ((Vector) val).lastElement();
			}
		}
		return args;
	}
	
	/**
	 * Unlike getOption, this enumerates every occurrence's argument array. A single occurrence is
	 * wrapped in a one-element enumeration, and an unknown option gives an empty one.
	 */
	Enumeration getOptionValues(String name) {
		Enumeration en = ArrayUtil.EMPTY_ENUMERATION;
		Object val = options.get(name);
		if (val != null) {
			if (val instanceof String[]) {
				en = new SingleElementEnumeration( val);
			}
			else {
				en = ((Vector) val).elements();
			}
		}
		
		return en;
	}

	
}
