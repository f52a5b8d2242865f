/*
 * Template call element whose section is a CompositeSectionControl and whose condition checks go
 * to an ElementConditions built from its condition list. generate, for an enabled and active
 * element, prepares the section, marks it conditional and attaches the rules, which the three
 * matching methods then use.
 */
package com.syrenix.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.CallTemplate;

/**
 * Template element that provides a section control and checks its element conditions.
 */

public final class CompositeGenerator extends CallTemplate implements SectionProvider, QueryCondition  {

	private CompositeSectionControl generatorState;
	private ElementConditions rules;

	public CompositeGenerator (TemplateGenerator generator) {
		generatorState = new CompositeSectionControl (generator, this);
		rules = new ElementConditions (getConditionList(), generator);
	}

	public AttributeItem getSection () {
		return generatorState;
	}

	/**
	 * Disabled or inactive elements leave the section unprepared, and this method does not mark it
	 * conditional.
	 */
	public void generate () throws SyreNixException {
		if (!isDisabled() && isActive())
		{	super.generate();
			generatorState.prepare();

			generatorState.conditional = true;
			rules.attach (generatorState);
		}
	}

	public boolean matches (GeneratorContext context) throws GeneratorException {
		return rules.test (context);
	}

	public boolean matchesWith (GeneratorContext context, boolean noIncrement) throws GeneratorException {
		return rules.testWith (context, noIncrement);
	}

	public int countMatches (GeneratorContext context) throws GeneratorException {
		return rules.countAll (context);
	}
}
