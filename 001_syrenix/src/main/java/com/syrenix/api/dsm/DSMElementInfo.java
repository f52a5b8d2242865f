/*
 * Occurrence bounds, version, choices, default value, data name and heading of a DSM item.
 */
package com.syrenix.api.dsm;

public interface DSMElementInfo
{
	  public int getMinOccurs();
	  public String getVersion();
	  public int getMaxOccurs();
	  public Object[] getChoices();
	  public Object getDefaultValue();
      public String getDataName();
      
      public String getHeading();
}
