package com.syrenix.locator;

import com.syrenix.elements.DSMModel;
import com.syrenix.elements.ElementType;
import com.syrenix.ui.StringUtils;

/**
 * Parses element type specifications into element types
 * 
 */
public final class PathParser extends TokenParser {
	/**
	 * Auxiliary string necessary for error formatting
	 */
	private String specName;

	public PathParser(DSMModel resolver) {
		super(resolver);
	}

	/**
	 * Parses a single element type specification string
	 * 
	 * @param contextNode
	 * @param input
	 * @param specName
	 * @return the specified element types
	 * @throws LocationPathException
	 */
	public ElementType[] parse(ElementType contextNode, String input,
			String specName) throws LocationPathException {
		// Input and specName are kept for error messages built in createError().
		this.input = input;
		this.specName = specName;
		setInput(input);

		// Operands from a previous parse are discarded.
		operands.clear();
		// token -2 is a name, -1 the end of input
		spec: switch (nextToken()) {
		case -2: // parse name1|name2|... specification
			do {
				addStep(contextNode, tokenText);
				if (nextToken() != '|') {
					break spec;
				}
			} while (nextToken() == -2);
			// throw if a name is missing after the separator
			throw unexpected();

		case '(': // parse (name1|name2|...) specification
			do {
				if (nextToken() != -2) {
					throw unexpected();
				}
				addStep(contextNode, tokenText);
			} while (nextToken() == '|');

			if (token != ')') {
				throw unexpected();
			}

			nextToken(); // skip ')'
			break;

		case '*':
			// '*' stands for any type. The empty array returns at once, skipping the end-of-input
			// check.
			return ElementType.EMPTY;

		default:
			// Any other first token reaches the end check below; only end of input passes it.
			break;
		}
		if (token != -1) {
			throw unexpected();
		}
		return DSMModel.reduceTypes(operands);
	}

	private void addStep(ElementType contextNode, String name)
			throws LocationPathException {
		ElementType found;
		// With no specific context, a local type must be visible or the name is ambiguous. Global
		// types are tried only when no local type exists.
		if (contextNode == null || contextNode.isAny()) {
			if (null != (found = resolver.findLocalType(name))) {
				if (!found.isVisible()) {
					throw ambiguousType(name);
				}
			} else if (null == (found = resolver.findGlobalType(name))) {
				throw unknownType(name);
			}
		} else {
			// With a context, inherited children win, then local, then global types. An invisible
			// local type is ambiguous.
			if (null == (found = contextNode.findInherited(name))) {
				if (null == (found = resolver.findLocalType(name))) {
					if (null == (found = resolver.findGlobalType(name))) {
						throw unknownType(name);
					}
				} else if (!found.isVisible()
						&& found.isLocal()) {
					throw ambiguousType(name);
				}
			}
		}

		operands.add(found);
	}

	protected LocationPathException createError(String message2,
			int charPos) {
		String msg2 = StringUtils.format(
				"Invalid %1% specification: '%2%'\n%3%", specName, input,
				message2);
		return new LocationPathException(msg2, charPos);
	}
}
