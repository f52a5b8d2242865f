package com.syrenix.api.flexquery;

/**
 * Function definition specification for registering new functions.
 */
public class FunctionDef
{
   /**
    * Name of this function
    */
   public String name;
   
   /**
    * Type associated with this function.
    */
   public Class  type;

   /**
    * Flags to describe function.
    */
   public int    flags;

   /**
    * Operation that implements this function.
    */
   public Operation function;

   /**
    * Create a function definition with flags of 0.
    *
    * @param name name of function
    * @param type type associated with the function
    * @param function operation that implements this function.
    */
   public FunctionDef(String name, Class type, Operation function)
   {
      this.name = name;
      this.type = type;
      // Flags default to 0 here, matching ArgSpec's two-argument constructor.
      this.flags = 0;
      // The fields are public and not final, so a definition can still be changed after it has
      // been handed to declare.
      this.function = function;
   }

   /**
    * Create a function definition with flags.
    *
    * @param name name of this function
    * @param type type associated with the function
    * @param flags flags associated with this function instance.
    * @param function operation that implements this function.
    */
   public FunctionDef(String name, Class type, int flags, Operation function)
   {
      this.name = name;
      this.type = type;
      this.flags = flags;
      this.function = function;
   }
}
