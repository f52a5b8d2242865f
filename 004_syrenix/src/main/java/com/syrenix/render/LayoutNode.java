/*
 * Base for the render tree's layout nodes, which match template sections against the current query
 * frame. attach must run before use: it takes the frame, generator, settings and output metrics
 * from a QueryContext and links the parent. Width is inherited: a node without a positive width of
 * its own takes its parent's, and the root takes the output render state's. The section loops open
 * a frame scope with this node as layout node, walk a group's children and call the overridable
 * rule methods; block processing is left to subclasses.
 */
package com.syrenix.render;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.option.settings.DataBinding;
import com.syrenix.element.Group;
import com.syrenix.element.Margins;
import com.syrenix.element.Size;
import com.syrenix.ui.LengthUnit;

/**
 * Common base for nodes defining the generator classes
 */
public abstract class LayoutNode extends DataBinding {
	protected ElementImageGenerator metrics;
	protected QueryContext frame;
	protected LengthUnit layoutSettings;
	protected BaseOutputFormat docContext;
	protected AbstractGenerator cursor;
	protected LayoutNode parent = null;
	private float width;
	/**
	 * Created lazily by getPendingList; attach only resets it when the node is reused, and does
	 * not discard it.
	 */
	private Margins pendingList = null;
	boolean finished = false;
	boolean flagSet = false;

	public LayoutNode(BaseOutputFormat docContext_) {
		docContext = docContext_;
	}

	/**
	 * Resets width to 0 so a reused node inherits again; a node that had 120 reads its parent's
	 * width after reattaching.
	 */
	protected void attach(QueryContext context, LayoutNode parent) {
		frame = context;
		cursor = frame.generator;
		layoutSettings = cursor.queryContext;
		this.parent = parent;
		metrics = frame.getOutputTarget();
		width = 0;
		if (pendingList != null) {
			pendingList.reset();
		}
		finished = false;
	}

	protected abstract void reset();

	public boolean hasWidth() {
		if (width > 0) {
			return true;
		}
		return (parent != null) ? parent.hasWidth() : false;
	}

	/**
	 * Walks up until a positive own width is found. For example, own 0 under a parent with 300
	 * gives 300, and a root with 0 asks the metrics' render state.
	 */
	public float getWidth() {
		float result = width;
		if (result <= 0) {
			result = (parent != null) ? parent.getWidth() : metrics.createRenderState().width;
		}
		return result;
	}

	public float getHeight() {
		return metrics.createRenderState().height;
	}

	public Size getSize() {
		return new Size(getWidth(), getHeight());
	}

	public void setWidth(float value) {
		// Zero or negative values are stored as 0, which means inherit; setWidth(-5) makes the
		// node use its parent's width.
		width = (value > 0) ? value : 0;
	}

	/**
	 * The width set on this node itself; 0 when it inherits. setBaseWidth puts such a value back.
	 */
	final float getBaseWidth() {
		return width;
	}

	final void setBaseWidth(float value) {
		width = value;
	}

	/**
	 * Widens the node by a line-width allowance, starting from the width in effect (own or
	 * inherited).
	 */
	final void addWidth(float allowance) {
		// The allowance becomes the node's own width from then on; own 0, parent 200 and allowance
		// 1.5 give 201.5.
		width = getWidth() + allowance;
	}

	protected Margins getPendingList() {
		if (pendingList == null) {
			pendingList = new Margins();
		}
		return pendingList;
	}

	public abstract int getType();

	public final LayoutNode getParent() {
		return parent;
	}

	/**
	 * The search starts at the parent, so the node itself never matches.
	 */
	public LayoutNode findAncestor(int type) {
		LayoutNode node = parent;
		while (node != null) {
			if (node.getType() == type) {
				return node;
			}
			node = node.parent;
		}
		return null;
	}

	final int getParentType() {
		return (parent != null) ? parent.getType() : 2;
	}

	boolean accepts(int sectionType) {
		return false;
	}

	public final LayoutNode createChild(int nodeType) {
		return frame.createLayoutNode(nodeType, this);
	}

	public final AbstractGenerator getCursor() {
		return cursor;
	}

	public final QueryContext getFrame() {
		return frame;
	}

	public final ElementImageGenerator getMetrics() {
		return metrics;
	}

	public final LengthUnit getLayoutSettings() {
		return layoutSettings;
	}

	void clearTemp() {
	}

	/**
	 * Tests accepted sections in order. The first whose rule applies is counted as output,
	 * notified when it has a query, and ends the loop. A section that yields a value but does not
	 * apply counts as executed, and one at level 1 also ends the loop.
	 */
	boolean processElements(Group holder) throws GeneratorException {
		boolean result = false;

		frame.beginScopeWithState();
		frame.setLayoutNode(this);

		SectionBlock block = frame.enterSectionBlock();
		Object[] elementArray = holder.getChildList().getElements();
		int count = holder.childCount();

		OutputNotifyNode testSection;
		ElementNode testNode;
		for (int i = 0; i < count; i++) {
			cursor.checkErrors();

			testSection = (OutputNotifyNode) ((Sectioned) elementArray[i]).getSection();
			if (isAccepted(testSection)
					&& (testNode = testSection.checkElement(frame)) != null) {
				if (applyRule(testSection, testNode)) {
					result = true;
					block.outputSectionCount++;
					if (testSection.query != null) {
						testSection.notifyOutput(frame);
					}
					break;
				}

				block.executedSectionCount++;
				if (testSection.level == 1) {
					break;
				}
			}
		}
		frame.endScope();
		cursor.checkErrors();
		return result;
	}

	boolean processElementsAlternate(Group holder, boolean flag)
			throws GeneratorException {
		boolean result = false;

		frame.beginScopeWithState();
		frame.setLayoutNode(this);

		Object[] elementArray = holder.getChildList().getElements();
		OutputNotifyNode testSection;
		ElementNode testNode;
		int count = holder.childCount();
		SectionBlock block;
		boolean itemResult, calledOnce;
		// Ends as the index of the last conditional section, or -1 when there is none; with 5
		// children where 0 and 2 are conditional, it stops at 2.
		int lastAlternative = count;
		int i;

		// find the last alternative section
		while (--lastAlternative >= 0
				&& !((Sectioned) elementArray[lastAlternative]).getSection().conditional) {
		}
		block = frame.enterSectionBlock();

		// calledOnce starts as the caller's flag and is cleared by any output or by a failing
		// level-1 section. Only if it survives do the sections after lastAlternative get a second,
		// plain pass.
		calledOnce = flag;
		for (i = 0; i <= lastAlternative; i++) {
			cursor.checkErrors();

			testSection = (OutputNotifyNode) ((Sectioned) elementArray[i]).getSection();
			if (isAccepted(testSection)
					&& (testNode = testSection.checkElement(frame)) != null) {
				if (testSection.conditional) {
					itemResult = applyRuleFlag(testSection, testNode, true);
				} else {
					frame.mode = 0;
					itemResult = applyRule(testSection, testNode);
					frame.mode = 1;
				}
				block.executedSectionCount++;
				if (itemResult) {
					calledOnce = false;
					result = true;
					block.outputSectionCount++;
					if (testSection.query != null) {
						testSection.notifyOutput(frame);
					}
					// A level-0 section lets the loop continue after output, so several may
					// output; any other level stops at the first.
					if (testSection.level != 0) {
						break;
					}
				} else if (testSection.level == 1) {
					calledOnce = false;
					break;
				}
			}
		}
		// Every break above clears calledOnce, so here i equals lastAlternative + 1. With
		// lastAlternative 2 and 5 children, sections 3 and 4 are tested in mode 0, stopping at the
		// first output as processElements does.
		if (calledOnce && i < count) {
			frame.mode = 0;
			do {
				cursor.checkErrors();

				testSection = (OutputNotifyNode) ((Sectioned) elementArray[i++]).getSection();
				if (isAccepted(testSection)
						&& (testNode = testSection.checkElement(frame)) != null) {
					if (applyRule(testSection, testNode)) {
						result = true;
						block.outputSectionCount++;
						if (testSection.query != null) {
							testSection.notifyOutput(frame);
						}
						break;
					}

					block.executedSectionCount++;
					if (testSection.level == 1) {
						break;
					}
				}
			} while (i < count);
			frame.mode = 1;
		}
		frame.endScope();
		cursor.checkErrors();
		return result;
	}

	int collectFlags(Group holder) throws GeneratorException {
		int result = 0;
		frame.beginScopeWithState();
		frame.setLayoutNode(this);
		Object[] elementArray = holder.getChildList().getElements();
		OutputNotifyNode testSection;
		ElementNode testNode;
		int count = holder.childCount();
		SectionBlock block = frame.enterSectionBlock();
		int itemResult;
		for (int i = 0; i < count; i++) {
			cursor.checkErrors();

			testSection = (OutputNotifyNode) ((Sectioned) elementArray[i]).getSection();
			if (isAccepted(testSection)
					&& (testNode = testSection.checkElement(frame)) != null) {
				// Results are ORed, so 2 then 8 gives 10. A nonzero result counts as output and,
				// except at level 0, ends the loop; a zero result at level 1 ends it too.
				itemResult = applyRuleResult(testSection, testNode);
				block.executedSectionCount++;
				if (itemResult != 0) {
					result |= itemResult;
					block.outputSectionCount++;
					if (testSection.query != null) {
						testSection.notifyOutput(frame);
					}
					if (testSection.level != 0) {
						break;
					}
				} else {
					if (testSection.level == 1) {
						break;
					}
				}
			}
		}
		frame.endScope();
		cursor.checkErrors();
		return result;
	}

	boolean isAccepted(OutputNotifyNode node) {
		return true;
	}

	/**
	 * Each default rule and item call runs in its own frame scope with this node set as layout
	 * node.
	 */
	boolean applyRule(OutputNotifyNode node, ElementNode fieldValue)
			throws GeneratorException {
		frame.beginScopeWithState();
		frame.setLayoutNode(this);
		boolean result = node.matches(frame, fieldValue);
		frame.endScope();
		return result;
	}

	boolean applyRuleFlag(OutputNotifyNode node, ElementNode fieldValue, boolean flag)
			throws GeneratorException {
		frame.beginScopeWithState();
		frame.setLayoutNode(this);
		boolean result = node.matches(frame, fieldValue, flag);
		frame.endScope();
		return result;
	}

	int applyRuleResult(OutputNotifyNode node, ElementNode fieldValue)
			throws GeneratorException {
		frame.beginScopeWithState();
		frame.setLayoutNode(this);
		setSource(node.element);
		int result = node.evaluateWith(frame, fieldValue);
		frame.endScope();
		return result;
	}

	abstract boolean processBlock(SectionContext block) throws GeneratorException;

	abstract boolean processBlockFlag(SectionContext block, boolean flag)
			throws GeneratorException;

	abstract int processBlockResult(SectionContext block) throws GeneratorException;

	boolean applyItem(ElementQueryBase item, ElementNode fieldValue)
			throws GeneratorException {
		frame.beginScopeWithState();
		frame.setLayoutNode(this);
		setSource(item.element);
		boolean result = item.matches(frame, fieldValue);
		frame.endScope();
		return result;
	}

	boolean applyItemFlag(ElementQueryBase item, ElementNode fieldValue, boolean flag)
			throws GeneratorException {
		frame.beginScopeWithState();
		frame.setLayoutNode(this);
		boolean result = item.matches(frame, fieldValue, flag);
		frame.endScope();
		return result;
	}

	int applyItemResult(ElementQueryBase item, ElementNode fieldValue)
			throws GeneratorException {
		frame.beginScopeWithState();
		frame.setLayoutNode(this);
		setSource(item.element);
		int result = item.evaluateWith(frame, fieldValue);
		frame.endScope();
		return result;
	}

	/**
	 * No-op hooks; GroupLayoutNode overrides flushPending and finish to emit or collect its
	 * pending tail elements.
	 */
	void beginPass() throws GeneratorException {
	}

	boolean flushPending(boolean alternate) throws GeneratorException {
		return false;
	}

	public void onEnd() throws GeneratorException {
	}

	public void finish() throws GeneratorException {
	}
}
