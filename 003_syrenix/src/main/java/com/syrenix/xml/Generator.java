/*
 * Command-line entry point for generating documents from XML files with a template. start parses
 * the main arguments and then any extra ones into the same fields, turns collected catalog
 * locations into the catalogs array, and then runs either the dialog or direct generation. Both
 * modes build their TemplateManager through createContext from the licenses, argument files and
 * macros gathered during parsing. runDirect checks the inputs, creates a generator for the chosen
 * output format, runs it, and reports success, warnings or failure. main turns the boolean result
 * into exit status 0 or 1.
 */
package com.syrenix.xml;

import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.util.MultiValueProperties;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.UiUtils;
import com.syrenix.engine.FileUtils;
import com.syrenix.ui.StringUtils;
import com.syrenix.engine.TemplateManager;
import com.syrenix.ui.CommandLine;
import com.syrenix.ui.CommandLine.ArgumentList2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

public class Generator extends XmlGenerator {
	private String syrenixConfig = null;
	private Vector licenses = null;
	private Vector argFiles = null;
	/**
	 * True by default; cleared by -quiet or by the third -nodialog value.
	 */
	private boolean verbose = true;
	/**
	 * True by default, so without -nodialog start takes the interactive path.
	 */
	private boolean useDialog = true;
	/**
	 * URL or File objects from catalog arguments, turned into the catalogs strings in start and
	 * then dropped.
	 */
	private Vector xmlTypes = null;
	private MultiValueProperties macros = null;

	private void parseArgs(ArgumentList2 args, boolean processAtRef)
			throws Exception
	{
		// Each branch consumes its own value with nextValue, so an option's value must directly
		// follow it. Anything that is not an option becomes an input file.
		while(args.hasMore()) {
			String s1 = args.nextArgument();
			s1.toLowerCase();
			String optName;

			if (isSameName(s1, "-errlog")) {
				outputHandler.setLogFilePath(args.nextValue());
			}
			else if (isSameName(s1, "-docflexconfig")) {
				syrenixConfig = args.nextValue();
			}
			else if (isSameName(s1, "-license")) {
				if (licenses == null)
					licenses = new Vector();
				// Repeated -license options accumulate in order.
				licenses.add(args.nextValue());
			}
			else if (isOneOf(s1, configArgNames)) {
				if (argFiles == null)
					argFiles = new Vector();
				argFiles.add(args.nextValue());
			}
			else if (isOneOf(s1, catalogArgNames)) {
				if (xmlTypes == null)
					xmlTypes = new Vector();
				// A value that converts to null, or that equals one already collected, is skipped.
				Object srcName = FileUtils.toUrlOrFile(args.nextValue());
				if (srcName != null && !xmlTypes.contains(srcName))
					xmlTypes.add(srcName);
			}
			else if (isSameName(s1, "-config")) {
				baseName = args.nextValue();
			}
			else if (isSameName(s1, "-format")) {
				// Upper-cased so the later format lookup sees one spelling.
				outputFormat = args.nextValue().toUpperCase();
			}
			else if (isSameName(s1, "-template")) {
				template = args.nextValue();
			}
			else if (isSameName(s1, "-d")) {
				outputDir = args.nextValue();
			}
			else if (isSameName(s1, "-f")) {
				outputFile = args.nextValue();
			}
			else if (matchesOptionWithValue(s1, "-launchviewer")) {
				// The value may be attached to the option itself, so no separate argument is
				// consumed.
				launchViewer = isValidBooleanValue(s1, "-launchviewer");
				addKnownKey("-launchviewer");
			}
			else if (matchesOptionWithValue(s1, "-quiet")) {
				verbose = ! isValidBooleanValue(s1, "-quiet");
			}
			else if (matchesOptionWithValue(s1, "-nodialog")) {
				// Case 2 also silences output. An index outside 0 to 2 leaves both flags as they
				// were, but GUI mode is still set from useDialog.
				switch(indexOfValue(s1, "-nodialog", flagValues)) {
				case 0:
					useDialog = false;
					break;
				case 1:
					useDialog = true;
					break;
				case 2:
					useDialog = false;
					verbose = false;
					break;
				}
				outputHandler.setGuiMode(useDialog);
			}
			else if ((optName = StringUtils.findStartingWith(s1, parameterOptions)) != null) {
				// An argument containing '=' carries its value inline and null is passed;
				// otherwise the next argument is consumed as the value.
				if (!CommandLine.applyOption(s1, optName,
						s1.indexOf('=') < 0 ? args.nextValue() : null, params, "param.", ".value"))
					throw new Exception("Invalid parameter option: " + s1);
			}
			else if ((optName = StringUtils.findStartingWith(s1, outputOptions)) != null) {
				if (!CommandLine.applyOption(s1, optName,
						s1.indexOf('=') < 0 ? args.nextValue() : null, options))
					throw new Exception("Invalid output option: " + s1);
			}
			else if ((optName = StringUtils.findStartingWith(s1, macroOptions)) != null) {
				if (macros == null)
					macros = new MultiValueProperties();
				if (!CommandLine.applyOption(s1, optName,
						s1.indexOf('=') < 0 ? args.nextValue() : null, macros))
					throw new Exception("Invalid macro option: " + s1);
			}
			else if (isSameName(s1, "-time")) {
				// Consumes two following values and passes them in reverse order. A pair that
				// fails to parse aborts argument parsing with the option named in the message.
				String[] args2 = args.nextValues(2);
				try {
					ArrayUtil.parseTime(args2[1], args2[0]);
				}
				catch (Exception wrongFormat) {
					throw new Exception(StringUtils.format("Invalid '%1%' option: ", s1)+wrongFormat.getMessage());
				}
			}
			else if (s1.startsWith("@")) {
				if (processAtRef) {
					String fileName = s1.substring(1);
					// A bare "@" gets a placeholder name so the error message still shows
					// something.
					if (fileName.length() == 0)
						fileName = "???";
					try {
						// The nested call passes false, so an argument file cannot pull in further
						// files.
						parseArgs(new ArgumentList2(fileName), false);
					}
					catch (FileNotFoundException exc) {
						throw new Exception(StringUtils.format("Can't find argument file \"%1%\".", fileName));
					}
					catch (IOException exc) {
						throw new Exception(StringUtils.format("Can't read argument file \"%1%\": %2%",
								fileName, exc.getMessage()));
					}
				}
			}
			else if (isOption(s1)) {
				String msg = StringUtils.format("Unknown option name '%1%'", s1);
				// Top-level unknown options are reported and skipped; in argument files they are
				// fatal.
				if (processAtRef)
					printMessage(msg);
				else
					throw new Exception(msg);
			}
			else
				files.add(s1);
		}
	}

	private void printInfo(String msg) {
		// An empty message prints a blank line without the prefix.
		if (msg.length() == 0)
			System.out.println();
		else
			System.out.println(StringUtils.format("[SyreNix] %1%", msg));
	}

	private void printError(String msg) {
		// Goes to standard error with each line filtered under the same prefix as printInfo.
		FileUtils.printLinesFiltered(System.err, msg, "[SyreNix] %1%", false);
	}

	private void printMessage(String message) {
		System.out.println(StringUtils.format("[SyreNix] %1%", message));
	}

	private TemplateManager createContext() throws IOException {
		TemplateManager tc = new TemplateManager(outputHandler, syrenixConfig, macros);
		tc.setIntSetting(68881393, 4);
		tc.setIntSetting(-818394110, 4);
		tc.setIntSetting(-1942729001, 0);
		// Template and config files are added before types are processed and before settings are
		// loaded.
		tc.addTemplateFiles(licenses);
		tc.addConfigFiles(argFiles);
		XmlPlugin.processTypes(tc);
		// Now baseName will be possibly initialized from the config file
		if (baseName == null)
			baseName = tc.getSchema();
		// Only reported when verbose and the resolved file actually exists.
		if (verbose && FileUtils.existsNonNull(baseName))
			printInfo("Using defaults from: "+baseName);
		loadSettings(tc);
		return tc;
	}

	/**
	 * Blocks the calling thread until the modal dialog is closed. IOException is
	 * printed, and any other throwable goes to reportUnexpected.
	 */
	private boolean runInteractive() {
		try {
			GeneratorDialog dialog = new GeneratorDialog(createContext(), this);
			dialog.showWindow();
			return true;
		}
		catch (IOException ioe) {
			printError(ioe.toString());
			return false;
		}
		catch (Throwable exc) { // unexpected (e.g. nullpointer)
			outputHandler.showException(exc);
			return false;
		}
	}

	private boolean runDirect() {
		// Set once the template has been loaded
		boolean templateLoaded = false;

		// Switched to headless first, since this path never shows windows.
		UiUtils.setHeadless();
		
		try {
			TemplateManager tc = createContext();
			
			// These checks run after createContext, so configuration errors surface before
			// missing-input errors.
			if (StringUtils.isBlank(template)) {
				printError("No template file specified");
				return false;
			}
			if (files.isEmpty()) {
				printError("No XML file(s) specified");
				return false;
			}
			
			OutputFormat outputFmt = tc.getOutputFormat(outputFormat);
			// An unknown format name yields null and ends the run with false.
			if (outputFmt == null) {
				printError(StringUtils.format("Unknown format name '%1%'", outputFormat));
				return false;
			}
			applyOptions(outputFmt);
			
			com.syrenix.api.generator.Generator generator = outputFmt.createGenerator();
			// Timing starts before the template is loaded, so the elapsed time covers loading as
			// well as generation.
			long startTime = System.currentTimeMillis();
			generator.setProgressIndicator(new com.syrenix.api.generator.ConsoleProgressIndicator() {
				public boolean isEnabled() {
					// Reads the verbose field on every call rather than copying it.
					return verbose;
				}
				protected void print(String message) {
					if (isEnabled())
						System.out.println(StringUtils.format("[SyreNix] %1%", message));
				}
			});

			generator.generateFromResource(template, this.getClass());
			templateLoaded = true;
			readParams(generator.getTemplate().getValues());
			if (verbose) {
				printInfo("Template file: " + generator.getTemplate().getTitle());
				Vector types = tc.getDSMRegistry().listAll();
				if (types.size() > 0) {
					ArrayUtil.sort(types, true);
					printInfo("Using XML type(s) from: " + StringUtils.joinWithChar(types, ';'));
				}
				printInfo("Output format: "+outputFmt.getName());
				// Only in verbose mode are the output file and associated-files directory computed
				// up front and printed, from indexes 0 and 1.
				File[] outputDirFile = generator.generateFiles(outputDir, outputFile, null, null);
				printInfo("Output file: "+outputDirFile[0].getAbsoluteFile());
				printInfo("Associated files directory: "+outputDirFile[1].getAbsoluteFile());
			}

			// The template's type must be an XmlDsmType; a ClassCastException falls to the catch
			// below and is logged as an exception.
			XmlDsmType dsm = (XmlDsmType)generator.getTemplate().getDsmType();

			dsm.setCatalogs(catalogs);

			// Input files are handed over as an array together with the same progress indicator;
			// the returned file may be null.
			File outputDirFile = generator.generate
				(dsm.create(files.toArray(), generator.getProgressIndicator()),
				 null,
				 outputDir, outputFile);

			// Warnings counted by the output handler do not fail the run. They change the banner
			// and add a summary, and true is still returned.
			if (outputHandler.getWarningCount() > 0) {
				printInfo("GENERATION COMPLETE");
				outputHandler.printWarningSummary();
			}
			else {
				printInfo("GENERATION SUCCESSFUL");
			}

			printInfo(StringUtils.format("%1% document(s) generated", String.valueOf(generator.getOutputCount())));
			printInfo(StringUtils.format("Elapsed time: %1% seconds",
					StringUtils.doubleToString(ArrayUtil.roundTo((System.currentTimeMillis() - startTime)/1000.0, 1))));

			if (outputDirFile != null) {
				// Verbose runs already printed the output file, so only quiet runs print it here.
				if (!verbose)
					printInfo("Result file: " + outputDirFile.getAbsolutePath());
				if (launchViewer) {
					try {
						tc.getSettings().openUrl(outputDirFile.toURL(), outputFmt.getMimeType());
					}
					catch(Exception exc) {
						// A viewer failure is printed, but the run still returns true.
						printError("Cannot open document viewer:\n" + exc.toString());
					}
				}
			}
			return true;
		}
		catch (Throwable exc) {
			// Failures before the template loaded are logged as template-open errors. Later
			// IOExceptions log only their message, and anything else is logged with its exception.
			if (!templateLoaded)
				outputHandler.logOpenTemplateError(exc, template.toString());
			else if (exc instanceof IOException)
				outputHandler.logMessage(exc.getMessage());
			else
				outputHandler.logException(exc);

			printInfo("GENERATION FAILED");

			outputHandler.printLogLocation();
			return false;
		}
	}

	public boolean start(String[] args, String[] extraArgs) {
		System.out.println((getVersionString()));
		System.out.println("(C) Copyright 2002-2009 Example Labs,\n"+
			"John Doe Software. All rights reserved.");
		outputHandler.setMainClassName(this.getClass().getName());
		outputHandler.setArguments(args);

		try {
			// Both lists go into the same fields, so extra arguments override single-value options
			// and add to the list options.
			parseArgs(new ArgumentList2(args), true);
			if (extraArgs != null)
				parseArgs(new ArgumentList2(extraArgs), true);
			// Initialize the 'catalogs' array
			if (xmlTypes != null) {
				int size = xmlTypes.size();
				// Each collected location is stored as its toString; without catalog arguments the
				// inherited catalogs value stays untouched.
				catalogs = new String[size];
				for (int i = 0; i < size; i++)
					catalogs[i] = xmlTypes.get(i).toString();
				xmlTypes = null;
			}
		}
		catch(Exception exc) {
			printError(exc.toString());
			return false;
		}
		// Any argument error has already returned false, so neither mode starts on bad arguments.
		return useDialog ? runInteractive() : runDirect();
	}

	public static void main(String[] args) {
		System.exit(new Generator().start(args, null) ? 0 : 1);
	}
}
