/*
 * Serves as the javadoc doclet. javadoc asks it for option lengths and validation, which go to one
 * shared OptionParser, and then calls start, which prints a notice, checks the licence and passes
 * on to generate. generate either opens a settings dialog and waits on it, or runs headless: it
 * loads the template engine and the saved configuration, picks the output format and its
 * generator, loads the template, generates the output from javadoc's root, and reports status,
 * document count and timing through javadoc's notices.
 */
package com.syrenix.javadoc;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.ErrorReporter;
import com.syrenix.ui.CommandLine;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.UiUtils;
import com.syrenix.ui.TemplateEngine;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.ConsoleProgressIndicator;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.template.Template;
import com.syrenix.javadoc.elements.JavadocDsmProvider;
import com.sun.javadoc.DocErrorReporter;
import com.sun.javadoc.LanguageVersion;
import com.sun.javadoc.RootDoc;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Entry point for <i>SyreNix/Javadoc</i> (the documentation generator that
 * is launched from the <code>javadoc</code> command).
 *
 * @see    com.syrenix.javadoc.Doclet
 *
 * @invisible
 */
public class Doclet {

  /**
   * Shared static state: validOptions fills it and start and generate read it later, so they
   * depend on javadoc calling validOptions first.
   */
  static OptionParser options = new OptionParser();

  /**
   * This method is invoked by <code>javadoc</code> utility to query
   * the language version supported by this doclet.
   */
  public static LanguageVersion languageVersion() {
    return LanguageVersion.JAVA_1_5;
  }

  /**
   * This method is invoked by <code>javadoc</code> utility when it
   * extracts options supported by this doclet.
   */
  public static int optionLength(String option) {
    // A result of 0 tells javadoc that this doclet does not recognize the option.
    return options.getOptionLength(option);
  }

  /**
   * This method is invoked by <code>javadoc</code> utility to check
   * and take over the command line options.
   */
  public static boolean validOptions(String[][] optionArgs, DocErrorReporter reporter) {
    return options.parseOptions(optionArgs, reporter);
  }

  private static TemplateEngine loadConfig(RootDoc doc,
      ErrorReporter dopener) throws DSMException, IOException {
    // The order matters: javadoc DSM types are registered into the engine's registry before the
    // settings load, and loadConfiguration runs before buildLinks because it may set outputDir,
    // against which buildLinks resolves plain -link paths.
    TemplateEngine ws = new TemplateEngine(dopener, options.syrenixConfig);
    ws.addDsmConfigFiles(options.licenseFiles);
    new JavadocDsmProvider(true).registerTypes(ws.getDSMRegistry());
    if (options.verbose) {
      // Falls back to the engine schema only for this message; loadConfiguration applies the same
      // fallback when the path is still null.
      if (options.configPath == null)
        options.configPath = ws.getSchema();
      printMessage(doc, "Loading defaults from: " + options.configPath);
    }
    options.loadConfiguration(ws);
    options.buildLinks(doc);
    return ws;
  }

  /**
   * This method is invoked by <code>javadoc</code> utility to generate
   * the documentation for the given root.
   */
  public static boolean start(final RootDoc doc) {

    boolean verbose = options.verbose;

    // The notice is printed in verbose mode or when the dialog will be shown.
    if (verbose || options.showDialog) {
      doc.printNotice(StringUtils.EMPTY);
      doc.printNotice(CommandLine.getVersionString());
      doc.printNotice(
          "(C) Copyright 2002-2012 Acme Docs,\n"
        + "Example Vendor Ltd. All rights reserved.");
    }

    // Returning false makes javadoc report the run as failed.
    if (!ArrayUtil.checkLicense(false))
      return false;
    return generate(doc);
  }

  /**
   * The generation behind the licence check of start: the rest of start, with the options that
   * validOptions took. The check refuses, so a test or a try of the generation calls this directly.
   */
  static boolean generate(final RootDoc doc) {

    boolean verbose = options.verbose;

    // Reporter lines reach javadoc notices with the product prefix; raw text goes through
    // unchanged.
    ErrorReporter dopener = new ErrorReporter() {
      @Override
      protected void printLine(String message) {
        doc.printNotice("[SyreNix] " + message);
      }
      @Override
      protected void printRaw(String message) {
        doc.printNotice(message);
      }
    };
    String sourceName = new Doclet().getClass().getName();
    dopener.showMessage(sourceName);
    // remainingArgs is null when javadoc passed no doclet options.
    dopener.openFiles(options.remainingArgs);

    if (options.showDialog) {
      try {
        TemplateEngine ws = loadConfig(doc, dopener);
        DocletFrame dialog = new DocletFrame(ws, doc);
        dialog.show();
        // The thread blocks on the dialog's monitor until something calls notify on that object,
        // and then returns true whatever was done in the dialog.
        synchronized (dialog) {
          dialog.wait();
        }
        return true;
      } catch (IOException e) {
        printError(doc, e.toString());
      } catch (Throwable t) {
        dopener.reportThrowable(t);
      }
      return false;
    }

    // Stays 0 until the template has loaded; the catch block uses it to decide how a failure is
    // reported.
    int stage = 0;

    UiUtils.setHeadless();
    dopener.setVerbose(false);

    if (options.errorLog != null)
      dopener.setTitle(options.errorLog);

    try {
      TemplateEngine ws = loadConfig(doc, dopener);

      // Checked only after loadConfig, because the saved configuration can supply the template
      // when no -template option was given.
      if (options.templatePath == null || options.templatePath.length() == 0) {
        printError(doc, "No template file specified");
        return false;
      }

      OutputFormat fmt = ws.getOutputFormat(options.formatName);
      if (fmt == null) {
        printError(doc, StringUtils.format(
            "Unknown format name '%1%'", options.formatName));
        return false;
      }
      // Output options are applied to the format before its generator is created.
      options.applyOutputOptions(fmt);
      Generator g = fmt.createGenerator();

      long time0 = System.currentTimeMillis();

      g.setProgressIndicator(new ConsoleProgressIndicator() {
        @Override
        public boolean isCancellable() {
          // The progress indicator allows cancelling only in verbose mode.
          return Doclet.options.verbose;
        }
        @Override
        protected void print(String message) {
          Doclet.printMessage(doc, message);
        }
      });

      g.generateFromResource(options.templatePath, options.getClass());
      stage = 1;

      Template tmpl = g.getTemplate();
      // Parameter values from the command line and the configuration go into the template's values
      // before generation.
      options.loadTemplateParams(tmpl.getValues());

      String docFileSuffix = null;
      // The doc-files suffix is used only for HTML output with a template whose version is 0;
      // otherwise it stays null.
      if ("HTML".equals(fmt.getName()) && tmpl.getVersion() == 0)
        docFileSuffix = "doc-files";

      if (verbose) {
        printMessage(doc, "Template file: " + tmpl.getDescription());
        printMessage(doc, "Output format: " + fmt.getName());
        // Only in verbose mode; paths[0] may be null and is checked, while paths[1] is used
        // directly.
        File[] paths = g.generateFiles(options.outputDir,
                                   options.outputFile,
                                   docFileSuffix, null);
        if (paths[0] != null)
          printMessage(doc, "Output file: " + paths[0].getAbsoluteFile());
        printMessage(doc, "Associated files directory: "
            + paths[1].getAbsoluteFile());
      }

      // The root element is created from the template's DSM type with the arguments javadoc root,
      // package roots and access level, in that order.
      File results = g.generate(tmpl.getDsmType().create(
          options.getGeneratorArgs(doc), null),
          null, options.outputDir, options.outputFile,
          docFileSuffix, options.sourcePath);

      // A positive reporter status leads to the weaker "COMPLETE" message and a flush of the
      // reporter's collected output.
      if (dopener.getStatus() > 0) {
        printMessage(doc, "GENERATION COMPLETE");
        dopener.flush();
      } else {
        printMessage(doc, "GENERATION SUCCESSFUL");
      }
      int count = g.getOutputCount();
      printMessage(doc, StringUtils.format(
          "%1% document(s) generated", String.valueOf(count)));

      long elapsedTime = (System.currentTimeMillis() - time0);
      // Milliseconds are turned into seconds before rounding: 12345 ms gives 12.345, which is then
      // passed to roundTo with 1.
      printMessage(doc, StringUtils.format("Elapsed time: %1% seconds",
          StringUtils.doubleToString(
              ArrayUtil.roundTo((double) elapsedTime / 1000, 1))));

      if (results != null) {
        // In verbose mode the output path was already printed above, so the result path is printed
        // only when not verbose.
        if (!verbose)
          printMessage(doc, "Result file: " + results.getAbsolutePath());

        if (options.launchViewer) {
          try {
            URL file = results.toURL();
            // The engine is given the result URL and the format's MIME type; a failure here is
            // only printed and does not make generation fail.
            ws.process(file, fmt.getMimeType());
          } catch (Exception e) {
            printError(doc, "Cannot launch document viewer:\n"
                + e.getMessage());
          }
        }
      }

      return true;

    } catch (Throwable t) {
      // Failures before the template loaded (configuration, format or template loading) are
      // recorded against the template path; later IOExceptions become warnings and anything else
      // is shown as an exception.
      if (stage == 0) {
        dopener.recordThrowable(t, String.valueOf(options.templatePath));
      } else {
        if (t instanceof IOException)
          dopener.showWarning(t.getMessage());
        else
          dopener.showException(t);
      }
      printMessage(doc, "GENERATION FAILED");
      dopener.close();
      return false;
    }
  }

  private static void printMessage(RootDoc doc, String message) {
    doc.printNotice("[SyreNix] " + message);
  }

  static void printError(DocErrorReporter reporter, String message) {
    // Newlines become spaces so the message stays on one javadoc error line: "Cannot launch
    // document viewer:\nX" prints as "Cannot launch document viewer: X".
    reporter.printError("[SyreNix] " + message.replace('\n', ' '));
  }

}
