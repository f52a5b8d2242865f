/*
 * Attribute that holds one value or a list of values. The first list entry is also kept as the
 * single value, so getValue always works.
 */
package com.syrenix.api.dsm;

public class SimpleDSMAttr implements DSMAttr{

	protected String name;
	protected Object value = null;
	protected Object[] values = null;
	
	public SimpleDSMAttr(String name, Object value){
    	this.name = name;
        this.value = value;
 	}

 	public SimpleDSMAttr(String name, Object[] values){
  	    this.name = name;
        // A null or empty array leaves both fields null.
        if(values != null && values.length > 0){
          this.value = values[0];
          this.values = values;
       }
	}		  	 
		  
    public void clear(){
    }

	public String getName(){
	  return name;
	}

	public Object getValue(){
 	  return value;
	}		

	public Object[] getValues(){
      // Wraps a lone value in a one-element array; returns null when there is no value at all.
      return values!=null ? values : (value != null ? new Object[] {value} : null);
    }	 	

	public Object getValueOrValues(){
      // A one-element list reports its single entry, so {x} yields x, not an array.
      return values!=null && values.length > 1 ? values : value;
    }	

	public Object setValue(Object src){
      	Object old = getValueOrValues();
      	// An empty array clears both fields; any non-array value, including null, replaces the
      	// value and drops the list.
      	if(src instanceof Object[]){
	  		 this.values = (Object[])src;
	  		 if(this.values.length > 0) this.value = values[0];
	  		 else{
	     		this.value = null;
	     		this.values = null;
	  		 }
      	}else{
      	 this.value = src;
      	 this.values = null;
      	}
      	return old;	 
    }
	   		   
}
