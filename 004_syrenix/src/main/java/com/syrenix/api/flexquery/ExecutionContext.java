package com.syrenix.api.flexquery;

import java.util.Vector;

/**
 * ExecutionContext
 * 
 * Current execution context for evaluating a FlexQuery.
 */
public interface ExecutionContext
{   
   /**
    * Return the QueryFactory of this context.
    *
    * @return query factory
    */
   QueryFactory getFactory();

   /**
    * Reset the execution context.
    */
   void reset();

   /**
    * Push a context.
    *
    * @param ctx context to push
    */
   void pushContext(FlexQueryContext ctx);
   
   /**
    * Push contexts collected into an array.
    *
    * @param ctx an array of contexts
    */
   void pushContexts(FlexQueryContext[] ctx);

   /**
    * Set argument set.
    *
    * @param args Vector of arguments.
    */
   void setArguments(Vector args);

   /**
    * Set the context.
    *
    * @param ctx context instance
    */
   void setContext(FlexQueryContext ctx);

   /**
    * Return the current context.
    *
    * @return context
    */
   FlexQueryContext getContext();

   
   /**
    * Locate the context that conforms to the given object type.
    *
    * @param type class type to search for
    * @return matching context.
    */
   FlexQueryContext findContext(Class type);

   /**
    * Return all stored contexts.
    *
    * @return all contexts
    */
   FlexQueryContext[] getContexts();

   /**
    * Array of types of this execution context.
    *
    * @return an array of Class objects
    */
   Class[] getTypes();

   /**
    * Set the current object being evaluated.
    *
    * @param cur an object
    */
   void setCurrent(Object cur);

   /**
    * Return the current object being evaluated.
    *
    * @return current object.
    */
   Object getCurrent();

   /**
    * Set the result of the evaluation.
    *
    * @param object result of evaluation
    */
   void setResult(Object object);

   /**
    * Retrieve the result of the evaluation.
    *
    * @return object.
    */
   Object getResult();
   
   /**
    * Return a variable.
    *
    * @param name variable name
    * @param v variable index
    * @return FlexVar if found. May be <b>null</b>.
    */
   FlexVar getVar(String name, int v);
   
   /**
    * Return a matching function.
    *
    * @param name name of the function
    * @param argTypes argument type
    * @param argNames argument names
    * @return query that implements the function.
    * @exception FlexQueryException thrown when resolving fails.
    */
   FlexQuery resolveFunction(String name, Class argTypes, String argNames) throws FlexQueryException;
   
   
   
   /**
    * Resolves a query by name for a given context type, unlike resolve below, which takes the name
    * alone. A failure to resolve is reported through the checked FlexQueryException, not through
    * an unchecked error.
    */
   FlexQuery resolveQuery(String name, Class contextType) throws FlexQueryException;
   
   /**
    * Resolves by name alone, with no context type. The result is an ordinary FlexQuery, so it can
    * be bound and evaluated like any other query.
    */
   FlexQuery resolve(String name) throws FlexQueryException;

   /**
    * Evaluate the given query in the current context.
    *
    * @param query query to evaluate.
    * @return the result of evaluation; may be <b>null</b>.
    */
   Object evaluateQuery(FlexQuery query) throws FlexQueryException;

   /**
    * Test the result of evaluating the given query.
    *
    * @param query test query to evaluate.
    * @return the result of a boolean query.
    */
   boolean test(FlexQuery query) throws FlexQueryException;

}
