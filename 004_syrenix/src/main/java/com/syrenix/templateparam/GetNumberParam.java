/*
 * Defines the "getNumberParam" query, which returns a named template parameter's value provided it
 * is a Number. bind evaluates the name argument early when it is applicable, throws for unknown
 * names, and in an empty context replaces itself with the TemplateParameter if that is already
 * Number-typed, or with a NumberParamValue wrapper otherwise. When no replacement happens,
 * evaluate looks the value up by name each time. Both paths reject null and non-Number values, and
 * neither one converts the value it returns.
 */
package com.syrenix.templateparam;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BaseFlexQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.NumberQuery;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.element.TemplateParameter;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.ui.StringUtils;

public final class GetNumberParam extends NumberQuery
{
	public GetNumberParam()
	{
	}

    // Definition	
    public static void registerGetNumberParam(QueryFactory factory)
    {		
        ArgSpec[] argDefs = new ArgSpec[]{GomQueryNames.PARAM_NAME_KEY};
        factory.defineDefault("getNumberParam", argDefs, TemplateConstants.templateParamContextClasses, new GetNumberParam());
    }

    // Override
    public FlexQuery bind(ExecutionContext ictx) throws FlexQueryException
    {
        // Index 0 holds the parameter name, the only argument registered.
        FlexQuery paramNameQuery = args[0]; // Arg 0 -> ParamName.
        if(paramNameQuery.isApplicable(ictx))
        {
            String paramName;
            // A failing name expression surfaces as FlexQueryException carrying its descriptor.
            try{paramName = (String)paramNameQuery.evaluate(ictx);}
            catch(SyreNixException dfe) {throw new FlexQueryException(dfe, paramNameQuery.getDescriptor());}

            TemplateParamContext ctx = (TemplateParamContext)ictx.getContext();
            TemplateParameter param = (TemplateParameter)ctx.getParam(paramName);
            // The name must exist in the context at bind time, or binding fails.
            if(param == null)
            {
                String msg = StringUtils.format("Unknown template parameter '%1%'", paramName);
                throw new FlexQueryException(msg, paramNameQuery.getDescriptor());
            }
            // Only an empty context allows substitution. The wrapper is chosen when the
            // parameter's declared type is not Number, so the type check still runs on every
            // evaluation.
            if(ctx.isEmpty())
            {				
                //return TemplateParameter if possible.
                return(param.isAssignableTo(NUMBER_CLASS)) ? param
                            : new NumberParamValue(param);
            }
        }
        // Without substitution the name is resolved and checked on every evaluate call.
        return this;
    }

    // Override
    public Object evaluate(ExecutionContext ctx) throws SyreNixException
    {
        String paramName = (String)(args[0]).evaluate(ctx);
        TemplateParamContext pctx = (TemplateParamContext)ctx.getContext();
        // The value is fetched by name. An unknown name is not reported on its own here and fails
        // at the type check below.
        Object paramValue = pctx.getValue(paramName);			

        //check NUMBER (null is rejected too).
        if(!(paramValue instanceof Number))
        {
            // Evaluation-time failures are SyreNixException; the bind-time checks throw
            // FlexQueryException.
            String msg = StringUtils.format("The value of template parameter '%1%' is not an instance of '%2%' class", paramName, NUMBER_CLASS.getName());
            throw new SyreNixException(msg);
        }
        // The value is returned unchanged, so an Integer stays an Integer and a Double stays a
        // Double.
        return paramValue;
    }

    ////////////////////////////
    // class NumberParamValue. 
    ///////////////////////////
    private static final class NumberParamValue extends BaseFlexQuery
    {		
        /**
         * Captured at bind time so that evaluation skips the name lookup.
         */
        private TemplateParameter param;
	
        NumberParamValue(TemplateParameter param)
        {
            this.param = param;
        }	

        // Override
        public Class getResultType()
        {
            return QueryConstants.NUMBER_CLASS;
        }

        // Override
        public Object evaluate(ExecutionContext ctx) throws SyreNixException
        {
            // Computed from the parameter definition in the current evaluation context.
            Object value = param.computeValue(ctx);

            //check NUMBER (null is rejected too).
            if(!(value instanceof Number))
            {
                String msg = StringUtils.format("The value of template parameter '%1%' is not an instance of '%2%' class", param.getName(), QueryConstants.NUMBER_CLASS.getName());
                throw new SyreNixException(msg);
            }
            return value;
        }			
    }	
}
