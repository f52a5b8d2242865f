/*
 * Factory contract with one creation method per template model type. createWrapper is the only
 * method that takes an argument, a TemplateContext. FormattedTextModel calls it with itself and
 * keeps the returned Area as its delegate, so any implementation decides how those delegates are
 * built.
 */
package com.syrenix.template;

import com.syrenix.element.ParamEntry;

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

    HtmlTarget createTheme();

    StyleSheet createSlot();

    FrameElement createGroup();

    Style createMarker();

    FlaggedName createEntry();

    TemplateCallControl createCell();

    UrlHyperlink createSequence();

    FrameSet createPart();

    Area createWrapper(TemplateContext ctx);
}
