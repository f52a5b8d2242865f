package com.syrenix.location;

import com.syrenix.dsm.DocElementType;
import com.syrenix.dsm.ElementTypeRegistry;
import com.syrenix.ui.StringUtils;

public final class LocationStepParser extends FormulaTokenizer
{
	private String specName;
	
	
	public LocationStepParser(ElementTypeRegistry dsm)
	{
		super(dsm);
	}
	
	/**
	 * Parses the specified element type expression and returns all element
	 * types matching the specification.
	 * 
	 * @param contextType the context element type, or null.
	 * @param input the element type specification.
	 * @param specName the name of the specification used in error messages.
	 * @return an array of matching element types.
	 */
	public DocElementType[] parse(DocElementType contextType, String input, 
			String specName, boolean and)
		throws LocationPathException
	{
		// createError reads input and specName, so both must be set before any token is read.
		this.input = input;
		this.specName = specName;

		setInput(input);
		// resolved is shared across calls, so it is cleared on every parse.
		resolved.clear();
		
		switch (nextToken())
		{
			// Bare names joined by '|' or ';', e.g. "a|b;c". A separator must be followed by
			// another name.
			case WORD:
				do
				{
					resolveElement(contextType, tokenText);
					nextToken();
					if (token == '|' || token == ';')
					{
						if (nextToken() != WORD)
						{
							throw unexpectedToken();
						}
					}
					else
					{
						break;
					}
				}
				while (true);
				break;
			
			// Parenthesized list, e.g. "(a|b)". It must close with ')'.
			case '(':
				do
				{
					if (nextToken() != WORD)
					{
						throw unexpectedToken();
					}
					resolveElement(contextType, tokenText);
					nextToken();
					if (token == '|' || token == ';')
					{
						continue;
					}
					else
					{
						break;
					}
				}
				while (true);

				if (token != ')')
				{
					throw unexpectedToken();
				}
				
				nextToken();
				break;
			
			case '*':
				// "*" returns at once and does not check for trailing input.
				return (and) ?
						model.getNullType().self :
						DocElementType.EMPTY;
			
			// Empty input reaches EOF here and yields the types resolved from an empty list.
			default:
				break;
		}
		
		if (token != EOF)
		{
			throw unexpectedToken();
		}
		
		return ElementTypeRegistry.resolveTypes(resolved, and);
	}
	
	private void resolveElement(DocElementType context, String name)
		throws LocationPathException
	{
		DocElementType type;
		
		// With no usable context, a name found by getTypeByName is accepted only if it is a leaf.
		if (context == null || context.isWildcard())
		{
			type = model.getTypeByName(name);
			if (type != null)
			{
				if (!type.isLeaf())
				{
					// a non-leaf name is ambiguous without a context type
					throw ambiguousElementType(name);
				}
			}
			else
			{
				// fall back to global type names
				type = model.getTypeByGlobalName(name);
				if (type == null)
				{
					throw unknownElementType(name);
				}
			}
		}
		else
		{
			// A member of the context type takes precedence over any registry lookup.
			type = context.getMember(name);
			if (type == null)
			{
				type = model.getTypeByName(name);
				if (type != null)
				{
					// Inside a context, a non-leaf type is rejected only when it is local.
					if (!type.isLeaf() && type.isLocal())
					{
						// fail if a non-leaf name is not resolved locally
						throw ambiguousElementType(name);
					}
				}
				else
				{
					// fall back to global type names 
					type = model.getTypeByGlobalName(name);
					if (type == null)
					{
						throw unknownElementType(name);
					}
				}
			}
		}
		
		resolved.add(type);
	}

	/**
	 * Creates and returns an error describing a parser error.
	 */
	protected LocationPathException createError(String message, int type)
	{
		// Example: "Invalid <specName> specification: '<input>'", then a line break and the
		// detail.
		message = StringUtils.format(
			"Invalid %1% specification: '%2%'\n%3%", specName, input, message);
		return new LocationPathException(message, type);
	}


}
