package com.syrenix.api;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 *  SyreNix/API interface for all needs of user interaction.
 *
 */
public interface UserInterface {
    /**
     * Contract for all user interaction. SyrenixContext.setUserInterface installs an
     * implementation and getUserInterface returns it.
     */
    void closeDialog();
	void showInfo(String text);
	void showFileList(String[] fileNames);
    void showWarning(String text);
    
	File chooseFile();
	IOException getLastIOException();
    void reset();
	boolean confirmAll(Vector problems);
    int getUserChoice();
    void clearErrors();
	void showError(String errorText);
	void showErrors(Vector errors);
    void setEnabled(boolean enabled);
    boolean isCancelled();
    void showMessage(String text);
	void attachTo(Component parentComp);
	Component getParentComponent();
    void showText(String text);
	void showException(Throwable ee);
	/**
	 * Returns a boolean so the caller can decide whether to go on with the named action after the
	 * exception.
	 */
	boolean confirmException(String action, SyreNixException ee);
	void logMessage(String text);
	void showMessageIn(Component comp, String text);
	void showTitledMessage(Component comp, String title, String text);
	void handleException(Throwable ee);
	void showExceptionIn(Component comp, Throwable ee);
	void showSyreNixError(Component comp, SyreNixException ee, String actionName);
	void showSyreNixFailure(Component comp, SyreNixException ee);
    /**
     * SyreNixException.toString already gives the header followed by the indented messages. This
     * builds text from a given title instead.
     */
    String formatMessage(String title, SyreNixException ee);
    String getExceptionText(Throwable ee);
	void showExceptionDetails(Component comp, Throwable ee, String title, String text);
	void showExceptionWithTitle(Throwable ee, String title);
	void logException(Throwable ee, String text);

}
