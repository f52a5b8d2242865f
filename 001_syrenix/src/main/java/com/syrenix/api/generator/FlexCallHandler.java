package com.syrenix.api.generator;

/**
 *	Interface to be implemented by Java code for handling external calls.
 */
public interface FlexCallHandler
{
	/**
	 *	Handles the external call and optionally returns a result to the caller.
	 *        
	 *	@param context generation context
	 *	
	 *	@param paramValues the array of parameter values passed to the call
	 */	
	public Object execCall(GOMContext context, Object[] paramValues)
		throws Exception;
	
	/**
	 *	Initialization procedure.
	 *	@param context generation context
	 */
	public void initCallHandler(GOMContext context)
		throws Exception;

	/**
	 *	Cleaning procedure.
	 */
	public void disposeCallHandler();
}
