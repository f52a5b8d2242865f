package com.syrenix.xml;

import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.util.MultiValueProperties;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.UiUtils;
import com.syrenix.engine.FileUtils;
import com.syrenix.ui.StringUtils;
import com.syrenix.engine.TemplateManager;
import com.syrenix.engine.cmdline.ArgReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

/**
 * Command-line launcher. It parses the arguments, then either opens the generator dialog or runs
 * generation directly, depending on the -nodialog mode.
 */
public class Generator extends XmlGenerator {
	private String syrenixConfig = null;
	private Vector licenses = null;
	private Vector argFiles = null;
	private boolean verbose = true;
	private boolean useDialog = true;
	private Vector xmlTypes = null;
	private MultiValueProperties macros = null;

	private void parseArgs(ArgReader args, boolean processAtRef)
			throws Exception
	{
		while(args.hasNext()) {
			String s1 = args.next();
			s1.toLowerCase();
			String optName;

			if (isOption(s1, "-errlog")) {
				xmlDsmType.setErrorLog(args.nextValue());
			}
			else if (isOption(s1, "-docflexconfig")) {
				syrenixConfig = args.nextValue();
			}
			else if (isOption(s1, "-license")) {
				if (licenses == null)
					licenses = new Vector();
				licenses.add(args.nextValue());
			}
			else if (isOptionOf(s1, argFileOptions)) {
				if (argFiles == null)
					argFiles = new Vector();
				argFiles.add(args.nextValue());
			}
			else if (isOptionOf(s1, xmlTypeOptions)) {
				if (xmlTypes == null)
					xmlTypes = new Vector();
				Object srcName = FileUtils.toUrlOrFile(args.nextValue());
				// Null results and repeated sources are dropped, and first-seen order is kept.
				if (srcName != null && !xmlTypes.contains(srcName))
					xmlTypes.add(srcName);
			}
			else if (isOption(s1, "-config")) {
				baseName = args.nextValue();
			}
			else if (isOption(s1, "-format")) {
				outputFormat = args.nextValue().toUpperCase();
			}
			else if (isOption(s1, "-template")) {
				template = args.nextValue();
			}
			else if (isOption(s1, "-d")) {
				outputDir = args.nextValue();
			}
			else if (isOption(s1, "-f")) {
				outputFile = args.nextValue();
			}
			else if (isSwitch(s1, "-launchviewer")) {
				launchViewer = getSwitchValue(s1, "-launchviewer");
				noteSwitch("-launchviewer");
			}
			else if (isSwitch(s1, "-quiet")) {
				verbose = ! getSwitchValue(s1, "-quiet");
			}
			else if (isSwitch(s1, "-nodialog")) {
				// The mode is an index into dialogModes: 0 and 2 turn the dialog off and 1 keeps
				// it. Mode 2 also silences progress output.
				switch(getSwitchMode(s1, "-nodialog", dialogModes)) {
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
				// The interactive flag is passed on so error reporting follows the chosen mode.
				xmlDsmType.setInteractive(useDialog);
			}
			else if ((optName = StringUtils.findStartingWith(s1, paramPrefixes)) != null) {
				// Without '=' in the option, its value is taken from the next argument. Otherwise
				// null is passed and the value is read from the option text itself.
				if (!setPrefixedOption(s1, optName,
						s1.indexOf('=') < 0 ? args.nextValue() : null, params, "param.", ".value"))
					throw new Exception("Invalid parameter option: " + s1);
			}
			else if ((optName = StringUtils.findStartingWith(s1, outputPrefixes)) != null) {
				if (!setOption(s1, optName,
						s1.indexOf('=') < 0 ? args.nextValue() : null, options))
					throw new Exception("Invalid output option: " + s1);
			}
			else if ((optName = StringUtils.findStartingWith(s1, macroPrefixes)) != null) {
				if (macros == null)
					macros = new MultiValueProperties();
				if (!setOption(s1, optName,
						s1.indexOf('=') < 0 ? args.nextValue() : null, macros))
					throw new Exception("Invalid macro option: " + s1);
			}
			else if (isOption(s1, "-time")) {
				// Consumes two values and hands them to parseTime in reverse order. A parse
				// failure is rethrown with the option name in front.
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
					// A bare "@" still yields a file name to show in the error message.
					if (fileName.length() == 0)
						fileName = "???";
					try {
						// Nested files are parsed with processAtRef false. So "@" inside an
						// argument file is ignored, and unknown options there throw.
						parseArgs(new ArgReader(fileName), false);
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
			else if (isOptionName(s1)) {
				String msg = StringUtils.format("Unknown option name '%1%'", s1);
				if (processAtRef)
					printMessage(msg);
				else
					throw new Exception(msg);
			}
			else
				files.add(s1);
		}
	}

	/**
	 * An empty message prints a blank line without the prefix.
	 */
	private void printInfo(String msg) {
		if (msg.length() == 0)
			System.out.println();
		else
			System.out.println(StringUtils.format("[SyreNix] %1%", msg));
	}

	private void printError(String msg) {
		FileUtils.printLinesFiltered(System.err, msg, "[SyreNix] %1%", false);
	}

	private void printMessage(String message) {
		System.out.println(StringUtils.format("[SyreNix] %1%", message));
	}

	private TemplateManager createContext() throws IOException {
		TemplateManager tc = new TemplateManager(xmlDsmType, syrenixConfig, macros);
		tc.setIntSetting(68881393, 4);
		tc.setIntSetting(-818394110, 4);
		tc.setIntSetting(-1942729001, 0);
		tc.addTemplateFiles(licenses);
		tc.addConfigFiles(argFiles);
		xmlPlugin.processTypes(tc);
		// Now baseName will be possibly initialized from the config file
		if (baseName == null)
			baseName = tc.getGeneratorConfigFile();
		// baseName is settled before loadSettings runs.
		if (verbose && FileUtils.existsNonNull(baseName))
			printInfo("Using defaults from: "+baseName);
		loadSettings(tc);
		return tc;
	}

	/**
	 * Blocks the calling thread until something notifies on the dialog's monitor. IOException is
	 * printed, and any other throwable goes to reportUnexpected.
	 */
	private boolean runInteractive() {
		try {
			GeneratorDialog dialog = new GeneratorDialog(createContext(), this);
			dialog.showWindow();
			synchronized(dialog) {
				dialog.wait();
			}
			return true;
		}
		catch (IOException ioe) {
			printError(ioe.toString());
			return false;
		}
		catch (Throwable exc) { // unexpected (e.g. nullpointer)
			xmlDsmType.reportUnexpected(exc);
			return false;
		}
	}

	private boolean runDirect() {
		// Set once the template has been loaded
		boolean templateLoaded = false;

		UiUtils.setHeadless();
		
		try {
			TemplateManager tc = createContext();
			
			if (StringUtils.isBlank(template)) {
				printError("No template file specified");
				return false;
			}
			if (files.isEmpty()) {
				printError("No XML file(s) specified");
				return false;
			}
			
			OutputFormat outputFmt = tc.getOutputFormat(outputFormat);
			if (outputFmt == null) {
				printError(StringUtils.format("Unknown format name '%1%'", outputFormat));
				return false;
			}
			applyOptions(outputFmt);
			
			com.syrenix.api.generator.Generator generator = outputFmt.createGenerator();
			long startTime = System.currentTimeMillis();
			// isEnabled reads verbose on every call, so the logger follows the current flag.
			generator.setLogger(new com.syrenix.api.generator.ProgressLogger() {
				public boolean isEnabled() {
					return verbose;
				}
				protected void logMessage(String message) {
					System.out.println(StringUtils.format("[SyreNix] %1%", message));
				}
			});

			generator.loadTemplate(template, this.getClass());
			templateLoaded = true;
			readParams(generator.getTemplate().getParameters());
			if (verbose) {
				printInfo("Template file: " + generator.getTemplate().getTemplatePath());
				Vector types = tc.getDsm().getTypeSources();
				if (types.size() > 0) {
					ArrayUtil.sort(types, true);
					printInfo("Using XML type(s) from: " + StringUtils.joinWithChar(types, ';'));
				}
				printInfo("Output format: "+outputFmt.getName());
				// Element 0 is the output file and element 1 is the associated files directory.
				File[] outputDirFile = generator.getOutputLocation(outputDir, outputFile, null, null);
				printInfo("Output file: "+outputDirFile[0].getAbsoluteFile());
				printInfo("Associated files directory: "+outputDirFile[1].getAbsoluteFile());
			}

			XmlDSM dsm = (XmlDSM)generator.getTemplate().getDataSource();

			dsm.getSettings().setCatalogs(catalogs);

			File outputDirFile = generator.generate
				(dsm.loadDocuments(files.toArray(), generator.getMonitor()),
				 null,
				 outputDir, outputFile);

			// Errors counted by XmlDSM do not fail the run. They change the banner and add a
			// summary, and true is still returned.
			if (XmlDSM.getErrorCount() > 0) {
				printInfo("GENERATION COMPLETE");
				XmlDSM.printErrorSummary();
			}
			else {
				printInfo("GENERATION SUCCESSFUL");
			}

			printInfo(StringUtils.format("%1% document(s) generated", String.valueOf(generator.getDocumentCount())));
			// Elapsed time in seconds rounded to one decimal, e.g. 12345 ms gives 12.3.
			printInfo(StringUtils.format("Elapsed time: %1% seconds",
					StringUtils.doubleToString(ArrayUtil.roundTo((System.currentTimeMillis() - startTime)/1000.0, 1))));

			if (outputDirFile != null) {
				// In quiet mode the output file was not printed above, so the result path is shown
				// here.
				if (!verbose)
					printInfo("Result file: " + outputDirFile.getAbsolutePath());
				if (launchViewer) {
					try {
						tc.getUtil().openUrl(outputDirFile.toURL(), outputFmt.getContentType());
					}
					catch(Exception exc) {
						// A viewer failure is only printed and does not turn the run into a
						// failure.
						printError("Cannot open document viewer:\n" + exc.toString());
					}
				}
			}
			return true;
		}
		catch (Throwable exc) {
			if (!templateLoaded)
				xmlDsmType.reportTemplateError(exc, template.toString());
			else if (exc instanceof IOException)
				xmlDsmType.reportError(exc.getMessage());
			else
				xmlDsmType.reportException(exc);

			printInfo("GENERATION FAILED");

			xmlDsmType.finishReport();
			return false;
		}
	}

	/**
	 * Main arguments are parsed before extraArgs, so extra arguments override them. Any parse
	 * error ends the run with false before generation starts.
	 */
	public boolean start(String[] args, String[] extraArgs) {
		System.out.println((getVersionInfo()));
		System.out.println("(C) Copyright 2002-2009 Example Labs,\n"+
			"John Doe Software. All rights reserved.");
		xmlDsmType.setLauncherClass(this.getClass().getName());
		xmlDsmType.setArguments(args);

		try {
			parseArgs(new ArgReader(args), true);
			if (extraArgs != null)
				parseArgs(new ArgReader(extraArgs), true);
			// Initialize the 'catalogs' array
			if (xmlTypes != null) {
				// The collected XML types become strings in catalogs, and the vector is then
				// released.
				int size = xmlTypes.size();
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
		return useDialog ? runInteractive() : runDirect();
	}

	public static void main(String[] args) {
		// Exit code 0 on success and 1 on failure.
		System.exit(new Generator().start(args, null) ? 0 : 1);
	}
}
