package com.syrenix.api.flexquery;

import com.syrenix.api.SyreNixException;

/**
 * Function applied to a target object during expression evaluation.
 */
public abstract class Operation implements QueryConstants
{
   /**
    * Apply this function on a target.
    *
    * @param context execution context
    * @param target target object
    * @return target transformed by the function.
    */
   public abstract Object apply(ExecutionContext context, Object target) 
      throws SyreNixException;
   
   
   /**
    * Update the target with a value. The default implementation does nothing.
    * 
    * @param context execution context
    * @param target target to update
    * @param value value to apply
    */
   public void applyUpdate(ExecutionContext context, Object target, 
			   Object value) throws SyreNixException
   {
   }
}
