/*
 * A named item with an integer kind, as returned by getNamedItems.
 */
package com.syrenix.api.dsm;

public interface DSMNamed
{
	String getName();	
	int getKind();
}
