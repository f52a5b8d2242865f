/*
 * Registers the getAnnotation query for the DOCLET_CLASSES contexts with two argument rows: a
 * qualified name alone, or an element followed by a qualified name. One shared instance serves
 * both rows.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMElementBase;

/* 
 * "getAnnotation(qualifiedName)"
 * "getAnnotation(element, qualifiedName)" 
 */

public final class GetAnnotationFunction extends GOMElementBase {
	
    public static void register(QueryFactory factory) {

        factory.defineRows("getAnnotation", 
        		new ArgSpec[][] {
                		{DocQueryNames.QUALIFIED_NAME_KEY},
                		{DocQueryNames.ELEMENT_KEY3, DocQueryNames.QUALIFIED_NAME_KEY},
                }, 
                DocletConstants.DOCLET_CLASSES, new GetAnnotationFunction());
    }
    
	public Object evaluate(ExecutionContext context) throws SyreNixException {
		return null;
	}
	
}
