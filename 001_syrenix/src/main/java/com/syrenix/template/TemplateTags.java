package com.syrenix.template;

/**
 * Tags of the template components in the template file, indexed by the component type codes of
 * Component2 (AREA_SECTION = 0 ... INCLUDE_TEXT_CONTROL = 16). The strings are written to and
 * matched against saved files, so changing a value stops existing templates from loading.
 */
interface TemplateTags
{
	/**
	 * Open tags. TemplateTokenizer reads "<" and ">" as word characters, so an open tag comes
	 * back as one token; that token is the keyword by which readNode finds the component.
	 */
	String[] openTags = {
		"<AREA_SEC>", "<FOLDER>", "<ELEMENT_ITER>", "<ATTR_ITER>", "<SS_CALL>",
		"<TEMPLATE_CALL>", "<CTRL_GROUP>", "<HR>", "<SPACER>", "<LABEL>",
		"<DATA_CTRL>", "<DELIMITER>", "<IMAGE_CTRL>", "<PANEL>", "<SS_CALL_CTRL>",
		"<TEMPLATE_CALL_CTRL>", "<INCLUDETEXT_CTRL>"
	};

	/**
	 * Close tags, at the same index as their open tags.
	 */
	String[] closeTags = {
		"</AREA_SEC>", "</FOLDER>", "</ELEMENT_ITER>", "</ATTR_ITER>", "</SS_CALL>",
		"</TEMPLATE_CALL>", "</CTRL_GROUP>", "</HR>", "</SPACER>", "</LABEL>",
		"</DATA_CTRL>", "</DELIMITER>", "</IMAGE_CTRL>", "</PANEL>", "</SS_CALL_CTRL>",
		"</TEMPLATE_CALL_CTRL>", "</INCLUDETEXT_CTRL>"
	};

	/**
	 * The keywords that TemplateTokenizer registers for each component type: the open tags.
	 */
	String[] TAG_NAMES = openTags;
}
