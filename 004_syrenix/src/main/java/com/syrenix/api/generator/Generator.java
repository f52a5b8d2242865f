/*
 * Runs document generation. A template is loaded from a file, a URL or a named resource. The
 * generate overloads then write output from a DSM and a root element to files, reporting through
 * an optional progress indicator.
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
    public final static Class CLASS = Generator.class;

    String getName();

    String getVersion();

    OutputFormat getOutputFormat();

    void generateFromFile( String _templateFile ) throws SyreNixException, IOException;

    void generateFromUrl( URL _templateURL ) throws SyreNixException, IOException;

    void generateFromResource( String _resource, Class _encodingReferenceClass )
     throws SyreNixException, IOException;

    Template getTemplate();

    void setProgressIndicator( ProgressIndicator _progressIndicator );

    ProgressIndicator getProgressIndicator();

    void close();

    File[] generateFiles( String _outputDir, String _fileName, String _basePath, DSMElement _outputRoot );

    File[] generateIncluded( File _file, String _path );

    /**
     * The generate overloads take the output location in different forms: directory, file name,
     * path and extension here; a directory and file name; a single file path string; or a File
     * with optional path and description. Each returns a File and may fail with GeneratorException
     * or DSMException.
     */
    File generate( DSM _dsm, DSMElement _root, String _outputDir, String _fileName, String _path, String _fileExt ) throws GeneratorException, DSMException;

    File generate( DSM _dsm, DSMElement _root, String _outputDir, String _fileName ) throws GeneratorException, DSMException;

    File generate( DSM _dsm, DSMElement _root, String _outputFile ) throws GeneratorException, DSMException;

    File generate( DSM _dsm, DSMElement _root, File _outputFile, String _path, String _description ) throws GeneratorException, DSMException;

    File generate( DSM _dsm, DSMElement _root, File _outputFile ) throws GeneratorException, DSMException;

    int getOutputCount();

    boolean isEstimationPhase();
}
