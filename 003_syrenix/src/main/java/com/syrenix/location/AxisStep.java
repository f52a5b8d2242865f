/*
 * Represents one navigation step of a location path: an axis code, the element types it targets,
 * an optional filter and, for link or formula axes, a link attribute name or formula text.
 * Constructors and setters fill these fields, and validate checks them against the element type
 * the step is applied to, throwing a LocationException with a readable message on a mismatch.
 * format renders the step in a short or full notation, chosen from the format bits and from
 * whether the context type already satisfies the axis. compile turns the link name or formula into
 * query objects and then lets the base class compile the filter, so getLink and getFormulaQuery
 * return null until it has run.
 */
package com.syrenix.location;

import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.TypeCodes;
import com.syrenix.dsm.DocElementType;
import com.syrenix.dsm.ElementTypeRegistry;
import com.syrenix.dsm.UnionType;
import com.syrenix.engine.StringUtil;
import com.syrenix.generator.CalcValue;
import com.syrenix.generator.DelegatingQuery;

/**
 * A content navigation axis step definition.
 */
public final class AxisStep extends LocationStep
{
	private String linkName;
	
	/**
	 * Query built from linkName by compile for the link axis; null until then.
	 */
	private CalcValue link;

	private String formula;
	
	/**
	 * Enumeration-typed query resolved from formula by compile for the formula axis; null until
	 * then.
	 */
	private FlexQuery formulaQuery;
	
	/**
	 * Element types the step targets; an empty array means no restriction, as containsType shows,
	 * and setContextTypes turns null into the empty array.
	 */
	private DocElementType[] contextTypes;
	

	public AxisStep(ElementTypeRegistry dsm, int axis)
	{
		super(dsm);
		
		linkName = null;
		formula = StringUtil.EMPTY;
		formulaQuery = null;

		setAxis(axis);
		contextTypes = DocElementType.EMPTY;
	}
	
	public AxisStep(ElementTypeRegistry dsm, int axis, 
			DocElementType[] types, String filter)
	{
		super(dsm);
		
		linkName = null;
		formula = StringUtil.EMPTY;
		formulaQuery = null;

		setAxis(axis);
		setContextTypes(types);
		setFilter(filter);
	}
	
	public AxisStep(ElementTypeRegistry dsm, int axis, 
			String value, DocElementType[] types)
	{
		super(dsm);
		
		linkName = null;
		formula = StringUtil.EMPTY;
		formulaQuery = null;

		setAxisWithValue(axis, value);
		setLinkName(value);
		setContextTypes(types);
	}
	
	public AxisStep(ElementTypeRegistry dsm, int axis, 
			String value, DocElementType type)
	{
		super(dsm);
		
		linkName = null;
		formula = StringUtil.EMPTY;
		formulaQuery = null;

		setAxisWithValue(axis, value);
		contextTypes = type.self;
	}

	public AxisStep(ElementTypeRegistry dsm, int axis, DocElementType[] types)
	{
		super(dsm);
		
		linkName = null;
		formula = StringUtil.EMPTY;
		formulaQuery = null;

		setAxis(axis);
		setContextTypes(types);
	}

	public AxisStep(ElementTypeRegistry dsm, DocElementType type)
	{
		super(dsm);
		
		linkName = null;
		formula = StringUtil.EMPTY;
		formulaQuery = null;

		setAxis(CHILD);
		contextTypes = type.self;
	}
	
	/**
	 * Routes the value to the link name for LINK or to the formula for FORMULA; other axes ignore
	 * it.
	 */
	private void setAxisWithValue(int axis, String value)
	{
		setAxis(axis);
		switch (axis)
		{
			case LINK:
				setLinkName(value);
				break;
				
			case FORMULA:
				setFormula(value);
				break;
		}
	}
	
	public String getLinkName()
	{
		return linkName;
	}
	
	public void setLinkName(String linkName)
	{
		this.linkName = linkName;
	}
	
	public CalcValue getLink()
	{
		return link;
	}
	
	/**
	 * Null becomes the empty string and surrounding whitespace is trimmed, so equals and format
	 * can use the formula without null checks.
	 */
	public void setFormula(String formula)
	{
		this.formula = (formula != null) ? formula.trim() : StringUtil.EMPTY;
	}
	
	public String getFormula()
	{
		return formula;
	}
	
	public FlexQuery getFormulaQuery()
	{
		return formulaQuery ;
	}

	public DocElementType[] getContextTypes()
	{
		return contextTypes;
	}
	
	public void setContextTypes(DocElementType[] types)
	{
		contextTypes = (types != null) ? types : DocElementType.EMPTY;
	}


	/**
	 * With no context types the step accepts any type; otherwise membership is tested by identity,
	 * not by equals.
	 */
	public boolean containsType(DocElementType type)
	{
		if (contextTypes.length == 0)
		{
			return true;
		}
		
		int i = contextTypes.length;
		while (--i >= 0)
		{
			if (contextTypes[i] == type)
			{
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Two steps match when axis, filter and context types (same instances in the same order)
	 * agree; the link name is compared only for LINK and the formula only for FORMULA, so other
	 * axes ignore those fields.
	 */
	public boolean equals(Object other)
	{
		if (!(other instanceof AxisStep))
		{
			return false;
		}

		AxisStep step = (AxisStep)other;
		if (axis != step.axis)
		{
			return false;
		}
		
		switch (axis)
		{
			case LINK:
				if (!linkName.equals(step.linkName))
				{
					return false;
				}
				break;
				
			case FORMULA:
				if (!formula.equals(step.formula))
				{
					return false;
				}
				break;
		}
		
		if (!filter.equals(step.filter))
		{
			return false;
		}
		
		if (contextTypes.length != step.contextTypes.length)
		{
			return false;
		}

		int i = contextTypes.length;
		while (--i >= 0)
		{
			if (contextTypes[i] != step.contextTypes[i])
			{
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Decides whether the context type already implies this step's types, which lets format emit a
	 * shorter notation. A null or wildcard type, or a step with no types, never satisfies.
	 */
	private boolean satisfiesAxis(DocElementType contentType)
	{
		if (contentType == null || 
				contentType.isWildcard() || contextTypes.length <= 0)
		{
			return false;
		}
		
		switch (axis)
		{
			case SELF:
			case CHILD_OR_SELF:
				// For SELF and CHILD_OR_SELF a union type satisfies when every step type is one of
				// its members; otherwise only a single step type identical to the content type
				// does.
				if (contentType.isUnion())
				{
					int i = contextTypes.length;
					UnionType union = (UnionType)contentType;
					while (--i >= 0)
					{
						if (!union.containsMember(contextTypes[i]))
						{
							return false;
						}
					}

					return true;
				}
		
				if (contextTypes.length == 1 && 
						contextTypes[0] == contentType) 
				{
					return true;
				}
				
				break;
		}

		// CHILD and CHILD_OR_SELF are also satisfied when every step type is a declared member;
		// SELF reaches here only after failing above and yields false, as do all other axes.
		switch (axis)
		{
			case CHILD:
			case CHILD_OR_SELF:
				for (int i = contextTypes.length; --i >= 0; )
				{
					if (!contentType.hasMember(contextTypes[i]))
					{
						return false;
					}
				}
				
				return true;
		}
	
		return false;
	}

	/**
	 * Formats and returns this Location Step using the specified format attributes.
	 */
	public String format(DocElementType ctxType, int format)
	{
		StringBuffer buf = new StringBuffer();

		// Bit 4 is cleared when the context type satisfies the axis and set when it does not, and
		// the result is passed on to the type and expression formatters. Example: format 1 with a
		// satisfying context gives 1, without one gives 5.
		int modifiers = (satisfiesAxis(ctxType)) ? format & ~4 : format | 4;
		// Bit 1 clear requests the short form: a child step is just its type list and a self step
		// with no types is a dot.
		if ((modifiers & 1) == 0)
		{
			switch (axis)
			{
				case CHILD:
					buf.append(ElementTypeFormatter.formatTypes(contextTypes, modifiers));
					break;
						
				case SELF:
					if (contextTypes.length == 0)
					{
						buf.append('.');
					}
					break;
						
			}
		}
		
		// If no short form was produced, writes the full form: link name plus caret, formula in
		// braces, or the axis name, followed by '::' and the type list.
		if (buf.length() == 0)
		{
			switch (axis)
			{
				case LINK:
					buf.append(linkName).append('^');
					break;
					
				case FORMULA:
					buf.append('{');
					buf.append(model.getAttributeResolver().formatExpression(formula, modifiers));
					buf.append('}');
					break;
					
				default:
					buf.append(LocationStep.AXIS_NAMES[axis]);
					break;
			}
			buf.append("::");
			buf.append(ElementTypeFormatter.formatTypes(contextTypes, modifiers));
		}

		// A non-empty filter goes in brackets, preceded by a space when bit 2 is set.
		if (StringUtil.isNotEmpty(filter))
		{
			if ((modifiers & 2) != 0)
			{
				buf.append(' ');
			}
			buf.append('[');
			buf.append(model.getAttributeResolver().formatExpression(filter, modifiers));
			buf.append(']');
		}
		
		return buf.toString();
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
		DocElementType type;
		String msg;
		int typeCount;
		
		// Wildcard content types skip every type check below, and an empty type list passes
		// because the loops do not run.
		typeCount = contextTypes.length;
		switch (axis)
		{
		// A missing declared child is tolerated only when the content type is strict and the step
		// type is not local.
		case CHILD:
			// child axis; we check declared children
			if (!contentType.isWildcard())
			{
				for (int j=0; j < typeCount; j++)
				{
					type = contextTypes[j];
					if (!contentType.hasMember(type) && 
							(!contentType.isStrict() ||
								 type.isLocal()))
					{
						msg = StringUtil.format(
							"The step's context element type '%1%' has no declared " +
							"children of '%2%'.",
							contentType.getDisplayName(), 
							type.getDisplayName());
						throw new LocationException(msg);
					}
				}
			}
			break;

		// Passes when the content type contains the step type itself or has it as a declared
		// child, with the same strict, non-local exemption as CHILD.
		case CHILD_OR_SELF:
			// child or self axis; we check compatibility and declared children
			if (!contentType.isWildcard())
			{
				for (int i=0; i < typeCount; i++)
				{
					type = contextTypes[i];
					if (!contentType.contains(type) && 
							!contentType.hasMember(type) &&
							(!contentType.isStrict() || 
							type.isLocal()))
					{
						msg = StringUtil.format(
							"The step's context element type '%1%' neither is " +
							"compatible with '%2%' nor has declared " +
							"children of '%2%'.",
							contentType.getDisplayName(), 
							type.getDisplayName());
						throw new LocationException(msg);
					}
				}
			}
			break;

		case DESCENDANT:
			// descendant axis; we check declared descendants
			if (!contentType.isWildcard())
			{
				for (int i=0; i < typeCount; i++)
				{
					type = contextTypes[i];
					if (!contentType.acceptsType(type))
					{
						msg = StringUtil.format(
							"The step's context element type '%1%' has no declared " +
							"descendants of '%2%'.",
							contentType.getDisplayName(), 
							type.getDisplayName());
						throw new LocationException(msg);
					}
				}
			}
			break;

		case DESCENDANT_OR_SELF:
			// descendant or self axis; we check compatibility and declared descendants
			if (!contentType.isWildcard())
			{
				for (int i=0; i < typeCount; i++)
				{
					type = contextTypes[i];
					if (!contentType.contains(type) && 
							!contentType.acceptsType(type))
					{
						msg = StringUtil.format(
							"The step's context element type '%1%' neither is " +
							"compatible with '%2%' nor has declared " +
							"descendants of '%2%'.",
							contentType.getDisplayName(), 
							type.getDisplayName());
						throw new LocationException(msg);
					}
				}
			}
			break;

		case SELF:
			// filtered self axis; we check compatibility
			if (!contentType.isWildcard())
			{
				for (int i=0; i < typeCount; i++)
				{
					type = contextTypes[i];
					if (!contentType.contains(type))
					{
						msg = StringUtil.format(
							"The step's context element type '%1%' is not compatible " +
							"with '%2%'.",
							contentType.getDisplayName(), 
							type.getDisplayName());
						throw new LocationException(msg);
					}
				}
			}
			break;

		// Unlike the type axes, this attribute check also applies to wildcard content types.
		case LINK: 
			// link axis; we check that the link attribute is declared
			if (contentType.getAttribute(linkName) == null)
			{
				msg = StringUtil.format(
					"The step's context element type '%1%' has no declared " +
					"attribute '%2%'.",
					contentType.getDisplayName(), linkName);
				throw new LocationException(msg);
			}
			break;

		// Formula steps are not checked here; errors in the formula surface when compile resolves
		// it.
		case FORMULA: 
			break;

		}
			
	}

	/**
	 * Compiles the link or formula of this step, then its filter.
	 */
	protected void compile(EvaluationContext ctx) throws FlexQueryException
	{
		// Must run before getLink or getFormulaQuery are used; the filter is compiled last, by the
		// base class.
		switch (axis)
		{
			case LINK:
				link = new DelegatingQuery(linkName);
				break;
	
			case FORMULA:
				try
				{
					formulaQuery = ctx.resolveNameAs(
							formula, TypeCodes.ENUMERATION_TYPE);
				}
				catch (FlexQueryException e)
				{
					// Relabels the resolver's exception so the reported error names the formula
					// axis, then rethrows the same exception.
					e.label = "Invalid formula-axis Expression";
					throw e;
				}
				break;
		}
		
		super.compile(ctx);
	}
	
}
