/*
 * Evaluates group sections through a shared evaluator and tracks an open group with the pending
 * flag and the trailing items to emit when that group closes. Sections at depth 2 are routed by
 * role: role 4 goes straight to the evaluator, and role 5 first closes any open group. Nodes other
 * than type 15, and filter items of content type 16, are tested and rendered through short-lived
 * actions from frame.createAction that are reset after each use. The count pass calls the abstract
 * hooks, so subclasses supply the bracket around counted groups and items.
 */
package com.syrenix.generator;

import com.syrenix.render.LayoutNode;
import com.syrenix.render.AbstractElementGenerator;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.Margins;
import com.syrenix.element.ContainerNode;
import com.syrenix.element.Section;

public abstract class AbstractGroupNode extends LayoutNode {

	/**
	 * True from the first accepted node or item until the group is closed; it makes the leading
	 * items and openPending run once per group rather than once per item.
	 */
	boolean pending = false;
	// trailing items applied when the pending group is closed
	com.syrenix.ui.ObjectList pendingList = null;
	protected Margins buffer = new Margins();

	public AbstractGroupNode(Scope scope) {
		super(scope);
	}

	@Override
	protected void reset() {
		// The pool hands this instance out again, so a leftover pending flag would make the next
		// use skip its opening step and apply another group's trailing items.
		pending = false;
		pendingList = null;
		engine.pool.release(this);
	}

	@Override
	public int kind() {
		return 5;
	}

	@Override
	boolean isContainerType(Node node) {
		switch (node.getNodeType()) {
		case 15:
		case 16:
			return true;
		default:
			return false;
		}
	}

	@Override
	final boolean matches(Section section) throws GeneratorException {
		boolean result = false;
		// Depth-2 sections are matched by the evaluator alone; the inherited check applies only to
		// other depths.
		if (section.getDepth() == 2) {
			if (((AbstractEvaluator) evaluator).matches(section))
				result = true;
		} else {
			result = super.matches(section);
		}
		return result;
	}

	@Override
	boolean apply(Section section, boolean selected)
			throws GeneratorException {
		boolean result = false;
		if (section.getDepth() == 2) {
			switch (section.getRole()) {
			case 4:
				if (((AbstractEvaluator) evaluator).apply(section, selected))
					result = true;
				break;
			case 5:
				// Role 5 closes the open group first, so its trailing items come before the
				// section itself; pending is cleared even when there is no list.
				if (pending) {
					if ((pendingList != null)
							&& ((AbstractEvaluator) evaluator).apply(
									pendingList, selected))
						result = true;
					pending = false;
				}
				if (((AbstractEvaluator) evaluator).apply(section, selected))
					result = true;
				break;
			default:
				break;
			}
		} else {
			if (super.apply(section, selected))
				result = true;
		}
		return result;
	}

	@Override
	final int applyMask(Section section) throws GeneratorException {
		int result = 0;
		if (section.getDepth() == 2) {
			switch (section.getRole()) {
			case 4:
				result |= ((AbstractEvaluator) evaluator)
						.applyMask(section);
				break;
			case 5:
				if (pending) {
					// The subclass closing hook runs before the trailing items are masked, and
					// that mask is not merged into the result.
					closePending();
					if (pendingList != null)
						((AbstractEvaluator) evaluator)
								.applyMask(pendingList);
					pending = false;
				}
				result |= ((AbstractEvaluator) evaluator)
						.applyMask(section);
				break;
			default:
				break;
			}
		} else {
			result |= super.applyMask(section);
		}
		return result;
	}

	@Override
	boolean processNode(Node node, ElementNode context)
			throws GeneratorException {
		boolean result;
		// Type 15 nodes take the inherited path; any other node goes to a fresh action that is
		// reset straight after.
		if (node.getNodeType() == 15) {
			result = super.processNode(node, context);
		} else {
			AbstractEvaluator skipper = frame.createAction(this);
			result = skipper.processNode(node, context);
			skipper.reset();
		}
		return result;
	}

	@Override
	boolean processNodeFlag(Node node, ElementNode context,
			boolean selected) throws GeneratorException {
		boolean result = false;
		if (node.getNodeType() == 15) {
			result = super.processNodeFlag(node, context, selected);
		} else {
			AbstractEvaluator skipper = frame.createAction(this);
			// frame.state is 0 while the action decides whether the node applies and 1 once
			// decided, whichever way it went.
			frame.state = 0;
			if (skipper.processNode(node, context)) {
				frame.state = 1;
				pending = true;
				skipper.processNodeFlag(node, context, false);
				// Clearing the list here means a later flushPending for this group only drops the
				// flag and applies no trailing items.
				pendingList = null;
				result = true;
			} else {
				frame.state = 1;
			}
			skipper.reset();
		}
		return result;
	}

	@Override
	int countNode(Node node, ElementNode context)
			throws GeneratorException {
		int result = 0;
		if (node.getNodeType() == 15) {
			result = super.countNode(node, context);
		} else {
			AbstractEvaluator skipper = frame.createAction(this);
			frame.state = 0;
			if (skipper.processNode(node, context)) {
				frame.state = 2;
				if (pending == false) {
					// Only the first accepted node opens the subclass group; later ones join it,
					// each inside its own enterScope and exitScope.
					openPending();
					pending = true;
				}
				enterScope();
				skipper.beginCount();
				result = skipper.countNode(node, context);
				skipper.endCount();
				exitScope();
				pendingList = null;
			} else {
				frame.state = 2;
			}
			skipper.reset();
		}
		return result;
	}

	@Override
	boolean processItems(FilterNode filter)
			throws GeneratorException {
		Object[] items = filter.getContainer().getElementArray();
		int count = filter.getChildCount();
		// Only the first getChildCount array entries are read, and children whose content type is
		// not 16 are skipped.
		for (int index = 0; index < count; index++) {
			ContainerNode item = (ContainerNode) items[index];
			if (item.getContentType() != 16)
				continue;
			setItem(item);
			ElementNode target;
			if ((target = ((RepeatItem) item).getBody().resolve(frame)) != null) {
				AbstractEvaluator sub = frame.createAction(this);
				sub.setItem(item);
				AbstractElementGenerator renderer = frame.createElement(sub);

				boolean success = renderer.acceptItem((RenderItem) item, target);
				renderer.reset();
				sub.reset();
				if (success)
					return true;
			}
		}
		return false;
	}

	@Override
	boolean processItemsFlag(FilterNode filter, boolean selected)
			throws GeneratorException {
		Object[] object = filter.getContainer().getElementArray();
		int count = filter.getChildCount();
		boolean result = false;
		for (int index = 0; index < count; index++) {
			ContainerNode item = (ContainerNode) object[index];
			if (item.getContentType() != 16)
				continue;
			setItem(item);
			ElementNode target;
			if ((target = ((RepeatItem) item).getBody().resolve(frame)) != null) {
				AbstractEvaluator sub = frame.createAction(this);
				sub.setItem(item);
				AbstractElementGenerator renderer = frame.createElement(sub);
				frame.state = 0;
				if (renderer.acceptItem((RenderItem) item, target)) {
					frame.state = 1;
					// The filter's leading children are applied once, when the first accepted item
					// opens the group.
					if (pending == false) {
						if (filter.before != null)
							((AbstractEvaluator) evaluator).apply(
									filter.before, false);
						pending = true;
					}
					frame.pushState();
					frame.setCurrentNode(sub);
					renderer.beginItem();
					renderer.renderItem((RenderItem) item, target, false);
					renderer.flushPending(false);
					frame.popState();
					// Each accepted item sets the filter's trailing children as pending; they are
					// applied only when the group is closed, not after every item.
					pendingList = filter.after;
					result = true;
				}
				renderer.reset();
				sub.reset();
			} else {
				frame.state = 1;
			}
		}
		return result;
	}

	@Override
	int countItems(FilterNode filter) throws GeneratorException {
		Object[] object = filter.getContainer().getElementArray();
		int count = filter.getChildCount();
		int result = 0;
		for (int index = 0; index < count; index++) {
			ContainerNode item = (ContainerNode) object[index];
			if (item.getContentType() != 16)
				continue;
			setItem(item);
			ElementNode target;
			if ((target = ((RepeatItem) item).getBody().resolve(frame)) != null) {
				AbstractEvaluator sub = frame.createAction(this);
				sub.setItem(item);
				AbstractElementGenerator renderer = frame.createElement(sub);
				frame.state = 0;
				if (renderer.acceptItem((RenderItem) item, target)) {
					frame.state = 2;
					if (pending == false) {
						if (filter.before != null)
							((AbstractEvaluator) evaluator)
									.applyMask(filter.before);
						openPending();
						pending = true;
					}
					enterScope();
					frame.pushState();
					frame.setCurrentNode(sub);

					sub.beginCount();
					sub.beginBlock();
					renderer.beginCount();
					// Per-item results are ORed, so items reporting 1 and 4 give 5.
					result |= renderer.countItem((RenderItem) item, target);
					renderer.endCount();
					sub.endBlock();
					sub.endCount();

					frame.popState();
					exitScope();
					pendingList = filter.after;
				} else {
					frame.state = 2;
				}
				renderer.reset();
				sub.reset();
			}
		}
		return result;
	}

	@Override
	final boolean flushPending(boolean selected)
			throws GeneratorException {
		boolean result = false;
		// With no open group this returns false and applies nothing.
		if (pending) {
			if ((pendingList != null)
					&& ((AbstractEvaluator) evaluator).apply(pendingList,
							selected))
				result = true;
			pending = false;
		}
		return result;
	}

	@Override
	public final void endCount() throws GeneratorException {
		if (pending) {
			closePending();
			if (pendingList != null)
				((AbstractEvaluator) evaluator).applyMask(pendingList);
			pending = false;
		}
	}

	/**
	 * openPending and closePending bracket a whole group in the count pass; enterScope and
	 * exitScope bracket each counted node or item.
	 */
	public abstract void openPending();

	public abstract void closePending();

	public abstract void enterScope();

	public abstract void exitScope();

}
