/*
 * Defines the "hasParamValue" boolean query, which tests whether a named template parameter's
 * value equals a second argument. bind resolves the name and rejects unknown parameters. In an
 * empty context it builds a ParamValueComparison, freezing the compare value as a constant when
 * that argument is computable and otherwise keeping its query for later. Without that, evaluate
 * computes both arguments and reads the parameter by name on each call. Both paths call equals on
 * the compare value and treat two nulls as equal.
 */
package com.syrenix.templateparam;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BaseFlexQuery;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.element.TemplateParameter;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.ui.StringUtils;

public final class HasParamValue extends BoolQuery
{
    public HasParamValue()
    {
    }

    // Definition	
    public static void registerHasParamValue(QueryFactory factory)
    {		
	// Two arguments: index 0 is the parameter name and index 1 is the value to compare against.
	ArgSpec[] argDefs = new ArgSpec[]{GomQueryNames.PARAM_NAME_KEY, GomQueryNames.VALUE_KEY};
	factory.defineDefault("hasParamValue", argDefs, TemplateConstants.templateParamContextClasses, new HasParamValue());
    }

    // Override
    public FlexQuery bind(ExecutionContext ictx) throws FlexQueryException
    {
	FlexQuery paramNameQuery = args[0]; //Arg 0 -> ParamName
	if(paramNameQuery.isApplicable(ictx))
	{
	    String paramName;
	    // Errors from the name expression are rethrown as FlexQueryException with the name
	    // argument's descriptor.
	    try{paramName = (String)paramNameQuery.evaluate(ictx);}
	    catch(SyreNixException dfe) {throw new FlexQueryException(dfe, paramNameQuery.getDescriptor());}

	    TemplateParamContext ctx = (TemplateParamContext)ictx.getContext();
	    TemplateParameter param = (TemplateParameter)ctx.getParam(paramName);
	    // An unknown parameter name fails binding before the second argument is looked at.
	    if(param == null)
	    {
		String msg = StringUtils.format("Unknown template parameter '%1%'", paramName);
		throw new FlexQueryException(msg, paramNameQuery.getDescriptor());
	    }
	    if(ctx.isEmpty())
	    {
		FlexQuery paramValueQuery = args[1]; //Arg 1 -> ParamValue.
		// When the compare value is computable now, it is evaluated once and stored as a constant;
		// errors there carry the value argument's descriptor.
		if(paramValueQuery.isApplicable(ictx))
		{
		    try
		    {
			Object paramValue = paramValueQuery.evaluate(ictx);
			return new ParamValueComparison(param, paramValue);
		    }
		    catch(SyreNixException dfe) {throw new FlexQueryException(dfe, paramValueQuery.getDescriptor());}
		}
		else
		{
		    // Otherwise the value expression is kept and re-evaluated on each comparison.
		    return new ParamValueComparison(param, paramValueQuery);
		}
	    }
	}
	// Used when the name is not computable at bind time or the context is not empty.
	return this;
    }

    // Override
    public Object evaluate(ExecutionContext ctx) throws SyreNixException
    {
	String paramName = (String)(args[0]).evaluate(ctx);
	Object valueToCompare = (args[1]).evaluate(ctx);
	TemplateParamContext pctx = (TemplateParamContext)ctx.getContext();
	Object paramValue = pctx.getValue(paramName);
	// equals is called on the compare value, so type matters: comparing Integer 1 with a Long 1
	// parameter gives FALSE. A null compare value gives TRUE only when the parameter value is also
	// null.
	return (valueToCompare != null) ? Boolean.valueOf(valueToCompare.equals(paramValue))
		: (paramValue == null) ? Boolean.TRUE : Boolean.FALSE;		
    }

    ////////////////////////////
    // class ParamValueComparison. 
    ///////////////////////////
    private static final class ParamValueComparison extends BaseFlexQuery
    {		
        private TemplateParameter param;
        private Object value;
        /**
         * Non-null only in the expression case; a null here selects the stored constant in
         * evaluate.
         */
        private FlexQuery query;
	
        // Case. valueToCompare is expression. 
        ParamValueComparison(TemplateParameter param, FlexQuery query)
        {
            this.param = param;
            this.query = query;
        }
	
        // Case. valueToCompare is constant. 
        ParamValueComparison(TemplateParameter param, Object value)
        {
            this.param = param;
            this.value = value;
            // Explicitly null, so evaluate uses the stored constant, including a constant that is
            // itself null.
            this.query = null;
        }

        // Override
        public Class getResultType()
        {
            return BOOLEAN_CLASS;
        }

        // Override
        public Object evaluate(ExecutionContext ctx) throws SyreNixException
        {
            // The compare value is resolved before the parameter value is computed.
            Object valueToCompare = (query != null) ? query.evaluate(ctx) : value; 
            Object paramValue = param.computeValue(ctx);
            // Same rule as the outer evaluate: compare-value equals, with null matching only null.
            return (valueToCompare != null) ? Boolean.valueOf(valueToCompare.equals(paramValue))
                    : (paramValue == null) ? Boolean.TRUE : Boolean.FALSE;		
        }			
    }	
}
