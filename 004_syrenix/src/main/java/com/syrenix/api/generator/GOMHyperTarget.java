package com.syrenix.api.generator;

/**
 * An element that can be used as a hypertext link target.
 */

public interface GOMHyperTarget
{
    // class/array constants
    public final static Class CLASS = GOMHyperTarget.class;
}
