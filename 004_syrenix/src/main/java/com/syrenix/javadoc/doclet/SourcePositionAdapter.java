/*
 * Exposes a javadoc SourcePosition as a DSM element with six attributes taken from it: three
 * derived from its File, the line and column as boxed integers, and its toString text. matches
 * accepts only SourcePosition objects.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.ui.ArrayUtil;
import com.sun.javadoc.SourcePosition;

import java.io.File;

/**
 * <p>SourcePosition
 *         <_ name="column" type="java.lang.Integer" kind="value"/>
 *         <_ name="fileDir" type="java.lang.String" kind="value"/>
 *         <_ name="fileName" type="java.lang.String" kind="value"/>
 *         <_ name="filePath" type="java.lang.String" kind="value"/>
 *         <_ name="line" type="java.lang.Integer" kind="value"/>
 *         <_ name="toString" type="java.lang.String" kind="value"/>
 *      </p>
 */
public final class SourcePositionAdapter extends AbstractDocElement {

	final static String SOURCE_POSITION_NAME = "SourcePosition";
	
	private Property[] attributes = {
			new Property("filePath", 2) {
				// Each file attribute returns null when the position has no file. For
				// "src/a/B.java" run from "/w", filePath is "/w/src/a/B.java", fileName "B.java"
				// and fileDir "/w/src/a", since relative paths resolve against the working
				// directory.
				final Object extractValue(Object element) {
					File file = ((SourcePosition) element).file();
					return file != null ? file.getAbsolutePath() : null;
				}
	        },
			new Property("fileName", 2) {
				final Object extractValue(Object element) {
					File file = ((SourcePosition) element).file();
					return file != null ? file.getName() : null;
				}
	        },
			new Property("fileDir", 2) {
				// A bare relative name such as "B.java" has no parent, so getParentFile returns
				// null and fileDir is null.
				final Object extractValue(Object element) {
					File file = ((SourcePosition) element).file();
					if (file != null) {
						file = file.getParentFile();
					}
					return file != null ? file.getAbsolutePath() : null;
				}
	        },
			new Property("line", 4) {
				// The int is boxed through ArrayUtil.boxInt so the attribute value is an object.
				final Object extractValue(Object element) {
					int val = ((SourcePosition) element).line();
					return ArrayUtil.boxInt(val);
				}
	        },
			new Property("column", 4) {
				final Object extractValue(Object element) {
					int val = ((SourcePosition) element).column();
					return ArrayUtil.boxInt(val);
				}
	        },
			new Property("toString", 2) {
				final Object extractValue(Object element) {
					String val = ((SourcePosition) element).toString();
					return val;
				}
	        },
	};

	public SourcePositionAdapter(RootDocElement holder) {
		super(holder);
	}

	public String getIdentifier() {
		return SOURCE_POSITION_NAME;
	}

	public DSMElementAttribute[] getAttributeDefs() {
	    return attributes;
	}
	
	boolean matches(Object element) {
		return element instanceof SourcePosition;
	}
	
	boolean isCollection() {
		return false;
	}

}
