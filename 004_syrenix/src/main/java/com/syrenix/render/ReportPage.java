/*
 * A section element that serves as both Sectioned and Selector. getSection returns its
 * ExpressionWrapper, while matches, applyFlag and countMatches pass straight to the
 * OutputGenerator. resolve prepares the section, marks it conditional and only then makes it the
 * generator's output. Selector calls made before resolve therefore reach an OutputGenerator that
 * this class has not yet given an output.
 */
package com.syrenix.render;

//-------------------------------------------------------------------------------------------------
public final class ReportPage extends com.syrenix.element.SectionElement implements Sectioned, Selector {
//-------------------------------------------------------------------------------------------------
   private ExpressionWrapper section;
   private OutputGenerator subs;
//-------------------------------------------------------------------------------------------------
  public ReportPage(final AbstractGenerator thiz) {
    // Both helpers are bound to the same generator. subs is built from the section model at
    // construction time, before resolve() runs.
    section = new ExpressionWrapper(thiz, this);
    subs = new OutputGenerator(getSectionModel(),thiz);
  }
//-------------------------------------------------------------------------------------------------
  public ElementQueryBase getSection() { return section; }
//-------------------------------------------------------------------------------------------------
  public void resolve() throws com.syrenix.api.SyreNixException {
    if (isResolved()) return;
    if (isVisible()) return;
    super.resolve();
    // The section is prepared and marked conditional before it is handed to subs, so subs only
    // ever receives it in that state.
    section.prepare();
    section.conditional = true;
    subs.setOutput(section);
  }
//-------------------------------------------------------------------------------------------------
  public boolean matches(final QueryContext x)
    throws com.syrenix.api.generator.GeneratorException
  {
    // Each selector method returns whatever subs returns, exceptions included.
    return subs.matches(x);
  }
//-------------------------------------------------------------------------------------------------
  public boolean applyFlag(QueryContext t, boolean b)
    throws com.syrenix.api.generator.GeneratorException
  {
    return subs.applyFlag(t, b);
  }
//-------------------------------------------------------------------------------------------------
  public int countMatches(final QueryContext t)
    throws com.syrenix.api.generator.GeneratorException
  {
    return subs.countMatches(t);
  }
//-------------------------------------------------------------------------------------------------
}
//-------------------------------------------------------------------------------------------------
