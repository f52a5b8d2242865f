package com.syrenix.api.generator;

import com.syrenix.api.util.MultiValueProperties;

import java.awt.Window;
import java.io.File;
import java.io.IOException;

/**
 * This interface represents an output format.
 */

public interface OutputFormat
{
  public static final Class CLASS = OutputFormat.class;

  /** returns the name of this format */

  public String getName();

  /** returns the MIME type of this format */

  public String getMimeType();

  /** returns the file extension of this format */

  public String getFileExtension();

  /** returns true if this format supports pagination */

  public boolean supportsPagination();

  /**
   * isBinary and isTextual are separate methods, so neither answer is derived from the other.
   */
  public boolean isBinary();

  public boolean isTextual();

  public void writeDocument(MultiValueProperties props, String sourceDirectory, String destDirectory);

  /**
   * Unlike writeDocument and writeIncluded, this declares IOException.
   */
  public void writeFile(File file, String outDir) throws IOException;

  public void writeIncluded(MultiValueProperties props, String sourceDirectory, String destDirectory);

  /** shows the options dialog of this format */

  public boolean showOptions(Window window);

  /** creates a generator for this format */

  public Generator createGenerator() throws GeneratorException, IOException;
}
