/*
 * Describes the type of a DSM element: its drivers, resources, named items, icon names and several
 * naming forms. It holds a settable link to the matching GOMElementType, and accepts tests whether
 * a given DSMElement fits this type.
 */
package com.syrenix.api.dsm;

import com.syrenix.api.generator.GOMElementType;

public interface DSMElementType extends DSMElementInfo {
    public DSMDriver[] getDrivers();
    public DSMResource[] getResources();
    public DSMNamed[] getNamedItems();
    public String getBigIconName();
    public String getSmallIconName();
    public String getDescription();
    
    public boolean isAbstract();
    
    public String getName();
    public String getPrintName();
    public String getQualifiedName(boolean withExternalDTDName);
    public String getDisplayName();
    public String getGlobalName();
    
    public void setGeneratorElementType(GOMElementType genET);
    public GOMElementType getGeneratorElementType();
    
    public boolean accepts(DSMElement element) throws DSMException;
    
    public static final Class classRef = DSMElementType.class;
}
