/*
 * Unchecked exception that carries an Engine and a numeric code for ErrorCodeDialog to choose its
 * text; isFatal is true only for codes -5 and -1.
 */
package com.syrenix.ui;

public final class ErrorCodeException extends RuntimeException
{
  Engine owner;
  int code;

  ErrorCodeException(Engine owner, int code)
  {
    this.owner = owner;
    this.code = code;
  }
  
  ErrorCodeException(Engine owner, int code, String message)
  {
    super(message);
    this.owner = owner;
    this.code = code;
  }

  public boolean isFatal()
  {
    switch (code)
    {
      case -5:
      case -1:
        return true;
        
      default:
        return false;
    }
  }
}
