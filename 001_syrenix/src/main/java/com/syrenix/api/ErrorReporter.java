package com.syrenix.api;

import com.syrenix.api.generator.GeneratorException;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

/**
 * Sink for errors, warnings and log lines; the engine holds one through setErrorReporter. A
 * SyreNixException passed to showFailure or formatMessage already carries its own title and nested
 * message lines.
 */
public interface ErrorReporter
{
	public File getLogFile();
	public void setDebugMode(boolean inp);
	
	public void setParentWindow(Component win);
	
	public void showErrorTitle(String title);
	
	public void	clearMessages	();
	public void	setMainClassName		(String inp);
	public void	showMessages	(String[] inp);	
	public void	logMessage      (String inp);
	public void	logWarning	    (String inp);	
	public void logException	(Throwable e);
	public void	showMessage     (String inp);
	public void	showException   (Throwable inp);	
	public int  getErrorCount	();	
	public void	showDialog		();
	public boolean isFatal      (GeneratorException ex);
    public void showFailure     (Component c, SyreNixException ex, String prefix);
    public void showFailureDetails(Component parent, SyreNixException ex);
    public String formatMessage(String prefix, SyreNixException ex);
    public String describeException(Throwable ex);	    
    public void showMessageAt   (Component c, String msg);
    public void showExceptionAt (Component c, Throwable ex);

	public void	 clearLog  ();
    public IOException getLastError();

}
