/*
 * Holds the settings of an XML generation run in fields and loads them once from a property store,
 * keeping any field value already set and otherwise taking the stored value or an engine default.
 * saveSettings writes the fields back to the store. initialize must run first, because every later
 * method uses the store it creates. The option and parameter methods copy values between an output
 * format or template and the in-memory property sets, and the read variants also save them under
 * the "option." and "param." prefixes.
 */
package com.syrenix.xml;

import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.template.Template;
import com.syrenix.ui.SyreNixMain;
import com.syrenix.ui.Engine;
import com.syrenix.ui.ErrorReporter;
import com.syrenix.ui.FileUtil;
import com.syrenix.ui.StringUtils;
import com.syrenix.settings.PropertyStore;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
* Holds the settings of an XML generation run, loading them from
* and saving them to a property store.
*/
public class XmlGenerator extends SyreNixMain implements XmlSettings
{
  String configPath = null;
  Vector files = new Vector();
  String templatePath = null;
  String outputFormat = null;
  String outputDir = null;
  String outputFile = null;
  boolean launchViewer = false;
  boolean closeOnFinish = false;
  Properties params = new Properties();
  Properties options = new Properties();
  PropertyStore settings = null;

  XmlGenerator()
  {
    template = new ErrorReporter();
  }


  void initialize(Engine engine)
  {
    // Each later call returns here, so values loaded or set by the caller are never reloaded.
    if (settings != null)
      return;
    if (configPath == null)
      configPath = engine.getSchema();
    settings = new PropertyStore(ATTRIBUTE_DEFINITIONS, configPath);
    settings.load();
    if (files.isEmpty())
      FileUtil.splitQuotedArgs(files, settings.getValue("xml.files"));
    if (templatePath == null)
      this.templatePath = settings.getValue("xml.template");
    if (outputFormat == null)
      this.outputFormat = settings.getPlainValue("xml.outputFormat");
    if (this.outputDir == null)
      this.outputDir = settings.getValue("xml.outputDir");
    // An empty stored directory falls back to engine.getEncoding().
    if (this.outputDir.length() == 0)
      this.outputDir = engine.getEncoding();
    if (outputFile == null)
    {
      this.outputFile = settings.getFirstValue("xml.outputFile", true);
      // A stored output file is kept only if it was saved with the same template. For example, a
      // stored template a.xsl and a current template b.xsl leave outputFile empty.
      if (!settings.getValue("xml.template").equals(templatePath))
        this.outputFile = StringUtils.EMPTY;
    }
    if (!isKnownKey("xml.launchViewer"))
      this.launchViewer = settings.getBoolean("xml.launchViewer");
    // Unlike the other fields, closeOnFinish is always overwritten from the store.
    this.closeOnFinish = settings.getBoolean("xml.closeOnFinish");

    // copy the params and options

    Properties properties = settings.getProperties();
    Enumeration keys = properties.propertyNames();
    while (keys.hasMoreElements())
    {
      String key = (String) keys.nextElement();

      // A key such as "param.title" becomes the parameter "title". It is added only if absent, so
      // values the caller already set take precedence.
      if (key.startsWith("param."))
      {
        String name = key.substring("param.".length());
        if (!this.params.containsKey(name))
          this.params.setProperty(name, properties.getProperty(key));
      }
      else if (key.startsWith("option."))
      {
        String name = key.substring("option.".length());
        if (!this.options.containsKey(name))
          this.options.setProperty(name, properties.getProperty(key));
      }
    }
  }


  void saveSettings()
  {
    if (StringUtils.isNotBlank(templatePath))
    {
      // Plain file paths are saved as absolute paths, while URLs and resources are saved
      // unchanged.
      String path = FileUtil.isUrlOrResource(templatePath) ?
          templatePath : new File(templatePath).getAbsolutePath();
      this.settings.addValue("xml.template", path, 25);
    }
    this.settings.addValue("xml.files",
        FileUtil.joinArguments(this.files),
        25);
    this.settings.addValue("xml.outputDir",
        new File(this.outputDir).getAbsolutePath(),
        25);
    this.settings.addValue("xml.outputFile", this.outputFile, 25);
    this.settings.setValue("xml.outputFormat", this.outputFormat);
    this.settings.setBoolean("xml.launchViewer", this.launchViewer);
    this.settings.setBoolean("xml.closeOnFinish", this.closeOnFinish);
    this.settings.save();
  }

  // OUTPUT OPTIONS

  void writeOptions(OutputFormat format)
  {
    format.loadOptions(this.options, null, this.settings.getContext());
  }

  void readOptions(OutputFormat format)
  {
    format.storeOptions(this.options, null, this.settings.getContext());
    // Saving the options again under the "option." prefix lets the next initialize copy them back
    // into options.
    format.storeOptions(this.settings.getProperties(), "option.",
               this.settings.getContext());
    this.settings.save();
  }

  // TEMPLATE PARAMS

  void writeParams(Template tmpl)
  {
    tmpl.loadParams(this.params, null);
  }

  void readParams(Template tmpl)
  {
    tmpl.storeParams(this.params, null);
    // Saving the parameters under the "param." prefix lets the next initialize reload them into
    // params.
    tmpl.storeParams(this.settings.getProperties(), "param.");
    this.settings.save();
  }

}
