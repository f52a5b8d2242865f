package com.syrenix.parser;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.util.Span;
import com.syrenix.ui.StringUtils;
import java.lang.reflect.Array;

/**
 *   An array access expression.
 */
final class ArrayAccess extends Expression
{
   private Expression arrayOperand;
   private Expression indexOperand;
   private Class componentType;
   
   /**
    *  Initializes this expression with specified operands and relative location 
    *  in the mapping text.
    *  @param arrayOperand an expression encoding the array operand of the access
    *  @param indexOperand an expression encoding the index operand of the access
    *  @param openPos position of the open square bracket ('[')
    *  @param closePos position of the close square bracket (']')
    *  @throws FlexQueryException on found incompatibility of the operands with the
    *  array access operation
    */  
   ArrayAccess(Expression arrayOperand, Expression indexOperand, 
         ParseState openPos, ParseState closePos) throws FlexQueryException
   {
      // Spans from the start of the array operand to the closing bracket.
      super(arrayOperand.location.start, closePos.location.end);
      
      Class arrayType = arrayOperand.getResultType();
      
      // The array type is checked once at parse time, before any evaluation.
      if (!arrayType.isArray()) 
      {
         throw new FlexQueryException(
            StringUtils.format("Array required.\nFound type: %1%",
                               TypeNames.simpleTypeName(arrayType)), 
            openPos.getSourceName(), arrayOperand.location);
      }
      
      // Any numeric index type is accepted; at evaluation it is truncated by intValue(), so 2.9
      // reads element 2.
      if (!indexOperand.isFloating()) 
      {
         throw new FlexQueryException(
            StringUtils.format("Incompatible array index type.\n"+
                               "Found '%1%', required '%2%'",
                               TypeNames.simpleTypeName(indexOperand.getResultType()),
                               TypeNames.simpleTypeName(INTEGER)),
            openPos.getSourceName(), 
            new Span(openPos.location.start, closePos.location.end));
      }
      this.arrayOperand = arrayOperand;
      this.indexOperand = indexOperand;
      
      // The result type of the access is the array's component type.
      componentType = arrayType.getComponentType();
   }
   
/**
   @see FlexQuery#getResultType()
   */
   public Class getResultType() { return componentType; }
   
   /** 
    *  Evaluates array access for the current parsing position.
    *  @return the object stored at specified array component, or null if the
    *  array is null or the index is out of range
    */
   public Object evaluate(ExecutionContext compiler) throws SyreNixException
   {
      Object array = arrayOperand.evaluate(compiler);
      int index = ((Number)indexOperand.evaluate(compiler)).intValue();
      
      // A null array or an index outside 0..length-1 yields null instead of an exception; for
      // example, index -1 or 3 on a 3-element array.
      return array != null && index >= 0 && index < Array.getLength(array) ? 
             Array.get(array, index) : null;          
   }
}
