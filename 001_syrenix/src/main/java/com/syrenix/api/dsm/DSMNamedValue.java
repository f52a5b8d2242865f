/*
 * DSMNamed whose name is the stored string and whose kind is always 0.
 */
package com.syrenix.api.dsm;

public class DSMNamedValue implements DSMNamed
{
	private String value;
	
	public DSMNamedValue(String value)
	{
		this.value = value;
	}
	
	public String getName(){return value;}	
	public int getKind(){return 0;}
}
