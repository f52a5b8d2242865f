package com.syrenix.api.dsm;

import com.syrenix.api.SyreNixException;

// Exception thrown by the DSM classes

public class DSMException extends SyreNixException {
	
	private boolean recoverable = true;
	
	public DSMException(String message){
		super(message);
    }

    public DSMException(String message, Throwable nestedException){
    	super(message, nestedException);
     }

	/**
	 * For a nested DSMException the entries are rebuilt with the own message first, so it prints
	 * above the nested block. This is the reverse of the SyreNixException order.
	 */
	public DSMException(String message, SyreNixException nestedException){
 		super(message, nestedException);
 		if(nestedException instanceof DSMException){
 			messages.clear();
 			messages.add(message);
 			messages.add(nestedException);
 		}
 	}
 	
    public DSMException(Throwable nestedException)
    {
		super(nestedException);
    }
	
     public boolean isRecoverable(){
 		return recoverable;
     }

	/**
	 * toString uses this header in place of the SyreNixException one.
	 */
	public String  getHeader(){
		  return "DSM Driver Exception:";
	}	
	
}
