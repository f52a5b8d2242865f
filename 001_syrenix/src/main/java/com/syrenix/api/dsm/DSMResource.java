/*
 * A resource located by a path, listing its entry names.
 */
package com.syrenix.api.dsm;

public interface DSMResource
{
	public String getPath();
	public String[] getEntries();
}
