/*
 * Carries a generation failure with the template location where it happened and an optional help
 * text. Some constructors start from a plain message or cause. Others wrap another
 * SyrenixException, rebuilding the inherited messages list so the wrapped exception comes before
 * the new message, and keeping its original cause. The help text goes into detail, except for a
 * wrapped FlexQueryException, whose label takes it. appendMessages adds the detail after the
 * inherited text, and appendIndentedMessages can also add a framed template trace.
 */
package com.syrenix.api.generator;

import com.syrenix.api.SyrenixException;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.template.TemplateReference;
import com.syrenix.engine.StringUtil;

/**
 * This defines the GeneratorException class.
 */

public class GeneratorException extends SyrenixException
{
	/**
	 * Null unless a constructor is given a location; appendIndentedMessages adds the template
	 * trace only when it is set.
	 */
	private TemplateReference templateLocation = null;
	private String detail = null;

	public GeneratorException(String message)
	{
		super(message);
	}

	public GeneratorException(String message, TemplateReference templateLocation)
	{
		super(message);
		this.templateLocation = templateLocation;
	}

	public GeneratorException(String message, TemplateReference templateLocation, String helpText)
	{
		super(message);
		this.templateLocation = templateLocation;
		this.detail = helpText;
	}

	public GeneratorException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public GeneratorException(String message, Throwable cause, TemplateReference templateLocation)
	{
		super(message, cause);
		this.templateLocation = templateLocation;
	}

	public GeneratorException(String message, GeneratorException e, TemplateReference templateLocation)
	{
		// Both messages are joined by a newline. The inherited list is then rebuilt to hold the
		// wrapped exception, then this message, e.g. [e, "Cannot open file"].
		super(message+ '\n' +e.getMessage());
		messages.clear();
		messages.add(e);
		messages.add(message);
		// Copies the wrapped exception's original cause, so the root cause survives repeated
		// wrapping.
		originalCause = e.originalCause;
		this.templateLocation = templateLocation;
	}

	public GeneratorException(String message, SyrenixException e, TemplateReference templateLocation)
	{
		// For any other SyrenixException the header goes first, in both the text and the list:
		// header, exception, message.
		super(message+ '\n' +e.getHeader()+ '\n' +e.getMessage());
		messages.clear();
		messages.add(e.getHeader());
		messages.add(e);
		messages.add(message);
		originalCause = e.getWrappedThrowable();
		this.templateLocation = templateLocation;
	}

	public GeneratorException(GeneratorException e, TemplateReference templateLocation, String helpText)
	{
		super(e.getMessage());
		// Shares the wrapped exception's list object rather than a copy, so a later change made
		// through either exception shows in both.
		messages = e.messages;
		originalCause = e.originalCause;
		this.templateLocation = templateLocation;
		this.detail = helpText;
	}

	public GeneratorException(SyrenixException e, TemplateReference templateLocation, String helpText)
	{
		super(e);
		this.templateLocation = templateLocation;
		// A FlexQueryException keeps the help text in its own label, so detail stays null and
		// neither append method adds it here.
		if (e instanceof FlexQueryException)
			((FlexQueryException)e).label = helpText;
		else
			this.detail = helpText;
	}

	public GeneratorException(SyrenixException e, TemplateReference templateLocation)
	{
		super(e);
		this.templateLocation = templateLocation;
	}

	public GeneratorException(SyrenixException e, String helpText)
	{
		super(e);
		if (e instanceof FlexQueryException)
			((FlexQueryException)e).label = helpText;
		else
			this.detail = helpText;
	}

	public GeneratorException(SyrenixException e)
	{
		super(e);
	}

	public GeneratorException(Throwable throwable, TemplateReference templateLocation, String helpText)
	{
		super(throwable);
		this.templateLocation = templateLocation;
		this.detail = helpText;
	}

	public TemplateReference getTemplate()
	{
		return templateLocation;
	}

	public String getHelpText()
	{
		return detail;
	}

	public String getHeader()
	{
		return "Generator Exception:";
	}

	public void appendMessages(StringBuffer buf)
	{
		super.appendMessages(buf);
		if (detail != null)
			buf.append('\n').append(detail);
	}

	/**
	 * With a location, the detail goes inside a block framed by lines of numSpaces dashes
	 * (numSpaces 3 gives "---"), followed by the template name. Without one, only the detail, if
	 * set, is added.
	 */
	public void appendIndentedMessages(StringBuffer buf, int numSpaces)
	{
		super.appendIndentedMessages(buf, numSpaces);
		if (templateLocation != null)
		{
			String spaces = StringUtil.repeat('-', numSpaces);
			buf.append('\n').append(spaces);
			buf.append('\n').append("Template Location Trace:");
			buf.append('\n').append(spaces);
			if (detail != null)
				buf.append('\n').append(detail);
			buf.append('\n').append(templateLocation.getTemplateName());
		}
		else if (detail != null)
			buf.append('\n').append(detail);
	}
}
