/*
 * Lets callers reach the BindingContext body owned by a template element.
 */
package com.syrenix.generator;

public interface BodyHolder
{
  BindingContext getBody();
}
