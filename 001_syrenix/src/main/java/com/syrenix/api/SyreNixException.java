/*
 * Exception that keeps an ordered list of message entries, each a String or a nested
 * SyreNixException, besides the usual message text. formatMessages walks that list, recursing into
 * nested entries and joining all lines with newlines, and toString puts the text from
 * getErrorTitle above the result.
 */
package com.syrenix.api;

import com.syrenix.api.template.TemplateInfo;

import java.util.Vector;

public class SyreNixException extends Exception
{
	protected Vector messages = new Vector(); // String or (SyreNixException)
	protected Throwable cause = null;
	
	public SyreNixException(String msg)
	{	
    	super(msg);
		messages.add(msg);
	}	
	
	public SyreNixException(Throwable cause)
	{
    	super(cause.toString());
		messages.add(getMessage());
		this.cause = cause;
	}	
	
	public SyreNixException(SyreNixException cause)
	{
    	super(cause.getMessage());
		messages.add(cause);
		// Copies the nested exception's stored cause, so getWrappedCause returns the Throwable
		// beneath the SyreNix layer, which may be null.
		this.cause = cause.cause;
	}	
	
	public SyreNixException(String msg, Throwable cause)
	{
    	// With a cause, the message becomes msg, a newline, then cause.toString(); with a null
    	// cause it is just msg.
    	super(cause != null ? (msg+'\n'+cause.toString()) : msg);		
		messages.add(getMessage());
		this.cause = cause;
	}	

	public SyreNixException(String msg, SyreNixException cause)
	{
    	super(new StringBuffer().append(msg).append('\n').append(cause.getMessage()).toString());
		messages.add(msg);
		messages.add(cause);
		this.cause = cause.cause;
	}
	
	public String getErrorTitle()
	{ 
        return "SyreNix Exception:";
    }    

	public TemplateInfo getTemplateInfo()
	{
        return null;
    }
			
	public String getDetails()
    { 
        return null;
    }	
	    
	public String formatMessages(int maxlen)
	{
		StringBuffer sb = new StringBuffer();
		for (int i=0; i < messages.size(); i++)
		{
			Object msg = messages.get(i);
			if (sb.length() > 0) sb.append('\n');
			
			if (msg instanceof SyreNixException)
				sb.append(((SyreNixException)msg).formatMessages(maxlen));
			else
				sb.append(msg.toString());
		}
		return sb.toString();
	}
    
    public Throwable getWrappedCause()
    {
        return cause;
    }
    
	public String toString()
	{
		return new StringBuffer().append(getErrorTitle())
							     .append('\n')
								 .append(formatMessages(80))
								 .toString();
	}
}
