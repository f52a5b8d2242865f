/*
 * Pairs a name with an int bit field whose bits 1 and 2 are tested by isFlagOne and isFlagTwo.
 * clone is Object's field copy, so the copy shares the name reference.
 */
package com.syrenix.template;

public class FlaggedName
    implements Cloneable {

    public static final int flagOne = 0x1;
    public static final int flagTwo = 0x2;

    public String name;
    public int flags = 0;

    public FlaggedName() { }

    public FlaggedName(String name) {
        this.name = name;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public final boolean isFlagOne() {
       return (flags & flagOne) != 0;
    }

    public final boolean isFlagTwo() {
       return (flags & flagTwo) != 0;
    }
}
