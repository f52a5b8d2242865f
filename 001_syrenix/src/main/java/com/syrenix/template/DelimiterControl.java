/*
 * Builds a control that, on construction, sets flag 32 on two format items, makes item 84934659
 * true with flag 256 on and 64 off, and removes item 84934656. createLayout copies that boolean
 * into the marker's hidden field.
 */
package com.syrenix.template;

public class DelimiterControl extends BorderedElement
{
	public DelimiterControl()
	{
		// Initialize format

		((Operator) format.getItem(84934657)).setFlag(32, true);
		((Operator) format.getItem(84934658)).setFlag(32, true);

		Operator flag = (Operator) format.getItem(84934659);
		flag.setValue(Boolean.TRUE);
		flag.setFlag(256, true);
		flag.setFlag(64, false);

		format.removeItemByCode(84934656);
	}

	private DelimiterControl(DelimiterControl source)
	{
		super(source);
	}

	@Override
    public ListMarker createLayout()
	{
		ListMarker marker = new ListMarker(this);
		marker.hidden = format.getBoolean(84934659);

		return marker;
	}

	@Override
    public int getComponentType()
	{
		return DELIMITER_CONTROL;
	}

	@Override
	public TemplateComponent copy()
	{
		return new DelimiterControl(this);
	}

	/**
	 * Writes nothing, so neither common attributes nor the format are written for this control.
	 */
	public void writeAttributes(AttributeWriter writer)
	{
	}
}
