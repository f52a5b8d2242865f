/*
 * Describes a driver: vendor, URL pattern, read-only and query support, supported type names.
 */
package com.syrenix.api.dsm;

public interface DSMDriver extends DSMElementInfo
{
    public String getVendor();
	public String getDescription();	
	public String getUrlPattern();
	public boolean isReadOnly();
	public boolean supportsQueries();
	public String[] getSupportedTypes();
}
