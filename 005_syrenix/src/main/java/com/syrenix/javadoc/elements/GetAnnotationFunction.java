/*
 * Registers and implements the query function getAnnotation, which finds an annotation on a doc
 * element by its qualified type name and returns it as a generator element. register declares two
 * argument forms: (qualifiedName) and (element, qualifiedName). evaluate takes the element's id as
 * the underlying javadoc object, collects that object's annotations, and wraps the match twice:
 * first through the context's JavadocDsm, then through the context itself. Only the element itself
 * is searched; unlike JavadocDsm.findAnnotation, it does not climb to containing classes.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMElementBase;
import com.sun.javadoc.AnnotationDesc;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.ProgramElementDoc;
import com.sun.javadoc.Type;

/**
 * Defines a custom function "getAnnotation()".
 * <p>
 *@see JavadocDsm
 */
public final class GetAnnotationFunction extends GOMElementBase {

	public static void register(QueryFactory r) {
		r.defineRows(
			"getAnnotation",
            new ArgSpec[][] {
                {
					DocKeys.qualifiedNameKey
				}
				,{
					DocKeys.elementKey
					,DocKeys.qualifiedNameKey
				}
            },
			JavadocConstants.contextClasses, 
			new GetAnnotationFunction()
		 );

	}

	/**
	 * Creates a new instance of GetAnnotationFunction
	 */
	public GetAnnotationFunction() {
	}


	public Object evaluate(ExecutionContext context) throws SyreNixException {
        GOMContext docContext = (GOMContext) context.getContext();
		GOMElement element;
		String qualifiedName;

		// A single argument is the name alone, and the current context element is searched. Any
		// other count is handled as the two-argument form.
		if (argCount == 1) {
			element = docContext.getContextElement();
			qualifiedName = (String) args[0].evaluate(context);
		}
		else {
			element = (GOMElement) args[0].evaluate(context);
			qualifiedName = (String) args[1].evaluate(context);
		}

		if (element != null) {
			Object contextElement = element.getId();

			AnnotationDesc[] annotations = null;

			if (contextElement instanceof ProgramElementDoc) {
				annotations = ((ProgramElementDoc) contextElement).annotations();
			} 
			else if (contextElement instanceof PackageDoc) {
				annotations = ((PackageDoc) contextElement).annotations();
			} 
			else if (contextElement instanceof Parameter) {
				annotations = ((Parameter) contextElement).annotations();
			} 
			else if (contextElement instanceof Type) {  // a interface or class type
				// asClassDoc returns null for types with no class behind them. That leaves
				// annotations null and the result null.
				ClassDoc classDoc = ((Type) contextElement).asClassDoc();
				if (classDoc != null) {
					annotations = classDoc.annotations();
				}
			} 

			if (annotations != null) {
				int i = annotations.length;
				AnnotationDesc annotation;
				// Scans from the last annotation to the first and returns the first exact name
				// match, so among duplicates the highest index wins. A null element, an
				// unsupported kind or no match gives null.
				while (--i >= 0) {
					annotation = annotations[i];
		            if (annotation.annotationType().qualifiedName().equals(qualifiedName)) {
						JavadocDsm dsm = (JavadocDsm) docContext.getDsm();
						return docContext.createElement(dsm.createElement(annotation, dsm.methodElement));
					}
				}
			}
		}

		return null;
	}
}  // of class GetAnnotationFunction
