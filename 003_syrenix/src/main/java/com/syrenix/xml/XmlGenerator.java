package com.syrenix.xml;

import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.template.TemplateValues;
import com.syrenix.api.util.MultiValueProperties;
import com.syrenix.engine.DefaultOutputHandler;
import com.syrenix.engine.FileUtils;
import com.syrenix.ui.SyreNixMain;
import com.syrenix.ui.StringUtils;
import com.syrenix.engine.TemplateManager;
import com.syrenix.option.PropertyFile;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
   A class that holds and manages the generator's persistence properties.
******************************************************************************/

public class XmlGenerator extends SyreNixMain implements XmlGeneratorConstants
{
  String baseName   = null;
/**
   A list - <code>Vector</code> of <code>String</code> paths/URLs naming the
   input xml files.
*/
  Vector files            = new Vector();

/**
   An array of <code>String</code> paths/URLs naming the catalog files.
*/
  String[] catalogs     = null;
/**
   A <code>String</code> path/URL naming the template file to process the xml.
*/
  String template       = null;
/**
   A <code>String</code> naming the output format.
*/
  String outputFormat   = null;

/**
   A <code>String</code> path naming the directory where the result of the
   current generation should be saved.
*/
  String outputDir      = null;
  String outputFile     = null;
/**
   If <code>true</code> a generated file should be automatically launched in
   an associated viewer.
*/
  boolean launchViewer      = false;
  boolean closeOnFinish     = false;

  MultiValueProperties params     = new MultiValueProperties();
  MultiValueProperties options    = new MultiValueProperties();

  PropertyFile settings = null;

/**
   Reports errors and warnings, on the console or in dialogs, and writes the
   error log; the template manager reports through it too.
*/
  DefaultOutputHandler outputHandler = null;

  XmlGenerator()
  {
    outputHandler  = new DefaultOutputHandler();
  }

/**
   Loads generator settings that are found in a file or a resource with the
   XML Generator configuration. Some settings that are not found
   there, are extracted from the template manager.
   @param ctxt a <code>TemplateManager</code> that supplies the default
     configuration file and output directory.
*/
  void loadSettings(com.syrenix.api.SyreNixEngine ctxt)
  {
    // This runs only once; later calls return at once because settings is already set.
    if (settings != null)  return;

  // If baseName (file/resource) is not specified use one from the context
    if (baseName == null)
      baseName  = ctxt.getSchema();

  // Read settings from the file/resource
    settings  = new PropertyFile(optionDefinitions, baseName);
    settings.load();
  // Fill in the values not already set from the stored settings:
    if (files.isEmpty())
      FileUtils.tokenizeQuoted(files, settings.getFirstValue("xml.files"));

    if (catalogs == null) {
      String s  = settings.getString("xml.catalogs");
      if (StringUtils.isNotBlank(s))
        catalogs = FileUtils.splitQuoted(s);
    }

    if (template == null)
      template  = settings.getFirstValue("xml.template");

    if (outputFormat == null)
      outputFormat  = settings.getString("xml.outputFormat");

  // Assign an output directory:
    if (outputDir == null)
      outputDir = settings.getFirstValue("xml.outputDir");

    // An empty stored directory falls back to the template manager's output directory.
    if (outputDir.length() == 0)
      outputDir = ctxt.getEncoding();

    if (outputFile == null) {
      outputFile  = settings.getFirstValue("xml.outputFile", true);
    //If the template differs from the one in the settings, reset the output
    //file name
      if (!settings.getFirstValue("xml.template").equals(template))
        outputFile  = StringUtils.EMPTY;
    }

  // Check if to launch the viewer is specified
    if (!isKnownKey("-launchviewer"))
      launchViewer  = settings.getBoolean("xml.launchViewer");

    closeOnFinish = settings.getBoolean("xml.closeOnFinish");

  // Read user named parameters and options (from settings)
    MultiValueProperties props  = settings.getProperties();

    for (Enumeration e = props.propertyNames(); e.hasMoreElements(); ) {
      String pname  = (String)e.nextElement();

      // "param." keys keep their prefix in params. "option." keys lose it, for example
      // "option.foo" becomes "foo". Existing entries are not overwritten.
      if (pname.startsWith("param.")) {
        if (!params.containsKey(pname)) {
          params.setValue(pname, props.getRaw(pname));
        }
      }
      else if (pname.startsWith("option.")) {
        String oname  = pname.substring("option.".length());
        if (!options.containsKey(oname)) {
          options.setValue(oname, props.getRaw(pname));
        }
      }
    }
  }

/**
   Saves generator settings to a file with the XML Generator configuration.
*/
  void saveSettings()
  {
    // loadSettings must have run first, since settings is used unchecked. An empty template leaves
    // the stored one unchanged; a URL or resource is stored as given.
    if (StringUtils.isNotBlank(template)) {
    // store file name in long format
      settings.setValueText("xml.template",
        FileUtils.isUrlOrResource(template) ? template :
          (new File(template)).getAbsolutePath(), 25);
    }
    settings.setValueText("xml.files", FileUtils.joinQuoted(files), 25);

    settings.setValue("xml.catalogs", FileUtils.joinQuoted(catalogs));
    settings.setValueText("xml.outputDir", (new File(outputDir)).getAbsolutePath(),
      25);

    settings.setValueText("xml.outputFile", outputFile, 25);
    settings.setValue("xml.outputFormat", outputFormat);
    settings.setValue("xml.launchViewer", launchViewer);
    settings.setValue("xml.closeOnFinish", closeOnFinish);

    settings.save();
  }

/**
   Passes the generator options to the output format.
   @param op the <code>OutputFormat</code> instance.
*/
  void applyOptions(OutputFormat op)
  {
    op.writeDocument(options, null, settings.getPrefix());
  }

/**
   Stores the options of the output format in the generator options and
   settings, then saves the settings.
   @param op the <code>OutputFormat</code> instance.
*/
  void applyAllOptions(OutputFormat op)
  {
    // Options are stored twice: without a prefix in options, and with the "option." prefix in the
    // settings. This matches the mapping loadSettings reads back.
    op.writeIncluded(options, null, settings.getPrefix());
    op.writeIncluded(settings.getProperties(), "option.", settings.getPrefix());
    settings.save();
  }

/**
   Transfers the user defined parameters between the generator and the
   template variables.
   @param op the <code>TemplateValues</code> instance.
*/
  void readParams(TemplateValues op)
  {
    op.exportProperties(params, "param.");
  }

/**
   Transfers the user defined parameters and the settings' parameters
   between the generator and the template variables, then saves the settings.
*/
  void writeParams(TemplateValues op)
  {
    op.importProperties(params, "param.");
    op.importProperties(settings.getProperties(), "param.");
    settings.save();
  }
}
