/*
 * Describes a generator element type with its names, local and abstract flags, icon names and base
 * types, plus a link back to its DSMElementType.
 */
package com.syrenix.api.generator;

import com.syrenix.api.dsm.DSMElementType;

public interface GOMElementType {
    
    public String getName();
    public String getDisplayName();
    public String getPrintName();
    public String getGlobalName();
    public boolean isLocal();
    public boolean isAbstract();
    
    public DSMElementType getDSMElementType();
    
    public GOMElementType[] getBaseTypes();
    
    public String getBigIconName();
    public String getSmallIconName();
    
    public static final Class CLASS = GOMElementType.class;
}
