package com.syrenix.api.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.template.Template;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * The generator interface.  A generator produces output files from DSM elements.
 */

public interface Generator
{
    /**
     * Constant holding this interface's Class object, reachable as CLASS.
     */
    Class CLASS = Generator.class;

	/**
	 * Returns the name of the generator.
	 *  
	 * @return the name of the generator. 
	 */
	String getName();

        /**
	 * Returns the version of the generator.  
	 * @return the version of the generator. 
	 */
            String getVersion();

        /**
	 * Returns the output format of the generator.  
	 * @return the output format of the generator. 
	 */
	OutputFormat getOutputFormat();
	
	
	/**
	 * Set the output directory.
	 */
	void setOutputDir(String outputDir) throws SyreNixException, IOException;
	
	/**
     * Reads a template from the given URL.
     *
     * @param urlSpec the URL of the template being read
     */
    void generateFromUrl(URL urlSpec) throws SyreNixException, IOException;
	
	/**
     * Reads a template.
     *
     * @param className the class name
     * @param documentType the type of the document being processed
     */
    void generateForClass(String className, java.lang.Class documentType) throws SyreNixException, IOException;
	
	
	/**
	 * Returns the template.
	 *
	 * @return the template.
	 */
	Template getTemplate();
	
	/**
	 * Set current generation context.
	 *
         * @param context the generation context.
	 */
        void setContext(GeneratorState context);

        /**
	 * Returns the generation context.
	 *
  	 * @return the generation context.
	 */
        GeneratorState getContext();

	/**
     * Initialize the generator.
     */
	void initialize();

	/**
     * Find the files matching the given parameters.
     * 
     * @param srcDir the source dir to find the files in
     * @param baseName the base name of the files
     * @param extension the extension of files to match
     * @param caller the caller element
     *
     * @return the found files
     */
	File[] findFiles(String srcDir, String baseName, String extension, DSMElement caller);
	
	/**
     * Find the files in a given directory that match a pattern.  
     * 
     * @param srcDir the directory where the search is done.
     * @param pattern the pattern
     *
     * @return the array of matched files.
     */
	File[] findFilesIn(File srcDir, String pattern);

	/**
	 * Generate a document file from an element
	 *
	 * @param doc the active document
	 * @param caller the caller element
	 * @param subDirName the name of the sub dir
	 * @param fileName the name of the file
	 * @param extension the extension of the generated file
	 * @param useOutputPath the output path
	 */
	 File generateFile(DSM doc, DSMElement caller, String subDirName, String fileName, String extension,
	                   String useOutputPath)
	 throws com.syrenix.api.generator.GeneratorException, DSMException;
	 
	/**
	 * Generate a document file from an element
	 *
	 * @param doc the active document
	 * @param caller the caller element
	 * @param fileName the name of the file
	 * @param subDirName the name of the sub dir
	 */
	File generateFileNamed(DSM doc, DSMElement caller, String fileName, String subDirName)
		throws GeneratorException, DSMException;
		
	/**
	 * Generate file for a typed element
	 *
	 * @param doc the active document
	 * @param docEl the element on which to apply the template
         * @param typeName the name of the type
	 */
	File generateFileTyped(DSM doc, DSMElement docEl, String typeName)
		throws GeneratorException, DSMException;
        
	/**
	 * Generate a document file from an element at a given location.
	 *
	 * @param doc the active document
	 * @param caller the caller element
	 * @param outputLoc the output location
	 */
	File generateFileAt(DSM doc, DSMElement caller, File outputLoc, String fileName, String useOutputPath)
		throws GeneratorException, DSMException;

    /**
     * Generate a document file from an element.
     *
     * @param doc the active document
     * @param caller the caller element
     */
    File generateFileAtPath(DSM doc, DSMElement caller, File srcFile)
    throws com.syrenix.api.generator.GeneratorException, DSMException;

	/**
	 * Returns the format code.
	 * 
         * @return the format code.
	 */
	int  getFormatCode();

	/**
     * Returns whether the generator is enabled.
     * 
     * @return <code>true</code> if the generator is enabled or 
     * <code>false</code> if it is disabled.
     */
	boolean isEnabled();
}
