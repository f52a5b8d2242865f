/*
 * Carries generator errors with an optional template location and detail text, which
 * getIndentedMessage prints after the inherited message. The chaining constructors either nest an
 * earlier exception's text under a new message, or reuse that text and add a location and detail.
 */
package com.syrenix.api.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateInfo;
import com.syrenix.ui.StringUtils;

/**
 * Adds a template location and detail text to the messages of SyreNixException, and gives
 * generator errors their own title.
 */
public class GeneratorException extends SyreNixException
{
	private TemplateInfo templateLocation = null;
	private String detail = null;
	
	public GeneratorException(String message) 
	{
		super(message);
	}
	public GeneratorException(String message, TemplateInfo loc) 
	{
		super(message);
		templateLocation = loc;
	}
	public GeneratorException(String message, TemplateInfo loc, String detailMsg) 
	{
		super(message);
		templateLocation = loc;
		detail = detailMsg;
	}
	public GeneratorException(String message, Throwable cause) 
	{
		super(message, cause);
	}
	public GeneratorException(String message, Throwable cause, TemplateInfo loc) 
	{
		super(message, cause);
		templateLocation = loc;
	}
	/**
	 * Nests base under the new message. The inherited messages collection is rebuilt as this
	 * message followed by the base exception itself, and base's cause is carried over; base does
	 * not become the cause.
	 */
	public GeneratorException(String message, GeneratorException base, TemplateInfo loc)
	{
		super(message + '\n' + base.getMessage());
		messages.clear();
		messages.add(message);
		messages.add(base);
		cause = base.cause;
		templateLocation = loc;
	}
	/**
	 * Works like the constructor above but for any SyreNixException. Base's header is placed
	 * between the new message and base, and base's wrapped throwable becomes the cause.
	 */
	public GeneratorException(String message, SyreNixException base, TemplateInfo loc)
	{
		super(message + '\n' + base.getHeader() + '\n' + base.getMessage());
		messages.clear();
		messages.add(message);
		messages.add(base.getHeader());
		messages.add(base);
		cause = base.getWrapped();
		templateLocation = loc;
	}
	public GeneratorException(GeneratorException base, TemplateInfo loc, String detailMsg)
	{
		super(base.getMessage());
		// Takes base's messages collection by reference, so both exceptions share it from here on;
		// only the location and detail are new.
		messages = base.messages;
		cause = base.cause;
		templateLocation = loc;
		detail = detailMsg;
	}
	public GeneratorException(SyreNixException base, TemplateInfo loc, String detailMsg)
	{
		super(base);
		templateLocation = loc;
		detail = detailMsg;
	}
	public GeneratorException(SyreNixException base, TemplateInfo loc)
	{
		super(base);
		templateLocation = loc;
	}
	public GeneratorException(SyreNixException base, String detailMsg)
	{
		super(base);
		detail = detailMsg;
	}
	public GeneratorException(SyreNixException base)
	{
		super(base);
	}
	public GeneratorException(Throwable cause, TemplateInfo loc, String detailMsg) 
	{
		super(cause);
		templateLocation = loc;
		detail = detailMsg;
	}
	
	public TemplateInfo getTemplateInfo() { return this.templateLocation; }
	public String getDetails() { return this.detail; }
	
	public String getHeader()
	{
		return "Generator Exception:";
	}
	
	/**
	 * The trace block appears only when a location is set, and the detail text then sits above the
	 * location. Without a location, the detail follows the inherited message on its own line.
	 */
	public String getIndentedMessage(int indent)
	{
		StringBuffer buf = new StringBuffer();
		buf.append(super.getIndentedMessage(indent));
		if (templateLocation != null)
		{
			buf.append('\n');
			StringUtils.appendRepeated(buf, '-', indent);
			buf.append("\nTemplate Location Trace:\n");
			StringUtils.appendRepeated(buf, '-', indent);
			buf.append('\n');
			if (detail != null) buf.append(detail).append('\n');
			buf.append(templateLocation.getLocation());
		}
		else if (detail != null)
		{
			buf.append('\n').append(detail);
		}
		return buf.toString();
	}
}
