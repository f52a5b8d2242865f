/*
 * A LinkTarget that carries a SelectorRule and reports kind 0.
 */
package com.syrenix.generator.core;

public final class WrapperNode extends LinkTarget {
    public SelectorRule value;

    public WrapperNode(SelectorRule value) {
        this.value = value;
    }

    public int kind() {
        return 0;
    }
}
