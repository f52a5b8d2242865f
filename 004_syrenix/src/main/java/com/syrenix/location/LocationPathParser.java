/*
 * Parses location path text into LocationPath objects, resolving each step's names to element
 * types of the registry as it goes. It reads tokens from the inherited lexer state (token,
 * tokenText, resolved) in one pass: parsePaths splits alternatives at '|', parsePath chains steps
 * at '/', and parseStep reads one step and its optional '[...]' filter. Names are resolved against
 * the composite type the previous step selected, so parsing order is also type resolution order.
 * In lenient mode, unknown or local names resolve to fallback types instead of failing.
 */
package com.syrenix.location;

import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.ui.StringUtils;

import java.util.Vector;

public class LocationPathParser extends Lexer
{
	/**
	 * Also prefixed to a compile error's label by LocationPath.evaluate.
	 */
	static final String ERROR_PREFIX = "Invalid Location Path specification:\n";
	
	/**
	 * Only LocationRuleParser.parseRule sets this, and the value stays for later parses by the
	 * same parser.
	 */
	protected boolean lenient = false;
	
	public LocationPathParser(TypeRegistry scope)
	{
		super(scope);
	}
	
	public final LocationPath[] parsePaths(
		ElementType context,
		String input)
		throws LocationPathException
	{
		// Kept so that newError can quote the whole input in its exception.
		this.input = input;
		setInput(input);
		Vector paths = new Vector();
		Vector steps = new Vector();
		for ( ; ; )
		{	
			LocationPath path =
				parsePath(context, steps);
			paths.add(path);
			// After each path the current token must be '|' or end of input; the step vector can
			// be reused because LocationPath copied it.
			if (token == '|')
				steps.clear();
			else if (token == -1) // end of input
				break;
			else
				throw unexpectedToken();
		}
		return (LocationPath[])
			paths.toArray(
	        new LocationPath[paths.size()]);
	}
	
	/**
	 * Each step's context is the composite of the previous step's element types.
	 */
	final LocationPath parsePath(ElementType context, Vector steps)
		throws LocationPathException
	{
		boolean absolute=false;
		// parsePath reads its own first token, so callers leave the lexer on the token before the
		// path, such as '|' or "->".
		if (nextToken() == '/')
		{
			absolute = true;
			nextToken();	
		}
		while (token != -1)
		{	
			Step step = parseStep(context);
			steps.add(step);
			// an attribute step (axis 32) ends the path
			if (token != '/' || step.getAxis() == Step.ATTRIBUTE)
				break;
			// The next step's names resolve against the types this step selected.
			context = TypeRegistry.toCompositeType(((AxisStep) step).getElementTypes());
			nextToken();
		}
		LocationPath result = new LocationPath(steps);
		result.setAbsolute(absolute);
		return result;
	}
	
	private Step parseStep(ElementType context) throws LocationPathException
	{
		int axis = Step.CHILD;
		String label = null;
		Step step = null;
		// resolved collects the element types of this step only, and after simplification it
		// becomes the AxisStep's types.
		resolved.clear();
		switch (token)
		{	
			// A bare '*' resolves no types, which gives a child step with an empty type list.
			case '*':
	            nextToken();
	            break;
			case '(':
				parseGroup(context, axis);
				nextToken();
				break;
			case '@':
				if (nextToken() != -2)
					throw unexpectedToken();
				step = new AttributeStep(schema, tokenText);
				nextToken();
				break;
			// A formula step keeps the braced text as its label and may be followed by "::name",
			// or by "::" plus an abbreviated step.
			case '{':
				axis = Step.FORMULA;
				label = readDelimited('{', '}');
				if (nextToken() == -2)
				{	if (! tokenText.startsWith("::"))
						throw unexpectedToken();
					if (tokenText.length() > 2)
						addNode(tokenText.substring(2), context, axis);
					else
						parseAbbreviatedStep(context, axis);
					nextToken();
				}
				break;
			case -2: // name token
				if (tokenText.equals("."))
					axis = Step.SELF;
				else
				{
					// For "axis::name", the axis part is looked up in Step.AXIS_NAMES, skipping
					// entries that map to LINK. An unknown axis ending in '^' becomes a LINK step
					// labelled with the text before the '^', so "x^::Y" gives axis LINK, label "x"
					// and node Y. A leading "::" is rejected.
					int n = tokenText.indexOf("::");
					String text = tokenText;
					if (n >= 0)
					{
						if (n == 0)
							throw unexpectedToken();
						text = tokenText.substring(n + 2);
						axis = -1;
						String an = tokenText.substring(0, n);
						int m = Step.AXIS_NAMES.length;
						while (--m >= 0)
						{	if (an.equals(Step.AXIS_NAMES[m]))
							{	
								int ax = Step.AXIS_CODES[m];
								if (ax != Step.LINK)
								{	axis = ax;
									break;
								}
							}
						}
						if (axis < 0)
						{	if (! an.endsWith("^"))
								throw newError(
					                StringUtils.format("Invalid Axis '%1%'", an),
					                LocationPathException.STEP_ERROR);
							axis = Step.LINK;
							label = an.substring(0, an.length() - 1);
						}
					}
					// "attribute::" with no name is an error, reported at the token that follows
					// it.
					if (axis == Step.ATTRIBUTE)
					{	if (text.length() == 0)
						{	nextToken();
							throw unexpectedToken();
						}
						step = new AttributeStep(schema, text);
					}
					else
					{
						if (text.length() != 0)
							addNode(text, context, axis);
						else
							parseAbbreviatedStep(context, axis);
					}
				}
				nextToken();
				break;
			case '/':
				// Reached when a '/' directly follows the separator, as in "a//b".
				axis = Step.DESCENDANT_OR_SELF;
				parseAbbreviatedStep(context, axis);
				nextToken();
				break;
			default:
				throw unexpectedToken();
		}
		if (step == null)
	        step = new AxisStep(
				schema,
				axis,
				label,
				TypeRegistry.simplifyTypes(resolved, false));
		// Any step, attribute steps included, may carry a bracketed filter text.
		if (token == '[')
		{	step.setFilter(readDelimited('[', ']'));
			nextToken();
		}
		return step;
	}
	
	/**
	 * Reads the next token and resolves a name, a parenthesized group or '*', adding any types to
	 * resolved.
	 */
	final void parseAbbreviatedStep(ElementType context, int axis)
		throws LocationPathException
	{
		switch (nextToken())
		{	case -2:
					addNode(tokenText, context, axis);
		break;
			case '(':
					parseGroup(context, axis);
		break;
			case '*':
		break;
			default:
		throw unexpectedToken();
		}
	}
	
	/**
	 * Reads "name|name|...)" with the '(' already consumed; each name goes through addNode.
	 */
	private void parseGroup(ElementType context, int axis)
		throws LocationPathException
	{
		do
		{	if (nextToken() != -2)
				throw unexpectedToken();
			addNode(tokenText, context, axis);
		}
		while (nextToken() == '|');
		if (token != ')')
			throw unexpectedToken();
	}
	
	private void addNode(
		String name,
		ElementType context,
		int axis)
		throws LocationPathException
	{
		// A type found by local name is added when isSingle holds. On the child axis the context
		// may resolve the name itself through findMember; otherwise a non-local type is added, and
		// a local one is added only when lenient and is reported as ambiguous otherwise. A name
		// unknown locally is tried as a global name; if that also fails, lenient parsing adds the
		// root type instead of throwing.
		ElementType type = schema.getTypeByName(name);
		if (type != null)
		{	
			if (type.isSingle())
	    {	
			resolved.add(type);
			return;
	    }
			if (axis == Step.CHILD && context != null)
			{
			if (context.findMember(resolved, name))
			return;
			}
			if (! type.isLocal())
			{
		// - keep the default assignments
			}
			else if (lenient)
		{	
				resolved.add(type);
			return;
		}
			else
				throw ambiguousType(name);
		}
		else
		{	type = schema.getTypeByGlobalName(name);
			if (type == null)
			{
			if (lenient)
		{	
				resolved.add(schema.getRootType());
	            return;
	        }
			throw unknownType(name);
		}
		}
		resolved.add(type);
	}
	
	/**
	 * Errors quote the whole input after ERROR_PREFIX; LocationRuleParser overrides this to raise
	 * rule errors.
	 */
	protected LocationPathException newError(
		String message,
		int kind)
	{ 
		return new LocationPathException(
			ERROR_PREFIX + message, input, kind);
	}
}
