/*
 * Parses FlexQuery source text into an Expression tree by recursive descent. Each parseX method
 * handles one precedence level and calls the next tighter one: assignment, conditional, or, and,
 * not, comparison, additive, multiplicative, unary, postfix, primary. Every method is entered with
 * its first token current and returns with the token after its construct current; the shared
 * currentToken and nextToken come from VariableScope. declareArguments must run before parse so
 * that query parameters occupy slots first. Implicit variables then get the following slot indexes
 * from the variables map, which inner parsers share.
 */
package com.syrenix.compiler;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.TypeCodes;
import com.syrenix.api.util.Endpoint;
import com.syrenix.api.util.Span;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.util.HashMap;
import java.util.Vector;

/*
  Recursive-descent parser of FlexQuery expressions.
 */
class FlexQueryParser extends VariableScope {

  /**
   * Resolves function calls and property names; inner parsers use the same instance.
   */
  protected ContextBase functions;  
  private Class[] paramTypes;
  private Class returnType;
  private HashMap variables;
  /**
   * Highest slot index handed out so far; each new implicit variable takes the next index.
   */
  private int maxSlotIndex;



  
  protected FlexQueryParser(ContextBase functions, Class[] parameterTypes, Class returnType)
  {
    // The top-level parser is its own scanner, and an inner parser points scanner at its outer
    // parser. Because slotFor and call compilation go through scanner, they act on the outer
    // parser's scope.
    this.scanner = this;
    this.functions = functions;
    this.paramTypes = parameterTypes;
    this.returnType = returnType;
    
    this.variables = new HashMap();
  }
  
  
  
  /** Constructs `Inner parser' child in existing (outer) scope */
  FlexQueryParser(FlexQueryParser outer)
  {
    this.scanner = outer;
    this.functions = outer.functions;
    this.paramTypes = outer.paramTypes;
    this.returnType = outer.returnType;
    
    // The map is shared, not copied, so a variable created by an inner parser is visible to its
    // outer parser and the reverse.
    this.variables = outer.variables;
  }
  
  
  
  final FlexQuery parse(String source) throws FlexQueryException
  {
    setText(source);
    Expression expression = parseStatements();
    // All input must be consumed. For example, in "a; }" parseStatements stops at the '}', and it
    // is reported here.
    if (currentToken.mode != 25)  // end of text
      throw currentToken.unexpected();
    
    // Source that is empty or contains only ';' gives null, which is returned as it is.
    if (expression != null)
      expression.sourceText = source;
    return expression;
  }
  
  
  
  final void declareArguments(NamedValue[] parameters)
  {
    variables.clear();
    // Starting at -1 means that with no named parameters the first implicit variable gets slot 0.
    maxSlotIndex = -1;

    VariableSlot slot;
    NamedValue parameter;
    // Slot indexes equal array positions, so a null entry or a null name still reserves its index:
    // for [x, null, y], x gets 0, y gets 2 and the next implicit variable gets 3. Because the loop
    // runs backwards, a duplicated name ends up bound to its earliest position.
    for (int i = parameters.length; --i >= 0;)
      if ((parameter = parameters[i]) != null && parameter.name != null)
      {
        slot = new VariableSlot(parameter, i);
        variables.put(parameter.name, slot);
        if (maxSlotIndex < i) maxSlotIndex = i;
      }
  }
  
  
  
  private VariableSlot slotFor(String varName)
  {
    VariableSlot slot = (VariableSlot)variables.get(varName);
    if (slot == null)
    {
      // An unknown name gets a fresh slot immediately, so a later lookup of the same name returns
      // this same slot.
      slot = new VariableSlot(varName, ++maxSlotIndex);
      variables.put(varName, slot);
    }
    return slot;
  }
  
  

  private Expression parseStatements() throws FlexQueryException
  {
    ExpressionBuilder statements = new ExpressionBuilder();
    for (;;)
    {
      switch (nextToken().mode) {
      case 5:  // '}'
        // This '}' check lets parseBracketed use the same loop for blocks: a '}' ends a block, but
        // a block that opens with '}' or holds only ';' is rejected.
        if (statements.size() == 0)  //* leading `}' is illegal 
          throw currentToken.unexpected();
        break;
      
      case 13: continue;  // ';'
      
      case 25:  // end of text
        break;
      
      default:  /* an expression ... */
        statements.add(parseAssignment());
        switch (currentToken.mode) {
        case 5:
        case 25:
          break;  //* ... followed by a termination symbol
        case 13:
          // Resumes the outer loop, whose nextToken() skips the ';'.
          continue;
        default:
          throw currentToken.expected(';');
        }
        break;
      }
      
      // Reached once a terminator is seen: no statements give null, one gives the bare expression,
      // and several give the builder as a sequence.
      switch (statements.size()) {
      case 0:  return null;
      case 1:  return statements.first();
      default: return statements;
      }
    }
  }
  
  
  
  private Expression parseBracketed() throws FlexQueryException
  {
    ParseContext inner = currentToken;
    Expression result = parseStatements();
    // End of text means the block was never closed with '}'.
    if (currentToken.mode == 25)
      throw unexpectedEnd();
    
    // result is non-null here, because an empty block throws at its '}' and an unclosed block
    // throws above. Its location is widened to cover both delimiters before the closing token is
    // skipped.
    result.location.start = inner.location.start;
    result.location.end = currentToken.location.end;
    nextToken();
    return result;
  }  
  
  
  /**
    * <pre>
    *
    * Expression
    *   := Conditional
    *   |  Variable = Expression
    *   |  PropertyName = Expression
    *
    * </pre>
    */
  private Expression parseAssignment()
  throws FlexQueryException
  {
    Expression expression = parseConditional();
    if (currentToken.mode == 14)  // '='
    {
      if (expression instanceof VariableAssignment)
      {
        nextToken();
        // Recursing through parseAssignment makes assignment right-associative, so "a = b = 1"
        // binds b first.
        Expression value = parseAssignment();
        ((VariableAssignment)expression).bindValue(value, variables);
      }
      else
      if (expression instanceof PropertyWriter)
      {
        ParseContext operator = currentToken;
        nextToken();
        Expression value = parseAssignment();
        ((PropertyWriter)expression).assign(value, operator);
      }
      else
        throw currentToken.unexpected();
    }
    
    return expression;
  }  

  
  

  private Expression parseConditional()
  throws FlexQueryException
  {
    Expression condition = parseOr();
    if (currentToken.mode == 11)  // '?'
    {
      ParseContext operator = currentToken;
      Expression operand1, operand2;
      
      nextToken();
      
      // A branch whose first token is mode 4 is parsed as a block by parseBracketed, so a branch
      // can hold several statements.
      if (currentToken.mode == 4)
        operand1 = parseBracketed();
      else
        operand1 = parseAssignment();
      
      switch (currentToken.mode)
      {
      /* missing `:' part gives an empty expression:
       */
      case 5:
      case 25:
      case 13:
        // For example, in "c ? x = 1;" the else branch is an empty expression of zero width placed
        // at the end of the ';' token.
        operand2 = new EmptyExpression(
                         currentToken.location.end, currentToken.location.end);
        break;
      /* full `?:' syntax:
       */
      case 12:
        nextToken();
        if (currentToken.mode == 4)
          operand2 = parseBracketed();
        else
          operand2 = parseAssignment();
        
        break;
      
      default:
        throw currentToken.unexpected();
      }
      
      condition = new ConditionalNode(
                        operator, condition, operand1, operand2);
    }

    return condition;
  }  
  

  
/*
  Or
    := Expression
    |  Or '|' Expression
 */
  private Expression parseOr() throws FlexQueryException
  {
    Expression operand1 = parseAnd();
    if (currentToken.mode == 23)
    {
      ParseContext operator = currentToken;
      // A chain such as a|b|c becomes one node with three operands rather than nested nodes. Each
      // operand is type-checked against the operator token that precedes it, and the first operand
      // is checked against the first '|'.
      LogicalExpression or = LogicalExpression.createOr();
      or.addOperand(operator, operand1);
      for (;;)
      {
        nextToken();
        or.addOperand(operator, parseAnd());
        if (currentToken.mode != 23)
          break;
        
        operator = currentToken;
      }
      
      return or;
    }
    else
      return operand1;
  }

  
  
/*
  And
    := Expression
    |  And '&' Expression
 */
  private Expression parseAnd() throws FlexQueryException
  {
    Expression operand1 = parseNot();
    if (currentToken.mode == 24)
    {
      ParseContext operator = currentToken;
      LogicalExpression and = LogicalExpression.createAnd();
      // Built like parseOr: a&b&c is one node with three operands.
      for (and.addOperand(operator, operand1);;)
      {
        nextToken();
        and.addOperand(operator, parseNot());
        if (currentToken.mode != 24)
          break;
        
        operator = currentToken;
      }
      
      return and;
    }
    else
      return operand1;
  }
  
  
  
  private Expression parseNot() throws FlexQueryException
  {
    if (currentToken.mode == 22)  // '!'
    {
      ParseContext operator = currentToken;
      
      nextToken();
      // Recursing lets "!!x" parse as two nested negations.
      return Expression.negateBoolean(operator, parseNot());
    }
    else
      return parseComparison();
  }
  
  

/*
  Comparison
    := Expression
    |  Expression RelationalOperator Expression 
    |  '{' Statements '}'
*/
  private Expression parseComparison() throws FlexQueryException
  {
    Expression result;
    ParseContext operator;
    
    if (currentToken.mode == 4)
      result = parseBracketed();
    else
    {
      result = parseAdditive();
      // Only one relational operator is consumed, so in "a < b < c" the second '<' is left for a
      // caller, which then reports it.
      if (currentToken.mode == 21)  // relational operator
      {
        operator = currentToken;
        nextToken();
        result = Expression.createBinary(operator, result, parseAdditive());
      }
    }
    
    return result;
  }
  
  
/*
  AdditiveExpression
    := Expression
    |  Expression '+' Expression
    |  Expression '-' Expression
 */
  private Expression parseAdditive() throws FlexQueryException
  {
    return parseAdditiveTail(parseMultiplicative());
  }
    
  
  private Expression parseAdditiveTail(Expression operand1)
  throws FlexQueryException
  {
    ParseContext operator;
    Expression operand2;
    
    switch ((operator = currentToken).mode)
    {
    case 16:  // '+'
      nextToken();
      operand2 = parseMultiplicative();
      // The left operand alone decides: a numeric left side gives addition, any other left side
      // gives concatenation, so "n: " + 1 concatenates.
      operand1 = (operand1.isNumeric() ?   //* numeric or concatenating addition
                    Expression.add(operator, operand1, operand2) : 
                    Expression.concatenate(operator, operand1, operand2)); 
      // The combined node is passed back in as the new left operand, which makes the operators
      // left-associative: a - b - c is (a - b) - c.
      operand1 = parseAdditiveTail(operand1);
      break;
      
    case 17:  // '-'
      nextToken();
      operand2 = parseMultiplicative();
      operand1 = Expression.subtract(operator, operand1, operand2);
      operand1 = parseAdditiveTail(operand1);
      break;
    }
    
    return operand1;
  }
  
  
  
/*
  MultiplicativeExpression
    := Expression
    |  Expression '*' Expression
    |  Expression '/' Expression
    |  Expression '%' Expression
 */
  private Expression parseMultiplicative() throws FlexQueryException
  {
    return parseMultiplicativeTail(parseUnary());
  }
    
  
  private Expression parseMultiplicativeTail(Expression operand1)
  throws FlexQueryException
  {
    ParseContext operator;
    
    switch ((operator = currentToken).mode)
    {
    case 18:  // '*'
      nextToken();
      operand1 = Expression.multiply(operator, operand1, parseUnary());
      // Same left-associative folding as parseAdditiveTail: a / b * c is (a / b) * c.
      operand1 = parseMultiplicativeTail(operand1);
      break;
      
    case 19:  // '/'
      nextToken();
      operand1 = Expression.divide(operator, operand1, parseUnary());
      operand1 = parseMultiplicativeTail(operand1);
      break;
      
    case 20:  // '%'
      nextToken();
      operand1 = Expression.modulo(operator, operand1, parseUnary());
      operand1 = parseMultiplicativeTail(operand1);
      break;
    }
    
    return operand1;
  }
  
  
/*
  UnaryExpression
    := Expression
    |  '+' Expression
    |  '-' Expression
 */
  private Expression parseUnary() throws FlexQueryException
  {
    ParseContext operator;
    Expression operand;
    
    switch ((operator = currentToken).mode)
    {
    case 16:  // '+'
      nextToken();
      // Unary '+' builds no node; it only checks that the operand is numeric and widens the
      // operand's location to include the sign. An operand already marked failed makes the result
      // null.
      if ((operand = parsePostfix()).failed)
        operand = null;  //* operand already failed
      else
      if (operand.isNumeric())
        operand.location.start = operator.location.start;
      else
        throw operator.typeMismatch(operand, TypeCodes.NUMBER_TYPE);
        
      return operand;
      
    case 17:  // '-'
      nextToken();
      // The operand is parsed by parsePostfix, not parseUnary, so "-a[0]" negates the element, and
      // "--x" fails because parsePrimary rejects the second '-'.
      operand = parsePostfix();
      operand = Expression.negate(operator, operand);
      return operand;
      
    default:
      return parsePostfix();
    }
  }
  
  
/* 
  PostfixExpression  
    := Primary
    |  PostfixExpression '.' Name
    |  PostfixExpression '.' Name '(' Arguments ')'
    |  PostfixExpression '[' Expression ']'
 */
  private Expression parsePostfix() throws FlexQueryException
  {
    return parseAccessTail(parsePrimary());
  }
  
  
  private Expression parseAccessTail(Expression operand)
  throws FlexQueryException 
  {
    ParseContext operator;
    Expression index;
    
    switch ((operator = currentToken).mode)
    {
    case 3:  // '.'
      // A '.' must be followed by a name; otherwise the error is placed on the dot.
      if (nextToken().mode != 2)
        throw operator.unexpected();
      
      ParseContext name = currentToken;
      Expression member;
      switch (nextToken().mode)
      {
      case 6:  /* method call on the owner */
        member = buildFunctionCall(name, operand);
        break;
        
      default:  /* property of the owner */
        member = parsePropertyAccess(name, operand);
        break;
      }
      // Recursing on the new member handles chains such as a.b.c() and a.b[0].
      operand = parseAccessTail(member);
      break;
      
    case 8:  // '['
      nextToken();
      switch (currentToken.mode)
      {
      case 4:
        index = parseBracketed();
        break;
        
      case 5:
      case 7:
      case 9:
      case 11:
      case 12:
      case 13:
      case 14:
        // These tokens cannot begin an index expression, so "a[]" and "a[)" are rejected at once.
        throw currentToken.unexpected();
        
      case 25:
        throw unexpectedEnd();
        
      default:
        index = parseAssignment();
        break;
      }
      
      if (currentToken.mode != 9)
        throw currentToken.expected(']');
      
      // Built before nextToken() so the closing bracket token still supplies the end of its
      // location.
      Expression access = new ArrayAccess(operand, index, operator, currentToken);
      nextToken();
      operand = parseAccessTail(access); //* possible chained accesses a[0][1] etc  
      break;
    }
    
    return operand;
  }
  
  
  
/*
  Primary
    := '(' Expression ')'
    |  Variable
    |  var Name
    |  Name
    |  Name '(' Arguments ')'
    |  Constant
*/
  private Expression parsePrimary() throws FlexQueryException
  {
    Expression result;
    ParseContext operator;
    Endpoint openParenLocation;
    
    switch (currentToken.mode)
    {
    case 6:  // '('
      openParenLocation = currentToken.location.start;
      nextToken();
      result = parseAssignment();
      if (currentToken.mode != 7)
        throw currentToken.expected(')');
      // The parentheses become part of the inner expression's range instead of producing a node of
      // their own.
      result.location.start = openParenLocation; //* include parenthesis as source range
      result.location.end = currentToken.location.end;
      nextToken();
      break;
      
    case 2:  // name
      operator = currentToken;
      // A name followed directly by '(' is a call with no owner; any other next token makes it a
      // property or variable reference, decided by parseIdentifier.
      switch (nextToken().mode)
      {
      case 6: /* Function call */
        result = buildFunctionCall(operator, null);
        return result;
      
      default: /* Identifier: variable name or property */
        result = parseIdentifier(operator);
        return result;
      }
      
    case 1:  // constant
      // A constant token carries a node that is already built, which is used as it is.
      result = currentToken.node;
      nextToken();
      break;
     
    case 15:  /* Optional variable declaration */
      switch (nextToken().mode)
      {
      case 2:
        // "var n" reserves or reuses the slot for n; the token after the name is current on
        // return.
        result = new VariableDeclaration(currentToken, scanner.slotFor(currentToken.tokenText));
        nextToken();
        return result;
        
      case 25:
        throw unexpectedEnd();
        
      default:
        throw currentToken.error("Variable name expected");
      }

    case 25:
      throw unexpectedEnd();
    
    default:
      throw currentToken.unexpected();
    }
    
    return result;
  }
  


  private Expression buildFunctionCall(ParseContext functionDefinition,
                                       Expression owner)
  throws FlexQueryException
  {
    // parseArguments returns with ')' current, so that token still supplies the end of the call's
    // range.
    Expression[] arguments = parseArguments(owner);
    
    // Captured before nextToken() moves past the closing ')'.
    Span arguments_location = new Span(functionDefinition.location.start,
                                         currentToken.location.end);
    nextToken();  //* past parseArguments() closing `)' 
    
    FlexQuery function;
    try {
      function = functions.callFunction(functionDefinition, paramTypes, arguments);
    }
    catch (FlexQueryException fault) {
      // Resolution errors are relocated to the function-name token so they point at the call in
      // the source.
      throw functionDefinition.locate(fault);
    }
    
    Expression result = new FunctionCall(arguments_location, functionDefinition, function); 
    
    //* give the call access to the parser's scope
    result.compile((ExecutionContext)scanner);
    
    return result;
  }  


  
  /**
   * Called with '(' current and returns with ')' current. In obj.method(...) calls, owner is
   * the owner; it becomes the first argument but is not counted in argumentsCount. A leading
   * comma, or a trailing comma as in f(a,), is rejected.
   */
  private Expression[] parseArguments(Expression owner)
  throws FlexQueryException
  {
    Vector arguments = new Vector();
    if (owner != null)
      arguments.add(owner);  /* `obj.method(' case */

    int argumentsCount = 0;
    Expression argument;
    // The loop runs until ')' is current. A ',' with no argument before it falls into the inner
    // loop and is rejected there. After an argument that is not followed by ',', any token other
    // than ')' reaches the default case with argumentsCount > 0 and reports a missing comma; for
    // example "f(a b)" fails at b.
    for (nextToken(); currentToken.mode != 7;)
    {
      switch (currentToken.mode)
      {
      case 10:  // ','
        break;
        
      case 5:
      case 9:
      case 11:
      case 12:
      case 13:
      case 14:
        throw currentToken.unexpected();
        
      case 25:
        throw unexpectedEnd();
                
      default:
        if (argumentsCount > 0)
          throw currentToken.expected(',');
      }
      
      for (;;)
      {
        switch (currentToken.mode)
        {
        case 4:
          argument = parseBracketed();
          break;
          
        case 7:
        case 10:
          throw currentToken.unexpected();
                        
        default:
          argument = parseAssignment();
          break;
        }
        
        arguments.add(argument);
        ++argumentsCount;
        
        // A comma is consumed and the next argument is parsed immediately, so "f(a,)" reaches ')'
        // inside this loop and is rejected.
        if (currentToken.mode == 10)
          nextToken();
        else
          break;
      }
    }
    
    Expression[] a = (Expression[])arguments.toArray(new Expression[arguments.size()]) ;
    return a;
  }  

  
  
  private Expression parseIdentifier(ParseContext name)
  throws FlexQueryException
  {
    // The name is first looked up as a property of returnType, so a property takes precedence over
    // a variable of the same name.
    PropertyInfo property = functions.findMethod(name, returnType, paramTypes);
    Expression result;
    if (property != null)
    {
      if (currentToken.mode == 14)
        result = new PropertyWriter(null, name, property);
      else
        result = new PropertyReader(null, name, property);
    }
    else
    {
      String varName = name.tokenText;
      // Assigning to an unknown name declares it implicitly through slotFor, but reading a name
      // that has never been declared or assigned is an error.
      if (currentToken.mode == 14)
        result = new VariableAssignment(name, scanner.slotFor(varName));
      else
      if (variables.containsKey(varName))
        result = new VariableExpression(name, (VariableSlot)variables.get(varName));
      else
        throw name.errorAt("Unknown variable '%1%'", 1);
    }

    return result;
  }
  
  
  
  private Expression parsePropertyAccess(ParseContext name, Expression owner)
  throws FlexQueryException
  {
    // Properties after a '.' are looked up on the owner's result type, not on the query's return
    // type.
    PropertyInfo property = functions.findMethod(name, owner.getResultType(), paramTypes);
    if (property == null)
    {
      String msg = StringUtils.format("Cannot find a declared property '%1%' compatible with " +
                          "the property owner type:\n'%2%'", 
                            name.tokenText, ArrayUtil.className(owner.getResultType(), true)); 
    
      throw new FlexQueryException(msg, text, name.location, 3);
    }
    
    Expression result;
    if (currentToken.mode == 14)
      result = new PropertyWriter(owner, name, property);
    else
      result = new PropertyReader(owner, name, property);
    return result;
  }
  
}
