/*
 * Image source backed by a file, a URL or a Binary, chosen by the constructor, with an int mode
 * stored alongside. openStream opens whichever source is set and getStream hands it out, and
 * closeStream releases it. writeTo handles only the file and URL cases.
 */
package com.syrenix.generator.core;

import com.syrenix.api.util.Binary;
import com.syrenix.ui.MeasureUnit;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Source of image data: a file, a URL or binary data.
 */

public final class ResourceSource extends ImageInfo {
	private InputStream stream;

	private File file = null;
	private URL url = null;
	private Binary binary = null;
	private int mode = 0;

	public ResourceSource() {
		super();
	}

	public ResourceSource(File file, int mode) {
		this.file = file;
		this.mode = mode;
	}

	public ResourceSource(URL url, int mode) {
		this.url = url;
		this.mode = mode;
	}

	public ResourceSource(Binary raw, int mode) {
		this.binary = raw;
		this.mode = mode;
	}

	void writeTo(MeasureUnit unit) {
		if (file != null)
			loadFromFile(unit, file.getPath());
		else if (url != null)
			loadFromUrl(unit, url);
	}

	public int getMode() {
		return mode;
	}

	void openStream() {

		try {
			if (file != null) {
				stream = new FileInputStream(file);
			} else if (url != null) {
				stream = url.openStream();
			} else if (binary != null) {
				stream = new ByteArrayInputStream(binary.getBytes());
			}
		} catch (IOException e) {
			// A failed open leaves stream null, so callers must check getStream. With no source
			// set, the previous stream is kept.
			stream = null;
		}
	}

	public void closeStream() {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {}
			stream = null;
		}
	}

	public InputStream getStream() {
		return stream;
	}

	public void deleteFile() {
		if (file != null) {
			// Any open stream is closed before the file is deleted, and the file reference is
			// dropped so that later calls do nothing.
			closeStream();
			file.delete();
			file = null;
		}
	}
}
