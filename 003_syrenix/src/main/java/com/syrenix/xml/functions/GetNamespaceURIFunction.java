package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDSM;
import com.syrenix.xml.XmlDsmType;

/**
 * Implements getNamespaceURI, which maps a prefix to its namespace URI. When the prefix is
 * constant and a type registry is present as the context result, bind resolves it once and caches
 * the URI. isConstant then reports true, so the expression counts as constant. Otherwise evaluate
 * resolves the prefix at run time through the settings of the current DSM.
 */
public final class GetNamespaceURIFunction extends KeyedFunctionBase
{
	// Args - set 1
	// prefix: String

	public static void registerGetNamespaceURI (FunctionRegistry functionRegistry)
	{
		functionRegistry.defineMethodWithDefault (
			new GetNamespaceURIFunction (), "getNamespaceURI", XmlConstants.REQUIRED_CLASSES,
			new Class[] { STRING_TYPE }, new String [] { "prefix" }) ;
	}

	/**
	 * Stays null if bind skipped resolution or the prefix had no URI, and in either case evaluate
	 * falls back to run-time lookup.
	 */
	private String resolvedNamespaceURI = null ;

	public FlexQuery bind (ExecutionContext ctx) throws FlexQueryException
	{
		FlexQuery prefixExpr = arguments [0] ;
		if (prefixExpr.isConstant ())
		{
			TypeRegistry typeRegistry = (TypeRegistry) ctx.getResult () ;
			if (typeRegistry != null)
			{
				XmlDsmType dsmType = (XmlDsmType) typeRegistry.getDsmType () ;

				try
				{
					resolvedNamespaceURI = dsmType.getNamespaceUri ((String) prefixExpr.evaluate (ctx)) ;
				}
				catch (SyreNixException ex)
				{
					// Wraps the failure with the prefix expression's descriptor, tying the error
					// to that argument.
					throw new FlexQueryException (ex, prefixExpr.getDescriptor ()) ;
				}
			}
		}

		return this ;
	}

	/**
	 * True only after bind has resolved a non-null URI.
	 */
	public boolean isConstant ()
	{
		return resolvedNamespaceURI != null ;
	}

	public Object evaluate (ExecutionContext ctx) throws SyreNixException
	{
		if (resolvedNamespaceURI != null)
			return resolvedNamespaceURI ;

		String prefix = (String) arguments [0].evaluate (ctx) ;

		XmlDSM dsm = (XmlDSM) ((GOMContext) ctx.getContext ()).getDsm () ;
		return dsm.getSettings ().getNamespaceUri (prefix) ;
	}

}
