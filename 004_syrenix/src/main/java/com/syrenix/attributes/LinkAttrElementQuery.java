/*
 * Selects an indexed child of an element passed as the first argument, through a link attribute,
 * with selectChildAt and an optional element type spec. Under getElementByLinkAttr its rows are
 * the element, the link attribute name, the index, and optionally the spec. bind resolves an
 * applicable spec once against the TypeRegistry in the compile-time result and keeps it in
 * cachedChunks. evaluate prefers that cache, or resolves from the element's source each call. A
 * null element gives null before any other argument is evaluated.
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

public final class LinkAttrElementQuery extends GOMElementBase
{
//	--------------- Inner classes ---------------

//	--------------- Members ---------------

	private ElementType[] cachedChunks = null;

//	--------------- Constructors ---------------

//	--------------- Methods ---------------

	public static void register(QueryFactory factory)
	{
		factory.defineRows("getElementByLinkAttr",
				new ArgSpec[][] {
						{GomQueryNames.ELEMENT_KEY2, GomQueryNames.LINK_ATTR_NAME_KEY, GomQueryNames.INDEX_KEY},
						{GomQueryNames.ELEMENT_KEY2, GomQueryNames.LINK_ATTR_NAME_KEY, GomQueryNames.INDEX_KEY, GomQueryNames.ELEMENT_TYPE_SPEC_KEY}
						},
				TemplateConstants.gomContextClasses,
				new LinkAttrElementQuery());
	}

	public FlexQuery bind(ExecutionContext compileTimeContext) throws FlexQueryException
	{
		// Only the four-argument row includes a spec, at args[3].
		if (argCount == 4)
		{
			FlexQuery fq = args[3];
			if (fq.isApplicable(compileTimeContext))
			{
				TypeRegistry registry = (TypeRegistry) compileTimeContext.getResult();
				// A null registry leaves resolution to evaluate.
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
		// Returns this in every case; binding only fills the cache.
		return this;
	}

	public Object evaluate(ExecutionContext context) throws SyreNixException
	{
		ElementNode foundElement = null;
		QueryContext qContext = (QueryContext) context.getContext();
		ElementNode element = (ElementNode) args[0].evaluate(context);
		if (element != null)
		{
			String linkAttribute = (String) args[1].evaluate(context);
			// The index is the third argument, args[2], read as an int by evalIntArg.
			int index =	evalIntArg(context, 2);
			ElementType[] chunks = cachedChunks;
			// With three arguments, chunks stays null and no type filter is applied.
			if (argCount == 4 && chunks == null)
			{
				String chunksArg = (String) args[3].evaluate(context);
				chunks = element.getSource().resolveElementTypes(chunksArg);
			}
			// Example: element E, link "owner", index 0 asks selectChildAt for the first match
			// through "owner" on E.
			foundElement = element.selectChildAt(qContext, linkAttribute, index, chunks);
		}
		return foundElement;
	}
}
