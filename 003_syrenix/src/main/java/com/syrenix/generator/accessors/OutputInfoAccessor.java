/*
 * Lets template queries read a GOMOutputInfo and write one of its properties. apply turns the
 * numeric output type and status codes into names through two lookup tables and rewrites paths to
 * use forward slashes. It derives the checking, estimating and generating flags by comparing the
 * status with GOMOutputInfo's constants. applyWithValue accepts a new inputFilesPath and ignores
 * every other property. The PROP_ ids tie register's descriptor table to both switches.
 */
package com.syrenix.generator.accessors;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ValueAssigner;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ArgumentDescriptor;
import com.syrenix.api.generator.GOMOutputInfo;
import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.generator.TemplateConstants;

import java.io.File;

public final class OutputInfoAccessor extends ValueAssigner {

	/**
	 * Ids 0 to 13, used by register, apply and applyWithValue alike.
	 */
	private static final int PROP_GENERATOR				= 0;
	private static final int PROP_FORMAT				= 1;
	private static final int PROP_TYPE					= 2;
	private static final int PROP_DIR					= 3;
	private static final int PROP_FILE					= 4;
	private static final int PROP_FILE_NAME				= 5;
	private static final int PROP_DOC_NAME				= 6;
	private static final int PROP_FILES_DIR				= 7;
	private static final int PROP_INPUT_FILES_PATH		= 8;
	private static final int PROP_STATUS				= 9;
	private static final int PROP_CHECKING				= 10;
	private static final int PROP_ESTIMATING			= 11;
	private static final int PROP_GENERATING			= 12;
	private static final int PROP_ESTIMATION_PHASE		= 13;
	
	/**
	 * Indexed by getOutputType(): 0 gives "document" and 1 gives "included". Any other code throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final String[] OUTPUT_TYPE_NAMES =
	{
		"document",
		"included"
	};
	
	/**
	 * Indexed by getOutputStatus(): codes 0, 1 and 2 map to these names in order. Any other code
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[] OUTPUT_STATUS_NAMES =
	{
		"checking",
		"estimating",
		"generating"
	};
	
	public static void register(FunctionRegistry fmReg)
	{
		fmReg.defineOperator(
				new OutputInfoAccessor(),
				
				GOMOutputInfo.CLASS, new ArgumentDescriptor[] {
				
				new ArgumentDescriptor(PROP_GENERATOR, "generator", Generator.CLASS),
				new ArgumentDescriptor(PROP_FORMAT, "format", OutputFormat.CLASS),
				new ArgumentDescriptor(PROP_TYPE, "type", STRING_TYPE),
				new ArgumentDescriptor(PROP_DIR, "dir", STRING_TYPE),
				new ArgumentDescriptor(PROP_FILE, "file", STRING_TYPE),
				new ArgumentDescriptor(PROP_FILE_NAME, "fileName", STRING_TYPE),
				new ArgumentDescriptor(PROP_DOC_NAME, "docName", STRING_TYPE),
				new ArgumentDescriptor(PROP_FILES_DIR, "filesDir", STRING_TYPE),
				new ArgumentDescriptor(PROP_INPUT_FILES_PATH, "inputFilesPath", STRING_TYPE, 2),
				new ArgumentDescriptor(PROP_STATUS, "status", STRING_TYPE),
				new ArgumentDescriptor(PROP_CHECKING, "checking", BOOLEAN_TYPE),
				new ArgumentDescriptor(PROP_ESTIMATING, "estimating", BOOLEAN_TYPE),
				new ArgumentDescriptor(PROP_GENERATING, "generating", BOOLEAN_TYPE),
				new ArgumentDescriptor(PROP_ESTIMATION_PHASE, "estimationPhase", BOOLEAN_TYPE)
				
				}, TemplateConstants.GOM_CONTEXT_TYPES);
	}

	@Override
	public Object apply(ExecutionContext ctx, Object object, ArgumentDescriptor property)
		throws SyreNixException
	{
		// Any object that is not a GOMOutputInfo throws ClassCastException here.
		GOMOutputInfo output = (GOMOutputInfo) object;
		
		switch (property.index) {
			
		case PROP_GENERATOR:
			
			return output.getGenerator();
			
		case PROP_FORMAT:
			
			return output.getOutputFormat();
			
		case PROP_TYPE:
			
			return OUTPUT_TYPE_NAMES[output.getOutputType()];
			
		case PROP_DIR:
			
			// Paths use '/' on every platform. On Windows "out\docs" becomes "out/docs", and
			// elsewhere the string is unchanged. A null path throws NullPointerException; the same
			// holds for the file, files-dir and input-path cases.
			return output.getOutputDirectory().replace(File.separatorChar, '/');
			
		case PROP_FILE:
			
			return output.getOutputFile().replace(File.separatorChar, '/');
			
		case PROP_FILE_NAME:
			
			return output.getFileName();
			
		case PROP_DOC_NAME:
			
			return output.getDocumentName();
			
		case PROP_FILES_DIR:
			
			return output.getAssociatedFilesDirectory().replace(File.separatorChar, '/');						
			
		case PROP_INPUT_FILES_PATH:
			
			return output.getInputFilesPath().replace(File.separatorChar, '/');

		case PROP_STATUS:
			
			return OUTPUT_STATUS_NAMES[output.getOutputStatus()];
			
		case PROP_CHECKING:
			
			// These three flags compare the status with GOMOutputInfo's constants, not with
			// OUTPUT_STATUS_NAMES, so they do not depend on the table's order.
			return (output.getOutputStatus() == GOMOutputInfo.STATUS_CHECKING ? Boolean.TRUE : Boolean.FALSE);
			
		case PROP_ESTIMATING:
			
			return (output.getOutputStatus() == GOMOutputInfo.STATUS_ESTIMATING ? Boolean.TRUE : Boolean.FALSE);

		case PROP_GENERATING:
			
			return (output.getOutputStatus() == GOMOutputInfo.STATUS_GENERATING ? Boolean.TRUE : Boolean.FALSE);
			
		case PROP_ESTIMATION_PHASE:
			
			// estimationPhase comes from its own getter and is not derived from the status code.
			return (output.estimationPhase() ? Boolean.TRUE : Boolean.FALSE);
		}
		
		return null;
	}
	
	/**
	 * Only inputFilesPath can be assigned. Its value is cast to String, so a non-string value
	 * throws ClassCastException. Every other property is ignored without error.
	 */
	@Override
	public void applyWithValue(ExecutionContext ctx, Object object, ArgumentDescriptor property, Object value)
		throws SyreNixException
	{
		GOMOutputInfo output = (GOMOutputInfo) object;
		
		switch (property.index) {
			
		case PROP_INPUT_FILES_PATH:
			
			output.setInputFilesPath((String) value);
						
		default:
			
			return;
		}
	}
}
