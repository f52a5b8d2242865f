/*
 * findAnnotation looks up an annotation on a Javadoc element by qualified name. It takes an
 * optional leading element argument and either one name or an array of names. evaluate picks the
 * element and the name by argument count and delegates each lookup to JavadocDsm.findAnnotation,
 * returning the AnnotationDesc or null.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.sun.javadoc.AnnotationDesc;

/**
 * Find given annotation.
 */
public final class FindAnnotationFunction extends ParamQuery {
	public static void registerFindAnnotation(QueryFactory registry) {
		registry.defineRows(
				"findAnnotation",
				new ArgSpec[][]{
					{DocKeys.qualifiedNameKey},
					{DocKeys.qualifiedNamesKey},
					{DocKeys.elementKey,DocKeys.qualifiedNameKey},
					{DocKeys.elementKey,DocKeys.qualifiedNamesKey},	
				},
				JavadocConstants.contextClasses,
				new FindAnnotationFunction());
	}
	
	public Object evaluate(ExecutionContext context) throws SyreNixException {
		GOMElement contextElement;
		Object nameArg; 
		// One argument means only the name was given, so the element comes from the query context;
		// otherwise args[0] is the element and args[1] the name.
		if(argCount==1) {
			contextElement=((GOMContext)context.getContext()).getContextElement();
			nameArg=args[0].evaluate(context);
		}
		else {
			contextElement=(GOMElement)args[0].evaluate(context);
			nameArg=args[1].evaluate(context);
		}
		
		if(contextElement==null)
			return null;
		
		AnnotationDesc ad=null;
		// With an array, names are tried in order and the first match wins. Null entries are
		// skipped and other entries are converted with toString. For example, {null, "a.B", "c.D"}
		// returns the a.B annotation if present, else the c.D one, else null.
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
