/*
 * Registers findNSByPrefix and its alias getNSByPrefix, which look up the namespace URI bound to a
 * prefix in the scope of one or more elements. Three overloads are defined under both names. With
 * the prefix alone, the lookup uses the generator's current context element. With a prefix plus an
 * element, it uses that element. With a prefix plus an enumeration of elements, an anonymous
 * subclass searches those elements. The prefix is always trimmed first, and the DSM of the current
 * generator context does the resolving.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDSM;

import java.util.Enumeration;

public class FindNSByPrefixFunction extends KeyedFunctionBase
{
	// Args - set 1
	// prefix: String

	// Args - set 2
	// prefix: String
	// contextElement: GOMElement

	private static final String[] FIND_NS_NAMES = new String [] { "findNSByPrefix", "getNSByPrefix" } ;
	/**
	 * Parallel to FIND_NS_NAMES, giving one index per registered name.
	 */
	private static final int[]    NAME_INDEXES  = new int[] { 0, 1 } ;

	public static void registerFindNSByPrefix (FunctionRegistry functionRegistry)
	{
		FindNSByPrefixFunction function = new FindNSByPrefixFunction () ;

		functionRegistry.defineMethods (
			function, FIND_NS_NAMES, XmlConstants.REQUIRED_CLASSES, new Class[] { STRING_TYPE },
			new String [] { "prefix" }, NAME_INDEXES) ;

		functionRegistry.defineMethods (
			function, FIND_NS_NAMES, XmlConstants.REQUIRED_CLASSES, new Class[] { STRING_TYPE, GOMElement.CLASS },
			new String [] { "prefix", "contextElement" }, NAME_INDEXES) ;

		// A separate instance is needed because this overload's second argument is an enumeration,
		// not a single element.
		function = new FindNSByPrefixFunction ()
		{
			public Object evaluate (ExecutionContext ctx) throws SyreNixException
			{
				XmlDSM dsm = (XmlDSM) ((GOMContext) ctx.getContext ()).getDsm () ;

				// The prefix argument must evaluate to a string, since it is cast and trimmed
				// before the lookup.
				String prefix = ((String) arguments [0].evaluate (ctx)).trim () ;
				Enumeration elements = (Enumeration) arguments [1].evaluate (ctx) ;

				return dsm.lookupNamespaceOrEmptyInElements (prefix, elements) ;
			}
		} ;

		functionRegistry.defineMethods (
			function, FIND_NS_NAMES, XmlConstants.REQUIRED_CLASSES,
			new Class[] { STRING_TYPE, ENUMERATION_CLASS },
			new String [] { "prefix", "contextElements" }, NAME_INDEXES) ;
	}

	public Object evaluate (ExecutionContext ctx) throws SyreNixException
	{
		GOMContext gomCtx = (GOMContext) ctx.getContext () ;
		XmlDSM dsm = (XmlDSM) gomCtx.getDsm () ;

		String prefix = ((String) arguments [0].evaluate (ctx)).trim () ;

		// argumentCount tells apart the one-argument and two-argument overloads that share this
		// instance.
		return argumentCount == 1
					? dsm.lookupNamespaceOrEmpty (prefix, gomCtx.getContextElement ())
					 : dsm.lookupNamespaceOrEmpty (prefix, (GOMElement) arguments [1].evaluate (ctx)) ;
	}

}
