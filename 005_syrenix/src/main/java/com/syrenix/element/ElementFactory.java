package com.syrenix.element;

 /**
  * Only createRowStyle takes an argument, the TemplateParseContext to build the row style for; every other
  * method takes no argument and returns the type it declares.
  */
 public interface ElementFactory {
	 AreaBlock createTableStyle();
	 RepeatSection createListStyle();
	 ElementIterator createFrameStyle();
	 ScopeAttribute createFontStyle();
	 CallSectionControl createImageStyle();
	 ControlElement createCellStyle();
	 AreaElement createRowStyle(TemplateParseContext target);
	 FrameSet createTextStyle();
	 Background createShapeStyle();
	 VerticalSpacer createLinkStyle();
	 TextElement createNoteStyle();
	 FieldElement createPageStyle();
	 ImageControl createBookmarkStyle();
	 ImageControl createSectionStyle();
	 Section createHeaderStyle();
	 CallStockSectionControl createRubyStyle();
	 CallTemplateControl createFieldStyle();
	 IncludeTextControl createMarginStyle();
	 TemplateParameter createParagraphFrame();
	 NamedEntry createColorStyle();
	 ParagraphFrame createNumberStyle();
	 NamedFlags createOutlineStyle();
	 DocHyperlinkBlock createBorderStyle();
	 UrlHyperlink createGroupStyle();
	 FrameGroup createTabStyle();
	 FrameNode createStyleGroup();
	 StyleSheet createStyleEntry();
	 Style createStyleRecord();
}
