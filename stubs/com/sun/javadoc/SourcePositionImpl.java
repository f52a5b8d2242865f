/*
 * Stand-in for the old com.sun.javadoc doclet API, which JDK 17 no longer has: a place in a source file, taken from the compiler's trees.
 */
package com.sun.javadoc;

import java.io.File;

import javax.lang.model.element.Element;

import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.LineMap;
import com.sun.source.util.TreePath;

final class SourcePositionImpl implements SourcePosition {
	private final File file;
	private final int line;
	private final int column;

	SourcePositionImpl(File file, int line, int column) {
		this.file = file;
		this.line = line;
		this.column = column;
	}

	/** The position of an element's declaration, or null when it has no source (a class file). */
	static SourcePosition of(DocEnv env, Element e) {
		TreePath path = env.trees.getPath(e);
		if (path == null)
			return null;
		CompilationUnitTree cu = path.getCompilationUnit();
		File file = null;
		try {
			file = new File(cu.getSourceFile().toUri());
		} catch (RuntimeException x) {
			file = new File(cu.getSourceFile().getName());
		}
		long pos = env.trees.getSourcePositions().getStartPosition(cu, path.getLeaf());
		LineMap lines = cu.getLineMap();
		if (pos < 0 || lines == null)
			return new SourcePositionImpl(file, 0, 0);
		return new SourcePositionImpl(file, (int) lines.getLineNumber(pos), (int) lines.getColumnNumber(pos));
	}

	public File file() { return file; }
	public int line() { return line; }
	public int column() { return column; }

	/** "file:line", as compilers print it. */
	public String toString() {
		String f = file != null ? file.getPath() : "";
		return line > 0 ? f + ":" + line : f;
	}
}
