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

	/** Image encoding of a flat image and of a very wide one, and a unit change rescaling sizes. */
	@Test(timeout = 20000)
	public void imagesEncodeAndUnitsRescale() {
		java.awt.Image flat = new java.awt.Image() {
			public int getWidth(java.awt.image.ImageObserver o) { return 10; }
			public int getHeight(java.awt.image.ImageObserver o) { return 0; }
			public java.awt.image.ImageProducer getSource() { return null; }
			public java.awt.Graphics getGraphics() { return null; }
			public Object getProperty(String n, java.awt.image.ImageObserver o) { return null; }
		};
		assertEquals(0, new PngEncoder().encodeToBytes(flat).length);
		java.awt.image.BufferedImage wide = new java.awt.image.BufferedImage(20000, 2, java.awt.image.BufferedImage.TYPE_INT_RGB);
		org.junit.Assert.assertTrue(new PngEncoder().encodeToBytes(wide).length > 0);

		MeasureUnit u = new MeasureUnit(MeasureUnit.POINTS);
		u.setUnit(MeasureUnit.INCHES);
		assertEquals(96, u.toPixels(1f));
	}
}
