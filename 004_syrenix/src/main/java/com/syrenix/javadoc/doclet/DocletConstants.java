/*
 * Constants shared by the doclet DSM and its query functions: context class sets passed when
 * registering functions, resource paths, URL suffixes for external links, and per-version names,
 * titles and reference docs.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.template.TemplateParamContext;

/**
 * Javadoc doclet constants.
 */
public interface DocletConstants {

	Class[] DOCLET_CLASSES = {DocletDSM.DOCLET_CLASS, GOMContext.CLASS};
	Class[] TEMPLATE_CLASSES = {DocletDSM.DOCLET_CLASS, TemplateParamContext.CLASS};
	
	String FLEXQUERY_PROPERTIES = "/com/syrenix/javadoc/resources/flexquery.properties";
	String DSM_PROPERTIES = "/com/syrenix/javadoc/resources/dsm.properties";
	
	String HTML_SUFFIX = ".html";
	String EXTERNAL_SUFFIX = "?is-external=true";

	/**
	 * VERSION_1 and VERSION_2 are 0 and 1, matching the two entries in each of the three arrays
	 * below.
	 */
	int VERSION_1 = 0; 
	int VERSION_2 = 1;
	
	String[] DOCLET_NAMES = {"javadoc", "javadoc2"};
	
	String[] DOCLET_TITLES = {"Javadoc Doclet API, Version 1", "Javadoc Doclet API, Version 2"};
	
	String[] DSM_REFERENCE_DOCS = {"/com/syrenix/javadoc/resources/doc/refs/doclet_dsm1.htm",
			"/com/syrenix/javadoc/resources/doc/refs/doclet_dsm2.htm"};

	String DOC_URL_KEY = "doc.url";
}
