/*
 * Parses rule text of the form "nodes [condition] -> path" into a LocationRule, reusing the path
 * parser's step parsing and name resolution.
 */
package com.syrenix.location;

import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;

import java.util.Vector;

public final class LocationRuleParser extends LocationPathParser
{
	public LocationRuleParser(TypeRegistry scope)
	{
		super(scope);
	}
	
	public LocationRule parseRule(String input, boolean lenient)
		throws LocationPathException
	{
		this.input = input;
		this.lenient = lenient;
		setInput(input);
	    resolved.clear();
		// The node set is read like an abbreviated step with no context, so names resolve by
		// registry lookup only.
		parseAbbreviatedStep(null, 1);
		ElementType[] nt = TypeRegistry.simplifyTypes(resolved, false);
		String pt = null;
		if (nextToken() == '[')
		{	pt = readDelimited('[', ']');
	    nextToken();
		}
		// pp stays null when no "->" follows, which LocationRule turns into an empty path. After
		// "->", the path is parsed from the composite of the node types, and parsePath fetches its
		// own first token.
		LocationPath pp=null;
		// -3 is the "->" token
		if (token == -3)
		{	ElementType nn = TypeRegistry.toCompositeType(nt);
			pp = parsePath(nn, new Vector());
		}
		else if (! lenient)
			missingToken("->");
		// Leftover tokens are an error only when not lenient.
		if (token != -1 && ! lenient)
	    throw unexpectedToken();
		return new LocationRule(schema, nt, pt, pp);
	}
	
	/**
	 * Makes every error this parser raises through newError a LocationRuleException with the rule
	 * prefix, including errors from the inherited path parsing.
	 */
	protected LocationPathException newError(
		String message,
		int kind)
	{ 
		return new LocationRuleException(
			"Invalid Location Rule specification:\n" + message, input, kind);
	}
}
