package com.syrenix.generator;

import com.syrenix.api.util.Binary;
import com.syrenix.ui.MeasureUnit;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Source of an input stream read from a file, a URL or binary data.
 *
 *@see #getStream
 *@see #dispose
 */

public final class StreamSource extends ImageInfo {

	private InputStream stream;

	private File    file = null;
	private boolean deleteWhenDone;

	private URL	    url = null;
	private Binary  binary = null;

	public StreamSource () {}

	public StreamSource (File file, boolean doDeleteAtClose, int type)
	{
		this.file = file;
		this.deleteWhenDone = doDeleteAtClose;
		format = type;
	}

	public StreamSource (URL url, int type)
	{
		this.url = url;
		format = type;
	}

	public StreamSource (Binary property, int widgetItem)
	{
		binary = property;
		format = widgetItem;
	}

	void addTo (MeasureUnit context) {
		// Only file and URL sources are loaded here; binary data is not added.
		if (file != null)
			loadFromFile (context, file.getPath());
		else if (url != null)
			loadFromUrl (context, url);
	}

	/**
	 * The first non-null of file, url and binary is opened. After an IOException the stream is
	 * null, so callers must check getStream. With no source set, the stream is left unchanged.
	 */
	void open () {
		try {
			if (file != null)
				stream = new FileInputStream (file);
			else if (url != null)
				stream = url.openStream();
			else if (binary != null)
				stream = new ByteArrayInputStream (binary.getBytes());
		}
		catch (IOException ioErr) {
			stream = null;
		}
	}

	public void close ()
	{
		if (stream != null)
		{	try
			{   stream.close();
			}
			catch (IOException e)
			{ }
			// Clearing the field makes a repeated close do nothing; errors while closing are
			// ignored.
			stream = null;
		}
	}

	/**
	 * The stream opened by {@link #open}
	 *
	 *@return InputStream, or null when none is open
	 */

	public InputStream getStream ()
	{
		return stream;
	}

	/**
	 * Closes the stream and deletes the file, if the file was marked for deletion
	 */

	public void dispose ()
	{
		// The stream is always closed; only files marked for deletion are deleted. Clearing the
		// file makes a second dispose a no-op.
		close();
		if (file != null && deleteWhenDone)
		{	file.delete ();
			file = null;
		}
	}
}
