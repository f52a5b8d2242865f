package com.syrenix.html.table;

import com.syrenix.ui.StringUtils;
import com.syrenix.generator.ChainLink;
import com.syrenix.generator.ImageNode;
import com.syrenix.generator.StepNode;
import com.syrenix.generator.Target;

/**
 * An action to be applied to a body view. Its string form is
 * a placeholder image tag carrying a pseudo-identifier.
 * @see BodyView
 */
final class PendingAction {
	/**
	 * Opcode that enables the view's writer.
	 */
	static final int ENABLE_FLAG = 0;
	
	/**
	 * Opcode that disables the view's writer.
	 */
	static final int DISABLE_FLAG = 1;
	
	/**
	 * Opcode that applies pending space and sets an anchor on the view's target.
	 */
	static final int WRITE_ROW = 2;
	
	/**
	 * Opcode that sets the targets of the view's target node.
	 */
	static final int WRITE_CELL = 3;
	
	/**
	 * Opcode that applies pending space and enters a chain step.
	 */
	static final int LAYOUT_TABLE = 4;
	
	/**
	 * Opcode that leaves a chain step.
	 */
	static final int APPLY_ROW = 5;
	
	/**
	 * The unique id of the operation to be performed.
	 */
	int opcode;
	
	/**
	 * The optional list of operands for this operation.
	 */
	private Object [] operands;
	
	/**
	 * Creates a new <code>PendingAction</code> with the specified opcode.
	 * 
	 * @param opcode The unique opcode to specify the specific operation
	 * to be performed.
	 * @param operands An optional list of operands if this operation
	 * requires arguments.
	 */
	PendingAction(int opcode, Object [] operands) {
		this.opcode = opcode;
		this.operands = operands;
	}
	
	/**
	 * Creates a pseudo-identifier string corresponding to this
	 * <code>PendingAction</code> instance.
	 * 
	 * @return The pseudo identifier string corresponding to this
	 * instance.
	 */
	String pseudoId() {
		// The id derives from hashCode, so repeated calls on one instance give the same id and
		// toString gives the same tag.
		return "pseudo" + String.valueOf(hashCode());
	}
	
	/**
	 * Creates a string representation of this <code>PendingAction</code>
	 * object.
	 * 
	 * @return The string representation of this instance.
	 */
	public String toString() {
		return StringUtils.format("<img id=\"%1%\">", pseudoId()); 
	}
	
	/**
	 * Applies the encapsulated action to the specified body view.
	 * 
	 * @param view The body view on which this action needs to be executed.
	 */
	void apply(BodyView view) {
		ImageNode target = view.target;
	
		// Operand layout per opcode: WRITE_ROW takes Target[] and Boolean, WRITE_CELL takes
		// Target[], and LAYOUT_TABLE and APPLY_ROW take StepNode and ChainLink[]. The flag opcodes
		// ignore operands, so theirs may be null. Unknown opcodes do nothing.
		switch (opcode) {
		case ENABLE_FLAG:
			view.context.enabled = true;
			break;
		case DISABLE_FLAG:
			view.context.enabled = false;
			break;
		case WRITE_ROW:
			// Pending space is applied before the anchor is written, as it is before entering a
			// chain step.
			view.applyPendingSpace();
			
			// Changes to the target are bracketed by begin and end on the writer.
			view.context.begin(target);
			target.setAnchor((Target[])operands[0], (Boolean)operands[1]);
			view.context.end();
			break;
		case WRITE_CELL:
			view.context.begin(target);
			target.setTargets((Target[])operands[0]);
			view.context.end();
			break;
		case LAYOUT_TABLE:
			view.applyPendingSpace();
			view.generator.onElement((StepNode)operands[0], (ChainLink[])operands[1]);
			break;
		case APPLY_ROW:
			view.generator.onElementRead((StepNode)operands[0], (ChainLink[])operands[1]);
			break;
		}
	}

}
