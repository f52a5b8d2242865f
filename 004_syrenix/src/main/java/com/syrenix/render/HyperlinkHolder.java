/*
 * A Selector that can also be given an output ElementQueryBase and report whether it is empty.
 */
package com.syrenix.render;

import com.syrenix.api.generator.GeneratorException;

public interface HyperlinkHolder extends Selector
{
   void setOutput(ElementQueryBase target) throws GeneratorException;
   
   boolean isEmpty();
}
