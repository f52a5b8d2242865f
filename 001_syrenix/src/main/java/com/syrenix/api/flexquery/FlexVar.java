/*
 * Named, mutable variable slot: its name can be read, and its value read and replaced.
 */
package com.syrenix.api.flexquery;

public interface FlexVar {

    public String getName();

    public Object getValue();

    public void setValue(Object val);

}
