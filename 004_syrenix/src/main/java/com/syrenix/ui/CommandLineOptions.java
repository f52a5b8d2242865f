package com.syrenix.ui;

/**
 * Command line options of the SyreNix Designer application.
 */
public interface CommandLineOptions {

	// Basic options	
	String[] helpOptions = { "-help", "-?" };
	String syrenixConfigOption = "-docflexconfig";
	String licenseOption = "-license";
	String dsmTypesConfigOption = "-dsmtypesconfig";
	String configOption = "-config";
	String errlogOption = "-errlog";
	String templateOption = "-template";
	
	// Document Generation options	
	String[] parameterOptions = { "-P", "-p:" };
	String formatOption = "-format";
	String[] outputOptions = { "-O", "-o:" };
	String dirOption = "-d";
	String fileOption = "-f";
	String launchViewerOption = "-launchviewer";
	String quietOption = "-quiet";
	String noDialogOption = "-nodialog";
	String[] macroOptions = { "-M", "-m:" };
	
	// Template Conversion options
	String updateTemplatesOption = "-updatetemplates";
	String recursiveOption = "-r";

	// Template Profiling options	
	String timeOption = "-time";
	
	// Flag value options
	int NO_VALUE = 0;
	int SINGLE_VALUE = 1;
	int MULTI_VALUE = 2;
	
	/**
	 * Values for flag options given as "option=value".
	 */
	String[] flagValues = { "true", "false", "quiet" };

}
