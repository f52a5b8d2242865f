/*
 * Defines the "Array" function, which gathers the values of its arguments into an Object array. At
 * evaluation the array comes from evaluateArguments. At bind time, if every argument is constant,
 * the values are evaluated once and the call is replaced by a ConstantQuery holding the array, so
 * later evaluations skip the per-argument work.
 */
package com.syrenix.array;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ConstantQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;

/**
 * Array literal function. </p>
 */

public final class ArrayLiteral extends FunctionBase
{
	//
	// ------------------------ Constructors --------------------------------
	//

	public ArrayLiteral()
	{			
		// Declares an Object array as the result type for the base class.
		super(OBJECT_ARRAY_TYPE);		
	}

	public static void register(FunctionRegistry registry)
	{
		ArrayLiteral function= new ArrayLiteral();		
		Class[] params= new Class[]{null};
		String[] names= null;

		registry.defineMethodWithDefault(function, "Array", null, params, names);			
	}	

	// ---------------- Method overrides ---------------------

	public FlexQuery bind(ExecutionContext env) // optimization
	throws FlexQueryException 
	{					
		// Scans from the last argument down. One non-constant argument is enough to return this
		// function unbound, so the array is then rebuilt at each evaluation.
		for (int i= argumentCount; --i >= 0; )
			if (!arguments[i].isConstant()) return this;			

		{
			Object a[]= new Object[argumentCount];

			for (int i= 0; i < argumentCount; i++)
			{
				FlexQuery expr= arguments[i];
				try {
					a[i]= expr.evaluate(env);
				}				
				catch (SyreNixException ex) {
					// bind may only throw FlexQueryException, so an evaluation failure is
					// rewrapped and tagged with the descriptor of the argument that failed.
					throw new FlexQueryException(ex, expr.getDescriptor());								
				}
			}
			// Elements keep argument order; for example, Array(1, 2) binds to a constant holding
			// {1, 2}.
			return new ConstantQuery(a);
		}
	}

	// ---------------- Abstract methods implementations ---------------------

// "Array" function.

	public Object evaluate(ExecutionContext env) throws SyreNixException
	{					
		return evaluateArguments(env);
	}
}
