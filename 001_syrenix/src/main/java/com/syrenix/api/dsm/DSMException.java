/*
 * SyreNixException for DSM driver failures, titled DSM Driver Exception.
 */
package com.syrenix.api.dsm;

import com.syrenix.api.SyreNixException;

public class DSMException extends SyreNixException
{
	/**
	 * Starts true and nothing in this class sets it false, so isRecoverable returns true unless
	 * overridden.
	 */
	private boolean recoverable = true;
	
	public DSMException(String msg)
	{
		super(msg);
	}

	public DSMException(String msg, Throwable cause)
	{
		super(msg, cause);
	}

	public DSMException(String msg, SyreNixException cause)
	{
		super(msg, cause);
	}
	
	public DSMException(Throwable cause)
	{
		super(cause);
	}

    public boolean isRecoverable()
    {
        return recoverable;
    }
    
    public String getErrorTitle()
    {
        return "DSM Driver Exception:";
    }
}
