package com.syrenix.api.flexquery;

/**
 * Description of a function argument.
 */
public class ArgSpec
{
   /**
    * Empty array of argument specs.
    */
   public static final ArgSpec[] EMPTY = new ArgSpec[0];
   
   public String name;     // name of the argument
   public Class  type;     // expected class of argument
   /**
    * Stays 0 unless the three-argument constructor is used.
    */
   public int    flags;     // flags for this argument

   
   /**
    * Create a new argument specification.
    *
    * @param name argument's name
    * @param type expected type
    */
   public ArgSpec(String name, Class type)
   {
      this.name = name;
      this.type = type;
   }

   
   /**
    * Create a new argument specification.
    *
    * @param name argument's name
    * @param type expected type of the argument
    * @param flags flags
    */
   public ArgSpec(String name, Class type, int flags)
   {
      this.name = name;
      this.type = type;
      this.flags = flags;
   }
}
