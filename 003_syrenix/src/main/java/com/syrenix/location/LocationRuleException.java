package com.syrenix.location;

import com.syrenix.api.SyreNixException;

/**
 * An error thrown when a location rule is invalid.
 */
public class LocationRuleException extends LocationPathException
{
	
	/**
	 * Creates an exception with the specified details.
	 */
	public LocationRuleException(String label, String details, int type)
	{
			super(label, details, type);
	}

	/**
	 * Creates an exception with the specified details.
	 */
	public LocationRuleException(SyreNixException cause, String stackTrace)
	{
			super(cause, stackTrace);
	}

	/**
	 * Returns the error header.
	 */
	public String getHeader()
	{
		// This header sets these reports apart from other location errors.
		return "Location Rule Exception:";
	}

	/**
	 * Appends exception details to the specified StringBuffer.
	 */
	public void appendDetails(StringBuffer buf, int indent)
	{
		// The details add only the location, under the "at Location Rule:" caption.
		appendDetails(buf, indent, "at Location Rule:");
	}
	
}
