/*
 * Describes one output format: its name, file extension and MIME type, and which features it
 * supports. It also says how it writes a document, an included part or a given file to an output
 * path, and creates the Generator for the format.
 */
package com.syrenix.api.generator;

import com.syrenix.api.util.MultiValueProperties;

import java.awt.Window;
import java.io.File;
import java.io.IOException;

/**
 * An interface representing an output format to be used with generator.
 */
public interface OutputFormat {
    public final static Class CLASS = OutputFormat.class;

    String getName();

    String getFileExtension();

    String getMimeType();

    boolean supportsPagination();

    boolean isBinary();

    boolean supportsImages();

    void writeDocument( MultiValueProperties _dataSource, String _representation, String _outputFile );

    void writeFile( File _inputFile, String _outputFile ) throws IOException;

    void writeIncluded( MultiValueProperties _dataSource, String _representation, String _outputFile );

    boolean isSupportedBy( Window _window );

    Generator createGenerator() throws GeneratorException, IOException;
}
