/*
 * Recursive-descent parser that turns a query expression string into an Expression tree, using the
 * token state from ExprLexer (currentToken, prevToken, nextToken, peekToken). Each parse method
 * handles one precedence level and calls the next tighter one, from the separator-delimited list
 * down to primaries, so precedence follows call depth. Named variables live in a params map shared
 * with child parsers, and new names are registered through owner. Subqueries marked by token 6 are
 * collected in subqueries and type-checked either inside function arguments or in coerceResult
 * against the requested return type. Parsing must start from parse or parseWithParams, since they
 * reset the lexer and the subquery list first.
 */
package com.syrenix.expr;

import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.util.Endpoint;
import com.syrenix.api.util.Span;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Vector;

/**
 * Parser of flex query expressions.
 */
class QueryParser extends ExprLexer {

	/**
	 * Resolves type names, functions and properties by name; a child parser uses its parent's
	 * registry.
	 */
	protected FunctionRegistry context;

	private Class[] paramTypes;

	private Class returnType;

	/**
	 * ReturnStatement nodes created for token 6, in parse order; function arguments remove the
	 * ones they check, and coerceResult checks and clears the rest.
	 */
	private Vector subqueries = new Vector();

	/**
	 * Maps a variable name to its ParameterSlot; a child parser shares its parent's map, so names
	 * declared anywhere during one parse are visible throughout.
	 */
	private HashMap params;

	protected QueryParser(FunctionRegistry context, Class[] paramTypes,
			Class returnType) {
		// owner is the root parser; variable registration and function binding go through it, so
		// child parsers act on the root's state.
		this.owner = this;
		this.context = context;
		this.paramTypes = paramTypes;
		this.returnType = returnType;
		params = new HashMap();
	}

	QueryParser(QueryParser parent) {
		this.owner = parent;
		this.context = parent.context;
		this.paramTypes = parent.paramTypes;
		this.returnType = parent.returnType;
		this.params = parent.params;
	}

	/**
	 * Parses specified query with specified parameters.
	 */
	final FlexQuery parseWithParams(String queryExpr, Class rtnType,
			String rtnErrorMessage, VarSlot[] paramSlots, int startIndex,
			int count) throws FlexQueryException {
		// Slots are indexed by params.size() in input order, skipping null or unnamed slots, so
		// for a, null, b the indices are 0 and 1; a repeated name replaces the earlier entry under
		// the next index.
		params.clear();
		for (int i = 0; i < count; i++) {
			VarSlot slot = paramSlots[startIndex + i];
			if (slot == null || slot.name == null)
				continue;
			params.put(slot.name, new ParameterSlot(slot, params.size()));
		}
		reset(queryExpr);
		subqueries.clear();
		Expression expr = isString();
		// Token 26 ends the input; anything left over, such as a closing token 5 that ended the
		// list early, is rejected here.
		if (currentToken.type != 26) {
			throw currentToken.unexpectedToken();
		}
		// Input holding only separators makes isString return null, which is returned as is with
		// no return-type check.
		if (expr != null) {
			expr = coerceResult(expr, rtnType, rtnErrorMessage);
			expr.name = queryExpr;
			// flags records the final variable count, which includes variables first declared in
			// the text through getOrCreateParam.
			expr.flags = params.size();
		}
		return expr;
	}

	final FlexQuery parse(String queryExpr, Class rtnType,
			String rtnErrorMessage) throws FlexQueryException {
		// Unlike parseWithParams, params is not cleared here, so variables left from an earlier
		// call on this parser stay defined.
		reset(queryExpr);
		subqueries.clear();
		Expression expr = isString();
		if (currentToken.type != 26) {
			throw currentToken.unexpectedToken();
		}
		if (expr != null) {
			expr = coerceResult(expr, rtnType, rtnErrorMessage);
			expr.name = queryExpr;
		}
		return expr;
	}

	/**
	 * Checks the result and pending subqueries against rtnType, then picks the wrapper: if any
	 * subquery type is not assignable to the main result type, the expression becomes a
	 * CompositeNode typed Object; otherwise a composite is simplified and a lone ReturnStatement
	 * is unwrapped. Example: a String result with an Integer subquery gives joinType Object.
	 */
	private Expression coerceResult(Expression expr, Class rtnType,
			String rtnErrorMessage) throws FlexQueryException {
		Class resultType = expr.getResultType();
		Class joinType = resultType;
		// Object as the requested type places no constraint, so only the join-type scan runs.
		if (rtnType == QueryConstants.OBJECT_CLASS)
			rtnType = null;
		if (rtnType != null) {
			if (rtnErrorMessage == null)
				rtnErrorMessage = "Query must return '%1%' type!\nFound returned type:  %2%";
			for (int i = 0; i < subqueries.size(); i++) {
				ReturnStatement subquery = (ReturnStatement) subqueries.get(i);
				subquery.checkReturnType(rtnType, rtnErrorMessage);
				if (!resultType.isAssignableFrom(subquery.getResultType())) {
					// Subquery type does not match the main query type
					// Joint type is Object
					joinType = QueryConstants.OBJECT_CLASS;
				}
			}
			// A null-typed result fails only against the simple types Number, Integer, String and
			// Boolean; any other result must be assignable to rtnType.
			boolean inconsistent = QueryTypes.isNullType(resultType) ? QueryTypes
					.isSimpleType(rtnType) : !rtnType.isAssignableFrom(resultType);
			if (inconsistent) {
				String text = StringUtils.format(rtnErrorMessage,
						QueryTypes.getSimpleTypeName(rtnType), QueryTypes.getSimpleTypeName(resultType));
				throw new FlexQueryException(text);
			}
		} else {
			for (int i = 0; i < subqueries.size(); i++) {
				ReturnStatement subquery = (ReturnStatement) subqueries.get(i);
				if (!resultType.isAssignableFrom(subquery.getResultType())) {
					joinType = QueryConstants.OBJECT_CLASS;
				}
			}
		}
		subqueries.clear();
		if (resultType != joinType) {
			if (!(expr instanceof CompositeNode)) {
				expr = new CompositeNode(expr);
			}
			((CompositeNode) expr).setType(joinType);
		} else if (expr instanceof CompositeNode) {
			expr = ((CompositeNode) expr).simplify((ExecutionContext) owner,
					true);
		} else if (expr instanceof ReturnStatement) {
			expr = ((ReturnStatement) expr).expression;
		}
		return expr;
	}

	/**
	 * Adds an unknown name with the next free index; callers go through owner so the entry lands
	 * in the root's map.
	 */
	private ParameterSlot getOrCreateParam(String name) {
		ParameterSlot slot = (ParameterSlot) params.get(name);
		if (slot == null) {
			slot = new ParameterSlot(name, params.size());
			params.put(name, slot);
		}
		return slot;
	}

	// list of expressions, combined into a composite node if more than one
	private Expression isString() throws FlexQueryException {
		Vector nodes = new Vector();
		while (true) {
			Expression expr;
			switch (nextToken().type) {
			case 5:
				if (!nodes.isEmpty())
					break;
				throw currentToken.unexpectedToken();
			case 14:
				continue;
			case 26:
				break;
			default:
				nodes.add(parseAlias());
				// After an item only a separator, a closing token 5 or the end may follow;
				// anything else reports a missing ';' at the previous token.
				switch (currentToken.type) {
				case 14:
					continue;
				case 5:
				case 26:
					break;
				default:
					throw prevToken.expected(';');
				}
				break;
			}
			switch (nodes.size()) {
			case 0:
				expr = null;
				break;
			case 1:
				expr = (Expression) nodes.firstElement();
				break;
			default:
				expr = new CompositeNode(nodes);
				break;
			}
			return expr;
		}
	}

	// nested expression list
	private Expression parseOperand() throws FlexQueryException {
		// Called on the opening token 4; the range is widened from that token to the closing one,
		// which is then consumed, and reaching the end instead is an error.
		ParseState start = currentToken;
		Expression expr = isString();
		if (currentToken.type == 26) {
			throw unexpectedEnd();
		}
		expr.range.start = start.span.start;
		expr.range.end = currentToken.span.end;
		nextToken();
		return expr;
	}

	// optionally marked subquery
	private Expression parseAlias() throws FlexQueryException {
		Expression expr;
		// A subquery body is a nested list when it opens with token 4, otherwise one assignment;
		// its ReturnStatement is recorded for later type checking.
		if (currentToken.type == 6) {
			ParseState token = currentToken;
			nextToken();
			Expression x = currentToken.type == 4 ? parseOperand()
					: parseAssignment();
			expr = new ReturnStatement(token, x);
			subqueries.add(expr);
		} else
			expr = parseAssignment();
		return expr;
	}

	// assignment to a variable or property
	private Expression parseAssignment() throws FlexQueryException {
		Expression left = parseConditional();
		// Recursing for the right side makes assignment right-associative: in a = b = c, c is
		// bound to b first and that node to a. Only a VariableAssignment or PropertySetNode may
		// stand left of token 15; these are built upstream when a name is followed by token 15.
		if (currentToken.type == 15) {
			if (left instanceof VariableAssignment) {
				nextToken();
				Expression right = parseAssignment();
				((VariableAssignment) left).bindTo(right, params);
			} else if (left instanceof PropertySetNode) {
				ParseState token = currentToken;
				nextToken();
				Expression right = parseAssignment();
				((PropertySetNode) left).assign(right, token);
			} else {
				throw currentToken.unexpectedToken();
			}
		}
		return left;
	}

	// conditional expression
	private Expression parseConditional() throws FlexQueryException {
		Expression condition = parseAndChain();
		// Each branch may be a nested list or any alias-level expression, so conditionals nest
		// inside branches. When token 13 is missing and the input ends, closes or separates, the
		// false value is the null constant.
		if (currentToken.type == 12) {
			ParseState operator = currentToken;
			nextToken();
			Expression valTrue = currentToken.type == 4 ? parseOperand()
					: parseAlias();
			Expression valFalse = null;
			switch (currentToken.type) {
			case 13:
				nextToken();
				if (currentToken.type == 4) {
					valFalse = parseOperand();
				} else {
					valFalse = parseAlias();
				}
				break;
			case 5:
			case 14:
			case 26:
				valFalse = ConstantNode.NULL_CONSTANT;
				break;
			default:
				throw currentToken.unexpectedToken();
			}

			condition = new ConditionalExpression(operator, condition, valTrue,
					valFalse);
		}
		return condition;
	}

	// chain of boolean operands joined by token 24
	private Expression parseAndChain() throws FlexQueryException {
		// Operands come from parseOrChain, so token 25 groups bind tighter; every operand, the
		// first included, must be boolean, and the list is combined with LogicalChain.or. Type
		// errors point at the operator before the bad operand.
		Expression expr = parseOrChain();
		if (currentToken.type == 24) {
			ParseState operator = currentToken;
			if (!expr.isBoolean())
				throw operator.typeError(expr, QueryConstants.BOOLEAN_CLASS);
			Vector exprs = new Vector();
			exprs.add(expr);
			while (true) {
				nextToken();
				expr = parseOrChain();
				if (!expr.isBoolean())
					throw operator.typeError(expr, QueryConstants.BOOLEAN_CLASS);
				exprs.add(expr);
				if (currentToken.type != 24)
					return LogicalChain.or(exprs);
				operator = currentToken;
			}
		}
		return expr;
	}

	// chain of boolean operands joined by token 25
	private Expression parseOrChain() throws FlexQueryException {
		Expression expr = parseComparison();
		// Same scheme over comparisons, combined with LogicalChain.and; three operands joined by
		// two token 25s give one node over all three, not nested pairs.
		if (currentToken.type == 25) {
			ParseState operator = currentToken;
			if (!expr.isBoolean())
				throw operator.typeError(expr, QueryConstants.BOOLEAN_CLASS);
			Vector exprs = new Vector();
			exprs.add(expr);
			while (true) {
				nextToken();
				expr = parseComparison();
				if (!expr.isBoolean())
					throw operator.typeError(expr, QueryConstants.BOOLEAN_CLASS);
				exprs.add(expr);
				if (currentToken.type != 25)
					return LogicalChain.and(exprs);

				operator = currentToken;
			}
		}
		return expr;
	}

	// equality comparison
	private Expression parseComparison() throws FlexQueryException {
		Expression expr;
		// A leading nested list is the whole operand, with no token 22 check after it; otherwise
		// at most one token 22 is consumed, so equalities do not chain at this level.
		if (currentToken.type == 4) {
			expr = parseOperand();
		} else {
			expr = parseAdditive();
			if (currentToken.type == 22) {
				ParseState operator = currentToken;
				nextToken();
				Expression right = parseAdditive();
				expr = Expression.createEquality(operator, expr, right);
			}
		}
		return expr;
	}

	// additive expression
	private Expression parseAdditive() throws FlexQueryException {
		return parseAdditiveTail(isInteger());
	}

	private Expression parseAdditiveTail(Expression left)
			throws FlexQueryException {
		Expression expr;
		ParseState operator = currentToken;
		// Each recursion folds the result so far into the new left operand, making these operators
		// left-associative: a - b - c is (a - b) - c. For token 17 only the left operand decides,
		// so 1 + "x" calls createAddition while "x" + 1 calls createConcatenation.
		switch (currentToken.type) {
		case 17: {
			nextToken();
			Expression right = isInteger();
			if (left.isNumeric())
				expr = Expression.createAddition(operator, left, right);
			else
				expr = Expression.createConcatenation(operator, left, right);
			expr = parseAdditiveTail(expr); // additive
			break;
		}
		case 18: {
			nextToken();
			Expression right = isInteger();
			expr = Expression.createSubtraction(operator, left, right);
			expr = parseAdditiveTail(expr); // additive
			break;
		}
		default:
			expr = left;
			break;
		}
		return expr;
	}

	// multiplicative expression
	private Expression isInteger() throws FlexQueryException {
		// The tail folds left in the same way, so a / b * c is (a / b) * c.
		return parseMultiplicativeTail(parseUnaryPrefix());
	}

	private Expression parseMultiplicativeTail(Expression left)
			throws FlexQueryException {
		Expression expr;
		ParseState operator = currentToken;
		switch (currentToken.type) {
		case 19: { // multiplication
			nextToken();
			expr = parseUnaryPrefix();
			expr = Expression.createMultiplication(operator, left, expr);
			expr = parseMultiplicativeTail(expr); // MULTIPLICATIVE
			break;
		}
		case 20: {
			nextToken();
			expr = parseUnaryPrefix();
			expr = Expression.createDivision(operator, left, expr);
			expr = parseMultiplicativeTail(expr); // MULTIPLICATIVE
			break;
		}
		case 21: {
			nextToken();
			expr = parseUnaryPrefix();
			expr = Expression.createModulo(operator, left, expr);
			expr = parseMultiplicativeTail(expr); // MULTIPLICATIVE
			break;
		}
		default:
			expr = left;
			break;
		}
		return expr;
	}

	private Expression parseUnaryPrefix() throws FlexQueryException {
		Expression expr;
		ParseState operator = currentToken;
		// Each prefix applies to a postfix expression, not another prefix, so two prefixes in a
		// row reach parsePrimary and are rejected unless grouped. Token 17 only requires a numeric
		// operand and stretches its range over the sign.
		switch (currentToken.type) {
		case 17: {
			nextToken();
			expr = parsePostfix();
			if (!expr.isNumeric())
				throw operator.typeError(expr, QueryConstants.NUMBER_CLASS);
			// ignore + prefix
			expr.range.start = operator.span.start;
			break;
		}
		case 18: {
			nextToken();
			expr = parsePostfix();
			expr = Expression.createNegation(operator, expr);
			break;
		}
		case 23: {
			nextToken();
			expr = parsePostfix();
			expr = NotNode.create(operator, expr);
			break;
		}
		default:
			expr = parsePostfix();
			break;
		}
		return expr;
	}

	private Expression parsePostfix() throws FlexQueryException {
		Expression expr = parsePrimary();
		return parsePostfixTail(expr);
	}

	private Expression parsePostfixTail(Expression left)
			throws FlexQueryException {
		Expression expr;
		final ParseState operator;
		// Token 3 must be followed by a name: with token 7 next it is a call whose first argument
		// is the left expression, otherwise a property lookup on the left's result type. Token 9
		// indexes the left and must close with token 10. Both recurse, so chains fold left to
		// right.
		switch (currentToken.type) {
		case 3: {
			operator = currentToken;
			if (nextToken().type != 2)
				throw operator.unexpectedToken();
			Expression member;
			ParseState token = currentToken;
			switch (nextToken().type) {
			case 7:
				member = parseFunctionCall(token, left);
				break;
			default:
				member = createNegation(token, left);
				break;
			}
			expr = parsePostfixTail(member); // postfix
			break;
		}
		case 9: {
			expr = left;
			operator = currentToken;
			nextToken();
			Expression index;
			switch (currentToken.type) {
			case 4:
				index = parseOperand();
				break;
			case 5:
			case 8:
			case 10:
			case 12:
			case 13:
			case 14:
			case 15:
				throw currentToken.unexpectedToken();
			case 26:
				throw unexpectedEnd();
			default:
				index = parseAssignment();
				break;
			}
			if (currentToken.type != 10)
				throw currentToken.expected(']');
			expr = new ArrayElementExpression(expr, index, operator,
					currentToken);
			nextToken();
			expr = parsePostfixTail(expr); // postfix
			break;
		}
		default:
			expr = left;
			break;
		}
		return expr;
	}

	private Expression parsePrimary() throws FlexQueryException {
		Expression expr = null;
		switch (currentToken.type) {
		case 16: // variable
			expr = parseTypedVariable();
			break;
		case 1: // literal
			expr = currentToken.constant;
			nextToken();
			break;
		// Token 7 then a name may start a cast: the lookahead accepts the name then token 8, or
		// tokens 9, 10, 8 for an array type, and casts only when the next token can start an
		// operand. Anything else is a grouped assignment that must close with token 8.
		case 7:
			Endpoint startPos = currentToken.span.start;
			if (nextToken().type == 2) {
				ParseState token = currentToken;
				int cast = -1;
				boolean array = false;
				switch (peekToken(0).type) {
				case 8:
					cast = peekToken(1).type;
					break;
				case 9:
					if (peekToken(1).type == 10
							&& peekToken(2).type == 8) {
						array = true;
						cast = peekToken(3).type;
					}
					break;
				}
				switch (cast) {
				case 2:
				case 23:
				case 17:
				case 18:
				case 1:
				case 7:
				case 16: {
					// Consumes the name; an array form is turned into its array class through a
					// zero-length instance, the closing token is skipped and the operand is parsed
					// at prefix level, so a cast binds tighter than any binary operator.
					nextToken();
					Class type = context.resolveType(token, paramTypes);
					if (array) {
						type = Array.newInstance(type, 0).getClass();
						nextToken(); // [
						nextToken(); // ]
					}
					nextToken(); // )
					expr = new CastExpression(parseUnaryPrefix(), type);
					expr.range.start = startPos;
					expr.range.end = prevToken.span.end;
					return expr;
				}
				}
			}
			// grouping
			expr = parseAssignment();
			if (currentToken.type != 8)
				throw currentToken.expected(')');
			expr.range.start = startPos;
			expr.range.end = currentToken.span.end;
			nextToken();
			break;
		case 2: {
			ParseState token = currentToken;
			// A name directly followed by token 7 is a free call with no caller; otherwise it
			// resolves as a property or a variable.
			switch (nextToken().type) {
			case 7:
				expr = parseFunctionCall(token, null);
				break;
			default:
				expr = parseVariable(token);
				break;
			}
			break;
		}
		case 26:
			throw unexpectedEnd();
		default:
			throw currentToken.unexpectedToken();
		}
		return expr;
	}

	private Expression parseFunctionCall(ParseState token, Expression caller)
			throws FlexQueryException {
		// parseArguments stops on the closing token 8, so the location spans from the name to that
		// token before it is consumed.
		Expression[] args = parseArguments(caller);
		Span location = new Span(token.span.start, currentToken.span.end);
		nextToken();
		FunctionOverload func = context.findFunction(token, args, paramTypes);
		// For each argument whose spec has flag bit 8, subqueries inside its range are checked
		// against the spec type with their own message and removed, so coerceResult does not check
		// them against the query's return type. Argument i matches spec i, with the caller counted
		// as argument 0 for member-style calls.
		if (func.hasOptionalParams) {
			ArgSpec[] argSpecs = func.getParams();
			for (int i = 0; i < argSpecs.length; i++) {
				ArgSpec argSpec = argSpecs[i];
				// arguments passed as in-line queries
				if ((argSpec.flags & 8) != 0) {
					Class argType = argSpec.type;
					Expression arg = args[i];
					// check subquery type and remove
					for (int j = 0; j < subqueries.size();) {
						ReturnStatement subquery = (ReturnStatement) subqueries
								.get(j);
						if (arg.range.contains(subquery.range)) {
							subquery
									.checkReturnType(argType,
											"This subquery must return '%1%' type!\nFound returned type:  %2%");
							subqueries.remove(j);
						} else
							++j;
					}
					Class subQueryType = arg.getResultType();
					// Same null rule as coerceResult: a null type fails only for the simple types.
					boolean inconsistent = QueryTypes.isNullType(subQueryType) ? QueryTypes
							.isSimpleType(argType) : !argType
							.isAssignableFrom(subQueryType);
					if (inconsistent) {
						StringBuffer text = new StringBuffer();
						StringUtils.substitutePlaceholder(text,
								"Wrong function call '%1%'",
								func.getName());
						text.append('\n');
						StringUtils.substitutePlaceholders(text,
								"The subquery in the function parameter must return '%1%' type!\nFound returned type:  %2%",
								QueryTypes.getSimpleTypeName(argType),
								QueryTypes.getSimpleTypeName(subQueryType));
						throw new FlexQueryException(text.toString(), null,
								token.span);
					}
					// simplify composite nodes
					if (arg instanceof CompositeNode) {
						arg = ((CompositeNode) arg).simplify(
								(ExecutionContext) owner, true);
					} else if (arg instanceof ReturnStatement) {
						arg = ((ReturnStatement) arg).expression;
					}
					args[i] = arg;
				}
			}
		}
		FlexQuery query = null;
		try {
			query = func.createQuery(args);
		} catch (FlexQueryException e) {
			throw token.withPosition(e);
		}
		FunctionCallExpression expr = new FunctionCallExpression(location,
				token, query);
		// The call node is bound with the root parser as ExecutionContext, and the bound result is
		// what the tree holds.
		return (Expression) expr.bind((ExecutionContext) owner);
	}

	private Expression[] parseArguments(Expression callerObject)
			throws FlexQueryException {
		// The caller, when present, comes first. Arguments are separated by token 11: a leading,
		// doubled or trailing separator, or two arguments without one, raises an error, and an
		// empty list returns only the caller or an empty array.
		Vector args = new Vector();
		if (callerObject != null)
			args.add(callerObject);
		int index = 0;
		// Skips the opening token 7, so the loop starts on the first argument or the closing token
		// 8.
		nextToken();
		while (currentToken.type != 8) {
			switch (currentToken.type) {
			case 11:
				break;
			case 5:
			case 10:
			case 12:
			case 13:
			case 14:
			case 15:
				throw currentToken.unexpectedToken();
			case 26:
				throw unexpectedEnd();
			default:
				if (index > 0)
					throw prevToken.expected(',');
			}
			while (true) {
				Expression arg;
				switch (currentToken.type) {
				case 4:
					arg = parseOperand();
					break;
				case 8:
				case 11:
					throw currentToken.unexpectedToken();
				default:
					arg = parseAssignment();
					break;
				}
				args.add(arg);
				index++;
				if (currentToken.type == 11)
					nextToken();
				else
					break;
			}
		}
		Expression[] result = new Expression[args.size()];
		result = (Expression[]) args.toArray(result);
		return result;
	}

	private Expression parseVariable(ParseState token) throws FlexQueryException {
		Expression expr;
		// A property found on returnType wins over a variable of the same name. Otherwise a name
		// followed by token 15 declares or reuses a variable through owner, while a plain read
		// must already be in params, either passed in or declared earlier in the text.
		PropertyInfo prop = context.findMethod(token, returnType, paramTypes);
		if (prop != null) {
			if (currentToken.type == 15) {
				expr = new PropertySetNode(null, token, prop);
			} else {
				expr = new PropertyGetNode(null, token, prop);
			}
		} else {
			// check variable
			String name = token.text;
			if (currentToken.type == 15) {
				expr = new VariableAssignment(token, owner
						.getOrCreateParam(name));
			} else if (params.containsKey(name)) {
				expr = new VariableReference(token, (ParameterSlot) params
						.get(name));
			} else {
				throw token.errorAt("Unknown variable/property '%1%'", 3);
			}
		}
		return expr;
	}

	private Expression createNegation(ParseState token, Expression left)
			throws FlexQueryException {
		Expression expr;
		// Looks the member name up against the left expression's result type, and a failure
		// reports that type's class name; token 15 after the name gives a setter node, otherwise a
		// getter node.
		PropertyInfo prop = context.findMethod(token, left.getResultType(),
				paramTypes);
		if (prop == null)
			throw token.errorAt(StringUtils.format(
					"Cannot find a declared property '%1%' compatible with the property owner type:\n%2%",
					token.text, ArrayUtil.className(left.getResultType(),
							true)), 2);
		if (currentToken.type == 15) {
			expr = new PropertySetNode(left, token, prop);
		} else {
			expr = new PropertyGetNode(left, token, prop);
		}
		return expr;
	}

	private Expression parseTypedVariable() throws FlexQueryException {
		Expression expr;
		Class type = null;
		// Called on token 16; an optional type between tokens 7 and 8, with 9 and 10 for an array
		// type, may precede the name. The variable is registered through owner even without
		// assignment, and type stays null when none is given.
		if (nextToken().type == 7) {
			if (nextToken().type != 2)
				throw currentToken.error("Type name expected");
			type = context.resolveType(currentToken, paramTypes);
			if (nextToken().type == 9) {
				if (nextToken().type != 10)
					throw currentToken.expected(']');
				type = Array.newInstance(type, 0).getClass();
				nextToken();
			}
			if (currentToken.type != 8)
				throw currentToken.expected(')');
			nextToken();
		}
		switch (currentToken.type) {
		case 2: {
			expr = new VariableNode(currentToken,
					owner.getOrCreateParam(currentToken.text), type);
			nextToken();
			break;
		}
		case 26:
			throw unexpectedEnd();
		default:
			throw currentToken.error("Variable name expected");
		}
		return expr;
	}

}
