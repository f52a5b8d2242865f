package com.syrenix.api.flexquery;

import java.io.IOException;
import java.net.URL;

/**
 * QueryFactory
 * 
 * A QueryFactory represents the repository for registered functions. It
 * also provides execution contexts for given context types and result type.
 */
public abstract class QueryFactory
{
   /**
    * Define the given function `fn` for an argument configuration.
    *
    * @param name function name
    * @param argSpecs argument configuration
    * @param minArgCount minimum arguments required by this function.
    * @param types types of arguments to expect
    * @param fn actual function to define
    */
   public abstract void define(String name, ArgSpec[] argSpecs, 
                               int minArgCount, Class[] types, ParamQuery fn);

   
   /**
    * Convenience method that defines the given function `fn` with a minimum
    * argument count of 0.
    *
    * @param name function name
    * @param argSpecs argument configuration
    * @param types types of arguments to expect
    * @param fn actual function to define.
    */
   public void defineDefault(String name, ArgSpec[] argSpecs, 
                             Class[] types, ParamQuery fn) {
      
      // Same as calling define with a minimum argument count of 0.
      define(name, argSpecs, 0, types, fn);
   }

   
   /**
    * Define the given function under multiple names, each with its own
    * minimum argument count (0 when no counts are given).
    *
    * @param names names of function
    * @param argSpecs argument configuration
    * @param minArgCounts minimum number of arguments for each named function
    * @param types types of arguments
    * @param fn actual function to define
    */
   public void defineMany(String[] names, ArgSpec[] argSpecs,
                          int[] minArgCounts, Class[] types, ParamQuery fn)
   {
      // names and minArgCounts are indexed in parallel, so minArgCounts must be at least as long
      // as names; null means 0 for every name, and every name gets the same fn.
      for( int i = 0; i < names.length; i++) 
      {
	 int argCount = minArgCounts != null ? minArgCounts[i] : 0;
	 define(names[i], argSpecs, argCount, types, fn);
      }
   }
   
   /**
    * Define the given function for many rows of arguments with a minimum
    * argument count of 0.
    * 
    * @param name name of function
    * @param argSpecs a 2-D array of ArgSpec instances
    * @param types types of arguments
    * @param fn actual function to define
    */
   public void defineRows(String name, ArgSpec[][] argSpecs, 
                          Class[] types, ParamQuery fn)
   {
      // One define call per row under the same name: three rows give three calls, each with a
      // minimum of 0.
      for( int i = 0; i < argSpecs.length; i++)
	 define(name, argSpecs[i], 0, types, fn);
   }

   /**
    * Similar to {@link #defineRows}, except that the minimum number of arguments is specified.
    * 
    * @param name name of function
    * @param argSpecs rows of argument configurations
    * @param minArgCount minimum argument count for this function
    * @param types types of arguments
    * @param fn actual function to define
    */
   public void defineRowsAt(String name, ArgSpec[][] argSpecs, 
			    int minArgCount, Class[] types, ParamQuery fn)
   {
      // Every row shares the single minimum count given.
      for( int i = 0; i < argSpecs.length; i++)      
	 define(name, argSpecs[i], minArgCount, types, fn);
   }
   
   /**
    * Similar to {@link #defineRows}, except that the minimum number of
    * arguments is specified for each row.
    * 
    * @param name function name
    * @param argSpecs rows of argument configurations
    * @param minArgCounts minimum argument counts for each argument row
    * @param types expected argument types
    * @param fn function to call
    */
   public void defineRowsWith(String name, ArgSpec[][] argSpecs, 
			      int[] minArgCounts, Class[] types, ParamQuery fn)
   {
      // minArgCounts is indexed by row and must be non-null and at least as long as argSpecs.
      for( int i = 0; i < argSpecs.length; i++)      
	 define(name, argSpecs[i], minArgCounts[i], types, fn);
   }
   
   /**
    * Define the given function under multiple names for all rows of
    * arguments, each name with its own minimum argument count.
    *
    * @param names names of function
    * @param argSpecs rows of argument configurations
    * @param minArgCounts minimum number of arguments for each named function
    * @param types types of arguments
    * @param fn actual function to define.
    */
   public void defineManyRows(String[] names, ArgSpec[][] argSpecs, 
                              int[] minArgCounts, Class[] types, 
                              ParamQuery fn)
   {
      // Every name gets every row: two names and three rows give six define calls. minArgCounts is
      // indexed by name, not by row, and must not be null.
      for( int i = 0; i < names.length; i++) 
      {
	 String name = names[i];
	 int argCount = minArgCounts[i];
	 
	 for( int j = 0; j < argSpecs.length; j++)
	    define(name, argSpecs[j], argCount, types, fn);
      }
   }
   
   /**
    * Declare many functions.
    * 
    * @param types context types
    * @param resultType result type
    * @param fn function definitions to declare
    */
   public abstract void declare(Class[] types, Class resultType, FunctionDef[] fn);
  
  /**
   * Retrieve an execution context.
   *
   * @param types context types
   * @param resultType expected result type
   * @return execution context
   */
   public abstract ExecutionContext lookup(Class[] types, Class resultType);

   /**
    * An evaluation environment over this registry, as {@link FlexQueryRunner#createEnvironment}
    * makes it.
    *
    * @param types context types
    * @param resultType expected result type
    * @return query compiler
    */
   public QueryCompiler createCompiler(Class[] types, Class resultType)
   {
      return FlexQueryRunner.over(this).createEnvironment(types, resultType);
   }

   /**
    * Load functions from an external source.
    *
    * @param url location to load from
    * @param provider class object for which functions are provided
    */
   public abstract void load(URL url, Class provider) throws IOException;

   /**
    * Create a new QueryFactory implementation.
    *
    * @return a new QueryFactory instance.
    */
   public static QueryFactory create()
   {
      // Each call constructs a separate registry instance.
      return new com.syrenix.expr.FunctionRegistry();
   }   
}
