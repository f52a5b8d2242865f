/*
 * Describes the output now being produced: the generator and format behind it, and where it is
 * written. It also tells whether the output is a whole document or an included file, and which
 * phase generation is in.
 */
package com.syrenix.api.generator;

/**
 * Information about the document or included file being generated.
 */

public interface
        GOMOutputInfo
{
    public final static Class CLASS = GOMOutputInfo.class;
    /**
     * Values returned by getOutputType.
     */
    public static final int OUTPUT_DOCUMENT = 0x00000000;
    public static final int OUTPUT_INCLUDED = 0x00000001;
    /**
     * Values returned by getOutputStatus.
     */
    public static final int STATUS_CHECKING = 0;
    public static final int STATUS_ESTIMATING = 1;
    public static final int STATUS_GENERATING = 2;

    Generator getGenerator();

    OutputFormat getOutputFormat();

    int getOutputType();

    String getOutputDirectory();

    String getOutputFile();

    String getFileName();

    String getDocumentName();

    String getAssociatedFilesDirectory();

    String getInputFilesPath();

    void setInputFilesPath( String _path );

    int getOutputStatus();

    boolean isEstimationPhase();
}
