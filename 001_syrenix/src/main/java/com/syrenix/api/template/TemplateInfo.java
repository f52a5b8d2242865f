package com.syrenix.api.template;

/**
 *  Template location info.
 */
public interface TemplateInfo
{
	/**
	 *  Get the location trace.
	 */
	public String getLocation();
}
