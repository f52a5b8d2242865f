/*
 * Implements the getOptions query. It is registered for the TEMPLATE_CLASSES contexts with one
 * name argument and reads the option table held by the template context's DocletDSM.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.ui.ArrayUtil;

/**
 * <p>getOptions(optionName)</p>
 * <p>Returns an enumeration of the argument lists given for the javadoc option specified by <code>optionName</code>.</p>
 */
public final class GetOptionsFunction extends ParamQuery {

    public GetOptionsFunction() {
    	super(ENUMERATION_CLASS);
    }
    
    public static void register(QueryFactory factory) {
    	
    	factory.defineDefault("getOptions", 
        		new ArgSpec[] {DocQueryNames.NAME_KEY}, 
        		DocletConstants.TEMPLATE_CLASSES,
        		new GetOptionsFunction());
    }
    
    /**
     * Returns an empty enumeration when the context has no DSM. Otherwise it yields one String[]
     * of arguments per occurrence of the option; for example, two -link options give two arrays,
     * and an unknown name gives an empty enumeration.
     */
    public Object evaluate(ExecutionContext context) throws SyreNixException {
		TemplateParamContext ctx = (TemplateParamContext) context.getContext();
		DocletDSM doclet = (DocletDSM) ctx.getDsm();
		if (doclet == null) {
			return ArrayUtil.EMPTY_ENUMERATION;
		}
		String name = (String) args[0].evaluate(context);
		return doclet.getOptionValues(name);
    }
}
