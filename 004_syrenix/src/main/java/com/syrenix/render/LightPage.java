/*
 * A call-template control that also exposes a section. The constructor builds an
 * AlternativeFormulaExpression from the generator, this control, and an OutputGenerator over this
 * control's settings.
 */
package com.syrenix.render;

//-------------------------------------------------------------------------------------------------
public final class LightPage extends com.syrenix.element.CallTemplateControl implements Sectioned {
//-------------------------------------------------------------------------------------------------
  private AlternativeFormulaExpression section;
//-------------------------------------------------------------------------------------------------
  public LightPage(final AbstractGenerator thiz) {
    section = new AlternativeFormulaExpression(thiz, this, new OutputGenerator(getSettings(), thiz));
  }
//-------------------------------------------------------------------------------------------------
  public ElementQueryBase getSection() {
    return section;
  }
//-------------------------------------------------------------------------------------------------
  public void resolve() throws com.syrenix.api.SyreNixException {
    // Resolving happens once, and later calls return at once. The section is prepared only after
    // the base control has resolved.
    if (isResolved()) return;
    super.resolve();
    section.prepare();
  }
//-------------------------------------------------------------------------------------------------
}
//-------------------------------------------------------------------------------------------------
