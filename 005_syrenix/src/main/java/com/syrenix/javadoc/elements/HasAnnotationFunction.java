/*
 * hasAnnotation answers whether a Javadoc element carries an annotation with a given qualified
 * name, or with any of several names. evaluate reads the element and the name argument by argument
 * count, then gathers the annotations from whichever Doclet type the element's id is. It compares
 * each annotation type's qualified name exactly. It returns Boolean.FALSE for a missing element, a
 * missing name, an unsupported id type or no match.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.sun.javadoc.AnnotationDesc;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.ProgramElementDoc;
import com.sun.javadoc.Type;

/**
 * Test for existence of given annotation.
 */
public final class HasAnnotationFunction extends BoolQuery {
	public static void registerHasAnnotation(QueryFactory registry) {
		registry.defineRows(
				"hasAnnotation",
				new ArgSpec[][]{
					{DocKeys.qualifiedNameKey},
					{DocKeys.qualifiedNamesKey},
					{DocKeys.elementKey,DocKeys.qualifiedNameKey},
					{DocKeys.elementKey,DocKeys.qualifiedNamesKey},	
				},
				JavadocConstants.contextClasses,
				new HasAnnotationFunction());
	}
	
	public Object evaluate(ExecutionContext context) throws SyreNixException {
		GOMElement contextElement;
		Object nameArg; 
		if(argCount==1) {
			contextElement=((GOMContext)context.getContext()).getContextElement();
			nameArg=args[0].evaluate(context);
		}
		else {
			contextElement=(GOMElement)args[0].evaluate(context);
			nameArg=args[1].evaluate(context);
		}
		
		if(contextElement==null || nameArg==null)
			return Boolean.FALSE;
		
		Object data=contextElement.getId();
		AnnotationDesc[] annotations=null;
		// Program elements, packages, parameters and types each expose their annotations
		// differently. Any other id leaves annotations null, so the answer is false. A Type is
		// checked through its ClassDoc, so a primitive type has no annotations.
		if(data instanceof ProgramElementDoc)
			annotations=((ProgramElementDoc)data).annotations();
		else if(data instanceof PackageDoc)
			annotations=((PackageDoc)data).annotations();
		else if(data instanceof Parameter)
			annotations=((Parameter)data).annotations();
		else if(data instanceof Type) {
			ClassDoc cd=((Type)data).asClassDoc();
			if(cd!=null)
				annotations=cd.annotations();
		}
		if(annotations!=null) {
			if(nameArg instanceof String) {
				String name=(String)nameArg;
				// Scans backwards; order does not matter because any match returns TRUE at once.
				for(int i=annotations.length;--i>=0;) {
					if(annotations[i].annotationType().qualifiedName().equals(name))
						return Boolean.TRUE;
				}
			}
			else {
				Object[] names=(Object[])nameArg;
				int paramc=names.length;
				int annc=annotations.length;
				Object param;
				// The outer loop runs over the requested names and the inner loop over the
				// annotations. For {"x.A", "y.B"} on an element annotated only with y.B, the first
				// pass finds nothing and the second returns TRUE. Null names are skipped.
				for(int i=0;i<paramc;i++) {
					if((param=names[i])!=null) {
						String name=param.toString();
						for(int j=annc;--j>=0;) {
							if(annotations[j].annotationType().qualifiedName().equals(name))
								return Boolean.TRUE;
						}
					}
				}
			}
		}
		return Boolean.FALSE;
	}
}
