/*
 * Section control that answers condition checks by calling back into the QueryCondition it guards;
 * that object must also be a BorderedControl, since the constructor casts it. Each check runs
 * inside the provider's scope when context.switchElement enters one, and that scope is exited
 * afterwards.
 */
package com.syrenix.generator;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.BorderedControl;

/**
 * Section control that checks element conditions through a {@link QueryCondition}.
 *
 *@see QueryCondition */

final class ConditionalGuard extends ElementSelectorBase {

	private QueryCondition guarded;

	ConditionalGuard (TemplateGenerator generator, QueryCondition toGuard) {
		super (generator, (BorderedControl)toGuard);
		guarded = toGuard;
	}

	/**
	 * A cached answer is used when resultCache exists and lookupCached returns nonzero: positive
	 * means a match, negative no match. Zero falls through to a fresh check.
	 */
	public boolean evaluate (GeneratorContext context, ElementNode provider) throws GeneratorException {
		boolean matchesTarget;

		if (context.switchElement (provider))
		{	if (resultCache != null)
			{	int found;
				if ((found = lookupCached (context)) != 0)
				{   context.exitScope();
					return found > 0;
				}
			}
			matchesTarget = guarded.matches (context);
			context.exitScope();
		}
		else {
			if (resultCache != null)
			{	int found;
				if ((found = lookupCached (context))!=0)
				{   return found > 0;
				}
			}
			matchesTarget = guarded.matches (context);
		}
		return matchesTarget;
	}

	/**
	 * With listeners present, noIncrement is forced to true, and fireMatch is called after each
	 * match.
	 */
	public boolean evaluateWith (GeneratorContext context, ElementNode element, boolean noIncrement) throws GeneratorException {
		boolean matchFound;

		if (hasListeners())
			noIncrement = true;

		if (context.switchElement (element))
		{	matchFound = guarded.matchesWith (context, noIncrement);

			if (matchFound && hasListeners())
				fireMatch (context, false);

			context.exitScope();
		}
		else {
			matchFound = guarded.matchesWith (context, noIncrement);

			if (matchFound && hasListeners())
				fireMatch (context, false);
		}

		return matchFound;
	}

	public int emit (GeneratorContext context) throws GeneratorException {
		return guarded.countMatches (context);
	}
}
