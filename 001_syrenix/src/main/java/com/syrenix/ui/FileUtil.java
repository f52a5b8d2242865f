/*
 * Static helpers for reading streams, printing lines, downloading, copying files and directories,
 * making numbered backups, loading properties, turning strings into URLs or classpath resources,
 * filtering Swing file choosers, handling paths and splitting or joining command-line arguments.
 * The class keeps no state between calls. The path helpers build on one another: splitPath cuts a
 * path into trimmed segments, normalizedSegments and normalizePath drop '.' and fold '..', and
 * relativize and abbreviatePath work on those segments, while resolvePath does the same folding
 * itself. In each copy call tree, copyFileWithBuffer does the byte copying with one reused buffer,
 * and the string-to-URL helpers pass their input through urlDecode before the URL constructor,
 * falling back to a file path.
 */
package com.syrenix.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

public final class FileUtil
{
	/**
	 * Characters that makeSafeFileName turns into '-': wildcards and list separators.
	 */
	public static final String WILDCARD_CHARS = "*?,;";
	
	public static final String ANGLE_BRACKETS = "<>";
	
	public static final String LATIN1_CHARSET_NAME = "iso-8859-1";
    
    public static final String UTF8_CHARSET_NAME = "utf-8";
    
    public static final String SLASH = "/";
	
	public static final String CURRENT_DIR = ".";
	
	public static final String PARENT_DIR = "..";
	
	/**
	 * Prefix that marks a relative path as relative to the working directory before it is made
	 * absolute.
	 */
	public static final String CURRENT_DIR_PREFIX = CURRENT_DIR + File.separator;
	
	/**
	 * In splitPath, a path starting with two separators keeps its first name together with them,
	 * as in a network path on Windows.
	 */
	public static final String DOUBLE_SEPARATOR = File.separator + File.separator;
	
	/**
	 * Strings that start with this are looked up with Class.getResource in getResourceUrl, and
	 * isUrlOrResource accepts them without parsing.
	 */
	public static final String RESOURCE_PREFIX = "res:";
	
	/**
	 * Chunk size for downloads and copies; copyDirectory allocates one buffer of this size and
	 * hands it to every file copy.
	 */
	private static final int BUFFER_SIZE = 16*1024;
	
	//--------------------------------------
	//   InputStream utilities
	//--------------------------------------

    public static byte[] readAllBytes(InputStream in) throws IOException {
        // The buffer starts at the bytes available now plus 2048 and doubles each time it fills,
        // so the length passed to read never reaches zero; a zero-length read would return 0 and
        // loop forever. The final resize trims the array to the count read.
        byte[] data = new byte[in.available() + 2048];
        int size = 0, read;
        while ((read = in.read(data, size, data.length - size)) >= 0) {
            size += read;
            if (size == data.length) {
                data = ArrayUtil.resize(data, size*2);
            }
        }
        return ArrayUtil.resize(data, size);
    }
    
	public static String readString(final InputStream in) throws IOException {
        byte[] data = new byte[in.available() + (64*32)];
        int size = 0, read;
        // Same growth as readAllBytes; the bytes are decoded once at the end with the platform
        // default charset.
        while ((read = in.read(data, size, data.length - size)) >= 0) {
            size += read;
            if (size == data.length) {
                data = ArrayUtil.resize(data, size*2);
            }
        }
        return new String(data, 0, size);
    }
	
	public static String readFileAsString(final File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		// The stream is closed whether reading succeeds or throws.
		try {
			return readString(in);
		} finally {
			in.close();
		}
	}

	public static int appendStream(final StringBuffer sb, final InputStream in) throws IOException {
		byte[] data = new byte[2048];
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int len, size = 0;
		while ((len = in.read(data)) >= 0) {
			// The bytes are gathered and decoded once with the platform default charset. The
			// return value is the byte count.
			bytes.write(data, 0, len);
			size += len;
		}
		sb.append(new String(bytes.toByteArray()));
		return size;
	}
	
	public static int appendBytesRange(
	final StringBuffer sb,
	final InputStream in,
	final int rangeStart,
	final int rangeLength) throws IOException {
		int read, size = 0;
		// A positive start is skipped first; if skip returns fewer bytes than asked, nothing is
		// appended and 0 is returned. A start of zero or below reads from the current position.
		if (rangeStart <= 0 || in.skip(rangeStart) == rangeStart) {
			// A negative length reads to the end of the stream; otherwise at most rangeLength
			// bytes are read, fewer if the stream ends. The return value counts bytes, not
			// characters appended.
			if (rangeLength < 0) {
				while ((read = in.read()) >= 0) {
					StringUtils.appendHexByte(sb, (byte)read);
					size++;
				}
			} else {
				int count = rangeLength;
				while (--count >= 0 && (read = in.read()) >= 0) {
					StringUtils.appendHexByte(sb, (byte)read);
					size++;
				}
			}
		}
		return size;
	}
	
	public static String readBytesRange(
	final InputStream in,
	final int rangeStart,
	final int rangeLength) throws IOException {
		StringBuffer sb = new StringBuffer();
		appendBytesRange(sb, in, rangeStart, rangeLength);
		return sb.toString();
	}

	/**
	 * Same as {@link #readBytesRange}: the bytes of the range as hex digits, two a byte.
	 */
	public static String readRange(InputStream in, int rangeStart, int rangeLength) throws IOException {
		return readBytesRange(in, rangeStart, rangeLength);
	}
	
	/**
	 * Reads an integer stored in the given number of bytes, lowest byte first.
	 * Throws an exception when the stream ends before all bytes are read.
	 */
	public static int readLittleEndianInt(final InputStream in, int byteCount) throws Exception {
		int shift = 0, value = 0, read;
		// Each byte is shifted eight bits further than the last: for byteCount 2 and bytes 0x34,
		// 0x12 the value is 0x34 | 0x12 << 8 = 0x1234. After a full read byteCount ends at -1; if
		// the stream ends early the loop stops with byteCount still 0 or more, which the check
		// below turns into the exception.
		while (--byteCount >= 0 && (read = in.read()) >= 0) {
			value |= read << shift;
			shift += 8;
		}
		if (byteCount >= 0) {
			throw new Exception();
		}
		return value;
	}
	
	//--------------------------------------
	//   PrintStream utilities
	//--------------------------------------
	
	public static void printLines(final PrintStream out, final String text) {
		int start, end;
		// Each newline-ended piece goes out with println, which writes the platform line
		// separator; text after the last newline is written with print and gets no terminator.
		// Empty text prints nothing, and a '\r' before a newline stays in the line.
		for (start = 0; (end = text.indexOf('\n', start)) >= 0; start = end + 1) {
			out.println(text.substring(start, end));
		}
		if (start < text.length()) {
			out.print(text.substring(start));
		}
	}
	
	/**
	 * Unlike the two-argument form, the trailing text also ends with println. Lines that
	 * StringUtils.isNotBlank rejects are dropped unless printBlank is set, and a non-null
	 * lineFormat is applied to each line through StringUtils.format.
	 */
	public static void printLines(
	final PrintStream out,
	final String text,
	final String lineFormat,
	final boolean printBlank) {
		int start, end;
		for (start = 0; (end = text.indexOf('\n', start)) >= 0; start = end + 1) {
			String line = text.substring(start, end);
			if (printBlank || StringUtils.isNotBlank(line)) {
				out.println(lineFormat != null ? StringUtils.format(lineFormat, line) : line);
			}
		}
		if (start < text.length()) {
			String line = text.substring(start);
			if (printBlank || StringUtils.isNotBlank(line)) {
				out.println(lineFormat != null ? StringUtils.format(lineFormat, line) : line);
			}
		}
	}
	
	//--------------------------------------
	//   Download utilities
	//--------------------------------------
	
	public static String downloadToDirectory(
	final URL url,
	final File directory,
	final boolean overwrite) {
		if (url != null && directory != null) {
			File rfile = new File(url.getFile().replace('/', File.separatorChar));
			File lfile = new File(directory, rfile.getName());
			// With overwrite off and the file already present, nothing is fetched and the existing
			// path is still returned.
			if (overwrite || !lfile.exists()) {
				InputStream in = null;
				FileOutputStream out = null;
				try {
					in = url.openStream();
					// The URL is opened before the directory is created, so an unreachable URL
					// leaves the file system untouched; a directory that cannot be made gives the
					// empty string.
					if (!directory.exists() && !directory.mkdirs()) {
						try { in.close(); } catch (IOException ignored) {}
						return StringUtils.EMPTY;
					}
					out = new FileOutputStream(lfile);
					byte[] buffer = new byte[BUFFER_SIZE];
					int read, size = 0;
					while ((read = in.read(buffer)) > 0) {
						out.write(buffer, 0, read);
					}
					in.close();
					in = null;
					out.close();
					out = null;
				} catch (IOException ioe) {
					// On a read or write failure the partly written file is deleted and the empty
					// string is returned.
					if (in  != null) try { in.close();  } catch (IOException ignored) {}
					if (out != null) {
						try { out.close(); } catch (IOException ignored) {}
						lfile.delete();
					}
					return StringUtils.EMPTY;
				}
			}
			return lfile.getPath();
		}
		return StringUtils.EMPTY;
	}
	
	//--------------------------------------
	//   Copy utilities
	//--------------------------------------
	
	public static boolean copyFile(final File srcFile, final File destFile, final boolean overwrite)
	{
		// A destination left alone because it already exists counts as success.
		if (overwrite || !destFile.exists())
		{
			return copyFileWithBuffer(srcFile, destFile, null);
		}
		return true;
	}
	
	/**
	 * A null buffer gets a fresh 16 KiB one; copyDirectory passes its own so it is not allocated
	 * again for each file. Any exception gives false after the open streams are closed.
	 */
	private static boolean copyFileWithBuffer(final File srcFile, final File destFile, byte[] buffer)
	{
		boolean ok = false;
		FileInputStream in = null;
		FileOutputStream out = null;
		try
		{
			in = new FileInputStream(srcFile);
			out = new FileOutputStream(destFile);
			if (buffer == null) {
				buffer = new byte[BUFFER_SIZE];
			}
			int read, size = 0;
			while ((read = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, read);
			}
			in.close();
			in = null;
			out.close();
			out = null;
			ok = true;
		}
		catch (Exception ex)
		{
			if (in  != null) try { in.close(); } catch (IOException ex2) {}
			if (out != null) try { out.close(); } catch (IOException ex3) {}
		}
		return ok;
	}
    
    public static boolean copyStreamToFile(
    final InputStream in,
    final File destFile,
    final boolean overwrite)
    {
        // Only the output file is closed here; the input stream stays with the caller, as in
        // extractResource. An existing file with overwrite off returns true without reading.
        if (overwrite || !destFile.exists())
        {
            int size = 0;
            FileOutputStream out = null;
            try
            {
                out = new FileOutputStream(destFile);
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = in.read(buffer)) > 0)
                {
                    out.write(buffer, 0, read);
                }
                return true;
            }
            catch (Exception ex)
            {
                return false;
            }
            finally
            {
                if (out != null) try { out.close(); } catch (IOException ex3) {}
            }
        }
        return true;
    }
	
	public static int copyDirectory(
	final File srcDir,
	final File destDir,
	final boolean recursive,
	final String[] exclDirNames,
	byte[] buffer)
	{
		// listFiles is null when srcDir is not a directory or cannot be read, which gives a count
		// of 0.
		File[] files = srcDir.listFiles();
		if (files == null)
		{
			return 0;
		}
		// The result counts regular files copied, including those in subdirectories; directories
		// themselves are not counted.
		int size = 0;
		// The destination directory is made only when the first file is copied, so a source tree
		// that holds no files creates nothing; if mkdirs fails, the count so far is returned.
		boolean destDirExists = destDir.exists();
		for (int i = 0; i < files.length; ++i)
		{
			File srcFile = files[i];
			// Hidden entries are skipped, files and directories alike.
			if (!srcFile.isHidden())
			{
				File destFile = new File(destDir, srcFile.getName());
				if (srcFile.isDirectory())
				{
					if (recursive)
					{
						if (exclDirNames != null)
						{
							// Exclusion names are resolved against srcDir and compared with
							// File.equals, so only direct children match at this level;
							// FileUtils.subExclusions supplies the list handed to the child
							// directory.
							boolean excluded = false;
							for (int j = exclDirNames.length; --j >= 0; )
							{
								if (srcFile.equals(new File(srcDir, exclDirNames[j])))
								{
									excluded = true;
									break;
								}
							}
							if (excluded)
							{
								continue;
							}
						}
						// The buffer is created once and passed down, so the whole tree shares it.
						if (buffer == null)
						{
							buffer = new byte[BUFFER_SIZE];
						}
						size += copyDirectory(srcFile, destFile, recursive,
							exclDirNames != null ? FileUtils.subExclusions(exclDirNames, srcFile.getName()) : null, buffer);
					}
					continue;
				}
				if (!destDirExists)
				{
					if (!destDir.mkdirs())
					{
						return size;
					}
					destDirExists = true;
				}
				if (buffer == null)
				{
					buffer = new byte[BUFFER_SIZE];
				}
				if (copyFileWithBuffer(srcFile, destFile, buffer))
				{
					size++;
				}
			}
		}
		return size;
	}
	
	//--------------------------------------
	//   Backup utilities
	//--------------------------------------
	
	public static boolean renameToUniqueBackup(final File file)
	{
		if (!file.exists()) {
			return false;
		}
		File dir = file.getParentFile();
		// A file given without a parent directory gives false.
		if (dir == null) {
			return false;
		}
		// Backups are named file~N. An entry is a candidate when its upper-cased name starts with
		// the upper-cased file name plus '~'; the text after the '~' is parsed as a number, and
		// non-numeric suffixes are skipped. A candidate counts only if rebuilding it from this
		// file's own name gives an equal File, so case follows the platform's rules. For example,
		// with a.txt~1 and a.txt~3 present, num ends at 3 and a.txt is renamed to a.txt~4.
		StringBuffer sb = new StringBuffer(file.getName());
		int len = sb.length();
		String name = sb.append('~').toString().toUpperCase();
		int next, num, len2 = len + 1;
		next = num = 0;
		String[] names = dir.list();
		for (int i = names.length; --i >= 0; ) {
			String s = names[i];
			 if (s.toUpperCase().startsWith(name)) {
			 	try {
			 		next = Integer.parseInt(s.substring(len2));
			 		if (num < next) {
					 	sb.setLength(len);
					 	sb.append(s.substring(len));
					 	File newFile = new File(dir, sb.toString());
					 	File oldFile = new File(dir, s);
			 			if (newFile.equals(oldFile)) {
			 				num = next;
			 			}
			 		}
			 	} catch (NumberFormatException nfe) {}
			}
		}
		// num is still 0 when no backup exists, so the first backup is name~1.
		sb.setLength(len);
		sb.append('~').append(String.valueOf(num + 1));
		return file.renameTo(new File(dir, sb.toString()));
	}
	
	//--------------------------------------
	//   Properties utilities
	//--------------------------------------
	
	public static Properties loadProperties(
	Properties properties,
	byte[] data)
	{
		if (properties == null)
		{
			properties = new Properties();
		}
		// Keys are added to the given object and replace equal keys. A read error is swallowed,
		// and the object is returned with what was loaded so far.
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		try
		{
			properties.load(in);
		}
		catch (IOException ioe)
		{
		}
		finally
		{
			try { in.close(); } catch (IOException ignored) {}
		}
		return properties;
	}
	
	public static Properties loadPropertiesFromFile(
	Properties properties,
	File propertiesFile) throws IOException
	{
		if (properties == null)
		{
			properties = new Properties();
		}
		// Unlike loadProperties, read errors propagate here; the stream is closed either way.
		FileInputStream in = new FileInputStream(propertiesFile);
		try
		{
			properties.load(in);
		}
		finally
		{
			in.close();
		}
		return properties;
	}
	
	public static Properties loadPropertiesFromUrl(
	Properties properties,
	URL propertiesUrl) throws IOException
	{
		if (properties == null)
		{
			properties = new Properties();
		}
		InputStream in = propertiesUrl.openStream();
		try
		{
			properties.load(in);
		}
		finally
		{
			in.close();
		}
		return properties;
	}
	
	//--------------------------------------
	//   URL utilities
	//--------------------------------------
	
	public static String readUrls(final URL[] urls, final StringBuffer sb)
	{
		if (urls != null)
		{
			// A '<p>' goes before a URL's text when something precedes it: existing buffer
			// contents, a URL that returned bytes, or an error message. A URL that returns no
			// bytes adds no separator before the next one.
			boolean newParagraph = sb.length() > 0;
			for (int i = 0; i < urls.length; ++i)
			{
				if (newParagraph)
				{
					sb.append("<p>");
				}
				InputStream in = null;
				try
				{
					in = urls[i].openStream();
					newParagraph = appendStream(sb, in) > 0;
				}
				catch (IOException ioe)
				{
					// A URL that fails adds its exception text, escaped by
					// StringUtils.appendEscapedXml, in place of content.
					StringUtils.appendEscapedXml(sb, ioe.toString(), false);
					newParagraph = true;
				}
				finally
				{
					if (in != null) try { in.close(); } catch (IOException ex2) {}
				}
			}
		}
		// The returned string includes whatever sb held before the call.
		return sb.toString();
	}
	
	public static String readUrls(final URL[] urls)
	{
		return readUrls(urls, new StringBuffer());
	}
	
	public static String urlDecode(final String url)
	{
		// Each %XX with two hex digits becomes the single char of that value, so a%20b gives 'a
		// b'; bytes are not combined into multi-byte characters. A '%' without two valid hex
		// digits after it, as in 50%off or a trailing %2, is copied as is, and scanning resumes
		// right after it.
		if (url.indexOf('%') < 0) return url;
		int len = url.length();
		StringBuffer sb = new StringBuffer();
		int i, j, next = 0;
		while ((i = url.indexOf('%', next)) >= 0)
		{
			sb.append(url.substring(next, i));
			j = i + 1;
			next = j + 2;
			if (next <= len)
			{
				try
				{
					sb.append((char)Integer.parseInt(url.substring(j, next), 16));
					continue;
				}
				catch (NumberFormatException ex) {}
			}
			sb.append('%');
			next = j;
		}
		sb.append(url.substring(next));
		return sb.toString();
	}
	
	public static boolean isUrl(final String path) {
		URL url = null;
		try {
			// The URL constructor rejects strings without a protocol the runtime knows, so plain
			// file paths such as dir/a.txt give false.
			url = new URL(urlDecode(path));
		} catch (MalformedURLException ex) {}
		return url != null;
	}
	
	public static boolean isUrlOrResource(final String path) {
		return path.startsWith(RESOURCE_PREFIX) ? true : isUrl(path);
	}
	
	public static boolean isLocalPath(final String path)
	{
		URL url = toUrlOptionalFile(path, true);
		if (url == null) {
			return false;
		}
		String host = url.getHost();
		return host == null || host.length() == 0;
	}
	
	public static URL resolveUrl(final URL base, final String url)
	{
		URL newUrl = null;
		if (StringUtils.isNotBlank(url))
		{
			try
			{
				// Platform separators become '/' before the string is decoded and resolved against
				// base. If that fails, the string is taken as a file path and turned into a file
				// URL, which ignores base. A blank url gives null.
				newUrl = new URL(base, urlDecode(url.replace(File.separatorChar, '/')));
			}
			catch (MalformedURLException ex2)
			{
				try
				{
					String s = url.replace('\\', File.separatorChar).replace('/', File.separatorChar);
					newUrl = new File(s).toURL();
				}
				catch (MalformedURLException ex3) {}
			}
		}
		return newUrl;
	}

	public static URL toUrlOptionalFile(final String str, final boolean allowFilePath)
	{
		URL url = null;
		if (StringUtils.isNotBlank(str))
		{
			try
			{
				// A string that is not a URL becomes a file URL only when allowFilePath is set;
				// otherwise, and for blank input, the result is null.
				url = new URL(urlDecode(str));
			}
			catch (MalformedURLException ex2)
			{
				if (allowFilePath)
				{
					try
					{
						String s = str.replace('\\', File.separatorChar).replace('/', File.separatorChar);
						url = new File(s).toURL();
					}
					catch (MalformedURLException ex3) {}
				}
			}
		}
		return url;
	}

	public static URL toUrl(String str)
	{
		return toUrlOptionalFile(str, true);
	}
	
	public static URL getResourceUrl(final String str, final Class context, final boolean allowFilePath) throws IOException
	{
		URL url = null;
		if (StringUtils.isNotBlank(str))
		{
			// A res: path is looked up through context's Class.getResource, so a name without a
			// leading '/' is relative to that class's package; a missing resource throws
			// FileNotFoundException rather than returning null. Other strings follow
			// toUrlOptionalFile, except that a failure of the file-path fallback propagates as an
			// IOException.
			if (str.startsWith(RESOURCE_PREFIX))
			{
				String path = str.substring(RESOURCE_PREFIX.length());
				url = context.getResource(path);
				if (url == null)
				{
					throw new FileNotFoundException(StringUtils.format("Resource not found: %1%", path));
				}
			}
			else
			{
				try
				{
					url = new URL(urlDecode(str));
				}
				catch (MalformedURLException ex2)
				{
					if (allowFilePath)
					{
						String s = str.replace('\\', File.separatorChar).replace('/', File.separatorChar);
						url = new File(s).toURL();
					}
				}
			}
		}
		return url;
	}
	
	public static String getClassDirectory(final Class cls)
	{
		String name = cls.getName();
		String path = name.replace('.', '/') + ".class";
		if (!path.startsWith("/")) path = "/" + path;
		URL url = cls.getResource(path);
		// For a class in a directory, the path names the .class file, and its parent, the package
		// directory, is returned. For a class in a jar the path reads
		// file:/dir/app.jar!/pkg/Cls.class: 'file:' is cut off and the text before '!' names the
		// jar, whose directory is returned, so /opt/lib/app.jar gives /opt/lib/. The result always
		// ends with a separator.
		String file = urlDecode(url.getPath()).replace('/', File.separatorChar);
		if (file.toLowerCase().startsWith("file:")) {
			file = file.substring(5);
		}
		if (url.getProtocol().equals("jar")) {
			file = file.substring(0, file.indexOf('!'));
		}
		try {
			file = new File(file).getParentFile().getCanonicalPath();
			return file.endsWith(File.separator) ? file : file + File.separator;
		} catch (IOException ex) {
			return StringUtils.EMPTY;
		}
	}

	//--------------------------------------
	//   Resource utilities
	//--------------------------------------
	
	public static URL getResource(final Class cls, final String name)
	{
		// The leading '/' makes the name absolute from the classpath root instead of relative to
		// cls's package.
		String path = name.replace(File.separatorChar, '/');
		if (!path.startsWith("/")) path = "/" + path;
		return cls.getResource(path);
	}

	public static InputStream openResource(final Class cls, final String name) throws IOException
	{
		URL url = getResource(cls, name);
		// A missing resource becomes an IOException that names it, where Class.getResource would
		// return null.
		if (url == null) {
			throw new IOException(new StringBuffer()
				.append("Resource file not found: ").append(name).toString());
		}
		return url.openStream();
	}
	
	public static boolean extractResource(final Class cls, final String name, final File file, final boolean overwrite)
	{
		// Any I/O failure, including a missing resource, gives false.
		boolean ok = false;
		try
		{
			InputStream is = openResource(cls, name);
			ok = copyStreamToFile(is, file, overwrite);
			is.close();
			
		}
		catch (IOException ex) {}
		return ok;
	}
	
	public static String readResourceAsString(final Class cls, final String name)
	{
		InputStream is = null;
		// Failures give the empty string rather than an exception.
		String text = StringUtils.EMPTY;
		try
		{
			is = openResource(cls, name);
			text = readString(is);
		}
		catch (IOException ex) {}
		finally
		{
			if (is != null) try { is.close(); } catch (IOException ignored) {}
		}
		return text;
	}
	
	//--------------------------------------
	//   File chooser utilities
	//--------------------------------------

	public static ExtensionFileFilter createFilter(final String ext, final String description) {
		return new ExtensionFileFilter(ext, description);
	}

	public static ExtensionFileFilter createFilter(final String[] exts, final String description) {
		return new ExtensionFileFilter(exts, description);
	}
	
	/**
	 * A filter for a Swing file chooser. Extensions are stored lower-cased and compared as plain
	 * suffixes of the lower-cased full path, so whether a dot is required depends on the caller
	 * including it; a '*' entry accepts every file.
	 */
	static public class ExtensionFileFilter extends FileFilter
	{
		private String description;
		private Vector extensions;
		
		public ExtensionFileFilter(final String ext, final String description)
		{
			extensions = new Vector();
			this.description = description;
			extensions.addElement(ext.toLowerCase());
		}
		
		public ExtensionFileFilter(final String[] exts, final String description)
		{
			extensions = new Vector();
			this.description = description;
			for (int i = 0; i < exts.length; ++i)
			{
				extensions.addElement(exts[i].toLowerCase());
			}
		}
		
		public String getDescription()
		{
			return description;
		}
		
		public boolean accept(final File file)
		{
			// Directories are always accepted so the user can browse into them.
			if (file.isDirectory())
			{
				return true;
			}
			String path = file.getPath().toLowerCase();
			for (Enumeration en = extensions.elements(); en.hasMoreElements(); )
			{
				String ext = (String)en.nextElement();
				if (ext.equals("*") || path.endsWith(ext))
				{
					return true;
				}
			}
			return false;
		}
	}
	
	//--------------------------------------
	//   Path utilities
	//--------------------------------------
	
	public static String firstExistingDir(String curr, final String pred, final String def)
	{
		// Walks up from curr to the first existing directory; for example, /a/b/c with only /a
		// present gives /a. Failing that, pred and then def are returned if they exist at all,
		// even as files, and '.' is the last resort.
		while (curr != null)
		{
			File dir = new File(curr);
			if (dir.isDirectory() && dir.exists())
			{
				return curr;
			}
			curr = dir.getParent();
		}
		if (pred != null && new File(pred).exists())
		{
			return pred;
		}
		if (def != null && new File(def).exists())
		{
			return def;
		}
		return CURRENT_DIR;
	}
	
	public static String findExistingDir(String curr, final String def)
	{
		return firstExistingDir(curr, null, def);
	}
	
	public static String getParentPath(final String curr)
	{
		// The path is trimmed and trailing separators are stripped, so /a/b/ gives /a; a path made
		// only of separators ends up empty and gives null.
		String parent = curr.trim();
		while (parent.endsWith(File.separator))
		{
			parent = parent.substring(0, parent.lastIndexOf(File.separator));
		}
		return new File(parent).getParent();
	}
	
	public static void createParentDirs(final File file)
	{
		File dir = file.getParentFile();
		if (dir != null)
		{
			dir.mkdirs();
		}
	}
	
	public static String[] splitPath(final String path)
	{
		Vector names = new Vector();
		int start = 0;
		// Segments are split at each separator and trimmed. An absolute path starts with an empty
		// segment that stands for the root, so /a/b gives '', a, b, and a trailing separator adds
		// an empty last segment. A path starting with two separators keeps its first name with
		// them, so on Windows \\srv\share splits into \\srv and share.
		int next = path.startsWith(DOUBLE_SEPARATOR) ?
			path.indexOf(File.separator, 2) :
			path.indexOf(File.separator);
		for ( ; next >= 0; next = path.indexOf(File.separator, start))
		{
			names.add(path.substring(start, next).trim());
			start = next + 1;
		}
		names.add(path.substring(start).trim());
		String[] nameArray = new String[names.size()];
		names.toArray(nameArray);
		return nameArray;
	}
	
	public static String[] normalizedSegments(final File file)
	{
		String[] names = splitPath(file.getAbsolutePath());
		// The segments are folded in place: '.' is dropped and '..' removes the last kept name.
		// name_idx counts the kept names after the first, so the first segment, the root or drive,
		// is never removed, and a '..' that reaches it is dropped. For example, /a/./b/../c gives
		// '', a, c, and /.. gives only ''.
		int name_cnt = 0, name_idx = -1;
		for (int i = 0; i < names.length; ++i)
		{
			String name = names[i];
			if (name.equals(CURRENT_DIR))
			{
				continue;
			}
			if (name.equals(PARENT_DIR))
			{
				if (name_idx >= 0)
				{
					if (name_idx > 0)
					{
						--name_idx;
						--name_cnt;
					}
					continue;
				}
			}
			else
			{
				++name_idx;
			}
			names[name_cnt++] = name;
		}
		// The array is trimmed only when something was folded away.
		if (name_cnt < names.length)
		{
			String[] newNames = new String[name_cnt];
			System.arraycopy(names, 0, newNames, 0, name_cnt);
			names = newNames;
		}
		return names;
	}

	public static String normalizePath(final File file)
	{
		// Same folding as normalizedSegments, then joined with the platform separator; the empty
		// root segment yields the leading separator, so /a/./b/../c gives /a/c.
		String[] names = splitPath(file.getAbsolutePath());
		int name_cnt = 0, name_idx = -1;
		for (int i = 0; i < names.length; ++i)
		{
			String name = names[i];
			if (name.equals(CURRENT_DIR))
			{
				continue;
			}
			if (name.equals(PARENT_DIR))
			{
				if (name_idx >= 0)
				{
					if (name_idx > 0)
					{
						--name_idx;
						--name_cnt;
					}
					continue;
				}
			}
			else
			{
				++name_idx;
			}
			names[name_cnt++] = name;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < name_cnt; ++i)
		{
			if (i > 0)
			{
				sb.append(File.separatorChar);
			}
			sb.append(names[i]);
		}
		return sb.toString();
	}
	
	public static String normalizePathString(String path)
	{
		File file;
		path = path == null ? StringUtils.EMPTY : path.trim();
		if (path.length() > 0)
		{
			// Both separator styles are accepted on every platform.
			path = path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
			file = new File(path);
			// Relative paths get a './' prefix, which the folding then drops; a null or empty path
			// stands for the current directory. The result is always absolute.
			if (!file.isAbsolute() && !path.startsWith(CURRENT_DIR))
			{
				file = new File(CURRENT_DIR_PREFIX + path);
			}
		}
		else
		{
			file = new File(CURRENT_DIR);
		}
		return normalizePath(file);
	}
	
	public static String normalizeDirPath(String path)
	{
		path = normalizePathString(path);
		if (!path.endsWith(File.separator))
			path += File.separator;
		return path;
	}
	
	public static String relativePath(String base, String target)
	{
		File fileBase;
		// Both arguments are treated as in normalizePathString: trimmed, null or empty meaning
		// '.', and relative ones prefixed with './'; relativize does the rest.
		base = base == null ? StringUtils.EMPTY : base.trim();
		if (base.length() > 0)
		{
			fileBase = new File(base);
			if (!fileBase.isAbsolute() && !base.startsWith(CURRENT_DIR))
			{
				fileBase = new File(CURRENT_DIR_PREFIX + base);
			}
		}
		else
		{
			fileBase = new File(CURRENT_DIR);
		}
		
		File fileTarget;
		target =  target == null ? StringUtils.EMPTY : target.trim();
		if (target.length() > 0)
		{
			fileTarget = new File(target);
			if (!fileTarget.isAbsolute() && !target.startsWith(CURRENT_DIR))
			{
				fileTarget = new File(CURRENT_DIR_PREFIX + target);
			}
		}
		else
		{
			fileTarget = new File(CURRENT_DIR);
		}
		return relativize(fileBase, fileTarget);
	}

	public static String relativize(final File base, final File target)
	{
		String[] baseNames = normalizedSegments(base);
		String[] targetNames = normalizedSegments(target);
		StringBuffer baseSb = new StringBuffer();
		StringBuffer targetSb = new StringBuffer();
		int i, baseLen, targetLen;
		baseLen = baseNames.length;
		// The target's own file name never counts toward the common prefix. isFile checks the
		// disk, so a target that does not exist is treated as a directory.
		targetLen = target.isFile() ? targetNames.length - 1 : targetNames.length;
		int matchLen = Math.min(baseLen, targetLen);
		// Prefixes are compared as File objects, so case follows the platform's rules. After the
		// loop, i is the number of common leading segments.
		for (i = 0; i < matchLen; ++i)
		{
			baseSb.append(baseNames[i]).append(File.separator);
			targetSb.append(targetNames[i]).append(File.separator);
			if (!(new File(baseSb.toString()).equals(new File(targetSb.toString()))))
			{
				break;
			}
		}
		StringBuffer sb = new StringBuffer();
		int len = 0, start = 0;
		// With no common segment, as with different drives, no '..' is written and start stays 0,
		// so the target's full path is returned.
		if (i > 0)
		{
			// step up from the base to the last common segment
			for (start = baseLen; start > i; )
			{
				--start;
				if (baseNames[start].length() > 0)
				{
					if (len > 0)
					{
						sb.append(File.separatorChar);
					}
					sb.append(PARENT_DIR);
					++len;
				}
			}
		}
		// For example, base /a/b and an existing file /a/c/f.txt share two segments, the root and
		// a; one '..' climbs out of b, then c and f.txt are appended, giving ../c/f.txt. Identical
		// directories give '.'.
		for (i = start; i < targetNames.length; )
		{
			if (len > 0)
			{
				sb.append(File.separatorChar);
			}
			sb.append(targetNames[i++]);
			++len;
		}
		return sb.length() > 0 ? sb.toString() : CURRENT_DIR;
	}
	
	public static String resolvePath(final String base, String relPath)
	{
		relPath = relPath == null ? StringUtils.EMPTY : relPath.trim();
		// An absolute relPath is returned unchanged, and '.' gives the base's absolute path; a
		// blank base means the current directory.
		if (new File(relPath).isAbsolute()) {
			return relPath;
		}
		File baseDir = new File(StringUtils.isNotBlank(base) ? base : CURRENT_DIR);
		if (relPath.equals(CURRENT_DIR)) {
			return baseDir.getAbsolutePath();
		}
		String[] names = splitPath(baseDir.getAbsolutePath());
		// A path that starts with a separator but is not absolute, such as \x on Windows, is
		// placed on the base's drive, its first segment; when that segment is empty the path is
		// returned as is.
		if (relPath.startsWith(File.separator)) {
			return names.length > 0 && names[0].length() > 0 ?
				names[0] + relPath :
				relPath;
		}
		int i = 0, len = 0, idx = -1;
		// Folds '.' and '..' in the base segments the same way as normalizedSegments; a trailing
		// empty segment is dropped afterwards.
		while (i < names.length) {
			String name = names[i];
			++i;
			if (name.equals(CURRENT_DIR))
			{
				continue;
			}
			if (name.equals(PARENT_DIR)) {
				if (idx >= 0) {
					if (idx > 0) {
						--idx;
						--len;
					}
					continue;
				}
			} else {
				++idx;
			}
			names[len++] = name;
		}
		if (len > 1 && names[len - 1].length() == 0)
		{
			--len;
		}
		// Each leading '../', after an optional './', moves start past three characters and drops
		// one base segment; cnt never falls below 1, so the root is kept. For example, base /a/b/c
		// and ../../d keep the segments '' and a and then append d, giving /a/d.
		int start = relPath.startsWith(CURRENT_DIR_PREFIX) ? 2 : 0;
		int cnt = len;
		while (relPath.startsWith(PARENT_DIR, start))
		{
			start += (PARENT_DIR.length() + 1);
			--cnt;
		}
		if (cnt <= 0) {
			cnt = 1;
		}
		StringBuffer sb = new StringBuffer(
			StringUtils.joinRange(names, File.separatorChar, 0, cnt));
		if (start < relPath.length()) {
			sb.append(File.separator);
			sb.append(relPath.substring(start));
		} else if (cnt == 1) {
			sb.append(File.separator);
		}
		return sb.toString();
	}

	public static String abbreviatePath(final File dir)
	{
		String[] names = normalizedSegments(dir);
		int len = names.length;
		// Paths with more than four segments keep the first two, then '...', then the last two, so
		// /home/u/p/q/r gives /home/.../q/r.
		if (len > 4)
		{
			names[2] = "...";
			names[3] = names[len - 2];
			names[4] = names[len - 1];
			len = 5;
		}
		return StringUtils.joinRange(names, File.separatorChar, 0, len);
	}
	
	public static String joinPath(String root, String leaf)
	{
		StringBuffer sb = new StringBuffer(root);
		// A separator is inserted only when root is non-empty and lacks one, so an empty root
		// returns leaf unchanged.
		if (root.length() > 0 && !root.endsWith(File.separator))
		{
			sb.append(File.separator);
		}
		sb.append(leaf);
		return sb.toString();
	}
	
	public static String normalizeSeparators(String path)
	{
		return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
	}
	
	public static boolean isFileNamed(String path, String filename)
	{
		if (StringUtils.isBlank(path)) {
			return false;
		}
		// Only the last segment is compared, ignoring case; a blank path gives false.
		String[] names = splitPath(path);
		path = names[names.length - 1];
		return path.equalsIgnoreCase(filename);
	}
	
	/**
	 * Drops angle brackets from the name and replaces wildcard and list characters with '-'.
	 */
	public static String makeSafeFileName(String name)
	{
		return StringUtils.replaceAnyCharWith(StringUtils.deleteChars(name, ANGLE_BRACKETS), WILDCARD_CHARS, "-");
	}

	/**
	 * Same as {@link #makeSafeFileName}: a name that can stand as a file name.
	 */
	public static String sanitizeFileName(String name)
	{
		return makeSafeFileName(name);
	}
	
	// -----------------------------------------
	//   Command line arguments
	// -----------------------------------------
	
	public static void splitQuotedArgs(Vector args, String cmd)
	{
		int tokenEnd, quoteBeg, quoteEnd;
		tokenEnd = 0;
		// Text outside quotes goes to StringUtils.addTokens. Each quoted section becomes one
		// trimmed argument and is dropped if empty. An unclosed quote takes the rest of the line
		// as its argument and ends the scan.
		while ((quoteBeg = cmd.indexOf('"', tokenEnd)) >= 0)
		{
			StringUtils.addTokens(args, cmd, tokenEnd, quoteBeg);
			quoteEnd = quoteBeg + 1;
			if ((quoteEnd = cmd.indexOf('"', quoteEnd)) >= 0)
			{
				String arg = cmd.substring(quoteBeg + 1, quoteEnd).trim();
				if (arg.length() > 0)
				{
					args.add(arg);
				}
				tokenEnd = quoteEnd + 1;
			}
			else
			{
				String arg = cmd.substring(quoteBeg + 1).trim();
				if (arg.length() > 0)
				{
					args.add(arg);
				}
				return;
			}
		}
		// This handles whatever follows the last closing quote, or the whole line when it has no
		// quotes.
		StringUtils.addTokensFrom(args, cmd, tokenEnd);
	}
	
	/**
	 * Splits a command line string into arguments; text in double quotes
	 * is kept as a single argument.
	 */
	public static String[] parseArguments(String arguments) {
		// Null or blank input gives StringUtils.EMPTY_ARRAY.
		arguments = arguments != null ? arguments.trim() : StringUtils.EMPTY;
		if (arguments.length() == 0)
			return StringUtils.EMPTY_ARRAY;
		// Parse command line arguments
		Vector args = new Vector();
		FileUtil.splitQuotedArgs(args, arguments);
		String[] result = new String[args.size()];
		args.toArray(result);
		return result;
	}

	public static String joinArguments(final Vector args) {
		if (args == null || args.isEmpty()) {
			return StringUtils.EMPTY;
		}
		int count = args.size();
		StringBuffer arg = new StringBuffer();
		for (int i = 0; i < count; ++i)
		{
			if (i > 0) {
				arg.append(' ');
			}
			// Each argument is trimmed, and one that contains whitespace is wrapped in double
			// quotes so that parseArguments reads it back as one argument. Every element must be a
			// String, or the cast throws.
			String s = ((String)args.get(i)).trim();
			if (StringUtils.indexOfWhitespace(s) >= 0) {
				arg.append('"').append(s).append('"');
			} else {
				arg.append(s);
			}
		}
		return arg.toString();
	}
	
	public static String joinArguments(final String[] args) {
		if (args == null || args.length == 0) {
			return StringUtils.EMPTY;
		}
		int count = args.length;
		StringBuffer arg = new StringBuffer();
		for (int i = 0; i < count; ++i)
		{
			if (i > 0) {
				arg.append(' ');
			}
			// Same quoting rule as the Vector form.
			String s = args[i].trim();
			if (StringUtils.indexOfWhitespace(s) >= 0) {
				arg.append('"').append(s).append('"');
			} else {
				arg.append(s);
			}
		}
		return arg.toString();
	}

} // FileUtil
