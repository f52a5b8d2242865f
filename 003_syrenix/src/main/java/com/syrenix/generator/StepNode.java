/*
 * Holds the runtime state of one generation step, linked to a parent step, and applies the child
 * sections of a FieldElement to it. countApplied emits and ORs the counts, applyMatches stops at
 * the first match, and applyAll runs propagating sections before an optional pass over the rest.
 * Each of these enters a scope, installs this step as the context state, pushes a section block
 * whose counters it updates, and checks scope.rethrowErrors between sections. bind must run before
 * use, since it sets the context, scope, resolver and runtime that the other methods read.
 */
package com.syrenix.generator;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.ui.MeasureUnit;
import com.syrenix.engine.base.EnterModeSupport;
import com.syrenix.element.FieldElement;
import com.syrenix.model.ScratchBuffer;
import com.syrenix.element.Size;

/**
 * 
 * StepNode (Abstract) is the superclass of more specific runtime step implementations. It represents a single generation step, for a particular element
 * instance. Contains implementations for making various expression carrying elements to be applied and processed.
 * 
 */
public abstract class StepNode extends EnterModeSupport {
	
	protected OutputFormatBase				format;
	
	protected GeneratorContext					context;
	protected ElementImageWriter			runtime;
	protected TemplateGenerator						scope;
	protected MeasureUnit				resolver;
	
	protected StepNode 						parent = null;		// PARENT NODE IN THE NODE CHAIN
	/**
	 * Zero means no width of its own; getWidth then asks the ancestors.
	 */
	private float							width;						// ANY APPLICABLE WIDTH
	/**
	 * Made lazily by getBuffer and kept across bind, which only clears it.
	 */
	private ScratchBuffer								buffer = null;
	
	boolean									matched = false;
	boolean									finished = false;

	/**
	 * Constructs a new step for the specified output format. 
	 */
	public StepNode(OutputFormatBase format) {
		this.format = format;
	}
	
	/**
	 * Prepares the step for use under a parent; width, buffer contents and matched are reset.
	 */
	protected void bind(GeneratorContext context, StepNode parent) {
		this.context = context;
		this.scope = this.context.getInfo();
		this.resolver = scope.scope;
		this.parent = parent;
		this.runtime = this.context.getRuntimeContext();
		this.width = 0;
		if(this.buffer != null) {
			this.buffer.clear();
		}
		this.matched = false;
	}
	
	protected abstract void finish();

	public boolean hasWidth() {
		if(width > 0) {
			return true;
		}
		if(parent != null) {
			return parent.hasWidth();
		}
		return false;
	}

	public float getWidth() {
		// Nearest positive width up the chain, else the runtime area width. With this width 0 and
		// the parent at 120, the result is 120.
		return width > 0 ? width : (parent != null ? parent.getWidth() : runtime.getArea().width);
	}

	public float getHeight() {
		return runtime.getArea().height;
	}

	public Size getSize() {
		return new Size(getWidth(), getHeight());
	}

	public void setWidth(float width) {
		// Non-positive widths are stored as 0, meaning inherit: -5 becomes 0.
		this.width = width > 0 ? width : 0;
	}

	protected ScratchBuffer getBuffer() {
		if(this.buffer == null) {
			this.buffer = new ScratchBuffer();
		}
		return this.buffer;
	}

	public abstract int getType();
	
	public final StepNode getParent() {
		return parent;
	}
	
	public StepNode findAncestor(final int type) {
		// Starts at the parent, so this step itself is never returned.
		StepNode ancestor = parent;
		while(ancestor != null) {
			if(ancestor.getType() == type) {
				return ancestor;
			}
			ancestor = ancestor.parent;
		}
		return null;
	}

	final int getParentType() {
		return parent != null ? parent.getType() : 2;
	}

	/**
	 * Refuses every kind by default, so ExpressionStep reuses this step instead of creating a
	 * child unless a subclass overrides this.
	 */
	boolean accepts(int type) {
		return false;
	}
	
	/**
	 * Creates a new child step of the specified type.
	 */
	public final StepNode createChild(int type) {
		return context.createStateOfKind(type, this);
	}

	/**
	 * Returns the generator to which this context belongs.
	 * 
	 * @return the generator
	 */
	public final TemplateGenerator getScope() {
		return this.scope;
	}

	/**
	 * Returns the runtime writing/content adding interface.
	 * 
	 * @return the runtime
	 */
	public final ElementImageWriter getRuntime() {
		return runtime;
	}

	/**
	 * @return the GeneratorContext
	 */
	public final GeneratorContext getContext() {
		return context;
	}

	/**
	 * @return the resolver
	 */
	public final MeasureUnit getResolver() {
		return resolver;
	}

	void reset() {
	}

	/**
	 * Returns 0 without any work when element is null or isEnabled() is true. Otherwise walks the
	 * first getChildCount() sections and emits each one that is enabled and resolves a context
	 * node, ORing their counts.
	 */
	int countApplied(FieldElement element) throws GeneratorException {
		int			applied = 0;
		if(element == null || element.isEnabled()) {
			return applied;
		}
		context.enterScope();
		context.setState(this);
		PooledSectionBlock block = context.pushSectionBlock();
		
		// GET CHILDREN OF FIELD ALWAYS AS ARRAY
		Object[]	workArr = element.getItems().toArray();
		// Bounded by getChildCount(), not the array length.
		final int	END = element.getChildCount();
		SectionProvider		provider;
		OutputNotifier		section;
		int			temp;
		ElementNode			elementNode;
		for(int i = 0; i < END; i++) {
			// Checked before each section, so an error recorded while the previous one ran ends
			// the loop.
			scope.rethrowErrors();
			provider = (SectionProvider) workArr[i];
			section = (OutputNotifier) provider.getSection();
			if(!isEnabled(section)) {
				continue;
			}
			elementNode = section.resolveContext(context);
			if(elementNode == null) { 
				continue;
			}
			temp = applyRule(section, elementNode);
			// Counted for every section that resolved a context, whether or not it produced
			// output.
			block.executedSections++;
			if(temp != 0) {
				applied |= temp;
				block.outputSections++;
				if(section.notifyQuery != null) {
					section.emitNotification(context);
				}
				// Any non-zero notifyType ends the loop after output, and 1 also ends it after a
				// section without output; with notifyType 2 the loop stops only on output.
				if(section.notifyType != 0) {	// ANOTHER MATCH IS TO BE IGNORED
					break;
				}
			} else if(section.notifyType == 1) {
				break;
			}
		}
		context.exitScope();
		scope.rethrowErrors();
		return applied;
	}
	
	/**
	 * Same walk as countApplied but matches instead of emitting and stops at the first match; a
	 * matching section adds to outputSections only, a failing one to executedSections only.
	 */
	boolean applyMatches(FieldElement element) throws GeneratorException {
		boolean			matched = false;
		if(element == null || element.isEnabled()) {
			return matched;
		}
		context.enterScope();
		context.setState(this);
		PooledSectionBlock block = context.pushSectionBlock();
		
		// GET CHILDREN OF FIELD ALWAYS AS ARRAY
		Object[]	workArr = element.getItems().toArray();
		final int	END = element.getChildCount();
		SectionProvider		provider;
		OutputNotifier		rule;
		ElementNode			elementNode;
		for(int i = 0; i < END; i++) {
			scope.rethrowErrors();
			provider = (SectionProvider) workArr[i];
			rule = (OutputNotifier) provider.getSection();
			if(!isEnabled(rule)) {
				continue;
			}
			elementNode = rule.resolveContext(context);
			if(elementNode == null) { 
				continue;
			}
			if(matchRule(rule, elementNode)) {
				matched = true;
				block.outputSections++;
				if(rule.notifyQuery != null) {
					rule.emitNotification(context);
				}
				break;
			}
			block.executedSections++;
			if(rule.notifyType == 1) {
				break;
			}
		}
		context.exitScope();
		scope.rethrowErrors();
		return matched;
	}
	
	/**
	 * Two passes. end is the index of the last propagating section, or -1 if none; sections 0..end
	 * are tried with matchRuleWith when propagating and matchRule in mode 0 otherwise, and any
	 * match clears fresh. If fresh survives, the remaining sections are tried in mode 0 until the
	 * first match. With four sections and only index 1 propagating, the first pass covers 0 and 1,
	 * the second 2 and 3.
	 */
	boolean applyAll(FieldElement element, boolean fresh) throws GeneratorException {
		boolean			matched = false;
		if(element == null || element.isEnabled()) {
			return matched;
		}
		context.enterScope();
		context.setState(this);
		
		// GET CHILDREN OF FIELD ALWAYS AS ARRAY
		Object[]	workArr = element.getItems().toArray();
		final int	MAX = element.getChildCount();
		// MOVE TO LAST PROPAGATING CONTENT
		int end = MAX;
		// Reads every section's propagating flag, enabled or not.
		while(--end >= 0) {
			if(((SectionProvider) workArr[end]).getSection().propagating) {
				break;
			}
		}
		
		int			i = 0;
		// WORKING VARIABLES
		SectionProvider		provider;
		OutputNotifier		rule;
		ElementNode			elementNode;
		
		PooledSectionBlock block = context.pushSectionBlock();
		
		boolean			temp;
		// FIRST PROCESS PROPAGATING RULES
		for(i = 0; i <= end; i++) {
			scope.rethrowErrors();
			provider = (SectionProvider) workArr[i];
			rule = (OutputNotifier) provider.getSection();
			if(!isEnabled(rule)) {
				continue;
			}
			elementNode = rule.resolveContext(context);
			if(elementNode == null) { 
				continue;
			}
			
			// DEPENDING ON WHETHER THE RULE IS PROPAGATING
			if(rule.propagating) {
				temp = matchRuleWith(rule, elementNode, true);					
			} else {
				context.mode = 0;
				temp = matchRule(rule, elementNode);
				context.mode = 1;
			}
			block.executedSections++;
			if(temp) {
				fresh = false;
				matched = true;
				block.outputSections++;
				if(rule.notifyQuery != null) {
					rule.emitNotification(context);
				}
				// Same stop rule as countApplied; both kinds of stop leave fresh false, so the
				// second pass is skipped.
				if(rule.notifyType != 0) { // ANOTHER MATCH IS TO BE IGNORED
					break;
				}
			} else if(rule.notifyType == 1) {
				fresh = false;
				break;
			}
		}
		
		// IF DOESNT MATCHED, THEN PROCESS FOR NON-PROPAGATING RULES
		if(fresh && i < MAX) {
			context.mode = 0;
			do {
				scope.rethrowErrors();
				// i advances as the section is read, so continue still moves on and the do-while
				// condition ends the loop.
				provider = (SectionProvider) workArr[i++];
				rule = (OutputNotifier) provider.getSection();
				if(!isEnabled(rule)) {
					continue;
				}
				elementNode = rule.resolveContext(context);
				if(elementNode == null) { 
					continue;
				}
				if(matchRule(rule, elementNode)) {
					matched = true;
					block.outputSections++;
					if(rule.notifyQuery != null) {
						rule.emitNotification(context);
					}
					break;
				}
				block.executedSections++;
				if(rule.notifyType == 1) {
					break;
				}
			} while(i < MAX);
			context.mode = 1;
		}

		context.exitScope();
		scope.rethrowErrors();
		return matched;
	}

	// #############################################################
	//			RULE EVALUATIONS
	// #############################################################
	
	boolean isEnabled(OutputNotifier rule) {
		// Hook for subclasses; by default every section is enabled.
		return true;
	}

	/**
	 * The parameter context is the element node, while this.context is the generator context; each
	 * of these wrappers enters a scope and installs this step as state around its single call.
	 */
	boolean matchRule(OutputNotifier rule, ElementNode context) throws GeneratorException {
		this.context.enterScope();
		this.context.setState(this);
		final boolean matched = rule.evaluate(this.context, context);
		this.context.exitScope();
		return matched;
	}

	boolean matchRuleWith(OutputNotifier rule, ElementNode context, boolean force) throws GeneratorException {
		this.context.enterScope();
		this.context.setState(this);
		final boolean matched = rule.evaluateWith(this.context, context, force);
		this.context.exitScope();
		return matched;
	}

	int applyRule(OutputNotifier section, ElementNode context) throws GeneratorException {
		this.context.enterScope();
		this.context.setState(this);
		// SET ENTER MODE FOR THE RULE
		this.setEnterMode(section.enterMode);
		final int applied = section.emitWithContext(this.context, context);
		this.context.exitScope();
		return applied;
	}

	boolean matchItem(AttributeItem item, ElementNode context) throws GeneratorException {
		this.context.enterScope();
		this.context.setState(this);
		// SET ENTER MODE FOR THE RULE
		this.setEnterMode(item.enterMode);
		final boolean unable = item.evaluate(this.context, context);
		this.context.exitScope();
		return unable;
	}

	boolean matchItemWith(AttributeItem item, ElementNode context, boolean force) throws GeneratorException {
		this.context.enterScope();
		this.context.setState(this);
		final boolean matched = item.evaluateWith(this.context, context, force);
		this.context.exitScope();
		return matched;
	}

	int applyItem(AttributeItem item, ElementNode context) throws GeneratorException {
		this.context.enterScope();
		this.context.setState(this);
		// SET ENTER MODE FOR THE RULE
		this.setEnterMode(item.enterMode);
		final int applied = item.emitWithContext(this.context, context);
		this.context.exitScope();
		return applied;
	}

	abstract boolean evaluate(ElementPartition partition) throws GeneratorException;

	abstract boolean evaluateWith(ElementPartition partition, boolean force) throws GeneratorException;

	abstract int countRuleMatches(ElementPartition partition) throws GeneratorException;

	/**
	 * Called by ExpressionStep.evaluateWith only on a newly created step; does nothing by default.
	 */
	void prepare() throws GeneratorException {
	}

	/**
	 * Lets a new step report a final match in ExpressionStep.evaluateWith; false by default.
	 */
	boolean checkFinal(boolean force) throws GeneratorException {
		return false;
	}

	/**
	 * begin and end bracket ExpressionStep.emit's work on a newly created step; both do nothing
	 * here.
	 */
	public void begin() throws GeneratorException {
	}

	public void end() throws GeneratorException {
	}

	
}
