package com.syrenix.engine;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Yields one value once; reset makes it available again. A null value is returned as is.
 */
public final class SingleValueEnumeration implements Enumeration {
  private Object value;
  private boolean has;


  public SingleValueEnumeration( Object value) {
    this.value = value;
    has = true;
  }


  // Makes the enumeration return the given value once more

  public void reset( Object value) {
    this.value = value;
    has = true;
  }


  public boolean hasMoreElements() {
    return has;
  }

  
  public Object nextElement() {
    if( has) {
      has = false;
      return value;
    }

    // Thrown on a second call made without reset.
    throw new NoSuchElementException();
  }


} // end of SingleValueEnumeration class
