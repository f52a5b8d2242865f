package com.syrenix.api;

import com.syrenix.api.template.TemplateReference;
import com.syrenix.ui.StringUtils;

import java.util.Vector;

/**
 *  SyreNix/API generic exception.
 *
 */
public class SyrenixException extends java.lang.Exception{
      
     // The list of individual exception messages (treated as a tree of nested exceptions)
     protected Vector messages = new Vector(); // Element=String or SyrenixException

     // Transparent support for some low-level exceptions
     protected Throwable originalCause = null;
	   
	 /** 
	  * Create the SyreNix/API exception.
	  * @param message The text of general exception message.
	  */	
     public SyrenixException(String message){
        super(message);
    	messages.add(message);
     }
	 
     /**
      * originalCause must not be null: its toString() becomes the message, so a null argument
      * throws NullPointerException.
      */
     public SyrenixException(Throwable originalCause){
        super(originalCause.toString());
    	messages.add(getMessage());
    	this.originalCause = originalCause;
     }

    /**
     * The nested exception is the only entry, so rendering shows exactly its messages. Copying
     * originalCause keeps getWrappedThrowable pointing at the innermost low-level cause.
     */
    public SyrenixException(SyrenixException ee){
       super(ee.getMessage());
       messages.add(ee);
       originalCause = ee.originalCause;
   }
	 
	 /** 
      * Create the SyreNix/API exception.
	  *
	  * @param message The text of general exception message.
	  * @param originalCause The nested exception.
	 */
     public SyrenixException(String message, Throwable originalCause){
        // Unlike the Throwable-only constructor, a null cause is accepted here and yields the
        // plain message. Otherwise the stored line is "message\ncauseText".
        super(originalCause != null ? message+'\n'+originalCause.toString() : message);
    	messages.add(getMessage());
    	this.originalCause = originalCause;
    }
   	
	 /** 
      * Create the SyreNix/API exception.
	  *
	  * @param message A custom message describing the context of exception occured.
	  * @param ee The nested SyrenixException
	 */
     public SyrenixException(String message, SyrenixException ee){
    	// ee must not be null. The nested exception goes in before the own message, so rendering
    	// lists the inner messages first and this context line last.
    	super(message + '\n' + ee.getMessage());
    	messages.add(ee);
    	messages.add(message);
    	originalCause = ee.originalCause;
    }

	/**
	* Gets the short header for this exception type.
	* The detailed error messages will be appended after it in the string representation returned by <code>toString()</code>.
	*
	* @return String : "SyreNix Exception:"
    */
	public String  getHeader(){
		  // Subclasses override this; DSMException returns its own header, which toString then
		  // uses.
		  return "SyreNix Exception:";
	}

	  /**
	   * Gets the template where the error occurred.
	   *
	   * @return <code>null</code> if there was no template involved in the error.
	  */
	  public TemplateReference getTemplate(){
		  // The base returns null, so getRootCause falls back to this exception unless a subclass
		  // overrides getTemplate.
		  return null;
	  }

	  /**
	   * Returns the "root cause" exception in the tree of nested exceptions.
	   * It is the first root cause of a nested exception with a non-null <code>getTemplate()</code>.
	   * If no such exception in the tree, it is the exception itself.
	  */
	  public SyrenixException  getRootCause(){
	      // Depth-first search: the first nested branch whose root has a template wins, and later
	      // entries are not examined.
	      for(int idx=0; idx<messages.size(); idx++){
	         Object message = messages.get(idx);
	     	 if(message instanceof SyrenixException){
		         SyrenixException nested = (SyrenixException)message;
	    	     SyrenixException root = nested.getRootCause();
	        	 if(root.getTemplate() != null) return root;
		     }
	    }
	    return this;
	  }

	  /**
	   * Returns the additional help information about this exception, if available.
	   * @return String String with additional help information. null if none.
	  */
	  public String  getHelpText(){
		  return null;
	  }

	  /**
		* Appends all messages, including those of nested exceptions, to the specified <code>StringBuffer</code>,
		* each on a separate line.
		*/
	  public void appendMessages(StringBuffer toBuffer){
	     for(int idx=0; idx<messages.size(); idx++){
	         Object message = messages.get(idx);
	     	 if(message instanceof SyrenixException) ((SyrenixException)message).appendMessages(toBuffer);
	     	 else{
	     	   // Newlines go only between lines. An empty buffer gets no leading newline, but a
	     	   // caller's non-empty buffer gets one before the first message.
	     	   if(toBuffer.length() > 0) toBuffer.append('\n');
	     	   toBuffer.append(message.toString());
	     	 }
		}
	  }

	  /**
	  * Gets all causing error messages description for this exception.
	  * @return String that consists of all concatenated causing error messages,
	  *  each on separate line of text.
	  */
	  public String  getFullMessage(){
	  	 StringBuffer msg = new StringBuffer();
		 appendMessages(msg);
	     return msg.toString();
	  }

	  /**
		* Appends all messages, including those of nested exceptions, to the specified <code>StringBuffer</code>,
		* each on a separate line. A message that follows a nested exception is preceded
		* by a separator line made of <code>indent</code> '-' characters.
		*/
      public void appendIndentedMessages(StringBuffer toBuffer, int indent) {
         // Non-null only while the previous entry was a nested exception. It makes the dash
         // separator appear once, between a nested block and the text after it.
         SyrenixException lastStrongDelimiter = null;
         for(int idx=0; idx<messages.size(); idx++){
	         Object message = messages.get(idx);
     	     if(toBuffer.length() > 0) toBuffer.append('\n');
	     	 if(message instanceof SyrenixException){ // nested exception 
                lastStrongDelimiter = (SyrenixException)message;
             	lastStrongDelimiter.appendIndentedMessages(toBuffer, indent);
	     	 }else{ // the text of error message - separated from a preceding nested exception
                 if(lastStrongDelimiter != null) {
                    StringUtils.appendRepeated(toBuffer, '-', indent);
                    toBuffer.append('\n');
                    lastStrongDelimiter = null;
                 }
	     	     toBuffer.append(message.toString());
		     }
	      }
      }

      /**
      * Gets the message description for this exception with nested exception messages separated.
      * @param visibleIndent The length of the separator line.
      * @return String that consists of all concatenated causing error messages,
      *  each on separate line of text.
      */
      public String  getIndentedMessage(int visibleIndent){
        StringBuffer msg = new StringBuffer();
        appendIndentedMessages(msg, visibleIndent);
        return msg.toString();
      }

      /**
      * Returns the wrapped Throwable, to make the SyreNix exception transparent.
      * @return The orginal "cause" of the exception.
      */
      public Throwable getWrappedThrowable(){
         return originalCause;
      }

	 /**
	 * Gets the string representation of this SyreNix/API exception.
     *
	 * @return String starting with the exception “header”,
	 *  which is then followed by the detailed exception messages, each on a new line of text.
	 */
     public String toString(){
         // 80 is the separator length. For ("Load failed", nested "bad tag") the body is "bad
         // tag", then 80 dashes, then "Load failed", each on its own line.
         return getHeader() + "\n" + getIndentedMessage(80);
     }
 }
