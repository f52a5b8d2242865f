/*
 * Gathers hyperlink entries from a template source and evaluates them for each generation context.
 * initialize selects the entries whose enabled flag is false, from the subsections only when the
 * output format is sectioned and always from the attribute items. Each selected entry is set up or
 * bound to the generator and source. evaluateItems and evaluateNodes then run these entries
 * against a context, dropping those that fail their checks or duplicate an earlier result. items
 * and nodes stay null when nothing was selected, so nodes are guarded by hasNodes and items must
 * be non-null before evaluateItems is called.
 */
package com.syrenix.generator.core;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.template.Attributed;
import com.syrenix.template.HyperlinkBase;
import com.syrenix.template.TemplateComponent;

class NodeCollection {
	protected KitGenerator context;
	private Attributed source;
	protected Evaluable[] items = null;
	private HyperTarget[] nodes = null;

	NodeCollection(KitGenerator ctx, Attributed doc) {
		context = ctx;
		source = doc;
	}

	protected void initialize() throws GeneratorException {
		if (context.outputFormat.sectioned) {
			collectItems();
		}
		collectNodes();
	}

	private void collectItems() throws GeneratorException {
		Object[] refList = source.getSubsections().getElementData();
		int count = source.getSubsections().size();
		int hiddenCount = 0;
		// The first pass counts the matching entries so the array can be sized exactly. The second
		// pass fills it in source order and sets up only the selected entries.
		int i = count;
		while (--i >= 0) {
			if (!((HyperlinkBase) refList[i]).isEnabledFlag()) {
				++hiddenCount;
			}
		}
		if (hiddenCount > 0) {
			items = new Evaluable[hiddenCount];
			int j = 0;
			Evaluable obj;
			for (i = 0; i < count; ++i) {
				obj = (Evaluable) refList[i];
				if (!((HyperlinkBase) obj).isEnabledFlag()) {
					obj.setup(context, source);
					items[j++] = obj;
				}
			}
		}
	}

	protected LinkTarget[] evaluateItems(GeneratorContextImpl ctx) throws GeneratorException {
		LinkTarget[] result = new LinkTarget[items.length];
		int targetCount = 0;
		label60: for (int i = 0; i < items.length; ++i) {
			Evaluable obj = items[i];
			// Once a target has been accepted, check runs in multiformat mode, so alternative
			// links are skipped. Special targets are dropped on the same condition below.
			if (!obj.check(ctx, targetCount > 0)) {
				continue;
			}
			LinkTarget target = obj.computeArray(ctx);
			if (target == null || (targetCount > 0 && target.isSpecialTarget())) {
				continue;
			}
			int j = targetCount;
			while (--j >= 0) {
				// A target that shares its destination with any accepted one is dropped. For
				// example, three items where the third shares with the first yield an array of
				// two.
				if (target.sharesTarget(result[j])) {
					continue label60;
				}
			}
			result[targetCount++] = target;
		}
		if (targetCount == 0) {
			return null;
		}
		// The result is trimmed to the accepted count, and when nothing is accepted the method
		// returns null rather than an empty array.
		if (result.length != targetCount) {
			LinkTarget[] result2 = new LinkTarget[targetCount];
			System.arraycopy(result, 0, result2, 0, targetCount);
			result = result2;
		}
		return result;
	}

	private void collectNodes() throws GeneratorException {
		Object[] refList = source.getAttributeItems().getElementData();
		int count = source.getAttributeItems().size();
		int activeCount = 0;
		int i = count;
		while (--i >= 0) {
			if (!((TemplateComponent) refList[i]).isEnabledFlag()) {
				++activeCount;
			}
		}
		if (activeCount > 0) {
			nodes = new HyperTarget[activeCount];
			int j = 0;
			HyperTarget ref;
			for (i = 0; i < count; ++i) {
				ref = (HyperTarget) refList[i];
				if (!ref.isEnabledFlag()) {
					ref.bind(context, source);
					nodes[j++] = ref;
				}
			}
		}
	}

	protected boolean hasNodes() {
		return nodes != null;
	}

	protected SelectorRule[] evaluateNodes(GeneratorContextImpl ctx, boolean multiformat) throws GeneratorException {
		SelectorRule[] result = new SelectorRule[nodes.length];
		int nodeCount = 0;
		label60: for (int i = 0; i < nodes.length; ++i) {
			HyperTarget obj = nodes[i];
			if (!obj.matches(ctx)) {
				continue;
			}
			SelectorRule target = obj.resolveTarget(ctx, multiformat);
			if (target != null) {
				String id = target.tag;
				int j;
				// Duplicates are judged by tag: each distinct non-null tag is kept once, and at
				// most one rule with a null tag is kept.
				if (id != null) {
					j = nodeCount;
					while (--j >= 0) {
						if (id.equals(result[j].tag)) {
							continue label60;
						}
					}
				} else {
					j = nodeCount;
					while (--j >= 0) {
						if (result[j].tag == null) {
							continue label60;
						}
					}
				}
				result[nodeCount++] = target;
			}
		}
		if (nodeCount == 0) {
			return null;
		}
		if (result.length != nodeCount) {
			SelectorRule[] result2 = new SelectorRule[nodeCount];
			System.arraycopy(result, 0, result2, 0, nodeCount);
			result = result2;
		}
		return result;
	}

	protected void fillMissingKeys(GeneratorContextImpl ctx, boolean singleFile) throws GeneratorException {
		// Does nothing for flagged frames, and rules are only changed for multi-file output.
		// There, every matching node whose resolved rule has no tag receives the target file path
		// of the first such rule, so all of them end up with the same tag.
		if (ctx.isFrameFlagged()) {
			return;
		}
		String sampleKey = null;
		for (int i = 0; i < nodes.length; ++i) {
			HyperTarget obj = nodes[i];
			if (!obj.matches(ctx)) {

			} else {
				SelectorRule sel = obj.resolveTarget(ctx, singleFile);
				if (sel != null && sel.tag == null && !singleFile) {
					if (sampleKey == null) {
						sampleKey = sel.target.file.getPath();
					}
					sel.tag = sampleKey;
				}
			}
		}
	}
}
