package com.syrenix.ui;

/**
 * Object filter interface.
 */
 
public interface ObjectFilter
{
    /**
    * Returns true if object was accepted.
    */
    
    boolean accepts(Object obj);

} // interface ObjectFilter
