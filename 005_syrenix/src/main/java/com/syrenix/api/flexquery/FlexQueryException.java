package com.syrenix.api.flexquery;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.util.Span;
import com.syrenix.app.StringUtil;

/**
 * Exception thrown by FlexQuery expressions.
 */

public class FlexQueryException extends SyreNixException
{
  public static final int ERROR_SYNTAX = 1;
  public static final int ERROR_ARGUMENT = 2;
  public static final int ERROR_TYPE = 3;
  public static final int ERROR_EVALUATION = 4;

  public String expression = null; //the FlexQuery expression in error
  /**
   * When set, getMessage puts it in front of the message and appendIndented prints it in place of
   * the default label. GeneratorException fills it from its detail text.
   */
  public String context = null;
  public Span location = null;
  /**
   * Stays 0 unless given to a constructor or copied from a nested FlexQueryException.
   */
  public int position = 0;
  public FlexQuery query = null; //the FlexQuery in error

  /** creates an empty exception  */
  
  protected FlexQueryException() { }

  /** creates an exception with the given message  */
  
  public FlexQueryException(String message) { super(message); }

  /**
   * creates an exception with the given message and given source location
   */
  
  public FlexQueryException(String message, Span location) {
    super(message); this.location = location;
  }

  /**
   * creates an exception with the given message, FlexQuery expression and
   * source location
   */
  
  public FlexQueryException(String message, String expression, Span location) {
    super(message); this.expression = expression; this.location = location;
  }


  /**
   * creates an exception with the given message, FlexQuery expression,
   * source location and position
   */
  
  public FlexQueryException(String message, String expression,
                           Span location, int position) {
    super(message); this.expression = expression; this.location = location;
    this.position = position;
  }

  /**
   * creates an exception with the given message, FlexQuery expression,
   * source location and cause
   */
  
  public FlexQueryException(String message, String expression,
                           Span location, Throwable cause) {
    super(message, cause); this.expression = expression; this.location = location;
  }

  /** creates a nested exception (for the given cause) */
  
  public FlexQueryException(String message, SyreNixException cause)
  {
    super(message, cause);

    //copy the details and position from a nested FlexQueryException

    if (cause instanceof FlexQueryException) {
      FlexQueryException qe = (FlexQueryException)cause;
      details.clear();
      details.addAll(qe.details);
      details.add(message);
      position = qe.position;
    }
  }

  /**
   * creates a nested exception (for the given cause) with given source location
   * and FlexQuery expression
   */
  
  public FlexQueryException(String message, String expression,
                           Span location, SyreNixException cause)
  {
    // Details and position come from the cause first. Expression and location are then set from
    // the arguments, not inherited from the cause.
    this(message, cause);
    this.expression = expression;
    this.location = location;
  }

  /**
   * creates an exception for the given cause, query and expression
   */
  
  public FlexQueryException(SyreNixException cause, FlexQuery query,
                           String expression)
  {
    super(cause);
    this.query = query;
    this.expression = expression;
  }

  /** creates an exception from the given cause within the given location */
  
  public FlexQueryException(SyreNixException cause, Span location)
  {
    super(cause);
    this.location = location;
  }

  /** returns the header of the exception description */
  
  @Override
  public String getHeader() { return "FlexQuery Exception:"; }

  /** returns an exception description */
  
  @Override
  public String getMessage() {
    // Example: context "Filter" and message "bad type" give "Filter:\nbad type".
    return context!=null? context+":\n"+super.getMessage(): super.getMessage();
  }

  /**
   * appends the full exception description
   */
  
  @Override
  public void appendMessages(StringBuffer sb)
  {
    super.appendMessages(sb);
    if (context!=null) sb.append('\n').append(context);
  }

  /** appends the message with the given amount of indentation */
  
  @Override
  public void appendIndented(StringBuffer sb, int indent)
  {
    super.appendIndented(sb, indent);

    // Layout for indent 3: a rule "---", then the context or the default label with a colon,
    // another rule, then the trimmed expression.
    if (StringUtil.isNotEmpty(expression)) {
      String prf = StringUtil.repeat('-',indent);
      // When nothing has been written yet, a leading rule is added so the block does not start
      // with the label.
      if (sb.length()==0) sb.append('\n').append(prf);
      sb.append('\n')
        .append(context!=null? context: "When processing expression")
        .append(':');
      sb.append('\n').append(prf);
      sb.append('\n').append(expression.trim());
    }
  }


}
