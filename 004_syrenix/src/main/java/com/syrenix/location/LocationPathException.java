/*
 * Exception for location path errors that carries a kind code and, optionally, the text of the
 * path involved, which is appended under a label when the message is written out indented.
 */
package com.syrenix.location;

import com.syrenix.api.SyreNixException;
import com.syrenix.ui.StringUtils;

public class LocationPathException extends SyreNixException
{
	/**
	 * Kind codes passed in by callers; kind stays 0 when a constructor doesn't set one.
	 */
	public static final int STEP_ERROR = 1;
	public static final int STEP_WARNING = 2;
	public static final int STEP_FATAL = 3;
	
	private int kind = 0;
	protected String pathContext;
	
	public LocationPathException(String message)
	{	super(message);
	}

	public LocationPathException(String message, int kind)
	{	super(message);
		this.kind = kind;
	}

	public LocationPathException(
		String message,
		String path,
		int kind)
	{
		super(message);
		this.pathContext=path;
		this.kind = kind;
	}

	public LocationPathException(SyreNixException cause, String path)
	{	super(cause);
		pathContext = path;
	}

	public int getKind()
	{
		return kind; 
	}
	
	public String getHeader()
	{ return "Location Path Exception:";
	}
	
	protected void appendDetails(
		StringBuffer buffer,
		int indentWidth,
		String label)
	{
	  // Calls the superclass appendIndented directly, since this class's own override routes back
	  // here and would recurse.
	  super.appendIndented(buffer, indentWidth);
		// Nothing is added when the path text is blank. Otherwise the label, a dashed line and the
		// trimmed path follow on separate lines, with an extra leading dashed line when the buffer
		// is still empty.
		if (! StringUtils.isNotBlank(pathContext))
		return;
		String indent = StringUtils.repeat('-', indentWidth);
		if (buffer.length() == 0)
		buffer.append('\n').append(indent);
		buffer.append('\n').append(label);
		buffer.append('\n').append(indent);
		buffer.append('\n').append(pathContext.trim());
	}
	
	public void appendIndented(StringBuffer buffer, int indentWidth)
	{
		appendDetails(buffer, indentWidth, "at Location Path:");
	}
}
