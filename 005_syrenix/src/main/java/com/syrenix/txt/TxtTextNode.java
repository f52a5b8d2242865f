/*
 * Writes text runs and images to the plain-text writer. addText indents the line if needed,
 * replaces typographic characters and re-indents after each line feed. It returns 1 for non-empty
 * text and 0 otherwise, and endText closes the line. An image is written as its path, with
 * platform separators turned into '/'.
 */
package com.syrenix.txt;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.render.LayoutNode;
import com.syrenix.render.AbstractElementGenerator;
import com.syrenix.render.QueryContext;
import com.syrenix.generator.ImageInfo;

import java.io.File;

public final class TxtTextNode extends AbstractElementGenerator {
	private TxtWriter writer;
	
	public TxtTextNode(TxtGenerator owner) {
		super(owner);
	}
	
	@Override
	protected void beginBlock(QueryContext out, LayoutNode cx) {
		super.beginBlock(out, cx);
		writer = (TxtWriter)htmlWriter;
	}
	
	@Override
	public int addText(String text, boolean newLines, boolean reverse) {
		if (text.length() > 0) {
			writer.ensureIndent(frame);
			writer.writeLines(frame, writer.escapeText(text));
			return 1;
		} else {
			return 0;
		}
	}
	
	@Override
	public int endText() {
		writer.endLine(frame);
		return 1;
	}
	
	@Override
	protected int renderImage() throws GeneratorException {
		ImageInfo info = imageSource.resolveImage(frame, null);
		// An image without a path writes nothing and reports 0.
		if (info.path == null) return 0;
		
		// Images are rendered as their path
		String path = writer.text(info.path).replace(File.separatorChar, '/');
		
		writer.ensureIndent(frame);
		frame.writeText(path);
		
		return 3;
	}
}
