package com.syrenix.api.generator;

/**
 * This interface represents targets of hypertext links.
 */

public interface GOMHyperTarget
{

  /**
   * The interface declares no methods; this constant is its only member.
   */
  public static final Class CLASS = GOMHyperTarget.class;

}
