/*
 * Abstract engine API. A source is opened through one of the static factories and configured
 * through paired setters and getters for template path, output directory, encoding, document name,
 * language and schema. The engine is then used to load templates and generate a named document.
 * Errors from loading and generation surface as DSMException, TemplateException, IOException or
 * SyreNixException, while messages go to the ErrorReporter set on the engine and to the message
 * methods at the end. Template classes are also registered under integer keys, through which their
 * string and integer attributes are read back.
 */
package com.syrenix.api;

import com.syrenix.api.dsm.DSMConnector;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.generator.ValueFormatter;
import com.syrenix.api.template.Template;
import com.syrenix.api.template.TemplateException;
import com.syrenix.api.util.DocumentSettings;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

/**
 * Callers depend only on this abstract type; both static factories build the concrete
 * com.syrenix.ui.TemplateEngine.
 */
public abstract class SyreNixEngine
{
    /**
     * Passes a null first argument and the source string to the TemplateEngine constructor; any
     * IOException it raises reaches the caller unchanged.
     */
    public static SyreNixEngine openSource(String source) throws IOException
	{
	    return new com.syrenix.ui.TemplateEngine(null, source);
	}
	
    /**
     * Like openSource, but also hands props to the constructor.
     */
    public static SyreNixEngine openSourceWithProperties(String source, Properties props) throws IOException
	{
	    return new com.syrenix.ui.TemplateEngine(null, source, props);
	}
	
    public abstract Properties getProperties();
    public abstract void setClassLoader(ClassLoader cl);
    public abstract ClassLoader getClassLoader();
    
	public abstract void setTemplatePath(String path);
	public abstract String getRootDir();

	public abstract void setOutputDir(String outDir);
	public abstract String getOutputDir();

	public abstract void setEncoding(String encoding);
	public abstract String getEncoding();

	public abstract void setDocumentName(String docName);
	public abstract String getDocumentName();

	public abstract void setLanguage(String language);
	public abstract String getLanguage();
    public abstract void setSchema(String schema);
    public abstract String getSchema();
	
	public abstract DSMConnector getConnector();
	public abstract FlexQueryRunner getQueryRunner();
	
	public abstract void setErrorReporter(ErrorReporter errors);
	public abstract ErrorReporter getErrorReporter();

	/**
	 * Templates load by name, from a URL, or by name together with a Class; each form declares the
	 * same four checked exceptions.
	 */
	public abstract Template loadTemplate(String tmpName) 	throws	DSMException, TemplateException, IOException, SyreNixException;
	public abstract Template loadTemplateFromUrl(URL url) 	throws DSMException, TemplateException, IOException, SyreNixException;
	public abstract Template loadTemplateForClass(String tmpName, Class cls) throws DSMException, TemplateException, IOException, SyreNixException;
	public abstract void reset() 	throws DSMException;

	public abstract void addTemplate(Template tmp);
	/**
	 * generate takes the document name directly, alongside the stored name from setDocumentName.
	 */
	public abstract void generate(String docName) throws DSMException, TemplateException, IOException, SyreNixException;

	public abstract void setDebug(boolean inp);
	public abstract boolean isDebug();	
	
	/**
	 * Formatters are registered per class, paired with getFormatter(Class).
	 */
	public abstract void setFormatter(Class defaultForClass, ValueFormatter formatter);	
	public abstract ValueFormatter getFormatter(Class forClass);

	public abstract void setSettings(DocumentSettings settings);
	public abstract DocumentSettings getSettings();	

	public abstract OutputFormat getOutputFormat(String name);
	public abstract String[] getFormatNames();	

	/**
	 * Returns the QueryFactory that compiles the FlexQuery expressions of the templates.
	 */
	public abstract com.syrenix.api.flexquery.QueryFactory getImageProvider();

	/**
	 * The properties read from generator.properties, which the dialogs use.
	 */
	public abstract com.syrenix.ui.ButtonFactory getGeneratorProperties();

	public abstract com.syrenix.api.dsm.DSMRegistry getDSMRegistry();
	public abstract MessageDisplay getMessageDisplay();
	public abstract com.syrenix.api.util.UrlProcessor getFormatter();

	/**
	 * DSM type entries, keyed by the hash that registerTemplateName returns; the root entry has
	 * its own accessors.
	 */
	public abstract int registerTemplateName(String templateClass, com.syrenix.element.DocTemplate callingTemplate);
	public abstract String getStringAttribute(int key, int attr);
	public abstract String getRootStringAttribute(int attr);
	public abstract int getRootFlag();
	public abstract int getAttribute(int key);
	public abstract void ensureRoot();

	public abstract void showMessages(java.awt.Component anchor, boolean reset, boolean modal);
	public abstract void flushMessages();
	/**
	 * Message text for one template class, or for the root entry in appendRootMessage, is appended
	 * to the caller's StringBuffer rather than returned.
	 */
	public abstract void appendMessageBlock(StringBuffer buf, String templateClass, boolean indent);
	public abstract void appendRootMessage(StringBuffer buf, boolean indent);
}
