package com.syrenix.api;

import com.syrenix.api.dsm.DSMRegistry;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.template.Template;
import com.syrenix.api.util.ContextProvider;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * The runtime context of an application which processes templates:
 * configuration, data source registry, FlexQuery engine, generators,
 * template loading and the Template Designer.
 */
public abstract class TemplateContext
{
  /** Gets the properties (macros) of the configuration. */
  public abstract Properties getProperties();

  /** Gets path to DFH directory. */
  public abstract String getDfhPath();

  /** Gets path to default template storage directory. */
  public abstract String getTemplateDirectory();

  /** Gets path to default output directory. */
  public abstract String getOutputDirectory();

  /** Adds the specified configuration file(s). */
  public abstract void addConfigFile(String configFile);

  /** Adds the specified configuration files. */
  public abstract void addConfigFiles(Vector configFiles);

  /** Gets enumeration over added configuration files. */
  public abstract Enumeration allConfigFiles();

  public abstract void setDesignerConfigFile(String configFile);

  public abstract String getDesignerConfigFile();

  public abstract void setGeneratorConfigFile(String configFile);

  public abstract String getGeneratorConfigFile();

  /** Returns the registry of data source model types. */
  public abstract DSMRegistry getDsmRegistry();

  /** Returns the engine used to compile FlexQuery expressions. */
  public abstract QueryFactory getFlexQueryEngine();

  /** Same as {@link #getFlexQueryEngine()}. */
  public QueryFactory getQueryFactory() { return getFlexQueryEngine(); }

  /** Sets the class loader used to load application classes. */
  public abstract void setClassLoader(ClassLoader classLoader);

  /** Returns the class loader used to load application classes. */
  public abstract ClassLoader getClassLoader();

  /** Sets the handler that reports errors and messages. */
  public abstract void setErrorDialogs(MessageDisplay errorDialogs);

  /** Returns the handler that reports errors and messages. */
  public abstract MessageDisplay getErrorDialogs();

  /** Loads the template with the specified name. */
  public abstract Template loadTemplate(String templateName)
    throws SyreNixException, IOException;

  /** Loads the template referred by the URL. */
  public abstract Template loadTemplate(URL url)
    throws SyreNixException, IOException;

  /** Loads the template, first looking for it as a resource of the calling class. */
  public abstract Template loadTemplate(String templateName, Class callingClass)
    throws SyreNixException, IOException;

  /** Opens Template Designer. */
  public abstract void openDesigner();

  /** Opens Template Designer for the template. */
  public abstract void openDesigner(Template template);

  /** Opens Template Designer for the named template. */
  public abstract void openDesigner(String templateName)
    throws SyreNixException, IOException;

  /** Enables/disables Template Designer to be opened by the user. */
  public abstract void setDesignerEnabled(boolean enabled);

  /** Checks whether the Template Designer can be opened by the user. */
  public abstract boolean isDesignerEnabled();

  /** Associates a generator with a type of media. */
  public abstract void registerGenerator(Class mediaClass, Generator generator);

  /** Gets the generator registered for the media type or its nearest supertype. */
  public abstract Generator getGenerator(Class mediaClass);

  /** Sets the context returned instead of this one. */
  public abstract void setParentContext(ContextProvider parentContext);

  /** Returns the parent context, if set, or this context. */
  public abstract ContextProvider getContext();

  /** Creates the output format with the given name, or returns null for an unknown name. */
  public abstract OutputFormat createOutputFormat(String format);

  /** Gets the names of the available output formats. */
  public abstract String[] getFormatNames();
}
