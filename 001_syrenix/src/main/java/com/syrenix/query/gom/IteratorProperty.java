/*
 * Exposes properties of a GOMIterator to queries through a single handler object. Registration
 * lists an ArgumentDescriptor for each property name with its index and type. apply reads a
 * property by switching on the descriptor's index, and applyWithValue writes one back. Only
 * breakRequest is written; every other index is ignored on assignment.
 */
package com.syrenix.query.gom;

import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMIterator;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.ArgumentDescriptor;
import com.syrenix.api.flexquery.ValueAssigner;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.QueryCompiler;
import com.syrenix.generator.core.TemplateConstants;

/**
 * GOMIterator properties
 */
public final class IteratorProperty extends ValueAssigner {
	/**
	 * These constants are the ArgumentDescriptor indexes that apply and applyWithValue switch
	 * on, so each value must stay distinct.
	 */
	private static final int CONTEXT_ELEMENT = 0;
	private static final int PARENT_ITERATOR = 1;
	private static final int NUM_ITEMS = 2;
	private static final int CURRENT_ITEM = 3;
	private static final int ITEM_NO = 4;
	private static final int IS_FIRST_ITEM = 5;
	private static final int IS_LAST_ITEM = 6;
	private static final int PREV_ITEM = 7;
	private static final int NEXT_ITEM = 8;
	private static final int ELEMENT = 9;
	private static final int ATTR = 10;
	private static final int ATTR_VALUE = 11;
	private static final int VALUE = 12;
	private static final int BREAK_REQUEST = 13;

	public IteratorProperty() {
	}

	public static void registerIteratorProperties(
			FlexQueryRunner queryRunner) {
		// Each name maps to an index constant and a result type. apply and applyWithValue see only
		// the index, so a new property needs both a descriptor here and a case in the switch.
		queryRunner.bindHandler(new IteratorProperty(), GOMIterator.CLASS,
				new ArgumentDescriptor[] {
						new ArgumentDescriptor(CONTEXT_ELEMENT, "contextElement",
								GOMElement.CLASS),
						new ArgumentDescriptor(PARENT_ITERATOR, "parentIterator",
								GOMIterator.CLASS),
						new ArgumentDescriptor(NUM_ITEMS, "numItems", INTEGER_TYPE),
						new ArgumentDescriptor(CURRENT_ITEM, "curItem", OBJECT_TYPE),
						new ArgumentDescriptor(ITEM_NO, "itemNo", INTEGER_TYPE),
						new ArgumentDescriptor(IS_FIRST_ITEM, "isFirstItem",
								BOOLEAN_TYPE),
						new ArgumentDescriptor(IS_LAST_ITEM, "isLastItem",
								BOOLEAN_TYPE),
						new ArgumentDescriptor(PREV_ITEM, "prevItem", OBJECT_TYPE),
						new ArgumentDescriptor(NEXT_ITEM, "nextItem", OBJECT_TYPE),
						new ArgumentDescriptor(ELEMENT, "element", GOMElement.CLASS),
						new ArgumentDescriptor(ATTR, "attr", GOMAttribute.CLASS),
						new ArgumentDescriptor(ATTR_VALUE, "attrValue",
								OBJECT_TYPE, 1),
						new ArgumentDescriptor(VALUE, "value", OBJECT_TYPE),
						new ArgumentDescriptor(BREAK_REQUEST, "breakRequest",
								BOOLEAN_TYPE, 2)
				}, TemplateConstants.gomContextClasses);
	}

	public Object apply(ExecutionContext compiler, Object object,
			ArgumentDescriptor propDesc) throws SyreNixException {
		// The cast relies on the handler being bound to GOMIterator.CLASS, so object is expected
		// to be an iterator.
		GOMIterator iterator = (GOMIterator) object;
		switch (propDesc.index) {
		case CONTEXT_ELEMENT:
			return iterator.getContextElement();
		case PARENT_ITERATOR:
			return iterator.getParentIterator();
		case NUM_ITEMS:
			// Integer and boolean results are boxed because apply returns Object.
			return new Integer(iterator.getNumItems());
		case CURRENT_ITEM:
			return iterator.getCurrentItem();
		case ITEM_NO:
			return new Integer(iterator.getItemNo());
		case IS_FIRST_ITEM:
			return (iterator.isFirstItem() ? Boolean.TRUE : Boolean.FALSE);
		case IS_LAST_ITEM:
			return (iterator.isLastItem() ? Boolean.TRUE : Boolean.FALSE);
		case PREV_ITEM:
			return iterator.getPreviousItem();
		case NEXT_ITEM:
			return iterator.getNextItem();
		case ELEMENT:
			return iterator.getElement();
		case ATTR:
			return iterator.getAttr();
		// attrValue and value are two names for the same read; both return getValue.
		case ATTR_VALUE:
		case VALUE:
			return iterator.getValue();
		case BREAK_REQUEST:
			return (iterator.getBreakRequest() ? Boolean.TRUE : Boolean.FALSE);
		// Every registered index has a case, so null is returned here only for a descriptor not
		// listed at registration.
		default:
			return null;
		}
	}

	public void applyWithValue(ExecutionContext compiler, Object object,
			ArgumentDescriptor propDesc, Object value) throws SyreNixException {
		GOMIterator iterator = (GOMIterator) object;
		switch (propDesc.index) {
		case BREAK_REQUEST:
			// Setting breakRequest is the only way a query changes the iterator.
			iterator.setBreakRequest(((Boolean) value));
			break;
		// Assignments to read-only properties are dropped without notice rather than rejected.
		default:
			// do not modify
			break;
		}
	}
}
