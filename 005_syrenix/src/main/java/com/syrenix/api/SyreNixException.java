/*
 * Builds an exception whose text comes from an ordered `details` list of message strings and
 * nested SyreNixExceptions. The constructors seed that list, and wrapping another SyreNixException
 * stores it as a nested entry and takes over its `cause`. getMessageText renders the list flat.
 * getIndentedMessage, which toString uses, puts a dash line after each nested block. getRootCause
 * searches the nested entries for one whose root has a template.
 */
package com.syrenix.api;

import com.syrenix.api.template.TemplateReference;
import com.syrenix.app.StringUtil;

import java.util.Vector;

/**
 * A common ancestor for all other SyreNix exception classes.
 */

public
class SyreNixException extends Exception
{
 /**
  * Holds either message Strings or nested SyreNixExceptions; every message method walks it in
  * order.
  */
 protected Vector details = null;
 /**
  * The wrapped throwable returned by getWrappedThrowable; the SyreNixException-wrapping
  * constructors copy it from the wrapped exception rather than pointing at that exception.
  */
 protected Throwable cause = null;

 /**
  * Leaves `details` null, so a subclass using this constructor must fill it before any message
  * method or getRootCause runs.
  */
 protected SyreNixException() { }

 public SyreNixException( String msg )
 {
  super( msg );
  details = new Vector();
  details.add( msg );
 }

 public SyreNixException( Throwable wrappedEx )
 {
  // wrappedEx must be non-null; its toString text becomes both the message and the only detail.
  super( wrappedEx.toString() );
  details = new Vector();
  details.add( getMessage() );
  cause = wrappedEx;
 }

 public SyreNixException( SyreNixException sampleEx )
 {
  super( sampleEx.getMessage() );
  details = new Vector();
  // The exception itself is stored, not its text, so its messages are rendered by recursion.
  details.add( sampleEx );
  cause = sampleEx.cause;
 }

 public SyreNixException( String msg, Throwable wrappedEx )
 {
  // For msg "Load failed" and a wrapped exception the message is "Load failed" plus a newline plus
  // the wrapped toString; a null wrapped exception gives msg alone.
  super( wrappedEx != null ? msg + '\n' + wrappedEx.toString() : msg );
  details = new Vector();
  details.add( getMessage() );
  cause = wrappedEx;
 }

 public SyreNixException( String msg, SyreNixException sampleEx )
 {
  super( msg + '\n' + sampleEx.getMessage() );
  details = new Vector();
  // The nested exception goes in before msg, so rendered text lists the inner messages first.
  details.add( sampleEx );
  details.add( msg );
  cause = sampleEx.cause;
 }


 public String getHeader() { return "SyreNix Exception:"; }
 public TemplateReference getTemplate() { return null; }

 /**
  * Depth-first over nested entries; returns the first nested root whose getTemplate is non-null,
  * otherwise this exception.
  */
 public SyreNixException getRootCause()
 {
  for( int i=0; i < details.size(); i++ )
  {
   Object detail = details.get(i);
   if( detail instanceof SyreNixException )
   {
    SyreNixException dex = (SyreNixException)detail;
    SyreNixException root = dex.getRootCause();
    if( root.getTemplate() != null )
     return root;
   }
  }
  return this;
 }


 /**
  * Returns an additional detail text appended after the messages
  * of this exception, or null.
  */
 public String getDetailText() { return null; }


 public void appendMessages( StringBuffer chain )
 {
  SyreNixException subex;
  Object detail;
  
  for( int i=0; i < details.size(); i++ )
  {
   detail = details.get(i);
   if( detail instanceof SyreNixException )
   {
    subex = (SyreNixException)detail;
    subex.appendMessages( chain );
    String details = subex.getDetailText();
    if( details != null )
     chain.append( '\n' ).append( details );
   }
   else
   {
    // The newline is added only to a non-empty buffer, so the text never starts with a blank line.
    if( chain.length() > 0 )
     chain.append( '\n' );
    chain.append( detail.toString() );
   }
  }
 } // appendMessages()


 public String getMessageText()
 {
  StringBuffer chain = new StringBuffer();
  appendMessages( chain );
  return chain.toString();
 }


 /**
  * Example with details [nested("A"), "B"] and size 3: "A", then a newline, "---", a newline and
  * "B".
  */
 public void appendIndented( StringBuffer chain, int size )
 {
  Object detail;
  SyreNixException subex = null;
  for( int i=0; i < details.size(); i++ )
  {
   detail = details.get(i);
   if( chain.length() > 0 )
    chain.append( '\n' );
   if( detail instanceof SyreNixException )
   {
    subex = (SyreNixException)detail;
    subex.appendIndented( chain, size );
   }
   else
   {
    if( subex != null )
    {
     StringUtil.appendRepeated( chain, '-', size );
     chain.append( '\n' );
     subex = null;
    }
    chain.append( detail.toString() );
   }
  }
 } 


 public String getIndentedMessage( int size )
 {
  StringBuffer chain = new StringBuffer();
  appendIndented( chain, size );
  return chain.toString();
 }


 public Throwable getWrappedThrowable() { return cause; }


 public String toString()
 {
  // Uses 80-character dash separators.
  return getHeader() + '\n' + getIndentedMessage( 80 );
 }


} // class SyreNixException
