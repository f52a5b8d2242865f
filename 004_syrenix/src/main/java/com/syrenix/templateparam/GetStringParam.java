/*
 * Defines "getStringParam". Registration, bind and evaluate follow the same name-resolution path
 * as the other parameter queries. bind resolves the name when it can, rejects unknown names, and
 * in an empty context returns the TemplateParameter if it is already String-typed, or a
 * StringParamValue that converts each computed value. Without a swap, evaluate reads the value by
 * name and converts it on every call.
 */
package com.syrenix.templateparam;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BaseFlexQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.element.TemplateParameter;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.ui.StringUtils;
import com.syrenix.expr.QueryTypes;

/**
 * String query "getStringParam": returns the named parameter's value converted by
 * QueryTypes.toDisplayString. Any value type is accepted and no type check is made.
 */
public final class GetStringParam extends StringQuery
{
	public GetStringParam()
	{
	}

    // Definition	
    public static void registerGetStringParam(QueryFactory factory)
    {		
	ArgSpec[] argDefs = new ArgSpec[]{GomQueryNames.PARAM_NAME_KEY};
	factory.defineDefault("getStringParam", argDefs, TemplateConstants.templateParamContextClasses, new GetStringParam());
    }

    // Override
    public FlexQuery bind(ExecutionContext ictx) throws FlexQueryException
    {
	// Index 0 is the name argument, the single ArgSpec registered above.
	FlexQuery paramNameQuery = args[0]; //Arg 0 -> ParamName
	if(paramNameQuery.isApplicable(ictx))
	{
            String paramName;
            // A failure evaluating the name becomes FlexQueryException bound to the name
            // expression's descriptor.
            try{paramName = (String)paramNameQuery.evaluate(ictx);}
            catch(SyreNixException dfe) {throw new FlexQueryException(dfe, paramNameQuery.getDescriptor());}

            TemplateParamContext ctx = (TemplateParamContext)ictx.getContext();
            TemplateParameter param = (TemplateParameter)ctx.getParam(paramName);
            // Unknown parameter names are rejected here, at bind time.
            if(param == null)
            {
                String msg = StringUtils.format("Unknown template parameter '%1%'", paramName);
                throw new FlexQueryException(msg, paramNameQuery.getDescriptor());				
            }
            // A parameter already assignable to String needs no conversion, so it replaces the
            // query directly; any other type gets the converting wrapper.
            if(ctx.isEmpty())
            {
                //return TemplateParameter if possible.
                return (param.isAssignableTo(STRING_CLASS)) ? param
                         : new StringParamValue(param);
            }
	}
	// The query remains when the name cannot be computed now or the context is not empty.
	return this;
    }

    // Override
    public Object evaluate(ExecutionContext ctx) throws SyreNixException
    {
	String paramName = (String)(args[0]).evaluate(ctx);
	TemplateParamContext pctx = (TemplateParamContext)ctx.getContext();
	Object paramValue = pctx.getValue(paramName);			
	// The conversion is applied to whatever was found, including null, so null handling is left to
	// toDisplayString.
	return QueryTypes.toDisplayString(paramValue);
    }

    ////////////////////////////
    // class StringParamValue. 
    ///////////////////////////
    private static final class StringParamValue extends BaseFlexQuery
    {		
	private TemplateParameter param;
	
	StringParamValue(TemplateParameter param)
	{
            this.param = param;
	}	

	// Override
	public Class getResultType()
	{
            // Always reports String, since every computed value passes through toDisplayString.
            return QueryConstants.STRING_CLASS;
	}

	// Override
	public Object evaluate(ExecutionContext ctx) throws SyreNixException
	{
            // Computed from the captured parameter definition, not looked up by name.
            Object value = param.computeValue(ctx);
            return QueryTypes.toDisplayString(value);
	}					
    }
}
