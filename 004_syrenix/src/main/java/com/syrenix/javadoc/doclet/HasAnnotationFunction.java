/*
 * Registers the hasAnnotation boolean query for the DOCLET_CLASSES contexts with four argument
 * rows: a single qualified name or an array of them, each form optionally preceded by an element
 * argument.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;

public final class HasAnnotationFunction extends BoolQuery {
	
    public static void register(QueryFactory factory) {

        factory.defineRows("hasAnnotation", 
        		new ArgSpec[][] {
        			{DocQueryNames.QUALIFIED_NAME_KEY},
        			{DocQueryNames.QUALIFIED_NAMES_KEY},
        			{DocQueryNames.ELEMENT_KEY3, DocQueryNames.QUALIFIED_NAME_KEY},
        			{DocQueryNames.ELEMENT_KEY3, DocQueryNames.QUALIFIED_NAMES_KEY},
        		},
                DocletConstants.DOCLET_CLASSES, new HasAnnotationFunction());
    }
    
    public Object evaluate(ExecutionContext context) throws SyreNixException {
		  return Boolean.FALSE;
	}

}
