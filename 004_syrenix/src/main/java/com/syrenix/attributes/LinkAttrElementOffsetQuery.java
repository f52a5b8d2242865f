/*
 * Selects a child of the current context node through a link attribute at a given index with
 * selectChildAt, optionally filtered by an element type spec. It registers under
 * getElementByLinkAttr with rows that add an index to the link attribute name. bind resolves a
 * compile-time-applicable spec once through the TypeRegistry in the compile-time result and stores
 * the array in cachedChunks. evaluate uses the cached array, or resolves the spec from the
 * element's source on each call.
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

public final class LinkAttrElementOffsetQuery extends GOMElementBase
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
					{GomQueryNames.LINK_ATTR_NAME_KEY, GomQueryNames.INDEX_KEY},
					{GomQueryNames.LINK_ATTR_NAME_KEY, GomQueryNames.INDEX_KEY, GomQueryNames.ELEMENT_TYPE_SPEC_KEY}
					},
				TemplateConstants.gomContextClasses,
				new LinkAttrElementOffsetQuery());
	}

	public FlexQuery bind(ExecutionContext compileTimeContext) throws FlexQueryException
	{
		// Only the three-argument row has a type spec, at args[2].
		if (argCount == 3)
		{
			FlexQuery fq = args[2];
			if (fq.isApplicable(compileTimeContext))
			{
				// A null registry leaves cachedChunks null, deferring resolution to evaluate.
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
		// Returns this always; bind only fills the cache.
		return this;
	}

	public Object evaluate(ExecutionContext context) throws SyreNixException
	{
		QueryContext qContext = (QueryContext) context.getContext();
		ElementNode element = qContext.currentContextNode();
		String linkAttribute = (String) args[0].evaluate(context);
		// The index is args[1] in both rows and is read as an int by evalIntArg.
		int index =	evalIntArg(context, 1);
		ElementType[] chunks = cachedChunks;
		// Two arguments leave chunks null, so selectChildAt gets no type filter.
		if (argCount == 3 && chunks == null)
		{
			String chunksArg = (String) args[2].evaluate(context);
			chunks = element.getSource().resolveElementTypes(chunksArg);
		}
		// The index is passed as given; how out-of-range values behave is up to selectChildAt.
		return element.selectChildAt(qContext, linkAttribute, index, chunks);
	}
}
