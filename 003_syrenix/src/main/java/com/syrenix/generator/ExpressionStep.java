/*
 * Runs a step element over the items of its content source and applies the rule lists in
 * primaryExpr, secondaryExpr, tertiaryExpr and fallbackExpr to a StepNode. evaluate only tests for
 * a match, evaluateWith tests with propagation set by conditionFlags, and emit produces output and
 * returns the OR of the applied counts. All three keep one order: make a child step or reuse the
 * parent, enter a scope, install the iterator, run the init expression, apply rules, finish the
 * child, exit the scope, try the fallback on the parent, then run the finish expression.
 * initialize must run first, since it compiles the step query and sets hasMatcher.
 */
package com.syrenix.generator;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.ui.StringUtils;
import com.syrenix.element.TemplateElement;

final class ExpressionStep extends ElementMatcher {
	
	/**
	 * Same object as the TemplateElement given to the superclass, kept under its ContentSource
	 * type for createRenderer and loadImageInfo; a source that is not a TemplateElement fails with
	 * ClassCastException.
	 */
	private ContentSource		contentSource;
	private boolean				hasMatcher;
	/**
	 * When set, the applyAll item loop in evaluateWith and the item loop in emit stop after the
	 * first item that matched or produced output.
	 */
	private boolean				stopOnFirst;
	
	/**
	 * Null when the step expression is blank; items are then visited without evaluating anything
	 * per item.
	 */
	private FlexQuery				query = null;

	ExpressionStep(TemplateGenerator scope, ContentSource source) {
		super(scope, (TemplateElement) source);
		this.contentSource = source;
	}

	@Override
	protected void initialize() throws GeneratorException {
		super.initialize();
		if(StringUtils.isNotBlank(source.getStepExpression())) {
			query = compileFlexQuery(source.getStepExpression(), "at Step Expression");
		}
		// TRUE IF A STEP QUERY OR A PRIMARY EXPRESSION IS PRESENT
		hasMatcher = query != null || primaryExpr != null; 
		stopOnFirst = source.getUntilFirstOutput();
		propagating = true;
	}

	private void applyExpression(GeneratorContext context) throws GeneratorException {
		try {
			context.evaluate(query);
		} catch(FlexQueryException e) {
			throw new GeneratorException(e, source, "at Step Expression");
		}
	}
	
	/**
	 * Returns true at the first item whose primary rules match, evaluating the step query on that
	 * item first when one exists. The iterator is reset on both outcomes; with no matcher it
	 * returns false without touching the iterator.
	 */
	private boolean matchWithinItems(GeneratorContext context, ItemIterator iterator, StepNode state) throws GeneratorException {
		if(hasMatcher) {
			// MOVE TO ONLY MATCHING CHILD ITEM
			if(query != null) {
				while(iterator.nextItem() != null) {
					applyExpression(context);
					if(state.applyMatches(primaryExpr)) {
						iterator.resetItem();
						return true;
					}
				}
			} else {
				while(iterator.nextItem() != null) {
					if(state.applyMatches(primaryExpr)) {
						iterator.resetItem();
						return true;
					}
				}
			}
			// RESET ITERATOR
			iterator.resetItem();
		}
		return false;
	}
	
	/**
	 * Matching without propagation. A non-zero count from checkOutput decides at once, positive
	 * meaning matched, after leaving the scope opened by switchElement; zero falls through to the
	 * full evaluation.
	 */
	public boolean evaluate(GeneratorContext context, ElementNode element) throws GeneratorException {
		// SWITCH TO NEW ELEMENT
		final boolean switched = context.switchElement(element);
		// CHECK COUNT EXPRESSION
		if(outputChecker != null) {
			int count = checkOutput(context);
			if(count != 0) {
				if(switched) {
					context.exitScope();
				}
				return count > 0;
			}
		}
		boolean			matched = false;

		StepNode parent = context.currentState;
		StepNode state = null;
		final int type = getKind();
		// FIRST CHECK IF NEW STEP IS TO BE CREATED
		if(type != parent.getType() && parent.accepts(type)) {
			state = createNode(context, parent);
			context.enterScope();
			context.setState(state);
		} else {
			context.enterScope();
			state = parent;
		}

		// CREATE ITEM ITERATOR FOR ELEMENT
		ItemIterator iterator = contentSource.createRenderer(context);
		context.setIterator(iterator);
		iterator.setCurrentItem(contentSource.loadImageInfo(context));

		if(initExpr != null) {
			runInit(context);
		}

		// A match from the secondary or tertiary rules skips the item scan.
		if(hasAlternates) {
			matched = state.applyMatches(secondaryExpr) || state.applyMatches(tertiaryExpr);
		}
		if(!matched) {
			matched = matchWithinItems(context, iterator, state);
		}

		// FINISH THE NEW STEP
		if(state != parent) {
			state.finish();
		}
		iterator.initItems();
		context.exitScope();
		if(!matched) {
			matched = parent.applyMatches(fallbackExpr);
		}
		if(finishExpr != null) {
			runFinish(context);
		}
		if(switched) {
			context.exitScope();
		}
		return matched;
	}


	/**
	 * Matching with propagation. propagate starts true when the step has an effect, else takes the
	 * caller's fresh, and each successful stage clears it. conditionFlags bits select applyAll per
	 * stage: 1 items, 2 secondary, 4 tertiary, 8 fallback; without its bit a stage uses
	 * applyMatches in mode 0, which for the later stages also needs propagate still true.
	 */
	public boolean evaluateWith(GeneratorContext context, ElementNode element, final boolean fresh) throws GeneratorException {
		boolean propagate = hasEffect() ? true : fresh;
		boolean			matched = false;
		// SWITCH TO NEW ELEMENT
		final boolean switched = context.switchElement(element);
		StepNode parent = context.currentState;
		StepNode state = null;
		final int type = getKind();
		// FIRST CHECK IF NEW STEP IS TO BE CREATED
		if(type != parent.getType() && parent.accepts(type)) {
			state = createNode(context, parent);
			context.enterScope();
			context.setState(state);
			state.prepare();
		} else {
			context.enterScope();
			state = parent;
		}

		// CREATE ITEM ITERATOR FOR ELEMENT
		ItemIterator iterator = contentSource.createRenderer(context);
		context.setIterator(iterator);
		iterator.setCurrentItem(contentSource.loadImageInfo(context));

		if(initExpr != null) {
			runInit(context);
		}

		if(hasMatcher) {
			// Children still propagate when this step does or when any bit other than 1 is set:
			// flags 1 with propagate false gives false, flags 3 gives true.
			boolean childPropagate = propagate || (conditionFlags & ~1) != 0;
			if(query != null) {
				if((conditionFlags & 1) != 0) {
					while(iterator.nextItem() != null) {
						applyExpression(context);
						if(state.applyAll(primaryExpr, childPropagate)) {
							matched = true;
							propagate = false;
							childPropagate = false;
							if(stopOnFirst) {
								break;
							}
						}
					}
				} else {
					// Non-propagating matching runs in mode 0 and mode 1 is put back afterwards;
					// this branch always stops at the first matching item.
					context.mode = 0;
					while(iterator.nextItem() != null) {
						applyExpression(context);
						if(state.applyMatches(primaryExpr)) {
							matched = true;
							propagate = false;
							break;
						}
					}
					context.mode = 1;
				}
			} else {
				if((conditionFlags & 1) != 0) {
					while(iterator.nextItem() != null) {
						if(state.applyAll(primaryExpr, childPropagate)) {
							matched = true;
							propagate = false;
							childPropagate = false;
							if(stopOnFirst) {
								break;
							}
						}
					}
				} else {
					context.mode = 0;
					while(iterator.nextItem() != null) {
						if(state.applyMatches(primaryExpr)) {
							matched = true;
							propagate = false;
							break;
						}
					}
					context.mode = 1;
				}
			}
			iterator.resetItem();
			// ADD TO WORK DONE
			context.getGlobals().addWork(iterator.getNumItems());
		}

		if((conditionFlags & 2) != 0) {
			// With bit 2, secondary rules apply only once something matched or alternates exist.
			if((matched || hasAlternates) && state.applyAll(secondaryExpr, propagate)) {
				matched = true;
				propagate = false;
			}
		} else if(propagate && secondaryExpr != null && hasAlternates) {
			// HERE WE HAVE ALTERNATE RULES WITHOUT PROPAGATION
			context.mode = 0;
			if(state.applyMatches(secondaryExpr)) {
				matched = true;
				propagate = false;
			}
			context.mode = 1;
		}
		
		if((conditionFlags & 4) != 0) {
			if((matched || hasAlternates) && state.applyAll(tertiaryExpr, propagate)) {
				matched = true;
				propagate = false;
			}
		} else if(propagate && tertiaryExpr != null && hasAlternates) {
			context.mode = 0;
			if(state.applyMatches(tertiaryExpr)) {
				matched = true;
				propagate = false;
			}
			context.mode = 1;
		}

		// FINISH THE NEW STEP
		if(state != parent) {
			// A new step can still report a match here; StepNode's default checkFinal returns
			// false.
			if(state.checkFinal(propagate)) {
				matched = true;
				propagate = false;
			} 
			state.finish();
		}
		iterator.initItems();
		context.exitScope();

		// Fallback runs on the parent only when nothing matched: through applyAll with bit 8,
		// otherwise by plain matching and only while propagate is still true.
		if(!matched && fallbackExpr != null) {
			if((conditionFlags & 8) != 0) {
				matched = parent.applyAll(fallbackExpr, propagate);
			} else if(propagate) {
				context.mode = 0;
				matched = parent.applyMatches(fallbackExpr);
				context.mode = 1;
			}
		}
		
		if(matched && hasEffect()) {
			applyEffect(context, false);
		}
		if(finishExpr != null) {
			runFinish(context);
		}
		if(switched) {
			context.exitScope();
		}
		return matched;
	}

	/**
	 * Output pass. Counts from each stage are combined with OR, not added, and a newly created
	 * step is bracketed by begin and end.
	 */
	public int emit(GeneratorContext context) throws GeneratorException {
		int			matched = 0;
	
		StepNode parent = context.currentState;
		StepNode state = null;
		final int type = getKind();
		// FIRST CHECK IF NEW STEP IS TO BE CREATED
		if(type != parent.getType() && parent.accepts(type)) {
			state = createNode(context, parent);
			context.enterScope();
			context.setState(state);
			state.begin();
		} else {
			context.enterScope();
			state = parent;
		}

		// CREATE ITEM ITERATOR FOR ELEMENT
		ItemIterator iterator = contentSource.createRenderer(context);
		context.setIterator(iterator);
		iterator.setCurrentItem(contentSource.loadImageInfo(context));

		if(initExpr != null) {
			runInit(context);
		}

		// With alternates the secondary rules apply directly; otherwise only if some item matches
		// the primary rules in mode 0, and mode is left at 2 in both cases.
		if(secondaryExpr != null) {
			which : {
				if(hasAlternates) {
					matched |= state.countApplied(secondaryExpr);
					break which;
				} 
					context.mode = 0;
					final boolean subElementsExist = matchWithinItems(context, iterator, state);
					if(subElementsExist) {
						context.mode = 2;
						matched |= state.countApplied(secondaryExpr);
					} else {
						context.mode = 2;
					}
			}
		}

		if(hasMatcher) {
			// Progress advances one per visited item, and items skipped by an early stop are added
			// after the loop, so the total equals the item count. With 5 items and a stop after
			// the second, progress gets 1, 1, then 3.
			int itemCount = iterator.getNumItems();
			int temp;
			GenerationContext globals = context.getGlobals();
			if(query != null) {
				while(iterator.nextItem() != null) {
					applyExpression(context);
					// temp holds this item's count before it is ORed into matched, so stopOnFirst
					// tests this item alone.
					matched |= temp = state.countApplied(primaryExpr);
					globals.advanceProgress(1);
					itemCount--;
					if(stopOnFirst && temp != 0) {
						break;
					}
				}
			} else {
				while(iterator.nextItem() != null) {
					matched |= temp = state.countApplied(primaryExpr);
					globals.advanceProgress(1);
					itemCount--;
					if(stopOnFirst && temp != 0) {
						break;
					}
				}
			}
			if(itemCount > 0) {
				globals.advanceProgress(itemCount);
			}
			// RESET ITERATOR
			iterator.resetItem();
		}

		// Tertiary rules apply only once output was produced or alternates exist.
		if(tertiaryExpr != null && (matched != 0 || hasAlternates)) {
			matched |= state.countApplied(tertiaryExpr);
		}

		// FINISH THE NEW STEP
		if(state != parent) {
			state.end();
			state.finish();
		}

		iterator.initItems();
		context.exitScope();
		if(fallbackExpr != null && matched == 0) {
			matched |= parent.countApplied(fallbackExpr);
		}
		if(finishExpr != null) {
			runFinish(context);
		}
		return matched;
	}
	
}
