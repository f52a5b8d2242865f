/*
 * Loads a template, either from a URL or from a document name and class, takes GenerationParams,
 * and produces output Files from a DSM and a DSMElement. The generate overloads differ only in how
 * the destination is given. It may be a root directory, with an optional document name, directory
 * name and separator. It may also be a single output File, or a top File with a path and name.
 */
package com.syrenix.api.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.template.Template;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public interface Generator {
    public String getVersion();
    public String getName();
    public OutputFormat getOutputFormat();
    
    /**
     * Both load forms, like setFileName, may throw SyreNixException or IOException, while the
     * generate overloads throw GeneratorException or DSMException instead.
     */
    public void load(URL codeEntry) throws SyreNixException, java.io.IOException;
    public void load(String docName, Class cls) throws SyreNixException, java.io.IOException;
    public void reset();
    public Template getTemplate();
    
    public void setParams(GenerationParams params);
    public GenerationParams getParams();
    public int getOutputCount();
    public boolean isRunning();
    
    /**
     * May throw SyreNixException or IOException.
     */
    public void setFileName(String fileName)
            throws SyreNixException, java.io.IOException;
    public File generate(DSM dsm, DSMElement element, String rootDir)
            throws GeneratorException, DSMException;
    public File generate(DSM dsm, DSMElement element, String rootDir, String docName)
            throws GeneratorException, DSMException;
    public File generate(DSM dsm, DSMElement element, File outFile)
            throws GeneratorException, DSMException;
    public File generate(DSM dsm, DSMElement element, File topOutFile, String path, String name)
            throws GeneratorException, DSMException;
    public File generate(DSM dsm, DSMElement element, String rootDir, String docName, String dirName, String separator)
            throws GeneratorException, DSMException;
    /**
     * Unlike generate, both generateAll forms return a File array and declare no checked
     * exceptions.
     */
    public File[] generateAll(String idRef, String rootDir, String docName, DSMElement dsmElement);
    public File[] generateAll(File docFile, String topID);
    
    public static final Class CLASS = Generator.class;
}
