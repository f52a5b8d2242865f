package com.syrenix.element;

/**
 * Section calls createStyle from its constructor with itself as context, before its table and list
 * property groups are added.
 */
public interface StyleSource
{
	AreaElement createStyle (TemplateParseContext ctxt);

	FieldBinding getKeepRules ();
	ImageControl getBreaks ();
	ControlElement getSpacing ();

	AreaBlock getFont ();
	NamedFlags getEffects ();
	RepeatSection getColor ();

	Style getStyleProps2 ();
	FrameContainer getStyleProps2a ();

	FrameElement getSize ();
	SectionElement getShading ();
	AttributeSelector getFill ();

	TextElement getBorder ();
	DocLinkElement getVisibility ();

	ForEachNode getHyphenation ();

	AreaSection getPageSetup ();

	FileLinkElement getPosition ();

	ParamsTable getIndent ();

	TabStopsElement getTabs ();
	StyleSheet getLists ();
	TemplateParameter getNumbering ();

	ParamEntry getTextFlow ();
	UrlLinkElement getRuns (); 

	Section getOutline ();

	StockSectionCall getHeader ();
	CallTemplateControl getFooter ();

	HyperTarget getWidow (); 

	ImageElement getAlignment ();
}
