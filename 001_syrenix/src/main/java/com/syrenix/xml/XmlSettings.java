/*
 * Holds the XML generator's shared constants: the configuration keys, the setting definitions
 * built from those keys, the template list resource path, a command-line option, and titles and
 * message texts. It declares no methods; classes that implement or reference the interface read
 * the constants directly.
 */
package com.syrenix.xml;

import com.syrenix.settings.Setting;
import com.syrenix.settings.OptionAttribute;

/**
 * This interface holds XML generator settings constants.
 * 
 */
public interface XmlSettings {

	/**
	 * A plain numeric format constant; nothing shown reads or compares it.
	 */
	public final static int FORMAT_VERSION = 700;
    
    /*
     * Configuration keys.
     */
	public final static String PARAM_PREFIX = "param.";
	/**
	 * Prefixes for configuration keys, which are the literal text before a parameter or option
	 * name.
	 */
	public final static String OPTION_PREFIX = "option.";

	/**
	 * Each generator setting is registered under one of these keys, and ATTRIBUTE_DEFINITIONS
	 * below uses each key once.
	 */
	public final static String TEMPLATE_KEY="xml.template";
	public final static String FILES_KEY="xml.files";
	public final static String OUTPUT_FORMAT_KEY="xml.outputFormat";
	public final static String OUTPUT_DIR_KEY="xml.outputDir";
	public final static String OUTPUT_FILE_KEY="xml.outputFile";
	public final static String LAUNCH_VIEWER_KEY="xml.launchViewer";
	public final static String CLOSE_ON_FINISH_KEY="xml.closeOnFinish";

	/*
	 * Definitions of the generator settings
	 */
	public final static Setting[] ATTRIBUTE_DEFINITIONS = {
		  new Setting(TEMPLATE_KEY, 8, Setting.OPT_RELATIVE),
		  new Setting(FILES_KEY, 9, Setting.OPT_RELATIVE),
		  new Setting(OUTPUT_FORMAT_KEY, 0, new OptionAttribute(2,"HTML")),
		  new Setting(OUTPUT_DIR_KEY, 10, Setting.OPT_RELATIVE),
		  new Setting(OUTPUT_FILE_KEY, 0),
		  new Setting(LAUNCH_VIEWER_KEY, 4),
		  new Setting(CLOSE_ON_FINISH_KEY, 4)
};
    
    
    /**
     * Path to the template list resource.
     */
    public final static String TEMPLATE_LIST_PATH =
        "/com/syrenix/xml/template.list";

    
    /**
     * Command-line option string; no code shown parses it.
     */
    public static final String CONFIG_OPTION2 = "-xmlconfig";

	public static final String PRODUCT_TITLE = "SyreNix/XML Generator";

	public static final String ERROR_TITLE = "SyreNix/XML Error";

	public static final String WARNING_TITLE = "SyreNix/XML Warning";

	/**
	 * The %1% placeholder is the substitution slot that StringUtils.format fills elsewhere in this
	 * package.
	 */
	public final static String MESSAGE_FORMAT = "[SyreNix] %1%";

	public static final String CONFIG_TYPES_PREFIX = "XML types config: ";

	public static final String NO_FILES_MESSAGE = "No XML file(s) specified";

}
