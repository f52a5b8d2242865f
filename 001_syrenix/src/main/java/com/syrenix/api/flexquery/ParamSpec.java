/*
 * Plain description of a parameter: modifier bits, name, type and array dimensions. The
 * three-argument constructor sets the dimensions to zero, and ValueHandler receives this object as
 * its param.
 */
package com.syrenix.api.flexquery;

public class ParamSpec {

    public int modifiers;
    public String name;
    public Class type;
    public int dimensions;

    public ParamSpec(int modifiers, String name, Class type) {
        this.modifiers = modifiers;
        this.name = name;
        this.type = type;
        this.dimensions = 0;
    }

    public ParamSpec(int modifiers, String name, Class type, int dimensions) {
        this.modifiers = modifiers;
        this.name = name;
        this.type = type;
        this.dimensions = dimensions;
    }

}
