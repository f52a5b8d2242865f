/*
 * Shared constants for the XML generator: the dialog width, the parameter and option prefixes, the
 * "xml." option keys and their Option definitions, the template list path, command-line argument
 * aliases, and window titles and message texts.
 */
package com.syrenix.xml;

import com.syrenix.option.Option;
import com.syrenix.option.OptionFlag;

public interface XmlGeneratorConstants {
    
	static final int dialogWidth = 700;
	
	static final String
		paramPrefix = "param.",
		optionPrefix = "option.",
		
		templateKey = "xml.template",
		filesKey = "xml.files",
		catalogsKey = "xml.catalogs",
		outputFormatKey = "xml.outputFormat",
		outputDirKey = "xml.outputDir",
		outputFileKey = "xml.outputFile",
		launchViewerKey = "xml.launchViewer",
		closeOnFinishKey = "xml.closeOnFinish";
	
    /**
     * One definition per key above, in the same order; the output format entry carries an
     * OptionFlag with "HTML".
     */
    static final Option[] optionDefinitions = {
		new Option(templateKey, 9, true,
				Option.FLAG_NULL_IF_EMPTY),
		new Option(filesKey, 10, true,
				Option.FLAG_NULL_IF_EMPTY),
		new Option(catalogsKey, 10, false,
				Option.FLAG_NULL_IF_EMPTY),
		new Option(outputFormatKey, 1,
				new OptionFlag(
					2, "HTML")),
		new Option(outputDirKey, 11, true,
				Option.FLAG_NULL_IF_EMPTY),
		new Option(outputFileKey, 1, true),
		new Option(launchViewerKey, 5),
		new Option(closeOnFinishKey, 5),
	};

    static final String templateListPath = "/com/syrenix/xml/template.list";	

    /**
     * Two accepted spellings each for the configuration and catalog arguments.
     */
    static final String[] configArgNames = { "-xmlconfig", "-xmltype" };
    static final String[] catalogArgNames = { "-xmlcatalog", "-xmlcat" };

    static final int defaultFlags = 0;

    /**
     * messageFormat uses the same %1% placeholder form as the StringUtils.format messages.
     */
    static final String
	    generatorTitle = "SyreNix/XML Generator",
	    errorTitle = "SyreNix/XML Error",
	    warningTitle = "SyreNix/XML Warning",
	    messageFormat = "[SyreNix] %1%",
	
	    usingTypesMessage = "Using XML type(s) from: ",
	    noFilesMessage = "No XML file(s) specified";
}
