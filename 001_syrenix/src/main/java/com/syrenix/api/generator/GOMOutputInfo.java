/*
 * Reports what is known about the output being produced: its format, its type, file and directory
 * names, the generator, and the current status from getOutputStatus.
 */
package com.syrenix.api.generator;

public interface GOMOutputInfo {
    
    public OutputFormat getOutputFormat();

    public int getOutputType(); //OUTPUT_DOCUMENT or OUTPUT_INCLUDED
    public static final int OUTPUT_DOCUMENT = 0;
    public static final int OUTPUT_INCLUDED = 1;

    public String getOutputDirectory();
    public String getOutputFile();
    public String getFileName();
    public String getDocumentName();
    public String getAssociatedFilesDirectory();
    public String getInputFilesPath();
    
    public void setInputFilesPath(String inputFilesPath);
    
    // status options:
    public static final int STATUS_CHECKING = 0;
    /**
     * Together with STATUS_CHECKING above, these give three status values, 0 to 2, which overlap
     * in value with the output type constants.
     */
    public static final int STATUS_ESTIMATING = 1;
    public static final int STATUS_GENERATING = 2;
    
    public Generator getGenerator();

    public boolean estimationPhase();

    public int getOutputStatus();
    
    public static final Class CLASS = GOMOutputInfo.class;
    
}
