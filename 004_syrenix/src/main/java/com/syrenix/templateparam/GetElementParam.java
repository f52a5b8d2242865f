/*
 * Defines the "getElementParam" query, which returns a named template parameter's value when that
 * value is a GOMElement or null. bind evaluates the name early when it can and rejects unknown
 * names. In an empty context it returns the TemplateParameter directly if it is already typed as
 * GOMElement, or an ElementParamValue wrapper that checks each computed value. Otherwise evaluate
 * looks the value up by name each time. Unlike the Boolean and number variants, null passes
 * through on both paths.
 */
package com.syrenix.templateparam;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BaseFlexQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMElementBase;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.element.TemplateParameter;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.ui.StringUtils;

public final class GetElementParam extends GOMElementBase
{
	public GetElementParam()
	{
	}

	// Definition	
	public static void registerGetElementParam(QueryFactory factory)
	{		
		ArgSpec[] argDefs = new ArgSpec[]{GomQueryNames.PARAM_NAME_KEY};
		factory.defineDefault("getElementParam", argDefs, TemplateConstants.templateParamContextClasses, new GetElementParam());
	}

	// Override
	public FlexQuery bind(ExecutionContext ictx) throws FlexQueryException
	{
		// The single argument is the parameter name, matching the one ArgSpec in registration.
		FlexQuery paramNameQuery = args[0]; //Arg 0 -> ParamName
		if(paramNameQuery.isApplicable(ictx))
		{
			String paramName;
			// Evaluation errors for the name are rethrown as FlexQueryException tied to the name
			// argument's descriptor.
			try{paramName = (String)paramNameQuery.evaluate(ictx);}
			catch(SyreNixException dfe) {throw new FlexQueryException(dfe, paramNameQuery.getDescriptor());}

			TemplateParamContext ctx = (TemplateParamContext)ictx.getContext();
			TemplateParameter param = (TemplateParameter)ctx.getParam(paramName);
			// Names the context does not know are rejected during bind.
			if(param == null)
			{
				String msg = StringUtils.format("Unknown template parameter '%1%'", paramName);
				throw new FlexQueryException(msg, paramNameQuery.getDescriptor());
			}
			// Replacement only in an empty context; the wrapper is needed when the declared type
			// is not GOMElement, so that each computed value is still checked.
			if(ctx.isEmpty())
			{
				//return TemplateParameter if possible.
				return(param.isAssignableTo(GOMElement.CLASS)) ? param
						: new ElementParamValue(param);
			}
		}
		// Kept as is when the name is not computable at bind time or the context is not empty.
		return this;
	}

	// Override
	public Object evaluate(ExecutionContext ctx) throws SyreNixException
	{
		String paramName = (String)(args[0]).evaluate(ctx);
		TemplateParamContext pctx = (TemplateParamContext)ctx.getContext();
		Object paramValue = pctx.getValue(paramName);		

		//check GOM_ELEMENT. null is allowed.
		if((paramValue != null) && !(paramValue instanceof GOMElement))
		{
			String msg = StringUtils.format("The value of template parameter '%1%' is not an instance of '%2%' class", paramName, GOMElement.CLASS.getName());
			throw new SyreNixException(msg);
		}
		return paramValue;
	}

	////////////////////////////
	// class ElementParamValue. 
	///////////////////////////
	private static final class ElementParamValue extends BaseFlexQuery
	{		
		private TemplateParameter param;
		
		ElementParamValue(TemplateParameter param)
		{
			this.param = param;
		}	

		// Override
		public Class getResultType()
		{
			// Declares GOMElement as the result type even though evaluate may return null.
			return GOMElement.CLASS;
		}

		// Override
		public Object evaluate(ExecutionContext ctx) throws SyreNixException
		{
			// Computes the value from the captured parameter definition rather than by name
			// lookup.
			Object value = param.computeValue(ctx);

			//check GOM_ELEMENT. null is allowed.
			if((value != null) && !(value instanceof GOMElement))
			{
				String msg = StringUtils.format("The value of template parameter '%1%' is not an instance of '%2%' class", param.getName(), GOMElement.CLASS.getName());
				throw new SyreNixException(msg);
			}
			return value;
		}					
	}	
}
