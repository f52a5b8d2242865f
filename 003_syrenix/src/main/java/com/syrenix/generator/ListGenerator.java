/*
 * Template call element whose section is a ListSectionControl built with ElementConditions from
 * the element's state; generate prepares that section only when the element is not disabled.
 */
package com.syrenix.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.element.TemplateCallControl;

public final class ListGenerator extends TemplateCallControl implements SectionProvider {

	private ListSectionControl listState;

	public ListGenerator (TemplateGenerator generator) {
		super ();
		listState = new ListSectionControl (generator, this, new ElementConditions (getState(), generator));
	}

	public AttributeItem getSection () {
		return listState;
	}

	public void generate () throws SyreNixException {
		if (isDisabled())
			return;

		super.generate();
		listState.prepare();
	}
}
