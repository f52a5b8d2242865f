package com.syrenix.location;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.TypeCodes;
import com.syrenix.dsm.DocElementType;
import com.syrenix.dsm.ElementTypeRegistry;
import com.syrenix.ui.StringUtils;

/**
 * Base class for Location Step definitions. 
 */
public abstract class LocationStep implements Cloneable
{
	/**
	 * Denotes all child content nodes of the current element.
	 */
	public static final int CHILD = 0;
	
	/**
	 * Denotes the current element and all its child content nodes.
	 */
	public static final int CHILD_OR_SELF = 1;
	
	/**
	 * Denotes all descendants of the current element.
	 */
	public static final int DESCENDANT = 2;
	
	/**
	 * Denotes the current element and all its descendants. 
	 */
	public static final int DESCENDANT_OR_SELF = 3;
	
	/**
	 * Denotes the current element if it is compatible with the step
	 * content types. 
	 */
	public static final int SELF = 4;
	
	/**
	 * Denotes an element reference link.
	 */
	public static final int LINK = 5;
	
	/**
	 * Denotes a calculated location specified by a formula.
	 */
	public static final int FORMULA = 6;
	
	/**
	 * Denotes the attributes of the current element.
	 */
	public static final int ATTRIBUTE = 7;

	/**
	 * The symbolic names of all supported Location axes.   
	 */
	public static final String[] AXIS_NAMES =
	{
		"child", "child-or-self", "descendant", "descendant-or-self",
		"self", "link", "formula", "attribute"
	};

	
	protected ElementTypeRegistry model;
	
	protected int axis;
	
	protected String filter;
	
	private FlexQuery filterQuery;

	
	public LocationStep(ElementTypeRegistry dsm)
	{
		this.model = dsm;
		// A new step uses the child axis with an empty, never-null filter, which compile and
		// format rely on.
		axis = CHILD;
		filter = StringUtils.EMPTY;
		filterQuery = null;
	}

	/**
	 * Creates and returns a copy of this Location Step.
	 */
	public Object clone()
	{
		try
		{
			// Object.clone makes a shallow copy, so the copy shares the registry and any compiled
			// filter query.
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
		}
		
		return null;
	}
	
	/**
	 * Sets the Location Step's axis, one of the defined
	 * axis values.
	 */
	public void setAxis(int axis)
	{
		this.axis = axis;
	}
	
	/**
	 * Returns this Location Step's axis.
	 */
	public int getAxis()
	{
		return axis;
	}

	public void setFilter(String filter)
	{
		// Null becomes empty and surrounding blanks are trimmed, so an all-blank filter counts as
		// no filter.
		this.filter = (filter != null) ? filter.trim() : StringUtils.EMPTY;
	}
	
	public String getFilter()
	{
		return filter;
	}

	public FlexQuery getFilterQuery()
	{
		return filterQuery;
	}
	
	/**
	 * Compiles the filter expression, if any, into a boolean query.
	 */
	protected void compile(ExecutionContext ctx) throws FlexQueryException
	{
		// With no filter, filterQuery stays null, and callers of getFilterQuery must read null as
		// "no filter".
		if (filter.length() > 0)
		{
			try
			{
				filterQuery = ctx.resolveQuery(
						filter, TypeCodes.BOOLEAN_TYPE);
			}
			catch (FlexQueryException e)
			{
				// The label is changed before rethrowing so the error names the filter expression
				// as the failing part.
				e.label = "Invalid Location Step Filter Expression";
				throw e;
			}
		}
	}

	/**
	 * Formats and returns this Location Step.
	 */
	public abstract String format(DocElementType contentType, int format);
	
	/**
	 * Validates this Location Step against the specified content type. 
	 * Throws an exception if the step is not valid.
	 * 
	 * @param contentType the content type to which the step is applied.
	 * 
	 * @throws LocationPathException if this is not a valid Location Step. 
	 */
	public abstract void validate(DocElementType contentType) throws LocationPathException;

	/**
	 * Formats and returns this Location Step.
	 */
	public String toString()
	{
		// 13 sets bits 1, 4 and 8. Bit 1 makes AxisStep print the explicit axis form, and a null
		// context type never satisfies the axis.
		return format(null, 13);
	}

}
