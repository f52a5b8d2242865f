/*
 * Describes a kind of DSM by name, element types, definition and min and max occurrence counts,
 * and builds DSM instances through createDSM from arguments and a GeneratorState.
 */
package com.syrenix.api.dsm;

import com.syrenix.api.generator.GeneratorState;

public interface DSMType
{
    Class CLASS = DSMType.class;

    void setParent(DSMListener parentListener) throws DSMException;

    String getTypeName();

    DSMElementType[] getElementTypes();

    boolean isCustom();

    Class [] findClasses(Class baseClass);

    DSM createDSM(Object [] args, GeneratorState state) throws DSMException;

    DSMDefinition getDefinition();
    
    public Class getTypeAt(int index);
    
    public int indexOfType(Class type);

    public int getMinOccurs();
    public int getMaxOccurs();
}
