package com.syrenix.javadoc.elements;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentQuery;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryProperty;
import com.syrenix.api.flexquery.QueryRegistry;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.sun.javadoc.AnnotationDesc;

/**
 * Find given annotation.
 */
public final class FindAnnotationFunction extends ArgumentQuery {
	/**
	 * Takes the same four signatures as hasAnnotation. It returns the AnnotationDesc that is found
	 * instead of a boolean.
	 */
	public static void registerFindAnnotation(QueryRegistry registry) {
		registry.register(
				"findAnnotation",
				new QueryProperty[][]{
					{DocKeys.qualifiedNameKey},
					{DocKeys.qualifiedNamesKey},
					{DocKeys.elementKey,DocKeys.qualifiedNameKey},
					{DocKeys.elementKey,DocKeys.qualifiedNamesKey},	
				},
				JavadocConstants.contextClasses,
				new FindAnnotationFunction());
	}
	
	public Object evaluate(QueryContext context) throws SyreNixException {
		GOMElement contextElement;
		Object nameArg; 
		if(argCount==1) {
			contextElement=((GOMContext)context.getEnvironment()).getContextElement();
			nameArg=arguments[0].evaluate(context);
		}
		else {
			contextElement=(GOMElement)arguments[0].evaluate(context);
			nameArg=arguments[1].evaluate(context);
		}
		
		// No element yields null.
		if(contextElement==null)
			return null;
		
		AnnotationDesc ad=null;
		// With an array of names, the first name in array order that matches wins. Null entries
		// are skipped and the others are compared by toString().
		if(nameArg instanceof Object[]) {
			Object param;
			Object[] names=(Object[])nameArg;
			int paramc=names.length;
			Object data=contextElement.getId();
			for(int i=0;i<paramc;i++) {
				if((param=names[i])==null)
					continue;
				if((ad=JavadocDsm.findAnnotation(data,param.toString()))!=null)
					return ad;
			}
		}
		else if(nameArg!=null)
			ad=JavadocDsm.findAnnotation(contextElement.getId(),(String)nameArg);
		return ad;
	}
}
