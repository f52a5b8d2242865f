/*
 * Describes an output format by name, extension and MIME type, and by whether it paginates and is
 * text-based or binary. It reads settings from MultiValueProperties or applies defaults there, can
 * be configured with a parent Window, writes to a File and creates the Generator for the format.
 */
package com.syrenix.api.generator;

import com.syrenix.api.util.MultiValueProperties;

import java.awt.Window;
import java.io.File;
import java.io.IOException;

/**
 * Specifies the OutputFormat interface.
 */

public interface OutputFormat
{
	public static final Class CLASS = OutputFormat.class;

    public String getName();
    public String getExtension();
    public String getMimeType();

	public boolean supportsPagination();
    public boolean isTextBased();
    public boolean isBinary();

	public void applyProperties(MultiValueProperties props, String prefix, String options);

	public void writeTo(File writer, String options) throws IOException;

	public void applyDefaults(MultiValueProperties props, String prefix, String options);
	public boolean configure(Window parent);

	public Generator createGenerator() throws GeneratorException, IOException;
}
