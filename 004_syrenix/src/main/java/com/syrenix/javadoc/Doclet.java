/*
 * Drives a javadoc run through SyreNix: javadoc asks optionLength for each option's token count,
 * validOptions then parses the tokens into the shared static options object, and start uses them
 * either to show an interactive frame or to generate documents headlessly. Both paths build the
 * template engine through createConfiguration, which fills remaining defaults from the
 * configuration file and resolves link targets. In the headless path the output format, the loaded
 * template and the DSM created from the doclet arguments meet in the generator, and messages reach
 * javadoc through printInfo and printError with a common prefix.
 */
package com.syrenix.javadoc;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.CommandLine;
import com.syrenix.ui.ErrorReporter;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.TemplateEngine;
import com.syrenix.ui.UiUtils;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.ConsoleProgressIndicator;
import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.template.Template;
import com.syrenix.javadoc.doclet.MappingRegistry;
import com.sun.javadoc.DocErrorReporter;
import com.sun.javadoc.RootDoc;

import java.io.File;
import java.io.IOException;

/**
 * Doclet entry point that generates documentation with SyreNix templates.
 */

public class Doclet {
    /**
     * Single static instance shared by the javadoc callbacks, so the values set by validOptions
     * are the ones start later reads.
     */
    static DocletOptions options = new DocletOptions();

    //--------------------------------------------------------------------------

    /**
     * Returns the number of arguments of an option including the option name.
     * 1 if it's a simple flag (e.g., -launchviewer)
     * 2 if it takes an argument (e.g. -template)
     * 3 if it takes two arguments (e.g. -linkoffline).
     * 0 if the given option name is not recognized.
     */
    public static int optionLength(String name) {
        return options.lookupOptionLength(name);
    }

    //--------------------------------------------------------------------------

    /**
     * Processes the recognized options.
     *
     * @param err if a warning or error needs to be printed.
     * @return true if the given options are valid.
     */
    public static boolean validOptions(String[][] args, DocErrorReporter err) {
        return options.parseOptions(args, err);
    }

    //--------------------------------------------------------------------------

    private static TemplateEngine createConfiguration(RootDoc rdoc,
                                                      ErrorReporter errorReporter)
    throws DSMException, IOException {
        TemplateEngine engine = new TemplateEngine(errorReporter,
                                                   options.syrenixConfig);
        engine.addDsmConfigFiles(options.licenseFiles);
        new MappingRegistry(true).load(engine.getDSMRegistry());

        // configFile is resolved here only so it can be printed; loadDefaults would otherwise fill
        // it from the same engine schema.
        if (options.quiet) {
            if (options.configFile == null) {
                options.configFile = engine.getSchema();
            }
            printInfo(rdoc, "Loading defaults from: " + options.configFile);
        }

        // Defaults must be loaded before resolveLinks, because -link targets are resolved against
        // outputDir, which may only be set from the configuration file.
        options.loadDefaults(engine);
        options.resolveLinks((DocErrorReporter) rdoc);
        return engine;
    }

    //--------------------------------------------------------------------------

    /**
     * Generates the documentation.
     *
     * @param rdoc the root of the parsed information.
     */
    public static boolean start(final RootDoc rdoc) {
        // The banner appears on the dialog path and whenever quiet is true, which is its default
        // value.
        if (options.quiet || options.showDialog) {
            rdoc.printNotice(StringUtils.EMPTY);
            rdoc.printNotice(CommandLine.getVersionString());
            rdoc.printNotice("(C) Copyright 2002-2012 Northwind Labs,\nSample Tools GmbH. All rights reserved.");
        }

        // A failed license check ends the run before any reporter or engine is created.
        if (!ArrayUtil.checkLicense(false)) {
            return false;
        }

        // Routes the reporter's output to javadoc notices; whole lines get the SyreNix prefix
        // while raw text passes unchanged.
        ErrorReporter errorReporter = new ErrorReporter() {
            protected void printLine(String s) {
                rdoc.printNotice(DocletConstants.noticePrefix + s);
            }

            protected void printRaw(String s) {
                rdoc.printNotice(s);
            }
        };

        errorReporter.showMessage(new Doclet().getClass().getName());
        // remainingArgs holds every token javadoc passed to validOptions, or null when there were
        // none.
        errorReporter.openFiles(options.remainingArgs);

        if (options.showDialog) {
            try {
                TemplateEngine engine = createConfiguration(rdoc, errorReporter);
                DocletFrame mainFrame = new DocletFrame(engine, rdoc);
                mainFrame.show();

                // Object.wait requires holding the frame's monitor; this thread blocks until
                // another thread notifies the frame, and the run then counts as successful.
                synchronized (mainFrame) {
                    mainFrame.wait();
                }
                return true;
            } catch (IOException e) {
                printError((DocErrorReporter) rdoc, e.toString());
            } catch (Throwable e) {
                errorReporter.reportThrowable(e);
            }
            return false;
        } else {
            boolean configCreated = false;

            // No frame is shown on this path, so the UI is set headless and the reporter is made
            // non-verbose.
            UiUtils.setHeadless();
            errorReporter.setVerbose(false);
            if (options.errorLog != null) {
                errorReporter.setTitle(options.errorLog);
            }

            try {
                TemplateEngine engine = createConfiguration(rdoc, errorReporter);

                // A template path still null or empty after the configuration defaults leaves
                // nothing to generate.
                if (options.templatePath == null ||
                    options.templatePath.length() == 0) {
                    printError((DocErrorReporter)rdoc, "No template file specified");
                    return false;
                }

                OutputFormat format = engine.getOutputFormat(options.formatName);
                if (format == null) {
                    printError((DocErrorReporter) rdoc,
                        StringUtils.format("Unknown format name '%1%'",
                                           options.formatName));
                    return false;
                }
                // Output options from the command line and the configuration file are written into
                // the format ahead of createGenerator.
                options.applyFormatOptions(format);

                Generator generator = format.createGenerator();

                long t = System.currentTimeMillis();

                generator.setProgressIndicator(new ConsoleProgressIndicator() {
                    public boolean isCancellable() {
                        return options.quiet;
                    }

                    protected void print(String s) {
                        printInfo(rdoc, s);
                    }
                });

                generator.generateFromResource(options.templatePath, DocletOptions.class);
                // Marks that the template loaded; the catch block uses it to decide whether a
                // failure is recorded against the template path or reported as a generation error.
                configCreated = true;

                Template template = generator.getTemplate();
                // Parameters are exported into the values of the template that
                // generateFromResource has just loaded.
                options.applyTemplateParams(template.getValues());

                // A doc-files directory is passed only for the HTML format with a version 0
                // template; an RTF run, or an HTML template whose version is 1, gets null.
                String docFilesDir = ("HTML".equals(format.getName()) &&
                                      template.getVersion() == 0)
                                     ? DocletConstants.docFilesDir
                                     : null;

                if (options.quiet) {
                    printInfo(rdoc,
                              "Template file: " + template.getDescription());
                    printInfo(rdoc,
                              "Output format: " + format.getName());

                    // The first returned file may be null and is printed only when present; the
                    // second is the associated files directory.
                    File[] files = generator.generateFiles(
                                       options.outputDir,
                                       options.outputFile,
                                       docFilesDir,
                                       null);

                    if (files[0] != null) {
                        printInfo(rdoc, "Output file: " +
                                  files[0].getAbsoluteFile());
                    }

                    printInfo(rdoc, "Associated files directory: " +
                              files[1].getAbsoluteFile());
                }

                // The DSM receives the doclet arguments from getDocletArgs: the root doc, the
                // package-to-directory map built by resolveLinks and the boxed access level; no
                // progress indicator is passed.
                DSM dsm = template.getDsmType().create(
                              options.getDocletArgs(rdoc), null);

                File resultDoc = generator.generate(dsm,
                                                    null,
                                                    options.outputDir,
                                                    options.outputFile,
                                                    docFilesDir,
                                                    options.sourcePath);

                int status = errorReporter.getStatus();
                // A positive reporter status is announced as complete rather than successful, and
                // the reporter is flushed.
                if (status > 0) {
                    printInfo(rdoc, "GENERATION COMPLETE");
                    errorReporter.flush();
                } else {
                    printInfo(rdoc, "GENERATION SUCCESSFUL");
                }

                printInfo(rdoc, StringUtils.format(
                    "%1% document(s) generated",
                    String.valueOf(generator.getOutputCount())));
                // Elapsed milliseconds become seconds by dividing by 1000.0, so 2345 ms gives
                // 2.345, which ArrayUtil.roundTo then receives with 1.
                printInfo(rdoc, StringUtils.format("Elapsed time: %1% seconds",
                    StringUtils.doubleToString(ArrayUtil.roundTo(
                      (System.currentTimeMillis() - t)/1000.0, 1))));

                if (resultDoc != null) {
                    if (!options.quiet) {
                        printInfo(rdoc, "Result file: " +
                            resultDoc.getAbsolutePath());
                    }

                    // A viewer failure is only reported; the run still returns true.
                    if (options.launchViewer) {
                        try {
                            engine.getFormatter().process(resultDoc.toURL(),
                                 format.getFileExtension());
                        } catch (Exception e) {
                            printError((DocErrorReporter) rdoc,
                                "Cannot launch document viewer:\n" +
                                 e.getMessage());
                        }
                    }
                }
                return true;
            } catch (Throwable e) {
                if (!configCreated) { // failed before the template was loaded
                    // String.valueOf keeps a null template path from failing here.
                    errorReporter.recordThrowable(e,
                        String.valueOf(options.templatePath));
                } else {

                    // Once the template has loaded, I/O failures are shown as warnings and all
                    // others as exceptions.
                    if (e instanceof IOException) {
                        errorReporter.showWarning(e.getMessage());
                    } else {
                        errorReporter.showException(e);
                    }
                }
                printInfo(rdoc, "GENERATION FAILED");
                errorReporter.close();
            }
            return false;
        }
    }

    //--------------------------------------------------------------------------

    private static void printInfo(RootDoc rdoc, String s) {
        rdoc.printNotice(DocletConstants.noticePrefix + s);
    }

    //--------------------------------------------------------------------------

    static void printError(DocErrorReporter reporter, String s) {
        // Newlines become spaces so each error stays on one javadoc line, as with the multi-line
        // viewer failure message.
        reporter.printError(DocletConstants.noticePrefix + s.replace('\n', ' '));
    }
}
