/*
 * Finds a child of the current context node through a link attribute with selectChild, optionally
 * narrowed by an element type spec resolved into ElementType values. It shares the query name
 * getElementByLinkAttr with the other link classes in this package, each registering different
 * argument rows. bind resolves the spec once when it is applicable and the compile-time result is
 * a TypeRegistry, storing it in cachedChunks on this instance. evaluate reuses that array, or
 * otherwise resolves the spec on each call from the element's source.
 */
package com.syrenix.attributes;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMElementBase;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;

public final class LinkAttrElementMinimalQuery extends GOMElementBase
{
//	--------------- Inner classes ---------------

//	--------------- Members ---------------

	private ElementType[] cachedChunks = null;

//	--------------- Constructors ---------------

//	--------------- Methods ---------------

	public static void register(QueryFactory factory)
	{
		factory.defineRows("getElementByLinkAttr",
				new ArgSpec[][]{
						{GomQueryNames.LINK_ATTR_NAME_KEY},
						{GomQueryNames.LINK_ATTR_NAME_KEY, GomQueryNames.ELEMENT_TYPE_SPEC_KEY}},
				TemplateConstants.gomContextClasses,
				new LinkAttrElementMinimalQuery());
	}

	public FlexQuery bind(ExecutionContext compileTimeContext) throws FlexQueryException
	{
		Object element = null;
		// Only the two-argument row carries a type spec, at args[1].
		if (argCount == 2)
		{
			FlexQuery fq = args[1];
			if (fq.isApplicable(compileTimeContext))
			{
				// The compile-time context's result is taken as the type registry. When it is
				// null, the spec stays unresolved here and evaluate resolves it instead.
				TypeRegistry registry = (TypeRegistry) compileTimeContext.getResult();
				if (registry != null)
				{
					try
					{
						String chunks = (String) fq.evaluate(compileTimeContext);
						cachedChunks = registry.resolveElementTypes(chunks);
					}
					catch (SyreNixException e)
					{
						throw new FlexQueryException(e, fq.getDescriptor());
					}
				}
			}
		}
		// Returns this in every case; binding only fills cachedChunks.
		return this;
	}

	public Object evaluate(ExecutionContext context) throws SyreNixException
	{
		QueryContext qContext = (QueryContext) context.getContext();
		ElementNode element = qContext.currentContextNode();
		String linkAttribute = (String) args[0].evaluate(context);
		ElementType[] chunks = cachedChunks;
		// With one argument, chunks stays null and selectChild receives null as the type filter.
		if (argCount == 2 && chunks == null)
		{
			String chunksArg = (String) args[1].evaluate(context);
			// Fallback when bind could not resolve the spec, using the registry from the element's
			// source.
			chunks = element.getSource().resolveElementTypes(chunksArg);
		}
		return element.selectChild(qContext, linkAttribute, chunks);
	}
}
