package com.syrenix.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The %N% placeholder rule that the program's messages and generated text rest on. */
public class StringUtilsTest {

	@Test
	public void formatFillsNumberedPlaceholders() {
		assertEquals("Cannot cast from String to Number",
				StringUtils.format("Cannot cast from %1% to %2%", "String", "Number"));
		// a placeholder may repeat, and values go by number, not by position
		assertEquals("b-a-b", StringUtils.format("%2%-%1%-%2%", "a", "b"));
		// a lone % and an unknown number stay as written
		assertEquals("100% of x", StringUtils.format("100% of %1%", "x"));
		assertEquals("%3% is a", StringUtils.format("%3% is %1%", new String[] { "a" }));
		// the StringBuffer form appends to what the buffer holds
		StringBuffer b = new StringBuffer("at ");
		assertEquals("at <code>T</code>",
				StringUtils.substitutePlaceholder(b, "<code>%1%</code>", "T").toString());
	}
}
