/*
 * Gives the format a name, a file extension, multi-file and pagination flags, and option dialogs
 * for a Dialog or a Frame parent. Options are saved to and applied from Properties under a key
 * prefix and DSM type. createGenerator returns the Generator that produces this format.
 */
package com.syrenix.api.generator;

import java.awt.Dialog;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * This interface represents an output formatter. 
 */
public interface OutputFormat {
    
    public String getName();
    public String getDisplayName();
    public String getExtension();
    
    public boolean isMultiFile();
    
    public boolean supportsPagination();
    
    public boolean showOptions(Dialog parent);
    public boolean showOptions(Frame parent);
    
    public void saveOptions(java.util.Properties props, String keyPrefix, String dsmType);
    
    public void applyOptions(java.util.Properties props, String keyPrefix, String dsmType);
    
    public Generator createGenerator() throws GeneratorException, IOException;
    
    public void export(File file, String topID) throws IOException;

    public static final Class CLASS = OutputFormat.class;
}
