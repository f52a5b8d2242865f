/*
 * Shared constants for the Javadoc models: the context class pairs passed when query functions are
 * registered, resource paths, link suffixes, and parallel arrays indexed by doclet API version.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.template.TemplateParamContext;

/**
 * Defines constants used by all Javadoc models.
 */
public interface JavadocConstants {
	
	/**
	 * This is the value every query function in this package passes to defineRows.
	 */
	public static final Class[] contextClasses={
		JavadocDsm.instanceClass,
		GOMContext.CLASS
	};
	public static final Class[] templateContextClasses={
		JavadocDsm.instanceClass,
		TemplateParamContext.CLASS
	};
	
	public static final String flexqueryPropertiesPath="/com/syrenix/javadoc/resources/flexquery.properties";
	public static final String dsmPropertiesPath="/com/syrenix/javadoc/resources/dsm.properties";
	public static final String htmlExtension=".html";
	public static final String externalQuerySuffix="?is-external=true";
	/**
	 * These two values index doletNames, doletTitles and dsmReferencePaths, so the three arrays
	 * must keep the same order and length. MethodDocModel also compares them against the root
	 * mode.
	 */
	public static final int docletVersion1=0;
	public static final int docletVersion2=1;
	public static final String []doletNames={"javadoc","javadoc2"};
	public static final String []doletTitles={
		"Javadoc Doclet API, Version 1",
		"Javadoc Doclet API, Version 2"
	};
	public static final String []dsmReferencePaths={
		"/com/syrenix/javadoc/resources/doc/refs/doclet_dsm1.htm",
		"/com/syrenix/javadoc/resources/doc/refs/doclet_dsm2.htm"
	};
	public static final String docUrlProperty="doc.url";
}
