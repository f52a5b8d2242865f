/*
 * Implements the hasOption boolean query over the option table of the template context's
 * DocletDSM, registered with a single name argument.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.template.TemplateParamContext;

/**
 * <p>hasOption(optionName)</p>
 * <p>Returns <code>true</code> if the javadoc contains option specified by <code>optionName</code>.</p>
 */
public final class HasOptionFunction extends BoolQuery {
    
    public static void register(QueryFactory factory) {
    	
    	factory.defineDefault("hasOption", 
        		new ArgSpec[] {DocQueryNames.NAME_KEY}, 
        		DocletConstants.TEMPLATE_CLASSES,
        		new HasOptionFunction());
    }
    
    /**
     * Without a DSM the answer is false. A flag given with no arguments still counts, since
     * loadOptions stores an empty array for it. The name must equal the key javadoc reports, such
     * as "-link".
     */
    public Object evaluate(ExecutionContext context) throws SyreNixException {
		DocletDSM doclet = (DocletDSM) ((TemplateParamContext) context.getContext()).getDsm();
		if (doclet == null) {
			return Boolean.FALSE;
		}
		String name = (String) args[0].evaluate(context);
		
		return doclet.hasOption(name) ? Boolean.TRUE : Boolean.FALSE;
    }
}
