/*
 * Reports errors and warnings either on the console or in Swing dialogs, chosen by a GUI flag that
 * setVerbose sets. In console mode, text goes to System.out: single lines carry a "[SyreNix] "
 * prefix and detailed blocks sit between dash bars. When setTitle has given a log path, full
 * entries are also appended to a log file, and the console then shows a shorter form. In GUI mode,
 * messages go to JOptionPane dialogs, and a detailed report with an environment header and stack
 * trace is handed to ArrayUtil.copyToClipboard. Log state (header written, entry count, first
 * write failure, warning count) lasts across calls until reset, and showMessage and openFiles must
 * run before the header is built for their values to appear in it.
 */
package com.syrenix.ui;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.MessageDisplay;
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

public class ErrorReporter implements MessageDisplay 
{
    private static final String APP_NAME = "SyreNix";
    private static final String STACK_TRACE_HEADER = "Exception Stack Trace:";
    /**
     * This is matched as plain text against messages and stack-trace text, so in the methods that
     * search a trace, an out-of-memory error is found even when it is nested inside a wrapped
     * throwable.
     */
    private static final String OUT_OF_MEMORY_CLASS_NAME = "java.lang.OutOfMemoryError";
    /**
     * The full width, 80, is used for log-file separators and message indentation; the half width,
     * 40, is used for the dash bars and indentation of console blocks.
     */
    private static final int LINE_WIDTH = 80;
    private static final int HALF_LINE_WIDTH = (LINE_WIDTH / 2);
    
    /**
     * %1% is the placeholder filled by the StringUtils placeholder calls; here it receives the
     * template description, and in CANNOT_OPEN_FORMAT the file name.
     */
    private static final String TEMPLATE_LABEL_FORMAT = "at Template: %1%";
    private static final String CLIPBOARD_HINT = "(Paste clipboard contents to see more details...)";
    /**
     * Its line breaks are kept in dialogs but replaced by spaces before console printing, which
     * makes it a single console line.
     */
    private static final String MEMORY_NOTE = "NOTE: When processing heavy template applications, SyreNix may require lots of memory!\nPlease, use '-Xmx' option on Java command line to specify more memory available for JVM.\nFor example, setting '-Xmx512m' will allow 512 MB that may be just enough.";
    private static final String CANNOT_OPEN_FORMAT = "Cannot open template:\n%1%";

    /**
     * Both stay null until showMessage and openFiles store them; appendHeader includes each only
     * when it is set, and reset leaves them as they are.
     */
    private String mainClass = null;
    private String[] arguments = null;

    /**
     * A null logPath disables file logging. logFile is created on the first write attempt and is
     * kept by reset, so later entries append to the same file.
     */
    private String logPath = null;
    private File logFile = null;
    /**
     * headerWritten makes the environment header appear once per reset. entryCount counts entries
     * written since that header; zero means the next entry is the first, which gets template
     * information instead of a leading separator row.
     */
    private boolean headerWritten = false;
    private int entryCount = 0;
    /**
     * This holds the first write failure; while it is non-null, writeLogEntry returns false
     * without trying again, and close prints it.
     */
    private IOException logException = null;
    
    /**
     * confirm increments this before anything else, so the first warning entry is numbered 1.
     */
    private int warningCount = 0;

    /**
     * True routes reports to dialogs; for error dialogs, a null dialogTitle falls back to APP_NAME
     * and a null parentComponent to JOptionPane's root frame.
     */
    private boolean guiMode = false;
    private String dialogTitle = null;
    private Component parentComponent = null;


    /**
     * This clears the counters, the stored failure and the GUI settings, but not logPath, logFile,
     * mainClass or arguments. The next log entry therefore writes a new header into the same file,
     * after a blank line when the file already has content.
     */
    public void reset() 
    {
        headerWritten = false;
        entryCount = 0;
        logException = null;
        warningCount = 0;
        
        guiMode = false;
        dialogTitle = null;
        parentComponent = null;
    }
    
    /**
     * Stores the main class name for the header's "Main class:" line; it must be called before the
     * first entry is written.
     */
    public void showMessage(String mainClass)
    {
        this.mainClass = mainClass;
    }
    

    /**
     * Stores the command-line arguments listed in the header; a null or empty array leaves out the
     * Arguments line.
     */
    public void openFiles(String[] arguments)
    {
        this.arguments = arguments;
    }
    

    /**
     * Each key is written as key=value; a property that is not set appears as key=null, since
     * StringBuffer.append writes "null" for a null string.
     */
    private static final String[] SYSTEM_PROPERTY_KEYS = new String[] {
        "java.version",
        "java.vendor",
        "os.name",
        "os.arch",
        "os.version"
    };
    
    /**
     * Builds the environment header in this order: an 80-character '=' row, a title with a
     * timestamp, another '=' row, product and version, optional main class and arguments, the
     * listed system properties and default locale, and a closing '-' row. The same buffer is
     * returned so callers can keep appending.
     */
    private StringBuffer appendHeader(StringBuffer sb)
    {
        StringUtils.appendRepeated(sb, '=', LINE_WIDTH);            
        
        sb.append('\n');
        sb.append("SYRENIX ERROR REPORT, ").append(
        ArrayUtil.currentTimestamp(
            "yyyy-MM-dd HH:mm:ss"
        )
        );
        sb.append('\n');
        
        StringUtils.appendRepeated(sb, '=', LINE_WIDTH);
        
        StringUtils.substitutePlaceholders(sb, "\n%1%, Version %2%",
            ArrayUtil.getProductName(),
            ArrayUtil.getVersion()
            );
        
        if (mainClass != null)
            sb.append("\nMain class: "+mainClass);
        
        if (arguments != null && arguments.length > 0)
        {
            sb.append("\nArguments:");
            for (int i=0; i < arguments.length; i++)
            {
                sb.append(' ');
                String s = arguments[i];
                // Arguments containing a space are quoted; for {"-o", "my out.txt"} the line
                // reads: Arguments: -o "my out.txt".
                if (s.indexOf(' ') >= 0)
                    sb.append('"').append(s).append('"');
                else
                    sb.append(s);
            }
        }
        
        for (int i=0; i < SYSTEM_PROPERTY_KEYS.length; i++)
        {
            String key = SYSTEM_PROPERTY_KEYS[i];
            sb.append('\n').append(key).append('=').append(System.getProperty(key));
        }
        sb.append("\nlocale=").append(Locale.getDefault().toString());
        
        sb.append('\n');
        StringUtils.appendRepeated(sb, '-', LINE_WIDTH);
        sb.append('\n');
        
        return sb;
    }
    
    /**
     * Adds the root template's product signature and a '-' row; nothing is added for a null
     * reference or a missing signature. The root template must be a DocTemplate, or the cast
     * throws ClassCastException.
     */
    private void appendTemplateInfo(StringBuffer sb, TemplateRef tmpl)
    {
        if (tmpl != null)
        {
            DocTemplate trsTmpl = (DocTemplate) tmpl.getTemplate().getRootTemplate();
            String sign = (trsTmpl != null) ? trsTmpl.getProductSignature() : null;
            if (sign != null)
            {
                sb.append(sign);
                sb.append('\n');
                StringUtils.appendRepeated(sb, '-', LINE_WIDTH);
                sb.append('\n');
            }
        }
    }


    /**
     * If the path names an existing directory, the log becomes "syrenix_error.log" inside it. A
     * separator is added only when the path lacks one, so "/tmp" and "/tmp/" both give
     * "/tmp/syrenix_error.log". Any other path is used as the file itself.
     */
    public void setTitle(String title)
    {
        // Separators are made native first, so the trailing-separator check below compares against
        // File.separator.
        title = FileUtils.toNativeSeparators(title);
        File f = new File(title);
        if (f.isDirectory())
        {
            StringBuffer sb = new StringBuffer();
            sb.append(title);
            if (!title.endsWith(File.separator))
                sb.append(File.separatorChar);
            sb.append("syrenix_error.log");
            f = new File(sb.toString());
        }
        // Only the path is stored here; the file and its parent directories are created on the
        // first log write.
        logPath = FileUtils.normalizedPath(f);
    }


    /**
     * This is null until the first log write is attempted, and then it is the log file, even if
     * that write failed.
     */
    public File getSelectedFile()
    {
        return logFile;
    }

    public IOException getIOException()
    {
        return logException;
    }


    /**
     * Prints where the log went, or the stored write failure; it prints nothing when no log write
     * was ever attempted.
     */
    public void close() 
    {
        if (logFile != null)
        {
            if (logException == null)
            {
                printLine("See error log file:");
                printLine(logFile.getAbsolutePath());
            }
            else
            {
                printLine("Cannot write error log file:");
                printLine(logException.toString());
            }
        }
    }
    
    
    /**
     * The number of confirm calls since reset, used as the status value.
     */
    public int getStatus() 
    {
        return warningCount;
    }

    /**
     * Only when confirm has counted at least one warning does this print the count, e.g.
     * "[SyreNix] 2 warning(s)", followed by the log location through close.
     */
    public void flush() 
    {
        if (warningCount > 0)
        {
            printLine(StringUtils.format("%1% warning(s)", 
                    String.valueOf(warningCount)
                    ));
            
            close();
        }
    }

    
    //-----------------------------------------
    
    
    private void writeHeader(PrintStream ps)
    {
        // Resetting entryCount here makes the first entry after a header skip the leading
        // separator row.
        FileUtils.printLines(ps, appendHeader(new StringBuffer()).toString());
        
        headerWritten = true;
        entryCount = 0;
    }
    
    
    /**
     * Appends one entry to the log file, writing the header first if none has been written since
     * reset. It returns true only when the entry reached the stream without error; on failure the
     * exception is kept, and every later call returns false at once.
     */
    private boolean writeLogEntry(String s)
    {
        if (logPath == null || logException != null)
            return false;
        
        if (logFile == null)
        {
            logFile = new File(logPath);
            if (!logFile.exists())
                FileUtils.mkdirParents(logFile);
        }
        
        FileOutputStream fos = null; 
        try
        {
            // Append mode keeps earlier reports in the file; a new stream is opened and closed for
            // every entry.
            fos = new FileOutputStream(logFile.getAbsolutePath(), true);
            PrintStream ps = new PrintStream(fos);
            
            if (!headerWritten)
            {
                // A non-empty file gets a blank line first, so the new header is set apart from
                // earlier content.
                if (logFile.length() > 0)
                    ps.println();
                writeHeader(ps);
            }
            
            FileUtils.printLines(ps, s);
             
            ps.println();
            // PrintStream does not throw on write errors; checkError flushes the stream and
            // reports them, and the thrown IOException leads into the failure path below.
            if (ps.checkError())
                throw new IOException("Cannot write " + logFile.getAbsolutePath());

            // An entry is counted only after a successful write, so a failed entry does not make
            // the next one start with a separator.
            entryCount++;
            fos.close();
            return true;
        }
        catch (IOException e)
        {
            logException = e;
            if (fos != null)
            {
                // A close failure here is ignored, so the first write error remains the stored
                // one.
                try {fos.close();} catch (IOException e1) {}
            }
            return false;
        }
    }
    
    /**
     * Builds a full 80-column log entry for a template error: template info or a separator row,
     * the optional title, the exception header, details, the indented message and, for a wrapped
     * throwable, its stack trace between '-' separator lines. It returns writeLogEntry's result.
     */
    private boolean buildErrorEntry(String title, SyreNixException e)
    {
            StringBuffer sb = new StringBuffer();
            
            if (entryCount == 0)
                appendTemplateInfo(sb, e.getTemplate());
            else
            {
                StringUtils.appendRepeated(sb, '-', LINE_WIDTH);
                sb.append('\n');
            }
            
            if (title != null)
                sb.append(title).append('\n');
            sb.append(e.getHeader()); 
            sb.append('\n');

            String details = e.getDetailText();
            if (details != null)
                sb.append(details).append('\n');

            sb.append(e.getIndentedMessage(LINE_WIDTH));
            
            Throwable t = e.getWrapped();
            if (t != null)
            {
                String sep = makeSeparator('-', LINE_WIDTH);
                // makeSeparator adds a newline on each side; the leading one is only needed when
                // text precedes the stack-trace header.
                if (sb.length() > 0)
                    sb.append(sep);
                    
                sb.append(STACK_TRACE_HEADER);
                sb.append(sep); 
                
                StringWriter sw = new StringWriter();
                t.printStackTrace(new PrintWriter(sw, true));
                // Carriage returns are removed so the trace uses the same '\n' line breaks as the
                // rest of the entry.
                sb.append(StringUtils.removeChar(sw.toString().trim(), '\r'));
            }

        return writeLogEntry(sb.toString());
   }
    
    
    /**
     * Logs a plain throwable as its stack trace only, preceded by a separator row unless it is the
     * first entry; no template information is added.
     */
    private boolean logThrowable(Throwable e)
    {
            StringBuffer sb = new StringBuffer();
                
            if (entryCount > 0)
            {
                StringUtils.appendRepeated(sb, '-', LINE_WIDTH);
                sb.append('\n');
            }
    
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw, true));
            sb.append(StringUtils.removeChar(sw.toString().trim(), '\r'));
            
        return writeLogEntry(sb.toString());
    }
    
    
    /**
     * Logs a warning titled "Warning N", with N taken from warningCount, which confirm has already
     * incremented. Template information is added only for the first entry and only when there is
     * an exception; msg and e may each be null.
     */
    private boolean logWarningEntry(String msg, SyreNixException e)
    {
            StringBuffer sb = new StringBuffer();
                
            if (entryCount == 0)
            {
                if (e != null)
                    appendTemplateInfo(sb, e.getTemplate());
            }
            else
            {
                StringUtils.appendRepeated(sb, '-', LINE_WIDTH);
                sb.append('\n');
            }
            
            sb.append("Warning ").append(String.valueOf(warningCount));
            sb.append('\n');
            StringUtils.appendRepeated(sb, '-', LINE_WIDTH);
            
            if (msg != null)
                sb.append('\n').append(msg);
                
            if (e != null)
            {
                sb.append('\n');
                String details = e.getDetailText();
                if (details != null)
                    sb.append(details).append('\n');
    
                sb.append(e.getIndentedMessage(LINE_WIDTH));
                
                Throwable t = e.getWrapped();
                if (t != null)
                {
                    String sep = makeSeparator('-', LINE_WIDTH);
                    if (sb.length() > 0)
                        sb.append(sep);
                        
                    sb.append(STACK_TRACE_HEADER);
                    sb.append(sep); 
                    
                    StringWriter sw = new StringWriter();
                    t.printStackTrace(new PrintWriter(sw, true));
                    sb.append(StringUtils.removeChar(sw.toString().trim(), '\r'));
                }
            }
    
        return writeLogEntry(sb.toString());
    }
    
    //=========================================

    
    public boolean validate(Vector warnings) 
    {
        StringBuffer sb = new StringBuffer();
        for (int i=0; i < warnings.size(); i++)
        {
            if (i > 0 || entryCount > 0)
            {
                sb.append('\n');
                StringUtils.appendRepeated(sb, '-', LINE_WIDTH);
                sb.append('\n');
            }
            sb.append((String) warnings.get(i));
        }
        return writeLogEntry(sb.toString());
    }

    //---------------------------------------
    
    public void showWarning(String msg) 
    {
        if (guiMode)
            writeReport(msg);
        else
        {
            writeLogEntry(msg);
            setLabel(msg);
        }
    }

    //---------------------------------------
    
    private void reportTemplateException(String title, SyreNixException e)
    {
        StringBuffer sb = new StringBuffer();
        
        setLabel(title == null ? 
                e.getHeader() :
                title + '\n' + e.getHeader()
                );
        
        // logPath is checked first, so no entry is built when logging is off.
        if (logPath != null && buildErrorEntry(title, e))
        {
            TemplateRef tr = e.getTemplate();
                
            if (tr != null)
            {
               StringUtils.substitutePlaceholder(sb, TEMPLATE_LABEL_FORMAT, tr.getTemplate().getDescription());
               sb.append('\n');
            }
            
            String details = e.getDetailText();
            if (details != null)
                sb.append(details).append('\n');
            
            sb.append(e.getMessage()); 
            
            String msg = sb.toString();
            setLabel(msg);
            
            // Here the memory check sees only the short message text, not the wrapped trace, which
            // went to the log file.
            if (msg.indexOf(OUT_OF_MEMORY_CLASS_NAME) >= 0)
                printErrorBlock(MEMORY_NOTE.replace('\n', ' '));
        }
        else
        {
            // The message is indented for 40 columns, the width of the console bars.
            sb.append(e.getIndentedMessage(HALF_LINE_WIDTH));
            
            Throwable t = e.getWrapped();
            if (t != null)
            {
                String sep = makeSeparator('-', HALF_LINE_WIDTH);
                if (sb.length() > 0)
                    sb.append(sep);
                sb.append(STACK_TRACE_HEADER);
                sb.append(sep); 
                
                StringWriter sw = new StringWriter();
                t.printStackTrace(new PrintWriter(sw, true));
                
                String s = sw.toString().trim();
                sb.append(StringUtils.removeChar(s, '\r'));
                
                // The full trace text is searched, so an OutOfMemoryError nested as a cause also
                // adds the memory note.
                if (s.indexOf(OUT_OF_MEMORY_CLASS_NAME
                        ) >= 0)
                {
                    sb.append(sep);
                    sb.append(MEMORY_NOTE.replace('\n', ' '));
                }
            }
            
            printErrorBlock(sb.toString());
        }
    }
    
    
    public void showException(Throwable e) 
    {
        // In GUI mode every throwable goes to a dialog. Here SyreNixExceptions take the template
        // path. Other throwables print only toString() when logged, and the full stack trace
        // otherwise.
        if (guiMode)
            reportThrowable(e);
        else
        if (e instanceof SyreNixException)
        {
            reportTemplateException(null, (SyreNixException) e);
        }
        else
        {
            setLabel(e.toString());
            // When the trace was logged, the console keeps only the toString() line printed above.
            if (logPath != null && logThrowable(e))
            {
                // The error is tested by type here, while the unlogged branch below searches the
                // trace text and so also matches a nested cause.
                if (e instanceof OutOfMemoryError)
                    printErrorBlock(MEMORY_NOTE.replace('\n', ' '));
            }
            else
            {
                StringBuffer sb = new StringBuffer();
                String sep = makeSeparator('-', HALF_LINE_WIDTH);
                
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw, true));
                String s = sw.toString().trim();
                
                sb.append(STACK_TRACE_HEADER);
                sb.append(sep);
                
                sb.append(StringUtils.removeChar(sw.toString(), '\r'));
                
                if (s.indexOf(OUT_OF_MEMORY_CLASS_NAME
                        ) >= 0)
                {
                    sb.append(sep);
                    sb.append(MEMORY_NOTE.replace('\n', ' '));
                }
                
                printErrorBlock(sb.toString());
            }
        }
    }

    //---------------------------------------
    
    public boolean confirm(String msg, SyreNixException e) 
    {
        warningCount++;
        StringBuffer sb = new StringBuffer();
        
        if (guiMode)
        {
            if (e != null)
                sb.append(formatMessage(msg, e));
            else
                sb.append(msg);
            
            sb.append("\n\nWould you like to continue?");
            
            // StringUtils.wrap is given 120 columns, the same width that showMessageDialog uses.
            String s = StringUtils.wrap(sb.toString(), 120);
            
            int rsp = JOptionPane.showConfirmDialog(parentComponent, 
                s,
                getDialogTitle(),
                0/*JOptionPane.YES_NO_OPTION*/,
                2/*JOptionPane.WARNING_MESSAGE*/
                );
            
            return (rsp != 0/*JOptionPane.YES_OPTION*/);
        }
        else // command line mode
        {
            // With an exception, a summary (message, header, template label, details, exception
            // message) is printed as a warning and the full entry goes to the log. Only if logging
            // is off or fails does a bordered block with the indented message and trace follow.
            if (e != null)
            {
                if (msg != null)
                    sb.append(msg);    
                if (sb.length() > 0)
                    sb.append('\n');  
                
                sb.append(e.getHeader()).append('\n');

                TemplateRef tr = e.getTemplate();
                if (tr != null)
                {
                   StringUtils.substitutePlaceholder(sb, TEMPLATE_LABEL_FORMAT, tr.getTemplate().getDescription());
                   sb.append('\n');
                }
                
                String details = e.getDetailText();
                if (details != null)
                    sb.append(details).append('\n');
                
                sb.append(e.getMessage());
                
                // writeLog puts "[WARNING] " before the first line only; each non-blank line then
                // gets the "[SyreNix] " prefix.
                writeLog(sb.toString());
                if (logPath == null || !logWarningEntry(msg, e))
                {
                    sb = new StringBuffer();
                    
                    // The indented message is shown only when there is a template reference;
                    // without one, only a wrapped trace can fill the block.
                    if (tr != null)
                        sb.append(e.getIndentedMessage(HALF_LINE_WIDTH));
                     
                    Throwable t = e.getWrapped();
                    if (t != null)
                    {
                        if (sb.length() > 0)
                        {
                            StringUtils.appendRepeated(sb, '-', HALF_LINE_WIDTH);
                            sb.append('\n');
                        }
                        sb.append(STACK_TRACE_HEADER);
                        sb.append('\n');
                        StringUtils.appendRepeated(sb, '-', HALF_LINE_WIDTH);
                        sb.append('\n');
                        
                        StringWriter sw = new StringWriter();
                        t.printStackTrace(new PrintWriter(sw, true));
                        
                        sb.append(StringUtils.removeChar(sw.toString().trim(), '\r'));
                    }
                    
                    // Nothing is printed when there is neither a template reference nor a wrapped
                    // throwable.
                    if (sb.length() > 0)
                        printErrorBlock(sb.toString());
                }
            }
            else // (e == null)
            {
                // Without an exception, the message is printed as a warning and logged under just
                // its "Warning N" title row.
                writeLog(msg);
                if (logPath != null)
                    logWarningEntry(msg, null);
            }
        }
        
        return false; // not cancelled
    }
    
    //---------------------------------------
    
    public void setLabel(String s)
    {
        // Prints the text as prefixed console lines; null text throws NullPointerException from
        // indexOf.
        logLines(s);
    }
    
    public void writeLog(String msg)
    {
        logLines("[WARNING] "+msg);
    }
    
    //---
    
    private void logLines(String text)
    {
        // Splits on '\n' and passes each piece that is not blank to printLine; text after the last
        // newline is handled after the loop. For "a\nb\n" the loop prints a and b, and start then
        // equals the length, 4, so nothing is left for the last-line step.
        int start, nl;
        for (start = 0; (nl=text.indexOf('\n', start)) >= 0; start = nl+1)
        {
            String s = text.substring(start, nl); 
            if (StringUtils.isNotBlank(s))
                printLine(s);   
        }
        
        if (start < text.length())
        {
            String s = text.substring(start); // last line
            if (StringUtils.isNotBlank(s))
                printLine(s);   
        }
    }
    
    //---

    protected void printLine(String s)
    {
        // Every prefixed console line passes through here; because it is protected, a subclass can
        // send the lines elsewhere.
        System.out.println("[SyreNix] "+s);
    }

    /**
     * Prints the text unprefixed between two 40-dash bars, one call per line, and keeps the lines
     * that logLines would skip; empty text gives just the two bars.
     */
    private void printErrorBlock(String text)
    {
        String bar = StringUtils.repeat('-', HALF_LINE_WIDTH); 

        printRaw(bar);
        
        int start, nl;
        for (start = 0; (nl=text.indexOf('\n', start)) >= 0; start = nl+1)
        {
            printRaw(text.substring(start, nl));   
        }
        
        if (start < text.length())
            printRaw(text.substring(start));
        
        printRaw(bar);
    }
    
    /**
     * Prints each item's lines after an opening bar and follows every item with a bar, so three
     * items give four bars and an empty vector gives one.
     */
    public void setItems(Vector items)
    {
        String bar = StringUtils.repeat('-', HALF_LINE_WIDTH); 
        
        printRaw(bar);
        
        for (int i=0; i < items.size(); i++)
        {
            String item = (String) items.get(i);
            
            int start, nl;
            for (start = 0; (nl=item.indexOf('\n', start)) >= 0; start = nl+1)
            {
                printRaw(item.substring(start, nl));   
            }
            
            if (start < item.length())
                printRaw(item.substring(start));
            
            printRaw(bar);
        }
    }

    protected void printRaw(String s)
    { 
        System.out.println(s);
    }
    
    //---
    
    public void setVerbose(boolean verbose)
    {
        // True switches warnings, exceptions and confirmations to dialogs.
        guiMode = verbose;
    }
    
    public boolean isCancelled() 
    {
        // Returns the GUI-mode flag set by setVerbose.
        return guiMode;
    }
    
    public void showInfo(String title)
    {
        // Stores the dialog title; null restores the APP_NAME fallback in getDialogTitle.
        dialogTitle = title;
    }
    
    /**
     * Returns the title of modal dialog windows to be used to show error dialogs.
     */   
    public String getDialogTitle()
    {
        return (dialogTitle != null ? dialogTitle : APP_NAME);
    }

    
    
    public void setParent(Component parent) 
    {
        parentComponent = parent;
    }

    public Component getParent() 
    {
        return parentComponent;
    }
    
    public void showTitledError(Component parent, String msg, String title)
    {
        // All error dialogs end here; showMessageDialog supplies the root frame for a null parent
        // and APP_NAME for a null title.
        showMessageDialog(parent, msg, title);
    }
    
    public void showErrorDialog(Component parent, String msg)
    {
        showTitledError(parent, msg, getDialogTitle());
    }
    
    public void writeReport(String report)
    {
        showTitledError(parentComponent, report, getDialogTitle());
    }
    
    public void showExceptionDialog(Component parent, Exception e, String title)
    {
        // A SyreNixException shows its message, and any other exception shows toString(), which
        // includes the class name; a blank title falls back to the dialog title.
        showTitledError(parent, (e instanceof SyreNixException ? 
                e.getMessage() : e.toString()), 
                (StringUtils.isNotBlank(title) ? title : getDialogTitle()));
    }
    
    public void reportThrowable(Throwable e)
    {
        // Uses the parent stored by setParent, which may be null.
        showThrowable(parentComponent, e);
    }
    
    public void showThrowable(Component parent, Throwable e)
    {
        showErrorDialog(parent, toMessageText(e));
    }
    
    public void showSyreNixException(Component parent, SyreNixException e)
    {
        showTitledError(parent, formatMessage(null, e), getDialogTitle());
    }

    public void showSyreNixError(Component parent, SyreNixException e, String title)
    {
        showTitledError(parent, formatMessage(null, e), title);
    }

    /**
     * Formats the passed SyreNixException into a readable message text.
     * 
     * @param msg An explanational message to be put at the beginning of the text error message.
     * @param e A SyreNixException to be formatted.
     * @return The formatted message text.
     */
    public String formatMessage(String msg, SyreNixException e)
    {
        // The short dialog text takes e's header plus the original exception's full message,
        // details and template label, while e supplies the header, indented message and wrapped
        // throwable for the report. getOriginalException must return non-null.
        StringBuffer sb = new StringBuffer();
        if (msg != null)
            sb.append(msg).append('\n');
        
        sb.append(e.getHeader()).append('\n');
        
        SyreNixException orig = e.getOriginalException();
        sb.append(orig.getFullMessage());
        
        String details = orig.getDetailText();
        if (details != null)
            sb.append('\n').append(details);
        
        TemplateRef tr = orig.getTemplate(); 
        if (tr != null)
        {
            sb.append('\n');
            StringUtils.substitutePlaceholder(sb, TEMPLATE_LABEL_FORMAT, tr.getTemplate().getDescription());
        }
            
        Throwable t = e.getWrapped();
        // The longer report, headed by the environment header and template info, is built only
        // when there is a template or a wrapped throwable. It is handed to
        // ArrayUtil.copyToClipboard, and the dialog text gets CLIPBOARD_HINT after a blank line.
        if (tr != null || t != null)
        {
            // the detailed report goes to the clipboard
            StringBuffer report = appendHeader(new StringBuffer());
            appendTemplateInfo(report, tr);
            
            if (msg != null)
                report.append(msg).append('\n');
            report.append(e.getHeader()); 
            report.append('\n');
            
            report.append(e.getIndentedMessage(LINE_WIDTH));
            
            sb.append('\n').append('\n');
            sb.append(CLIPBOARD_HINT);
            
            if (t != null)
            {
                String sep = makeSeparator('-', LINE_WIDTH);
                if (report.length() > 0)
                    report.append(sep);
                report.append(STACK_TRACE_HEADER);
                report.append(sep); 
                
                StringWriter sw = new StringWriter();
                t.printStackTrace(new PrintWriter(sw, true));
                report.append(StringUtils.removeChar(sw.toString().trim(), '\r'));
            }
            
            ArrayUtil.copyToClipboard(report.toString());
        }
        
        String s = sb.toString();
        // Only the short text is searched, so a memory error visible only in the wrapped trace
        // adds no note here; in the dialog the note keeps its line breaks.
        if (s.indexOf(OUT_OF_MEMORY_CLASS_NAME
                ) >= 0)
        {
            sb.append('\n').append('\n');
            s = sb.append(MEMORY_NOTE).toString();
        }
        
        return s;
    }
    
    /**
     * A non-SyreNixException has no readable message. Its full report goes to the clipboard and
     * the dialog shows only toString() and the hint.
     */
    public String toMessageText(Throwable t)
    {
        if (t instanceof SyreNixException)
            return formatMessage(null, (SyreNixException) t);
        
        // there is no a nice message text, so copy the detailed report to the
        // clipboard...
        
        StringBuffer sb = appendHeader(new StringBuffer());
        
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw, true));
        
        sb.append(StringUtils.removeChar(sw.toString().trim(), '\r'));
        
        ArrayUtil.copyToClipboard(sb.toString());
        
        StringBuffer mbuf = new StringBuffer();
        mbuf.append(t.toString());
        mbuf.append('\n').append('\n');
        mbuf.append(CLIPBOARD_HINT);
        
        // The error is tested by type, so a throwable that only wraps an OutOfMemoryError as its
        // cause gets no note.
        if (t instanceof OutOfMemoryError)
        {
            mbuf.append('\n').append('\n');
            mbuf.append(MEMORY_NOTE);
        }
        
        return mbuf.toString();
    }
    
    public void showThrowableDetails(Component parent, Throwable t, 
                                     String filename, String dialogTitle)
    {
        // An IOException becomes "Cannot open template:" with the path and the rest of its
        // message. A SyreNixException gets its formatted message, with that line added when the
        // path is absent. Anything else gets the general throwable dialog.
        if (t instanceof IOException)
        {
            StringBuffer sb = new StringBuffer();
            
            StringUtils.substitutePlaceholder(sb, CANNOT_OPEN_FORMAT, filename);
            
            String s = t.getMessage();
            // A null message counts as empty, which leaves just the two-line cannot-open text.
            if (s == null)
                s = "";
            // The path is stripped from the start of the message so it is not shown twice; for
            // filename a.xml and the message "a.xml (No such file or directory)", the dialog's
            // last line is "(No such file or directory)".
            if (s.startsWith(filename+' '))
            {
                // strip off the path from the message
                s = s.substring(filename.length()+1).trim();
            }
            if (s.length() > 0)
                sb.append('\n').append(s);
            
            showTitledError(parent, sb.toString(), dialogTitle);
        }
        else
        if (t instanceof SyreNixException)
        {
            String s = formatMessage(null, (SyreNixException) t);
            if (s.indexOf(filename) < 0) // add the path only if the message lacks it
            {
                StringBuffer sb = new StringBuffer();
                
                StringUtils.substitutePlaceholder(sb, CANNOT_OPEN_FORMAT, filename);
                
                sb.append('\n').append(s);
                s = sb.toString();
            }
            
            showTitledError(parent, s, dialogTitle);
        }
        else
            showThrowable(parent, t);
    }
    
    //---------------
    
    public void logThrowable(Throwable t, String filename)
    {
        // Always shows a dialog with the stored parent and title, whatever the GUI flag is.
        showThrowableDetails(parentComponent, t, filename, getDialogTitle());
    }
    
    public void recordThrowable(Throwable t, String filename)
    {
        // This mirrors showThrowableDetails but through the mode-aware paths. The same IOException
        // text goes to showWarning, a SyreNixException passes the cannot-open text as title to
        // reportTemplateException, and anything else goes to showException.
        if (t instanceof IOException)
        {
            StringBuffer sb = new StringBuffer();
            
            StringUtils.substitutePlaceholder(sb, CANNOT_OPEN_FORMAT, filename);
            
            String s = t.getMessage();
            if (s == null)
                s = "";
            if (s.startsWith(filename+' '))
            {
                s = s.substring(filename.length()+1).trim();
            }
            if (s.length() > 0)
                sb.append('\n').append(s);
            
            showWarning(sb.toString());
        }
        else
        if (t instanceof SyreNixException)
        {
            reportTemplateException(StringUtils.format(CANNOT_OPEN_FORMAT, filename), 
                    (SyreNixException) t);
        }
        else
            showException(t);
    }
    
    //---------------

    /**
     * A handy method to call MessageDialog with default values for
     * parent and title, showing an error message.
     * Also shows the message text wrapped to a reasonable line width.
     * 
     * @param parent The parent component of the dialog; can be null     
     * @param message The message text to be displayed in the dialog
     * @param title The title to be displayed in the dialog's title bar
     */
    public static void showMessageDialog(Component parent, String message, String title)
    {
        if (parent == null)
            parent = JOptionPane.getRootFrame();
        if (title == null)
            title = APP_NAME;

        String s = StringUtils.wrap(message, 120);
        
        JOptionPane.showMessageDialog(parent, s, title, 0 /*JOptionPane.ERROR_MESSAGE*/);
    }

    /**
     * The same as above, but without a title.
     */
    public static void showMessageDialog(Component parent, String message)
    {
        showMessageDialog(parent, message, null);
    }

    //========== Internal ==============
    
    private static String makeSeparator(char c, int width) 
    {
        // Returns width copies of c between two newlines; width 3 with '-' gives "\n---\n", which
        // exactly fills the capacity of width+2.
        StringBuffer sb = new StringBuffer(width+2);

        sb.append('\n');
        while (--width >= 0)
            sb.append(c);
        sb.append('\n');
        
        return sb.toString();
    }

}
