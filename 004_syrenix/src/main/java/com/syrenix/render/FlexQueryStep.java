/*
 * Runs a repeat section's step over a list of items and reports whether, or with which flags, it
 * produced output. prepare must run first, because it compiles the optional step query and sets
 * hasQuery and stopOnFirst. Each of the two matches methods and computeValue follows the same
 * path. It opens a scope, possibly under a new child layout node, and binds an ItemIterator loaded
 * from the step's output node to the context. It then runs the init query and tries firstArg,
 * secondArg and primaryArg on the node, with primaryArg processed once per item after the step
 * query runs. Teardown follows in a fixed order: reset the created node, release the iterator, end
 * the scope, try thirdArg on the parent as a fallback, run the finish query, and end the element
 * scope if one was pushed.
 */
package com.syrenix.render;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.RepeatSection;
import com.syrenix.ui.StringUtils;

final class FlexQueryStep extends QueryGuardedNode {
	/**
	 * Label passed both to compileQuery and to every wrapped GeneratorException, so that failures
	 * point at the step expression.
	 */
	private final static String errorContext = "at Step Expression";
	private AttributeProvider step;
	/**
	 * True when there is a step query or a primaryArg; without it, none of the three entry points
	 * touch the item loop.
	 */
	private boolean hasQuery;
	/**
	 * Lets the alternate-processing and computeValue loops stop after the first item that produces
	 * output; the plain processElements loops break on their first success regardless.
	 */
	private boolean stopOnFirst;
	private FlexQuery flexQuery = null;

	FlexQueryStep(AbstractGenerator evaluator, AttributeProvider stepNode) {
		// The cast means stepNode must also be a RepeatSection, otherwise construction throws
		// ClassCastException.
		super(evaluator, (RepeatSection) stepNode);
		step = stepNode;
	}

	protected void prepare() throws GeneratorException	{
		super.prepare();
		// A blank expression leaves flexQuery null, and items are then walked without a per-item
		// query.
		if (StringUtils.isNotBlank(section.getStepExpr())) {
			flexQuery = compileQuery(section.getStepExpr(), errorContext);
		}
		hasQuery = flexQuery != null || primaryArg != null;
		stopOnFirst = section.isUntilFirstOutput();
		conditional = true;
	}
	
	private void runQuery(QueryContext context) throws GeneratorException {
		try {
			context.evaluate(flexQuery);
		} catch (FlexQueryException e) {
			throw new GeneratorException(e, section, errorContext);
		}
	}
	
	/**
	 * Walks the items until primaryArg succeeds on the given node, running the step query before
	 * each item when there is one. It returns true at the first success and returns false without
	 * touching attr when hasQuery is false.
	 */
	private boolean matchItems(QueryContext context, ItemIterator attr, LayoutNode parent) throws GeneratorException {
		boolean result = false;
		if (hasQuery) {
			if (flexQuery != null) {
				while (attr.advance() != null) {
					runQuery(context);
					if (parent.processElements(primaryArg)) {
						result = true;
						break;
					}
				}
			} else {
				while (attr.advance() != null) {
					if (parent.processElements(primaryArg)) {
						result = true;
						break;
					}
				}
			}
			// Rewinds the cursor to before the first item, so a later loop over the same iterator,
			// as in computeValue after its probe, starts again from item one.
			attr.resetItem();
		}
		return result;
	}
	
	/**
	 * An output checker index other than zero decides the result at once: positive means true,
	 * negative means false. The element scope is ended first when it was pushed.
	 */
	public boolean matches(QueryContext context, ElementNode element) throws GeneratorException {
		boolean result = false;
		boolean pushed = context.switchElement(element);
		if (outputCheckerQuery != null) {
			int match = evaluateOutputIndex(context);
			if (match != 0) {
				if (pushed) {
					context.endScope();
				}
				return match > 0;
			}
		}
		LayoutNode parent = context.layoutNode;
		LayoutNode node;
		int mask = getOrderKind();
		// A child node is created only when the order kind differs from the parent's type and the
		// parent accepts it. A scope is opened in both cases, so the single endScope further down
		// always balances it.
		if (mask != parent.getType() && parent.accepts(mask)) {
			node = createNode(context, parent);
			context.beginScope();
			context.setLayoutNode(node);
		} else {
			node = parent;
			context.beginScope();
		}
		// The iterator is bound to the context before the init query runs, so that query and the
		// step query can reach it.
		ItemIterator attr = step.getAttribute(context);
		context.setItemIterator(attr);
		attr.setItems(step.getOutputNode(context));
		if (initQuery != null) {
			runInit(context);
		}
		// When chained, a success of firstArg or secondArg skips the item loop entirely.
		if (chained) {
			if ((matchesFirst(node) && node.processElements(firstArg)) ||
				(matchesSecond(node) && node.processElements(secondArg)))
			{
				result = true;
			}
		}
		if (!result) {
			result = matchItems(context, attr, node);
		}
		// Only a node created here is reset; the parent belongs to the caller.
		if (node != parent) {
			node.reset();
		}
		attr.release();
		context.endScope();
		if (!result) {
			result = matchesThird(parent) && parent.processElements(thirdArg);
		}
		if (finishQuery != null) {
			runFinish(context);
		}
		if (pushed) {
			context.endScope();
		}
		return result;
	}

	/**
	 * Each presenceMask bit chooses processElementsAlternate for one argument: 1 for primaryArg, 2
	 * firstArg, 4 secondArg, 8 thirdArg. With a bit cleared, first, second and third use
	 * processElements under mode 0, and only while sameItem still holds.
	 */
	public boolean matches(QueryContext context, ElementNode element, boolean sameItem) throws GeneratorException	{
		if (hasFilters()) {
			sameItem = true;
		}
		boolean result = false;
		boolean pushed = context.switchElement(element);
		LayoutNode node;
		LayoutNode parent = context.layoutNode;
		int mask = getOrderKind();
		if (mask != parent.getType() && parent.accepts(mask)) {
			node = createNode(context, parent);
			context.beginScope();
			context.setLayoutNode(node);
			node.beginPass();
		} else {
			node = parent;
			context.beginScope();
		}
		ItemIterator attr = step.getAttribute(context);
		context.setItemIterator(attr);
		attr.setItems(step.getOutputNode(context));
		if (initQuery != null) {
			runInit(context);
		}
		boolean withItem = hasQuery;
		if (withItem) {
			// Example: presenceMask 5 gives 5 & ~1 = 4, so allowEmpty starts true even when
			// sameItem is false.
			boolean allowEmpty = sameItem || (presenceMask & ~1) != 0; 
			if (flexQuery != null) {
				if ((presenceMask & 1) != 0) {
					while (attr.advance() != null) {
						runQuery(context);
						if (node.processElementsAlternate(primaryArg, allowEmpty)) {
							result = true;
							// After the first success, both flags are cleared so later items and
							// arguments are not offered the empty case again.
							allowEmpty = false;
							sameItem = false;
							if (stopOnFirst) {
								break;
							}
						}
					}
				} else {
					context.mode = 0;
					while (attr.advance() != null) {
						runQuery(context);
						if (node.processElements(primaryArg)) {
							result = true;
							sameItem = false;
							break;
						}
					}
					context.mode = 1;
				}
			} else {
				if ((presenceMask & 1) != 0) {
					while (attr.advance() != null) {
						if (node.processElementsAlternate(primaryArg, allowEmpty)) {
							result = true;
							allowEmpty = sameItem = false;
							if (stopOnFirst) {
								break;
							}
						}
					}
				} else {
					context.mode = 0;
					while (attr.advance() != null) {
						if (node.processElements(primaryArg)) {
							result = true;
							sameItem = false;
							break;
						}
					}
					context.mode = 1;
				}
			}
			attr.resetItem();
			// Adds the full item count as work, however many items were actually visited.
			context.getSession().addWork(attr.getNumItems());
		}
		if ((presenceMask & 2) != 0) {
			if ((result || chained) && matchesFirst(node) && node.processElementsAlternate(firstArg, sameItem))	{
				result = true;
				sameItem = false;
			}
		} else if (sameItem && firstArg != null && chained) {
			context.mode = 0;
			if (matchesFirst(node) && node.processElements(firstArg)) {
				result = true;
				sameItem = false;
			}
			context.mode = 1;
		}
		if ((presenceMask & 4) != 0) {
			if ((result || chained) && matchesSecond(node) && node.processElementsAlternate(secondArg, sameItem)) {
				result = true;
				sameItem = false;
			}
		} else if (sameItem && secondArg != null && chained) {
			context.mode = 0;
			if (matchesSecond(node) && node.processElements(secondArg)) {
				result = true;
				sameItem = false;
			}
			context.mode = 1;
		}
		if (node != parent) {
			// Pending output of the created node can itself count as a match.
			if (node.flushPending(sameItem)) {
				result = true;
				sameItem = false;
			}
			node.reset();
		}
		attr.release();
		context.endScope();
		if (!result && thirdArg != null) {
			if ((presenceMask & 8) != 0) {
				result = matchesThird(parent) && parent.processElementsAlternate(thirdArg, sameItem);
			} else if (sameItem) {
				context.mode = 0;
				result = matchesThird(parent) && parent.processElements(thirdArg);
				context.mode = 1;
			}
		}
		// Filters are applied only when the step matched.
		if (result && hasFilters()) {
			applyFilters(context, false);
		}
		if (finishQuery != null) {
			runFinish(context);
		}
		if (pushed) {
			context.endScope();
		}
		return result;
	}

	/**
	 * Flags from every collectFlags call are ORed; zero means nothing was output.
	 */
	public int computeValue(QueryContext context) throws GeneratorException {
		int result = 0;
		LayoutNode node;
		LayoutNode parent = context.layoutNode;
		int mask = getOrderKind();
		if (mask != parent.getType() && parent.accepts(mask)) {
			node = createNode(context, parent);
			context.beginScope();
			context.setLayoutNode(node);
			node.onEnd();
		} else {
			node = parent;
			context.beginScope();
		}
		ItemIterator attr = step.getAttribute(context);
		context.setItemIterator(attr);
		attr.setItems(step.getOutputNode(context));
		if (initQuery != null) {
			runInit(context);
		}
		// When not chained, matchItems runs under mode 0 as a probe, and firstArg's flags are
		// collected under mode 2 only if some item matched. The mode is left at 2 either way.
		if (matchesFirst(node)) {
			if (chained) {
				result |= node.collectFlags(firstArg);
			} else {
				context.mode = 0;
				if (matchItems(context, attr, node)) {
					context.mode = 2;
					result |= node.collectFlags(firstArg);
				} else {
					context.mode = 2;
				}
			}
		}
		if (hasQuery) {
			int itemCount = attr.getNumItems();
			int outcome;
			GenerationSession work = context.getSession();
			if (flexQuery != null) {
				// With stopOnFirst false, the loop ends only when advance returns null; with it
				// true, it also ends after the first item whose flags are nonzero.
				do {
					if (attr.advance() == null) {
						break;
					}
					runQuery(context);
					result |= outcome = node.collectFlags(primaryArg);
					work.advanceProgress(1);
					itemCount--;
				} while (!stopOnFirst || outcome == 0);
			} else {
				while (attr.advance() != null) {
					result |= outcome = node.collectFlags(primaryArg);
					work.advanceProgress(1);
					itemCount--;
					if (stopOnFirst && outcome != 0) {
						break;
					}
				}
			}
			// account for the items skipped after stopping early
			if (itemCount > 0) {
				work.advanceProgress(itemCount);
			}
			attr.resetItem();
		}
		if ((result != 0 || chained) && matchesSecond(node)) {
			result |= node.collectFlags(secondArg);
		}
		if (node != parent) {
			node.finish();
			node.reset();
		}
		attr.release();
		context.endScope();
		// thirdArg is collected from the parent only when nothing else produced flags.
		if (result == 0 && matchesThird(parent)) {
			result |= parent.collectFlags(thirdArg);
		}
		if (finishQuery != null) {
			runFinish(context);
		}
		return result;
	}
}
