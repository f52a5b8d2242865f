package com.syrenix.compiler;

import java.util.Vector;

/**
 * Base class for items that have signatures.
 */
abstract class ParamSignature extends DocumentedItem
 {
  /**
   * Constructor.
   */
  ParamSignature(String name, Class[] argTypes)
   {
    // paramTypes is never null or empty: a null or empty list becomes the default context classes.
    super(name);
    // arguments array cannot be null
    this.paramTypes = (argTypes == null || argTypes.length <= 0) ?
                       ContextBase.defaultContextClasses : argTypes;
   }

  /**
   * Compares name and parameter types.
   */
  public boolean equals(Object obj)
   {
    ParamSignature helper = (ParamSignature)obj;

    // Names must be equal, and parameter types must match in order by class identity.
    if(!this.name.equals(helper.name))
     return false;

    if(paramTypes.length != helper.paramTypes.length)
     return false;

    for(int i = paramTypes.length; --i >= 0; )
     if(paramTypes[i] != helper.paramTypes[i])
      return false;

    return true;
   }

  /**
   * Returns classes of input parameters.
   */
  public Class[] getParamTypes()
   {
    return paramTypes;
   }

  /**
   * Checks if parameters of this method may be populated from passed argument types.
   */
  boolean acceptsArgs(Class[] args)
   {
    // Counts the parameters that some argument can fill. Argument order and count are not checked,
    // and one argument may fill several parameters.
    int c = 0;

    for(int i = paramTypes.length; --i >= 0; )
     {
      Class param = paramTypes[i];

      for(int j = args.length; --j >= 0; )
       if(param.isAssignableFrom(args[j]))
        {
         c++;
         break;
        }
     }

    // For example, params {Object, String} with args {String} gives true; with args {Integer} only
    // Object matches, so the result is false.
    return paramTypes.length == c;
   }

  /**
   * The context classes this item requires: its parameter types.
   */
  public Class[] getRequiredClasses()
   {
    return getParamTypes();
   }

  /**
   * Checks if this item can be used with the given context classes.
   */
  boolean acceptsContexts(Class[] contexts)
   {
    return acceptsArgs(contexts);
   }

  /**
   * Loads data of this item from the given sources.
   */
  protected abstract void loadMethods(Vector sources);

  //*******************************************************************************
  // Internal data.
  //*******************************************************************************

  /**
   * List of input parameter types.
   */
  private Class[] paramTypes;

 }
