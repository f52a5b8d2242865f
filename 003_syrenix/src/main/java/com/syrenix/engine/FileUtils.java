package com.syrenix.engine;

import com.syrenix.ui.ArrayUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;
import com.syrenix.ui.StringUtils;

/**
 * FileUtils – static helpers for file I/O, paths, URL resolution,
 * properties loading, resource reading and file-chooser filters.
 * Requires StringUtil and ArrayUtil helpers.
 */
public final class FileUtils {
    //---------------------------------------------------------------------
    // Constants
    //---------------------------------------------------------------------

    /** Wildcard characters replaced by a hyphen in sanitized file names. */
    public static final String WILDCARDS = "*?,;";

    /** Angle bracket characters escaped in sanitized file names. */
    public static final String ANGLE_BRACKETS = "<>";

    public static final String LATIN1_CHARSET = "iso-8859-1";
    public static final String UTF8_CHARSET = "utf-8";

    public static final String SLASH = "/";
    public static final String DOT = ".";
    public static final String DOUBLE_DOT = "..";
    /**
     * "./" or ".\" depending on the platform, put in front of relative paths.
     */
    public static final String CURRENT_DIR_PREFIX = DOT + File.separator;
    public static final String BOTH_SEPARATORS = "/\\";
    /**
     * A leading double separator marks a UNC path in splitPath.
     */
    public static final String DOUBLE_SEPARATOR = File.separator + File.separator;

    /**
     * This prefix marks class path resources for findResourceUrl and isUrlOrResource.
     */
    public static final String RESOURCE_PREFIX = "res:";

    /** Default buffer size for I/O operations. */
    public static final int BUFFER_SIZE = 16 * 1024;

    //---------------------------------------------------------------------
    // Byte / stream helpers
    //---------------------------------------------------------------------

    /**
     * Read all bytes from a stream into a byte array.
     *
     * @param in input stream
     * @return array of bytes
     * @throws IOException if read fails
     */
    public static byte[] readAllBytes(InputStream in) throws IOException {
        // The buffer starts at available() + 2048 so that one read usually suffices. When it
        // fills, it doubles, for example from 3048 to 6096. Growing as soon as it is full keeps
        // the requested length above zero, so read never returns 0 in a loop.
        byte[] buf = new byte[in.available() + 2048];
        int total = 0;
        int n;

        while ((n = in.read(buf, total, buf.length - total)) >= 0) {
            total += n;
            if (total == buf.length) {
                buf = ArrayUtil.resize(buf, total * 2);
            }
        }

        // The result is trimmed to the bytes actually read. An empty stream gives a zero-length
        // array.
        return ArrayUtil.resize(buf, total);
    }

    /**
     * Read a number of bytes from a stream, skipping some bytes first.
     *
     * @param in input stream
     * @param skipBytes number of bytes to skip before reading
     * @param length number of bytes to read
     * @return array of bytes (empty if the skip fails)
     * @throws IOException if read fails
     */
    public static byte[] readBytes(InputStream in, int skipBytes, int length) throws IOException {
        byte[] buf;
        // skip may skip fewer bytes than asked. That case is treated as failure and gives an empty
        // array.
        if (skipBytes > 0 && in.skip(skipBytes) != skipBytes) {
            buf = new byte[0];
        } else {
            buf = new byte[length];
            // Only a single read call is made. A shorter read shrinks the array to what arrived.
            int actual = in.read(buf, 0, length);
            if (actual != length)
                buf = ArrayUtil.resize(buf, Math.max(actual, 0));
        }
        return buf;
    }

    /**
     * Read all bytes from a stream into a string (platform charset).
     * 
     * @param in input stream
     * @return string
     * @throws IOException
     */
    public static String readString(InputStream in) throws IOException {
        byte[] data = new byte[in.available() + 2048];
        int total = 0;
        int n;
        while ((n = in.read(data, total, data.length - total)) >= 0) {
            total += n;
            if (total == data.length)
                data = ArrayUtil.resize(data, total * 2);
        }
        // Bytes are decoded with the platform default charset.
        return new String(data, 0, total);
    }

    /**
     * Read entire text file into a string.
     * 
     * @param f the file
     * @return file contents as string
     * @throws IOException if read fails
     */
    public static String readFile(File f) throws IOException {
        FileInputStream in = new FileInputStream(f);
        try {
            return readString(in);
        } finally {
            in.close();
        }
    }

    /**
     * Append all bytes from stream into StringBuffer.
     * 
     * @param sb the buffer
     * @param in the stream
     * @return number of bytes read
     * @throws IOException
     */
    public static int appendStream(StringBuffer sb, InputStream in) throws IOException {
        // The buffer holds 2048 bytes. The bytes are gathered and decoded once with the platform
        // charset. The count returned is in bytes, not characters.
        byte[] buf = new byte[BUFFER_SIZE / 8];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int total = 0;
        int n;
        while ((n = in.read(buf)) >= 0) {
            bytes.write(buf, 0, n);
            total += n;
        }
        sb.append(new String(bytes.toByteArray()));
        return total;
    }

    /**
     * Append bytes from stream to StringBuffer as hex digits, two a byte, optionally skipping and limiting.
     * 
     * @param sb        the buffer
     * @param in        the stream
     * @param skipBytes bytes to skip before reading
     * @param maxBytes  max bytes to read (negative = all)
     * @return number of bytes read
     * @throws IOException
     */
    public static int appendBytes(StringBuffer sb, InputStream in, int skipBytes, int maxBytes) throws IOException {
        int total = 0;
        // A short skip returns 0 and leaves sb untouched.
        if (skipBytes > 0) {
            if (in.skip(skipBytes) != skipBytes)
                return 0;
        }
        int n, remaining = maxBytes;
        // A negative maxBytes reads to the end of the stream. Zero reads nothing. Otherwise at
        // most maxBytes bytes are read, one at a time.
        if (maxBytes < 0) {
            while ((n = in.read()) >= 0) {
                StringUtils.appendHexByte(sb, (byte) n);
                ++total;
            }
        } else {
            while (--remaining >= 0 && (n = in.read()) >= 0) {
                StringUtils.appendHexByte(sb, (byte) n);
                ++total;
            }
        }
        return total;
    }

    /**
     * Read bytes as hex digits, two a byte, optionally skipping and limiting.
     * 
     * @param in
     * @param skipBytes
     * @param maxBytes
     * @return string
     * @throws IOException
     */
    public static String readText(InputStream in, int skipBytes,
            int maxBytes) throws IOException {
        StringBuffer sb = new StringBuffer();
        appendBytes(sb, in, skipBytes, maxBytes);
        return sb.toString();
    }

    /**
     * Read an integer encoded little-endian from the stream, consuming 'nBytes'.
     * 
     * @param in
     * @param nBytes number of bytes to read
     * @return the integer value
     * @throws Exception if the stream ends early
     */
    public static int readLittleEndianInt(InputStream in, int nBytes) throws Exception {
        int length = 0;
        int bits = 0;
        int b;
        // The first byte is the lowest, so the bytes 0x34 0x12 with nBytes 2 give 0x1234. nBytes
        // should be 1 to 4, because Java masks the shift distance and a fifth byte would land in
        // the lowest byte again.
        while (--nBytes >= 0 && (b = in.read()) >= 0) {
            length |= (b << bits);
            bits += 8;
        }
        // nBytes ends at -1 only when every byte was read. Any value of 0 or more means the stream
        // ended early.
        if (nBytes >= 0)
            throw new Exception();
        return length;
    }

    /**
     * Skip bytes which must exist.
     * 
     * @param in
     * @param nBytes
     * @throws Exception if not enough bytes
     */
    public static void skipFully(InputStream in, int nBytes) throws Exception {
        // A short skip counts as failure even when the stream has not ended.
        if (in.skip(nBytes) != nBytes)
            throw new Exception();
    }

    //---------------------------------------------------------------------
    // Text output helpers
    //---------------------------------------------------------------------

    /**
     * Print each line of text to PrintStream.
     * 
     * @param ps   print stream
     * @param text text with optional '\n'
     */
    public static void printLines(PrintStream ps, String text) {
        int beg = 0;
        int end;
        while ((end = text.indexOf('\n', beg)) >= 0) {
            ps.println(text.substring(beg, end));
            beg = end + 1;
        }
        // A last line without '\n' is printed without a line break. Text ending in '\n' prints
        // nothing more.
        if (beg < text.length())
            ps.print(text.substring(beg));
    }

    /**
     * Print lines with optional formatting and blank-line suppression.
     * 
     * @param ps          print stream
     * @param text        text to print
     * @param fmt         format string with %1% placeholder
     * @param printBlanks include blank lines
     */
    public static void printLinesFiltered(PrintStream ps, String text, String fmt, boolean printBlanks) {
        // Unlike printLines, the final unterminated line is also ended with println. A line is
        // dropped when hasText is false for it and printBlanks is false.
        int beg = 0;
        int end;
        while ((end = text.indexOf('\n', beg)) >= 0) {
            String line = text.substring(beg, end);
            if (printBlanks || StringUtils.isNotBlank(line))
                ps.println(fmt != null ? StringUtils.format(fmt, line) : line);
            beg = end + 1;
        }
        if (beg < text.length()) {
            String line = text.substring(beg);
            if (printBlanks || StringUtils.isNotBlank(line))
                ps.println(fmt != null ? StringUtils.format(fmt, line) : line);
        }
    }

    //---------------------------------------------------------------------
    // File copy / download
    //---------------------------------------------------------------------

    /**
     * Copy a single file.
     * 
     * @param src         source file
     * @param dst         destination file
     * @param overwrite   overwrite if exists
     * @return true if succeeded or the existing file was kept
     */
    public static boolean copyFile(File src, File dst, boolean overwrite) {
        // An existing destination is left alone when overwrite is false, and that still counts as
        // success.
        if (overwrite || !dst.exists())
            return copyFileWithBuffer(src, dst, null);
        return true;
    }

    /**
     * Copy file using provided buffer.
     */
    private static boolean copyFileWithBuffer(File src, File dst, byte[] buf) {
        boolean success = false;
        FileInputStream fi = null;
        FileOutputStream fo = null;
        try {
            fi = new FileInputStream(src);
            fo = new FileOutputStream(dst);
            if (buf == null)
                buf = new byte[BUFFER_SIZE];
            // The buffer may be shared by copyDirectory across many files. Its contents between
            // calls are not used.
            for (int n; (n = fi.read(buf)) > 0; )
                fo.write(buf, 0, n);
            // Closed streams are set to null so that the catch block does not close them twice. A
            // failed copy leaves whatever part of dst was already written.
            fi.close();
            fi = null;
            fo.close();
            fo = null;
            success = true;
        } catch (Exception e) {
            if (fi != null) {
                try { fi.close(); } catch (IOException ex) {
                  // Ignore, best effort
                }
            }
            if (fo != null) {
                try { fo.close(); } catch (IOException ex) {
                  // Ignore, best effort
                }
            }
        }
        return success;
    }

    /**
     * Copy stream to file, optionally overwriting.
     * The stream is not closed. Returns false if the copy failed.
     */
    public static boolean copyStreamToFile(InputStream in, File dst, boolean overwrite) {
        if (overwrite || !dst.exists()) {
            boolean success = true;
            try {
                FileOutputStream fo = new FileOutputStream(dst);
                try {
                    byte[] buf = new byte[BUFFER_SIZE];
                    for (int n; (n = in.read(buf)) > 0; )
                        fo.write(buf, 0, n);
                } catch (Exception e) {
                    success = false;
                } finally {
                    try { fo.close(); } catch (IOException ex) {
                      // Ignore, best effort
                    }
                }
            } catch (Exception e) {
                success = false;
            }
            return success;
        }
        return true;
    }

    /**
     * Copy file contents into an already opened OutputStream.
     * The stream is not closed.
     * 
     * @param src the source file
     * @param out the open destination stream
     * @return always true
     */
    public static boolean copyFileToStream(File src, OutputStream out) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(src);
            byte[] buf = new byte[16384];
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
        } catch (Exception e) {
            // Ignore, best effort
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
              // Ignore, best effort
            }
        }
        return true;
    }

    /**
     * Download URL to directory.
     * 
     * @param url       source URL
     * @param directory destination directory
     * @param overwrite overwrite existing files
     * @return local file path or empty string
     */
    public static String downloadToDirectory(URL url, File directory, boolean overwrite) {
        if (url != null && directory != null) {
            // URL.getFile includes any query string, so a query becomes part of the local file
            // name.
            File srcFile = new File(url.getFile().replace('/', File.separatorChar));
            File dstFile = new File(directory, srcFile.getName());
            if (overwrite || !dstFile.exists()) {
                InputStream in = null;
                FileOutputStream fo = null;
                try {
                    in = url.openStream();
                    if (!directory.exists() && !directory.mkdirs()) {
                        try { in.close(); } catch (IOException ex) {
                          // Ignore, best effort
                        }
                        return StringUtils.EMPTY;
                    }
                    fo = new FileOutputStream(dstFile);
                    byte[] buf = new byte[BUFFER_SIZE];
                    for (int n; (n = in.read(buf)) > 0; )
                        fo.write(buf, 0, n);
                    in.close();
                    in = null;
                    fo.close();
                    fo = null;
                } catch (IOException e) {
                    if (in != null) try { in.close(); } catch (IOException ex) {
                      // Ignore, best effort
                    
                    }
                    if (fo != null) { 
                      try { fo.close(); } catch (IOException ex) {
                            // Ignore, best effort
                          }
                        // The partial file is deleted only when the output stream had been opened.
                        dstFile.delete(); 
                    }
                    return StringUtils.EMPTY;
                }
            }
            // When an existing file is kept, its path is returned without any download.
            return dstFile.getPath();
        }
        return StringUtils.EMPTY;
    }

    /**
     * Recursively copy directory.
     * 
     * @param src         source directory
     * @param dst         destination directory
     * @param recursive   recurse into subdirectories
     * @param ignoreDirs  directories to ignore
     * @param buffer      copy buffer
     * @return number of files copied
     */
    public static int copyDirectory(File src, File dst, boolean recursive, String[] ignoreDirs, byte[] buffer) {
        // listFiles gives null when src is not a readable directory, and that gives 0.
        File[] files = src.listFiles();
        if (files == null)
            return 0;
        int count = 0;
        // The destination is created lazily, on the first regular file. A directory with no files
        // at its level does not create its own destination. If mkdirs fails, the loop stops and
        // the count so far is returned.
        boolean dstCreated = dst.exists();
        for (int i = 0; i < files.length; ++i) {
            File f = files[i];
            // Hidden files and hidden directories are skipped at every level.
            if (!f.isHidden()) {
                File d = new File(dst, f.getName());
                if (f.isDirectory()) {
                    if (recursive) {
                        boolean skip = false;
                        if (ignoreDirs != null) {
                            for (int j = ignoreDirs.length; --j >= 0; ) {
                                if (f.equals(new File(src, ignoreDirs[j]))) {
                                    skip = true;
                                    break;
                                }
                            }
                        }
                        if (!skip) {
                            // A single buffer is created once and passed down the recursion.
                            if (buffer == null)
                                buffer = new byte[BUFFER_SIZE];
                            count += copyDirectory(f, d, recursive,
                                    ignoreDirs != null ? com.syrenix.ui.FileUtils.subExclusions(ignoreDirs, f.getName()) : null, buffer);
                        }
                    }
                } else {
                    if (!dstCreated) {
                        if (!dst.mkdirs())
                            break;
                        dstCreated = true;
                    }
                    if (buffer == null) {
                        buffer = new byte[BUFFER_SIZE];
                    }
                    if (copyFileWithBuffer(f, d, buffer))
                        ++count;
                }
            }
        }
        return count;
    }

    /**
     * Rename file to `name~N` if original exists.
     * 
     * @param f the file
     * @return true if successful
     */
    public static boolean renameToNextVersion(File f) {
        if (!f.exists())
            return false;
        File folder = f.getParentFile();
        if (folder == null)
            return false;
        // Existing names are matched case-insensitively on the prefix "NAME~". A match only counts
        // if rebuilding it with this file's own spelling gives an equal File, so the platform's
        // case rules decide. For "report.txt" next to "REPORT.TXT~3" and "report.txt~1", the
        // rename goes to "report.txt~4" where file names ignore case and to "report.txt~2" where
        // they do not.
        StringBuffer nameBfr = new StringBuffer(f.getName());
        int baseLen = nameBfr.length();
        String nextName = nameBfr.append('~').toString().toUpperCase();
        int versionPos = baseLen + 1;
        int version = 0;
        String[] names = folder.list();
        int n = names.length;
        while (--n >= 0) {
            String name = names[n];
            String nameUC = name.toUpperCase();
            if (nameUC.startsWith(nextName)) {
                try {
                    // Suffixes that are not numbers are skipped. With no numbered sibling the
                    // version stays 0, and the file becomes "name~1".
                    int num = Integer.parseInt(name.substring(versionPos));
                    if (version < num) {
                        nameBfr.setLength(baseLen);
                        if (new File(folder, nameBfr.append(name.substring(baseLen)).toString()).equals(new File(folder, name)))
                            version = num;
                    }
                } catch (NumberFormatException e) {
                    // ignore, keep searching
                }
            }
        }
        nameBfr.setLength(baseLen);
        nextName = nameBfr.append('~').append(String.valueOf(version + 1)).toString();
        return f.renameTo(new File(folder, nextName));
    }

    //---------------------------------------------------------------------
    // Properties
    //---------------------------------------------------------------------

    /**
     * Load Properties from bytes, merging into props.
     * 
     * @param props target Properties (may be null)
     * @param data bytes to load
     * @return non-null Properties
     */
    public static Properties loadProperties(Properties props, byte[] data) {
        if (props == null)
            props = new Properties();

        ByteArrayInputStream in = new ByteArrayInputStream(data);
        try {
            // Keys already in props are kept unless the data redefines them.
            // Properties.load(InputStream) reads ISO 8859-1. A read error leaves whatever was
            // loaded up to that point.
            props.load(in);
        } catch (IOException e) {
          // Ignore, best effort
        } finally {
            try { in.close(); } catch (IOException ex) {
              // Ignore, best effort
            }
        }
        
        return props;
    }

    /**
     * Load Properties from a File.
     * 
     * @param props target Properties (may be null)
     * @param f the file
     * @return non-null Properties
     */
    public static Properties loadProperties(Properties props, File f) throws IOException {
        if (props == null)
            props = new Properties();

        FileInputStream in = new FileInputStream(f);
        try {
            props.load(in);
        } finally {
            in.close();
        }
        
        return props;
    }

    /**
     * Load Properties from a URL.
     * 
     * @param props target Properties (may be null)
     * @param url the URL
     * @return non-null Properties
     */
    public static Properties loadProperties(Properties props, URL url) throws IOException {
        if (props == null)
            props = new Properties();

        InputStream in = url.openStream();
        try {
            props.load(in);
        } finally {
            in.close();
        }
        
        return props;
    }

    //---------------------------------------------------------------------
    // URL and Resource Helpers
    //---------------------------------------------------------------------

    /**
     * Read/concatenate content from URLs; read errors are appended as text.
     * 
     * @param urls array of URLs
     * @param sb output buffer
     * @return combined text
     */
    public static String readUrlsInto(URL[] urls, StringBuffer sb) {
        if (urls != null) {
            // "<p>" goes before a URL only when something precedes it. An empty URL body does not
            // trigger a separator for the next one. An error text counts as content. Any text
            // already in sb is part of the result.
            boolean separate = sb.length() > 0;
            for (int i = 0; i < urls.length; ++i) {
                if (separate)
                    sb.append("<p>");
                InputStream in = null;
                try {
                    in = urls[i].openStream();
                    separate = appendStream(sb, in) > 0;
                } catch (IOException e) {
                    StringUtils.appendEscapedXml(sb, e.toString(), false);
                    separate = true;
                } finally {
                    if (in != null)
                        try { in.close(); } catch (IOException ex) {
                          // Ignore, best effort
                        }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Read content from multiple URLs concatenated with <p>.
     * 
     * @param urls array of URLs
     * @return text
     */
    public static String readUrls(URL[] urls) {
        return readUrlsInto(urls, new StringBuffer());
    }

    /**
     * Read resources relative to the Class.
     * 
     * @param cls   the reference Class
     * @param paths array of resource paths
     * @return concatenated text
     */
    public static String readResources(Class<?> cls, String[] paths) {
        int n = paths.length;
        URL[] urls = new URL[n];
        for (int i = 0; i < n; ++i)
            urls[i] = getResource(cls, paths[i]);
        return readUrls(urls);
    }

    /**
     * Read resources relative to a semicolon delimited list of resource paths.
     * 
     * @param cls   the reference Class
     * @param paths list of resource paths
     * @return concatenated text
     */
    public static String readResourceList(Class<?> cls, String paths) {
        Vector<String> v = StringUtils.splitOnCharTrimmed(paths, ';');
        int n = v.size();
        URL[] urls = new URL[n];
        for (int i = 0; i < n; ++i)
            urls[i] = getResource(cls, v.get(i));
        return readUrls(urls);
    }

    /**
     * Replace percent-escapes (e.g., %20) with literal chars.
     * 
     * @param s the input string
     * @return decoded string
     */
    public static String decodePercentEscapes(String s) {
        // Without '%', the same instance is returned.
        if (s.indexOf('%') < 0)
            return s;
        int len = s.length();
        StringBuffer sb = new StringBuffer();
        int i = 0;
        int escape;
        while ((escape = s.indexOf('%', i)) >= 0) {
            sb.append(s.substring(i, escape));
            i = escape + 1;
            escape = i + 2;
            if (escape <= len) {
                try {
                    // Each "%XX" becomes the single char with that code from 0 to 255; no UTF-8
                    // decoding is done, so "%C3%A9" gives two chars. An invalid or truncated
                    // escape keeps the '%' literally, so "50%" stays "50%".
                    int n = Integer.parseInt(s.substring(i, escape), 16);
                    sb.append((char) n);
                    i = escape;
                    continue;
                } catch (NumberFormatException e) {
                  // Ignore, best effort
                }
            }
            sb.append('%');
        }
        sb.append(s.substring(i));
        return sb.toString();
    }

    /**
     * Return true if string can be parsed as a valid URL.
     * 
     * @param s the input string
     * @return true if s can be parsed as a valid URL
     */
    public static boolean isUrl(String s) {
        URL url = null;
        try {
            // Escapes are decoded before parsing, so the string is judged in its decoded form.
            url = new URL(decodePercentEscapes(s));
        } catch (MalformedURLException e) {
          // Ignore, best effort
        }
        return url != null;
    }

    /**
     * Return true for URL or resource path.
     * 
     * @param urlOrResource the input string
     * @return true if URL or resource path
     */
    public static boolean isUrlOrResource(String urlOrResource) {
        return urlOrResource.startsWith(RESOURCE_PREFIX) || isUrl(urlOrResource);
    }

    /**
     * Return true if URL is local file.
     * 
     * @param s the input string
     * @return true if s is a local file.
     */
    public static boolean isLocalUrl(String s) {
        // Because of the file fallback, plain paths also count as local.
        URL url = toUrlWithFileFallback(s, true);
        if (url == null)
            return false;
        String host = url.getHost();
        return host == null || host.length() == 0;
    }

    /**
     * Convert string to File using file: URL support and path fallback.
     * 
     * @param fileUrlOrPath the input string
     * @return the corresponding File
     * @see toUrlWithFileFallback
     */
    public static File toFile(String fileUrlOrPath) {
        File file = null;
        String s = fileUrlOrPath.trim();
        if (s.length() > 0) {
            // The "file:" prefix is matched case-insensitively. A file: URL with a host gives
            // null.
            if (s.toLowerCase().startsWith("file:")) {
                URL url = toUrlWithFileFallback(s, true);
                if (url != null) {
                    String host = url.getHost();
                    if (host == null || host.length() == 0)
                        file = new File(url.getFile().replace('/', File.separatorChar));
                }
            } else {
                String path = normalizeSeparators(s);
                file = new File(path);
                // A relative path not starting with '.' gets "./" in front. A name such as ".cfg"
                // is left as is. A blank input gives null.
                if (!file.isAbsolute() && !path.startsWith(DOT))
                    file = new File(CURRENT_DIR_PREFIX + path);
            }
        }
        return file;
    }

    /**
     * Resolve a possibly relative path/URL string against a base URL.
     * 
     * @param base   the base URL
     * @param urlOrPath the URL or path to resolve
     * @param addFileUrlOnError true to add file: URL on error
     * @return the resolved URL
     * @see toUrlWithFileFallback
     */
    public static URL resolveUrl(URL base, String urlOrPath, boolean addFileUrlOnError) {
        URL url = null;
        if (StringUtils.isNotBlank(urlOrPath)) {
            try {
                // Platform separators are turned into '/' and escapes are decoded before resolving
                // against base. On failure, the file fallback uses urlOrPath alone and not base.
                String spec = urlOrPath.replace(File.separatorChar, '/');
                spec = decodePercentEscapes(spec);
                url = new URL(base, spec);
            } catch (MalformedURLException e) {
                if (addFileUrlOnError) {
                    try {
                        url = new File(canonicalPath(urlOrPath)).toURL();
                    } catch (MalformedURLException ignore) { }
                }
            }
        }
        return url;
    }

    /**
     * Convert a string to null or a valid file or URL by looking for a valid URL and
     * converting a File if no URL is found and optional flag is true.
     * 
     * @param urlOrPath the string to convert
     * @param addFileUrlOnError true to add file: URL on error
     * @return the converted URL or null
     * @see toUrl
     */
    public static URL toUrlWithFileFallback(String urlOrPath, boolean addFileUrlOnError) {
        URL url = null;
        if (StringUtils.isNotBlank(urlOrPath)) {
            try { url =
                new URL(decodePercentEscapes(urlOrPath));
            } catch (MalformedURLException e) {
                if (addFileUrlOnError) {
                    try {
                        url = new File(canonicalPath(urlOrPath)).toURL();
                    } catch (MalformedURLException ignore) { }
                }
            }
        }
        return url;
    }

    /**
     * Convert a string to null or a valid file or URL by looking for a valid URL and
     * converting a file URL if no URL is found.
     * 
     * @param urlOrPath the string to convert
     * @return the converted URL or null
     *
     * @see toUrlWithFileFallback
     */
    public static URL toUrl(String urlOrPath) {
        return toUrlWithFileFallback(urlOrPath, true);
    }

    /**
     * Convert a string to null or a URL handling file:, resource ("res:") and relative path strings.
     * 
     * @param urlOrResOrPath the string to convert
     * @param cls the reference class for resources
     * @param addFileUrlOnError true to add file: URL on error
     * @see toUrl
     */

     public static URL findResourceUrl(String urlOrResOrPath, Class<?> cls, boolean addFileUrlOnError) throws IOException {
        URL url = null;
        String path;
        if (StringUtils.isNotBlank(urlOrResOrPath)) {
            if (urlOrResOrPath.startsWith(RESOURCE_PREFIX)) {
                path = urlOrResOrPath.substring(RESOURCE_PREFIX.length());
                // A "res:" path is looked up relative to the package of cls unless it starts with
                // '/'.
                url = cls.getResource(path);
                if (url == null) {
                    Class<?> ref;
                    // The error message rebuilds the path that was searched. Array types are
                    // unwrapped, nested classes are walked out to the outermost declaring class,
                    // and its package is used. cls is reused as the loop variable and is null
                    // afterwards, which is harmless because only the throw follows.
                    for (ref = cls; ref.isArray();
                         ref = ref.getComponentType()) { }
                    while ((cls = ref.getDeclaringClass()) != null)
                        ref = cls;
                    StringBuffer searchedPath = new StringBuffer();
                    searchedPath.append('/');
                    String className = ref.getName();
                    int n = className.lastIndexOf('.');
                    if (n >= 0)
                        className = className.substring(0, n);
                    if (className.length() > 0)
                        searchedPath.append(className.replace('.', '/')).append('/');
                    searchedPath.append(path);
                    path = StringUtils.format("Resource not found:\n%1%", searchedPath.toString());
                    throw new FileNotFoundException(path);
                }
            } else {
                try {
                    path = decodePercentEscapes(urlOrResOrPath);
                    url = new URL(path);
                } catch (MalformedURLException e) {
                    if (addFileUrlOnError)
                        url = new File(canonicalPath(urlOrResOrPath)).toURL();
                }
            }
        }
        return url;
    }

    /**
     * Convert a string to a URI, escaping '%' and spaces or falling back to a file URI if needed.
     * 
     * @param path the path string to convert
     * @return the converted URI
     */
    public static URI toUri(String path) {
        URI uri;
        try {
            uri = new URI(path);
        } catch (URISyntaxException e) {
            // '%' is escaped before spaces. Otherwise the "%20" just added would turn into
            // "%2520". "my file.txt" becomes "my%20file.txt".
            String escaped = StringUtils.replaceChar(path.replace(File.separatorChar, '/'), '%', "%25");
            escaped = StringUtils.replaceChar(escaped, ' ', "%20");
            try {
                uri = new URI(escaped);
            } catch (URISyntaxException e2) {
                // The last fallback, File.toURI, always gives an absolute file: URI built from the
                // current directory.
                uri = new File(path.replace('/', File.separatorChar)).toURI();
            }
        }
        return uri;
    }

    /**
     * Get canonical path of the directory containing the class file (or its jar),
     * with trailing separator.
     * 
     * @param cls the Class
     * @return absolute path or empty string
     */
    public static String getClassDirectory(Class<?> cls) {
        String filename = cls.getName();
        filename = filename.replace('.', '/');
        filename += ".class";
        if (!filename.startsWith("/"))
            filename = SLASH + filename;
        URL url = cls.getResource(filename);
        // For a class inside a jar, the path looks like "file:/dir/app.jar!/pkg/C.class". The
        // "file:" prefix and everything from '!' on are removed, so the result is the directory
        // holding the jar. Percent escapes such as "%20" are decoded first so the file path is
        // usable.
        filename = decodePercentEscapes(url.getPath());
        filename = filename.replace('/', File.separatorChar);
        if (filename.toLowerCase().startsWith("file:"))
            filename = filename.substring(5);
        if (url.getProtocol().equals("jar")) {
            int n = filename.indexOf('!');
            filename = filename.substring(0, n);
        }
        try {
            File f = new File(filename);
            f = f.getParentFile();
            filename = f.getCanonicalPath();
            // The result always ends with a separator. It is empty only when the canonical path
            // cannot be computed.
            if (!filename.endsWith(File.separator))
                filename += File.separatorChar;
        } catch (IOException e) {
            filename = StringUtils.EMPTY;
        }
        return filename;
    }

    /**
     * Get resource URL for a Class.
     * 
     * @param cls       the reference class
     * @param filename  file or resource name
     * @return URL or null if not found
     */
    public static URL getResource(Class<?> cls, String filename) {
        String path = filename.replace(File.separatorChar, '/');
        // A leading slash makes Class.getResource search from the class path root and not from the
        // package of cls. The result is null when nothing is found.
        if (!path.startsWith(SLASH))
            path = SLASH + path;
        return cls.getResource(path);
    }

    /**
     * Open a resource as a stream, throwing if not found.
     * 
     * @param cls       the reference class
     * @param resource  resource name
     * @return an open InputStream
     * @throws IOException if file not found or read fails
     */
    public static InputStream openResource(Class<?> cls, String resource) throws IOException {
        URL resourceURL = getResource(cls, resource);
        if (resourceURL == null) {
            throw new IOException("Resource file not found: " + resource);
        }
        return resourceURL.openStream();
    }

    /**
     * Copy a resource to a file.
     * 
     * @param cls       reference class
     * @param resource  resource name
     * @param f         destination file
     * @param force     overwrite if exists
     * @return false if the resource could not be opened
     */
    public static boolean extractResource(Class<?> cls, String resource, File f, boolean force) {
        boolean success = false;
        try {
            InputStream in = openResource(cls, resource);
            // copyStreamToFile does not close the stream, so it is closed here.
            success = copyStreamToFile(in, f, force);
            in.close();
        } catch (IOException e) {
          // Ignore, best effort
        }
        return success;
    }

    /**
     * Read text from resource.
     * 
     * @param cls       reference class
     * @param resource  resource name
     * @return text or empty string on error
     */
    public static String readResourceText(Class<?> cls, String resource) {
        // Text is empty when the resource is missing or cannot be read.
        String text = StringUtils.EMPTY;
        InputStream in = null;
        try {
            in = openResource(cls, resource);
            text = readString(in);
        } catch (IOException e) {
          // Ignore, best effort
        } finally {
            if (in != null) {
                try { in.close(); } catch (IOException e) {
                  // Ignore, best effort
                }
            }
        }
        return text;
    }

    //---------------------------------------------------------------------
    // File-chooser filters
    //---------------------------------------------------------------------

    /** File filter that accepts single extension. */
    public static ExtensionFilter createFilter(String extension, String description) {
        return new ExtensionFilter(extension, description);
    }

    /** File filter that accepts multiple extensions. */
    public static ExtensionFilter createFilter(String[] extensions, String description) {
        return new ExtensionFilter(extensions, description);
    }

    /**
     * File filter implementation for extensions (case-insensitive).
     */
    public static class ExtensionFilter extends FileFilter {
        private String description;
        private Vector<String> extensions = new Vector<String>();

        public ExtensionFilter(String extension, String description) {
            this.description = description;
            // Extensions are stored in lower case, and the test uses endsWith on the whole
            // lower-cased path. "txt" would also match "atxt", while ".txt" requires the dot. "*"
            // accepts every file.
            extensions.addElement(extension.toLowerCase());
        }

        public ExtensionFilter(String[] extensions, String description) {
            this.description = description;
            for (int i = 0; i < extensions.length; ++i)
                this.extensions.addElement(extensions[i].toLowerCase());
        }

        /** The description of this filter. */
        public String getDescription() {
            return description;
        }

        /**
         * Accept all directories and any file with matching extension.
         * 
         * @param f the file to test
         * @return true if file matches
         */
        public boolean accept(File f) {
            // Directories are always accepted so that the chooser can still navigate.
            if (f.isDirectory())
                return true;
            String filename = f.getPath().toLowerCase();
            for (Enumeration<String> e = extensions.elements(); e.hasMoreElements(); ) {
                String extension = e.nextElement();
                if (extension.equals("*") || filename.endsWith(extension)) {
                    return true;
                }
            }
            return false;
        }
    }

    //---------------------------------------------------------------------
    // Directory and path utilities
    //---------------------------------------------------------------------

    /**
     * Find first existing ancestor directory, or fallback.
     * 
     * @param directory starting directory
     * @param dataDirectory data directory to check
     * @param defaultDirectory default to use if none found ('.' if it does not exist either)
     * @return existing directory path
     */
    public static String findExistingDirectory(String directory, String dataDirectory, String defaultDirectory) {
        String dirName = directory;
        // The loop walks up through the parents until one is an existing directory. A relative
        // "a/b" stops after "a", because that has no parent, and does not fall back to the current
        // directory.
        while (dirName != null) {
            File f = new File(dirName);
            if (f.isDirectory() && f.exists())
                return dirName;
            dirName = f.getParent();
        }
        // The fallbacks are only checked with exists(), not isDirectory().
        if (dataDirectory != null && new File(dataDirectory).exists())
            return dataDirectory;
        if (defaultDirectory != null && new File(defaultDirectory).exists())
            return defaultDirectory;
        return DOT;
    }

    /**
     * Find existing directory with a single fallback.
     * 
     * @param directory starting directory
     * @param defaultDirectory default to use if none found ('.' if it does not exist either)
     * @return existing directory path
     * @see findExistingDirectory
     */
    public static String findDirectory(String directory, String defaultDirectory) {
        return findExistingDirectory(directory, null, defaultDirectory);
    }

    /**
     * Get parent path, stripping trailing separators.
     *
     * @param path input path
     * @return parent or null
     */
    public static String getParentPath(String path) {
        path = path.trim();
        // Trailing separators are removed first, so "/usr/lib/" gives "/usr". "/" on Unix becomes
        // "" and gives null.
        while (path.endsWith(File.separator))
            path = path.substring(0, path.lastIndexOf(File.separator));
        return new File(path).getParent();
    }

    /**
     * Create parent directories for a file if needed.
     * 
     * @param f the file to ensure directory for
     */
    public static void mkParentDirs(File f) {
        File p = f.getParentFile();
        // The result of mkdirs is not checked.
        if (p != null)
            p.mkdirs();
    }

    /**
     * Split path into segments; handles UNC paths.
     * 
     * @param path input path
     * @return array of path segments
     */
    public static String[] splitPath(String path) {
        Vector<String> v = new Vector<String>();
        int beg = 0;
        // A path starting with two separators is a UNC path. The search starts at index 2 so that
        // "\\srv" stays one segment: "\\srv\share\a" gives ["\\srv", "share", "a"]. On Unix,
        // "/a/b" gives ["", "a", "b"].
        int end = path.startsWith(DOUBLE_SEPARATOR) ? path.indexOf(File.separator, 2)
                                                    : path.indexOf(File.separator);
        while (end >= 0) {
            v.add(path.substring(beg, end).trim());
            beg = end + 1;
            end = path.indexOf(File.separator, beg);
        }
        // The text after the last separator is always added, so a trailing separator produces a
        // trailing empty segment. Every segment is trimmed.
        v.add(path.substring(beg).trim());
        return v.toArray(new String[v.size()]);
    }

    /**
     * Normalize path, handling . and ..
     * 
     * @param f the file to normalize
     * @return an array of normalized path segments
     */
    public static String[] normalizePathParts(File f) {
        String[] segments = splitPath(f.getAbsolutePath());
        int count = segments.length;
        int kept = 0;
        // The level starts at -1, so the first segment (the root "" or a drive such as "C:")
        // becomes level 0 and is never removed. A ".." at the root is dropped. "/a/./b/../c" gives
        // ["", "a", "c"].
        for (int i = 0, level = -1; i < count;) {
            String segment = segments[i++];
            if (segment.equals(DOT))
                continue;
            if (segment.equals(DOUBLE_DOT)) {
                if (level >= 0) {
                    if (level > 0) {
                        --level;
                        --kept;
                    }
                    continue;
                }
            } else
                ++level;
            segments[kept++] = segment;
        }
        if (kept < count) {
            String[] segmentsMod = new String[kept];
            System.arraycopy(segments, 0, segmentsMod, 0, kept);
            segments = segmentsMod;
        }
        return segments;
    }

    /**
     * Normalize path, handling . and ..
     * 
     * @param f the file to normalize
     * @return normalized canonical path string
     */
    public static String canonicalPath(File f) {
        String[] segments = splitPath(f.getAbsolutePath());
        int count = segments.length;
        int kept = 0;
        // The same "." and ".." folding as normalizePathParts. Only the string is processed: the
        // file system is not consulted and links are not followed, unlike File.getCanonicalPath.
        for (int i = 0, level = -1; i < count;) {
            String segment = segments[i++];
            if (segment.equals(DOT)) {
                continue;
            } else if (segment.equals(DOUBLE_DOT)) {
                if (level >= 0) {
                    if (level > 0) {
                        --level;
                        --kept;
                    }
                    continue;
                }
            } else {
                ++level;
            }
            segments[kept++] = segment;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < kept; ++i) {
            if (i > 0) {
                sb.append(File.separatorChar);
            }
            sb.append(segments[i]);
        }
        return sb.toString();
    }

    /**
     * Convert a string to canonical form. In addition to handling . and .. as for
     * canonicalPath(File), this replaces slashes with the applicable file
     * separator and prepends the current directory to a relative path.
     * 
     * @param path The string.
     * @return the canonical path.
     */
    public static String canonicalPath(String path) {
        File f;
        // A null or blank path means the current directory. A relative path gets "./" in front and
        // is made absolute against the current directory before folding.
        path = path != null ? path.trim() : StringUtils.EMPTY;
        if (path.length() > 0) {
            String normalizedPath = normalizeSeparators(path);
            f = new File(normalizedPath);
            if (!f.isAbsolute() && !normalizedPath.startsWith(DOT))
                f = new File(CURRENT_DIR_PREFIX + normalizedPath);
        } else {
            f = new File(DOT);
        }
        return canonicalPath(f);
    }

    /**
     * Add trailing separator.
     * 
     * @param path input path
     * @return path with trailing separator
     */
    public static String withTrailingSeparator(String path) {
        path = canonicalPath(path);
        if (!path.endsWith(File.separator))
            path += File.separator;
        return path;
    }

    /**
     * Replace non-separator forward/backslashes with OS separator.
     * 
     * @param s input string
     * @return string with normalized separators
     */
    public static String normalizeSeparators(String s) {
        if (File.separatorChar != '\\')
            s = s.replace('\\', File.separatorChar);
        if (File.separatorChar != '/')
            s = s.replace('/',  File.separatorChar);
        return s;
    }

    /**
     * Compute path of c relative to base.
     * 
     * @param base base path
     * @param c path to relativize
     * @return new path
     */
    public static String relativePath(String base, String c) {
        base = base != null ? base.trim() : StringUtils.EMPTY;
        File fBase = null;
        // Unlike canonicalPath(String), separators are not normalized here. A blank base or c
        // means ".".
        if (base.length() > 0) {
            fBase = new File(base);
            if (!fBase.isAbsolute() && !base.startsWith(DOT))
                fBase = new File(CURRENT_DIR_PREFIX + base);
        } else {
            fBase = new File(DOT);
        }
        c = c != null ? c.trim() : StringUtils.EMPTY;
        File fC = null;
        if (c.length() > 0) {
            fC = new File(c);
            if (!fC.isAbsolute() && !c.startsWith(DOT))
                fC = new File(CURRENT_DIR_PREFIX + c);
        } else {
            fC = new File(DOT);
        }
        return relativePath(fBase, fC);
    }

    /**
     * Compute path for one node (file or directory c) relative to another (a directory).
     * 
     * @param base base directory
     * @param c descendent
     * @return new path
     */
    public static String relativePath(File base, File c) {
        // Both paths are split into normalized segments, and the shared prefix is found by
        // comparing growing prefixes as File objects, so the platform's case rules decide
        // equality. For base "/a/b" and c "/a/c/d.txt", the parts are ["", "a", "b"] and ["", "a",
        // "c", "d.txt"]. The loop stops at n = 2, "b" becomes one "..", and the result is
        // "../c/d.txt".
        String[] baseParts = normalizePathParts(base);
        String[] cParts = normalizePathParts(c);
        int n, partCount = 0;
        StringBuffer path = new StringBuffer();
        StringBuffer cPath = new StringBuffer();
        // When c is an existing file, its last segment is kept out of the common prefix. A file is
        // therefore never matched against a directory segment of base.
        int minLen = Math.min(baseParts.length, c.isFile() ? cParts.length - 1 : cParts.length);
        for (n = 0; n < minLen; ++n) {
            path.append(baseParts[n]).append(File.separator);
            cPath.append(cParts[n]).append(File.separator);
            if (!(new File(path.toString())).equals(new File(cPath.toString())))
                break;
        }
        StringBuffer result = new StringBuffer();
        int k = 0;
        // With nothing in common (n == 0, for example two different drives), no ".." is emitted
        // and k stays 0. The whole of c is then returned as a relative-looking path.
        if (n > 0) {
            for (k = baseParts.length; k > n;) {
                --k;
                // Empty segments, such as the one left by a trailing separator in base, do not add
                // a "..".
                if (baseParts[k].length() > 0) {
                    if (partCount > 0) {
                        result.append(File.separatorChar);
                    }
                    result.append(DOUBLE_DOT);
                    ++partCount;
                }
            }
        }
        while (k < cParts.length) {
            if (partCount > 0) {
                result.append(File.separatorChar);
            }
            result.append(cParts[k++]);
            ++partCount;
        }
        // Equal base and c leave the result empty, which is reported as ".".
        return result.length() > 0 ? result.toString() : DOT;
    }

    /**
     * Resolve relative pathname to base directory path.
     * 
     * @param base base directory
     * @param c relative path
     * @return new path
     */
    public static String resolvePath(String base, String c) {
        c = c != null ? c.trim() : StringUtils.EMPTY;
        if (new File(c).isAbsolute()) return c;
        File f = new File(StringUtils.isNotBlank(base) ? base : DOT);
        if (c.equals(DOT)) return f.getAbsolutePath();
        String[] segments = splitPath(f.getAbsolutePath());
        int count = segments.length, kept = 0;
        // A path starting with a separator is only reached where such paths are not absolute. It
        // is given the drive (first segment) of the base.
        if (c.startsWith(File.separator)) {
            return count > 0 && segments[0].length() > 0 ? segments[0] + c : c;
        }
        for (int i = 0, level = -1; i < count;) {
            String segment = segments[i++];
            if (segment.equals(DOT)) {
                continue;
            } else if (segment.equals(DOUBLE_DOT)) {
                if (level >= 0) {
                    if (level > 0) {
                        --level;
                        --kept;
                    }
                    continue;
                }
            } else {
                ++level;
            }
            segments[kept++] = segment;
        }
        // A trailing separator on the base leaves an empty last segment. That segment is dropped
        // so it does not count as a level to climb from.
        if (kept > 1 && segments[kept - 1].length() == 0) --kept;
        // The "./" prefix is skipped first. Each leading ".." plus its separator then removes one
        // segment of the base. For base "/home/u/docs" and c "../../x", the segments are ["",
        // "home", "u", "docs"], count falls from 4 to 2, and the result is "/home/x".
        int beg = c.startsWith(CURRENT_DIR_PREFIX) ? 2 : 0;
        // each leading ".." plus its separator climbs one level
        for (count = kept; c.startsWith(DOUBLE_DOT, beg); beg += 3, --count);
        // Climbing is capped at the root segment. "../../../../x" against the same base yields
        // "/x", not an error.
        if (count <= 0) count = 1;
        StringBuffer result = new StringBuffer(StringUtils.joinRange(segments, File.separatorChar, 0, count));
        if (beg < c.length()) {
            result.append(File.separator);
            result.append(c.substring(beg));
        } else if (count == 1) {
            result.append(File.separator);
        }
        return result.toString();
    }

    /**
     * Shorten path for display.
     * 
     * @param file input path
     * @param abbreviateMiddle replace middle with '...'
     * @return new path
     */
    public static String shortenPath(File file, boolean abbreviateMiddle) {
        String[] parts = normalizePathParts(file);
        int n = parts.length;
        // The first two parts are kept, then "...", then the last two. "/a/b/c/d/e.txt" becomes
        // "/a/.../d/e.txt". Paths of four parts or fewer are unchanged.
        if (abbreviateMiddle && n > 4) {
            parts[2] = "...";
            parts[3] = parts[n - 2];
            parts[4] = parts[n - 1];
            n = 5;
        }
        return StringUtils.joinRange(parts, File.separatorChar, 0, n);
    }

    /**
     * Join two paths.
     * @param root first part
     * @param leaf second part
     * @return joined path
     */
    public static String joinPath(String root, String leaf) {
        StringBuffer result = new StringBuffer(root);
        // An empty root returns leaf unchanged. A leading separator on leaf is not checked.
        if (root.length() > 0 && !root.endsWith(File.separator))
            result.append(File.separator);
        return result.append(leaf).toString();
    }

    // Get the file extension of a file name. This method does NOT treat '/' as a directory separator!
    /**
     * Get file extension.
     * @param filename
     * @return file extension or empty.
     */
    public static String getFileExtension(String filename) {
      // This finds the last dot anywhere, so "a.b/c" gives "b/c". "name." gives an empty string.
      int position = filename.lastIndexOf(DOT);
      return position >= 0 ? filename.substring(position + 1) : StringUtils.EMPTY;
    }

    /**
     * Check whether the last segment of a path equals the given name (case-insensitive).
     * @param path file path
     * @param name the file name to compare with
     * @return true if the last path segment equals name; false for URL-like paths
     */
    public static boolean hasFileName(String path, String name) {
      // Only the platform separator splits segments. A trailing separator makes the last segment
      // empty.
      if (StringUtils.isBlank(path)) return false;
      String[] parts = splitPath(path);
      return parts[parts.length - 1].equalsIgnoreCase(name);
    }

    /**
     * Tidy up a file name: angle brackets are escaped and wildcard characters are replaced by a hyphen.
     * @param filename The filename
     * @return Sanitized file name
     */
    public static String sanitizeFileName(String filename) {
      return StringUtils.replaceAnyCharWith(StringUtils.deleteChars(filename, ANGLE_BRACKETS), WILDCARDS, "-");
    }
  
    // Tokenise a text string that may contain segments enclosed in double quotes.
    // Quoted segments are added trimmed and unquoted; an unterminated quote runs to the end of the text.
    public static void tokenizeQuoted(Vector<String> tokens, String text) {
      int beg = 0, end = 0;
  
      while ((beg = text.indexOf('"', end)) >= 0)
      {
        // The stretch before each opening quote goes to StringUtils.addTokens, and the text after
        // the last closing quote goes to addUnquoted. Empty quoted segments are dropped.
        StringUtils.addTokens(tokens, text, end, beg);
        end = text.indexOf('"', ++beg);
  
        if (end >= 0)
        {
          String token = text.substring(beg, end).trim();
          if(token.length() > 0) tokens.add(token);
          ++end;
        }
        else
        {
          String token = text.substring(beg).trim();
          if(token.length() > 0) tokens.add(token);
          return;
        }
      }
  
      StringUtils.addTokensFrom(tokens, text, end);
    }
  
    // Split a text string that may contain segments enclosed in double quotes.
    // The quoted tokens are returned unquoted.
    public static String[] splitQuoted(String text) {
      text = text != null ? text.trim() : StringUtils.EMPTY;
      // A null or blank input gives NO_STRINGS.
      if(text.length() == 0) return StringUtils.EMPTY_ARRAY;
      Vector<String> tokens = new Vector<String>();
      tokenizeQuoted(tokens, text);
      return tokens.toArray(new String[tokens.size()]);
    }
  
    // Join string elements into a single space-separated string, quoting elements with special characters.
    public static String joinQuoted(Vector<?> elements)
    {
      if(elements == null || elements.isEmpty()) return StringUtils.EMPTY;
      int count = elements.size();
      StringBuffer result = new StringBuffer();
  
      for(int k = 0; k < count; ++k)
      {
        Object element = elements.get(k);
  
        // Null elements are skipped.
        if(element != null)
        {
          if(result.length() > 0) result.append(' ');
          String elementStr = element.toString().trim();
          if(StringUtils.indexOfWhitespace(elementStr) >= 0)
          {
            result.append('"').append(elementStr).append('"');
          }
          else
          {
            result.append(elementStr);
          }
        }
      }
  
      return result.toString();
    }
  
    // Join string elements into a single space-separated string, quoting elements with special characters.
    public static String joinQuoted(String[] elements)
    {
      if(elements == null || elements.length == 0) return StringUtils.EMPTY;
      int count = elements.length;
      StringBuffer result = new StringBuffer();
  
      for(int k = 0; k < count; ++k)
      {
        if(k > 0) result.append(' ');
        String elementStr = elements[k].trim();
        if(StringUtils.indexOfWhitespace(elementStr) >= 0)
        {
          result.append('"').append(elementStr).append('"');
        }
        else
        {
          result.append(elementStr);
        }
      }
  
      return result.toString();
    }
  
    // Split a list by the given separator and resolve each element that is not a URL or resource
    // against the base path. Returns null for an empty list.
    public static Vector<String> resolvePathList(String base, String pathList, char separator)
    {
      Vector<String> results = new Vector<String>();
      Vector<String> paths = StringUtils.splitOnCharTrimmed(pathList, separator);
  
      for(int k = 0; k < paths.size(); ++k)
      {
        String path = paths.get(k);
  
        // URLs and "res:" entries are kept unchanged. Other entries have both kinds of slash
        // turned into the platform separator and are resolved against base.
        if(!isUrlOrResource(path))
        {
          path = resolvePath(base, StringUtils.replaceAnyCharWithChar(path, BOTH_SEPARATORS, File.separatorChar));
        }
  
        results.add(path);
      }
  
      // An empty list gives null, not an empty vector.
      return results.size() > 0 ? results : null;
    }
  
    // Resolve a list separated by the platform path separator against the current directory.
    public static Vector<String> parsePathList(String pathList)
    {
      // With a null base, resolvePath resolves against ".".
      return resolvePathList(null, pathList, File.pathSeparatorChar);
    }
  
    // Convert a string to a URL or a File.
    public static Object toUrlOrFile(String path)
    {
      if(!StringUtils.isNotBlank(path)) return null;
  
      try
      {
        // Unlike toUrl, no percent escapes are decoded here. Anything that fails to parse becomes
        // a File with a canonical path. A blank input gives null.
        return new URL(path);
      }
      catch(MalformedURLException e)
      {
        return new File(canonicalPath(path));
      }
    }
  
    // This tests that the file exists, rather than a simple null test.
    public static boolean existsNonNull(String filename)
    {
      return filename != null && new File(filename).exists();
    }
  
    // Get the last modified time of a file.
    public static long lastModifiedOrZero(String filename)
    {
      long closeTime = 0;
  
      try
      {
        // File.lastModified gives 0 for a missing file, and any exception also leaves 0.
        closeTime = new File(filename).lastModified();
      }
      catch(Exception e)
      {
      }
  
      return closeTime;
    }
  }
