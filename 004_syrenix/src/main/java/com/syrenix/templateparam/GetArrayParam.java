/*
 * Defines the "getArrayParam" query, which reads a template parameter by name and yields its value
 * as an Object array through QueryTypes.toObjectArray. Registration ties the query name to a
 * single name argument and to the template-parameter context classes. In bind, if the name
 * argument can already be evaluated and the context reports empty, the query replaces itself with
 * the TemplateParameter or an ArrayParamValue wrapper. Otherwise it stays in place and evaluate
 * looks the value up by name on each call.
 */
package com.syrenix.templateparam;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BaseFlexQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.element.TemplateParameter;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.ui.StringUtils;
import com.syrenix.expr.QueryTypes;

/**
 * Query "getArrayParam": returns the named parameter's value as an Object array via
 * QueryTypes.toObjectArray.
 */
public final class GetArrayParam extends ParamQuery
{
    public GetArrayParam()
    {
	// The result class passed to the superclass is the Object array class, the same type that bind
	// tests the parameter against.
	super(OBJECT_ARRAY_CLASS);
    }

    // Definition	
    public static void registerGetArrayParam(QueryFactory factory)
    {		
	ArgSpec[] argDefs = new ArgSpec[]{GomQueryNames.PARAM_NAME_KEY};
	factory.defineDefault("getArrayParam", argDefs, TemplateConstants.templateParamContextClasses, new GetArrayParam());
    }

    // Override
    public FlexQuery bind(ExecutionContext ictx) throws FlexQueryException
    {
	// The only argument is the parameter name, at index 0 to match the single ArgSpec registered
	// above.
	FlexQuery paramNameQuery = args[0]; // Arg 0 -> ParamName
	if(paramNameQuery.isApplicable(ictx))
	{
            String paramName;
            // A failure while evaluating the name is rethrown as FlexQueryException carrying the
            // name argument's descriptor, so the error points at the name expression.
            try{paramName = (String)paramNameQuery.evaluate(ictx);}
            catch(SyreNixException dfe) {throw new FlexQueryException(dfe, paramNameQuery.getDescriptor());}

            TemplateParamContext ctx = (TemplateParamContext)ictx.getContext();
            TemplateParameter param = (TemplateParameter)ctx.getParam(paramName);
            // Unknown names are caught here at bind time; evaluate does no such check of its own.
            if(param == null)
            {
                String msg = StringUtils.format("Unknown template parameter '%1%'", paramName);
                throw new FlexQueryException(msg, paramNameQuery.getDescriptor());				
            }
            // Replacement happens only in an empty context. A parameter already assignable to
            // Object array is returned as is, so no conversion wrapper is added.
            if(ctx.isEmpty())
            {
                //return TemplateParameter if possible.
		return(param.isAssignableTo(OBJECT_ARRAY_CLASS)) ? param
		    : new ArrayParamValue(param);
            }
	}
	// Reached when the name is not yet computable or the context is not empty; the name is then
	// resolved again on every evaluate.
	return this;
    }

    // Override
    public Object evaluate(ExecutionContext ctx) throws SyreNixException
    {
	String paramName = (String)(args[0]).evaluate(ctx);
	TemplateParamContext pctx = (TemplateParamContext)ctx.getContext();
	Object paramValue = pctx.getValue(paramName);		
	// A null value stays null rather than failing; anything else goes through toObjectArray.
	return(paramValue != null) ? QueryTypes.toObjectArray(paramValue) : null;
    }

    ////////////////////////////
    // class ArrayParamValue. 
    ///////////////////////////
    private static final class ArrayParamValue extends BaseFlexQuery
    {		
	private TemplateParameter param;
	
	ArrayParamValue(TemplateParameter param)
	{
            this.param = param;
	}	

	// Override
	public Class getResultType()
	{
            return QueryConstants.OBJECT_ARRAY_CLASS;
	}

	// Override
	public Object evaluate(ExecutionContext ctx) throws SyreNixException
	{
            // The value is computed from the parameter definition in the evaluation context
            // instead of being looked up by name.
            Object value = param.computeValue(ctx);
            return(value != null) ? QueryTypes.toObjectArray(value) : null;
	}					
    }	
}
