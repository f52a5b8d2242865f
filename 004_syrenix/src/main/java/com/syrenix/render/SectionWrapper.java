/*
 * Wraps a GeneratorTarget as a Target whose getKind() always reports 0.
 */
package com.syrenix.render;

public final class SectionWrapper
    extends
        Target
{

  public GeneratorTarget generator;


  public SectionWrapper( GeneratorTarget generator )
  { this.generator = generator; }

  public int getKind(){ return 0; }


} // end of class SectionWrapper
