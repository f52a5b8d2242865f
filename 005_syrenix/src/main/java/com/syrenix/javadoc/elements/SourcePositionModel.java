/*
 * Exposes a Doclet source position as attributes: the file's absolute path, name and directory,
 * the line and column, and the position's toString text. Each file-based attribute yields null
 * when the position has no file. isDefaultLookup returns false for this model.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.ui.ArrayUtil;
import com.sun.javadoc.SourcePosition;

import java.io.File;

/**
 * DSM for instances of type <code>SourcePosition</code>.
 */
public final class SourcePositionModel extends BaseDocElement {
	static final String className="SourcePosition";
	private DocAttribute[] properties={
		new DocAttribute("filePath",2)
		{
			@Override
			final Object getValue(Object data) {
				File file=((SourcePosition)data).file();
				return file!=null?file.getAbsolutePath():null;
			}
		},
		new DocAttribute("fileName",2)
		{
			@Override
			final Object getValue(Object data) {
				File file=((SourcePosition)data).file();
				return file!=null?file.getName():null;
			}
		},
		new DocAttribute("fileDir",2)
		{
			@Override
			final Object getValue(Object data) {
				File file=((SourcePosition)data).file();
				// The parent is taken from the File itself, so a bare relative name such as
				// "A.java" has no parent and yields null rather than the current directory.
				if(file!=null)
					file=file.getParentFile();
				return file!=null?file.getAbsolutePath():null;
			}
		},
		new DocAttribute("line",4)
		{
			@Override
			final Object getValue(Object data) {
				// Boxed with ArrayUtil.boxInt because getValue returns Object.
				return ArrayUtil.boxInt(((SourcePosition)data).line());
			}
		},
		new DocAttribute("column",4)
		{
			@Override
			final Object getValue(Object data) {
				return ArrayUtil.boxInt(((SourcePosition)data).column());
			}
		},
		new DocAttribute("toString",2)
		{
			@Override
			final Object getValue(Object data) {
				return ((SourcePosition)data).toString();
			}
		},
	};
	
	public SourcePositionModel(RootDocDsm parent) {
		super(parent);
	}

	public String getIdentifier() {
		return className;
	}
	@Override
	public DSMElementAttribute[] getAttributeDefs() {
		return properties;
	}
	@Override
	boolean matchesType(Object data) {
		return data instanceof SourcePosition;
	}
	@Override
	boolean isDefaultLookup() {
		return false;
	}
}
