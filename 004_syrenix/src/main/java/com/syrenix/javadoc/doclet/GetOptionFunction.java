/*
 * Registers a "getOption" query for templates that evaluates its name argument and returns the
 * matching option from the template's DocletDSM.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.template.TemplateParamContext;

public final class GetOptionFunction extends ParamQuery {

    public GetOptionFunction() {
        // Declares the query's result as an object array.
        super(OBJECT_ARRAY_CLASS);
    }

    public static void register(QueryFactory factory) {
        factory.defineDefault("getOption",new ArgSpec[] { DocQueryNames.NAME_KEY },DocletConstants.TEMPLATE_CLASSES,new GetOptionFunction());
    }

    public Object evaluate(ExecutionContext ctx) throws SyreNixException {
        TemplateParamContext pContext = (TemplateParamContext)ctx.getContext();
        DocletDSM doclet = (DocletDSM)pContext.getDsm();
        // When the template has no DocletDSM bound, the name argument is never evaluated and the
        // query yields null.
        if(doclet == null) {
            return null;
        }
        String opt = (String)args[0].evaluate(ctx);
        return doclet.getOption(opt);
    }

}
