package com.syrenix.api.generator;

/**
 * This interface represents information about the current output.
 */

public interface GOMOutputInfo
{
  public static final Class CLASS = GOMOutputInfo.class;

  /**
   * Both code groups start at 0, so an OUTPUT_ code can equal a STATUS_ code. Compare each only
   * within its own group.
   */
  public static final int OUTPUT_DOCUMENT = 0;
  public static final int OUTPUT_INCLUDED = 1;

  /**
   * Three distinct status values, 0 to 2.
   */
  public static final int STATUS_CHECKING = 0;
  public static final int STATUS_ESTIMATING = 1;
  public static final int STATUS_GENERATING = 2;

  /** returns the generator that produces the current output */

  public Generator getGenerator();

  /** returns the current output format */

  public OutputFormat getOutputFormat();

  /** returns the type of the current output */

  public int getOutputType();

  /** returns the output directory */

  public String getOutputDirectory();

  /** returns the output file */

  public String getOutputFile();

  /** returns the output file name */

  public String getFileName();

  /** returns the document name */

  public String getDocumentName();

  /** returns the directory of the associated files of this output */

  public String getAssociatedFilesDirectory();

  /** returns the path to input files */

  public String getInputFilesPath();

  /** sets the path to input files */

  public void setInputFilesPath(String path);

  /** returns the current output status */

  public int getOutputStatus();

  /** returns true if this is the estimation phase */

  public boolean isEstimationPhase();
}
