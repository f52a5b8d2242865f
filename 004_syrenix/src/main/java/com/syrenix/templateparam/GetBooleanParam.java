/*
 * Defines the "getBooleanParam" query, which yields a named template parameter's value and fails
 * unless that value is a Boolean. bind resolves the name early when the name argument is
 * computable and rejects unknown names at that point. In an empty context it swaps itself for the
 * TemplateParameter when that parameter is already Boolean-typed, or otherwise for a
 * BooleanParamValue that checks each computed value. If no swap happens, evaluate fetches the
 * value by name on every call and applies the same check, so both paths throw SyreNixException for
 * null or non-Boolean values.
 */
package com.syrenix.templateparam;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BaseFlexQuery;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.element.TemplateParameter;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.ui.StringUtils;

public final class GetBooleanParam extends BoolQuery
{
    public GetBooleanParam()
    {
    }

    // Definition	
    public static void registerGetBooleanParam(QueryFactory factory)
    {		
	ArgSpec[] argDefs = new ArgSpec[]{GomQueryNames.PARAM_NAME_KEY};
	factory.defineDefault("getBooleanParam", argDefs, TemplateConstants.templateParamContextClasses, new GetBooleanParam());
    }

    // Override
    public FlexQuery bind(ExecutionContext ictx) throws FlexQueryException
    {
        // Index 0 is the name argument, the only ArgSpec registered for this query.
        FlexQuery paramNameQuery = args[0]; //Arg 0 -> ParamName
        if(paramNameQuery.isApplicable(ictx))
        {
            String paramName;
            // Errors from the name expression are wrapped in FlexQueryException with that
            // expression's descriptor.
            try{paramName = (String)paramNameQuery.evaluate(ictx);}
            catch(SyreNixException dfe) {throw new FlexQueryException(dfe, paramNameQuery.getDescriptor());}

            TemplateParamContext ctx = (TemplateParamContext)ictx.getContext();
            TemplateParameter param = (TemplateParameter)ctx.getParam(paramName);
            // A name missing from the context is a bind-time error, raised before any value is
            // computed.
            if(param == null)
            {
                String msg = StringUtils.format("Unknown template parameter '%1%'", paramName);
                throw new FlexQueryException(msg, paramNameQuery.getDescriptor());
            }
            // Only an empty context lets the query be replaced. A wrapper is used when the
            // parameter's declared type is not Boolean, so the type check still runs on every
            // evaluation.
            if(ctx.isEmpty())
            {			
                //return TemplateParameter if possible.
                return (param.isAssignableTo(BOOLEAN_CLASS)) ? param
                     : new BooleanParamValue(param);
            }
        }
        // This query is kept when the name cannot be computed yet or the context is not empty.
        return this;
    }

    // Override
    public Object evaluate(ExecutionContext ctx) throws SyreNixException
    {
        String paramName = (String)(args[0]).evaluate(ctx);
        TemplateParamContext pctx = (TemplateParamContext)ctx.getContext();
        // The value comes from the context by name; an unknown name is not reported separately
        // here and ends in the type check below.
        Object paramValue = pctx.getValue(paramName);			
	
        //check BOOLEAN (null is rejected too).
        if(!(paramValue instanceof Boolean))
        {
            // The message names the expected class. For example, a String holding "true" fails,
            // because only an actual Boolean instance passes.
            String msg = StringUtils.format("The value of template parameter '%1%' is not an instance of '%2%' class", paramName, BOOLEAN_CLASS.getName());
            throw new SyreNixException(msg);
        }
        return paramValue;
    }

    ////////////////////////////
    // class BooleanParamValue. 
    ///////////////////////////
    private static final class BooleanParamValue extends BaseFlexQuery
    {		
        /**
         * The parameter definition captured at bind time; its value is recomputed on each
         * evaluation.
         */
        private TemplateParameter param;
	
        BooleanParamValue(TemplateParameter param)
        {
            this.param = param;
        }	

        // Override
        public Class getResultType()
        {
            return QueryConstants.BOOLEAN_CLASS;
        }

        // Override
        public Object evaluate(ExecutionContext ctx) throws SyreNixException
        {
            Object value = param.computeValue(ctx);

            //check BOOLEAN (null is rejected too).
            if(!(value instanceof Boolean))
            {
                String msg = StringUtils.format("The value of template parameter '%1%' is not an instance of '%2%' class", param.getName(), QueryConstants.BOOLEAN_CLASS.getName());
                throw new SyreNixException(msg);
            }			
            // The value is returned as is, already known to be a Boolean.
            return value;
        }			
    }	
}
