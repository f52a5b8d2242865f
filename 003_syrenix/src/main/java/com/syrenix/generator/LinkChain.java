/*
 * Resolves the link steps and filters of a RangeSource model for a TemplateGenerator. initialize
 * must run first. It binds the non-static start-model entries into resolveSteps, but only when the
 * output format enables links, and it resolves the non-static end-model entries into filters.
 * resolveTargets turns the steps into a deduplicated Target array. applyFilters builds filter
 * links and gives them namespace functions or group ids, and resolveMatches collects one matching
 * ChainLink per group.
 */
package com.syrenix.generator;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.HtmlTarget;
import com.syrenix.element.Hyperlink;
import com.syrenix.element.RangeSource;

class LinkChain {
	protected TemplateGenerator context;
	private RangeSource model;
	
	/**
	 * Both arrays stay null when no non-static entries exist. resolveTargets needs resolveSteps to
	 * be set, and resolveMatches and applyFilters need filters to be set (see hasFilters).
	 */
	protected HyperlinkStep[] resolveSteps = null;
	private HyperTargetElement[] filters = null;
	
	LinkChain(TemplateGenerator context, RangeSource model) {
		this.context = context;
		this.model = model;
	}
	
	protected void initialize() throws GeneratorException {
		if (context.outputFormat.linksEnabled)
			initSteps();
		
		initFilters();
	}
	
	//------------------------------------------------------
	// resolve link targets
	//------------------------------------------------------
	private void initSteps() throws GeneratorException {
		Object[] steps = model.getStartModel().getElementData();
		int stepCount = model.getStartModel().size();

		// count elements which should be bound at execution time
		int slaveCount = 0;
		// Counting first sizes resolveSteps exactly, so it holds only the bound non-static steps,
		// in model order.
		for (int i = stepCount; --i >= 0;)
			if (!((Hyperlink)steps[i]).isStatic())
				slaveCount++;

		if (slaveCount > 0) {
			// bind and store the slave elements
			resolveSteps = new HyperlinkStep[slaveCount];
			for (int i = 0, j = 0; i < stepCount; i++) {
				HyperlinkStep el = (HyperlinkStep)steps[i];
				
				if (!((Hyperlink)el).isStatic()) {
					el.bind(context, model);
					resolveSteps[j++] = el;
				}
			}
		}
	}

	/**
	 * The first accepted step may yield any non-null Target, including a special one. Later steps
	 * must pass isApplicable with true, must not be special, and must use a frame name not already
	 * taken. For example, three steps where the third repeats the second's frame give a
	 * two-element array.
	 */
	protected Target[] resolveTargets(GeneratorContext gc) throws GeneratorException {
		int stepCount = resolveSteps.length;
		
		Target[] ret = new Target[stepCount];
	
		int resCount = 0;
		
		for(int i = 0; i < stepCount; i++) {
			HyperlinkStep el = resolveSteps[i];
			if (resCount == 0) {
				if (el.isApplicable(gc, false)) {
					Target t = el.resolveTarget(gc);
					if (t != null)
						ret[resCount++] = t;
				}
			} else {
				// A declared frame name lets the duplicate check run before the step is resolved.
				// Without one, the target is resolved first and its own frameName is checked.
				String tn = el.getFrameName();
				if (tn != null) {
					// frame name is specified, ensure it's unique
					boolean found = false;
					for (int k = resCount; --k >= 0;)
						if (ret[k].hasFrameName(tn)) {
							found = true;
							break;
						}
					if (!found) {
						if (el.isApplicable(gc, true)) {
							Target t = el.resolveTarget(gc);
							if (t != null && !t.isSpecialTarget())
								ret[resCount++] = t;
						}
					}
				} else {
					if (el.isApplicable(gc, true)) {
						Target t = el.resolveTarget(gc);
					
						// skip and ensure frame is unique
						if (t != null && !t.isSpecialTarget()) {
							tn = t.frameName;
							boolean found = false;
							for (int k = resCount; --k >= 0;)
								if (ret[k].hasFrameName(tn)) {
									found = true;
									break;
								}
							if (!found)
								ret[resCount++] = t;
						}
					}
				}
			}
		}

		// Trims ret to the accepted count: null when nothing was accepted, otherwise an array of
		// exactly resCount targets.
		switch (resCount) {
			case 0:
				ret = null;
				break;
			case 1:
				if (stepCount > 1) {
					Target[] ret2 = new Target[1];
					ret2[0] = ret[0];
					ret = ret2;
				}
				break;
			default:
				if (resCount < stepCount) {
					Target[] ret2 = new Target[resCount];
					System.arraycopy(ret, 0, ret2, 0, resCount);
					ret = ret2;
				}
				break;
		}

		return ret;
	}

	//------------------------------------------------------
	// resolve targets for filtering
	//------------------------------------------------------
	private void initFilters() throws GeneratorException {
		Object[] filList = model.getEndModel().getElementData();
		int filCount = model.getEndModel().size();

		// count elements which should be bound at execution time
		int slaveCount = 0;
		for (int i = filCount; --i >= 0;)
			if (!((HtmlTarget)filList[i]).isStatic())
				slaveCount++;

		if (slaveCount > 0) {
			// bind and store slave filter
			filters = new HyperTargetElement[slaveCount];
			for (int i = 0, j = 0; i < filCount; i++) {
				HyperTargetElement fte = (HyperTargetElement)filList[i];
				
				if (!fte.isStatic()) {
					fte.resolve(context, model);
					filters[j++] = fte;
				}
			}
		}
	}

	protected boolean hasFilters() {
		return filters != null;
	}
	
	/**
	 * Requires hasFilters. Collects the non-null, unsuppressed findTarget result of each active
	 * filter and returns null when none qualify.
	 */
	protected ChainLink[] resolveMatches(GeneratorContext gc, boolean focus)
																 throws GeneratorException {
		ChainLink[] ret = null;
		HyperTargetElement fte;
		
		int filCount = filters.length;
		if (filCount == 1) {
			fte = filters[0];
			if(fte.isActive(gc)) {
				ChainLink pft = fte.findTarget(gc, focus);
				if (pft != null && !pft.suppressed)
	           		ret = new ChainLink[] { pft } ;
			}
		} else {
			int resCount = 0;
			ChainLink pft;
			
			ChainLink[] rets = new ChainLink[filCount];
			for (int i = 0; i < filCount; i++) {
				fte = filters[i];
				
				if (fte.isActive(gc)) {
					pft = fte.findTarget(gc, focus);
					if (pft != null && !pft.suppressed) {
						// skip links whose group is already present
						boolean duplicate = false;
						// When several filters answer, only the first link of each groupId is
						// kept.
						for (int k = resCount; --k >= 0;)
							if (rets[k].groupId == pft.groupId) {
								duplicate = true;
								break;
							}
						if (!duplicate)
							rets[resCount++] = pft;
					}
				}
			}
	
			// Returns a right-sized copy, or rets itself when every filter contributed a link.
			switch (resCount) {
				case 0:
					break;
				case 1:
					if (filCount > 1) {
						ret = new ChainLink[] {rets[0]};
						break;
					}
					// fall-through
				default:
					if (resCount < filCount) {
						ret = new ChainLink[resCount];
						System.arraycopy(rets, 0, ret, 0, resCount);
					} else {
						ret = rets;
					}
					break;
			}
		}
		
		return ret;
	}

	/**
	 * Requires hasFilters and does nothing while the context is recording. A link naming a
	 * function not yet in the namespace is registered there and gets no group id. A link whose
	 * function already exists drops the name and is grouped like the rest.
	 */
	protected void applyFilters(GeneratorContext gc, boolean focus)
																throws GeneratorException {
		if (gc.isRecording())
			return;

		Namespace ns = context.output.namespace;

		HyperTargetElement fte;
		ChainLink pft;

		int filCount = filters.length;
		if (filCount == 1) {
			fte = filters[0];
			if (fte.isActive(gc)) {
				pft = fte.buildTargets(gc, focus);
				if (pft.functionName != null) {
					if (ns.hasFunction(pft.functionName))
						pft.functionName = null;
					else {
						ns.addFunction(pft);
						return;
					}
				}
				
				// A single filter takes the next namespace index as its group.
				pft.groupId = ++ns.nextIndex;
			}
		} else {
			int gid = 0;
			for (int i = 0; i < filCount; i++) {
				fte = filters[i];
				
				if (fte.isActive(gc)) {
					pft = fte.buildTargets(gc, focus);
					if (pft.functionName != null) {
						if (ns.hasFunction(pft.functionName))
							pft.functionName = null;
						else {
							ns.addFunction(pft);
							continue;
						}
					}

					// The id is allocated lazily, so a call with no grouped links leaves nextIndex
					// unchanged. For example, with nextIndex 4, three grouped links all get id 5.
					if (gid == 0)
						gid = ++ns.nextIndex;
					
					pft.groupId = gid;
				}
			}
		}
	}
}
