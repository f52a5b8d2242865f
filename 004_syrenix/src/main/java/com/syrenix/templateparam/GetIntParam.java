/*
 * Defines the "getIntParam" query, which reads a named template parameter, requires its value to
 * be a Number and converts it with ArrayUtil.toInteger. bind resolves the name when the name
 * argument is computable, fails on unknown names, and in an empty context returns either the
 * TemplateParameter itself, when it is already Integer-typed, or an IntParamValue wrapper. Without
 * a swap, evaluate looks the value up by name on each call. Both evaluation paths reject null and
 * non-Number values with SyreNixException before converting.
 */
package com.syrenix.templateparam;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BaseFlexQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.element.TemplateParameter;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

public final class GetIntParam extends IntegerQuery
{
    public GetIntParam()
    {
    }

    // Definition	
    public static void registerGetIntParam(QueryFactory factory)
    {		
	ArgSpec[] argDefs = new ArgSpec[]{GomQueryNames.PARAM_NAME_KEY};
	factory.defineDefault("getIntParam", argDefs, TemplateConstants.templateParamContextClasses, new GetIntParam());
    }

    // Override
    public FlexQuery bind(ExecutionContext ictx) throws FlexQueryException
    {
        // The name argument is the only one, at index 0.
        FlexQuery paramNameQuery = args[0]; //Arg 0 -> ParamName
        if(paramNameQuery.isApplicable(ictx))
	{
	    String paramName;
            // Name evaluation errors are turned into FlexQueryException with the name expression's
            // descriptor.
            try{paramName = (String)paramNameQuery.evaluate(ictx);}
            catch(SyreNixException dfe) {throw new FlexQueryException(dfe, paramNameQuery.getDescriptor());}

            TemplateParamContext ctx = (TemplateParamContext)ictx.getContext();
            TemplateParameter param = (TemplateParameter)ctx.getParam(paramName);
            // An unknown parameter name stops binding with an error.
            if(param == null)
            {
                String msg = StringUtils.format("Unknown template parameter '%1%'", paramName);
                throw new FlexQueryException(msg, paramNameQuery.getDescriptor());
            }
            // In an empty context a parameter already assignable to Integer is used directly; any
            // other declared type gets the wrapper that checks and converts.
            if(ctx.isEmpty())
            {		
		//return TemplateParameter if possible.
                return (param.isAssignableTo(INTEGER_CLASS)) ? param
			: new IntParamValue(param);
            }
	}
	// Falls back to name lookup at evaluation when the name cannot be computed now or the context
	// is not empty.
	return this;
    }

    // Override
    public Object evaluate(ExecutionContext ctx) throws SyreNixException
    {
        String paramName = (String)(args[0]).evaluate(ctx);
        TemplateParamContext pctx = (TemplateParamContext)ctx.getContext();
        Object paramValue = pctx.getValue(paramName); //from ctx.
	
	//check NUMBER (null is rejected too).
	if(!(paramValue instanceof Number))
	{
            String msg = StringUtils.format("The value of template parameter '%1%' is not an instance of '%2%' class", paramName, NUMBER_CLASS.getName());
            throw new SyreNixException(msg);
	}
	// The conversion is left to ArrayUtil.toInteger, which only ever receives a Number here.
	return ArrayUtil.toInteger(paramValue);
    }

    ////////////////////////////
    // class IntParamValue. 
    ///////////////////////////
    private static final class IntParamValue extends BaseFlexQuery
    {		
	private TemplateParameter param;
	
	IntParamValue(TemplateParameter param)
	{
            this.param = param;
	}	

	// Override
	public Class getResultType()
	{
            // Reports Integer as the result type, although the check accepts any Number and relies
            // on the conversion below.
            return INTEGER_CLASS;
	}

	// Override
	public Object evaluate(ExecutionContext ctx) throws SyreNixException
	{
            // The value is recomputed from the captured parameter definition on each call.
            Object paramValue = param.computeValue(ctx);

	    //check NUMBER (null is rejected too).
	    if(!(paramValue instanceof Number))
	    {
            	String msg = StringUtils.format("The value of template parameter '%1%' is not an instance of '%2%' class", param.getName(), NUMBER_CLASS.getName());
            	throw new SyreNixException(msg);
	    }
	    return ArrayUtil.toInteger(paramValue);
	}					
    }
}
