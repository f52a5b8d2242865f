/*
 * Enum constant that holds only its name; getValueCode always returns zero.
 */
package com.syrenix.api.dsm;

public class DSMEnumConstantImpl implements DSMEnumConstant{
	
	private String constantName;

    public DSMEnumConstantImpl(String value){
    	this.constantName = value;
    }

    public String getConstantName(){
    	return constantName;
    }

	public int getValueCode(){
		return 0;
   	  }

}
