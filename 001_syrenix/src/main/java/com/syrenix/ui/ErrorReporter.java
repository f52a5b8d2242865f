/*
 * Reports errors either on the console or in Swing dialog boxes, and can also append detailed
 * reports to a log file. On the console, short lines prefixed with "[SyreNix]" go to System.err,
 * and the full report goes to the log. If no log name is set or the write fails, the full report
 * is printed as a dashed box instead. In GUI mode, reports go through JOptionPane, and a fuller
 * report with a header and stack trace is copied to the clipboard. Calls share the log name, the
 * lazily created log File, a header-written flag, the first logging IOException and a non-fatal
 * error counter; clearMessages resets the per-run part but keeps the log name, main class and
 * arguments.
 */
package com.syrenix.ui;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.TemplateInfo;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

import javax.swing.JOptionPane;

/**
 * <p>Default implementation of the {@link com.syrenix.api.ErrorReporter} interface.</p>
 */
public class ErrorReporter implements com.syrenix.api.ErrorReporter {
    
    
    /**
     * Used by showMessageDialog whenever the caller passes a null title.
     */
    private static final String ERROR_TITLE = "SyreNix Error";
    
    /**
     * Always placed between two dash rulers just before a stack trace, in log entries, console
     * boxes and clipboard reports.
     */
    private static final String STACK_TRACE_HEADER = "Exception Stack Trace:";
    
    /**
     * Searched for as plain text in messages and stack traces; a match adds MEMORY_NOTE to the
     * output.
     */
    private static final String OUT_OF_MEMORY_CLASS_NAME
        = OutOfMemoryError.class.getName();
    
    /**
     * Width of the rulers and of formatMessages in log entries, report headers and clipboard
     * reports.
     */
    private static final int LINE_WIDTH = 80;
    
    /**
     * Narrower width used for the console boxes printed when the log file is not used.
     */
    private static final int SHORT_LINE_WIDTH = 40;
    
    /**
     * Appended to dialog text whenever a fuller report has been copied to the clipboard.
     */
    private static final String PASTE_HINT = 
        "(Paste clipboard contents to see more details...)";
    
    /**
     * The console paths replace the newlines with spaces, so the note prints as one boxed line;
     * the dialog paths keep the line breaks.
     */
    private static final String MEMORY_NOTE = 
        "NOTE: When processing heavy template applications, " +
        "SyreNix may require lots of memory!\n" +
        
        "Please, use '-Xmx' option on Java command line to specify" +
        " more memory available for JVM.\n" +
        "For example, setting '-Xmx512m' will allow 512 MB" +
        " that may be just enough."; 
    
    /**
     * Each name is printed in the report header as name=value; a property that is not set prints
     * as "null".
     */
    private static final String SYSTEM_PROPERTY_NAMES[] = new String[] {
        "java.version", // Java Runtime Environment version
        "java.vendor",  // Java Runtime Environment vendor
        "os.name",              // Operating system name
        "os.arch",              // Operating system architecture
        "os.version",           // Operating system version
        };
    
    
    /**
     * Printed in the header only when it has been set.
     */
    private String mainClass = null;
    
    /**
     * Printed in the header only when the array is non-null and non-empty.
     */
    private String[] arguments = null;
    
    /**
     * Set by logMessage; while null, every report falls back to console output.
     */
    private String logFileName = null;
    
    /**
     * Created from logFileName on the first write attempt and kept even if that write fails, so
     * clearLog can report either the path or the failure.
     */
    private File logFile = null;
    
    /**
     * Keeps the report header to a single copy per run; clearMessages resets it so the next run
     * appends a new header to the same file.
     */
    private boolean headerWritten = false;

    /**
     * The first log write failure; once set, writeToLogFile returns false at once, so all later
     * reports go to the console.
     */
    private IOException logException = null;
    
    /**
     * Incremented by isFatal before anything is printed, so the first non-fatal error is numbered
     * 1.
     */
    private int errorCount = 0;
    
    /**
     * When true, showMessage, showException and isFatal use dialogs instead of the console and log
     * file.
     */
    private boolean guiMode = false;
    
    /**
     * Dialog title; a null title becomes ERROR_TITLE when the dialog is shown.
     */
    private String title = null;
    
    /**
     * Dialog parent; null is replaced by the JOptionPane root frame.
     */
    private Component parentComponent = null;
    
    
    public ErrorReporter() {
    }
    
    
    /**
     * Resets the per-run state only; logFileName, logFile, mainClass and arguments survive, so the
     * next run appends to the same log with a fresh header.
     */
    public void clearMessages() {
        headerWritten = false;
        logException = null;
        errorCount = 0;
        guiMode = false;
        title = null;
        parentComponent = null;
    }
    
    /**
     * Sets the main class name shown in the error report header.
     */
    public void showInfo(String mainClass) {
        this.mainClass = mainClass;
    }
    
    /**
     * Sets the command line arguments shown in the error report header.
     */
    public void showMessages(String[] arguments) {
        this.arguments = arguments;
    }
    
    /**
     * Builds the banner that starts each log run and each clipboard report: a ruler, a timestamped
     * title, a ruler, the product line, the optional main class and arguments, the system
     * properties, the locale and a closing dash ruler. Returns the same buffer so callers can keep
     * appending to it.
     */
    private StringBuffer appendReportHeader(StringBuffer sb, int lineWidth) {
        StringUtils.appendRepeat(sb, '=', lineWidth);
        sb.append('\n');
        sb.append("SYRENIX ERROR REPORT, ")
            .append(ArrayUtil.currentTimestamp("yyyy-MM-dd HH:mm:ss"));
        sb.append('\n');
        StringUtils.appendRepeat(sb, '=', lineWidth);
        sb.append(StringUtils.format("\n%1%, Version %2%"
            , "SyreNix/XML (Kit)", "1.6.7"));
        if (mainClass != null) {
            sb.append("\nMain class: ").append(mainClass);
        }
        if (arguments != null && arguments.length > 0) {
            sb.append("\nArguments:");
            for (int i=0; i < arguments.length; i++) {
                sb.append(' ');
                String v = arguments[i];
                // Only arguments containing a space are quoted, so ["-o", "my dir"] prints as:
                // Arguments: -o "my dir".
                if (v.indexOf(' ') >= 0) {
                    sb.append('"').append(v).append('"');
                } else {
                    sb.append(v);
                }
            }
        }
        for (int i=0; i < SYSTEM_PROPERTY_NAMES.length; i++) {
            String prop = SYSTEM_PROPERTY_NAMES[i];
            sb.append('\n').append(prop).append('=').append(System.getProperty(prop));
        }
        sb.append("\nlocale=");
        sb.append(Locale.getDefault().toString());
        sb.append('\n');
        StringUtils.appendRepeat(sb, '-', lineWidth);
        sb.append('\n');
        
        return sb;
    }
    
    /**
     * Set the name of log file to write messages to.
     */
    public void logMessage(String fileNameOrDir) {
        // A directory gets the default file name appended, so "out" becomes "out" + separator +
        // "syrenix_error.log". Only the name is stored here; the file is first touched when an
        // entry is written.
        fileNameOrDir = FileUtil.normalizeSeparators(fileNameOrDir);
        File f = new File(fileNameOrDir);
        if (f.isDirectory()) {
            StringBuffer logFileName = new StringBuffer();
            logFileName.append(fileNameOrDir);
            // Adds a separator only when one is missing, so "out/" and "out" both end up as
            // "out/syrenix_error.log".
            if (!fileNameOrDir.endsWith(File.separator))
                logFileName.append(File.separatorChar);
            logFileName.append("syrenix_error.log");
            f = new File(logFileName.toString());
        }
        
        this.logFileName = FileUtil.normalizePath(f);
    }
    
    public File getLogFile() {
        return logFile;
    }
    
    /**
     * Return the last error occurred when writing the log file.
     */
    public IOException getLastError() {
        return logException;
    }
    
    /**
     * Prints where the error log file was written, or why it could not
     * be written.
     */
    public void clearLog() {
        // Prints nothing if no log entry was ever attempted, because logFile is still null in that
        // case.
        if (logFile != null) {
            
            if (logException == null) {
                printPrefixedLine("See error log file:");
                printPrefixedLine(logFile.getAbsolutePath());
            } else {
                printPrefixedLine("Cannot write error log file:");
                printPrefixedLine(logException.toString());
            }
        }
    }
    
    /**
     * Return the number of non-fatal errors reported so far.
     */
    public int getErrorCount() {
        return errorCount;
    }
    
    /**
     * Prints the number of non-fatal errors and the log file location,
     * if any such errors were reported.
     */
    public void showDialog() {
        // Stays silent when no non-fatal error was reported; otherwise prints the count followed
        // by the log status from clearLog.
        if (errorCount > 0) {
            printPrefixedLine(StringUtils.format("%1% non-fatal error(s)", String.valueOf(errorCount)));
            clearLog();
        }
    }
    
    private void writeReportHeader(PrintStream out) {
        FileUtil.printLines(out, appendReportHeader(new StringBuffer(), LINE_WIDTH).toString());
        headerWritten = true;
    }
    
    /**
     * Appends one entry and returns true only if it was written. It returns false without trying
     * when no name is set or an earlier write failed. Parent directories are created once, when
     * the file is first resolved and does not exist yet. The stream is opened in append mode and
     * closed on every call. PrintStream does not throw on write errors, so checkError is turned
     * into an IOException; that exception is stored in logException, which turns off all later
     * logging.
     */
    private boolean writeToLogFile(String details) {
        if (logFileName == null || logException != null) return false;
        if (logFile == null) {
            logFile = new File(logFileName);
            if (!logFile.exists()) {
                FileUtil.createParentDirs(logFile);
            }
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(logFile.getAbsolutePath(), true);
            PrintStream out = new PrintStream(fos);
            if (!headerWritten) {
                // A non-empty file already holds an earlier run, so a blank line separates the new
                // header from it.
                if (logFile.length() > 0) {
                    out.println();
                }
                writeReportHeader(out);
            }
            
            FileUtil.printLines(out, details);
            out.println();
            if (out.checkError())
                throw new IOException("Cannot write " + logFile.getAbsolutePath());
            fos.close();
            
            return true;
        } catch (IOException ex) {
            logException = ex;
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException ex2) {
                }
            return false;
        }
    }
    
    /**
     * Formats a log entry. A non-fatal entry is headed "Non-Fatal Error N" above a dash ruler, and
     * from the second error on it also starts with a ruler that separates it from the previous
     * entry. A fatal entry is headed by the error title. Details, formatMessages at 80 columns and
     * the trimmed stack trace of the wrapped cause follow, with carriage returns removed.
     */
    private boolean writeErrorToLog(SyreNixException ex, boolean nonFatal) {
        StringBuffer sb = new StringBuffer();
        if (nonFatal) {
            if (errorCount > 1) {
                StringUtils.appendRepeat(sb, '-', LINE_WIDTH);
                sb.append('\n');
            }
            sb.append("Non-Fatal Error ").append(String.valueOf(errorCount));
            sb.append('\n');
            StringUtils.appendRepeat(sb, '-', LINE_WIDTH);
        } else {
            sb.append(ex.getErrorTitle());
        }
        sb.append('\n');
        
        String details = ex.getDetails();
        if (details != null) {
            sb.append(details).append('\n');
        }
        sb.append(ex.formatMessages(LINE_WIDTH));
        
        Throwable wrappedCause = ex.getWrappedCause();
        if (wrappedCause != null) {
            // buildRuler surrounds the dashes with newlines, so the stack trace header always
            // stands on its own line.
            String rule = buildRuler('-', LINE_WIDTH);
            if (sb.length() > 0) {
                sb.append(rule);
            }
            sb.append(STACK_TRACE_HEADER);
            sb.append(rule);
            StringWriter stackWriter = new StringWriter();
            wrappedCause.printStackTrace(new PrintWriter(stackWriter, true));
            String stacktrace = stackWriter.toString();
            stacktrace = stacktrace.trim();
            sb.append(StringUtils.removeChar(stacktrace, '\r'));
        }
        return writeToLogFile(sb.toString());
    }
    
    /**
     * Logs just the trimmed stack trace, which begins with the throwable's toString.
     */
    private boolean writeStackTraceToLog(Throwable ex) {
        StringWriter stackWriter = new StringWriter();
        ex.printStackTrace(new PrintWriter(stackWriter, true));
        String stacktrace = stackWriter.toString().trim();
        return writeToLogFile(StringUtils.removeChar(stacktrace, '\r'));
    }
    
    /**
     * Show an error message.
     */
    public void showMessage(String message) {
        // In console mode, the log write result is ignored and the message is always printed as
        // well, one prefixed line for each non-blank line.
        if (guiMode) {
            logWarning(message);
        } else {
            writeToLogFile(message);
            printFilteredLines(message);
        }
    }
    
    /**
     * The error title is always printed first. If the log write succeeds, the console shows only
     * the details and message, and the full report is in the log. Otherwise a box holds
     * formatMessages at 40 columns and the cause's stack trace. On the logged path the memory note
     * is chosen by searching the message text; on the fallback path it is chosen by searching the
     * stack trace.
     */
    private void reportBaseError(SyreNixException ex) {
        
        StringBuffer sb = new StringBuffer();
        
        printFilteredLines(ex.getErrorTitle());
        
        // The logFileName check comes first, so writeErrorToLog is not called when no log is
        // configured.
        if (logFileName != null && writeErrorToLog(ex, false)) {
            
            String details = ex.getDetails();
            if (details != null) {
                sb.append(details).append('\n');
            }
            sb.append(ex.getMessage());
            
            String message = sb.toString();
            printFilteredLines(message);
            
            if (message.indexOf(OUT_OF_MEMORY_CLASS_NAME) >= 0) {
                printBoxedBlock(MEMORY_NOTE.replace('\n', ' '));
            }
            
            return;
        }
        
        // sb is still empty here, because only the logged branch above appends to it.
        sb.append(ex.formatMessages(SHORT_LINE_WIDTH));
        Throwable wrappedCause = ex.getWrappedCause();
        if (wrappedCause != null) {
            String rule = buildRuler('-', SHORT_LINE_WIDTH);
            if (sb.length() > 0) {
                sb.append(rule);
            }
            sb.append(STACK_TRACE_HEADER);
            sb.append(rule);
            StringWriter stackWriter = new StringWriter();
            wrappedCause.printStackTrace(new PrintWriter(stackWriter, true));
            String stacktrace = stackWriter.toString().trim();
            sb.append(StringUtils.removeChar(stacktrace, '\r'));
            
            if (stacktrace.indexOf(OUT_OF_MEMORY_CLASS_NAME) >= 0) {
                sb.append(rule);
                sb.append(MEMORY_NOTE.replace('\n', ' '));
            }
        }
        
        printBoxedBlock(sb.toString());
    }
    
    /**
     * Show an error.
     */
    public void showException(Throwable ex) {
        // GUI mode sends every throwable to a dialog. In console mode, SyreNixException gets the
        // full report and ErrorCodeException a formatted one-line message. Any other throwable
        // prints its toString, then either logs its stack trace or prints it boxed.
        if (guiMode) {
            logException(ex);
            return;
        }
        if (ex instanceof SyreNixException) {
            reportBaseError((SyreNixException)ex);
        } else if (ex instanceof ErrorCodeException) {
            ErrorCodeException err = (ErrorCodeException)ex;
            printFilteredLines(ArrayUtil.formatErrorMessage(err));
        } else {
            printFilteredLines(ex.toString());
            
            // On the logged path, the memory note depends on the throwable's own type. The
            // fallback below searches the stack trace text instead, so it also catches an
            // OutOfMemoryError listed as a "Caused by" cause.
            if (logFileName != null && writeStackTraceToLog(ex)) {
                if (ex instanceof OutOfMemoryError) {
                    printBoxedBlock(MEMORY_NOTE.replace('\n', ' '));
                }
                return;
            }
            
            StringBuffer sb = new StringBuffer();
            String rule = buildRuler('-', SHORT_LINE_WIDTH);
            StringWriter stackWriter = new StringWriter();
            ex.printStackTrace(new PrintWriter(stackWriter, true));
            String stackTrace = stackWriter.toString().trim();
            
            sb.append(STACK_TRACE_HEADER);
            sb.append(rule);
            sb.append(StringUtils.removeChar(stackWriter.toString(), '\r'));
            
            if (stackTrace.indexOf(OUT_OF_MEMORY_CLASS_NAME) >= 0) {
                sb.append(rule);
                sb.append(MEMORY_NOTE.replace('\n', ' '));
            }
            
            printBoxedBlock(sb.toString());
        }
    }
    
    /**
     * Reports a non-fatal generator error. Returns true only if the user
     * chose in the dialog box not to continue the generation.
     */
    public boolean isFatal(GeneratorException ex) {
        // The counter rises before the mode check, so GUI errors are counted too. In GUI mode, any
        // answer other than Yes returns true, and that includes closing the dialog. The console
        // path always returns false. There, the title, details and message are printed, then the
        // error is logged, and only if logging is not possible is a box printed. That box includes
        // formatMessages only when template info is present, and it is skipped entirely when
        // empty.
        ++errorCount;
        StringBuffer sb = new StringBuffer();
        
        if (guiMode) {
            
            // formatMessage may also copy a full report to the clipboard as a side effect.
            sb.append(formatMessage((String)null, ex));
            sb.append("\n\nThis error may be non-fatal.\n");
            sb.append("Would you like to continue generation?");
            int confirm = JOptionPane.showConfirmDialog(
                parentComponent
                , StringUtils.wrapText(sb.toString(), 120)
                , title
                , JOptionPane.YES_NO_OPTION
                , JOptionPane.WARNING_MESSAGE);
            return confirm != JOptionPane.YES_OPTION;
        }
        
        sb.append(ex.getErrorTitle()).append('\n');
        String details = ex.getDetails();
        if (details != null) {
            sb.append(details).append('\n');
        }
        sb.append(ex.getMessage());
        printFilteredLines(sb.toString());
        
        if (logFileName != null && writeErrorToLog(ex, true)) {
            return false;
        }
        
        sb = new StringBuffer();
        
        if (ex.getTemplateInfo() != null) {
            sb.append(ex.formatMessages(SHORT_LINE_WIDTH));
        }
        Throwable wrappedCause = ex.getWrappedCause();
        if (wrappedCause != null) {
            if (sb.length() > 0) {
                StringUtils.appendRepeat(sb, '-', SHORT_LINE_WIDTH);
                sb.append('\n');
            }
            sb.append(STACK_TRACE_HEADER);
            sb.append('\n');
            StringUtils.appendRepeat(sb, '-', SHORT_LINE_WIDTH);
            sb.append('\n');
            StringWriter stackWriter = new StringWriter();
            wrappedCause.printStackTrace(new PrintWriter(stackWriter, true));
            String stacktrace = stackWriter.toString().trim();
            sb.append(StringUtils.removeChar(stacktrace, '\r'));
        }
        if (sb.length() > 0) {
            printBoxedBlock(sb.toString());
        }
        return false;        
    }
    
    /**
     * Splits the text on '\n' and prints each non-blank line with the "[SyreNix]" prefix. For
     * "a\n\nb" it prints "a" and "b", and the empty line is dropped.
     */
    private void printFilteredLines(String msgs) {
        int from = 0;
        int offs = 0;
        while ((offs = msgs.indexOf('\n', from)) >= 0) {
            String line = msgs.substring(from, offs);
            if (StringUtils.isNotBlank(line)) {
                printPrefixedLine(line);
            }
            from = offs + 1;
        }
        // Handles text after the last newline; if the text ends with '\n', from equals the length
        // here and nothing more is printed.
        if (from < msgs.length()) {
            String line = msgs.substring(from);
            if (StringUtils.isNotBlank(line)) {
                printPrefixedLine(line);
            }
        }
    }
    
    /**
     * Print a single-line message.
     */
    protected void printPrefixedLine(String line) {
        // Every prefixed console line passes through this method; it is protected, so a subclass
        // can override it to redirect this output.
        System.err.println("[SyreNix] " + line);
    }
    
    /**
     * Unlike printFilteredLines, this keeps empty lines and adds no prefix, framing the text
     * between two 40-dash rules; "a\n\nb" prints a, an empty line and b.
     */
    private void printBoxedBlock(String msgs) {
        String rule = StringUtils.repeat('-', SHORT_LINE_WIDTH);
        printRawLine(rule);
        
        int from = 0;
        int offs;
        while ((offs = msgs.indexOf('\n', from)) >= 0) {
            printRawLine(msgs.substring(from, offs));
            from = offs + 1;
        }
        
        if (from < msgs.length()) {
            printRawLine(msgs.substring(from));
        }
        printRawLine(rule);
    }
    
    /**
     * Print a line of multi-line message.
     */
    protected void printRawLine(String line) {
        // Every line of a boxed block passes through this method, apart from nothing: both rules
        // use it too.
        System.err.println(line);
    }
    
    
    
    /**
     * Switches between reporting in dialog boxes and on the console.
     */
    public void setDebugMode(boolean debugMode) {
        // Sets guiMode directly: true sends later reports to dialog boxes, false sends them to the
        // console and log.
        guiMode = debugMode;
    }
    
    /**
     * Set title for subsequent calls to the dialog box.
     */
    public void showErrorTitle(String title) {
        this.title = title;
    }
    
    /**
     * Set the parent window (a <code>Window</code> or a <code>Frame</code>) for
     * subsequent calls to the dialog box.
     */
    public void setParentWindow(Component parent) {
        this.parentComponent = parent;
    }
    
    public void showDialog(Component parent, String message, String title) {
        showMessageDialog(parent, message, title);
    }
    
    /**
     * Uses the title stored by showErrorTitle; a null title becomes ERROR_TITLE later.
     */
    public void showMessageAt(Component parent, String message) {
        showDialog(parent, message, title);
    }
    
    /**
     * Shows the message in a dialog box using the current parent window
     * and title.
     */
    public void logWarning(String msgs) {
        showDialog(parentComponent, msgs, title);
    }
    
    public void logException(Throwable ex) {
        showExceptionAt(parentComponent, ex);
    }
    
    /**
     * ErrorCodeException is shown through ArrayUtil.showError; any other throwable is turned into
     * dialog text by describeException.
     */
    public void showExceptionAt(Component parent, Throwable ex) {
        if (ex instanceof ErrorCodeException) {
            ArrayUtil.showError(parent, (ErrorCodeException) ex);
        } else {
            showMessageAt(parent, describeException(ex));
        }
    }
    
    /**
     * Uses the title passed in, whereas showFailureDetails uses the stored title.
     */
    public void showFailure(Component parent, SyreNixException f, String title) {
        showDialog(parent, formatMessage((String)null, f), title);
    }
    
    public void showFailureDetails(Component parent, SyreNixException f) {
        showDialog(parent, formatMessage((String)null, f), title);
    }
    
    /**
     * Builds the dialog text: the optional prefix, then the title, details and message. When
     * template info or a wrapped cause exists, it also builds a full report and copies it to the
     * clipboard. That report has the header, the same lines, formatMessages at 80 columns and the
     * cause's stack trace. In that case the dialog text ends with PASTE_HINT.
     */
    public String formatMessage(String prefix, SyreNixException f) {
        StringBuffer prefixSb = new StringBuffer();
        
        if (prefix != null) {
            prefixSb.append(prefix).append('\n');
        }
        prefixSb.append(f.getErrorTitle()).append('\n');
        String details = f.getDetails();
        if (details != null) {
            prefixSb.append(details).append('\n');
        }
        prefixSb.append(f.getMessage());
        
        TemplateInfo templ = f.getTemplateInfo();
        Throwable cause = f.getWrappedCause();
        if (templ != null || cause != null) {
            StringBuffer sb = appendReportHeader(new StringBuffer(), LINE_WIDTH);
            if (prefix != null) {
                sb.append(prefix).append('\n');
            }
            sb.append(f.getErrorTitle());
            sb.append('\n');
            if (details != null) {
                sb.append(details).append('\n');
            }
            sb.append(f.formatMessages(LINE_WIDTH));
        
            prefixSb.append('\n').append('\n');
            prefixSb.append(PASTE_HINT);
        
            if (cause != null) {
                String rule = buildRuler('-', LINE_WIDTH);
                if (sb.length() > 0) {
                    sb.append(rule);
                }
                sb.append(STACK_TRACE_HEADER);
                sb.append(rule);
                StringWriter stackWriter = new StringWriter();
                cause.printStackTrace(new PrintWriter(stackWriter, true));
                String stacktrace = stackWriter.toString();
                stacktrace = stacktrace.trim();
                sb.append(StringUtils.removeChar(stacktrace, '\r'));
            }
            SwingUtils.copyToClipboard(sb.toString());
        }
        
        String prefixStr = prefixSb.toString();
        // Only the dialog text is searched, so an OutOfMemoryError that appears only in the
        // clipboard stack trace adds no note here.
        if (prefixStr.indexOf(OUT_OF_MEMORY_CLASS_NAME) >= 0) {
            prefixSb.append('\n').append('\n');
            prefixSb.append(MEMORY_NOTE);
            prefixStr = prefixSb.toString();
        }
        
        return prefixStr;
    }
    
    /**
     * Return string describing the passed Throwable in a way suitable
     * for a dialog box message.
     */
    public String describeException(Throwable ex) {
        if (ex instanceof SyreNixException) {
            return formatMessage((String)null, (SyreNixException) ex);
        } else {
            // A throwable that is not a SyreNixException always gets a clipboard report with
            // header and stack trace. The dialog shows only toString and the paste hint, plus the
            // memory note for an OutOfMemoryError itself.
            StringBuffer sb = appendReportHeader(new StringBuffer(), LINE_WIDTH);
            StringWriter stackWriter = new StringWriter();
            ex.printStackTrace(new PrintWriter(stackWriter, true));
            sb.append(StringUtils.removeChar(stackWriter.toString().trim(), '\r'));
            SwingUtils.copyToClipboard(sb.toString());
            
            StringBuffer mbuf = new StringBuffer();
            mbuf.append(ex.toString());
            mbuf.append('\n').append('\n');
            mbuf.append(PASTE_HINT);
            if (ex instanceof OutOfMemoryError) {
                mbuf.append('\n').append('\n');
                mbuf.append(MEMORY_NOTE);
            }
            return mbuf.toString();
        }
    }

    /**
     * The message is wrapped at 120 columns; a null parent becomes the JOptionPane root frame and
     * a null title becomes ERROR_TITLE.
     */
    public static void showMessageDialog(
        Component parent, String message, String title) {
        if (parent == null) {
            parent = JOptionPane.getRootFrame();
        }
        if (title == null) {
            title = ERROR_TITLE;
        }
        JOptionPane.showMessageDialog(parent
            , StringUtils.wrapText(message, 120), title, 
            JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Passing a null title makes the dialog use ERROR_TITLE.
     */
    public static void showDefaultMessage(Component parent, String message) {
        showMessageDialog(parent, message, null);
    }
    
    /**
     * Returns the characters framed by newlines, so buildRuler('-', 3) gives "\n---\n"; the length
     * + 2 capacity fits the result exactly.
     */
    private static String buildRuler(char c, int length) {
        StringBuffer sb = new StringBuffer(length + 2);
        sb.append('\n');
        for (int i = length; --i >= 0; ) sb.append(c);
        sb.append('\n');
        return sb.toString();
    }

    
}
