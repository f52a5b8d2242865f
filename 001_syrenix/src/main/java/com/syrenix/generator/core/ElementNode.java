/*
 * Abstract layout box that evaluates and renders the items of a MatchSplitBlock for an element,
 * handling item types 6, 7 and 8. Type-6 items are evaluated through an attribute frame taken from
 * the shared state and reset after each use. Type 7 always passes, and type 8 passes only with a
 * positive scale. Branch checks run with state.mode at 0: processList restores 1 afterwards, while
 * renderList leaves it at 2. Subclasses supply the block, content, scaling, float and state-stack
 * operations.
 */
package com.syrenix.generator.core;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.template.AbstractTemplateItem;
import com.syrenix.template.ScaleItem;
import com.syrenix.ui.SortableVector;

public abstract class ElementNode extends LayoutBox {
	public ElementNode(BaseOutputFormat formatter) {
		super(formatter);
	}

	protected void reset() {
		// Pushes this box onto the formatter's header cache rather than discarding it.
		format.headerCache.push(this);
	}

	public final int getKind() {
		return 1;
	}

	final boolean accepts(int kind) {
		switch (kind) {
		case 3:
		case 4:
		case 5:
			return true;
		default:
			return false;
		}
	}

	final boolean isApplicable(QueryElement renderer) {
		switch (renderer.getElementType()) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			return true;
		default:
			return false;
		}
	}

	/*****************************************************************************
		 * Uses a helper attribute job to evaluate expressions if an attribute node
		 *           passed. Otherwise invokes super implementation.
		 *****************************************************************************
		 */
	final boolean applyItem(QueryElement renderer, GOMElementImpl node)
		throws GeneratorException {

		boolean value;
		// Element type 2 is evaluated in a separate attribute frame taken from the state, and that
		// frame is reset before returning.
		if (renderer.getElementType() == 2) {
			ElementRenderer attrSide = state.obtainAttributeFrame(this);
			value = attrSide.applyItem(renderer, node);
			attrSide.reset();
		} else {
			value = super.applyItem(renderer, node);
		}

		return value;
	}

	/*****************************************************************************
		 * Uses a helper attribute job to evaluate expressions if an attribute node
		 *           passed. Otherwise invokes super implementation.
		 *****************************************************************************
		 */
	final boolean applyItemWithFlag(
		QueryElement renderer,
		GOMElementImpl node,
		boolean selected)
		throws GeneratorException {

		boolean value;
		if (renderer.getElementType() == 2) {
			ElementRenderer attrSide = state.obtainAttributeFrame(this);
			GenerationState main = state.getGlobals();
			// The progress weight is saved first and restored if the attribute frame fails, so a
			// failed attribute check leaves no progress behind. The frame is always asked in
			// selected mode, whatever value of selected was passed in.
			int progress = main.progressWeight;
			value = attrSide.applyItemWithFlag(renderer, node, true);
			if (!value)
				main.progressWeight = progress;
			attrSide.reset();
		} else {
			value = super.applyItemWithFlag(renderer, node, selected);
		}

		return value;
	}

	/*****************************************************************************
		 * Enumerates matching value expressions in the specified block and returns
		 *           true as soon as the first item passes the filter.
		 *****************************************************************************
		 */
	final boolean applyBlock(MatchSplitBlock block)
		throws GeneratorException {

		Object[] items = block.getItems().getElementData();
		int count = block.itemCount();
		for (int i = 0; i < count; ++i) {
			AbstractTemplateItem item = (AbstractTemplateItem) items[i];
			QueryElement renderer = ((RendererHolder) item).getRenderer();
			GOMElementImpl node = renderer.getContext(state);
			// Items that have no context node for this state are skipped entirely.
			if (node == null)
				continue; // proceed to next node

			// Returns at the first passing item: a type-6 branch that evaluates true, any type 7,
			// or a type 8 with a positive scale. Other types never pass.
			switch (item.getItemType()) {
				case 6 :
					ElementRenderer attrSide = state.obtainAttributeFrame(this);
					if (attrSide
						.evaluateBranch((ContainerElement) item, node)) {
						attrSide.reset();
						return true;
					}

					attrSide.reset();
					break;

				case 7 :
					return true;

				case 8 :
					if (((ScaleItem) item).getScale() > 0.0f)
						return true;
					break;
			}
		}

		return false;
	}

	final boolean applyBlockFlagged(
		MatchSplitBlock block,
		boolean selected)
		throws GeneratorException {
		return processList(block.getItems(), selected);
	}

	/*****************************************************************************
		 * Processes the items of the list.
		 * @return True if any item in the list passed
		 *****************************************************************************
		 */

	final boolean processList(SortableVector items, boolean selected)
		throws GeneratorException {

		// find the last scope item whose renderer has formulas
		Object[] array = items.getElementData();
		int count = items.size();

		// Scans backward; j ends at the index of the last type-6 item with formulas, or -1 when
		// there is none, and then the first loop is skipped. For types [7, 6 with formulas, 6
		// without, 8], j is 1, so items 0 and 1 run in the first loop and items 2 and 3 in the
		// last.
		int j = count;
		while (--j >= 0) {
			AbstractTemplateItem item = (AbstractTemplateItem) array[j];
			if (item.getItemType() != 6)
				continue;

			QueryElement renderer = ((RendererHolder) item).getRenderer();
			if (renderer.hasFormulas)
				break;
		}

		boolean value = false;

		// iterate from beginning up to that item
		int i = 0;
		while (i <= j) {
			AbstractTemplateItem item = (AbstractTemplateItem) array[i++];
			QueryElement renderer = ((RendererHolder) item).getRenderer();
			GOMElementImpl node = renderer.getContext(state);
			if (node == null)
				continue; // proceed to next node

			switch (item.getItemType()) {
				case 6 :
					// Formula items are always evaluated as a chain with the current selected
					// flag. Non-formula items are checked only while nothing has passed yet, as a
					// plain branch check under mode 0.
					if (renderer.hasFormulas) {
						ElementRenderer attrSide =
							state.obtainAttributeFrame(this);
						if (attrSide
							.evaluateChain((ContainerElement) item, node, selected)) {
							value = true;
							// Once an item passes, selected is cleared, so later non-formula items
							// are skipped and the final loop does not run.
							selected = false;
						}

						attrSide.reset();
					} else if (selected) {
						// temporarily switch the mode
						state.mode = 0;
						ElementRenderer attrSide =
							state.obtainAttributeFrame(this);
						if (attrSide
							.evaluateBranch((ContainerElement) item, node)) {
							value = true;
							selected = false;
						}

						attrSide.reset();
						state.mode = 1;
					}

					break;

				case 7 :
					value = true;
					selected = false;
					break;

				case 8 :
					if (((ScaleItem) item).getScale() > 0.0f) {
						value = true;
						selected = false;
					}

					break;
			}
		}

		// for the items past it, stop at first match
		if (selected && i < count) {
			// This loop runs only when nothing has passed. Mode is held at 0 throughout and set
			// back to 1 on every exit, including each early return.
			state.mode = 0;

			do {
				AbstractTemplateItem item = (AbstractTemplateItem) array[i++];
				QueryElement renderer = ((RendererHolder) item).getRenderer();
				GOMElementImpl node = renderer.getContext(state);
				// In a do-while, continue jumps to the loop condition, so a null context on the
				// last item still ends the loop.
				if (node == null)
					continue; // proceed to next node

				switch (item.getItemType()) {
					case 6 : {
						ElementRenderer attrSide =
							state.obtainAttributeFrame(this);
						if (attrSide
							.evaluateBranch((ContainerElement) item, node)) {
							attrSide.reset();
							state.mode = 1;
							return true;
						}

						attrSide.reset();
						break;
					}

					case 7 :
						state.mode = 1;
						return true;

					case 8 :
						if (((ScaleItem) item).getScale() > 0.0f) {
							state.mode = 1;
							return true;
						}
						break;
				}
			} while (i < count);

			state.mode = 1;
		}

		return value;
	}

	final int applyBlockBits(MatchSplitBlock block)
		throws GeneratorException {
		return renderList(block.getItems());
	}

	/*****************************************************************************
	 * Renders the items of the list.
	 * @return Combined result flags of the rendered items
	 *****************************************************************************
	 */

	final int renderList(SortableVector list) throws GeneratorException {
		// Result flags of the rendered items are ORed together. An empty list, or one whose items
		// all lack a context, returns 0.
		int flags = 0;
		Object[] items = list.getElementData();
		int count = list.size();

		for (int i = 0; i < count; ++i) {
			AbstractTemplateItem item = (AbstractTemplateItem) items[i];
			QueryElement renderer = ((RendererHolder) item).getRenderer();
			GOMElementImpl node = renderer.getContext(state);
			if (node == null)
				continue; // proceed to next node

			switch (item.getItemType()) {
				case 6 : {
					// Each type-6 item gets its own scope and prepareItem call. The branch is
					// tested with mode 0, and mode becomes 2 whether or not it passes, then stays
					// 2 after the item.
					state.beginScope();
					prepareItem(item);
					ElementRenderer attrSide = state.obtainAttributeFrame(this);
					state.mode = 0;
					if (attrSide
						.evaluateBranch((ContainerElement) item, node)) {
						state.mode = 2;
						// When this boolean option is set, the block rendering is wrapped in
						// pushState and popState; otherwise the same steps run without them.
						if (getBoolean(253755395)) {
							pushState();
							beginBlock();
							// The attribute frame's beforeChildren, renderBlock and finish calls
							// run inside the beginBlock and endBlock pair.
							attrSide.beforeChildren();
							flags |= attrSide.renderBlock((ContainerElement) item, node);
							attrSide.finish();
							endBlock();
							popState();
						} else {
							beginBlock();
							attrSide.beforeChildren();
							flags |= attrSide.renderBlock((ContainerElement) item, node);
							attrSide.finish();
							endBlock();
						}
					} else {
						state.mode = 2;
					}

					attrSide.reset();
					state.endScope();
					break;
				}

				case 7 :
					state.beginScope();
					prepareItem(item);

					if (getBoolean(253755395)) {
						pushState();
						flags |= renderContent();
						popState();
					} else {
						flags |= renderContent();
					}

					state.endScope();
					break;

				case 8 :
					float scale = ((ScaleItem) item).getScale();

					if (scale > 0.0f) {
						// For a positive scale, layout 6 renders through renderScaled and
						// contributes its flags, while other layouts apply the scale as a float
						// and contribute flag 1. A zero or negative scale adds nothing.
						if (item.getLayout() == 6) {
							flags |= renderScaled(scale);
						} else {
							applyFloat(scale);
							flags |= 1;
						}
					}

					break;
			}
		}

		return flags;
	}

	public abstract void beginBlock();

	public abstract void endBlock();
	public abstract int renderContent();
	protected abstract int renderScaled(float scale);
	protected abstract float getFloatValue();
	protected abstract void setFloatValue(float value);
	public abstract void applyFloat(float value);
	public abstract void setRange(float min, float max);
	public abstract void pushState();
	public abstract void popState();
}
