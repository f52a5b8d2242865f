package com.syrenix.api.util;

/**
 * The no-arg form leaves both ends null. The one-node form sets first and last to the same node.
 */
public class Range {
public Node2 first = null;
public Node2 last = null;
public Range() {}
public Range(Node2 singleRange) { first = last = singleRange; }
public Range(Node2 firstNode, Node2 lastNode) { first = firstNode; last = lastNode; }
}
