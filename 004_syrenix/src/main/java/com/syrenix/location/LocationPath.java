/*
 * Holds an ordered array of parsed steps plus an absolute flag, and derives from them a text form,
 * a compiled form and the type of value the path yields. Parsers build instances. evaluate
 * compiles every step against an ExecutionContext, and check validates each step against the
 * element type the previous step selected. describe, evaluateCount and resultClass all walk the
 * steps carrying a current element type, taken from each AxisStep's element types through
 * TypeRegistry.toCompositeType, and fall back to the caller's start type. The static union methods
 * apply the same logic to an array of alternative paths and merge the results.
 */
package com.syrenix.location;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.dsmtype.DsmAttribute;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.util.Enumeration;
import java.util.Vector;

public final class LocationPath implements Cloneable
{
	/**
	 * Shared zero-length array for callers that need a path array with no entries.
	 */
	public static final LocationPath[] EMPTY = new LocationPath[0];
	
	/**
	 * Bit flags for describe and describeNodes; they combine with |, as describeSpaced does with
	 * FLAG_SINGLE_LINE | FLAG_SPACED.
	 */
	public static final int FLAG_SINGLE_LINE = 1;
	public static final int FLAG_SPACED = 2;
	public static final int FLAG_GLOBAL_NAMES = 4;
	public static final int FLAG_FULL = 8;
	/**
	 * Never null after construction: each constructor puts an empty array in place of a missing
	 * one.
	 */
	private Step[] steps;
	/**
	 * Only affects the text form: describe prefixes '/' when it is set, and equals does not look
	 * at it.
	 */
	private boolean absolute = false;
	
	/**
	 * Creates an empty location path
	 */
	public LocationPath()
	{
		steps = new Step[0];
	} 
	
	public LocationPath(Step[] steps)
	{
		// The array is kept as given, not copied, so later changes to it by the caller show up in
		// this path.
		this.steps = steps;
		if (this.steps == null)
			this.steps = new Step[0];
	}

	public LocationPath(Vector stepVector)
	{
		// Copies the vector's elements into a fresh array, so the caller may clear and reuse the
		// vector afterwards, as LocationPathParser.parsePaths does.
		this.steps = new Step[stepVector.size()];
		stepVector.toArray(this.steps);
	}

	public LocationPath(Enumeration stepEnum)
	{
		this(ArrayUtil.toVector(stepEnum));
	}
	
	
	/**
	 * Creates a single-step location path.
	 */
	public LocationPath(Step step)
	{
		steps = step != null ? new Step[] { step } : new Step[0];
	}

	public void setAbsolute(boolean absolute)
	{
		this.absolute = absolute;
	}
	
	public boolean isAbsolute()
	{
		return absolute;
	}
	
    /**
     * Returns true if this location path has no steps!
     */
	public boolean isEmpty()
	{	
		return steps.length == 0;
	}
	
	/**
	 * Paths are equal when they have the same number of steps and each pair at the same position
	 * is equal by Step.equals; the loop runs from the last step down.
	 */
	public boolean equals(Object o)
	{	
		if (!(o instanceof LocationPath))
			return false;
		LocationPath gp = (LocationPath) o;
		Step[] o_steps = gp.steps;
		if (o_steps.length != this.steps.length)
			return false;
		for (int i = o_steps.length; --i >= 0;)
		{	Step step = o_steps[i];
			if (! step.equals(this.steps[i]))
		return false;
		}
		return true;
	}
	
	/**
	 * Returns a textual representation of this location path.
	 */
    public String toString()
	{	
		return describe((ElementType) null, 0);
	}
	
    /**
     * Returns the number of steps.
     */
	public int size()
	{	
		return steps.length;
	}
	
	/**
	 * Returns the internal array itself, so changes made through it alter this path.
	 */
	public Step[] getSteps()
	{	
		return steps;
	}
	
	public Enumeration elements()
	{	
		Vector v = ArrayUtil.toVector(steps);
		return v.elements();
	}
	
	public Step first()
	{	
		return steps.length > 0 ? steps[0] : null;
	}
	
	public Step last()
	{	
		return steps.length > 0 ? steps[steps.length - 1] : null;
	}
	
	/**
	 * Compiles the expression in this location path.
	 */
	public void evaluate(ExecutionContext context)
		throws LocationPathException
	{
		// Steps compile in order, and the first failure stops the loop with the earlier steps
		// already compiled; the error's label gets the parser's ERROR_PREFIX, and the error is
		// wrapped together with this path's text from toString.
		try
		{
			for (int i = 0; i < steps.length; i++)
				steps[i].compile(context);
		}
		catch (FlexQueryException e)
		{
			e.label = LocationPathParser.ERROR_PREFIX + e.label;
			throw new LocationPathException(e, toString());
		}
	}
	
	/**
	 * Stops at the first path that fails, rethrowing the exception from that path's evaluate.
	 */
	public static void evaluateAll(
		LocationPath[] paths,
		ExecutionContext context)
		throws LocationPathException
	{
		for (int i = 0; i < paths.length; i++)
			paths[i].evaluate(context);
	}
	
	public String describeSpaced(ElementType start)
	{	
		return describe(start, FLAG_SINGLE_LINE | FLAG_SPACED);
	}
	
	/**
	 * Builds the text step by step: '/' first when absolute, then each step formatted against the
	 * current start type, which after every AxisStep becomes the composite of that step's element
	 * types. A separator goes before a step only when the previous step's axis code is not
	 * negative. With FLAG_SPACED an absolute path of steps a and b gives "/ a / b"; without it,
	 * "/a/b".
	 */
	public String describe(ElementType start, int flags)
	{
		StringBuffer sb = new StringBuffer();
		if(absolute)
		{
			sb.append('/');
		}
		boolean isSpaced = (flags & FLAG_SPACED) != 0;
		int lastAxis = -1;
		for (int i = 0; i < steps.length; i++)
		{	if (lastAxis >= 0)
			{	if (isSpaced)
					sb.append(' ');
				sb.append('/');
			}
			if (isSpaced && sb.length() > 0)
				sb.append(' ');
			Step step = steps[i];
			sb.append(step.format(start, flags));
			if (step instanceof AxisStep)
			{	AxisStep as = (AxisStep) step;
				start = TypeRegistry.toCompositeType(as.getElementTypes());
			}
			lastAxis = step.getAxis();
		}
		return sb.toString();
	}
	
	/**
	 * Same walk as the instance describe, but over an enumeration of steps and with no absolute
	 * prefix; the enumeration is used up.
	 */
	public static String describe(
		ElementType start,
		Enumeration stepEnum,
		int flags)
	{
		StringBuffer sb = new StringBuffer();
		boolean isSpaced = (flags & FLAG_SPACED) != 0;
		int lastAxis = -1;
		while (stepEnum.hasMoreElements())
		{	if (lastAxis >= 0)
			{	if (isSpaced)
					sb.append(' ');
				sb.append('/');
			}
			if (isSpaced && sb.length() > 0)
				sb.append(' ');
			Step step = (Step) stepEnum.nextElement();
			sb.append(step.format(start, flags));
			if (step instanceof AxisStep)
			{	AxisStep as = (AxisStep) step;
				start = TypeRegistry.toCompositeType(as.getElementTypes());
			}
			lastAxis = step.getAxis();
		}
		return sb.toString();
	}
	
	/**
	 * Joins each path's text, made with no flags, using '|'; all paths start from the same type,
	 * and a null array gives an empty string.
	 */
	public static String describeUnion(
		ElementType start,
		LocationPath[] paths)
	{
		StringBuffer sb = new StringBuffer();
		if (paths != null)
			for (int i = 0; i < paths.length; i++)
			{	if (i > 0)
					sb.append('|');
				sb.append(paths[i].describe(start, 0));
			}
		return sb.toString();
	}
	
	/**
	 * Returns the value type code of the path's result, or 0 when it
	 * cannot be determined.
	 */
	public int evaluateCount(ElementType start)
		throws FlexQueryException
	{
		// The last step decides the result. For an attribute step, earlier steps are scanned
		// backwards for the nearest AxisStep whose element types form a composite; an axis step
		// without one ends the search with 0 unless its axis is SELF, and when no earlier step
		// names a type the start type is used. The attribute's value type is returned or, for a
		// formula attribute, the code start.getDsmType() gives for the formula's result class; a
		// missing attribute gives 0.
		if (start == null || this.steps.length == 0)
			return 0;
		int step = this.steps.length - 1;
		Step s = this.steps[step];
		if (s instanceof AttributeStep)
		{	String name = ((AttributeStep) s).getName();
			ElementType type = null;
			while (--step >= 0)
			{	s = this.steps[step];
				if (s instanceof AxisStep)
				{	
					type = TypeRegistry.toCompositeType(
						((AxisStep) s).getElementTypes());
					if (type != null)
						break;
					if (s.getAxis() != Step.SELF)
						return 0;
			    }
			}
			if (type == null)
			{	
				type = start;
			}
			DsmAttribute a = type.getChild(name);
			if (a == null)
				return 0;
			if (a.hasFormula())
			{	return start.getDsmType()
					.getCodeForClass(a.getFormulaQuery().getResultType());
			}
	        return a.getValueType();
		}
		else
		{	ElementType type = null;
			// Otherwise the last step and the ones before it are treated as axis steps, walking
			// back while they are SELF steps without types. The first step with types supplies the
			// type, whose value type or formula result code is returned; if every step down to the
			// first is such a SELF step, the start type is used.
			do
			{	type = TypeRegistry.toCompositeType(
						((AxisStep) s).getElementTypes());
				if (type != null)
					break;
				if (s.getAxis() != Step.SELF)
					return 0;
				if (--step < 0)
					break;
				s = this.steps[step];
			}
			while (true);
			if (type == null)
				type = start;
			if (type.hasFormula()) {
				return start.getDsmType().getCodeForClass(type.getFormulaQuery().getResultType());
			}
			return type.getValueType();
		}
	}
	
	/**
	 * Combines the value type codes of all paths; 13 when they conflict.
	 */
	public static int evaluateUnion(
		ElementType start,
		LocationPath[] paths)
		throws FlexQueryException
	{	
		if (start == null || paths == null)
			return 0;
		// v holds the merged code so far, with 0 meaning nothing merged yet; any path that gives 0
		// makes the whole union 0.
		int v = 0;
		for (int i = 0; i < paths.length; i++)
		{	
			LocationPath p = paths[i];
			int u = p.evaluateCount(start);
			if (u == 0)
				return 0;
			// A running code of 0 or 1 is replaced outright by the next path's code, while a later
			// code of 1 leaves the running code unchanged.
			if (v == 1 || v == 0)
			{	
				v = u;
				continue;
			}
			if (v == u)
				continue;
			// Only these pairs merge without conflict: 3 with 4 in either order gives 3, and any
			// mix of 6, 7 and 8 gives 8. So codes 6 then 7 end as 8, while 3 then 6 fall through
			// to 13.
			switch (u)
			{	case 1:
					continue;
				case 3:
					if (v == 4)
					{
						v = 3;
						continue;
					}
					break;
				case 4:
					if (v == 3)
						continue;
					break;
				case 6:
				case 7:
				case 8:
					switch (v)
					{	case 6:
						case 7:
						case 8:
						v = 8;
						continue;
					}
			}
			v = 13;
		}
		return v;
	}
	
	public Class resultClass(ElementType start)
		throws FlexQueryException
	{
		// Walks the steps the same way evaluateCount does but returns a class. A formula attribute
		// or formula type yields the formula's result class directly; otherwise the value type
		// code is mapped through start.getDsmType().getClassForCode. When the walk finds no type,
		// or the attribute is missing, the result is null.
		if (start == null || this.steps.length == 0)
			return null;
		int step = this.steps.length - 1;
		Step s = this.steps[step];
		int index;
		if (s instanceof AttributeStep)
		{	
			String label = ((AttributeStep) s).getName();
			ElementType type = null;
			while (--step >= 0)
			{	s = this.steps[step];
				if (s instanceof AxisStep)
				{	
					type = TypeRegistry.toCompositeType(
						((AxisStep) s).getElementTypes());
					if (type != null)
						break;
					if (s.getAxis() != Step.SELF)
						return null;
				}
			}
			if (type == null)
				type = start;
			DsmAttribute a = type.getChild(label);
			if (a == null)
				return null;
			if (a.hasFormula())
			{	return a.getFormulaQuery().getResultType();
			}
			index = a.getValueType();
		}
		else
		{
			ElementType type = null;
			do
			{	type = TypeRegistry.toCompositeType(
						((AxisStep) s).getElementTypes());
				if (type != null)
					break;
				if (s.getAxis() != Step.SELF)
					return null;
				if (--step < 0)
					break;
				s = this.steps[step];
			}
			while (true);
			if (type == null)
				type = start;
			if (type.hasFormula()) {
				return type.getFormulaQuery().getResultType();
			}
			index = type.getValueType();
		}
		return start.getDsmType().getClassForCode(index);
	}
	
	public static Class unionClass(
		ElementType start,
		LocationPath[] paths)
		throws FlexQueryException
	{	
		if (start == null || paths == null)
			return null;
		// Keeps the most general class seen: a result that is a supertype of the current one
		// replaces it, and two unrelated classes collapse to QueryConstants.OBJECT_CLASS. For
		// example, Integer then Number ends as Number, while Integer then String ends as
		// OBJECT_CLASS; any path without a class makes the union null, and so does an empty array.
		Class result = null;
		for (int i = 0; i < paths.length; i++)
		{	
			LocationPath p = paths[i];
			Class r = p.resultClass(start);
			if (r == null)
			return null;
			if (result == null || r.isAssignableFrom(result))
			{	result = r;
				continue;
			}
			if (! result.isAssignableFrom(r))
			result = QueryConstants.OBJECT_CLASS;
		}
		return result;
	}
	
	public void check(ElementType parent) throws LocationPathException
	{	
		// The first step is validated against parent itself. Each later step is validated against
		// what the previous AxisStep selected: a single type as it is, several types as their
		// composite, and none as the registry's root type, except that a SELF step with none keeps
		// the current context. Messages from all failing steps are gathered, separated by blank
		// lines, and thrown together as one LocationPathException.
		ElementType context = parent;
		Step prior = null;
		StringBuffer errors = new StringBuffer();
		for (int i = 0; i < steps.length; i++)
		{	Step step = steps[i];
			if (prior == null)
			{	try
				{ step.validate(parent);
				}
				catch (LocationPathException e)
				{ StringUtils.substitutePlaceholders(
			errors,
			"Step '%1%' is incompatible with its context:\n%2%",
			step.toString(),
			e.getMessage());
				}
			}
			else if (! (prior instanceof AxisStep))
			{
				if (errors.length() > 0)
						errors.append("\n\n");
				StringUtils.substitutePlaceholder(
						errors,
						"Step '%1%' is incompatible with the previous step.",
						step.toString());
				// Nothing after a non-axis step is checked: the error is recorded and the loop
				// ends.
				break;
			}
			else
			{	ElementType[] nt =
			((AxisStep) prior).getElementTypes();
			switch (nt.length)
			{	case 0:
		if (step.getAxis() != Step.SELF)
					{
				context = context.getRegistry().getRootType();
			}
		break;
			case 1:
		context = nt[0];
		break;
			default:
		context = TypeRegistry.toCompositeType(nt);
		break;
			}
			try
			{ step.validate(context);
			}
			catch (LocationPathException e)
			{ if (errors.length() > 0)
				errors.append("\n\n");
			  StringUtils.substitutePlaceholders(
				errors,
				"Step '%1%' is incompatible with the previous step:\n%2%",
				step.toString(),
				e.getMessage());
			}
		}
			prior = step;
	    }
		if (errors.length() > 0)
			throw new LocationPathException(errors.toString());
	}
	
	public static String describeNodes(
		ElementType[] nodes,
		int flags)
	{	
		// No types print as '*', and so does a pseudo type. FLAG_GLOBAL_NAMES picks global names
		// over local ones, and several types are put in parentheses separated by '|' or, with
		// FLAG_SPACED, " | ", e.g. "(A | *)" for a named type followed by a pseudo one.
		StringBuffer sb = new StringBuffer();
		boolean qualify = (flags & FLAG_GLOBAL_NAMES) != 0;
		switch (nodes.length)
		{	case 0:
				sb.append('*');
		break;
			case 1:
				ElementType n = nodes[0];
				if (n.isPseudo())
					sb.append('*');
				else
					sb.append(qualify ? n.getGlobalName() : n.getName());
		break;
			default:
		sb.append('(');
				String sep = ((flags & FLAG_SPACED) != 0) ? " | " : "|";
				for (int i = 0; i < nodes.length; i++)
				{	if (i > 0)
						sb.append(sep);
					n = nodes[i];
					if (n.isPseudo())
						sb.append('*');
					else
					sb.append(qualify ? n.getGlobalName() : n.getName());
		}
		sb.append(')');
	}
	return sb.toString();
	}
	
	/**
	 * Copies the vector into an array and formats it the same way.
	 */
	public static String describeNodes(Vector nodes, int flags)
	{
		return describeNodes((ElementType[])
				nodes.toArray(new ElementType[nodes.size()]), flags);
	}
}
