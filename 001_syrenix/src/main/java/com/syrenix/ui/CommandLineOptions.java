package com.syrenix.ui;

/**
 * Interface holding list of command line options.
 */
public interface CommandLineOptions
{
	/**
	 * Each array lists alternative spellings of one option; SyreNixMain matches them ignoring
	 * case.
	 */
	String[] HELP_OPTIONS = {
		"-help",
		"-?"
	};

	String SYRENIX_CONFIG_OPTION = "-docflexconfig";
	String DSM_TYPES_CONFIG_OPTION = "-dsmtypesconfig";
	String CONFIG_OPTION = "-config";

	String ERRLOG_OPTION = "-errlog";
		
	String TEMPLATE_OPTION = "-template";

	String[] PARAM_OPTIONS = {
		"-P",
		"-p:"
	};
	
	String FORMAT_OPTION = "-format";

	String[] OUTPUT_OPTIONS = {
		"-O",
		"-o:"
	};
		
	String ASSOCIATED_DIR_OPTION = "-d";
	String FILE_OPTION = "-f";	
	
	String LAUNCH_VIEWER_OPTION = "-launchviewer";
	String QUIET_OPTION = "-quiet";
	String NO_DIALOG_OPTION = "-nodialog";

	String[] MACRO_OPTIONS = {
		"-M",
		"-m:"
	};
	
	// Option to update templates
	String UPDATE_TEMPLATES_OPTION = "-updatetemplates";
		
	// Option to update directories recursively
	String RECURSIVE_OPTION = "-r";
	
	// Common indices
	int TRUE_INDEX = 0;
	int FALSE_INDEX = 1;
	int QUIET_INDEX = 2;
	
	/**
	 * TRUE_INDEX, FALSE_INDEX and QUIET_INDEX are positions in this array, so keep both in the
	 * same order.
	 */
	String[] BOOLEAN_VALUES = {
		"true",
		"false",
		"quiet"
	};
	
}
