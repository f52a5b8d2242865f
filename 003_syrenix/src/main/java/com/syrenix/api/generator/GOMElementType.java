/*
 * Declares an element type: its local, global, display and print names, whether it is local or
 * abstract, its base types, its DSMElementType and the names of its big and small icons.
 */
package com.syrenix.api.generator;

import com.syrenix.api.dsm.DSMElementType;

/**
 * Specifies the GOMElementType interface.
 */

public interface GOMElementType
{
	public static final Class	CLASS	= GOMElementType.class;
	public static final Class	ARRAY	= GOMElementType[].class;

	public String getName();
	public String getGlobalName();
	public String getDisplayName();
	public String getPrintName();
	public boolean isLocal();
	public boolean isAbstract();
	public DSMElementType getDSMElementType();
	public GOMElementType[] getBaseTypes();

	public String getBigIconName();
	public String getSmallIconName();
}
