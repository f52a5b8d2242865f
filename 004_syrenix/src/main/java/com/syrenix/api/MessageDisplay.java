/*
 * Declares how the program shows messages, warnings, errors and exceptions to the user and writes
 * log and report text. It holds no behaviour of its own: the implementing class decides what each
 * method does. Several calls take a Component parent for the dialog, and setParent and getParent
 * keep one such component as state.
 */
package com.syrenix.api;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Displays and logs messages and errors.
 */

public interface MessageDisplay {
    void reset();

    void showMessage(String message);

    /**
     * The C-style declaration String files[] is the same type as String[].
     */
    void openFiles(String files[]);

    void setTitle(String title);

    File getSelectedFile();

    IOException getIOException();

    void close();

    /**
     * Takes a raw Vector, so the signature does not fix the element type of invalidFiles.
     */
    boolean validate(Vector invalidFiles);

    int getStatus();

    void flush();

    void writeLog(String logData);

    void setLabel(String text);

    void setItems(Vector ptr);

    void setVerbose(boolean isVerbose);

    boolean isCancelled();

    void showInfo(String message);

    void setParent(Component parent);

    Component getParent();

    void showWarning(String message);

    void showException(Throwable th);

    boolean confirm(String message, SyreNixException th);

    void writeReport(String failedFileNames);

    void showErrorDialog(Component parent, String message);

    void showTitledError(Component parent, String title, String message);

    void showExceptionDialog(Component parent, Exception th, String message);

    void reportThrowable(Throwable th);

    /**
     * The public modifier on this and the following methods changes nothing, since interface
     * methods are public anyway.
     */
    public void showThrowable(Component parent, Throwable th);

    public void showSyreNixError(Component parent, SyreNixException exc,
                                 String msg);

    public void showSyreNixException(Component parent, SyreNixException th);

    public String formatMessage(String msg, SyreNixException exc);

    public String toMessageText(Throwable th);

    public void showThrowableDetails(Component parent, Throwable th,
                                     String title, String defaultMsg);

    public void logThrowable(Throwable th, String log);

    public void recordThrowable(Throwable th, String log);

}
