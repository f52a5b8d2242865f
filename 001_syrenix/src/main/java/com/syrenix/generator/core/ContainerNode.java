/*
 * Container template item whose matching calls are all answered by an OutputGenerator built from
 * its handler, while a ContextElement serves as its renderer.
 */
package com.syrenix.generator.core;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.template.ListItem;

/**
 * Container item
 */
public final class ContainerNode
	extends ListItem
	implements RendererHolder, ElementEvaluator {
	private ContextElement controller;
	private OutputGenerator resolver;
	private KitGenerator context;

	public ContainerNode(KitGenerator context) {
		this.context = context;
		controller = new ContextElement(context, this);
		resolver = new OutputGenerator(getHandler(), context);
	}

	public QueryElement getRenderer() {
		return controller;
	}

	@Override
	public void initialize() throws SyreNixException {
		// Setup runs only when the enabled flag is unset and the item is resolved; otherwise
		// nothing is initialized. The controller is always marked as having formulas, so
		// processList evaluates it as a chain, and the resolver then processes it.
		if (!isEnabledFlag() && isResolved()) {
			super.initialize();
			controller.initialize();
			// mark the renderer as having formulas
			controller.hasFormulas = true;
			resolver.process(controller);
			return;
		}
	}

	public boolean matches(GeneratorContextImpl ctx)
		throws GeneratorException {
		return resolver.matches(ctx);
	}

	public boolean matchesFlag(GeneratorContextImpl ctx, boolean blanks)
		throws GeneratorException {
		return resolver.matchesFlag(ctx, blanks);
	}

	public int countMatches(GeneratorContextImpl ctx)
		throws GeneratorException {
		return resolver.countMatches(ctx);
	}
}
