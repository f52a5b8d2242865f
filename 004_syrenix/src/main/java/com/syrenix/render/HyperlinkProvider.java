/*
 * Produces a hyperlink target for a rendered element. init binds the provider to a generator and
 * element, and resolve computes the target in a query context. The two constants label errors from
 * the title and frame-name expressions.
 */
package com.syrenix.render;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.Renderable;

public interface HyperlinkProvider
{
	static final String TARGET_FRAME_NAME_CONTEXT =
		"at Hyperlink Targeted Frame Name Expression";

	static final String TITLE_CONTEXT =
		"at Hyperlink Title Expression";


	public abstract void init(AbstractGenerator og, Renderable e)
		throws GeneratorException;


	public abstract Target resolve(QueryContext query,
		boolean isOutDocRef) throws GeneratorException;


	public abstract String getTitle();

	/**
	 * The fixed name of the frame the link targets, or null.
	 */
	public abstract String getFrameName();

}
