package com.syrenix.compiler;

/**
 * Holds the Class object of this class.
 */
public final class NullType
 {
  /**
   * Constructor.
   */
  public NullType()
   {
    // Has no state; an instance is created only so that 'type' can take its class.
    return;
   }

  /**
   * Class of this type.
   */
  public static final Class type = new NullType().getClass();

  /**
   * The same class under the name most callers use.
   */
  public static final Class TYPE = type;

  /**
   * The same class as the type of a date or time style given as a null literal.
   */
  public static final Class DateStyle = type;

 }
