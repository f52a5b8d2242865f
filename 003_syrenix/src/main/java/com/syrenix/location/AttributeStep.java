package com.syrenix.location;

import com.syrenix.dsm.DocElementType;
import com.syrenix.dsm.ElementTypeRegistry;
import com.syrenix.engine.StringUtil;

/**
 * An attribute location step definition. 
 */
public final class AttributeStep extends LocationStep
{
	private String attributeName;
	
	
	public AttributeStep(ElementTypeRegistry dsm, String attributeName)
	{
		super(dsm);
		
		this.attributeName = attributeName;
		// The axis is set directly; the filter stays empty from the base constructor.
		axis = ATTRIBUTE;
	}
	
	public String getAttributeName()
	{
		return attributeName;
	}
	
	public boolean equals(Object other)
	{
		if (!(other instanceof AttributeStep))
		{
			return false;
		}

		// Only the attribute name is compared. attributeName must be non-null, or this throws
		// NullPointerException.
		return attributeName.equals(((AttributeStep)other).attributeName);
	}

	/**
	 * Formats and returns this Location Step using the specified format attributes.
	 */
	public String format(DocElementType ctxType, int format)
	{
		StringBuffer buf = new StringBuffer();
		// Bit 1 selects "attribute::name"; otherwise the short "@name" form is used.
		if ((format & 1) != 0)
		{
			buf.append(LocationStep.AXIS_NAMES[ATTRIBUTE]).append("::");
		}
		else
		{
			buf.append('@');
		}
		
		return buf.append(attributeName).toString();
	}
	

	/**
	 * Validates this Location Step against the specified content type. 
	 * Throws an exception if the step is not valid.
	 * 
	 * @param contentType the content type to which the step is applied.
	 * 
	 * @throws LocationException if this is not a valid Location Step. 
	 */
	public void validate(DocElementType contentType) throws LocationException
	{
		// Unlike AxisStep, there is no wildcard exemption; contentType must be non-null.
		if (contentType.getAttribute(attributeName) == null)
		{
			String msg = StringUtil.format(
				"The step's context element type '%1%' has no declared " +
				"attribute '%2%'.",
				contentType.getDisplayName(), attributeName);
			throw new LocationException(msg);
		}
	}
	
}
