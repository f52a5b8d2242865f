package com.syrenix.element;

/**
 * Style constants, including the built-in styles of HTML tags.
 */
public interface StyleConstants {

	/** No style. */
	int STYLE_NONE = 0;

	/**
	 * Plain styles 1 to 7 stay below TAG_STYLE_FLAG, so bit 29 alone separates them from the
	 * built-in tag styles.
	 */
	int STYLE_NORMAL = 1;

	/**
	 * EXTRA_STYLES starts here; STYLE_NORMAL is not in it.
	 */
	int STYLE_GUIDE = 2;

	int STYLE_FILES = 3;

	int STYLE_ENTITY = 4;

	int STYLE_COMMENT = 5;

	int STYLE_INNER = 6;

	/**
	 * EXTRA_STYLES lists styles 2 to 7 by name; a style added after this one is left out of it
	 * unless added there too.
	 */
	int STYLE_VOID = 7;

	/** Styles 2 to 7. */
	int[] EXTRA_STYLES = { STYLE_GUIDE, STYLE_FILES, STYLE_ENTITY, STYLE_COMMENT, STYLE_INNER, STYLE_VOID };

	/** Flag bit set in all built-in tag styles. */
	int TAG_STYLE_FLAG = 1 << 29;

	/** Built-in style of the code tag. */
	int STYLE_CODE = 537985025;
	/** Built-in style of the pre tag. */
	int STYLE_PRE = 538050561;
	/** Built-in style of the h1 tag. */
	int STYLE_H1 = 538116097;
	/** Built-in style of the h2 tag. */
	int STYLE_H2 = 538181633;
	/** Built-in style of the h3 tag. */
	int STYLE_H3 = 538247169;
	/** Built-in style of the h4 tag. */
	int STYLE_H4 = 538312705;
	/** Built-in style of the h5 tag. */
	int STYLE_H5 = 538378241;
	/** Built-in style of the h6 tag. */
	int STYLE_H6 = 538443777;

	/** All built-in tag styles. */
	int[] TAG_STYLES = { STYLE_CODE, STYLE_PRE, STYLE_H1, STYLE_H2, STYLE_H3, STYLE_H4, STYLE_H5, STYLE_H6 };

	/**
	 * Definitions of the built-in tag styles.
	 */
	ValueElement[] STYLE_DEFS = new ValueElement[] { 
			new ValueElement(STYLE_CODE, "ehtml.tag.code.style", 100, 101),
			new ValueElement(STYLE_PRE, "ehtml.tag.pre.style", 100, 101),
			new ValueElement(STYLE_H1, "ehtml.tag.h1.style", 100, 100),
			new ValueElement(STYLE_H2, "ehtml.tag.h2.style", 100, 100),
			new ValueElement(STYLE_H3, "ehtml.tag.h3.style", 100, 100),
			new ValueElement(STYLE_H4, "ehtml.tag.h4.style", 100, 100),
			new ValueElement(STYLE_H5, "ehtml.tag.h5.style", 100, 100),
			new ValueElement(STYLE_H6, "ehtml.tag.h6.style", 100, 100) };

}
