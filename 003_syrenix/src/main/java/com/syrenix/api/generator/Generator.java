/*
 * Declares a document generator for one OutputFormat. It loads a template, either from a URL or
 * from a file path together with a DSM class, and can report through a ProgressIndicator. It
 * writes a DSM document element to output located by a file path, by a directory with a document
 * name, or by a properties file. Each generate overload returns one File, and both generateFiles
 * forms return several.
 */
package com.syrenix.api.generator;

import com.syrenix.api.SyrenixException;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.template.Template;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Specifies the Generator interface
 */

public interface Generator
{
	public static final Class CLASS = Generator.class;

	public java.lang.String getName();
	public java.lang.String getVersion();
	public OutputFormat getOutputFormat();

	/**
	 * setOutputFile and both load overloads declare IOException as well as SyrenixException,
	 * because they take file paths or a URL.
	 */
	public void setOutputFile(String outputFilePath) throws SyrenixException, IOException;
	public void load(URL resourceURL) throws SyrenixException, IOException;
	public void load(String templateFilePath, Class dsmClass) throws SyrenixException, IOException;
	public Template getTemplate();

	public void setProgressIndicator(ProgressIndicator value);
	public ProgressIndicator getProgressIndicator();

	public void release();

	/**
	 * Unlike the generate overloads, both generateFiles forms declare no checked exception.
	 */
	public File[] generateFiles(String templateFilePath, String dsmClassName, String dsmFilePath, DSMElement documentElement);
	public File[] generateFiles(File propertiesFile, String sourceBaseDir);
	/**
	 * The generate overloads differ in how output is located: a directory with a document name, an
	 * internal name and a name format; a directory with a document name; a single file path; or a
	 * properties file, with or without a property list ID and format.
	 */
	public File generate(DSM dsm, DSMElement documentElement, String outputDirPath, String documentName, String internalName, String internalNameFmt) throws GeneratorException, DSMException;
	public File generate(DSM dsm, DSMElement documentElement, String outputDirPath, String documentName) throws GeneratorException, DSMException;
	public File generate(DSM dsm, DSMElement documentElement, String outputFilePath) throws GeneratorException, DSMException;
	public File generate(DSM dsm, DSMElement documentElement, File propertiesFile, String propertyListID, String propertyListFmt) throws GeneratorException, DSMException;
	public File generate(DSM dsm, DSMElement documentElement, File propertiesFile) throws GeneratorException, DSMException;

	public int getVersionNumber();
	public boolean isSupported();
}
