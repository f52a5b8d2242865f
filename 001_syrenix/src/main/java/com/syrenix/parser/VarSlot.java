/*
 * Named value cell stored in EvalContext's slot array, returned to callers as a FlexVar, and
 * cleared by reset after each outermost evaluation.
 */
package com.syrenix.parser;

import com.syrenix.api.flexquery.FlexVar;

//-----------------------------------------------------------------------
final class VarSlot implements FlexVar 
{
	String name;
	Object value;

//-----------------------------------------------------------------------
	void reset()
	{
		// Clears both fields, leaving the slot allocated for reuse.
		name = null;
		value = null;
	}

	public String getName() { return name; }
	
	public Object getValue() { return value; }

	public void setValue(Object value) { this.value = value; }

}
