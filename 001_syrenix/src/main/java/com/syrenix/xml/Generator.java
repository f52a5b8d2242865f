/*
 * Serves as the command-line entry point: it parses arguments, including @file argument lists,
 * into generator settings, then either opens a dialog or runs generation directly. The direct path
 * builds an Engine through createConfig and checks the template, the input files and the output
 * format. It then creates the format's generator, loads the template, generates from a DSM built
 * over the input files, and prints a summary. run reports success as a boolean, which main turns
 * into exit code 0 or 1.
 */
package com.syrenix.xml;

import com.syrenix.api.generator.OutputFormat;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.SyreNixMain;
import com.syrenix.ui.Engine;
import com.syrenix.ui.FileUtil;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.SwingUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class Generator extends XmlGenerator
{
  private String syrenixConfigFile = null;
  private String xmlConfigFile = null;
  /**
   * Cleared by -quiet, or by the third -nodialog value. It controls the informational messages and
   * the generation state's verbosity.
   */
  private boolean verbose = true;
  /**
   * True by default, so without -nodialog, run opens the dialog instead of generating.
   */
  private boolean dialogEnabled = true;
  /**
   * Created on the first macro option; otherwise it stays null and is passed to the Engine as
   * null.
   */
  private Properties macros = null;
  
  private void parseArgs(SyreNixMain.ArgumentReader rdr, boolean options) throws Exception
  {
    String optionName;
    String optionName2;
    String prefix;
    
    while(rdr.hasMoreArguments())
    {
      optionName = rdr.nextArgument();
      optionName2 = optionName.toLowerCase();

      if(isSameName(optionName, "-errlog"))
        template.setErrorLogFile(rdr.nextValue());
      else if(isSameName(optionName, "-docflexconfig"))
        syrenixConfigFile = rdr.nextValue();
      else if(isSameName(optionName, "-xmlconfig"))
        xmlConfigFile = rdr.nextValue();
      else if(isSameName(optionName, "-config"))
        configPath = rdr.nextValue();
      else if(isSameName(optionName, "-format"))
        outputFormat = rdr.nextValue().toUpperCase();
      else if(isSameName(optionName, "-template"))
        templatePath = rdr.nextValue();
      else if(isSameName(optionName, "-d"))
        outputDir = rdr.nextValue();
      else if(isSameName(optionName, "-f"))
        outputFile = rdr.nextValue();
      else if(matchesOptionWithValue(optionName, "-launchviewer"))
      {
        launchViewer = isValidBooleanValue(optionName, "-launchviewer");
        addKnownKey("-launchviewer");
      }
      else if(matchesOptionWithValue(optionName, "-quiet"))
      {
        verbose = !isValidBooleanValue(optionName, "-quiet");
      }
      else if(matchesOptionWithValue(optionName, "-nodialog"))
      {
        // The index into BOOLEAN_VALUES picks the mode, and index 2 also silences output. Any
        // other index leaves dialogEnabled unchanged but still passes it to the template.
        switch(indexOfValue(optionName, "-nodialog", BOOLEAN_VALUES))
        {
        case 0:
          dialogEnabled = false;
          break;
        case 1:
          dialogEnabled = true;
          break;
        case 2:
          dialogEnabled = false;
          verbose = false;
        }

        template.setDialogsEnabled(dialogEnabled);
      }
      else if((prefix = StringUtils.matchingPrefix(optionName, PARAM_OPTIONS)) != null)
      {
        // Each prefix-matched option family stores its name/value pair into params, options2 or
        // macros. A pair that parseProperty rejects aborts parsing.
        if(!parseProperty(optionName, prefix, params))
          throw new Exception("Invalid parameter option: " + optionName);
      }
      else if((prefix = StringUtils.matchingPrefix(optionName, OUTPUT_OPTIONS)) != null)
      {
        if(!parseProperty(optionName, prefix, options2))
          throw new Exception("Invalid output option: " + optionName);
      }
      else if((prefix = StringUtils.matchingPrefix(optionName, MACRO_OPTIONS)) != null)
      {
        if(macros == null)
          macros = new Properties();
        if(!parseProperty(optionName, prefix, macros))
          throw new Exception("Invalid macro option: " + optionName);
      }
      else if(optionName.startsWith("@"))
      {
        if(options)
        {
          optionName = optionName.substring(1);
          // A bare '@' becomes a placeholder name, which is what any resulting not-found or read
          // error message shows.
          if(optionName.length() == 0)
            optionName = "???";

          try
          {
            parseArgs(new SyreNixMain.ArgumentReader(optionName), false);
          }
          catch(FileNotFoundException e)
          {
            throw new Exception(StringUtils.format("Can't find argument file \"%1%\".", optionName));
          }
          catch(IOException e)
          {
            throw new Exception(StringUtils.format(
              "Can't read argument file \"%1%\": %2%", optionName, e.getMessage()));
          }
        }
      }
      else if(isOption(optionName))
      {
        optionName = StringUtils.format("Unknown option name '%1%'", optionName);

        if(options)
          printMessage(optionName);
        else
          throw new Exception(optionName);
      }
      else
        files.add(optionName);
    }
  }

  /**
   * An empty message prints a bare blank line without the "[SyreNix]" prefix.
   */
  private void printInfo(String message)
  {
    if(message.length() == 0)
      System.out.println();
    else
      System.out.println(StringUtils.format("[SyreNix] %1%", message));
  }

  private void printError(String message)
  {
    FileUtil.printLinesFiltered(System.err, message, "[SyreNix] %1%", false);
  }

  private void printMessage(String message)
  {
    System.out.println(StringUtils.format("[SyreNix] %1%", message));
  }

  /**
   * Builds the Engine from the template, the config file and the macros, names the XML types
   * config, and runs XmlSupport.generateXml before initialize. A -config path given on the command
   * line wins over the engine's schema. Both callers reach this only after parseArgs, so the
   * option fields are already set.
   */
  private Engine createConfig() throws IOException
  {
    Engine engine = new Engine(template, syrenixConfigFile, macros);
    engine.setDocumentName(xmlConfigFile);
    XmlSupport.generateXml(engine);

    if(configPath == null)
      configPath = engine.getSchema();
    if(verbose)
      printInfo("Using defaults from: " + configPath);

    initialize(engine);

    return engine;
  }
  
  /**
   * Returns true once the dialog is shown. An IOException is printed to stderr and any other
   * failure goes to template.showError; both return false.
   */
  private boolean showDialog()
  {
    try
    {
      Engine engine = createConfig();
      GeneratorDialog dialog = new GeneratorDialog(engine, this);
      dialog.show();

      return true;
    }
    catch(IOException e)
    {
      printError(e.toString());
    }
    catch(java.lang.Throwable e)
    {
      template.showError(e);
    }
    
    return false;
  }
  
  /**
   * Arguments must be parsed before dialogEnabled is consulted and before createConfig reads the
   * config options. A parsing error is printed and returns false before any Engine is built.
   */
  private boolean run(String[] args)
  {
    System.out.println(getVersionString());
    System.out.println("(C) Copyright 2002-2007 Example Software,\nSample Labs. All rights reserved.");

    template.setMainClassName(getClass().getName());
    template.setCommandLine(args);
    
    try
    {
      parseArgs(new SyreNixMain.ArgumentReader(args), true);
    }
    catch(Exception e)
    {
      printError(e.getMessage());
      return false;
    }
    
    if(dialogEnabled)
      return showDialog();
    
    SwingUtils.disableHeadless();

    try
    {
      Engine engine = createConfig(); 

      // These checks run after createConfig, so a config failure is reported before a missing
      // template or an empty input list.
      if(StringUtils.isBlank(templatePath))
      {
        printError("No template file specified");
        return false;
      }
      if(files.isEmpty())
      {
        printError("No XML file(s) specified");
        return false;
      }
      
      // The -format value was upper-cased during parsing; a name the engine doesn't know stops the
      // run.
      OutputFormat format = engine.getOutputFormat(outputFormat); 
      if(format == null)
      {
        printError(StringUtils.format("Unknown format name '%1%'", outputFormat));
        return false;
      }
          
      // Output options are applied to the format before a generator is created from it.
      writeOptions(format);

      com.syrenix.api.generator.Generator generator = format.createGenerator();

      // The start time is taken before template loading, so the elapsed time covers both loading
      // and generation.
      long time = System.currentTimeMillis();
      // Routes generator messages to stdout with the same prefix, and reports the verbose flag set
      // during parsing.
      generator.setGenerationState(new com.syrenix.api.generator.GenerationState()
      {
        public boolean isVerbose()
        {
          return verbose;
        }
        
        protected void showMessage(String message)
        {
          System.out.println(StringUtils.format("[SyreNix] %1%", message));
        }
      });
      generator.loadTemplate(templatePath, getClass());
      // Template parameters are filled from the params collected by parseArgs, which is only
      // possible once the template is loaded.
      writeParams(generator.getTemplate().getParams());

      if(verbose)
      {
        printInfo("Template file: " + generator.getTemplate().getFileName()); 
        printInfo("XML types config: " + engine.getDocumentName()); 
        printInfo("Output format: " + format.getName());

        // The files are computed here only for display: element 0 is printed as the output file
        // and element 1 as the associated files directory.
        File[] out = generator.getOutputFiles(outputDir, outputFile, null, null);

        printInfo("Output file: " + out[0].getAbsoluteFile());
        printInfo("Associated files directory: " + out[1].getAbsoluteFile());
      }

      // The template's DSM driver builds the model over all input files, using the generator's
      // listener. A null result skips the viewer step below.
      File output = generator.generate(
        generator.getTemplate().getDSMDriver().createDSM(files.toArray(), generator.getListener()), 
        null, outputDir, outputFile); 

      // Any warnings replace the success message with GENERATION COMPLETE followed by the warning
      // summary.
      if(template.getWarningCount() > 0)
      {
        printInfo("GENERATION COMPLETE");
        template.printWarningSummary();
      }
      else
        printInfo("GENERATION SUCCESSFUL");

      printInfo(StringUtils.format("%1% document(s) generated", String.valueOf(generator.getDocumentCount())));
      // Elapsed milliseconds are divided by 1000 and rounded to one decimal; for example, 12345 ms
      // gives 12.3 seconds.
      printInfo(StringUtils.format("Elapsed time: %1% seconds",
        StringUtils.doubleToString(
          ArrayUtil.roundTo((System.currentTimeMillis() - time) / 1000.0, 1))));

      if(launchViewer && output != null)
      {
        // A viewer failure is only reported, and the run still returns true.
        try
        {
          engine.getSettings().openDocument(output.toURL(), format.getViewerType());
        }
        catch(Exception e)
        {
          printError(
            new StringBuffer("Cannot open document viewer:\n").append(e.toString()).toString());
        }
      }
      
      return true;
    }
    catch(IOException e)
    {
      printError(e.getMessage());
    }
    catch(java.lang.Throwable e)
    {
      // Any non-IO failure is logged through the template and summarised. Both catch paths fall
      // through to return false.
      template.logError(e);
      printInfo("GENERATION FAILED");
      template.printErrorSummary();
    }

    return false;
  }
  
  public static void main(String[] args)
  {
    Generator generator = new Generator();
    // Exit status is 0 on success and 1 on any failure, including rejected arguments.
    System.exit(generator.run(args) ? 0 : 1);
  }
}
