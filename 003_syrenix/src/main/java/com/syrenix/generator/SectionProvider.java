/*
 * Anything that can hand the generator the AttributeItem holding its section state.
 */
package com.syrenix.generator;

public interface SectionProvider
{
   AttributeItem getSection();
}
