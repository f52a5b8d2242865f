/*
 * Bordered control of element type 13 that carries an image source: imageType selects which of the
 * file, URL expression, resource expression or object expression is printed, next to optional
 * output directory, output file name, title and alt text expressions. readProperty fills these
 * fields from tokens, and writeProperties prints them after the inherited properties. A fixed
 * default row and depth replace the type-dependent rules of BorderedControl, and its state class
 * answers one id family only through the 0xf00 fallback.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.app.FileUtil;
import com.syrenix.app.StringUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class ImageControl extends BorderedControl {
	private int imageType = 0;
	private String file = StringUtil.EMPTY;
	private String urlExpr = StringUtil.EMPTY;
	private String resExpr = StringUtil.EMPTY;
	private String objExpr = StringUtil.EMPTY;
	/**
	 * Cache for getResolvedPath; null means not yet computed, and setFile resets it.
	 */
	private String resolvedPath = null;

	private String outputDirExpr = StringUtil.EMPTY;
	private String outputFileNameExpr = StringUtil.EMPTY;
	private String titleExpr = StringUtil.EMPTY;
	private String altTextExpr = StringUtil.EMPTY;
	
	public ImageControl() { 
	}
	
	/**
	 * Copies every field but resolvedPath, so the copy computes its path on first use.
	 */
	private ImageControl(ImageControl other) {
		super(other);
		imageType = other.imageType;
		file = other.file;
		urlExpr = other.urlExpr;
		resExpr = other.resExpr;
		objExpr = other.objExpr;
		
		outputDirExpr = other.outputDirExpr;
		outputFileNameExpr = other.outputFileNameExpr;
		titleExpr = other.titleExpr;
		altTextExpr = other.altTextExpr;
	}

	@Override
	protected ItemSet newState() {
		return new ImageControlState(this);
	}
	
	protected String getTypeName() { 
		return "at Image Control"; 
	}

	public final int getImageType() { return imageType; }
	public final void setImageType(int type) {
		imageType = type;
	}
	
	public final String getFile() {	return file; }
	public final void setFile(String fileName) {
		file = fileName;
		resolvedPath = null;
	}
	
	/* Absolute paths are passed through the engine's base directory; the result is cached */
	public final String getResolvedPath() {
		if (resolvedPath == null) {
			// A null or empty file resolves to "???", cached like any other result until setFile
			// runs.
			if (file == null || file.length() <= 0)
				resolvedPath = "???";
			else {
				if (new File(file).isAbsolute())
					resolvedPath = FileUtil.resolveFile(getContext().baseDirectory, file);
				else
					resolvedPath = file;
			}
		}
		return resolvedPath;
	}
	
	public final URL getUrl() {
		Engine engine = getContext();
		// With useBaseUrl set the file is looked up against the engine's base URL, otherwise on
		// its own.
		return (engine.useBaseUrl ?
				FileUtil.findUrl(engine.getBaseUrl(), file, true) :
					FileUtil.findUrl(file, true));
	}
	  
	public final String getUrlExpr() { return urlExpr; }
	public final void setUrlExpr(String expr) {
		urlExpr = expr;
	}
	
	public final String getResExpr() { return resExpr; }
	public final void setResExpr(String expr) {
		resExpr = expr;
	}
	
	public final String getObjExpr() { return objExpr; }
	public final void setObjExpr(String expr) {
		objExpr = expr;
	}	
	
	public String getOutputDir() {
		return outputDirExpr;
	}

	public void setOutputDir(String outputDir) {
		this.outputDirExpr = outputDir;
	}
	
	public String getOutputFileName() {
		return outputFileNameExpr;
	}

	public void setOutputFileName(String fileNameExpr) {
		this.outputFileNameExpr = fileNameExpr;
	}

	public String getTitleExpr() {
		return titleExpr;
	}

	public void setTitleExpr(String titleExpr) {
		this.titleExpr = titleExpr;
	}

	public String getAltTextExpr() {
		return altTextExpr;
	}

	public void setAltTextExpr(String altTextExpr) {
		this.altTextExpr = altTextExpr;
	}
	
	public final int getDefaultFlags() {
		return getInt(184549377);
	}
	
	@Override
	public final int getElementType() { return 13; }

	@Override
	public TemplateElement copy() { return new ImageControl(this); }
	
	/**
	 * Matches BorderedControl's table except levels 3 and 8, which give ROW_BLOCK instead of
	 * ROW_INLINE.
	 */
	private static final int[][] parentTypesByLevel = {
		TypeRows.ROW_STANDARD, TypeRows.ROW_STANDARD, TypeRows.ROW_STANDARD, TypeRows.ROW_BLOCK, TypeRows.ROW_STANDARD, 
		TypeRows.ROW_STANDARD, TypeRows.ROW_STANDARD, TypeRows.ROW_STANDARD, TypeRows.ROW_BLOCK, TypeRows.ROW_STANDARD, 
		TypeRows.ROW_STANDARD, TypeRows.ROW_STANDARD, TypeRows.ROW_STANDARD, TypeRows.ROW_IMAGE, TypeRows.ROW_STANDARD, 
		TypeRows.ROW_STANDARD, TypeRows.ROW_STANDARD, TypeRows.ROW_STANDARD, TypeRows.ROW_STANDARD, TypeRows.ROW_STANDARD, 
		TypeRows.ROW_STANDARD 
	};

	@Override
	public int[] getTypeRow(int level) { return parentTypesByLevel[level]; }
	
	/**
	 * Always ROW_BLOCK whatever the type, so removeInvalidValue and the default for cell
	 * 1912602624 both use this row.
	 */
	@Override
	public int[] getDefaultRow() { return TypeRows.ROW_BLOCK; }

	/**
	 * Fixed, bypassing the stored depth that type 14 uses in BorderedControl.
	 */
	@Override
	public int getDepth() { return 20; }

	@Override
	public boolean readProperty(int prop, AttributeReader reader) 
	throws TemplateException, IOException {
		// A known token sets one field and returns true; any other token goes to the superclass,
		// whose answer is returned.
		switch (prop) {
		case -928113730:
			imageType = reader.readInt(Constants.IMAGE_TYPE_CODES);
			return true;

		case 2157948:
			file = reader.readPath();
			return true;

		case -158426395:
			urlExpr = reader.readString();
			return true;

		case 455867988:
			resExpr = reader.readString();
			return true;

		case 897198173:
			objExpr = reader.readString();
			return true;
			
		case 1074320389:
			outputDirExpr = reader.readString();
			return true;
			
		case -1558007004:
			outputFileNameExpr = reader.readString();
			return true;
			
		case -1259150436:
			titleExpr = reader.readString();
			return true;
			
		case -1001799023:
			altTextExpr = reader.readString();
			return true;
			
		default: 
			return super.readProperty(prop, reader);
		}
	}

	@Override
	protected void writeProperties(IndentWriter writer) {
		super.writeProperties(writer);
		
		writer.printCodeAttr(imageType, Constants.IMAGE_TYPE_CODES, "IMAGE_TYPE");
		// Only the source matching imageType is printed; an imageType outside 0 to 3 prints none,
		// though all four values stay in the object.
		switch (imageType) {
			case 0:
				writer.printFileAttr(file, "FILE");
				break;
			case 1:
				writer.printKeyRef(urlExpr, "URL_EXPR");
				break;
			case 2:
				writer.printKeyRef(resExpr, "RES_EXPR");
				break;
			case 3:
				writer.printKeyRef(objExpr, "OBJ_EXPR");
				break;
		}
		
		// Each optional expression is printed only when it has text.
		if (StringUtil.hasText(outputDirExpr))
			writer.printKeyRef(outputDirExpr, "OUTPUT_DIR_EXPR");
		if (StringUtil.hasText(outputFileNameExpr))
			writer.printKeyRef(outputFileNameExpr, "OUTPUT_FILE_NAME_EXPR");
		if (StringUtil.hasText(titleExpr))
			writer.printKeyRef(titleExpr, "TITLE_EXPR");
		if (StringUtil.hasText(altTextExpr))
			writer.printKeyRef(altTextExpr, "ALT_TEXT_EXPR");		
	}
	
	private static final class ImageControlState extends BorderedControlState {
		
		public ImageControlState(BorderedControl element) {
			super(element);
		}

		protected ImageControlState(BorderedControl element, ImageControlState state) {
			super(element, state);
		}

		@Override
		public Object copy(CloneTarget target) {
			return new ImageControlState((BorderedControl) target, this);
		}
		
		@Override
		public boolean isSet(int id) {
			// Ids whose bits 20 to 30 match 186646528 are answered only through the id without its
			// 0xf00 bits; one with none of those bits is always unset and never reaches
			// BorderedControlState. Example: 186647045 strips to 186646533 and is set only if that
			// cell has a value.
			if ((id & 0x7ff00000) == 186646528) {
				if ((id & 0xf00) != 0) {
					id &= ~0xf00;
					if (this.hasValue(id))
						return true;
				}
				return false;
			}
			else
				return super.isSet(id);
		}
		
		@Override
		public Object getValue(int id) {
			// Same routing as isSet, giving the base id's value or null.
			if ((id & 0x7ff00000) == 186646528) {
				if ((id & 0xf00) != 0) {
					id &= ~0xf00;
					if (this.hasValue(id))
						return getAttr(id);
				}
				return null;    			
			}
			else
				return super.getValue(id);
		}
	}
}
