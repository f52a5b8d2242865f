/*
 * Document template item whose renderer is an AlternativeFormula wrapping an OutputGenerator built
 * from the item's settings. initialize prepares the item and then the renderer, unless the enabled
 * flag is set.
 */
package com.syrenix.generator.core;

import com.syrenix.api.SyreNixException;
import com.syrenix.template.TemplateCallControl;

/**
 * Document item
 */

public final class DocumentNode
	extends TemplateCallControl
	implements RendererHolder {
	private AlternativeFormula renderer;

	public DocumentNode(KitGenerator context) {
		renderer = new AlternativeFormula(
			context,
			this,
			new OutputGenerator(getSettings(), context));
	}

	public QueryElement getRenderer() {
		return renderer;
	}

	@Override
	public void initialize() throws SyreNixException {
		if (isEnabledFlag())
			return;

		super.initialize();
		renderer.initialize();
	}
}
