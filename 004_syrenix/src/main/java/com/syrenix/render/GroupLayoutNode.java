/*
 * Abstract layout node that runs grouped sections in three passes: a plain match test, a flagged
 * output pass and a result-collecting pass. Each non-base rule or block item is handed to an
 * ExpressionAction obtained from the frame. Section blocks are walked item by item. In the flagged
 * and result passes, the first matching item emits the block's head elements on the parent and
 * sets pendingFlag, and every match stores the block's tail elements in pendingElement. The tail
 * is emitted later by flushPending, by finish, or before the next depth-2 group of type 5.
 * Subclasses supply beginGroup, endGroup, pauseGroup and resumeGroup, which bracket the result
 * pass.
 */
package com.syrenix.render;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.ChildControl;
import com.syrenix.element.ElementType;
import com.syrenix.element.Group;
import com.syrenix.element.Margins;
import com.syrenix.ui.ObjectList;

public abstract class GroupLayoutNode extends LayoutNode {
	/**
	 * True while a group is open: set by the first match of a flagged or result pass, and cleared
	 * once pendingElement has been emitted or found null.
	 */
	boolean pendingFlag = false;
	/**
	 * Tail elements of the last matched block, still owed to the output. applyRuleFlag and
	 * applyRuleResult set it to null, so nothing is emitted after such a match.
	 */
	ObjectList pendingElement = null;
	protected Margins pendingOps = new Margins();

	public GroupLayoutNode(BaseOutputFormat docContext_) {
		super(docContext_);
	}

	/**
	 * Clears the pending group state so a reused node starts closed, then pushes the node onto
	 * docContext.colors.
	 */
	protected void reset() {
		pendingFlag = false;
		pendingElement = null;
		docContext.colors.push(this);
	}

	public int getType() {
		return 5;
	}

	/**
	 * Only order kinds 15 and 16 are tested by the base section loops; every other section is
	 * skipped before checkElement is called.
	 */
	boolean isAccepted(OutputNotifyNode node) {
		switch (node.getOrderKind()) {
			case 15:
			case 16:
				return true;
			default:
				return false;
		}
	}

	final boolean processElements(Group group) throws GeneratorException {
		boolean result = false;

		// At depth 2 the parent must be an ExpressionAction, or the cast throws
		// ClassCastException; the whole group is then handed to it.
		if (group.getDepth() == 2) {
			if (((ExpressionAction) parent).processElements(group)) {
				result = true;
			}
		} else {
			result = super.processElements(group);
		}
		return result;
	}

	boolean processElementsAlternate(Group group, boolean calledOnce) throws GeneratorException {
		boolean result = false;
		if (group.getDepth() == 2) {
			// Type ids other than 4 and 5 at depth 2 do nothing and leave the result false.
			switch (group.getTypeId()) {
				case 4:
					if (((ExpressionAction) parent).processElementsAlternate(group, calledOnce)) {
						result = true;
					}
					break;
				case 5:
					// Before a type-5 group runs, the tail elements still owed by an open group
					// are emitted through the parent, so they come before this group's content.
					if (pendingFlag) {
						if (pendingElement != null) {
							if (((ExpressionAction) parent).evaluateList(pendingElement, calledOnce)) {
								result = true;
							}
						}
						pendingFlag = false;
					}
					if (((ExpressionAction) parent).processElementsAlternate(group, calledOnce)) {
						result = true;
					}
					break;
			}
		} else {
			if (super.processElementsAlternate(group, calledOnce)) {
				result = true;
			}
		}
		return result;
	}

	final int collectFlags(Group group) throws GeneratorException {
		int result = 0;
		if (group.getDepth() == 2) {
			switch (group.getTypeId()) {
				case 4:
					result |= ((ExpressionAction) parent).collectFlags(group);
					break;
				case 5:
					// Same as in processElementsAlternate, except that the subclass's endGroup
					// closes the open group before the tail's flags are collected.
					if (pendingFlag) {
						endGroup();
						if (pendingElement != null) {
							((ExpressionAction) parent).collectItemFlags(pendingElement);
						}
						pendingFlag = false;
					}
					result |= ((ExpressionAction) parent).collectFlags(group);
					break;
			}
		} else {
			result |= super.collectFlags(group);
		}
		return result;
	}

	boolean applyRule(OutputNotifyNode node, ElementNode fieldValue) throws GeneratorException {
		boolean result;
		// Kind 15 runs on this node itself; the other accepted kind, 16, runs on a child action,
		// which is reset afterwards.
		if (node.getOrderKind() == 15) {
			result = super.applyRule(node, fieldValue);
		} else {
			ExpressionAction action = frame.newExpressionAction(this);
			result = action.applyRule(node, fieldValue);
			action.reset();
		}
		return result;
	}

	boolean applyRuleFlag(OutputNotifyNode node, ElementNode fieldValue, boolean flag) throws GeneratorException {
		boolean result = false;
		if (node.getOrderKind() == 15) {
			result = super.applyRuleFlag(node, fieldValue, flag);
		} else {
			ExpressionAction action = frame.newExpressionAction(this);
			// Mode 0 only tests the section. Only on a match is it run again in mode 1 with flag
			// false; this opens a pending group that has no tail.
			frame.mode = 0;
			if (action.applyRule(node, fieldValue)) {
				frame.mode = 1;
				pendingFlag = true;
				action.applyRuleFlag(node, fieldValue, false);
				pendingElement = null;
				result = true;
			} else {
				frame.mode = 1;
			}
			action.reset();
		}
		return result;
	}

	int applyRuleResult(OutputNotifyNode node, ElementNode fieldValue) throws GeneratorException {
		int result = 0;
		if (node.getOrderKind() == 15) {
			result = super.applyRuleResult(node, fieldValue);
		} else {
			ExpressionAction action = frame.newExpressionAction(this);
			// As in applyRuleFlag, but in mode 2. The group is begun only if none is open yet, and
			// it is paused while the action's onEnd, applyRuleResult and finish run, then resumed.
			frame.mode = 0;
			if (action.applyRule(node, fieldValue)) {
				frame.mode = 2;
				if (!pendingFlag) {
					beginGroup();
					pendingFlag = true;
				}
				pauseGroup();
				action.onEnd();
				result = action.applyRuleResult(node, fieldValue);
				action.finish();
				resumeGroup();
				pendingElement = null;
			} else {
				frame.mode = 2;
			}
			action.reset();
		}
		return result;
	}

	/**
	 * Returns true at the first LIST_ITEM element whose section yields a value and whose matchItem
	 * succeeds; later items are not tested, and elements of other row types are skipped.
	 */
	boolean processBlock(SectionContext block) throws GeneratorException {
		Object[] elements = block.getElements().getElements();
		int count = block.getElementCount();
		ElementNode fieldValue;
		ChildControl sectionPart;
		boolean result = false;
		for (int i = 0; i < count; i++) {
			sectionPart = (ChildControl) elements[i];
			if (sectionPart.getRowCount() == ElementType.LIST_ITEM) {
				setSource(sectionPart);
				if ((fieldValue = ((Sectioned) sectionPart).getSection().checkElement(frame)) != null) {
					ExpressionAction action = frame.newExpressionAction(this);
					action.setSource(sectionPart);
					AbstractElementGenerator renderer = frame.newElementGenerator(action);
					result = renderer.matchItem((SectionElement) sectionPart, fieldValue);
					renderer.reset();
					action.reset();
					if (result) {
						break;
					}
				}
			}
		}
		return result;
	}

	boolean processBlockFlag(SectionContext block, boolean calledOnce) throws GeneratorException {
		Object[] elements = block.getElements().getElements();
		int count = block.getElementCount();
		ElementNode fieldValue;
		ChildControl sectionPart;
		boolean result = false;
		for (int i = 0; i < count; i++) {
			sectionPart = (ChildControl) elements[i];
			if (sectionPart.getRowCount() == ElementType.LIST_ITEM) {
				setSource(sectionPart);
				if ((fieldValue = ((Sectioned) sectionPart).getSection().checkElement(frame)) != null) {
					ExpressionAction action = frame.newExpressionAction(this);
					action.setSource(sectionPart);
					AbstractElementGenerator renderer = frame.newElementGenerator(action);
					// Unlike processBlock, the loop does not stop at a match: every matching item
					// is rendered, and the head elements are emitted only before the first one,
					// while pendingFlag is still false.
					frame.mode = 0;
					if (renderer.matchItem((SectionElement) sectionPart, fieldValue)) {
						frame.mode = 1;
						if (!pendingFlag) {
							if (block.headElements != null) {
								((ExpressionAction) parent).evaluateList(block.headElements, false);
							}
							pendingFlag = true;
						}
						frame.beginScopeWithState();
						frame.setLayoutNode(action);
						renderer.beginPass();
						renderer.evalBranch((SectionElement) sectionPart, fieldValue, false);
						renderer.flushPending(false);
						frame.endScope();
						// Each match overwrites the owed tail with this block's tail elements, so
						// the tail is emitted once, after the last item, by flushPending or before
						// the next depth-2 type-5 group.
						pendingElement = block.tailElements;
						result = true;
					} else {
						frame.mode = 1;
					}
					renderer.reset();
					action.reset();
				} else {
					// Mode returns to 1 even when the section yields no value.
					frame.mode = 1;
				}
			}
		}
		return result;
	}

	/**
	 * Result-pass form of processBlockFlag. Head elements add flags through collectItemFlags, and
	 * beginGroup opens the group before the first matching item. Each item's renderItem result is
	 * ORed in, e.g. items returning 1 and 4 give 5.
	 */
	int processBlockResult(SectionContext block) throws GeneratorException {
		Object[] elements = block.getElements().getElements();
		int count = block.getElementCount();
		ElementNode fieldValue;
		ChildControl sectionPart;
		int result = 0;
		for (int i = 0; i < count; i++) {
			sectionPart = (ChildControl) elements[i];
			if (sectionPart.getRowCount() == ElementType.LIST_ITEM) {
				setSource(sectionPart);
				if ((fieldValue = ((Sectioned) sectionPart).getSection().checkElement(frame)) != null) {
					ExpressionAction action = frame.newExpressionAction(this);
					action.setSource(sectionPart);
					AbstractElementGenerator renderer = frame.newElementGenerator(action);
					frame.mode = 0;
					if (renderer.matchItem((SectionElement) sectionPart, fieldValue)) {
						frame.mode = 2;
						if (!pendingFlag) {
							if (block.headElements != null) {
								((ExpressionAction) parent).collectItemFlags(block.headElements);
							}
							beginGroup();
							pendingFlag = true;
						}
						// The calls nest: action onEnd/finish wrap startItem/endItem, which
						// wrap the renderer's onEnd/finish around renderItem. Item results are
						// ORed.
						pauseGroup();
						frame.beginScopeWithState();
						frame.setLayoutNode(action);
						action.onEnd();
						action.startItem();
						renderer.onEnd();
						result |= renderer.renderItem((SectionElement) sectionPart, fieldValue);
						renderer.finish();
						action.endItem();
						action.finish();
						frame.endScope();
						resumeGroup();
						pendingElement = block.tailElements;
					} else {
						frame.mode = 2;
					}
					renderer.reset();
					action.reset();
				}
			}
		}
		return result;
	}

	/**
	 * Emits the owed tail elements through the parent and closes the group; returns false when
	 * nothing was pending or the tail is null.
	 */
	final boolean flushPending(boolean calledOnce) throws GeneratorException {
		boolean result = false;
		if (pendingFlag) {
			if (pendingElement != null) {
				if (((ExpressionAction) parent).evaluateList(pendingElement, calledOnce)) {
					result = true;
				}
			}
			pendingFlag = false;
		}
		return result;
	}

	/**
	 * Result-pass counterpart of flushPending: it closes the group with endGroup first, then
	 * collects flags for any owed tail.
	 */
	public final void finish() throws GeneratorException {
		if (pendingFlag) {
			endGroup();
			if (pendingElement != null) {
				((ExpressionAction) parent).collectItemFlags(pendingElement);
			}
			pendingFlag = false;
		}
	}

	/**
	 * Subclass hooks: beginGroup opens a group on the first match of a result pass, endGroup
	 * closes it when the tail is collected, and pauseGroup and resumeGroup bracket each item's
	 * rendering.
	 */
	public abstract void beginGroup();

	public abstract void endGroup();

	public abstract void pauseGroup();

	public abstract void resumeGroup();
}
