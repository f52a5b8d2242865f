/*
 * Factory for model elements, with one accessor per element kind from paragraphs and sections
 * through controls, frames, style sheets and styles. forElement takes an owner and returns the
 * BodyElement for it; PanelControl's constructor calls it with itself and keeps the result as its
 * body.
 */
package com.syrenix.element;

/**
 * The abstract modifiers here are redundant, because interface methods are implicitly public and
 * abstract.
 */
public abstract interface ModelSource
{
  public abstract ParagraphElement getParagraph();

  public abstract SectionBlock getSectionBlock();

  public abstract ForEachElement getForEach();

  public abstract ScopeElement getScope();

  public abstract CallStockSection getStockSection();

  public abstract CallTemplate getCallTemplate();

  /**
   * Creates the body for the given owner. PanelControl passes itself here from inside its constructor,
   * so the owner is not fully built yet.
   */
  public abstract BodyElement forElement(Copyable target);

  public abstract ControlGroup getControlGroup();

  public abstract FontElement getFont();

  public abstract VerticalSpacer getSpacer();

  public abstract DataSourceElement getDataSource();

  public abstract LabelControl getLabel();

  public abstract DelimiterControl getDelimiter();

  public abstract ImageControl getImage();

  public abstract PanelControl getPanel();

  public abstract SsCallControl getSsCall();

  public abstract TemplateCallControl getTemplateCall();

  public abstract IncludeTextControl getIncludeText();

  public abstract TemplateParameter getParameter();

  public abstract NamedValue getNamedValue();

  public abstract HtmlTarget getHtmlTarget();

  public abstract ElementBase getElementBase();

  public abstract DocHyperlink getDocHyperlink();

  public abstract FrameSet getFrameSet();

  public abstract FrameElement getFrame();

  public abstract StyleSheet getStyleSheet();

  public abstract TemplateComponent getTemplateComponent();

  public abstract Style getStyle();
}
