package com.syrenix.api.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.template.Template;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * This interface represents a generator.
 */

public interface Generator
{
  /**
   * Generators come from OutputFormat.createGenerator and report their format through
   * getOutputFormat.
   */
  public static final Class CLASS = Generator.class;

  /** returns the name of this generator */
  public String getName();

  /** returns version of this generator */
  public String getVersion();

  /** returns the output format handled by this generator */
  public OutputFormat getOutputFormat();

  // ---- Methods used for producing documents ----------------------

  public void generateTo(String outputFile)
      throws SyreNixException, IOException;

  public void loadTemplate(URL templateURL) throws SyreNixException, IOException;

  public void setProperty(String name, Class type)
      throws SyreNixException, IOException;

  /** returns the template of this Generator */

  public Template getTemplate();

  /** sets the progress indicator of this Generator */

  public void setProgressIndicator(ProgressIndicator progressIndicator);

  /** returns the progress indicator of this Generator */

  public ProgressIndicator getProgressIndicator();

  public void reset();

  // -------------- Utility methods -----------------

  public File[] findFiles(String templatePath, String templateFile,
      String templateData, DSMElement outputPath);

  public File[] findFilesIn(File basePath, String namePattern);

  //------------- File-oriented methods ---------------

  public File generate(DSM dsm, DSMElement element, String outputDirectory, String simpleFileName, String addedDocExtension, String overrideSuffix) throws GeneratorException, DSMException;

  /**
   * The generate overloads differ in whether the output is named by a String or a File, and in the
   * optional name, extension and suffix arguments. All of them return a File and may fail with
   * GeneratorException or DSMException.
   */
  public File generate(DSM dsm, DSMElement element, String outputFile, String simpleFileName) throws GeneratorException, DSMException;

  public File generate(DSM dsm, DSMElement element, String outputFile) throws GeneratorException, DSMException;

  public File generate(DSM dsm, DSMElement element, File outputFile, String simpleFileName, String addedDocExtension) throws GeneratorException, DSMException;

  public File generate(DSM dsm, DSMElement element, File outputFile) throws GeneratorException, DSMException;

  public int getOutputCount();

  public boolean isRunning();
}
