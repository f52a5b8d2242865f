/*
 * Extends image info with a file path. The copying constructor copies the other attachment's file
 * to a new name and adopts that name. writeTo loads image data from the path only when one is set.
 */
package com.syrenix.generator.core;

import com.syrenix.ui.FileUtil;
import com.syrenix.ui.MeasureUnit;

import java.io.File;

public class FileAttachment extends ImageInfo {
	public String path = null;

	public FileAttachment() {
	}

	public FileAttachment(String fileName) {
		if (fileName != null && fileName.length() > 0) {
			path = fileName;
		}
	}

	public FileAttachment(FileAttachment other, String fileName) {
		super(other);
		if (other.path != null) {
			File peer = new File(other.path);
			File dest = new File(fileName);
			FileUtil.copyFile(peer, dest, true);
			path = fileName;
		}
	}

	void writeTo(MeasureUnit unit) {
		if (path != null) {
			loadFromFile(unit, path);
		}
	}
}
