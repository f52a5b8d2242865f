package com.syrenix.api.flexquery;

/**
 * Context pushed onto an execution context while evaluating queries.
 */
public interface FlexQueryContext
{
   /**
    * Return the name at the given index.
    *
    * @param ith index
    * @return the name
    */
    String getNameAt(int ith);
}
