package com.syrenix.generator;

import com.syrenix.engine.FileUtils;
import com.syrenix.ui.MeasureUnit;

import java.io.File;

/**
 * Generator File target. This class abstracts a file as a target
 * for all generation operations.
 */
public class FileTarget extends ImageInfo {

	public String path;

	/**
	 * Create an undefined target
	 */
	public FileTarget() {
		path = null;
	}

	/**
	 * Create a File Target for specified file path
	 */ 
	public FileTarget(String path) {
		// An empty path is stored as null, so writeTo does nothing for it.
		if (path != null && path.length() > 0)
			this.path = path;
		else
			this.path = null;
	}
	
	/**
	 * Duplicate a File Target to a new file
	 */ 
	public FileTarget(FileTarget src, String fileName) {
		super(src);
		
		if (src.path != null) {
			// The file is copied at construction and the new target points at the copy; path stays
			// null when the source has none.
			FileUtils.copyFile(new File(src.path) , new File(fileName), true);
			path = fileName;
		}
	}

	void writeTo(MeasureUnit ic) {
		if (path != null)
			loadFromFile(ic, path);
	}
}
