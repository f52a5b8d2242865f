package com.syrenix.api.flexquery;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.util.Span;
import com.syrenix.ui.StringUtils;

/**
 * Exception thrown by this package.
 */
public class FlexQueryException extends SyreNixException
{
   /**
    * Error category codes; this class itself never stores or reads them.
    */
   public static final int PARSE_ERROR = 1;
   public static final int NAME_ERROR = 2;
   public static final int TYPE_ERROR = 3;
   public static final int RUNTIME_ERROR = 4;

   
   /**
    * FlexQuery expression that caused this exception to be generated.
    */
   public String expression = null;

   /**
    * Label prefixed to the message and shown before the expression.
    */
   public String label = null;

   /**
    * Location of the FlexQuery expression.
    */
   public Span source = null;
   
   /**
    * Position in the query expression where this exception was generated.
    */
   public int position = 0;

   
   /**
    * Query being evaluated when this exception was generated.
    */
   public FlexQuery query = null;

   
   /**
    * Create a new FlexQueryException without a message.
    */
   protected FlexQueryException()
   {   
   }
   
   
   /**
    * Create a new FlexQueryException with the following message.
    *
    * @param message message text
    */
   public FlexQueryException(String message)
   {
      super(message);
   }

   
   /**
    * Create a new FlexQueryException with the following message.
    *
    * @param message message text
    * @param source document descriptor
    */
   public FlexQueryException(String message, Span source)
   {
      super(message);
      this.source = source;
   }

   
   /**
    * Create a new FlexQueryException for an expression.
    *
    * @param message message text
    * @param expression FlexQuery expression text
    * @param source document descriptor
    */
   public FlexQueryException(String message, String expression, Span source)
   {
      super(message);
      
      this.expression = expression;
      this.source = source;
   }
   
   
   /**
    * Create a new FlexQueryException for an expression at a position.
    *
    * @param message message text
    * @param expression FlexQuery expression text
    * @param source document descriptor
    * @param position offset at which the error occurred.
    */
   public FlexQueryException(String message, String expression, 
                             Span source, int position)
   {
      super(message);
      
      this.expression = expression;
      this.source = source;
      this.position = position;
   }
   
   
   /**
    * Create a new FlexQueryException with a root cause.
    *
    * @param message message text
    * @param expression FlexQuery expression text
    * @param source document descriptor
    * @param cause root cause
    */
   public FlexQueryException(String message, String expression, 
                             Span source, Throwable cause)
   {
      super(message, cause);
      
      this.expression = expression;
      this.source = source;
   }

   
   /**
    * Create a new FlexQueryException with a root cause.
    *
    * @param message message text
    * @param cause root cause
    */
   public FlexQueryException(String message, SyreNixException cause)
   {
      super(message, cause);
      
      // Only a FlexQueryException cause has its messages merged; for any other cause, only the
      // superclass constructor runs.
      if( cause instanceof FlexQueryException ) 
      {
         FlexQueryException fqe = (FlexQueryException) cause;
         // take over the cause's messages and append this one
         messages.clear();
         messages.addAll(fqe.messages);
         
         messages.add(message);
	 // Keeps the offset of the innermost failure, since the wrapping exception has no position of
	 // its own.
	 position = fqe.position;
      }
   }

   
   /**
    * Create a new FlexQueryException with a root cause.
    *
    * @param message message text
    * @param expression FlexQuery expression text
    * @param source document descriptor
    * @param cause root cause
    */
   public FlexQueryException(String message, String expression, 
                             Span source, SyreNixException cause)
   {
      // Merging of messages and position happens first; expression and source are then set here,
      // because the merge does not copy them from the cause.
      this(message, cause);
      this.expression = expression;
      this.source = source;
   }

   
   /**
    * Create a new FlexQueryException with a root cause.
    *
    * @param cause root cause
    * @param query query that caused this exception.
    * @param expression FlexQuery expression text
    */
   public FlexQueryException(SyreNixException cause, FlexQuery query, 
                             String expression)
   {
      super(cause);
      this.query = query;
      this.expression = expression;
   }   
   

   /**
    * Create a new FlexQueryException with a root cause.
    *
    * @param cause root cause
    * @param source document descriptor
    */
   public FlexQueryException(SyreNixException cause, Span source)
   {
      super(cause);
      this.source = source;
   }   
   

   /**
    * Header message detailing the exception.
    *
    * @return header message
    */
   public String getHeader()
   {
      return "FlexQuery Exception:";
   }
   
   
   /**
    * Return detailed message describing this exception.
    *
    * @return message
    */
   public String getMessage()
   {
      // A label, when set, goes on its own line before the base message: label "Arg" with message
      // "bad" gives "Arg:\nbad".
      return label != null
         ? (label + ":\n" + super.getMessage())
         : super.getMessage();
   }

   
   /**
    * Collect exception's messages into a single StringBuffer.
    *
    * @param sb a StringBuffer instance
    */
   public void appendMessages(StringBuffer sb)
   {
      super.appendMessages(sb);
      // The label is appended after the inherited messages, not before them.
      if( label != null )
         sb.append('\n').append(label);      
   }
   
   
   /**
    * Append extended message information to the given StringBuffer,
    * followed by the expression if there is one.
    *
    * @param sb a StringBuffer instance
    * @param extent length of the dash separator line.
    */
   public void appendIndented(StringBuffer sb, int extent)
   {
      super.appendIndented(sb, extent);
         
      // The expression block is added only when the expression has non-whitespace text.
      if( StringUtils.isNotBlank(expression) )
      {
	 String dashes = StringUtils.repeat('-', extent);
	 // A leading dash line is written only when the superclass wrote nothing, so the block always
	 // opens with a separator; extent 5 gives "-----".
	 if( sb.length() == 0 )
	    sb.append('\n').append(dashes);
	 
	 sb.append('\n').append(label != null ? label : "When processing expression").append(':');
	 sb.append('\n').append(dashes);
	 // Trimmed so leading and trailing whitespace does not shift the text under the header.
	 sb.append('\n').append(expression.trim());
      }
   }
}
