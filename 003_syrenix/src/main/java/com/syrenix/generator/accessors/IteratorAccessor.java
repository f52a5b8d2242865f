/*
 * Makes the state of a GOMIterator readable from template queries. That state covers its context
 * element and parent iterator, item count and current position, neighbouring items, and the
 * element, attribute or value being iterated. register installs one instance for GOMIterator.CLASS
 * with thirteen descriptors, and apply uses the descriptor index to choose the getter. Int results
 * are boxed through ArrayUtil.boxInt, and boolean results are the shared Boolean constants. Each
 * read queries the iterator at the moment of the call, with nothing cached.
 */
package com.syrenix.generator.accessors;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ValueAssigner;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ArgumentDescriptor;
import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMIterator;
import com.syrenix.generator.TemplateConstants;

public final class IteratorAccessor extends ValueAssigner {

	/**
	 * Ids 0 to 12, each matching one descriptor entry and one case label.
	 */
	private static final int PROP_CONTEXT_ELEMENT	= 0;
	private static final int PROP_PARENT_ITERATOR	= 1;
	private static final int PROP_NUM_ITEMS			= 2;
	private static final int PROP_CURRENT_ITEM		= 3;
	private static final int PROP_ITEM_NO			= 4;
	private static final int PROP_IS_FIRST_ITEM		= 5;
	private static final int PROP_IS_LAST_ITEM		= 6;
	private static final int PROP_PREV_ITEM			= 7;
	private static final int PROP_NEXT_ITEM			= 8;
	private static final int PROP_ELEMENT			= 9;
	private static final int PROP_ATTR				= 10;
	private static final int PROP_ATTR_VALUE		= 11;
	private static final int PROP_VALUE				= 12;
	
	public static void register(FunctionRegistry fmReg)
	{
		fmReg.defineOperator(
				new IteratorAccessor(),
				
				GOMIterator.CLASS, new ArgumentDescriptor[] {
				
				new ArgumentDescriptor(PROP_CONTEXT_ELEMENT, "contextElement", GOMElement.CLASS),
				new ArgumentDescriptor(PROP_PARENT_ITERATOR, "parentIterator", GOMIterator.CLASS),
				new ArgumentDescriptor(PROP_NUM_ITEMS, "numItems", INTEGER_TYPE),
				new ArgumentDescriptor(PROP_CURRENT_ITEM, "curItem", OBJECT_TYPE),
				new ArgumentDescriptor(PROP_ITEM_NO, "itemNo", INTEGER_TYPE),
				new ArgumentDescriptor(PROP_IS_FIRST_ITEM, "isFirstItem", BOOLEAN_TYPE),
				new ArgumentDescriptor(PROP_IS_LAST_ITEM, "isLastItem", BOOLEAN_TYPE),
				new ArgumentDescriptor(PROP_PREV_ITEM, "prevItem", OBJECT_TYPE),
				new ArgumentDescriptor(PROP_NEXT_ITEM, "nextItem", OBJECT_TYPE),
				new ArgumentDescriptor(PROP_ELEMENT, "element", GOMElement.CLASS),
				new ArgumentDescriptor(PROP_ATTR, "attr", GOMAttribute.CLASS),
				new ArgumentDescriptor(PROP_ATTR_VALUE, "attrValue", OBJECT_TYPE, 1),
				new ArgumentDescriptor(PROP_VALUE, "value", OBJECT_TYPE)
				
				}, TemplateConstants.GOM_CONTEXT_TYPES);
	}
	
	@Override
	public Object apply(ExecutionContext ctx, Object object, ArgumentDescriptor property)
		throws SyreNixException
	{
		// Any object that is not a GOMIterator throws ClassCastException here.
		GOMIterator iterator = (GOMIterator) object;
		
		switch (property.index) {
			
		case PROP_CONTEXT_ELEMENT:
			
			return iterator.getContextElement();
			
		case PROP_PARENT_ITERATOR:
			
			return iterator.getParentIterator();
			
		case PROP_NUM_ITEMS:
			
			// Counts and positions are returned as objects through ArrayUtil.boxInt, to match
			// TYPE_INT.
			return ArrayUtil.boxInt(
					
					iterator.getNumItems());
			
		case PROP_CURRENT_ITEM:
			
			// curItem, prevItem and nextItem are declared OBJECT_TYPE, so items of any type are
			// returned as they are.
			return iterator.getCurrentItem();
			
		case PROP_ITEM_NO:
			
			return ArrayUtil.boxInt(

					iterator.getItemNo());
						
		case PROP_IS_FIRST_ITEM:
			
			// Both position flags become Boolean.TRUE or Boolean.FALSE rather than a primitive.
			return (iterator.isFirstItem() ? Boolean.TRUE : Boolean.FALSE);
			
		case PROP_IS_LAST_ITEM:
			
			return (iterator.isLastItem() ? Boolean.TRUE : Boolean.FALSE);
			
		case PROP_PREV_ITEM:
			
			return iterator.getPreviousItem();
			
		case PROP_NEXT_ITEM:
			
			return iterator.getNextItem();
		
		case PROP_ELEMENT:
			
			return iterator.getElement();
			
		case PROP_ATTR:
			
			return iterator.getAttr();
			
		case PROP_ATTR_VALUE:
			
			return iterator.getValue();
			
		case PROP_VALUE:
			
			return iterator.getValue();
		}
		
		// An index with no case returns null.
		return null;
	}
}
