/*
 * Pairs a set of element types and an optional boolean matching condition with a result location
 * path, plus terminal and disabled flags. evaluate compiles the condition through the
 * ExecutionContext and then the path, wrapping failures in LocationRuleException together with the
 * rule's text. resolveNodes and collectNodes work out which element types a rule, or a set of
 * enabled rules, leads to from a context type. describe renders the rule as nodes, bracketed
 * condition, "->" and path.
 */
package com.syrenix.location;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.dsmtype.UnionType;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.util.Enumeration;
import java.util.Vector;

public final class LocationRule implements Cloneable
{
	/**
	 * Used here only to normalize the condition text in describe.
	 */
	private TypeRegistry schema;
	/**
	 * Compared by identity in equals and hashCode.
	 */
	private ElementType[] nodes;
	/**
	 * Stored trimmed and never null.
	 */
	private String pattern = StringUtils.EMPTY;
	/**
	 * Set by compilePattern or setQuery and null until then; evaluate leaves it untouched when the
	 * pattern is empty.
	 */
	private FlexQuery query = null;
	/**
	 * Never null, because setResultPath puts an empty path in place of null.
	 */
	private LocationPath resultPath;
	private boolean terminal = false;
	private boolean disabled = false;
	
	public LocationRule(TypeRegistry schema)
	{
		this.schema = schema;
		this.nodes = ElementType.EMPTY;
		setResultPath(new LocationPath());
	}
	
	public LocationRule(
		TypeRegistry schema,
		LocationPath resultPath)
	{
		this.schema = schema;
		this.nodes = ElementType.EMPTY;
		setResultPath(resultPath);
	}
	
	public LocationRule(
		TypeRegistry schema,
		ElementType[] nodes,
		LocationPath resultPath)
	{
		this.schema = schema;
		this.nodes = nodes;
		setResultPath(resultPath);
	}
	
	public LocationRule(
		TypeRegistry schema,
		ElementType[] nodes,
		String pattern,
		LocationPath resultPath)
	{
		this.schema = schema;
		this.nodes = nodes;
		setPattern(pattern);
		setResultPath(resultPath);
	}
	
	public ElementType[] getNodes()
	{	
		return nodes;
	}
	
	public void setNodes(ElementType[] nodes)
	{
		this.nodes = nodes != null ? nodes : ElementType.EMPTY;
	}
	
	public String getPattern()
	{
		return pattern; 
	}
	
	public void setPattern(String pattern)
	{
		// Trimming turns a whitespace-only condition into an empty one, which evaluate then skips.
		this.pattern = pattern != null ? pattern.trim() : StringUtils.EMPTY;
	}
	
	public boolean hasPattern()
	{
		return StringUtils.isNotBlank(pattern);
	}
	
	public void compilePattern(ExecutionContext context)
		throws LocationRuleException
	{
		try
		{
			// The condition must resolve to a boolean query; on failure the error is relabelled
			// and wrapped with this rule's text.
			query = context.resolveQuery(
				pattern,
				QueryConstants.BOOLEAN_CLASS);
		}
		catch (FlexQueryException e)
		{
			e.label = "Invalid Matching Condition";
			throw new LocationRuleException(e, toString());
		}
	}
	
	public FlexQuery getQuery()
	{
		return query;
	}
	
	public void setQuery(FlexQuery q)
	{
		query = q; 
	}
	
	public LocationPath getResultPath()
	{
		return resultPath;
	}
	
	public void setResultPath(LocationPath resultPath)
	{
		this.resultPath = resultPath != null ? resultPath : new LocationPath(new Step[0]);
	}
	
	public boolean isTerminal()
	{	
		return terminal;
	}
	
	public void setTerminal(boolean terminal)
	{
		this.terminal = terminal;
	}
	
	public boolean isDisabled()
	{	
		return disabled;
	}
	
	public void setDisabled(boolean disabled)
	{
		this.disabled = disabled;
	}
	
	public void evaluate(ExecutionContext context)
		throws LocationRuleException
	{
		if (pattern.length() > 0)
			compilePattern(context);
		try
		{
			resultPath.evaluate(context);
		}
		catch (LocationPathException e)
		{
			throw new LocationRuleException(e, toString());
		}
	}
	
	public static void evaluateAll(
		Object[] rules,
		ExecutionContext context)
		throws LocationRuleException
	{
		// Entries are cast to LocationRule; null and disabled entries are skipped, and the first
		// failing rule stops the loop.
		for (int i = 0; i < rules.length; i++)
		{	
			LocationRule rule = (LocationRule) rules[i];
			if (rule != null && ! rule.isDisabled())
				rule.evaluate(context);
	    }
	}
		
	public boolean equals(Object o)
	{
		if (! (o instanceof LocationRule))
			return false;
		LocationRule unit = (LocationRule) o;
		// Node types are compared by identity and position; the compiled query and the schema are
		// not compared.
		if (nodes.length != unit.nodes.length)
			return false;
		int i = nodes.length;
		while (--i >= 0)
		{	if (nodes[i] != unit.nodes[i])
				return false;
		}
		if (! pattern.equals(unit.pattern))
			return false;
		if (! resultPath.equals(unit.resultPath))
			return false;
		if (terminal != unit.terminal)
			return false;
		if (disabled != unit.disabled)
			return false;
		return true;
	}
	
	public int hashCode()
	{
		// Node types hash by identity, matching equals. The result path is left out, which keeps
		// equal rules hashing alike.
		int h = pattern.hashCode();
		for (int i = 0; i < nodes.length; i++)
			h = 31 * h + System.identityHashCode(nodes[i]);
		h = 31 * h + (terminal ? 1 : 0);
		h = 31 * h + (disabled ? 1 : 0);
		return h;
	}
	
	public String describe(int flags)
	{
		// Produces text such as "A [cond] -> b" when spaced. The condition is normalized through
		// the schema's child resolver using the same flags, the path is described from the
		// composite of the rule's node types, and "???" is shown when the path has no steps.
		StringBuffer sb = new StringBuffer();
		sb.append(LocationPath.describeNodes(nodes, flags));
		if (StringUtils.isNotBlank(pattern))
		{	if ((flags & LocationPath.FLAG_SPACED) != 0)
				sb.append(' ');
			sb.append('[');
			sb.append(schema.getChildResolver().normalize(pattern, flags));
			sb.append(']');
		}
		sb.append(" -> ");
		if (resultPath.getSteps().length > 0)
		{	ElementType context = TypeRegistry.toCompositeType(nodes);
			sb.append(resultPath.describe(context, flags));
		}
		else
			sb.append("???");
		return sb.toString();
	}
	
	public String toString()
	{
		return describe(LocationPath.FLAG_FULL);
	}
	
	public String toDisplayString(ExecutionContext xc)
	{
		// Wraps the quoted, spaced, globally named description and the terminal flag in a
		// "LocationRule ( ... )" block.
		String s = describe(
			LocationPath.FLAG_GLOBAL_NAMES | LocationPath.FLAG_SPACED);
		StringBuffer b = new StringBuffer();
		b.append("LocationRule (\n  ");
		b.append(StringUtils.quoteWith(s, '\''));
		b.append(",\n  ");
		b.append(terminal ? "true" : "false");
		b.append("\n)");
		return b.toString();
	}
	
	public Object clone()
	{
		// Shallow copy: the node array, path and query are shared with the clone.
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
	}
	
	public ElementType[] resolveNodes(ElementType context)
	{
		// Works backwards through the result path, treating every step as an AxisStep. The last
		// step with element types supplies the answer, and meeting a typeless step whose axis
		// isn't SELF first gives the root type's selfArray. If all steps are typeless SELF steps,
		// or there are none, the rule's own nodes are used, then a union context's members, then
		// the context's selfArray.
		if (context == null)
			return ElementType.EMPTY;
		Step[] steps = resultPath.getSteps();
		for (int i = steps.length; --i >= 0;)
		{	
			AxisStep step = (AxisStep) steps[i];
			ElementType[] nodes = step.getElementTypes();
			if (nodes.length > 0)
				return nodes;
			// any axis other than self (1) leaves the rule's nodes
			else if (step.getAxis() != Step.SELF)
			{	
				ElementType globalScope =
					context.getRegistry().getRootType();
				return globalScope.selfArray;
			}
		}
		if (this.nodes.length > 0)
			return this.nodes;
		return context.isUnion() ?
			((UnionType) context).getMembers() : context.selfArray;
	}
	
	public static Vector collectNodes(
		ElementType context,
		Enumeration ruleEnum)
	{
		// Returns an empty vector for a null context; otherwise, when no enabled rule contributes
		// any type, the registry's root type is returned alone.
		Vector v = new Vector();
		if (context == null)
			return v;
		while (ruleEnum.hasMoreElements())
		{	
			LocationRule rule = (LocationRule) ruleEnum.nextElement();
			if (! rule.isDisabled())
				ArrayUtil.addAll(v, rule.resolveNodes(context));
		}
		if (v.isEmpty())
			v.add(context.getRegistry().getRootType());
		return v;
	}
}
