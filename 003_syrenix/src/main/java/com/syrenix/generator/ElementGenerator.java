/*
 * Panel element whose section is a ConditionalGuard that calls back into this element. Matching
 * and counting are delegated to the body as an ElementPartition. generate initializes the guard
 * and marks it conditional only when requiresCondition holds for the body.
 */
package com.syrenix.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.PanelControl;

/**
 * Template element whose element conditions are checked by a {@link ConditionalGuard}.
 *
 * @see CompositeGenerator
 * @see QueryCondition
 *
 */

public final class ElementGenerator extends PanelControl implements SectionProvider, QueryCondition {

	private ConditionalGuard guardState;

	public ElementGenerator (TemplateGenerator context) {
		super (context);
		guardState = new ConditionalGuard (context, this);
	}

	public AttributeItem getSection ()
	{
		return guardState;
	}

	public void generate () throws SyreNixException {

		if (isDisabled())
			return;

		super.generate();
		guardState.initialize();

		if (guardState.requiresCondition (getBody()))
			guardState.conditional = true;
	}

	public boolean matches (GeneratorContext context) throws GeneratorException {
		return ((ElementPartition)getBody()).applyTo (context);
	}

	/**
	 *
	 * @param noIncrement passed on to the body
	 */

	public boolean matchesWith (GeneratorContext context, boolean noIncrement) throws GeneratorException {
		return ((ElementPartition)getBody()).applyWith (context, noIncrement);
	}

	/**
	 * When the guard has criteria and the current state is finished, the evaluated targets are
	 * applied to the current ImageNode only while the body is counted, then reset. The node's
	 * flags read before applying are ORed into the result. A null target array, or no criteria,
	 * counts the body directly.
	 */
	public int countMatches (GeneratorContext context) throws GeneratorException
	{
		if (guardState.criteria != null && context.currentState.finished)
		{	Target[] condition = guardState.evaluateCriteria (context);

			if (condition != null)
			{   ImageNode    nodeInfo = (ImageNode)context.currentState;
				final int bits     = nodeInfo.getFlags();

				nodeInfo.applyTargets (condition, false);
				int matches = bits | ((ElementPartition)getBody()).countIn (context);
				nodeInfo.resetTargets (condition);
				return matches;
			}
		}
		return ((ElementPartition)getBody()).countIn (context);
	}
}
