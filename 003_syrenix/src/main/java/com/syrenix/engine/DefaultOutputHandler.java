/*
 * Reports errors, warnings and plain messages either as Swing dialogs (GUI mode) or as
 * "[SyreNix]"-prefixed lines on standard error, and in command-line mode also appends fuller
 * reports to a log file. Every log write goes through writeToLog, which reopens the file in append
 * mode for each entry, writes a system-information header once per session, and counts entries so
 * the first one gets the template banner and later ones a dashed separator. When the log write is
 * skipped or fails, the console output grows to include the indented message and stack trace
 * instead. Dialog paths copy a full report to the clipboard and show a shorter text. Set the log
 * path, mode and dialog owner before reporting; reset starts a new session but keeps the log path.
 */
package com.syrenix.engine;

import com.syrenix.ui.ArrayUtil;

import com.syrenix.ui.UiUtils;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateRef;
import com.syrenix.element.DocTemplate;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JOptionPane;
import com.syrenix.ui.StringUtils;

/**
 * Reports errors and warnings. Can operate in a GUI mode and in a command line mode. 
 * Writes log files.
 */
public class DefaultOutputHandler
{
  /**
   * Fallback dialog title, used by showMessageDialog when no title is given.
   */
  private final static String APP_NAME = "SyreNix";

  /**
   * Printed between rulers ahead of every stack trace, in the log file and on the console.
   */
  private static final String STACK_TRACE_HEADER = "Exception Stack Trace:";
  
  /**
   * Out-of-memory conditions are detected by searching rendered message or stack text for this
   * class name, which then triggers HEAVY_MEMORY_NOTE.
   */
  private static final String OOM_CLASS_NAME = OutOfMemoryError.class.getName();

  /**
   * Width of rulers and indented messages in the log file and clipboard report.
   */
  private static final int LINE_WIDTH = 80;
  /**
   * Narrower width used for rulers and indented messages printed to the console.
   */
  private static final int SHORT_LINE_WIDTH = 40;

  /**
   * Placeholders of the form %1% are filled by StringUtils.format and appendFormatted.
   */
  private static final String AT_TEMPLATE_FORMAT = "at Template: %1%";

  /**
   * Appended to dialog text whenever a fuller report has been placed on the clipboard.
   */
  private static final String CLIPBOARD_HINT = "(Paste clipboard contents to see more details...)";
  
  /**
   * Dialogs show it with its line breaks; console output first replaces each newline with a space
   * so it prints as one line inside a block.
   */
  private static final String HEAVY_MEMORY_NOTE =
      "NOTE: When processing heavy template applications, SyreNix may require lots of memory!\n"
    + "Please, use '-Xmx' option on Java command line to specify more memory available for JVM.\n"
    + "For example, setting '-Xmx512m' will allow 512 MB that may be just enough.";
    
  /**
   * Both showOpenTemplateError and logOpenTemplateError start their text with this line, with the
   * template path in place of %1%.
   */
  private static final String CANNOT_OPEN_TEMPLATE_FORMAT = "Cannot open template:\n%1%";

  /**
   * Each key is printed in the report header as key=value; a property the JVM does not define
   * prints as "null".
   */
  private static final String[] SYSTEM_PROPERTY_KEYS = 
  {
    "java.version", "java.vendor", "os.name", "os.arch", "os.version"  
  };

  /**
   * Like arguments, used only for the report header, and not cleared by reset.
   */
  private String mainClassName = null;
  private String[] arguments = null;

  /**
   * Canonical target path set by setLogFilePath; null means nothing is ever written to a log and
   * writeToLog returns false.
   */
  private String logFilePath = null;
  /**
   * Created lazily from logFilePath on the first write attempt and kept afterwards, so a later
   * setLogFilePath does not change it once set.
   */
  private File logFile = null;
  /**
   * False until the header block has been written in the current session; reset clears it so the
   * next write adds a fresh header.
   */
  private boolean headerWritten = false;
  /**
   * Entries written since the last header; zero selects the template banner for an error or
   * warning entry, anything more selects a dashed separator.
   */
  private int entryCount = 0;
  /**
   * Once set by a failed write it stays set until reset, and every later writeToLog call returns
   * false without touching the file.
   */
  private IOException writeException = null;
  
  /**
   * Incremented by reportWarning before the entry is written, so the first logged warning is
   * labelled "Warning 1".
   */
  private int warningCount = 0;
  /**
   * True routes logMessage, logException and reportWarning to dialogs instead of stderr and the
   * log file.
   */
  private boolean guiMode = false;

  private String dialogTitle = null;
  private Component dialogParent = null;
  
  
  /**
   * Starts a new reporting session; logFilePath, logFile, mainClassName and arguments are kept.
   */
  public void reset()
  {
    headerWritten = false;
    entryCount = 0;
    writeException = null;
    warningCount = 0;
    guiMode = false;
    dialogTitle = null;
    dialogParent = null;
  }

  public void setMainClassName(String mainClassName)
  {
    this.mainClassName = mainClassName;
  }
  
  public void setArguments(String[] arguments)
  {
    this.arguments = arguments;
  }
  
  /**
   * Builds the report header shared by the log file and clipboard reports: a timestamped banner,
   * product name and version, main class, arguments, Java and OS properties and the default
   * locale, closed by a dashed ruler.
   */
  private StringBuffer appendHeader(StringBuffer buf) 
  {
    StringUtils.appendRepeated(buf, '=', LINE_WIDTH);
    buf.append('\n');
    buf.append("SYRENIX ERROR REPORT, ").append(
        ArrayUtil.currentTimestamp("yyyy-MM-dd HH:mm:ss"));
    buf.append('\n');
    StringUtils.appendRepeated(buf, '=', LINE_WIDTH);
    
    StringUtils.substitutePlaceholders(buf, "\n%1%, Version %2%", 
        ArrayUtil.getProductName(), 
        ArrayUtil.getVersion());
    
    if(mainClassName != null) 
      buf.append("\nMain class: ").append(mainClassName);

    // Arguments
    if(arguments != null && arguments.length > 0) 
    {
      buf.append("\nArguments:");
      for(int i=0; i < arguments.length; i++) 
      {
        buf.append(' ');
        String arg = arguments[i];
        // Arguments containing a space are quoted so the line can be read back, e.g. my file.xml
        // becomes "my file.xml".
        if(arg.indexOf(' ') >= 0)
          buf.append('\"').append(arg).append('\"');
        else
          buf.append(arg);
      }
    }

    // System properties
    for(int i=0; i < SYSTEM_PROPERTY_KEYS.length; i++) 
    {
      String key = SYSTEM_PROPERTY_KEYS[i];
      buf.append('\n').append(key).append('=').append(System.getProperty(key));
    }

    // Locale
    buf.append("\nlocale=").append(Locale.getDefault().toString());
    
    buf.append('\n');
    StringUtils.appendRepeated(buf, '-', LINE_WIDTH);
    buf.append('\n');
    
    return buf;
  }
  
  /**
   * Adds the root template's product signature and a ruler; nothing is added when t is null or the
   * root template gives no signature.
   */
  private void appendTemplateInfo(StringBuffer buf, TemplateRef t)
  {
    if(t != null)
    {
      // The cast assumes the root template of every TemplateRef is a DocTemplate.
      DocTemplate tpl = (DocTemplate)t.getTemplate().getRootTemplate();
      String fullTitle = tpl != null ? tpl.getProductSignature() : null;
      if(fullTitle != null) 
      {
        buf.append(fullTitle);
        buf.append('\n');
        StringUtils.appendRepeated(buf, '-', LINE_WIDTH);
        buf.append('\n');
      }
    }  
  }
  
  /**
   * A directory path gets the default file name, e.g. "/tmp/logs" becomes
   * "/tmp/logs/syrenix_error.log". Otherwise the path is used as the file itself.
   */
  public void setLogFilePath(String path)
  {
    // Separators are normalized before the directory test so paths with either slash style resolve
    // the same way.
    path = FileUtils.normalizeSeparators(path);
    
    File f = new File(path);
    if(f.isDirectory()) 
    {
      StringBuffer buf = new StringBuffer();
      buf.append(path);
      if(!path.endsWith(File.separator)) 
        buf.append(File.separatorChar);
      buf.append("syrenix_error.log");
      f = new File(buf.toString());
    }
    // Only the path is stored; the file is opened by writeToLog on the first entry.
    this.logFilePath = FileUtils.canonicalPath(f);
  }

  public File getLogFile()
  {
    return logFile;
  }

  public IOException getWriteException()
  {
    return writeException;
  }
  
  /**
   * Prints nothing until a write has been attempted, because logFile stays null before that.
   */
  public void printLogLocation()
  {
    if(logFile != null)
    { 
      if(writeException == null)
      {
        printPrefixed("See error log file:");
        printPrefixed(logFile.getAbsolutePath());
      }
      else
      {
        printPrefixed("Cannot write error log file:");
        printPrefixed(writeException.toString());
      } 
    }  
  }

  public int getWarningCount()
  {
    return warningCount;
  }

  /**
   * Silent when there were no warnings; otherwise prints the count, e.g. "3 warning(s)", followed
   * by the log location.
   */
  public void printWarningSummary()
  {
    if(warningCount > 0)
    {
      printPrefixed(StringUtils.format("%1% warning(s)", String.valueOf(warningCount)));
      printLogLocation();
    }  
  }
  
  /**
   * Resets entryCount so the first entry after a header is again treated as the first of the
   * session.
   */
  private void writeHeader(PrintStream out)
  {
    FileUtils.printLines(out, appendHeader(new StringBuffer()).toString());
    headerWritten = true;
    entryCount = 0;
  }

  /**
   * Appends one entry to the log file and returns true only when the whole write succeeded. It
   * returns false with no I/O when no path is set or an earlier write failed.
   */
  private boolean writeToLog(String text)
  {
    if(logFilePath != null)
    {
      if(writeException == null)
      {
        if(logFile == null)
        {
          logFile = new File(logFilePath);
          // Parent directories are created only for a file that does not exist yet; existing files
          // are simply appended to.
          if(!logFile.exists())
            FileUtils.mkParentDirs(logFile);
        }
        
        try
        {
          FileOutputStream fos = null;
          try
          {
            // Append mode with a fresh stream per entry, closed after each write, so entries from
            // earlier runs or sessions are kept.
            fos = new FileOutputStream(logFile.getAbsolutePath(), true);
            PrintStream out = new PrintStream(fos);
            if(!headerWritten)
            {
              // A blank line separates this session's header from any earlier content in the same
              // file.
              if(logFile.length() > 0) 
                out.println();
              
              writeHeader(out);
            }  
            FileUtils.printLines(out, text);
            out.println();
            // PrintStream does not throw on write errors, so its error flag is checked and turned
            // into an IOException here.
            if(out.checkError())
              throw new IOException("Cannot write " + logFile.getAbsolutePath());
            // Counted only after a successful write, so a failed entry does not turn the next one
            // into a follow-up entry.
            entryCount++;
            fos.close();
          }
          catch(IOException e)
          {
            // The failure is recorded before rethrowing so later calls skip the file and
            // printLogLocation can report why.
            writeException = e;
            if(fos != null)
            {  
              try{ fos.close(); } catch(IOException ex) { }
            }  
            throw e;
          }
        }
        catch(IOException e)
        {
          // The outer catch turns any failure, already recorded in writeException, into a false
          // result for the caller.
          return false;
        }
        
        return true;
      }
      else
        return false;
    }
    else
      return false;
  }
  
  /**
   * Renders an error as a log entry: banner or separator, optional title, header, detail text, the
   * message indented to LINE_WIDTH, then the wrapped cause's stack trace if any.
   */
  private boolean writeErrorEntry(String title, SyreNixException e)
  {
    StringBuffer buf = new StringBuffer();
    
    if(entryCount == 0)
    {
      appendTemplateInfo(buf, e.getTemplate());
    }
    else 
    {
      StringUtils.appendRepeated(buf, '-', LINE_WIDTH);
      buf.append('\n');
    }  
    
    if(title != null) 
      buf.append(title).append('\n');
    
    buf.append(e.getHeader());
    buf.append('\n');
    
    String errDetail = e.getDetailText();
    if(errDetail != null)
      buf.append(errDetail).append('\n');

    buf.append(e.getIndentedMessage(LINE_WIDTH));
    
    Throwable cause = e.getWrapped();
    if(cause != null)
    {
      // ruler returns the dashes wrapped in newlines, so it both ends the previous text and opens
      // the next section.
      String header = ruler('-', LINE_WIDTH);
    
      if(buf.length() > 0)
        buf.append(header);
      
      buf.append(STACK_TRACE_HEADER);
      buf.append(header);

      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw, true);
      cause.printStackTrace(pw);
      String trace = sw.toString().trim();
      
      // Carriage returns are removed so traces from platforms with CRLF line ends keep single
      // newlines.
      buf.append(StringUtils.removeChar(trace, '\r'));
    }

    return writeToLog(buf.toString());
  }

  /**
   * Logs a plain throwable as its stack trace only, preceded by a separator when it is not the
   * first entry.
   */
  private boolean writeThrowableEntry(Throwable t)
  {
    StringBuffer buf = new StringBuffer();
    if(entryCount > 0) 
    {
      StringUtils.appendRepeated(buf, '-', LINE_WIDTH);
      buf.append('\n');
    }
    
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw, true);
    t.printStackTrace(pw);
    String trace = sw.toString().trim();
    
    buf.append(StringUtils.removeChar(trace, '\r'));

    return writeToLog(buf.toString());
  }

  /**
   * Like writeErrorEntry, but the entry is labelled with the current warning number; w may be
   * null, in which case only the label and title are written.
   */
  private boolean writeWarningEntry(String title, SyreNixException w)
  {
    StringBuffer buf = new StringBuffer();
    
    if(entryCount == 0) 
    {
      if(w != null)
        appendTemplateInfo(buf, w.getTemplate());
    }  
    else
    {
      StringUtils.appendRepeated(buf, '-', LINE_WIDTH);
      buf.append('\n');
    }  
    
    buf.append("Warning ").append(String.valueOf(warningCount));
    buf.append('\n');
    
    StringUtils.appendRepeated(buf, '-', LINE_WIDTH);

    if(title != null) 
      buf.append('\n').append(title);
    
    if(w != null)
    {  
      buf.append('\n');

      String errDetail = w.getDetailText();
      if(errDetail != null)
        buf.append(errDetail).append('\n');

      buf.append(w.getIndentedMessage(LINE_WIDTH));
      
      Throwable cause = w.getWrapped();
      if(cause != null)
      {
        String header = ruler('-', LINE_WIDTH);
      
        if(buf.length() > 0)
          buf.append(header);
        
        buf.append(STACK_TRACE_HEADER);
        buf.append(header);

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        cause.printStackTrace(pw);
        String trace = sw.toString().trim();
        
        buf.append(StringUtils.removeChar(trace, '\r'));
      }
    }  

    return writeToLog(buf.toString());
  }

  /**
   * Writes all strings as a single log entry, separating them with rulers; the first string gets
   * no ruler when nothing has been logged yet. Returns writeToLog's result.
   */
  public boolean writeMessages(Vector coll)
  {
    StringBuffer buf = new StringBuffer();
    for(int i=0,sz=coll.size(); i < sz; i++)
    {
      if(i > 0 || entryCount > 0)
      {
        buf.append('\n');
        
        StringUtils.appendRepeated(buf, '-', LINE_WIDTH);
        buf.append('\n');
      }  
      
      buf.append((String)coll.get(i));
    }
    return writeToLog(buf.toString());
  }
  
  /**
   * In GUI mode the message goes only to a dialog; otherwise it goes to the log file and is echoed
   * to stderr.
   */
  public void logMessage(String message)
  {
    if(guiMode)
    {
      showMessage(message);
    }
    else
    {
      writeToLog(message);
      logLines(message);
    }  
  }

  /**
   * Console and log handling for a SyreNixException: the header always goes to stderr, and the
   * rest depends on whether the full entry could be logged.
   */
  private void logTemplateException(String header, SyreNixException e)
  {
    StringBuffer buf = new StringBuffer();
    String leadIn = (header != null ? header + '\n' + e.getHeader() : e.getHeader());
    logLines(leadIn);
    
    // Without a usable log the full indented message and stack trace go to the console instead, so
    // no details are lost.
    if(logFilePath == null || !writeErrorEntry(header, e))
    {
      buf.append(e.getIndentedMessage(SHORT_LINE_WIDTH));
      
      Throwable cause = e.getWrapped();
      if(cause != null)
      {
        String ruler = ruler('-', SHORT_LINE_WIDTH);
        
        if(buf.length() > 0)
          buf.append(ruler);
        
        buf.append(STACK_TRACE_HEADER);
        buf.append(ruler);
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        cause.printStackTrace(pw);
        String trace = sw.toString().trim();

        buf.append(StringUtils.removeChar(trace, '\r'));

        if(trace.indexOf(OOM_CLASS_NAME) >= 0)
        {
          buf.append(ruler);
          buf.append(HEAVY_MEMORY_NOTE.replace('\n', ' '));
        }
      }
      
      logBlock(buf.toString());
    }
    else
    {  
      TemplateRef tr = e.getTemplate();
      if(tr != null)
      {
        StringUtils.substitutePlaceholder(buf, AT_TEMPLATE_FORMAT, tr.getTemplate().getDescription());
        buf.append('\n');
      }  
      
      String errDetail = e.getDetailText();
      if(errDetail != null)
        buf.append(errDetail).append('\n');
      
      buf.append(e.getMessage());

      String str = buf.toString();
      logLines(str);
      
      // Here only the summary text is searched for the out-of-memory class name, since the stack
      // trace was written only to the log.
      if(str.indexOf(OOM_CLASS_NAME) >= 0)
        logBlock(HEAVY_MEMORY_NOTE.replace('\n', ' '));
    }  
  }

  /**
   * Plain throwables get their toString on stderr, and their stack trace on the console only when
   * it could not be logged.
   */
  public void logException(Throwable t)
  {
    if(guiMode)
    {  
      showException(t);
    }  
    else
    {  
      if(t instanceof SyreNixException)
        logTemplateException(null, (SyreNixException)t);
      else
      {
        logLines(t.toString());
        if(logFilePath == null || !writeThrowableEntry(t))
        {
          StringBuffer buf = new StringBuffer();
          String ruler = ruler('-', SHORT_LINE_WIDTH);
          StringWriter sw = new StringWriter();
          PrintWriter pw = new PrintWriter(sw, true);
          t.printStackTrace(pw);
          String trace = sw.toString().trim();
          
          buf.append(STACK_TRACE_HEADER);
          buf.append(ruler);
          buf.append(StringUtils.removeChar(sw.toString(), '\r'));
          if(trace.indexOf(OOM_CLASS_NAME) >= 0)
          {
            buf.append(ruler);
            buf.append(HEAVY_MEMORY_NOTE.replace('\n', ' '));
          }
          logBlock(buf.toString());
        }
        else if(t instanceof OutOfMemoryError)
        {
          logBlock(HEAVY_MEMORY_NOTE.replace('\n', ' '));
        }
      }  
    }  
  }
  
  /**
   * Counts and reports one warning and returns whether generation should stop. In GUI mode that is
   * true for any answer but Yes, including closing the dialog; in command-line mode it is always
   * false.
   */
  public boolean reportWarning(String title, SyreNixException w)
  {
    warningCount++;
    
    StringBuffer buf = new StringBuffer();
    if(guiMode)
    {
      if(w != null)
      {  
        buf.append(formatTemplateException(title, w));
      }  
      else
      {  
        buf.append(title);
      }  

      buf.append("\n\nWould you like to continue generation?");

      int res = JOptionPane.showConfirmDialog(
          dialogParent,
          StringUtils.wrap(buf.toString(), 120),
          dialogTitle,
          JOptionPane.YES_NO_OPTION,
          JOptionPane.WARNING_MESSAGE);

      // Any result other than YES_OPTION, including closing the dialog, yields true.
      return res != JOptionPane.YES_OPTION;
    }  
    else
    {
      if(w != null) 
      {
        if(title != null)
          buf.append(title);
        
        if(buf.length() > 0)
          buf.append('\n');

        buf.append(w.getHeader()).append('\n');
        
        TemplateRef tr = w.getTemplate();
        if(tr != null)
        {
          StringUtils.substitutePlaceholder(buf, AT_TEMPLATE_FORMAT, tr.getTemplate().getDescription());
          buf.append('\n');
        }
        
        String errDetail = w.getDetailText();
        if(errDetail != null)
          buf.append(errDetail).append('\n');

        buf.append(w.getMessage());

        String str = buf.toString();
        logLines(str);
        
        if(logFilePath == null || !writeWarningEntry(title, w))
        {  
          StringBuffer block = new StringBuffer();
          // The indented message is added only when the warning has a template reference; the
          // stack trace is added whenever there is a cause.
          if(tr != null)
            block.append(w.getIndentedMessage(SHORT_LINE_WIDTH));
          
          Throwable cause = w.getWrapped();
          if(cause != null)
          {  
            if(block.length() > 0)
            {  
              StringUtils.appendRepeated(block, '-', SHORT_LINE_WIDTH);
              block.append('\n');
            }
            
            block.append(STACK_TRACE_HEADER);
            block.append('\n');
  
            StringUtils.appendRepeated(block, '-', SHORT_LINE_WIDTH);
            block.append('\n');
  
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw, true);
            cause.printStackTrace(pw);
            String trace = sw.toString().trim();
            
            block.append(StringUtils.removeChar(trace, '\r'));
          }
          
          if(block.length() > 0)
            logBlock(block.toString());
        }  
      }
      else
      {
        // A title-only warning is printed and, if a log path is set, logged with its number; with
        // no log it has no further fallback.
        logLines(title);

        if(logFilePath != null)
          writeWarningEntry(title, null);
      }  
      return false;
      
    }  
  }
  
  /**
   * Prints each non-blank line with the "[SyreNix] " prefix. Text without a trailing newline still
   * prints its last line.
   */
  public void logLines(String text)
  {
    // Example: "a\n\nb" prints "[SyreNix] a" and "[SyreNix] b" and skips the empty middle line.
    int from = 0, a;
    
    while((a = text.indexOf('\n', from)) >= 0) 
    {
      String line = text.substring(from, a);
      if(StringUtils.isNotBlank(line))
        printPrefixed(line);
      from = a+1;
    }
    
    if(from < text.length()) 
    {
      String line = text.substring(from);
      if(StringUtils.isNotBlank(line))
        printPrefixed(line);
    }
  }
  
  /**
   * logLines and printLogLocation print through this method, so a subclass can redirect prefixed
   * console output by overriding it.
   */
  protected void printPrefixed(String line)
  {
    System.err.println("[SyreNix] " + line);
  }
  
  /**
   * Frames the text between two 40-dash rulers and prints every line, blank ones included, without
   * the "[SyreNix] " prefix.
   */
  private void logBlock(String text)
  {
    String ruler = StringUtils.repeat('-', SHORT_LINE_WIDTH);
    
    printLine(ruler);
    
    int from = 0, a;
    
    while((a = text.indexOf('\n', from)) >= 0) 
    {
      printLine(text.substring(from, a));
      from = a+1;
    }
    
    if(from < text.length()) 
      printLine(text.substring(from));     

    printLine(ruler);
  }
  
  /**
   * Prints each string's lines unprefixed, with a ruler before the first string and after each
   * one.
   */
  public void logVector(Vector coll)
  {
    String ruler = StringUtils.repeat('-', SHORT_LINE_WIDTH);
    
    printLine(ruler);

    for(int i=0,sz=coll.size(); i < sz; i++)
    {
      String text = (String)coll.get(i);

      int from = 0, a;
      
      while((a = text.indexOf('\n', from)) >= 0) 
      {
        printLine(text.substring(from, a));
        from = a+1;
      }
      
      if(from < text.length()) 
        printLine(text.substring(from));     
      
      printLine(ruler);
    }  
  }
  
  /**
   * logBlock and logVector print through this method, so a subclass can redirect unprefixed
   * console output by overriding it.
   */
  protected void printLine(String line)
  {
    System.err.println(line);
  }
  
  public void setGuiMode(boolean b)
  {
    this.guiMode = b;
  }
  
  public boolean isGuiMode()
  {
    return guiMode;
  }
  
  public void setDialogTitle(String title)
  {
    this.dialogTitle = title;
  }

  public void setDialogParent(Component c)
  {
    this.dialogParent = c;
  }
  
  public Component getDialogParent()
  {
    return dialogParent;
  }
  
  /**
   * Null parent and title fall back to the root frame and APP_NAME in showMessageDialog.
   */
  public void showMessage(Component parent, String message, String title)
  {
    showMessageDialog(parent, message, title);
  }
  
  public void showMessage(Component parent, String message)
  {
    showMessage(parent, message, dialogTitle);
  }
  
  public void showMessage(String message)
  {
    showMessage(dialogParent, message, dialogTitle);
  }
  
  public void showException(Throwable t)
  {
    showException(dialogParent, t);
  }
  
  public void showException(Component parent, Throwable t)
  {
    showMessage(parent, formatThrowable(t));
  }
  
  public void showException(Component parent, SyreNixException e, String title)
  {
    showMessage(parent, formatTemplateException(null, e), title);
  }

  public void showException(Component parent, SyreNixException e)
  {
    showMessage(parent, formatTemplateException(null, e), dialogTitle);
  }
 
  /**
   * Builds dialog text from the exception and its original exception, and copies a full report to
   * the clipboard when the original has a template reference or the exception wraps a cause.
   * getOriginalException must not return null.
   */
  public String formatTemplateException(String title, SyreNixException e) 
  {
    StringBuffer buf = new StringBuffer();
    
    if(title != null)
      buf.append(title).append('\n');
    
    buf.append(e.getHeader()).append('\n');

    SyreNixException rootError = e.getOriginalException();
    buf.append(rootError.getHeader());
    
    String rootDetail = rootError.getDetailText();
    if(rootDetail != null)
      buf.append('\n').append(rootDetail);
    
    TemplateRef rootTr = rootError.getTemplate();
    if(rootTr != null)
    { 
      buf.append('\n');
      StringUtils.substitutePlaceholder(buf, AT_TEMPLATE_FORMAT, rootTr.getTemplate().getDescription());
    }  

    Throwable cause = e.getWrapped();

    // Only when there is a template location or stack trace is there more to see, so only then is
    // the clipboard filled and the hint added.
    if(rootTr != null || cause != null)
    {  
      StringBuffer clbuf = appendHeader(new StringBuffer());

      appendTemplateInfo(clbuf, rootTr);

      if(title != null)
        clbuf.append(title).append('\n');
      
      clbuf.append(e.getHeader());  
      clbuf.append('\n');
      clbuf.append(e.getIndentedMessage(LINE_WIDTH));
      
      buf.append('\n').append('\n').append(CLIPBOARD_HINT);
      
      if(cause != null)
      {
        String header = ruler('-', LINE_WIDTH);
        
        if(clbuf.length() > 0)
          clbuf.append(header);
        
        clbuf.append(STACK_TRACE_HEADER);
        clbuf.append(header);
        
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        cause.printStackTrace(pw);
        String trace = sw.toString().trim();
        
        clbuf.append(StringUtils.removeChar(trace, '\r'));
      }
      
      UiUtils.copyToClipboard(clbuf.toString());
    }  
    
    String res = buf.toString();
    // The check runs on the dialog text only; the clipboard trace is not searched.
    if(res.indexOf(OOM_CLASS_NAME) >= 0)
      buf.append('\n').append('\n').append(HEAVY_MEMORY_NOTE);
    
    return buf.toString(); 
  }
  
  /**
   * For non-Syrenix throwables the full report is always copied to the clipboard, and the dialog
   * shows only toString().
   */
  public String formatThrowable(Throwable t) 
  {
    if(t instanceof SyreNixException) 
      return formatTemplateException(null, (SyreNixException)t);

    StringBuffer clbuf = appendHeader(new StringBuffer());
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw, true);
    t.printStackTrace(pw);
    clbuf.append(StringUtils.removeChar(sw.toString().trim(), '\r'));
    UiUtils.copyToClipboard(clbuf.toString());
    
    StringBuffer buf = new StringBuffer();
    
    buf.append(t.toString());
    buf.append('\n').append('\n');
    buf.append(CLIPBOARD_HINT);

    if(t instanceof OutOfMemoryError)
    { 
      buf.append('\n').append('\n');
      buf.append(HEAVY_MEMORY_NOTE);
    }  
    
    return buf.toString(); 
  }

  /**
   * IOExceptions get a short "Cannot open template" text, SyreNixExceptions the formatted report,
   * and anything else the generic exception dialog.
   */
  public void showOpenTemplateError(Component parent, Throwable t, String templatePath, String title)
  {
    if(t instanceof IOException)
    {
      StringBuffer buf = new StringBuffer();
      StringUtils.substitutePlaceholder(buf, CANNOT_OPEN_TEMPLATE_FORMAT, templatePath);
      String errMsg = t.getMessage() != null ? t.getMessage() : "";
      // Removes a leading copy of the path from the message, e.g. path "a.tpl" and message "a.tpl
      // (No such file)" leave "(No such file)".
      if(errMsg.startsWith(templatePath + ' '))
        errMsg = errMsg.substring(templatePath.length() + 1).trim();
      if(errMsg.length() > 0)
        buf.append('\n').append(errMsg);
      
      showMessage(parent, buf.toString(), title);
    }
    else if(t instanceof SyreNixException)
    {
      String msg = formatTemplateException(null, (SyreNixException)t);
      // The open-template line is added only when the report does not already mention the path, to
      // avoid showing it twice.
      if(msg.indexOf(templatePath) < 0)
      {
        StringBuffer buf = new StringBuffer();
        StringUtils.substitutePlaceholder(buf, CANNOT_OPEN_TEMPLATE_FORMAT, templatePath);
        buf.append('\n').append(msg);
        msg = buf.toString();
      }
      
      showMessage(parent, msg, title);
    }
    else
    {
      showException(parent, t);
    }  
  }

  public void showOpenTemplateError(Throwable t, String templatePath)
  {
    showOpenTemplateError(dialogParent, t, templatePath, dialogTitle);
  }

  /**
   * Console and log counterpart of showOpenTemplateError, using the same three cases; the
   * IOException text goes through logMessage, so GUI mode still shows a dialog.
   */
  public void logOpenTemplateError(Throwable t, String templatePath)
  {
    if(t instanceof IOException)
    {
      StringBuffer buf = new StringBuffer();
      StringUtils.substitutePlaceholder(buf, CANNOT_OPEN_TEMPLATE_FORMAT, templatePath);
      String errMsg = t.getMessage() != null ? t.getMessage() : "";
      if(errMsg.startsWith(templatePath + ' '))
        errMsg = errMsg.substring(templatePath.length() + 1).trim();
      if(errMsg.length() > 0)
        buf.append('\n').append(errMsg);
      
      logMessage(buf.toString());
    }
    else if(t instanceof SyreNixException)
    {
      logTemplateException(
          StringUtils.format(CANNOT_OPEN_TEMPLATE_FORMAT, templatePath),
          (SyreNixException)t);
    }
    else
    {
      logException(t);
    }  
  }
  
  /**
   * Always shows an error-type dialog with the message wrapped at 120.
   */
  public static void showMessageDialog(Component parent, String message, String title)
  {
    if(parent == null)
      parent = JOptionPane.getRootFrame();

    if(title == null)
      title = APP_NAME;

    JOptionPane.showMessageDialog(
        parent, StringUtils.wrap(message, 120), title, JOptionPane.ERROR_MESSAGE);
  }
 
  public static void showMessageDialog(Component parent, String message)
  {
    showMessageDialog(parent, message, null);
  }
 
  /**
   * Returns len copies of ch between two newlines, e.g. ruler('-', 3) gives "\n---\n"; the
   * capacity len+2 covers both newlines.
   */
  private static String ruler(char ch, int len)
  {
    StringBuffer buf = new StringBuffer(len+2);
    buf.append('\n');
    while(--len >= 0)
      buf.append(ch);
    buf.append('\n');
    return buf.toString();
  }
  

  /**
   * This handler seen through the engine's api.ErrorReporter: each call is passed on to the member
   * of this class that does the same thing under another name.
   */
  public com.syrenix.api.ErrorReporter asErrorReporter()
  {
    // Adapter calls map onto this handler's members by the calls written below, not by name; for
    // example showMessage goes to logMessage and logMessage to setLogFilePath.
    final DefaultOutputHandler oh = this;
    return new com.syrenix.api.ErrorReporter()
    {
      public File getLogFile() { return oh.getLogFile(); }
      public void setDebugMode(boolean inp) { oh.setGuiMode(inp); }
      public void setParentWindow(Component win) { oh.setDialogParent(win); }
      public void showErrorTitle(String title) { oh.setDialogTitle(title); }
      public void clearMessages() { oh.reset(); }
      public void setMainClassName(String inp) { oh.setMainClassName(inp); }
      public void showMessages(String[] inp) { oh.setArguments(inp); }
      public void logMessage(String inp) { oh.setLogFilePath(inp); }
      public void logWarning(String inp) { oh.showMessage(inp); }
      public void logException(Throwable e) { oh.showException(e); }
      public void showMessage(String inp) { oh.logMessage(inp); }
      public void showException(Throwable inp) { oh.logException(inp); }
      public int getErrorCount() { return oh.getWarningCount(); }
      public void showDialog() { oh.printWarningSummary(); }
      // Passes the exception as a warning with no title, so isFatal's result is reportWarning's
      // stop flag.
      public boolean isFatal(com.syrenix.api.generator.GeneratorException ex) { return oh.reportWarning(null, ex); }
      public void showFailure(Component c, SyreNixException ex, String prefix) { oh.showException(c, ex, prefix); }
      public void showFailureDetails(Component parent, SyreNixException ex) { oh.showException(parent, ex); }
      public String formatMessage(String prefix, SyreNixException ex) { return oh.formatTemplateException(prefix, ex); }
      public String describeException(Throwable ex) { return oh.formatThrowable(ex); }
      public void showMessageAt(Component c, String msg) { oh.showMessage(c, msg); }
      public void showExceptionAt(Component c, Throwable ex) { oh.showException(c, ex); }
      public void clearLog() { oh.printLogLocation(); }
      public IOException getLastError() { return oh.getWriteException(); }
    };
  }

  /**
   * This handler seen as the engine's api.MessageDisplay: each call is passed on to the member of
   * this class that does the same thing under another name.
   */
  public com.syrenix.api.MessageDisplay asMessageDisplay()
  {
    // As in asErrorReporter, each call goes to the member written on its line, whatever its name;
    // for example setTitle sets the log path and isCancelled returns the GUI mode flag.
    final DefaultOutputHandler oh = this;
    return new com.syrenix.api.MessageDisplay()
    {
      public void reset() { oh.reset(); }
      public void showMessage(String inp) { oh.setMainClassName(inp); }
      public void openFiles(String[] inp) { oh.setArguments(inp); }
      public void setTitle(String inp) { oh.setLogFilePath(inp); }
      public File getSelectedFile() { return oh.getLogFile(); }
      public IOException getIOException() { return oh.getWriteException(); }
      public void close() { oh.printLogLocation(); }
      public boolean validate(Vector inp) { return oh.writeMessages(inp); }
      public int getStatus() { return oh.getWarningCount(); }
      public void flush() { oh.printWarningSummary(); }
      public void writeLog(String inp) { oh.logLines("[WARNING] " + inp); }
      public void setLabel(String inp) { oh.logLines(inp); }
      public void setItems(Vector inp) { oh.logVector(inp); }
      public void setVerbose(boolean inp) { oh.setGuiMode(inp); }
      public boolean isCancelled() { return oh.isGuiMode(); }
      public void showInfo(String inp) { oh.setDialogTitle(inp); }
      public void setParent(Component c) { oh.setDialogParent(c); }
      public Component getParent() { return oh.getDialogParent(); }
      public void showWarning(String inp) { oh.logMessage(inp); }
      public void showException(Throwable ex) { oh.logException(ex); }
      public boolean confirm(String title, SyreNixException ex) { return oh.reportWarning(title, ex); }
      public void writeReport(String inp) { oh.showMessage(inp); }
      public void showErrorDialog(Component c, String msg) { oh.showMessage(c, msg); }
      public void showTitledError(Component c, String msg, String title) { oh.showMessage(c, msg, title); }
      public void showExceptionDialog(Component c, Exception ex, String title)
      {
        // SyreNixExceptions show only their message; other exceptions show toString, which
        // includes the class name.
        String msg = ex instanceof SyreNixException ? ex.getMessage() : ex.toString();
        // A blank or null title falls back to the handler's dialog title.
        if(StringUtils.isNotBlank(title)) oh.showMessage(c, msg, title); else oh.showMessage(c, msg);
      }
      public void reportThrowable(Throwable ex) { oh.showException(ex); }
      public void showThrowable(Component c, Throwable ex) { oh.showException(c, ex); }
      public void showSyreNixError(Component c, SyreNixException ex, String title) { oh.showException(c, ex, title); }
      public void showSyreNixException(Component c, SyreNixException ex) { oh.showException(c, ex); }
      public String formatMessage(String title, SyreNixException ex) { return oh.formatTemplateException(title, ex); }
      public String toMessageText(Throwable ex) { return oh.formatThrowable(ex); }
      public void showThrowableDetails(Component c, Throwable ex, String path, String title) { oh.showOpenTemplateError(c, ex, path, title); }
      public void logThrowable(Throwable ex, String path) { oh.showOpenTemplateError(ex, path); }
      public void recordThrowable(Throwable ex, String path) { oh.logOpenTemplateError(ex, path); }
    };
  }
  
}
