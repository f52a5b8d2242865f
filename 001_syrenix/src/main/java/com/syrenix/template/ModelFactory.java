package com.syrenix.template;

import com.syrenix.element.ParamEntry;

/**
 * Supplies the element models a template is built from. createWrapper binds a new text model to
 * the given context.
 */
public interface ModelFactory {

    TextItem createVariable();

    ColorBox createImage();

    ScaleItem createRange();

    FileUrlItem createQuery();

    ReferenceElement createBox();

    ScopeFilter createFrame();

    Section createWriter();

    Spacer createAsNode();

    StockSection2 createZone();

    Paragraph createLabel();

    ListItem createTable();

    DocHyperlink createSwitch();

    ImageElement createBuilder();

    FormattedTextModel createMap();

    ElementIterator createKeyword();

    GridItem createUnit();

    DelimiterControl createOption();

    ParamEntry createSpan();

    Theme createTheme();

    FlaggedName createSlot();

    Frame2 createGroup();

    Marker createMarker();

    Entry createEntry();

    TemplateCallControl createCell();

    SequenceControl createSequence();

    Style createPart();

    TextModel createWrapper(TemplateContext ctx);
}
