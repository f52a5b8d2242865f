/*
 * Target of kind 1 that holds a trimmed text; the constructor requires non-null text.
 */
package com.syrenix.generator;

public final class TextTarget extends Target
{
  public String text;

  public TextTarget(String text)
  {
    this.text = text.trim();
  }

  public int getKind()
  {
    return 1;
  }
}
