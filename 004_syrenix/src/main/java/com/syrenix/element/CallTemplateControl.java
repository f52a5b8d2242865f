/*
 * Wraps a CallTemplateSettings object bound to this control and routes copying, events, template
 * loading and saving through it, so call-specific state lives only in those settings.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.StringUtils;

import java.io.IOException;

public class CallTemplateControl extends FormulaElement
{
	private CallTemplateSettings settings;

	public CallTemplateControl()
	{
		settings = new CallTemplateSettings(this);
	}

	/**
	 * Copy constructor
	 * @param other The other CallTemplateControl instance to copy from
	 */
	private CallTemplateControl(CallTemplateControl other)
	{
		super(other);
		// The copied settings get this new control as owner and their own cloned parameter
		// entries, so later edits to the copy do not reach the original.
		settings = new CallTemplateSettings(this, other.settings);
	}

	protected String getKindName()
	{
		String templateFile = settings.getResolvedFile();

		// The resolved name is null while no template file is set, and that case is shown as
		// '???'.
		return StringUtils.format("Call Template '%1%' Control",
			(templateFile != null) ? templateFile : "???");
	}

	public CallTemplateSettings getSettings()
	{
		return settings;
	}

	public int getKind()
	{
		return KIND_CALL_TEMPLATE_CONTROL;
	}

	public TemplateComponent copy()
	{
		return new CallTemplateControl(this);
	}

	public void handleEvent(int eventId, Object[] eventData)
	{
		super.handleEvent(eventId, eventData);
		settings.handleEvent(eventId, eventData);
	}

	public boolean readProperty(int propertyId, TemplateTokenizer tokenizer)
		throws TemplateException, IOException
	{
		// The settings get the first chance at each property id, and only ids they do not
		// recognize reach the superclass.
		return settings.readFields(propertyId, tokenizer) ||
			super.readProperty(propertyId, tokenizer);
	}

	protected void writeExtra(TemplateDumpWriter dumpWriter)
	{
		settings.writeFields(dumpWriter);
	}
}
