package com.syrenix.ui;

import com.syrenix.api.MessageDisplay;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.GeneratorException;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

/**
 * The error reporter an engine uses when none was set: the api.ErrorReporter calls are passed on
 * to a console/dialog ErrorReporter, whose members carry other names.
 */
public class DefaultErrorReporter implements com.syrenix.api.ErrorReporter {

    private final MessageDisplay reporter;

    public DefaultErrorReporter() {
        this(new ErrorReporter());
    }

    /**
     * The api.ErrorReporter view of an existing display (an engine's MessageDisplay): both report
     * to the same place.
     */
    public DefaultErrorReporter(MessageDisplay display) {
        reporter = display;
    }

    public File getLogFile() {
        return reporter.getSelectedFile();
    }

    /**
     * true reports in dialog boxes, false on the console and in the log file.
     */
    public void setDebugMode(boolean inp) {
        reporter.setVerbose(inp);
    }

    public void setParentWindow(Component win) {
        reporter.setParent(win);
    }

    public void showErrorTitle(String title) {
        reporter.showInfo(title);
    }

    public void clearMessages() {
        reporter.reset();
    }

    /**
     * Sets the main class name shown in the log header.
     */
    public void setMainClassName(String inp) {
        reporter.showMessage(inp);
    }

    /**
     * Sets the command-line arguments shown in the log header.
     */
    public void showMessages(String[] inp) {
        reporter.openFiles(inp);
    }

    /**
     * Sets the log file, or the directory that gets the log file.
     */
    public void logMessage(String inp) {
        reporter.setTitle(inp);
    }

    public void logWarning(String inp) {
        reporter.writeReport(inp);
    }

    public void logException(Throwable e) {
        reporter.reportThrowable(e);
    }

    /**
     * Shows an error message: in a dialog in debug mode, otherwise on the console and in the log.
     */
    public void showMessage(String inp) {
        reporter.showWarning(inp);
    }

    public void showException(Throwable inp) {
        reporter.showException(inp);
    }

    public int getErrorCount() {
        return reporter.getStatus();
    }

    /**
     * Prints the error count and the log file location, if any error occurred.
     */
    public void showDialog() {
        reporter.flush();
    }

    /**
     * Reports a non-fatal generator error; true when the user chose not to continue.
     */
    public boolean isFatal(GeneratorException ex) {
        return reporter.confirm(null, ex);
    }

    public void showFailure(Component c, SyreNixException ex, String prefix) {
        reporter.showSyreNixError(c, ex, prefix);
    }

    public void showFailureDetails(Component parent, SyreNixException ex) {
        reporter.showSyreNixException(parent, ex);
    }

    public String formatMessage(String prefix, SyreNixException ex) {
        return reporter.formatMessage(prefix, ex);
    }

    public String describeException(Throwable ex) {
        return reporter.toMessageText(ex);
    }

    public void showMessageAt(Component c, String msg) {
        reporter.showErrorDialog(c, msg);
    }

    public void showExceptionAt(Component c, Throwable ex) {
        reporter.showThrowable(c, ex);
    }

    /**
     * Prints where the log file was written, or why writing failed.
     */
    public void clearLog() {
        reporter.close();
    }

    public IOException getLastError() {
        return reporter.getIOException();
    }
}
