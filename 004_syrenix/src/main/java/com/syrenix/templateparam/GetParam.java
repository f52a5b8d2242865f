/*
 * Defines the untyped "getParam" query, which returns a named template parameter's value exactly
 * as stored, with no type check or conversion. bind evaluates the name when the name argument is
 * applicable and throws for unknown names. In an empty context it always returns the
 * TemplateParameter itself, since no type has to be enforced and so no wrapper is needed.
 * Otherwise evaluate looks the value up by name on each call and may return null.
 */
package com.syrenix.templateparam;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.element.TemplateParameter;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.ui.StringUtils;

public final class GetParam extends ParamQuery
{
    public GetParam()
    {
    }

    // Definition	
    public static void registerGetParam(QueryFactory factory)
    {		
	ArgSpec[] argDefs = new ArgSpec[]{GomQueryNames.PARAM_NAME_KEY};
	factory.defineDefault("getParam", argDefs, TemplateConstants.templateParamContextClasses, new GetParam());
    }

    // Override
    public FlexQuery bind(ExecutionContext ictx) throws FlexQueryException
    {
	// The only argument is the parameter name.
	FlexQuery paramNameQuery = args[0]; //Arg 0 -> ParamName
	if(paramNameQuery.isApplicable(ictx))
	{
            String paramName;
            // Errors from the name expression are rethrown as FlexQueryException with that
            // argument's descriptor.
            try{paramName = (String)paramNameQuery.evaluate(ictx);}
            catch(SyreNixException dfe) {throw new FlexQueryException(dfe, paramNameQuery.getDescriptor());}

            TemplateParamContext ctx = (TemplateParamContext)ictx.getContext();
            TemplateParameter param = (TemplateParameter)ctx.getParam(paramName);
            // Unknown names are rejected during bind, before any value is read.
            if(param == null)
            {
                String msg = StringUtils.format("Unknown template parameter '%1%'", paramName);
                throw new FlexQueryException(msg, paramNameQuery.getDescriptor());
            }
            if(ctx.isEmpty())
            {			
                // The parameter is used directly whatever its declared type, since this query
                // returns values unchecked.
                return param;
            }
	}
	// Stays bound when the name is not computable yet or the context is not empty.
	return this;
    }

    // Override
    public Object evaluate(ExecutionContext ctx) throws SyreNixException
    {
	String paramName = (String)(args[0]).evaluate(ctx);
	TemplateParamContext pctx = (TemplateParamContext)ctx.getContext();
	// Whatever the context holds for the name is returned, null included.
	return pctx.getValue(paramName);	
    }
}
