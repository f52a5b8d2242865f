/*
 * Recursive-descent parser that turns the token stream from Tokenizer into an Expression tree, one
 * method per precedence level: parseChain, parseAssignment, parseConditional, parseConcatenation,
 * parseLogicalAnd, parseUnaryNot, parseComparison, parseMultiplicative, parseAdditive,
 * parseUnaryOperand, parsePostfix, parsePrimary. Each level expects currentToken to already hold
 * its first token, and it leaves the first token it did not consume as current for its caller.
 * Names are resolved through the FunctionRegistry as properties or functions, and otherwise as
 * variables in a map shared with every child parser; new variable indexes come from the root
 * parser's counter. Reading a plain variable requires its name to be in that map already, so
 * setDeclaredVariables has to run before parse for declared variables to resolve.
 */
package com.syrenix.parser;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryCompiler;
import com.syrenix.api.flexquery.QueryOptions;

import java.util.HashMap;
import java.util.Vector;

/**
 * Parser of FlexQuery expressions.
 */
class ExpressionParser extends Tokenizer {



	/**
	 * Top-level parser; it is this object itself for a parser built by the protected constructor,
	 * and the passed-in parser for a child, so variable creation and function binding always go
	 * through one object.
	 */
	private ExpressionParser root;

	/**
	 * Looks up properties and functions by token; paramTypes and contextType are passed along with
	 * each lookup.
	 */
	protected FunctionRegistry resolver;
    private Class[] paramTypes;
    private Class contextType;

    // Variable name -> descriptor
    private HashMap variables;

    // Zero-based index of the highest declared variable
    private int variableCount;


    

    /**
     * Builds a top-level parser with its own empty variable map; variableCount stays 0 until
     * setDeclaredVariables runs, so without that call the first created variable gets index 1.
     */
    protected ExpressionParser(FunctionRegistry resolver, Class[] paramTypes, Class contextType) {
		
		
        root = this;
        this.resolver = resolver;
        this.paramTypes = paramTypes;
        this.contextType = contextType;
        this.variables = new HashMap();
    }


    /**
     * Child parser that shares the root's resolver, types and the same variable map object, so
     * variables added through either parser are seen by both.
     */
    ExpressionParser(ExpressionParser root) {
        this.root = root;
        resolver = root.resolver;
        paramTypes = root.paramTypes;
        contextType = root.contextType;
        variables = root.variables;
    }


    final FlexQuery parse(String source) throws FlexQueryException {

        // Resets the tokenizer; the parse is then driven entirely by currentToken and nextToken.
        init(source);

        Expression expr = parseChain();

        // The chain stops at kind 5 or 25, and only 25 is the end the code accepts here, so a
        // kind-5 closing token at top level is reported as unexpected.
        if (currentToken.depth != 25)
            throw currentToken.unexpectedToken();


		// An empty or separator-only source yields a null result, which gets no source text.
		if(expr!=null)expr.source = source;
        return expr;
    }


    // [Variables]
    // -----------

    void setDeclaredVariables(VarSlot[] slots) {
        // Rebuilds the shared map from the slot array; variableCount becomes the highest index of
        // a named slot, or -1 if no slot has a name.
        variables.clear();
        variableCount = - 1;
        // Walks the slots backwards; each named slot keeps its array position as its index, and
        // null or unnamed slots leave gaps.
        for (int i = slots.length; -- i >= 0;) {
            VarSlot slot = slots[i];
            if (slot != null && slot.name != null) {
                variables.put(slot.name, new VarDescriptor(slot, i));
                if (variableCount < i)
                    variableCount = i;
            }
        }
    }


    /**
     * Returns the descriptor for a name, creating one on first use; callers reach it through root
     * so the counter is kept in one object.
     */
    private VarDescriptor getVariable(String name) {
        VarDescriptor var = (VarDescriptor) variables.get(name);
        if (var == null) {
            // With named slots 0 and 2, variableCount is 2, so the first undeclared name gets
            // index 3 and the next one 4.
            var = new VarDescriptor(name, ++ variableCount);
            variables.put(name, var);
        }
        return var;
    }




  

    /**
     * Parses statements separated by kind 13 up to kind 5 or 25, leaving that closing token
     * current; no statement gives null, one gives that expression itself, more give a
     * SequenceExpr.
     */
    private Expression parseChain() throws FlexQueryException {

        SequenceExpr result = new SequenceExpr();

        while (true) {

            // Each pass consumes a token first, so the token current on entry is skipped;
            // parseTerm relies on this to step over its opening kind-4 token.
            switch (nextToken().depth) {


                // Repeated kind-13 tokens are skipped as empty statements.
                case 13:
                    continue;

                case 5:
                    // A kind-5 closing with nothing parsed before it is an error.
                    if (result.size() == 0)
                        throw currentToken.unexpectedToken();
                    break;
                case 25:
                  
                    break;
                default:
                   
                    result.append(parseAssignment());
                    // After a statement only kind 13, 5 or 25 may follow; anything else is
                    // reported as a missing ';' after the previous token.
                    switch (currentToken.depth) {


                        case 13:
                            // This continue restarts the while loop, whose nextToken call consumes
                            // the kind-13 token.
                            continue;

                        case 5:
                        case 25:
                            break;
                        default:
                            throw previousToken.expectedChar(';');
                    }
                    break;
            }
            break;
        }

        switch (result.size()) {
            case 0:
                return null;
            case 1:
                return result.first();
            default:
                return result;
        }
    }


    /**
     * Parses a nested chain that opens with kind 4 and must close with kind 5, then consumes the
     * closing token.
     */
    private Expression parseTerm() throws FlexQueryException {

        // Leading term
        ParseState first = this.currentToken;
        Expression result = this.parseChain();
        // Reaching kind 25 means the kind-4 opener was never closed; this check also runs before
        // the possibly null result is used.
        if (this.currentToken.depth == 25)
            throw this.unexpectedEnd();

        // Position and next token
        result.location.start = first.location.start;
        // The span grows to cover both the opening and the closing token.
        result.location.end = this.currentToken.location.end;
        nextToken();

        return result;
    }


    /**
     * Right-associative: in a = b = c the right side is parsed by a recursive call, so b = c is
     * bound first.
     */
    private Expression parseAssignment() throws FlexQueryException {
        Expression left = parseConditional();
        if (currentToken.depth == 14) {
            // Only variable references and property setters, which parseIdentifier and
            // parseProperty pick when kind 14 follows a name, may take a value; other left sides
            // fail at the kind-14 token.
            if (left instanceof AssignmentQuery) {
                nextToken();
                Expression right = parseAssignment();
                ((AssignmentQuery) left).bind(right, variables);
            }
            else if (left instanceof PropertySetter) {
                // The kind-14 token is kept for the setter's assign call.
                ParseState assignToken = currentToken;
                nextToken();
                Expression right = parseAssignment();
                ((PropertySetter) left).assign(right, assignToken);
            }
            else
                throw currentToken.unexpectedToken();
        }
        return left;
    }


    /**
     * The condition comes from parseConcatenation, so it cannot itself be an assignment, while
     * each branch is parsed by parseAssignment and may nest further conditionals.
     */
    private Expression parseConditional() throws FlexQueryException {
        Expression result = parseConcatenation();
        // Ternary conditional operator
        if (currentToken.depth == 11) {
            Expression condition = result;
            ParseState operation = currentToken;
            nextToken();
            Expression ontrue, onfalse = null;
            // A branch starting with kind 4 is parsed as a nested chain.
            ontrue = currentToken.depth == 4 ? parseTerm() : parseAssignment();
            switch (currentToken.depth) {
                case 12:
                    nextToken();
                    onfalse = currentToken.depth == 4 ? parseTerm() : parseAssignment();
                    break;
                case 5:
                case 13:
                case 25:
                    // Empty else expression
                    com.syrenix.api.util.Endpoint position = currentToken.location.end;
                    // When the kind-12 part is missing, the false branch is a NullExpr with zero
                    // width at the end of the token that follows the true branch.
                    onfalse = new NullExpr(position, position);
                    break;
                default:
                    throw currentToken.unexpectedToken();
            }
            result = new ConditionalQuery(operation, condition, ontrue, onfalse);
        }
        return result;
    }


    /**
     * Collects operands joined by kind 23 into one flat LogicalQuery.or rather than a nested tree;
     * a single operand is returned unchanged.
     */
    private Expression parseConcatenation() throws FlexQueryException {
        // Leading operand
        Expression first = parseLogicalAnd();
        if (currentToken.depth != 23)
            return first;
        // Successive operands
        ParseState operation = currentToken;
        // Each operand is recorded with the token that preceded it, and the first one reuses the
        // first operator token.
        LogicalQuery result = LogicalQuery.or();
        result.addOperand(operation, first);
        do {
            nextToken();
            result.addOperand(operation, parseLogicalAnd());
            if (currentToken.depth != 23)
               break;
            operation = currentToken;
        } while (true);
        return result;
    }


    /**
     * Same scheme as parseConcatenation, but for kind 24 with LogicalQuery.and, so these operands
     * bind tighter than the kind-23 ones.
     */
    private Expression parseLogicalAnd() throws FlexQueryException {
        // Leading operand
        Expression first = parseUnaryNot();
        if (currentToken.depth != 24)
            return first;
        // Successive operands
        ParseState operation = currentToken;
        LogicalQuery result = LogicalQuery.and();
        result.addOperand(operation, first);
        do {
            nextToken();
            result.addOperand(operation, parseUnaryNot());
            if (currentToken.depth != 24)
               break;
            operation = currentToken;
        } while (true);
        return result;
    }


    /**
     * Recursion lets repeated kind-22 prefixes nest, one logical-not per token.
     */
    private Expression parseUnaryNot() throws FlexQueryException {
        Expression result;
        if (currentToken.depth != 22)
            result = parseComparison();
        else {
            ParseState operation = currentToken;
            nextToken();
            result = Expression.createLogicalNot(operation, parseUnaryNot());
        }
        return result;
    }


    /**
     * Builds at most one comparison; in a < b < c the second kind-21 token is left current for the
     * caller.
     */
    private Expression parseComparison() throws FlexQueryException {
        Expression result;
        if (currentToken.depth == 4)
            result = parseTerm();
        else {
            result = parseMultiplicative();
            if (currentToken.depth == 21) {
                ParseState operation = currentToken;
                nextToken();
                result = Expression.createComparison(operation, result, parseMultiplicative());
            }
        }
        return result;
    }


    /**
     * Despite its name, this level builds additions, concatenations and subtractions over operands
     * from parseAdditive.
     */
    private Expression parseMultiplicative() throws FlexQueryException {
        Expression result = parseAdditive();
        return parseMultiplicativeTail(result);
    }


    /**
     * Left-associative through recursion: for a - b - c the first call builds sub(a, b) and passes
     * it back in, so the result is sub(sub(a, b), c).
     */
    private Expression parseMultiplicativeTail(Expression left) throws FlexQueryException {

        ParseState operation = currentToken;

        switch (currentToken.depth) {

            case 16:
                nextToken();
                Expression op2 = parseAdditive();
                Expression result;
                // Kind 16 is numeric addition only when the left operand is floating; otherwise it
                // becomes concatenation.
                if (left.isFloating())
                    result = Expression.createAddition(operation, left, op2);
                else 
					result = Expression.createConcatenation(operation, left, op2);
                left = parseMultiplicativeTail(result);
                break;

            case 17:
                nextToken();
                left = parseMultiplicativeTail(Expression.createSubtraction(operation, left, parseAdditive()));
                break;
        }
        return left;
    }


    /**
     * Despite its name, this level builds the tighter multiplication, division and modulo
     * operations.
     */
    private Expression parseAdditive() throws FlexQueryException {
        Expression result = parseUnaryOperand();
        return parseAdditiveTail(result);
    }


    private Expression parseAdditiveTail(Expression left) throws FlexQueryException {

        ParseState operation = currentToken;

        switch (currentToken.depth) {

            case 18:
                nextToken();
                // Same left-folding recursion as parseMultiplicativeTail, so a * b / c becomes
                // div(mul(a, b), c).
                left = parseAdditiveTail(Expression.createMultiplication(operation, left, parseUnaryOperand()));
                break;

            case 19:
                nextToken();
                left = parseAdditiveTail(Expression.createDivision(operation, left, parseUnaryOperand()));
                break;

            case 20:
                nextToken();
                left = parseAdditiveTail(Expression.createModulo(operation, left, parseUnaryOperand()));
                break;
        }
        return left;
    }


    private Expression parseUnaryOperand() throws FlexQueryException {
        ParseState operation = currentToken;
        Expression result;

        switch (currentToken.depth) {

            case 16:
                // Skip unary plus operator
                nextToken();
                result = parsePostfix();
                if (result.invalid)
                    result = null; // Errors found
                else {
                    // Unary plus adds no node: it only checks the operand is floating and extends
                    // its span to the operator.
                    if (!result.isFloating())
                        throw operation.incompatibleType(result, QueryOptions.NUMBER_TYPE);
                    // Set operator position
                    result.location.start = operation.location.start;
                }
                break;

            case 17:
                nextToken();
                // Unary minus wraps only a postfix operand, so -a * b negates a before
                // multiplying.
                result = Expression.createNegation(operation, parsePostfix());
                break;

            default:
                result = parsePostfix();
        }
        return result;
    }


    private Expression parsePostfix() throws FlexQueryException {
        Expression result = parsePrimary();
        return parseIndexTail(result);
    }


    /**
     * Applies member access (kind 3 then a name) and indexing (kind 8 … kind 9) repeatedly, so
     * a.b[c].d() is built from left to right.
     */
    private Expression parseIndexTail(Expression array) throws FlexQueryException {
        ParseState operation = currentToken;
        switch (currentToken.depth) {
            case 3:
                if (nextToken().depth != 2)
                    throw operation.unexpectedToken();
                ParseState nameToken = currentToken;
                Expression member;
                switch (nextToken().depth) {
                    case 6:
                        // A name followed by kind 6 is a method-style call whose receiver becomes
                        // the first argument.
                        member = buildFunctionCall(nameToken, array);
                        break;
                    default:
                        member = parseProperty(nameToken, array);
                }
                array = parseIndexTail(member);
                break;
            case 8:
                Expression memberExpr = array, indexExpr;
                ParseState brace = currentToken; // Position
                nextToken();
                // An index that starts with kind 4 is a nested chain; closing, separator and
                // assignment-related kinds cannot start an index.
                switch (currentToken.depth) {
                    case 4:
                        indexExpr = parseTerm();
                        break;
                    // Error
                    case 5:
                    case 7:
                    case 9:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        throw currentToken.unexpectedToken();
                    case 25:
                        throw unexpectedEnd();

                    default:
                        indexExpr = parseAssignment(); // Any expression
                }
                if (currentToken.depth != 9)
                    throw currentToken.expectedChar(']');
                ArrayAccess indexer = new ArrayAccess(memberExpr, indexExpr, brace, currentToken);
                // The closing token is stored in the ArrayAccess before being consumed.
                nextToken();
                // Successive array elements expression
                array = parseIndexTail(indexer);
                break;
        }
        return array;
    }


    private Expression parsePrimary() throws FlexQueryException {
        Expression result = null;

        switch (currentToken.depth) {

            case 1:
                // Kind 1 tokens already carry a ready-made node built by the tokenizer.
                result = currentToken.lastNode;
                nextToken();
                break;

            case 2:
                ParseState identifier = currentToken;
                switch (nextToken().depth) {
                    case 6:
                        result = buildFunctionCall(identifier, null);
                        break;
                    default:
                        result = parseIdentifier(identifier);
                }
                break;

            // Kind 6 wraps any expression, assignments included, and must close with kind 7.
            case 6:
                com.syrenix.api.util.Endpoint braceLocation = currentToken.location.start;
                nextToken();
                // Continue to parse any valid expression
                result = parseAssignment();
                if (currentToken.depth != 7)
                    throw currentToken.expectedChar(')');
                // Append parentheses to the expression source position
                result.location.start = braceLocation;
                // The span is widened to include both parentheses.
                result.location.end = currentToken.location.end;
                nextToken();
                break;

            case 15:
                switch (nextToken().depth) {
                    case 2:
                        // A kind-15 prefix names a variable directly and creates it through root
                        // if it is unknown, unlike a bare name read in parseIdentifier.
                        result = new VariableQuery(currentToken, root.getVariable(currentToken.text));
                        nextToken();
                        break;
                    case 25:
                        throw unexpectedEnd();
                    default:
                        throw currentToken.createError("Variable name expected");
                }
                break;

            case 25:
                throw unexpectedEnd();
            default:
                throw currentToken.unexpectedToken();
        }
        return result;
    }


    // [Functions]
    // -----------


    private Expression buildFunctionCall(ParseState identifier, Expression related) throws FlexQueryException {

    	 // parseArguments returns with the closing kind-7 token current, whose end closes the
    	 // call's span.
    	 Expression[] args = parseArguments(related);

        // Source range of the whole call
        com.syrenix.api.util.Span resultLocation = new com.syrenix.api.util.Span(identifier.location.start, currentToken.location.end);

        // Skip )
        nextToken();

        // Call function resolver
        FlexQuery call = null;
        try {
            // Resolver errors are re-thrown at the function name's position.
            call = resolver.resolveFunction(identifier, paramTypes, args);
        }
        catch (FlexQueryException e) {
            // Report the error at the function name
            throw identifier.withLocation(e);
        }

        Expression result = new FunctionCall(resultLocation, identifier, call);
        // The cast needs the root parser's runtime class to implement QueryCompiler.
        result.bind((QueryCompiler) root);
        return result;
    }



    /**
     * Returns the argument expressions in order, with the receiver of a member call first when one
     * is given; it consumes the opening token and stops with the kind-7 closing token current.
     */
    private Expression[] parseArguments(Expression related) throws FlexQueryException {

		
        Vector args = new Vector();
        
		if (related != null)
            args.add(related); // Add related element as the first one argument

        int count = 0; // Parsed

        // Skip (
        nextToken();
        // For f(a, b): a is parsed, kind 10 is consumed, b is parsed, then kind 7 ends both loops
        // with count 2.
        while (currentToken.depth != 7) {
            switch (currentToken.depth) {
                case 5:
                case 9:
                case 11:
                case 12:
                case 13:
                case 14:
                    throw currentToken.unexpectedToken();

                // A leading kind 10 falls through to the inner loop, which rejects it as an empty
                // argument.
                case 10:
                    break;

                case 25: 
				
					throw unexpectedEnd();

                default:
                    // Reaching here with count > 0 means two arguments were not separated, so a
                    // ',' is reported missing.
                    if (count > 0) {
                        throw previousToken.expectedChar(',');
                    }
                    break;
            }

            while (true) {

                // Parse
                Expression expr = null;
                switch (currentToken.depth) {
                    case 4:
                        expr = parseTerm();
                        break;
                    case 7:
                    // Kind 7 here follows a kind 10, so a trailing separator fails, as does a
                    // doubled one.
                    case 10: // Empty argument
                        throw currentToken.unexpectedToken();
                    default:
                        expr = parseAssignment();
                        break;
                }
            
			
				args.add(expr);

                count ++;

                // Only a kind-10 token continues the inner loop.
                if (currentToken.depth != 10)
                    break;
                nextToken();
            }
        }
        Expression[] result = new Expression[args.size()];
        return (Expression[]) args.toArray(result);
    }

    // Resolve symbolic name
    private Expression parseIdentifier(ParseState token) throws FlexQueryException {

		 // A property on contextType takes priority over a variable of the same name.
		 PropertyInfo p = resolver.findProperty(token, contextType, paramTypes);
        
		Expression result;
        // Both property nodes get a null instance, so the property is read from the context rather
        // than from a receiver.
        if (p != null) {
            // Property found: produce getter or setter call
            if (currentToken.depth == 14) // Property assignment
                result = new PropertySetter(null, token, p);
            else
                result = new PropertyGetter(null, token, p);
        }
        else {
            // Produce variable access expression
            String name = token.text;
            // Assignment creates the variable if needed, so the first assignment declares it.
            if (currentToken.depth == 14) // Variable assignment
                result = new AssignmentQuery(token, root.getVariable(name));
            else {
                // Reading requires the name to be known already, from setDeclaredVariables or from
                // an earlier assignment or kind-15 reference in the same map.
                if (!variables.containsKey(name))

                    throw token.createError("Unknown variable '%1%'");
                VarDescriptor var = (VarDescriptor) variables.get(name);
				
                result = new VariableExpr(token, var);
            }
        }
        return result;
    }

    /**
     * Resolves a member name against the static result type of the receiver expression.
     */
    private Expression parseProperty(ParseState memberToken, Expression instance)
    throws FlexQueryException {

		
		
        PropertyInfo p = resolver.findProperty(memberToken, instance.getResultType(), paramTypes);
		

        // No compatible property is an error naming both the member and the owner's class.
        if (p == null) {

            String message = com.syrenix.ui.StringUtils.format(
				"Cannot find a declared property '%1%' compatible with the property owner type:\n'%2%'",
															memberToken.text, com.syrenix.ui.ArrayUtil.className(instance.getResultType(), true));

            // Reported at the member token's position within the current source.
            throw new FlexQueryException(message, this.source, memberToken.location);
        }

        // Produce getter or setter
        if (currentToken.depth == 14) // Property assignment
            return new PropertySetter(instance, memberToken, p);
        else
            return new PropertyGetter(instance, memberToken, p);
    }

}
