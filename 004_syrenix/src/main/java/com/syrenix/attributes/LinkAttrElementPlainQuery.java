/*
 * Selects a child of an element passed as the first argument, through a link attribute, with
 * selectChild and an optional element type spec. Its rows under getElementByLinkAttr both begin
 * with the element query, followed by the link attribute name and, optionally, the spec. bind
 * resolves an applicable spec once against the TypeRegistry in the compile-time result into
 * cachedChunks. evaluate uses that cache or resolves the spec from the element's source per call.
 * A null element returns null.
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

public final class LinkAttrElementPlainQuery extends GOMElementBase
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
					{GomQueryNames.ELEMENT_KEY2, GomQueryNames.LINK_ATTR_NAME_KEY},
					{GomQueryNames.ELEMENT_KEY2, GomQueryNames.LINK_ATTR_NAME_KEY, GomQueryNames.ELEMENT_TYPE_SPEC_KEY}},
				TemplateConstants.gomContextClasses,
				new LinkAttrElementPlainQuery());
	}

	public FlexQuery bind(ExecutionContext compileTimeContext) throws FlexQueryException
	{
		// Only the three-argument row carries the spec, at args[2].
		if (argCount == 3)
		{
			FlexQuery fq = args[2];
			if (fq.isApplicable(compileTimeContext))
			{
				TypeRegistry registry = (TypeRegistry) compileTimeContext.getResult();
				// Without a registry at compile time, the spec is resolved later from the
				// element's source.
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
		// Returns this in all cases, with cachedChunks possibly filled.
		return this;
	}

	public Object evaluate(ExecutionContext context) throws SyreNixException
	{
		ElementNode foundElement = null;
		QueryContext qContext = (QueryContext) context.getContext();
		ElementNode element = (ElementNode) args[0].evaluate(context);
		// A null element skips the remaining arguments and leaves foundElement null.
		if (element != null)
		{
			String linkAttribute = (String) args[1].evaluate(context);
			ElementType[] chunks = cachedChunks;
			// A two-argument call keeps chunks null, meaning no type filter.
			if (argCount == 3 && chunks == null)
			{
				String chunksArg = (String) args[2].evaluate(context);
				// Per-call fallback using the registry of the given element's source rather than a
				// compile-time one.
				chunks = element.getSource().resolveElementTypes(chunksArg);
			}
			foundElement = element.selectChild(qContext, linkAttribute, chunks);
		}
		return foundElement;
	}
}
