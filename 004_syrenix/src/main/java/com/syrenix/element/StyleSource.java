/*
 * Factory for the AreaElement that a Section uses as its content: the Section constructor calls
 * createStyle, passing the section being built as context. Each of the other methods takes no
 * arguments and returns one element object of a fixed type.
 */
package com.syrenix.element;

public interface StyleSource
{
	AreaElement createStyle (TemplateParseContext ctxt);

	FieldBinding getKeepRules ();
	ImageControl getBreaks ();
	ControlElement getSpacing ();

	AreaBlock getFont ();
	NamedFlags getEffects ();
	RepeatSection getColor ();

	Style getStyleProps ();
	FrameSet getHyphenation ();

	FrameElement getSize ();
	SectionElement getShading ();
	AttributeSelector getFill ();

	TextElement getFrame ();
	DocLinkElement getPosition ();

	ForEachNode getBorder ();

	AreaSection getPageSetup ();

	FileLinkElement getOutline ();

	ParamsTable getIndent ();

	ShadedElement getTabs ();
	StyleSheet getVisibility ();
	TemplateParameter getLists ();

	ParamEntry getTextFlow ();
	UrlLinkElement getRuns (); 

	Section getNumbering ();

	StockSectionCall getHeader ();
	CallTemplateControl getFooter ();

	HyperTarget getWidow (); 

	ImageElement getAlignment ();
}
