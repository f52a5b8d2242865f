package com.syrenix.api;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
* Provides the standard interface for the reporting of the SyreNix-related 
* errors and exceptions.
*/

public interface ErrorDialogs
{

 /**
 * Disposes all visual components used for displaying / reporting
 * the errors.
 */
 void dismiss();

 /**
 * Shows the information message.
 * @param message The message text to display.
 */
 void showInfo( String message );

 /**
 * Shows the warning message.
 * @param message The message text to display.
 */
 void showWarning( String message );

 /**
 * Displays the specified array of messages.
 * @param msgs array of messages
 */
 void showMessages( String[] msgs );

 /**
 * Returns the log file.
 * 
 * @return The log file.
 */
 File getLogFile();

 /**
 * Returns the last IO error that has occurred during
 * the operations with the log-file. 
 * @return The last occurred IO error. 
 */
 IOException getLastIOException();

 /**
 * Re-initializes the internal state of the error handler.
 */
 void resetState();

 /**
 * Tests whether the specified list contains errors.
 *
 * @param errs The error occurrence(s) to check
 * @return true if at least one error occurrence is found.
 */
 boolean containsErrors( Vector errs );

 /**
 * Returns the accumulated number of the errors.
 *
 * @return the accumulated number of the errors.
 */
 int getErrorCount();

 /**
 * Flushes the errors reported to the error handler so far.
 */
 void flushErrors();

 /**
 * Logs the specified message.
 *
 * @param msg The message to log.
 */
 void logError( String msg );

 /**
 * Display a list of errors.
 *
 * @param errs A Vector of errors.
 */
 void showErrors( Vector errs );

 /**
 * Turns on/off the verbose mode.
 *
 * @param verbose true to specify the verbose mode, 
 *                false to set the compact (non-verbose) mode.
 */
 void setVerbose( boolean verbose );

 /**
 * Tests whether the verbose mode is used or not.
 *
 * @return true if the verbose mode is used.
 */
 boolean isVerbose();

 /**
 * Displays / reports the message specified with the string argument.
 * 
 * @param msg The message text to display/report.
 */
 void showMessage( String msg );

 /**
 * Specifies the parent component used to display the dialog boxes.
 *
 * @param comp The parent component to use in all dialog boxes.
 */
 void setParentComponent( Component comp );

 /**
 * Returns the parent component used to display the dialog boxes.
 *
 * @return The parent component used for the dialog boxes.
 */
 Component getParentComponent();

 /**
 * Displays / logs the error message specified with the string argument.
 * 
 * @param msg The error message to display/log.
 */
 void showError( String msg );

 /**
 * Displays / reports the exception or error.
 *
 * @param exc The exception or error to display/report.
 */
 void showException( Throwable exc );

 /**
 * Displays / logs the error message and asks whether to retry.
 * @param msg The error message to display/log.
 * @param ex The occurred exception.
 * @return true, if the operation should be retried.
 */
 boolean askRetry( String msg, SyreNixException ex );

 /**
 * Displays / logs the fatal error message.
 *
 * @param msg The fatal error message to display/log.
 */
 void showFatal( String msg );

 /**
 * Shows the error message box.
 * @param msg the message to show
 */
 void showErrorDialog( Component comp, String msg );

 /**
 * Displays an error message box with the specified message and title
 *
 * @param comp the component to be used as parent of the message box
 * @param title the title of the message box
 * @param msg The message to display.
 */
 void showTitledError( Component comp, String msg, String title );

 /**
 * Shows Exception dialog.
 * @param exc the Exception to show
 */
 void showExceptionDialog( Component comp, Exception exc, String title );

 /**
 * Logs exception trace.
 * @param exc the Exception to log
 */
 void logException( Throwable exc );

 /**
 * Shows exception dialog.
 * @param exc the Exception to show
 */
 void showThrowable( Component comp, Throwable exc );

 
 /**
  * Takes a SyreNixException, so subclasses such as DSMException are accepted; the title comes
  * last, as in showExceptionDialog.
  */
 void showSyreNixError( Component comp, SyreNixException exc, String title );

 /**
  * Takes the same exception type as showSyreNixError but has no title argument.
  */
 void showSyreNixException( Component comp, SyreNixException exc );

 /**
  * Returns the text instead of showing it, so the caller decides where it goes.
  */
 String formatMessage( String txt, SyreNixException exc );
 /**
  * Accepts any Throwable, not only a SyreNixException, and returns the trace as a String.
  */
 String getStackTraceText( Throwable exc );
 /**
  * altMessage and title are both Strings, so swapping them still compiles; keep the message before
  * the title.
  */
 void showThrowableDialog( Component comp, Throwable exc, String altMessage, String title );

 /**
  * annotateThrowable and logThrowable use the same argument order: the throwable first, then the
  * annotation string.
  */
 void annotateThrowable( Throwable exc, String annotation );
 /**
  * Unlike logException, this method also takes an annotation string.
  */
 void logThrowable( Throwable exc, String annotation );


} // interface ErrorDialogs
