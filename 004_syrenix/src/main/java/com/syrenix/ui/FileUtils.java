package com.syrenix.ui;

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
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
 * This class is a collection of static methods that perform some
 * file-related and resource-handling tasks.
 * @see java.io.File
 * @see java.io.FileInputStream
 * @see java.io.FileOutputStream
 * @see java.nio.charset.Charset
 * @see java.net.URL
 * @see java.net.URLClassLoader
 * @see java.net.URI
 * @see java.net.URISyntaxException
 */
public final class FileUtils {
   /**
    * Constant String set of wildcard characters, namely
    * {@code {'*', '?', ',', ';'}}.
    * @see #sanitizeFileName(String)
    */
   public static final String wildcardChars = "*?,;";
   /**
    * Constant String set of angle-bracket delimiter characters,
    * namely {@code {'<', '>'}}.
    * @see #sanitizeFileName(String)
    */
   public static final String angleBrackets = "<>";
   /**
    * Constant representing the name of the ISO-8859-1 character encoding.
    */
   public static final String latin1Charset = "iso-8859-1";
   /**
    * Constant representing the name of the UTF-8 character encoding.
    */
   public static final String utf8Charset = "utf-8";
   /**
    * The UTF-8 byte order mark (BOM).
    */
   public static final int[] utf8Bom = {0xEF, 0xBB, 0xBF};
   /**
    * Constant forward-slash String ("/") representing a slash as a
    * separator of hierarchical components in a uniform resource identifier
    * (URI).
    * @see java.io.File#separator
    */
   public static final String slash = "/";
   /**
    * Constant String ("{@code .}") representing the current-directory
    * reference (dot) in a file path.
    * @see #currentDirPrefix
    * @see #dotDot
    */
   public static final String dot = ".";
   /**
    * Constant String ("{@code ..}") representing the parent-directory
    * reference (double dot) in a file path.
    * @see #currentDirPrefix
    * @see #dot
    */
   public static final String dotDot = "..";
   /**
    * Constant String prefix (dot followed by the file separator) for a
    * relative file path starting with the current-directory reference.
    * @see #dot
    * @see #dotDot
    */
   public static final String currentDirPrefix = dot + File.separator;
   /**
    * Constant String set of forward slash and back slash characters.
    */
   public static final String slashes = "/\\";
   /**
    * Constant double file separator, as it starts a network path.
    * @see #slashes
    * @see #currentDirPrefix
    * @see #splitPath(String)
    */
   public static final String doubleSeparator = File.separator + File.separator;
   /**
    * Constant String ("{@code res:}") prefix for a path of a resource.
    * @see #isFilePath(String)
    * @see #resolveResource(URL,String,Class,boolean)
    */
   public static final String resourcePrefix = "res:";
   /**
    * Constant Uniform Resource Name (URN) prefix string ("{@code urn:}")
    * denoting an identifier prefixed by the URN structure.
    * @see java.net.URI
    * @see #isFilePath(String)
    */
   public static final String urnPrefix = "urn:";
   /**
    * Constant String ("file") representing the file URI scheme.
    * @see #currentDirPrefix
    * @see #toFile(URL)
    */
   public static final String fileScheme = "file";
   /**
    * Byte-size of the read buffer used by methods such as {@link
    * #copyFile(File,File,boolean)}, {@link #copyDirectory(File,File,boolean,
    * String[],byte[])}, {@link #writeStreamToFile(InputStream,File,boolean)},
    * {@link #writeFileTo(File,OutputStream)}, {@link
    * #downloadToDir(URL,File,boolean)}.
    */
   public static final int bufferSize = 0x4000;
/**
 * Verifies that the named character set (charset) is supported and can
 * encode, and returns it.
 * @param cs The string name designating a charset for which a
 * corresponding {@code Charset} object is desired.
 * @return the corresponding non-null {@code Charset}.
 * @exception UnsupportedEncodingException if the requested
 * {@code Charset} for a legal parameter {@code cs} is not
 * supported.
 * @see java.nio.charset.Charset
 * @see java.lang.String#getBytes(String)
 * @see java.lang.String#String(byte[],String)
 */
   public static Charset requireCharset(String cs)
                                  throws UnsupportedEncodingException {
      Charset lc;

      // isSupported is checked first, so forName cannot fail on an unsupported name, and canEncode
      // rejects decode-only charsets. An illegal charset name makes isSupported throw
      // IllegalCharsetNameException instead.
      if (!Charset.isSupported(cs) || !(lc = Charset.forName(cs)).canEncode())
         throw new UnsupportedEncodingException(cs);
      return lc;
   }

/**
 * Reads the remaining bytes from the given {@code InputStream} into
 * a returned array.
 * @param is The {@code InputStream} from which to read.
 * @return the {@code byte} array read from the stream.
 * @exception IOException if an I/O error occurs.
 * @see #appendUrlContents(StringBuffer,URL[],String)
 * @see #readText(InputStream)
 */
   public static byte[] readAllBytes(InputStream is) throws IOException {
      int        n;
      int        i     = 0;
      // available() is only an estimate. The extra 2048 bytes often let end of stream be reached
      // without regrowing.
      byte[]     buf   = new byte[is.available() + 2048];

      // The buffer doubles as soon as it fills, so the length passed to read is never zero; a
      // zero-length read returns 0 and the loop would not end. Example: with available() 0, the
      // capacity grows 2048, 4096, 8192.
      while ((n = is.read(buf, i, buf.length - i)) >= 0)
         if ((i += n) == buf.length)
            buf = ArrayUtil.resize(buf, i * 2);
      // The array is trimmed to the count read, so an empty stream gives an empty array.
      return ArrayUtil.resize(buf, i);
   }

/**
 * Returns bytes of a stream. It reads a given number of bytes from a
 * starting position.
 * @param is The {@code InputStream}.
 * @param start The starting position.
 * @param nBytes Number of bytes to read.
 * @return a new byte array containing the bytes, or an empty array if
 * the starting position cannot be reached.
 * @exception IOException if an I/O error occurs.
 * @see #readFileBytes(File)
 * @see #readAllBytes(InputStream)
 * @see #readText(InputStream)
 */
   public static byte[] readBytes(InputStream is, int start, int nBytes)
                                            throws IOException {
      if (start > 0) {
         // skip may move fewer bytes than asked even before end of stream. Any short skip is
         // treated as an unreachable start.
         long n = is.skip(start);
         if (n != start)
            return new byte[0];
      }
      byte[] buf = new byte[nBytes];
      // This is a single read call. A stream may deliver fewer than nBytes, and the array is
      // shortened to what this call returned.
      int    n   = is.read(buf, 0, nBytes);
      if (n != nBytes)
         buf = ArrayUtil.resize(buf, Math.max(n, 0));
      return buf;
   }

/**
 * Reads text from the given byte input stream, and returns an equivalent
 * Unicode string constructed from the read bytes. How bytes are mapped to
 * characters is determined by the {@code inputEnc} argument.
 * @param is The {@code InputStream} from which to read bytes.
 * @param inputEnc The character encoding for bytes read from the stream. If
 * {@code null}, the system default encoding is used.
 * @return a Unicode string.
 * @exception IOException if an I/O error occurs.
 * @see #readAllBytes(InputStream)
 * @see #readText(InputStream)
 * @see #readFileText(File)
 * @see #readResourceText(Class,String)
 */
   public static String readString(InputStream is, String inputEnc)
                                      throws IOException {
      int    n;
      int    i   = 0;
      byte[] buf = new byte[is.available() + 2048];

      // The buffer grows the same way as in readAllBytes, so read never gets a zero length.
      while ((n = is.read(buf, i, buf.length - i)) >= 0)
         if ((i += n) == buf.length)
            buf = ArrayUtil.resize(buf, i * 2);
      // A null encoding selects the platform default. An unknown name makes the String constructor
      // throw UnsupportedEncodingException.
      return inputEnc != null ? new String(buf, 0, i, inputEnc) :
             new String(buf, 0, i);
   }

/**
 * Reads text in the system default character set from the given byte input
 * stream, and returns an equivalent Unicode string constructed from the read
 * bytes.
 * @param is The {@code InputStream} from which to read bytes.
 * @return a Unicode string.
 * @exception IOException if an I/O error occurs.
 * @see #readAllBytes(InputStream)
 * @see #readString(InputStream,String)
 * @see #readFileText(File)
 * @see #readResourceText(Class,String)
 */
   public static String readText(InputStream is) throws IOException {
      return readString(is, null);
   }

/**
 * Reads and returns the content of a binary file.
 * @param f The file to read. Its stream is closed before the function returns.
 * @return a byte array containing the contents read from the file.
 * @exception IOException if an I/O error occurs.
 * @see #readAllBytes(InputStream)
 * @see #readFileText(File)
 * @see #readStreamRange(InputStream,int,int)
 */
   public static byte[] readFileBytes(File f) throws IOException {
      FileInputStream fs = null;
      try {
         fs = new FileInputStream(f);
         return readAllBytes(fs);
      }
      finally {
         if (fs != null)
            fs.close();
      }
   }

/**
 * Reads and returns the content of a text file in the system default
 * character set.
 * @param f The file to read. Its stream is closed before the function returns.
 * @return a string containing the contents read from the file.
 * @exception IOException if an I/O error occurs.
 * @see #readFileBytes(File)
 * @see #readText(InputStream)
 * @see #readString(InputStream,String)
 */
   public static String readFileText(File f) throws IOException {
      FileInputStream fs = null;
      try {
         fs = new FileInputStream(f);
         return readText(fs);
      }
      finally {
         if (fs != null)
            fs.close();
      }
   }

/**
 * Reads text from an {@code InputStream} in the system default character
 * set, and appends it to the given string buffer. If {@code fs} represents a
 * binary file, bytes with high bit set cause character conversion using the
 * default character set.
 * @param sb The {@code StringBuffer} to which the text is appended.
 * @param fs The {@code InputStream} from which to read.
 * @return the total number of bytes read into the buffer.
 * @exception IOException if an I/O error occurs.
 * @see #readText(InputStream)
 * @see #appendStreamRange(StringBuffer,InputStream,int,int)
 * @see #concatUrlContents(URL[])
 */
   public static int appendStream(StringBuffer sb, InputStream fs)
                                                 throws IOException {
      int    n;
      int    nBytesRead = 0;
      byte[] buf        = new byte[2048];
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      while ((n = fs.read(buf)) >= 0) {
         // The bytes are gathered and decoded once with the platform default charset. The count
         // returned is of bytes, not characters.
         bos.write(buf, 0, n);
         nBytesRead += n;
      }
      sb.append(new String(bos.toByteArray()));
      return nBytesRead;
   }

/**
 * Returns in hex format the given range of bytes from an
 * {@code InputStream}.
 * @param sb The buffer to which the hex bytes are appended.
 * @param fs The {@code InputStream}.
 * @param start The starting postion for reading.
 * @param nBytes The number of bytes to read. A negative value means read up
 * to the EOF.
 * @return the total number of bytes read into the buffer.
 * @exception IOException if an I/O error occurs.
 * @see #appendStream(StringBuffer,InputStream)
 * @see #readStreamRange(InputStream,int,int)
 * @see #readFileBytes(File)
 * @see com.syrenix.ui.StringUtils#appendHexByte(StringBuffer,byte)
 */
   public static int appendStreamRange(StringBuffer sb, InputStream fs,
                                       int start, int nBytes)
                                             throws IOException {
      int nBytesRead = 0;
      // A start of 0 or less reads from the current position. A short skip appends nothing and
      // returns 0.
      if (start <= 0 || fs.skip(start) == start) {
         int c;
         // A negative count reads to end of stream.
         if (nBytes < 0) {
            while ((c = fs.read()) >= 0) {
               StringUtils.appendHexByte(sb, (byte)c);
               ++nBytesRead;
            }
         }
         else {
            // The count is tested before each read, so at most nBytes bytes are consumed, and
            // nBytes 0 reads none.
            while (--nBytes >= 0 && (c = fs.read()) >= 0) {
               StringUtils.appendHexByte(sb, (byte)c);
               ++nBytesRead;
            }
         }
      }
      return nBytesRead;
   }

/**
 * Returns in hex format the given range of bytes from an
 * {@code InputStream}.
 * @param fs The {@code InputStream}.
 * @param start The starting postion for reading.
 * @param nBytes The number of bytes to read. A negative value means
 * that all bytes up to the EOF are returned.
 * @return a new string containing the bytes.
 * @exception IOException if an I/O error occurs.
 * @see #appendStreamRange(StringBuffer,InputStream,int,int)
 * @see #readFileBytes(File)
 * @see com.syrenix.ui.StringUtils#appendHexByte(StringBuffer,byte)
 */
   public static String readStreamRange(InputStream fs, int start, int nBytes)
                                               throws IOException {
      StringBuffer sb = new StringBuffer();
      appendStreamRange(sb, fs, start, nBytes);
      return sb.toString();
   }

/**
 * Returns an {@code int} containing a set of bytes that are read
 * from a stream in little endian order.
 * @param fs The {@code InputStream}.
 * @param nBytes The number of bytes to read. It is assumed to be at most
 * 4 (numBytes &le; 4).
 * @return the {@code int} containing at most four bytes.
 * @exception IOException if an I/O error occurs.
 * @exception Exception if {@code nBytes} bytes cannot be read.
 */
   public static int readLittleEndian(InputStream fs, int nBytes)
                                      throws Exception {
      int c;
      int wd = 0;
      int n  = 0;
      // The first byte read is the least significant. Example: bytes 0x34 and 0x12 with nBytes 2
      // give 0x1234. Java takes shift counts modulo 32, so nBytes must stay at most 4. A fourth
      // byte with its high bit set makes the result negative.
      while (--nBytes >= 0 && (c = fs.read()) >= 0) {
         wd |= (c << n);
         n  += 8;
      }
      // After a full read, nBytes has been decremented to -1. End of stream stops the loop with
      // nBytes still 0 or more.
      if (nBytes >= 0)
         throw new Exception();
      return wd;
   }

/**
 * Skips exactly the given number of bytes.
 * @param fs The {@code InputStream} to skip.
 * @param nBytes The number of bytes to skip.
 * @exception IOException if an I/O error occurs.
 * @exception Exception if the requested number of bytes cannot
 * be skipped forward in the stream.
 */
   public static void skipExactly(InputStream fs, int nBytes) throws Exception {
      // skip may legally move fewer bytes than asked without reaching end of stream; this still
      // throws.
      long n = fs.skip(nBytes);
      if (n != nBytes)
         throw new Exception();
   }

/**
 * Skips the given array of initial bytes in an {@code InputStream}
 * if it matches. Note that this method will not support stream
 * implementations that do not support marking: failure will occur
 * with {@code IOException}.
 * @param is The {@code InputStream} to check.
 * @param ibom The array of initial bytes to match and skip on a
 * successful match.
 * @return the stream with the pointer set to the position right
 * after the preamble bytes (if matched), otherwise set at the start.
 * @exception IOException if an I/O error occurs.
 * @see #readText(InputStream)
 */
   public static InputStream skipMatchingPrefix(InputStream is, int[] ibom)
                                                      throws IOException {
      // An empty prefix reads nothing and returns the stream unchanged.
      int len = ibom.length;
      // The read limit equals the prefix length, which lets reset return to the start after the
      // whole prefix has been read. A stream without mark support fails only on a mismatch, when
      // reset throws.
      is.mark(len);
      for (int i = 0;  i < len;  ++i)
         if (is.read() != ibom[i]) {
            // On the first mismatch, including end of stream, everything read so far is returned
            // to the stream. On a full match the prefix stays consumed; for utf8Bom, bytes EF BB
            // BF are skipped. Entries are compared with read() results, so they must be 0 to 255,
            // not signed bytes.
            is.reset();
            break;
         }
      return is;
   }

/**
 * Prints lines from the given string to a {@code PrintStream}.
 * @param out The {@code PrintStream} to which the lines are
 * printed.
 * @param buf The buffer holding the lines.
 * @see #readText(InputStream)
 * @see #readString(InputStream,String)
 * @see #printLinesFiltered(PrintStream,String,String,boolean)
 */
   public static void printLines(PrintStream out, String buf) {
      int i, j;
      // Lines are split on '\n' only, so a '\r' before it stays in the printed line.
      for (i = 0;  (j = buf.indexOf('\n', i)) >= 0;  i = j + 1)
         out.println(buf.substring(i, j));
      // Text after the last newline is printed without adding one, so the output ends the way buf
      // does. An empty buf prints nothing.
      if (i < buf.length())
         out.print(buf.substring(i));
   }

/**
 * Prints lines from a buffer to a {@code PrintStream}, formatting each
 * line as needed.
 * @param out The {@code PrintStream} to which the lines are printed.
 * @param buf The buffer holding the lines.
 * @param fmt The format string containing placeholder {@code %1%}
 * for each line. If {@code fmt == null}, each line is printed
 * just as is.
 * @param verbose Whether the lines should also include blank lines.
 * If {@code false}, blank lines are skipped, but if {@code true}, all
 * lines are output.
 * @see com.syrenix.ui.StringUtils#format(String,String)
 * @see #printLines(PrintStream,String)
 */
   public static void printLinesFiltered(PrintStream out, String buf,
                                         String fmt, boolean verbose) {
      int i, j;
      for (i = 0;  (j = buf.indexOf('\n', i)) >= 0;  i = j + 1) {
         String l = buf.substring(i, j);
         // Blank lines are the ones StringUtils.isNotBlank rejects; verbose keeps them.
         if (verbose || StringUtils.isNotBlank(l))
            out.println(fmt != null ? StringUtils.format(fmt, l) : l);
      }
      // Unlike printLines, a final unterminated line is printed with println.
      if (i < buf.length()) {
         String l = buf.substring(i);
         if (verbose || StringUtils.isNotBlank(l))
            out.println(fmt != null ? StringUtils.format(fmt, l) : l);
      }
   }

/**
 * Copies the contents of a source file to a target.
 * @param src The source file.
 * @param tgt The target file to write.
 * @param overwrite Whether to overwrite the target if it exists.
 * @return {@code true} if the target exists as a result of the call.
 * @see #copyFileWithBuffer(File,File,byte[])
 * @see #writeStreamToFile(InputStream,File,boolean)
 */
   public static boolean copyFile(File src, File tgt, boolean overwrite) {
      // An existing target without overwrite reports true and is neither read nor compared.
      if (overwrite || !tgt.exists())
         return copyFileWithBuffer(src, tgt, null);
      return true;
   }

   /**
    * Copies with the given buffer, or with a new one of bufferSize bytes when buf is null;
    * copyDirectory shares one buffer across calls. Any exception gives false, and a partly written
    * target is left in place.
    */
   private static boolean copyFileWithBuffer(File src, File tgt,
                                             byte[] buf) {
      FileInputStream  is  = null;
      FileOutputStream os  = null;
      boolean          ok  = false;
      try {
         is  = new FileInputStream(src);
         os  = new FileOutputStream(tgt);
         if (buf == null)
            buf = new byte[bufferSize];
         int n;
         while ((n = is.read(buf)) > 0)
            os.write(buf, 0, n);
         // Both streams are closed here and set to null so the catch block does not close them
         // again. ok is set only after the output closes, so a failing close also reports false.
         is.close();
         is = null;
         os.close();
         os = null;
         ok = true;
      }
      catch (Exception e) {
         if (is != null)
            try { is.close(); } catch (IOException ie) {}
         if (os != null)
            try { os.close(); } catch (IOException ie) {}
      }
      return ok;
   }

/**
 * Writes as bytes a (<em>binary</em> or <em>text</em>) data stream from an
 * {@code InputStream} to a disk file. This method closes the output file
 * stream before it returns.
 * @param is The input stream having the data.
 * @param tgt The target file to write.
 * @param overwrite Whether to overwrite the target if it exists.
 * @return {@code true} if successful, including the case when the file already
 * exists and {@code overwrite == false}.
 * @see #copyFile(File,File,boolean)
 * @see #writeFileTo(File,OutputStream)
 */
   public static boolean writeStreamToFile(InputStream is, File tgt,
                                           boolean overwrite) {
      // An existing target without overwrite gives true without reading is.
      if (!overwrite && tgt.exists())
         return true;
      // The input stream stays open; the caller closes it.
      boolean          ok  = false;
      FileOutputStream os  = null;
      try {
         os  = new FileOutputStream(tgt);
         byte[] buf = new byte[bufferSize];
         int n;
         while ((n = is.read(buf)) > 0)
            os.write(buf, 0, n);
         ok = true;
      }
      catch (Exception e) {}
      finally {
         if (os != null)
            try { os.close(); } catch (IOException ie) {}
      }
      return ok;
   }

/**
 * Writes bytes from a (<em>binary</em> or <em>text</em>) source file to
 * an {@code OutputStream}. This method closes the input file stream
 * before it returns.
 * @param src The source file.
 * @param os The {@code OutputStream} to write.
 * @return {@code true} if successful.
 * @see #writeStreamToFile(InputStream,File,boolean)
 */
   public static boolean writeFileTo(File src, OutputStream os) {
      // os is neither flushed nor closed; the caller owns it. Any exception, including a missing
      // source, gives false.
      FileInputStream  is  = null;
      boolean          ok  = false;
      try {
         is  = new FileInputStream(src);
         byte[] buf = new byte[bufferSize];
         int n;
         while ((n = is.read(buf)) > 0)
            os.write(buf, 0, n);
         ok = true;
      }
      catch (Exception e) {}
      finally {
         if (is != null)
            try { is.close(); } catch (IOException ie) {}
      }
      return ok;
   }

/**
 * Downloads content from a URL, and returns the path of the target file, which
 * is the concatenation of the path of {@code dir} and the non-directory part
 * of the path of {@code url}. Returns an empty string if the download could
 * not be completed.
 * @param url The location of the resource.
 * @param dir The designated directory for the downloaded content. If the
 * directory does not exist, it is created.
 * @param overwrite Whether the target file should be overwritten if it already
 * exists.
 * @return the path leading to the downloaded file, or an empty string.
 * @see #writeFileTo(File,OutputStream)
 */
   public static String downloadToDir(URL url, File dir, boolean overwrite) {
      if (url == null || dir == null)
         return StringUtils.EMPTY;
      File f = new File(dir, getFileName(url));
      // An existing target without overwrite is not downloaded, but its path is still returned as
      // success.
      if (overwrite || !f.exists()) {
         InputStream     is = null;
         FileOutputStream os = null;
         try {
            is = url.openStream();
            // The URL is opened before the directory is created, so an unreachable URL leaves no
            // new directory behind.
            if (!dir.exists() && !dir.mkdirs()) {
               try { is.close(); } catch (IOException ie) {}
               return StringUtils.EMPTY;
            }
            os = new FileOutputStream(f);
            byte[] buf = new byte[bufferSize];
            int n;
            while ((n = is.read(buf)) > 0)
               os.write(buf, 0, n);
            is.close();
            is = null;
            os.close();
            os = null;
         }
         catch (IOException ioe) {
            if (is != null)
               try { is.close(); } catch (IOException ie) {}
            // Only a file this call opened for writing is deleted. A failure before that point
            // never removes an existing target.
            if (os != null) {
               try { os.close(); } catch (IOException ie) {}
               f.delete();
            }
            return StringUtils.EMPTY;
         }
      }
      return f.getPath();
   }

/**
 * Copies files and, optionally, subdirectories from a source directory to a
 * target. Existing files are overwritten.
 * @param srcDir The source directory.
 * @param tgtDir The target directory. It is created if a file is to be
 * copied into it and it does not exist.
 * @param all Recursively copies all subdirectories with their files.
 * @param excl Directories to exclude from copying. The exclusion Strings are
 * relative paths starting from {@code srcDir}. This parameter can be
 * {@code null} if no directory is to be excluded.
 * @param buf Copy buffer allocated for the call, or {@code null}. A
 * non-{@code null} value indicates that an existing buffer is to be
 * used for copying. If {@code null}, a new buffer is allocated.
 * @return the number of files successfully copied.
 * @see #copyFileWithBuffer(File,File,byte[])
 * @see #copyFile(File,File,boolean)
 * @see #bufferSize
 */
   public static int copyDirectory(File srcDir, File tgtDir,
                                   boolean all, String[] excl, byte[] buf) {
      File[] files = srcDir.listFiles();
      if (files == null)
         return 0;
      int n = 0;
      // Existence is checked once, and the target is created only when the first file is copied
      // into it. A source tree with no visible files produces no target directories.
      boolean exists = tgtDir.exists();
      for (int i = 0;  i < files.length;  ++i) {
         File f = files[i];
         // Hidden files and hidden directories are skipped entirely.
         if (f.isHidden())
            continue;
         File destFile = new File(tgtDir, f.getName());
         if (f.isDirectory()) {
            if (all) {          // recursively copy subdirectory
               if (excl != null) {
                  int j = excl.length;
                  while (--j >= 0)
                     if (f.equals(new File(srcDir, excl[j])))
                        break;
                  if (j >= 0)
                     continue;
               }
               // One buffer is allocated on first need and passed down the recursion, so the whole
               // tree is copied with it.
               if (buf == null)
                  buf = new byte[bufferSize];
               n += copyDirectory(f, destFile, all,
                                  excl != null ? subExclusions(excl, f.getName()) : null, buf);
            }
         }
         else {                 // copy the file
            if (!exists) {
               if (!tgtDir.mkdirs())
                  // Cannot even create target directory! Leave with the
                  // number of files copied so far.
                  break;
               exists = true;
            }
            if (buf == null)
               buf = new byte[bufferSize];
            // A failed copy is not counted and does not stop the loop.
            if (copyFileWithBuffer(f, destFile, buf)) {
               ++n;
            }
         }
      }
      return n;
   }

   /**
    * Returns the exclusions lying under the subdirectory name, made relative to it.
    */
   public static String[] subExclusions(String[] excl, String name) {
      Vector v   = new Vector();
      int    len = name.length();
      for (int i = 0;  i < excl.length;  ++i) {
         String e = new File(excl[i]).getPath();
         if (e.length() > len + 1 && e.charAt(len) == File.separatorChar
               && new File(e.substring(0, len)).equals(new File(name)))
            v.add(e.substring(len + 1));
      }
      return (String[])v.toArray(new String[v.size()]);
   }

/**
 * Renames the given file or directory to a backup name. The backup
 * name is the original name with an added suffix of the form
 * "&#126;<em>number</em>", where &#126;1, &#126;2, etc. are added
 * to the basename as backup names to avoid overwriting existing
 * backups that may have been created previously some time.
 * @param f The file to rename.
 * @return {@code true} if successful.
 */
   public static boolean renameToBackup(File f) {
      if (!f.exists())
         return false;
      File dir = f.getParentFile();
      // A bare relative name has no parent file, so it is never renamed.
      if (dir == null)
         return false;
      StringBuffer sb      = new StringBuffer(f.getName());
      int          baseLen = sb.length();
      // The name plus '~' is uppercased so that entries match regardless of case. After the
      // increment below, baseLen indexes the first character of a numeric suffix.
      String       pref    = sb.append('~').toString().toUpperCase();
      baseLen++;                // skip past the '~' char
      int          max = 0;
      String[]     fl  = dir.list();
      for (int i = fl.length;  --i >= 0;  ) {
         String n = fl[i];
         if (n.toUpperCase().startsWith(pref)) {
            try {
               // A suffix that is not an integer, such as "a.txt~old", is ignored, and a negative
               // one never raises max.
               int v = Integer.parseInt(n.substring(baseLen));
               if (max < v) {
                  sb.setLength(baseLen - 1);
                  File newFile = new File(dir, sb.append(n.substring(baseLen - 1)).toString());
                  File oldFile = new File(dir, n);
                  // The name is rebuilt from f's own spelling plus the entry's suffix and compared
                  // as File objects. A differently cased entry therefore counts only where the
                  // file system ignores case. Example: with "a.txt~1" and "a.txt~3" present,
                  // "a.txt" is renamed to "a.txt~4".
                  if (newFile.equals(oldFile))
                     max = v;
               }
            }
            catch (NumberFormatException nfe) {}
         }
      }
      sb.setLength(baseLen - 1);
      return f.renameTo(new File(dir, sb.append('~').append(String.valueOf(max + 1)).toString()));
   }

/**
 * Reads <em>text</em> data from an {@code InputStream} and writes it to a
 * disk file after performing property substitutions with the included
 * properties.
 * @param is The input stream having the data.
 * @param tgt The target file to write.
 * @param inputEnc The character encoding for bytes read from the stream
 * and written to the file.
 * @param props The included properties from which \u201C&#36;{@code name}\u201D
 * strings in the read text are replaced.
 * @return {@code true} if successful.
 * @see #readString(InputStream,String)
 * @see #writeFileTo(File,OutputStream)
 * @see com.syrenix.ui.StringUtils#substituteDollarProperties(String,Properties)
 */
   public static boolean writeFilteredText(InputStream is, File tgt,
                                           String inputEnc, Properties props) {
      FileOutputStream  os  = null;
      boolean           ok  = false;
      try {
         String data = readString(is, inputEnc);
         data = StringUtils.substituteDollarProperties(data, props);
         // The target is opened only after reading and substitution succeed, so a read failure
         // leaves no file.
         os   = new FileOutputStream(tgt);
         // The text is re-encoded with inputEnc. Any exception, including one from a null or
         // unknown encoding, is reported as false.
         os.write(data.getBytes(inputEnc));
         ok = true;
      }
      catch (Exception e) {}
      finally {
         if (os != null)
            try { os.close(); } catch (IOException ie) {}
      }
      return ok;
   }

/**
 * Downloads <em>text</em> data from a URL, replaces property substitutions,
 * and writes the result to a disk file.
 * @param url The location of the resource.
 * @param tgt The target file to write.
 * @param inputEnc The character encoding for bytes read from the resource
 * and written to the file.
 * @param props The included properties from which \u201C&#36;{@code name}\u201D
 * strings in the downloaded text are replaced.
 * @return {@code true} if successful.
 * @see #writeFilteredText(InputStream,File,String,Properties)
 */
   public static boolean writeFilteredUrl(URL url, File tgt, String inputEnc,
                                          Properties props) {
      boolean ok = false;
      try {
         InputStream is = url.openStream();
         // writeFilteredText returns normally on any exception, so an opened stream is always
         // closed here.
         ok = writeFilteredText(is, tgt, inputEnc, props);
         is.close();
      }
      catch (IOException ie) {}
      return ok;
   }

/**
 * Loads properties from an array of {@code byte}.
 * @param props The {@code Properties} object to load into, or
 * {@code null} if a new {@code Properties} object is to be created.
 * @param buf The block of data representing properties to load. The data is
 * presented as an array of {@code byte}.
 * @see java.util.Properties#load(java.io.InputStream)
 */
   public static Properties loadProperties(Properties props, byte[] buf) {
      if (props == null)
         props = new Properties();
      ByteArrayInputStream sbs = new ByteArrayInputStream(buf);
      try {
         // Properties.load(InputStream) reads ISO-8859-1 with escapes. An IOException is
         // swallowed, leaving whatever was loaded before it.
         props.load(sbs);
      }
      catch (IOException ie) {}
      finally {
         try { sbs.close(); } catch (IOException ie) {}
      }
      return props;
   }

/**
 * Loads properties from a file.
 * @param props The {@code Properties} object to load into, or
 * {@code null} if a new {@code Properties} object is to be created.
 * @param file The input file. If {@code null}, no properties are
 * loaded.
 * @return the successfully loaded {@code Properties} object.
 * @exception IOException if an I/O error occured.
 * @see java.util.Properties#load(java.io.InputStream)
 * @see #loadProperties(Properties,byte[])
 */
   public static Properties loadPropertiesFile(Properties props, File file)
                                               throws IOException {
      if (props == null)
         props = new Properties();
      // A null file returns props unchanged, or a new empty one if props was null. The stream is
      // closed even when load throws.
      if (file != null) {
         FileInputStream fis = new FileInputStream(file);
         try {
            props.load(fis);
         }
         finally {
            fis.close();
         }
      }
      return props;
   }

/**
 * Loads properties from a URL.
 * @param props The {@code Properties} object to load into, or
 * {@code null} if a new {@code Properties} object is to be created.
 * @param url The location of the properties file. If {@code null},
 * no properties are loaded.
 * @return the successfully loaded {@code Properties} object.
 * @exception IOException if an I/O error occured.
 * @see #loadPropertiesFile(Properties,File)
 * @see #loadProperties(Properties,byte[])
 */
   public static Properties loadPropertiesUrl(Properties props, URL url)
                                              throws IOException {
      if (props == null)
         props = new Properties();
      // A null URL returns props unchanged; an opened stream is closed even when load throws.
      if (url != null) {
         InputStream is = url.openStream();
         try {
            props.load(is);
         }
         finally {
            is.close();
         }
      }
      return props;
   }

/**
 * Expands given text by including content from URLs. A sequence of the form
 * "<code>${include </code><i>doc_URL</i><code>&#125;</code>" in {@code str}
 * is replaced in the same position with the contents of the URL specified as
 * <i>doc_URL</i>, the latter being placed relative to the {@code base} URL.
 * Text files that get included may in turn contain inclusion sequences, and
 * the code ensures that cycling is avoided. A sequence
 * "<code>${this_dir&#125;</code>" is replaced with the directory URL of
 * {@code base}.
 * @param sb The {@code StringBuffer} to which expanded text is appended.
 * @param str The {@code String} representing a template that contains
 * inclusion sequences.
 * @param base The URL of the document that is included as the topmost level of
 * inclusion.
 * @param urls A stack of URLs for checking for cycles in inclusions. If
 * {@code urls == null}, a new stack is allocated.
 * @param work A work buffer for the expansion. A non-{@code null} value
 * indicates that an existing buffer is to be used, and if {@code null},
 * one is allocated.
 * @return the buffer {@code sb}.
 * @see #expandTemplate(String,URL)
 * @see #appendUrlContents(StringBuffer,URL[],String)
 */
   private static StringBuffer expandIncludes(StringBuffer sb, String str,
                                           URL base, Stack urls,
                                           StringBuffer work) {
      String pm = null;
      int i = 0;
      int j, k;
      // A "${" with no later '}' ends the scan, and the rest of the text is copied verbatim after
      // the loop. A directive ends at the first '}', so braces cannot nest inside one.
      while ((j = str.indexOf("${", i)) >= 0 && (k = str.indexOf('}', j)) >= 0) {
         sb.append(str.substring(i, j));
         String x = str.substring(j + 2, k).trim();
         // The keyword must be followed by a literal space. "${include}", or an include whose
         // target is blank, falls through and is copied unchanged at the end of the loop body.
         if (x.startsWith("include ")) {
            x = x.substring(8).trim();
            if (x.length() > 0) {
               InputStream is = null;
               try {
                  URL            murl  = new URL(base, x);
                  // The stack is created at the first include, and the top-level base is never
                  // pushed onto it. A template that includes its own URL is therefore expanded
                  // once more before the repeat is caught as a cycle.
                  if (urls != null) {
                     // The stack holds only the current include chain, since each URL is popped
                     // after its expansion. The same document included twice side by side is
                     // expanded twice and is not reported as a cycle. Matching uses URL.equals,
                     // which may resolve host names.
                     if (urls.search(murl) >= 0) {
                        // cycling
                        StringUtils.substitutePlaceholder(sb, "${include error: Cycled doc URL: %1%}", murl.toString());
                        i = k + 1;
                        continue;
                     }
                  }
                  else
                     urls = new Stack();
                  // The work buffer is shared with the recursive call below, which clears it
                  // again. This only works because work.toString() copies the text before the
                  // call, so the buffer must not be read after the recursion returns.
                  if (work != null)
                     work.setLength(0);
                  else
                     work = new StringBuffer();
                  is = murl.openStream();
                  // Included text is decoded in the platform default charset.
                  appendStream(work, is);
                  is.close();
                  is = null;
                  urls.push(murl);
                  // Nested includes resolve against the included URL, not the top-level base, and
                  // append straight into sb.
                  expandIncludes(sb, work.toString(), murl, urls, work);
                  urls.pop();
               }
               catch (IOException ie) {
                  StringUtils.substitutePlaceholder(sb, "${include error: %1%}",
                                                    StringUtils.escapeHtml(ie.toString()));
               }
               finally {
                  if (is != null)
                     try { is.close(); } catch (IOException ioe) {}
               }
               // The scan resumes after the directive's '}' whether the include succeeded or
               // produced an error message.
               i = k + 1;
               continue;
            }
         }
         else if (x.equals("this_dir")) {
            // pm is cached per call, so each level of recursion computes it from its own base.
            if (pm == null)
               try {
                  URL purl = new URL(base, ".");
                  pm = purl.toString();
                  if (pm.endsWith(slash))
                     pm = pm.substring(0, pm.length() - 1);
               }
               catch (IOException ie) {}
            sb.append(pm);
            i = k + 1;
            continue;
         }
         // Unrecognized directives, such as "${name}" property references, are kept with their
         // braces so that a later substitution pass still sees them.
         sb.append(str.substring(j, k + 1));
         i = k + 1;
      }
      sb.append(str.substring(i));
      return sb;
   }

/**
 * Returns the text of a template in which the
 * "<code>${include </code><i>doc_URL</i><code>&#125;</code>" strings are
 * replaced with the contents of the URL specified as <i>doc_URL</i>. The URL
 * is placed relative to a base URL if it is relative. Text files that are
 * included may in turn contain some include strings, and the method ensures
 * that cycled includes are avoided.
 * @param str The {@code String} representing a template that contains
 * include URL strings.
 * @param base The URL of the document that is included as the topmost level of
 * inclusion.
 * @return a new string constructed from {@code str} with include
 * strings replaced by text from the designated URLs.
 * @see #appendUrlContentsParagraphs(StringBuffer,URL[])
 */
   public static String expandTemplate(String str, URL base) {
      return expandIncludes(new StringBuffer(), str, base, null, null).toString();
   }

/**
 * Appends the contents of an array of URLs to a buffer. Text inclusion is done
 * for each URL as in {@code expandIncludes()}.
 * @param sb The {@code StringBuffer} to which the concatenated contents of the
 * URLs are appended.
 * @param urls The array of URLs to concatenate.
 * @param sep A {@code String} to concatenate between URLs, or
 * {@code null}. If {@code sep != null} and content was added before, the
 * string is concatenated before that of the next URL.
 * @return the buffer {@code sb}.
 * @see #appendUrlContentsParagraphs(StringBuffer,URL[])
 * @see #concatUrlContents(URL[])
 * @see #appendStream(StringBuffer,InputStream)
 * @see #expandIncludes(StringBuffer,String,URL,Stack,StringBuffer)
 */
   public static StringBuffer appendUrlContents(StringBuffer sb, URL[] urls, String sep) {
      if (urls != null) {
         StringBuffer work        =  new StringBuffer();
         // A non-empty sb counts as earlier content, so the separator also goes before the first
         // URL's text.
         boolean      prevAdded   =  sb.length() > 0;
         for (int i = 0;  i < urls.length;  ++i) {
            URL url = urls[i];
            // Null entries are skipped with no separator and no message. getResourceUrl returns
            // null for a missing resource, so a missing resource leaves nothing in the output.
            if (url != null) {
               // The separator is written before the URL is read. If that URL then yields no text,
               // the separator stays and prevAdded turns false, so the next URL gets no separator
               // of its own.
               if (prevAdded && sep != null)
                  sb.append(sep);
               InputStream is = null;
               try {
                  is = url.openStream();
                  work.setLength(0);
                  appendStream(work, is);
                  is.close();
                  is = null;
                  if (work.length() > 0) {
                     // Each URL starts with a null stack, so cycle detection restarts for every
                     // top-level URL. The work buffer is handed down for reuse.
                     expandIncludes(sb, work.toString(), url, null, work);
                     prevAdded = true;
                  }
                  else
                     prevAdded = false;
               }
               catch (IOException ie) {
                  // A non-blank separator was already written above. With a blank one, a paragraph
                  // break is added here so the error text does not run into earlier content.
                  if (prevAdded && StringUtils.isBlank(sep)) {
                     // Generate HTML paragraph break as a separator for the
                     // exception message.
                     sb.append("<p>");
                  }
                  StringUtils.appendEscapedXml(sb, ie.toString(), false);
                  prevAdded = true;
               }
               finally {
                  if (is != null)
                     try { is.close(); } catch (IOException ioe) {}
               }
            }
         }
      }
      return sb;
   }

/**
 * Appends the contents of an array of documentation URLs to a buffer. Text
 * inclusion is done for each URL as in {@code expandIncludes()}.
 * The HTML paragraph break "{@code <p>}" is concatenated in the output
 * buffer before the next URL's content if some text was added before.
 * @param sb The {@code StringBuffer} to which the concatenated contents of the
 * URLs are appended.
 * @param urls The array of URLs to concatenate.
 * @return the buffer {@code sb}.
 * @see #appendUrlContents(StringBuffer,URL[],String)
 * @see #concatUrlContents(URL[])
 * @see #appendStream(StringBuffer,InputStream)
 */
   public static StringBuffer appendUrlContentsParagraphs(StringBuffer sb, URL[] urls) {
      return appendUrlContents(sb, urls, "<p>");
   }

/**
 * Appends the contents of a documentation resource to a buffer.
 * @param sb The {@code StringBuffer} to which the contents of
 * the resource is appended.
 * @param c The {@code Class} through which the resource is located.
 * @param resNames The path of the resource file, taken from the root of
 * the class path.
 * @param sep A {@code String} to concatenate between URLs, or
 * {@code null}.
 * @return the buffer {@code sb}.
 * @see #appendUrlContents(StringBuffer,URL[],String)
 * @see #appendUrlContentsParagraphs(StringBuffer,URL[])
 * @see #concatResourceList(Class,String)
 */
   public static StringBuffer appendResource(StringBuffer sb, Class c,
                                             String resNames, String sep) {
      return appendUrlContents(sb, new URL[]{getResourceUrl(c, resNames)}, sep);
   }

/**
 * Returns a string that concatenates the contents of an array of URLs. Text
 * inclusion is done for each URL as in {@code expandIncludes()}.
 * The HTML paragraph break "{@code <p>}" is concatenated in the output
 * before the next URL's content if some text was added before.
 * @param urls The array of URLs to concatenate.
 * @return a new string containing the concatenation of the
 * contents of the URLs.
 * @see #appendUrlContentsParagraphs(StringBuffer,URL[])
 * @see #concatResources(Class,String[])
 */
   public static String concatUrlContents(URL[] urls) {
      return appendUrlContents(new StringBuffer(), urls, "<p>").toString();
   }

/**
 * Returns a string that concatenates the contents of a list of
 * documentation resources, separated by the HTML paragraph break
 * "{@code <p>}".
 * @param c The {@code Class} through which the resources are located.
 * @param resNames The paths of the resource files, taken from the root of
 * the class path.
 * @return a new string containing the concatenation of the
 * contents of the designated resource files.
 * @see #appendResource(StringBuffer,Class,String,String)
 * @see #concatUrlContents(URL[])
 * @see #concatResourceList(Class,String)
 */
   public static String concatResources(Class c, String[] resNames) {
      int len = resNames.length;
      URL[] urls = new URL[len];
      for (int i = 0;  i < len;  ++i)
         urls[i] = getResourceUrl(c, resNames[i]);
      return concatUrlContents(urls);
   }

/**
 * Returns a string that concatenates the contents of a semicolon-delimited
 * list of documentation resources, separated by the HTML paragraph break
 * "{@code <p>}".
 * @param c The {@code Class} through which the resources are located.
 * @param resNameList A list of semicolon-delimited paths of resource files,
 * taken from the root of the class path.
 * @return a new string containing the concatenation of the
 * contents of the designated resource files.
 * @see #appendResource(StringBuffer,Class,String,String)
 * @see #concatUrlContents(URL[])
 * @see #concatResources(Class,String[])
 */
   public static String concatResourceList(Class c, String resNameList) {
      Vector rp = StringUtils.splitOnCharTrimmed(resNameList, ';');
      int len = rp.size();
      URL[] urls = new URL[len];
      for (int i = 0;  i < len;  ++i)
         urls[i] = getResourceUrl(c, (String)rp.get(i));
      return concatUrlContents(urls);
   }

/**
 * Returns a new string that is obtained from a given string by
 * replacing all characters of the form "<em>%hh</em>" where <em>h</em>
 * is a hexadecimal digit with the character of that code.
 * @param s The input string to decode.
 * @return a new string that is the decoded version of {@code s}.
 * @see #parseUrl(String,boolean)
 */
   public static String decodePercent(String s) {
      // Without a '%' the same instance is returned.
      if (s.indexOf('%') < 0)
         return s;
      int       lim = s.length();
      StringBuffer sb = new StringBuffer();
      int       i = 0, j;
      while ((j = s.indexOf('%', i)) >= 0) {
         sb.append(s.substring(i, j));
         ++j;
         int hlim = j + 2;
         // Two characters must follow the '%'. A '%' near the end, or one followed by text
         // parseInt cannot read in base 16, is kept literally and scanning resumes after it.
         if (hlim <= lim) {
            try {
               int v = Integer.parseInt(s.substring(j, hlim), 0x10);
               // Each escape becomes one char with code 0 to 255, not a UTF-8 sequence. Example:
               // "a%20b" gives "a b", "%C3%A9" gives two characters, and "100%" stays unchanged.
               sb.append((char)v);
               j = hlim;
               i = j;
               continue;
            }
            catch (NumberFormatException nfe) {}
         }
         sb.append('%');
         i = j;
      }
      sb.append(s.substring(i));
      return sb.toString();
   }

/**
 * Returns {@code true} if a string is a legal URL.
 * @param name The string to check.
 */
   public static boolean isUrl(String name) {
      URL   url = null;
      try {
         // The URL constructor needs a known protocol, so "C:\docs" (protocol "c") and plain
         // relative paths are not URLs. Escapes are decoded before parsing.
         url = new URL(decodePercent(name));
      }
      catch (MalformedURLException mue) {}
      return url != null;
   }

/**
 * Returns {@code true} if a string is a legal file path that is neither a
 * URL nor starts with a resource or URN prefix.
 * @param name The string to check.
 * @see #isUrl(String)
 */
   public static boolean isFilePath(String name) {
      // The prefixes are matched case-insensitively and are checked before URL parsing.
      if (StringUtils.startsWithIgnoreCase(name, resourcePrefix)
            || StringUtils.startsWithIgnoreCase(name, urnPrefix)
            || isUrl(name))
         return false;
      try {
         // getCanonicalPath only checks that the name forms a path; the file need not exist.
         new File(name).getCanonicalPath();
      }
      catch (IOException ex) {
         return false;
      }
      return true;
   }

/**
 * Returns {@code true} if the given string is a legal URL referring to
 * a local <em>file</em>.
 * @param name The string to check.
 * @see #isFilePath(String)
 */
   public static boolean isLocalFileName(String name) {
      URL url = parseUrl(name, true);
      if (url == null)
         return false;
      return isLocalFile(url);
   }

/**
 * Returns {@code true} if the given URL is a legal URL referring to
 * a local <em>file</em>.
 * @param url The URL to check.
 * @see #isLocalFileName(String)
 */
   public static boolean isLocalFile(URL url) {
      if (!url.getProtocol().equals("file"))
         return false;
      String host = url.getHost();
      return host == null || host.length() == 0;
   }

/**
 * Converts a URL to a {@code File}. If the URL is not a local file, the
 * function returns {@code null}.
 * @param url The URL to convert.
 * @see #isLocalFile(URL)
 * @see java.net.URI#toURL()
 */
   public static File toFile(URL url) {
      File f = null;
      // Any other protocol, or a non-empty host, gives null.
      if (url.getProtocol().equals("file")) {
         String host = url.getHost();
         if (host == null || host.length() == 0) {
            // This is a local file, not a network file URL of the form
            // "file://host/path".
            if (File.separatorChar != '/') {
               // Replace URL slashes with file separators.
               f = new File(url.getFile().replace(slash.charAt(0), File.separatorChar));
            }
            else
               f = new File(url.getFile());
         }
      }
      return f;
   }

/**
 * Converts a string to a {@code File}. The path may already be a
 * file URL or a valid OS file path.
 * @param path The path to convert.
 * @see #toFile(URL)
 * @see #parseUrl(String,boolean)
 */
   public static File pathToFile(String path) {
      path = path.trim();
      // Blank input gives null.
      if (path.length() > 0) {
         File f = null;
         // The "file:" scheme is matched case-insensitively. A file URL with a host gives null.
         if (path.toLowerCase().startsWith(fileScheme + ':')) {
            URL url = parseUrl(path, true);
            if (url != null) {
               String host = url.getHost();
               if (host == null || host.length() == 0) {
                  // This is a local file, not a network file URL of the form
                  // "file://host/path".
                  f = new File(url.getFile().replace(slash.charAt(0), File.separatorChar));
               }
            }
         }
         else {
            // Ensure file separator correctness.
            path = StringUtils.replaceAnyCharWithChar(path, slashes, File.separatorChar);
            f = new File(path);
            // if f does not have an absolute path, prefix it with ./ or .\
            // (depending on File.separatorChar)
            if (!f.isAbsolute()
                     && !path.startsWith(File.separator)
                     && !path.startsWith(dot)) {
               // Relative paths get the "./" prefix (".\" on Windows). Example: "docs/a.txt"
               // becomes "./docs/a.txt". Names that start with a dot, such as ".cfg", are left as
               // they are.
               f = new File(currentDirPrefix + path);
            }
         }
         return f;
      }
      return null;
   }

/**
 * Resolves an optionally relative URL in the context of a base URL.
 * @param base The base URL.
 * @param u The URL to resolve.
 * @param extPaths Whether a string that is not a valid URL is interpreted
 * as a file path.
 * @return the resolved URL if successful, {@code null} if u is blank, or
 * there is a problem resolving the URLs.
 * @see #isFilePath(String)
 * @see java.net.URL#URL(java.net.URL,String)
 */
   public static URL resolveUrl(URL base, String u, boolean extPaths) {
      URL      url = null;
      if (StringUtils.isNotBlank(u)) {
         try {
            url = new URL(base, decodePercent(u.replace(File.separatorChar, '/')));
         }
         catch (MalformedURLException mue) {
            if (extPaths) {
               // Interpret as a file name.
               try {
                  // The file fallback uses the original u and resolves it against the current
                  // directory; base plays no part.
                  u = normalizePathString(u);
                  url = new File(u).toURL();
               }
               catch (MalformedURLException mue2) {}
            }
         }
      }
      return url;
   }

/**
 * Parses a string as a URL. The string may already be a URL or a valid OS path.
 * @param u The string to convert.
 * @param extPaths Whether a string that is not a valid URL is interpreted
 * as a file path.
 * @return the URL object, or {@code null} if the string is not a
 * legal URL or file path.
 * @see #isFilePath(String)
 * @see #toFile(URL)
 * @see #pathToFile(String)
 */
   public static URL parseUrl(String u, boolean extPaths) {
      URL      url = null;
      if (StringUtils.isNotBlank(u)) {
         try {
            // There is no base here. A relative string such as "docs/a.txt" is not a URL and, with
            // extPaths, becomes a file URL under the current directory.
            url = new URL(decodePercent(u));
         }
         catch (MalformedURLException mue) {
            if (extPaths) {
               // Interpret as a file name.
               try {
                  u = normalizePathString(u);
                  url = new File(u).toURL();
               }
               catch (MalformedURLException mue2) {}
            }
         }
      }
      return url;
   }

/**
 * Parses a string as a URL. The string may already be a URL or a valid
 * OS path.
 * @param u The {@code String} to convert.
 * @return the URL object, or {@code null} if the string is not a
 * legal URL or file path.
 * @see #isFilePath(String)
 * @see #toFile(URL)
 * @see #pathToFile(String)
 */
   public static URL parseUrlLenient(String u) {
      return parseUrl(u, true);
   }

/**
 * Resolves an optionally relative resource (or file) URL for a class.
 * @param base The base URL, or {@code null} if the input name of a
 * resource or file must be an absolute URL.
 * @param name The name of the URL or resource to resolve.
 * @param rcls The {@code Class} relative to which a "{@code res:}"
 * resource is located.
 * @param extPaths Whether a string that is not a valid URL is interpreted
 * as a file path.
 * @return the resolved URL, or {@code null} if name is blank or is
 * a Uniform Resource Name.
 * @exception MalformedURLException if the path fails to be a valid URL
 * for resolution.
 * @exception FileNotFoundException if the resource cannot be found.
 * @see #resourcePrefix
 * @see #urnPrefix
 * @see java.net.URL#URL(java.net.URL,String)
 */
   public static URL resolveResource(URL base, String name, Class rcls, boolean extPaths) throws IOException {
      URL      url = null;
      // Blank names and URN names give null.
      if (StringUtils.isNotBlank(name) && !StringUtils.startsWithIgnoreCase(name, urnPrefix)) {
         if (StringUtils.startsWithIgnoreCase(name, resourcePrefix)) {
            name = name.substring(resourcePrefix.length()).replace(File.separatorChar, '/');
            // Class.getResource resolves a name without a leading '/' relative to rcls's package.
            // resolveResourcePath follows the same rule to name the path in the message.
            url = rcls.getResource(name);
            if (url == null) {
               throw new FileNotFoundException("Resource not found:\n"
                                               + resolveResourcePath(rcls, name));
            }
         }
         else {
            try {
               // Without a base, name must carry a protocol.
               url =    base != null
                        ? new URL(base, decodePercent(name.replace(File.separatorChar, '/')))
                        : new URL(decodePercent(name));
            }
            catch (MalformedURLException mue) {
               // The file fallback ignores base. A MalformedURLException from it propagates to the
               // caller.
               if (extPaths) {
                  // Interpret as a file name.
                  url = new File(normalizePathString(name)).toURL();
               }
            }
         }
      }
      return url;
   }

/**
 * Converts a string to a {@code URI}. If the path is not valid
 * for the conversion, an escaped form of it is tried, and if this is not
 * successful, the function uses {@code File} and {@code toURI()}.
 * @param path The path to convert.
 * @see #toFile(URL)
 * @see java.net.URI#URI(String)
 * @see java.io.File#toURI()
 */
   public static URI toUri(String path) {
      URI      uri;
      try {
         // A raw path that already parses is used unchanged, so existing escapes are kept.
         uri = new URI(path);
      }
      catch (URISyntaxException use) {
         // Try an escaped version to cope with blank characters in path
         // names. Handle the use of the percent char ('%') properly.
         String escPath  = StringUtils.replaceChar(path.replace(File.separatorChar, '/'), '%', "%25");
         // '%' is escaped before blanks, because in the other order the "%20" just inserted would
         // become "%2520". Example: "my docs/a 5%.txt" gives "my%20docs/a%205%25.txt".
         escPath = StringUtils.replaceChar(escPath, ' ', "%20");
         try {
            uri  = new URI(escPath);
         }
         catch (URISyntaxException use2) {
            // As a last resort, this gives an absolute file URI resolved against the current
            // directory.
            uri = new File(path.replace(slash.charAt(0), File.separatorChar)).toURI();
         }
      }
      return uri;
   }

/**
 * Resolves a path relative to a base path, and returns a corresponding
 * URI. If {@code path} is already absolute, it is returned as a URI. When
 * {@code base} is an opaque URI in the "{@code jar}" scheme, {@code path}
 * is resolved as a URL relative to it.
 * @param path The path to convert and resolve.
 * @param base The base path against which a relative {@code path} is
 * resolved, or {@code null}.
 * @see #toUri(String)
 * @see java.net.URI#URI(String)
 * @see java.net.URI#resolve(URI)
 */
   public static URI resolveUri(String path, /*nullable*/ String base) {

      URI      pathUri   = toUri(path);
      // An absolute path is returned without looking at base.
      if (pathUri.isAbsolute())
         return pathUri;

      URI      uri         = pathUri;
      // With a blank base, the relative path URI is returned as is.
      if (StringUtils.isNotBlank(base)) {
         URI      projUri     = toUri(base);
         // URI.resolve drops the last segment of the base, so a directory base needs a trailing
         // slash. Example: base "/x/docs" with "a.html" gives "/x/a.html", while "/x/docs/" gives
         // "/x/docs/a.html".
         if (!projUri.isOpaque())
            // Resolve the path against the base URI.
            uri = projUri.resolve(uri);
         else {
            // An opaque JAR URI does not resolve, so resolve through a URL.
            String scheme = projUri.getScheme();
            // Only opaque "jar" bases are handled; any other opaque base returns the unresolved
            // path URI. Example: base "jar:file:/a.jar!/doc/index.html" with "img/x.png" gives
            // "jar:file:/a.jar!/doc/img/x.png".
            if (scheme.equals("jar")) {
               try {
                  URL projUrl = resolveUrl(projUri.toURL(), path, false);
                  if (projUrl != null)
                     uri = new URI(projUrl.toString());
               }
               catch (MalformedURLException mue) {}
               catch (URISyntaxException use)    {}
            }
         }
      }
      return uri;
   }

/**
 * Returns the file name portion of a {@code URL}.
 * @param url The URL to parse.
 * @see java.io.File#getName()
 */
   public static String getFileName(URL url) {
      return new File(url.getFile().replace('/', File.separatorChar)).getName();
   }

/**
 * Returns the full path to the directory containing the class
 * file of a given class, or to the directory containing its JAR file.
 * The path includes a terminating file separator character.
 * @param c The class whose directory is to be determined.
 * @return a string representing the directory containing the class file.
 * @see java.lang.Class
 */
   public static String getClassDirectory(Class c) {
      String name = c.getName();
      name = name.replace('.', '/');
      name += ".class";
      // An absolute resource name is found from the class path root whatever the package.
      if (!name.startsWith(slash))
         name = slash + name;
      URL url = c.getResource(name);
      // For a class in a JAR, the URL is like "jar:file:/lib/a.jar!/p/C.class" and getPath()
      // returns "file:/lib/a.jar!/p/C.class". This is why the scheme is stripped and the path cut
      // at '!' below, which gives "/lib/".
      String path = url.getPath();
      path = decodePercent(path).replace('/', File.separatorChar);
      // Check for prefix "file:".
      if (path.toLowerCase().startsWith(fileScheme + ':'))
         path = path.substring(5);
      if (url.getProtocol().equals("jar"))
         // Path format for a JAR (file) resource is outer-path!inner-path .
         path = path.substring(0, path.indexOf('!'));
      try {
         // For a loose class file the parent is its package directory; for a JAR it is the
         // directory holding the JAR.
         path = (new File(path)).getParentFile().getCanonicalPath();
         if (!path.endsWith(File.separator))
            path += File.separator;
         return path;
      }
      catch (IOException ie) {
         // A path that cannot be made canonical gives an empty string.
         return StringUtils.EMPTY;
      }
   }

   /**
    * Builds the class-path-absolute name Class.getResource would look up. A leading '/' is kept;
    * otherwise the name is placed under the package of the outermost class of c. Example:
    * FileUtils with "img/a.png" gives "/com/syrenix/ui/img/a.png", and a class in the default
    * package gives "/img/a.png".
    */
   private static String resolveResourcePath(Class c, String u) {
      String resolved;
      if (u.startsWith(slash))
         resolved = u;
      else {
         while (c.isArray())
            c = c.getComponentType();
         {
            Class dcl;
            while ((dcl = c.getDeclaringClass()) != null)
               c = dcl;
         }
         StringBuffer sb   =  new StringBuffer();
         sb.append('/');
         String     name = c.getName();
         int        i    = name.lastIndexOf('.');
         if (i >= 0)
            name = name.substring(0, i);
         if (name.length() > 0)
            sb.append(name.replace('.', '/')).append('/');
         sb.append(u);
         resolved = sb.toString();
      }
      return resolved;
   }

/**
 * Returns a URL for a resource file found through a specified class.
 * @param c The {@code Class} through which the resource is located.
 * @param name The path of the resource file, taken from the root of the
 * class path.
 * @see #resourcePrefix
 * @see #openResource(Class,String)
 * @see #resolveResource(URL,String,Class,boolean)
 */
   public static URL getResourceUrl(Class c, String name) {
      name = name.replace(File.separatorChar, '/');
      // The name is always made absolute, so paths here count from the class path root, unlike
      // "res:" names in resolveResource, which are package-relative. A missing resource gives
      // null.
      if (!name.startsWith(slash))
         name = slash + name;
      return c.getResource(name);
   }

/**
 * Returns an {@code InputStream} for a documentation resource file.
 * @param c The {@code Class} through which the resource is located.
 * @param name The path of the resource file, taken from the root of the
 * class path.
 * @exception IOException if the resource cannot be opened.
 * @see #resourcePrefix
 * @see #getResourceUrl(Class,String)
 */
   public static InputStream openResource(Class c, String name)
                                                 throws IOException {
      URL url = getResourceUrl(c, name);
      // A missing resource is turned into an IOException, so callers never get a null stream.
      if (url == null)
        throw new IOException("Resource file not found: " + name);
      return url.openStream();
   }

/**
 * Copies a documentation resource (file) to a file.
 * @param c The {@code Class} through which the resource is located.
 * @param res The path of the resource file, taken from the root of the
 * class path.
 * @param f The target {@code File} to write.
 * @param overwrite Whether to overwrite the target if it exists.
 * @return {@code true} if successful, including the case when the
 * file already exists and {@code overwrite == false}.
 * @see #writeStreamToFile(InputStream,File,boolean)
 * @see #resourcePrefix
 * @see #getResourceUrl(Class,String)
 * @see #readResourceText(Class,String)
 */
   public static boolean copyResource(Class c, String res, File f,
                                      boolean overwrite)
   {
      boolean ok = false;
      try {
         InputStream is = openResource(c, res);
         // With overwrite false an existing target still reports true, after the resource has been
         // opened. writeStreamToFile never throws, so is is always closed.
         ok = writeStreamToFile(is, f, overwrite);
         is.close();
      }
      catch (IOException ie) {}
      return ok;
   }

/**
 * Reads and returns the contents of a documentation text (resource) file.
 * @param c The {@code Class} through which the resource is located.
 * @param res The path of the resource file, taken from the root of the
 * class path.
 * @return a string containing the contents read from the file, or an
 * empty string if it cannot be read.
 * @see #readFileText(File)
 * @see #resourcePrefix
 * @see #getResourceUrl(Class,String)
 * @see #openResource(Class,String)
 */
   public static String readResourceText(Class c, String res) {
      String   contents = StringUtils.EMPTY;
      InputStream is = null;
      try {
         is = openResource(c, res);
         // The text is decoded in the platform default charset. Any failure leaves the empty
         // string, the same as an empty resource.
         contents = readText(is);
      }
      catch (IOException ie) {}
      finally {
         if (is != null)
            try { is.close(); } catch (IOException ie) {}
      }
      return contents;
   }

/**
 * Creates a new instance of {@code ExtensionFilter}. A file is accepted
 * if its path ends with the extension (case-insensitively); the extension
 * "*" accepts all files.
 * @param extension The file extension specification. The condition to accept
 * a file is: {@code filePath.toLowerCase().endsWith(extension)}.
 * @param description The description to use for the file type.
 */
   public static ExtensionFilter createExtensionFilter(String extension,
                                                       String description) {
      return new ExtensionFilter(extension, description);
   }

/**
 * Creates a new instance of {@code ExtensionFilter}. A file is accepted
 * if its path ends with one of the extensions (case-insensitively); the
 * extension "*" accepts all files.
 * @param extensions The array of file specifications.
 * @param description The description to use for the file type.
 */
   public static ExtensionFilter createExtensionFilterList(String[] extensions,
                                                           String description) {
      return new ExtensionFilter(extensions, description);
   }

/**
 * Finds the first prefix of a path given by the initial parent chain of a
 * given path initially suggested as the starting path but traversed upward
 * until an existing directory is found.
 * @param path The initial path from which to start.
 * @param path1 An alternative initial candidate for a directory path.
 * @param path2 A last-resort alternative initial candidate for a
 * directory path.
 * @return the found directory path, or "{@code .}" for the current
 * directory if none of the sub-paths exists.
 * @see java.io.File#getParent()
 */
   public static String findExistingDir(String path, String path1,
                                        String path2) {
      File  dir;
      while (path != null) {
         dir = new File(path);
         // isDirectory already implies existence. The walk stops when getParent returns null; for
         // a relative path such as "a/b" that happens after "a", so the current directory itself
         // is not tried.
         if (dir.isDirectory() && dir.exists())
            return path;
         path = dir.getParent();
      }
      // The fallbacks need only exist; they are not checked to be directories.
      if (path1 != null && new File(path1).exists())
         return path1;
      if (path2 != null && new File(path2).exists())
         return path2;
      // Something should be returned, even if nothing exists.
      return dot;
   }

/**
 * Finds the first prefix of a path given by the initial parent chain of a
 * given path initially suggested as the starting path but traversed upward
 * until an existing directory is found.
 * @param path The initial path from which to start.
 * @param path1 An alternative initial candidate for a directory path.
 * @return the found path, or {@code path1}, "{@code .}" if
 * nothing exists.
 * @see #findExistingDir(String,String,String)
 * @see java.io.File#getParent()
 */
   public static String findDir(String path, String path1) {
      // path1 becomes the last-resort candidate.
      return findExistingDir(path, null, path1);
   }

/**
 * Returns the directory containing a given directory. The given path
 * may be suffixed by {@code File.separator} (not required).
 * @param dir The input directory, not a file.
 */
   public static String parentDirectory(String dir) {
      dir = dir.trim();
      // Example: "/a/b//" becomes "/a/b", whose parent is "/a". A single-segment name gives null.
      while (dir.endsWith(File.separator))
         dir = dir.substring(0, dir.lastIndexOf(File.separator));
      return new File(dir).getParent();
   }

/**
 * Creates all parent directories of a File object.
 * @param file The file to create directories for.
 * @see java.io.File#getParentFile()
 * @see java.io.File#mkdirs()
 */
   public static void mkdirParents(File file) {
      File pd = file.getParentFile();
      // A failing mkdirs is ignored, and a file without a parent needs nothing.
      if (pd != null)
         pd.mkdirs();
   }

/**
 * Splits a path into its successive parents. The parent components
 * end up in {@code paths[0 .. paths.length - 2]} and the last
 * component in {@code paths[paths.length - 1]}. If the given path
 * starts with a double separator, as in "{@code //a/b/c}", the
 * sequence is for {@code path[0] == "//a"}.
 * @param path The file path to split.
 * @return the string array with the path split into components.
 * @see #normalizeSegments(File)
 * @see java.io.File#separator
 */
   public static String[] splitPath(String path) {
      Vector   v = new Vector();
      int      j = 0, k;
      // Example on Unix: "/a/b" gives ["", "a", "b"], and "//srv/share/x" gives ["//srv", "share",
      // "x"]. A trailing separator adds a final "", and segments are trimmed.
      if (path.startsWith(doubleSeparator))
         k = path.indexOf(File.separator, 2);
      else
         k = path.indexOf(File.separator);
      while (k >= 0) {
         v.add(path.substring(j, k).trim());
         j = k + 1;
         k = path.indexOf(File.separator, j);
      }
      v.add(path.substring(j).trim());
      return (String[])v.toArray(new String[v.size()]);
   }

/**
 * Normalizes the segments of a path in a similar fashion to {@code URI}
 * normalization. Path segments composed of a single dot (".") are
 * removed, and ".." segments not at the start are removed with the preceding
 * segment.
 *
 * @param dir The file whose absolute path is normalized.
 * @return an array of the remaining segment strings.
 * @see java.io.File#separator
 * @see java.net.URI#normalize()
 */
   public static String[] normalizeSegments(File dir) {
      String[] paths = splitPath(dir.getAbsolutePath());
      int      i     = 0;
      int      j     = 0;
      // par counts kept segments after the first. The first, the root "" or a drive such as "C:",
      // is never removed by "..".
      int      par   = -1;
      while (i < paths.length) {
         String p = paths[i++];
         if (p.equals(dot)) {
            // Remove a current-directory reference, which is a single dot.
            continue;
         }
         // Remove the double-dot with the previous (non-relative) element.
         if (p.equals(dotDot)) {
            if (par >= 0) {
               // A ".." at root level is dropped without removing anything. Example: "/a/b/../c"
               // gives ["", "a", "c"], and "/a/../.." gives [""].
               if (par > 0) {
                  --par;
                  --j;
               }
               continue;
            }
         }
         else
            ++par;
         paths[j++] = p;
      }
      if (j < i) {
         String[] newPaths = new String[j];
         System.arraycopy(paths, 0, newPaths, 0, j);
         paths = newPaths;
      }
      return paths;
   }

/**
 * Normalizes a path. Unnecessary intermediary references (e.g. ".." for
 * the parent directory) are removed.
 * @param dir The file whose absolute path is normalized.
 * @return the normalized path in which each path element is separated from
 * the following elements with the platform's file separator.
 * @see #splitPath(String)
 * @see #normalizeSegments(File)
 * @see java.io.File#separatorChar
 */
   public static String normalizedPath(File dir) {
      String[] paths = splitPath(dir.getAbsolutePath());
      int      i     = 0;
      int      j     = 0;
      int      par   = -1;
      while (i < paths.length) {
         String p = paths[i++];
         if (p.equals(dot)) {
            // Remove current-directory reference, which is a single dot.
            continue;
         }
         // Remove the double-dot with the previous (non-relative) element.
         if (p.equals(dotDot)) {
            if (par >= 0) {
               if (par > 0) {
                  --par;
                  --j;
               }
               continue;
            }
         }
         else
            ++par;
         paths[j++] = p;
      }
      StringBuffer sb = new StringBuffer();
      // Kept segments are rejoined with the platform separator. Example: "C:\a\.\b\..\c" gives
      // "C:\a\c".
      for (i = 0;  i < j;  ++i) {
         if (i > 0)
            sb.append(File.separatorChar);
         sb.append(paths[i]);
      }
      return sb.toString();
   }

/**
 * Normalizes a path. Unnecessary intermediary references (e.g. ".." for
 * the parent directory) are removed. A blank or {@code null} path stands
 * for the current directory.
 * @param path The initial path from which to start in normalization.
 * @return the normalized path in which each path element is separated from
 * the following elements with the platform's file separator.
 * @see #normalizedPath(File)
 */
   public static String normalizePathString(String path) {
      path = path != null ? path.trim() : StringUtils.EMPTY;
      File dir;

      if (path.length() > 0) {
         // Ensure file separator correctness.
         path = StringUtils.replaceAnyCharWithChar(path, slashes, File.separatorChar);
         dir = new File(path);
         // if dir does not have an absolute path, prefix it with ./ or .\
         // (depending on File.separatorChar)
         if (!dir.isAbsolute()
                  && !path.startsWith(File.separator)
                  && !path.startsWith(dot)) {
            dir = new File(currentDirPrefix + path);
         }
      }
      else
         // Base is the current directory.
         dir = new File(dot);

      // The result is always absolute, since normalizedPath starts from getAbsolutePath. Example:
      // in "/home/u", "docs/../a.txt" gives "/home/u/a.txt".
      return normalizedPath(dir);
   }

/**
 * Resolves a path to an absolute path relative to a base. An absolute
 * {@code path} is returned as is. Otherwise, the base path is normalized,
 * each leading "{@code ..}" segment of {@code path} removes one trailing
 * segment of the base, and the rest of {@code path} is appended.
 * @param base The initial base path from which to start in relative path
 * resolution. If {@code base} is blank, "{@code .}" is used as the base.
 * @param path The path to resolve relative to {@code base}. Can start
 * with "{@code ./}", {@code ../}, etc., even if {@code base}
 * does not start with an initial dot.
 * @return the resolved base path in which each path element is separated
 * from the following elements with the platform's file separator.
 * @see #splitPath(String)
 * @see #normalizePathString(String)
 * @see java.net.URI#resolve(URI)
 * @see java.io.File#separatorChar
 */
   public static String resolvePath(/*nullable*/ String base, String path) {
      path  = path != null ? path.trim() : StringUtils.EMPTY;
      // An absolute path is returned as given, without normalization.
      if (new File(path).isAbsolute())
         return path;
      File dir = new File(StringUtils.isNotBlank(base) ? base : dot);
      // Only the exact string "." is handled here. The base is made absolute but not normalized.
      if (path.equals(dot))
         // The path designates the base directory itself.
         return dir.getAbsolutePath();
      String[] paths = splitPath(dir.getAbsolutePath());
      // This branch is reached on Windows for paths such as "\docs", which are not absolute there;
      // they take the drive of the base. Example: base "C:\work" with "\docs" gives "C:\docs". On
      // Unix such paths were already returned as absolute.
      if (path.startsWith(File.separator)) {
         // Path is an absolute path relative to the volume.
         if (paths.length > 0 && paths[0].length() > 0)
            return paths[0] + path;
         return path;
      }
      // Normalize the base path.
      int i  = 0;
      int j  = 0;
      int ip = -1;
      while (i < paths.length) {
         String p = paths[i++];
         if (p.equals(dot)) {
            // Remove current-directory reference, which is a single dot.
            continue;
         }
         if (p.equals(dotDot)) {
            // Remove a parent-directory reference ('..' at a level > 0).
            if (ip >= 0) {
               if (ip > 0) {
                  --ip;
                  --j;
               }
               continue;
            }
         }
         else
            ++ip;
         paths[j++] = p;
      }
      // A trailing separator leaves an empty last segment. Dropping it makes "/x/y/" count as two
      // named segments.
      if (j > 1 && paths[j - 1].length() == 0) {
         // Remove the '/' terminator from paths like '/x/y/'.
         --j;
      }
      // Only a leading currentDirPrefix is skipped, so path must already use the platform
      // separator, as splitPathList arranges.
      ip = path.startsWith(currentDirPrefix) ? 2 : 0;
      int      npp   = j;     // the number of path elements in base
      // Each leading ".." and its separator use up three characters and drop one trailing base
      // segment. Example: base "/home/u/docs" with path "../img/a.png" gives "/home/u/img/a.png".
      // Only leading ".." segments are handled, and the rest of path is appended as written.
      while (path.startsWith(dotDot, ip)) {
         // Relative to the parent directory.
         ip += 3;
         --npp;
      }
      // Going up past the root keeps the root element. Example: base "/a" with path "../.." gives
      // "/".
      if (npp <= 0)
         npp = 1;             // keep the root element
      StringBuffer sb   =  new StringBuffer(StringUtils.joinRange(paths, File.separatorChar, 0, npp));
      if (ip < path.length()) {
         sb.append(File.separator);
         sb.append(path.substring(ip));
      }
      else if (npp == 1)
         sb.append(File.separator);
      return sb.toString();
   }

/**
 * Converts a directory path to the form to which file names can be
 * appended: normalized, absolute, and ending with the platform's file
 * separator. A blank or {@code null} path stands for the current directory.
 * @param path The directory path.
 * @return the normalized directory path with a trailing separator.
 * @see #normalizePathString(String)
 */
   public static String toDirectoryPath(/*nullable*/ String path) {
      // Example on Unix, in "/home/u": "docs/./out" gives "/home/u/docs/out/".
      path = normalizePathString(path);
      if (!path.endsWith(File.separator))
         path += File.separator;
      return path;
   }

/**
 * Replaces the forward slashes and back slashes of a path with the
 * platform's file separator.
 * @param path The path to convert.
 * @return the path with native separators.
 * @see #slashes
 * @see java.io.File#separatorChar
 */
   public static String toNativeSeparators(String path) {
      // Example on Unix: "docs\img/a.png" gives "docs/img/a.png".
      return StringUtils.replaceAnyCharWithChar(path, slashes, File.separatorChar);
   }

/**
 * Returns the path of a file or directory relative to a base directory.
 * A blank base or path stands for the current directory, and a relative
 * one is taken from the current directory.
 * @param base The base directory path.
 * @param path The path to express relative to {@code base}.
 * @return the relative path, or "{@code .}" if both designate the same
 * location.
 * @see #relativize(File,File)
 */
   public static String relativePath(/*nullable*/ String base, String path) {
      base = base != null ? base.trim() : StringUtils.EMPTY;
      File fbase = new File(dot);
      if (base.length() > 0) {
         fbase = new File(base);
         if (!fbase.isAbsolute() && !base.startsWith(dot))
            fbase = new File(currentDirPrefix + base);
      }
      path = path != null ? path.trim() : StringUtils.EMPTY;
      File fpath = new File(dot);
      if (path.length() > 0) {
         fpath = new File(path);
         if (!fpath.isAbsolute() && !path.startsWith(dot))
            fpath = new File(currentDirPrefix + path);
      }
      return relativize(fbase, fpath);
   }

/**
 * Returns the path of a file or directory relative to a base directory.
 * Both paths are normalized first, and the common leading segments are
 * replaced by "{@code ..}" steps up from the base.
 * @param base The base directory.
 * @param file The file or directory to express relative to {@code base}.
 * @return the relative path, or "{@code .}" if both designate the same
 * location. If the two share no leading segment (different drives), the
 * segments of {@code file} are returned joined.
 * @see #normalizeSegments(File)
 */
   public static String relativize(File base, File file) {
      String[] bparts = normalizeSegments(base);
      String[] fparts = normalizeSegments(file);
      StringBuffer bpath = new StringBuffer();
      StringBuffer fpath = new StringBuffer();
      // The name of an existing file is left out of the match, so it is never compared with a
      // directory segment of the base. Example: base "/a/b" with file "/a/c/d.txt" gives
      // "../c/d.txt".
      int lim = Math.min(bparts.length, file.isFile() ? fparts.length - 1 : fparts.length);
      int n;
      for (n = 0;  n < lim;  ++n) {
         bpath.append(bparts[n]).append(File.separator);
         fpath.append(fparts[n]).append(File.separator);
         // Prefixes are compared as File objects, so the platform's case rules apply.
         if (!new File(bpath.toString()).equals(new File(fpath.toString())))
            break;
      }
      StringBuffer sb = new StringBuffer();
      int k = 0;
      int len = 0;
      if (n > 0) {
         for (k = bparts.length;  k > n;  ) {
            --k;
            // Empty segments, such as one left by a trailing separator, add no "..".
            if (bparts[k].length() > 0) {
               if (len > 0)
                  sb.append(File.separatorChar);
               sb.append(dotDot);
               ++len;
            }
         }
      }
      while (k < fparts.length) {
         if (len > 0)
            sb.append(File.separatorChar);
         sb.append(fparts[k++]);
         ++len;
      }
      return sb.length() > 0 ? sb.toString() : dot;
   }

/**
 * Converts a path for display. If a path is too long, its interior
 * path elements are omitted and replaced by "...".
 * @param f The path to display.
 * @param trunc Whether the path is to be truncated if it is too long.
 * @return a possibly shortened version of this path.
 */
   public static String shortenPath(File f, boolean trunc) {
      String[] paths = normalizeSegments(f);
      int      len   = paths.length;
      // Keeps the first two segments, "..." and the last two. Example: "/home/u/a/b/c/d.txt" gives
      // "/home/.../c/d.txt". With exactly five segments the middle one is still replaced.
      if (trunc && len > 4) {
         paths[2] = "...";
         paths[3] = paths[len - 2];
         paths[4] = paths[len - 1];
         len      = 5;
      }
      return StringUtils.joinRange(paths, File.separatorChar, 0, len);
   }

/**
 * Returns the directory path with a file name appended to it.
 * @param dir The directory path.
 * @param file The file name, without path.
 * @return the resulting path.
 */
   public static String joinPath(String dir, String file) {
      StringBuffer sb = new StringBuffer(dir);
      // An empty dir gives the file name alone, with no leading separator.
      if (dir.length() > 0 && !dir.endsWith(File.separator))
         sb.append(File.separator);
      sb.append(file);
      return sb.toString();
   }

/**
 * Returns a file name's extension (without the period).
 * @param fileName The file name.
 */
   public static String getExtension(String fileName) {
      // The last dot of the whole string counts: "a.tar.gz" gives "gz" and ".profile" gives
      // "profile". A dot in a directory part would be taken as well, so pass a bare name.
      int i = fileName.lastIndexOf('.');
      return i >= 0 ? fileName.substring(i + 1) : StringUtils.EMPTY;
   }

/**
 * Tests whether a file of the given name is at the end of a file path.
 * @param path The path to check.
 * @param fname The file name that may be the last segment of {@code path}.
 * @return {@code true} if the last segment of {@code path} equals
 * {@code fname}, ignoring case. There is no accessing of file system
 * entries: the check is based strictly on the names.
 * @see #splitPath(String)
 */
   public static boolean hasFileName(String path, String fname) {
      if (StringUtils.isBlank(path))
         return false;
      String[] paths = splitPath(path);
      // A trailing separator leaves an empty last segment, which matches only an empty fname.
      return paths[paths.length - 1].equalsIgnoreCase(fname);
   }

/**
 * Removes angle brackets and replaces wildcard characters with dashes in a
 * string that is to be used as a file name.
 * @param fname The file name to sanitize.
 */
   public static String sanitizeFileName(String fname) {
      // Example: "<x>;y?" gives "x-y-".
      return StringUtils.replaceAnyCharWith(
                                          StringUtils.deleteChars(
                                                      fname, angleBrackets),
                                          wildcardChars, "-");
   }

/**
 * Converts a string to a {@code URL} or {@code File}. If the URL is not
 * valid, the method builds and returns a corresponding {@code File}
 * from the string.
 * @param s The string to convert to a URL or file.
 */
   public static Object toUrlOrFile(String s)
   {
      Object o = null;
      // Blank input gives null. Otherwise the caller has to test whether a URL or a File came
      // back.
      if (StringUtils.isNotBlank(s))
      {
         try
         {
            // Unlike parseUrl, no escapes are decoded. A non-URL string becomes an absolute,
            // normalized File.
            o = new URL(s);
         }
         catch (MalformedURLException murl)
         {
            o = new File(normalizePathString(s));
         }
      }
      return o;
   }

/**
 * Splits a path list string by a separator to a list of path
 * specifications. File paths are resolved relative to {@code base}.
 * @param base The base path for resolving relative file paths, or
 * {@code null}.
 * @param classPath The path list string to decompose.
 * @param sep The path separator character.
 * @return the list of paths, or {@code null} if it is empty.
 * @see #splitClassPath(String)
 * @see java.io.File#pathSeparatorChar
 */
   public static Vector splitPathList(/*nullable*/ String base,
                                      String classPath,
                                      char sep) {
      Vector   elem = new Vector();
      Vector   classElems =   StringUtils.splitOnCharTrimmed(classPath, sep);
      for (int i = 0;  i < classElems.size();  ++i) {
         String cp = (String)classElems.get(i);
         // URLs and "res:" or "urn:" entries are kept verbatim. File entries are made absolute
         // against base, or against the current directory when base is blank.
         if (isFilePath(cp)) {
            // Relative paths are resolved, and the appropriate path
            // separator for the OS is used.
            cp = resolvePath(base, StringUtils.replaceAnyCharWithChar(cp, slashes, File.separatorChar));
         }
         elem.add(cp);
      }
      // An empty list gives null rather than an empty Vector.
      return elem.isEmpty() ? null : elem;
   }

/**
 * Splits a $CLASSPATH string by the system path separator (";" for
 * Windows, and ":" for UNIX) to a list of complete class path
 * specifications.
 * @param classPath The $CLASSPATH string to decompose.
 * @see #splitPathList(String,String,char)
 * @see java.io.File#pathSeparatorChar
 */
   public static Vector splitClassPath(String classPath) {
      // With no base, relative entries resolve against the current directory.
      return splitPathList(null, classPath, File.pathSeparatorChar);
   }

/**
 * Tests for the existence of a file with a given path.
 */
   public static boolean fileExists(String file) {
      return file != null && new File(file).exists();
   }

/**
 * Returns the timestamp of the input file.
 * @param file The file name.
 * @return the last modified time, as a long value representing the time since
 * the beginning of the epoch (January 1, 1970 UTC), or 0L if the file does
 * not exist.
 */
   public static long lastModifiedOf(String file) {
      long tlm;
      try {
         // File.lastModified already gives 0L for a missing file. The catch covers a null name.
         tlm = new File(file).lastModified();
      }
      catch (Exception ex) {
         tlm = 0L;
      }
      return tlm;
   }

/**
 * Creates a new {@code URLClassLoader} from a given parent class loader
 * and additional class path elements.
 * @param classPath The {@code String} giving the class path elements.
 * @param parent The parent class loader.
 * @return the new {@code URLClassLoader} that extends {@code parent},
 * or {@code parent} if the class path does not contain any elements or
 * none of them is a valid file path.
 * @see java.lang.Class#getClassLoader()
 * @see java.net.URLClassLoader#newInstance(URL[],ClassLoader)
 * @see java.io.File#pathSeparatorChar
 */
   public static ClassLoader createClassLoader(String classPath,
                                               ClassLoader parent) {
      ClassLoader loader   =  parent;
      // A blank class path returns parent unchanged.
      if (StringUtils.isNotBlank(classPath)) {
         // Add dir paths and JAR files to a classpath as URLs in an
         // URLClassLoader.
         Vector   vcp  = splitClassPath(classPath);
         int      nc   = vcp.size();
         URL[]    url  = new URL[nc];
         int      i    = 0;
         for (int c = 0;  c < nc;  ++c) {
            try {
               url[i++] = (new File((String)vcp.get(c))).toURL();
            }
            catch (IOException ex) {
            }
         }
         if (i > 0) {
            url   = ArrayUtil.resize(url, i);
            try {
               loader = URLClassLoader.newInstance(url, loader);
            }
            catch (Exception ex) {
            }
         }
      }
      return loader;
   }

/**
 * Class that implements the Java Swing {@code FileFilter} for
 * filtering out files based on the extension name.
 * @see javax.swing.filechooser.FileFilter
 */
   public static class ExtensionFilter extends FileFilter {
      /**
       * Extensions are stored lower-cased and matched with endsWith against the whole lower-cased
       * path, with no dot required. Example: "ml" accepts both "a.html" and "a.xml", so include
       * the dot to be strict.
       */
      private String       description;
      private Vector       extensions  =  new Vector();

/**
 * Creates a new instance of {@code ExtensionFilter}. A file is accepted
 * if its path ends with the extension (case-insensitively); the extension
 * "*" accepts all files.
 * @param extension The file extension specification. The condition to accept
 * a file is: {@code filePath.toLowerCase().endsWith(extension)}.
 * @param description The description to use for the file type.
 */
      public ExtensionFilter(String extension, String description) {
         this.description = description;
         extensions.addElement(extension.toLowerCase());
      }

/**
 * Creates a new instance of {@code ExtensionFilter}. A file is accepted
 * if its path ends with one of the extensions (case-insensitively); the
 * extension "*" accepts all files.
 * @param extensions The array of file specifications.
 * @param description The description to use for the file type.
 */
      public ExtensionFilter(String[] extensions, String description) {
         this.description = description;
         for (int i = 0;  i < extensions.length;  ++i)
            this.extensions.addElement(extensions[i].toLowerCase());
      }

/**
 * Returns the description of the file type.
 */
      public String getDescription() {
         return description;
      }

/**
 * Checks whether a file can be accepted, based on the extension match.
 */
      public boolean accept(File file) {
         // Directories are always accepted so they stay visible for navigation in a file chooser.
         if (file.isDirectory())
            return true;
         String extName = file.getPath().toLowerCase();
         for (Enumeration en = extensions.elements();  en.hasMoreElements();  ) {
            String ext = (String)en.nextElement();
            // The extension "*" accepts every file.
            if (ext.equals("*") || extName.endsWith(ext))
               return true;
         }
         return false;
      }
   }

}
