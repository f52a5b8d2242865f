package com.syrenix.api;

import com.syrenix.engine.TemplateManager;
import com.syrenix.api.dsm.DSMRegistry;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.generator.FormatDescriptor;
import com.syrenix.api.template.Template;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 *  The runtime context for SyreNix generation engine.
 *
 */
public abstract class SyrenixContext {

	
	/**
	* Creates a new <code>SyrenixContext</code> with the specified “base” path.
	* @return <code>SyrenixContext</code> object ready for use.
	*/
	public static SyrenixContext open(String basePath) throws IOException{
	   // The concrete context is always a TemplateManager, built with null as its first argument
	   // and the given base path. Any IOException from that construction reaches the caller, and
	   // the return type exposes only the SyrenixContext API.
	   return new TemplateManager(null, basePath);
	}

	/**
	* Creates a new <code>SyrenixContext</code> with the specified “base” path and the properties hashtable.
	*/
	public static SyrenixContext openWithProperties(String basePath, java.util.Properties props) throws IOException{
	   // Same as open, but also hands the Properties table to the TemplateManager constructor.
	   return new TemplateManager(null, basePath, props);
	}
	
//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

	/** Gets the attached instance of the <code>Properties</code>.
    */
	abstract public Properties  getProperties();

	/**
	* Gets the name of the engine
	*/
	abstract public String  getName();

	/**
	* Gets the version of the engine
	*/
	abstract public String  getVersion();

	/**
	* Returns the current "base" path.
	*/
	abstract public String  getBasePath();

	/**
	* Sets the current "base" path.
	* @param basePath String with the "base" path.
	*/
	abstract public void  setBasePath(String basePath);

	/**
	* Sets the template search path as a list of additional directories.
	* @param searchPaths List of the search paths.
	*/
	abstract public void  setSearchPaths(Vector searchPaths);

	/** 
     * Gets the template search path as a list of additional directories.
	 *
	 * @return Enumeration list of the search paths.
	*/
	abstract public Enumeration    getSearchPaths();
	
	/**
	* Sets the current locale to be used by SyreNix/API.
	* @param lang String specifying the locale name.
	*/
	abstract public void  setLocale(String lang);

	/**
	* Returns the current locale that is set for SyreNix/API processing.
	*/
	abstract public String  getLocale();

	/**
	* Sets the document output directory to use by default.
    */
	abstract public void  setOutputPath(String outputDir);

	/**
	* Gets the document output directory set by default.
	*/
	abstract public String  getOutputPath();

	/**
	* Sets the ClassLoader used to load the application classes at runtime.
	* @param theClassLoader Custom class loader to use.
	*/
	abstract public void  setClassLoader(ClassLoader theClassLoader);

	/**
	* Returns the ClassLoader used to load the application classes at runtime.
	*/
	abstract public ClassLoader  getClassLoader();

	/**
	* Returns the data model registry.
	* @return DSMRegistry instance.
	*/
	abstract public DSMRegistry  getDataModel();

	/**
	* Returns the context used for FlexQuery expressions evaluation.
	*/
	abstract public com.syrenix.api.flexquery.FunctionRegistry  getQueryContext();

	/**
	* Sets a user interface implementation for SyreNix/API engine.
	* @param ui The user interface implementation that would be used by SyreNix/API .
	* @see UserInterface
	*/
	abstract public void  setUserInterface(UserInterface ui);

	/**
	* Returns an interface implementation to use for user interaction.
	* @return <code>UserInterface</code> implementation that would be used by SyreNix/API .
	* @see UserInterface
	*/
	abstract public UserInterface  getUserInterface();

	//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    /**
	* Loads the template specified by <code>templatePath</code>.
	*
	* @param templatePath - Path to the template.
	* @exception SyreNixException
	* @exception IOException
	*/
	abstract public Template  loadTemplate(String templatePath) throws SyreNixException, IOException;

	/**
	* Loads the template referred by <code>URL</code>.
	*
	* @param url - <code>URL</code> of the template.
	* @exception SyreNixException
	* @exception IOException
	*/
	abstract public Template  loadTemplateFromUrl(URL url) throws SyreNixException, IOException;

	/**
	* Loads the template from a resource.
	*
	* @param resourceName Resource name of the template file.
	* @param cls Class defining a base path for resource search.
	*
	* @exception SyreNixException
	* @exception IOException
	*/
	abstract public Template  loadTemplateFromResource(String resourceName, Class cls) throws SyreNixException, IOException;

	/**
	* Clears the in-memory compiled template cache.
	*/
	abstract public void  clearTemplates();

	/**
	* Adds a compiled template to the in-memory cache.
	*
	* @param template <code>Template</code> to add to the in-memory cache
	*/
	abstract public void  addTemplate(Template template);

	  /**
       * Compiles the template specified by <code>templatePath</code>.
	   *
	   * @param templatePath - Path to a single template file.
       *
	   * @exception SyreNixException
	   * @exception IOException
	   */
	  abstract public void compileTemplate(String templatePath)  throws SyreNixException, IOException;

	//==========================  DSM MANAGEMENT ============================

	/**
	* Sets the “strict” mode for mapping template variables to data elements.
    *
	* @param flag Boolean value indicating if "strict" mode must be set.
   */
	abstract public void setStrict(boolean flag);	

    /**
	* Specifies if “strict” mode is currently set for mapping template variables to data elements.
    *
    * @return boolean indicating if "strict" mode is set or not,
    */
	abstract public boolean isStrict();

//===========================  Format Registry ===========================

 /**
  * Specifies a <code>FormatDescriptor</code> for the specified output format class.
  * @param format Class implementing <code>OutputFormat</code> interface.
  * @param descr  <code>FormatDescriptor</code> object describing the format.
  */
  abstract	public void registerFormat(Class format, FormatDescriptor descr);

 /**
  * Returns a <code>FormatDescriptor</code> object by the specified output format class.
  * @param format Class implementing <code>OutputFormat</code> interface.
  * @return FormatDescriptor  <code>FormatDescriptor</code> object describing the format.
  */
  abstract	public FormatDescriptor getFormat(Class format);

//============================  Document Options

  /**
  * Sets the document options for the context.
  *
  * @param options - <code>LinkOpener</code>
  */
  abstract public void setDocumentOptions(com.syrenix.api.util.LinkOpener options);

  /**
  * Returns the document options of the context.
  *
  * @return <code>LinkOpener</code>
  */
  abstract public com.syrenix.api.util.LinkOpener getDocumentOptions();

  /**
  * Gets the <code>OutputFormat</code> by name.
  * @param name String name of the format.
  *
  * @see OutputFormat
  */
  abstract public OutputFormat getOutputFormat(String name);

  /**
  * Gets the list of names of available output formats.
  *
  * @see OutputFormat
  */
  abstract public String[] getSupportedFormats();
  
}
