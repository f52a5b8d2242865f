/*
 * Adds a DSM-specific header and a recoverable flag, which starts true and is not changed in this
 * class.
 */
package com.syrenix.api.dsm;

import com.syrenix.api.SyreNixException;

/**
 * The exception thrown by DSM drivers.
 */

public
class DSMException extends SyreNixException
{
 private boolean recoverable = true;


 public DSMException( String msg ) { super( msg ); }

 public DSMException( String msg, Throwable wrappedEx )
 {
  super( msg, wrappedEx );
 }

 public DSMException( String msg, SyreNixException sampleEx )
 {
  super( msg, sampleEx );
  // When wrapping another DSMException, the order becomes msg then nested exception, so this
  // message prints first; other SyreNixExceptions keep the inherited nested-then-msg order.
  if( sampleEx instanceof DSMException )
  {
   details.clear();
   details.add( msg );
   details.add( sampleEx );
  }
 }

 public DSMException( Throwable wrappedEx ) { super( wrappedEx ); }

 public boolean isRecoverable() { return recoverable; }

 public String getHeader() { return "DSM Driver Exception:"; }

}
