package com.syrenix.api.util;

/**
 * Holds two public Endpoint references. The one-argument constructor makes both the same object.
 */
public class Range {
public Endpoint first = null;
public Endpoint last = null;
public Range() {}
public Range(Endpoint singleRange) { first = last = singleRange; }
public Range(Endpoint firstNode, Endpoint lastNode) { first = firstNode; last = lastNode; }
}
