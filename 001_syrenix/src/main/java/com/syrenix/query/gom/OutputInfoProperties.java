/*
 * Exposes a GOMOutputInfo to the query language as fourteen readable properties, one of which is
 * also writable. registerProperties binds each name to an id, apply switches on the id to call the
 * matching getter, and applyWithValue handles assignment. Path-like results are rewritten with '/'
 * separators, and two codes are turned into names through small lookup tables. The checking,
 * estimating and generating flags compare the output status with the GOMOutputInfo status
 * constants.
 */
package com.syrenix.query.gom;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.ArgumentDescriptor;
import com.syrenix.api.flexquery.ValueAssigner;
import com.syrenix.api.flexquery.QueryCompiler;
import com.syrenix.api.generator.GOMOutputInfo;
import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.generator.core.TemplateConstants;

import java.io.File;

public final class OutputInfoProperties extends ValueAssigner {
	
	/**
	 * These ids are the keys apply and applyWithValue switch on. Each one must equal the id
	 * passed to its ArgumentDescriptor in registerProperties.
	 */
	private static final int GENERATOR_PROP = 0;
	private static final int FORMAT_PROP = 1;   
	private static final int OUTPUT_TYPE_PROP = 2;   
	private static final int OUTPUT_DIR_PROP = 3;
	private static final int OUTPUT_FILE_PROP = 4;
	private static final int FILE_NAME_PROP = 5;
	private static final int DOC_NAME_PROP = 6;
	private static final int FILES_DIR_PROP = 7;
	private static final int INPUT_FILES_PATH_PROP = 8;
	private static final int STATUS_PROP = 9;
	private static final int CHECKING_PROP = 10;
	private static final int ESTIMATING_PROP = 11;
	private static final int GENERATING_PROP = 12;
	private static final int ESTIMATION_PHASE_PROP = 13;
	
	/**
	 * Indexed by getOutputType(): 0 gives "document" and 1 gives "included"; any other code falls
	 * outside the array.
	 */
	private static final String[] OUTPUT_TYPE_NAMES = { 
		"document", "included" 
	};
	
	/**
	 * Indexed by getOutputStatus(). The order must stay in step with the 0/1/2 tests for checking,
	 * estimating and generating in apply.
	 */
	private static final String[] STATUS_NAMES = { 
		"checking", "estimating", "generating" 
	};
	
	public static void registerProperties(FlexQueryRunner runner) {
		// Only "inputFilesPath" is registered with the extra descriptor argument, and it is the
		// only property applyWithValue handles.
		runner.bindHandler(
			new OutputInfoProperties(), GOMOutputInfo.CLASS,   
			new ArgumentDescriptor[] {
				new ArgumentDescriptor(GENERATOR_PROP, "generator", Generator.CLASS),
				new ArgumentDescriptor(FORMAT_PROP, "format", OutputFormat.CLASS),
				new ArgumentDescriptor(OUTPUT_TYPE_PROP, "type", STRING_TYPE),
				new ArgumentDescriptor(OUTPUT_DIR_PROP, "dir", STRING_TYPE),
				new ArgumentDescriptor(OUTPUT_FILE_PROP, "file", STRING_TYPE),
				new ArgumentDescriptor(FILE_NAME_PROP, "fileName", STRING_TYPE),
				new ArgumentDescriptor(DOC_NAME_PROP, "docName", STRING_TYPE),
				new ArgumentDescriptor(FILES_DIR_PROP, "filesDir", STRING_TYPE),
				new ArgumentDescriptor(INPUT_FILES_PATH_PROP, "inputFilesPath", STRING_TYPE, 2),
				new ArgumentDescriptor(STATUS_PROP, "status", STRING_TYPE),
				new ArgumentDescriptor(CHECKING_PROP, "checking", BOOLEAN_TYPE),
				new ArgumentDescriptor(ESTIMATING_PROP, "estimating", BOOLEAN_TYPE),
				new ArgumentDescriptor(GENERATING_PROP, "generating", BOOLEAN_TYPE),
				new ArgumentDescriptor(ESTIMATION_PHASE_PROP, "estimationPhase", BOOLEAN_TYPE),
			}, 
			TemplateConstants.gomContextClasses
		);
	}
	
	public Object apply(ExecutionContext qCompiler, Object o, ArgumentDescriptor property)
		throws SyreNixException {
		// The cast relies on the handler being bound to GOMOutputInfo.CLASS in registerProperties.
		GOMOutputInfo outputInfo = (GOMOutputInfo)o;   
		switch (property.index) {
			case GENERATOR_PROP:
				return (outputInfo.getGenerator());
			case FORMAT_PROP:
				return (outputInfo.getOutputFormat());
			// Directory and file paths are normalised by replacing the platform separator with
			// '/'. Where the separator is '\', a directory of C:\out\docs comes back as
			// C:/out/docs; where it is already '/', the string is unchanged. The getter's result
			// must not be null, since replace is called on it.
			case OUTPUT_DIR_PROP:
				String s = outputInfo.getOutputDirectory();
				return (s.replace(File.separatorChar, '/'));
			// fileName and docName are returned exactly as the getter gives them, with no
			// separator rewriting.
			case FILE_NAME_PROP:
				return (outputInfo.getFileName());
			case DOC_NAME_PROP:
				return (outputInfo.getDocumentName());
			case FILES_DIR_PROP:
				// s was declared in the dir case and is reused here, since all cases share the
				// switch block's scope.
				s = outputInfo.getAssociatedFilesDirectory();
				return (s.replace(File.separatorChar, '/'));
			case OUTPUT_FILE_PROP:
				s = outputInfo.getOutputFile();
				return (s.replace(File.separatorChar, '/'));
			case INPUT_FILES_PATH_PROP:
				s = outputInfo.getInputFilesPath();
				return (s.replace(File.separatorChar, '/'));
			case OUTPUT_TYPE_PROP:
				return (OUTPUT_TYPE_NAMES[outputInfo.getOutputType()]);
			case STATUS_PROP:
				// The status code indexes STATUS_NAMES directly, so it must be 0, 1 or 2.
				return (STATUS_NAMES[outputInfo.getOutputStatus()]);
			case CHECKING_PROP:
				return (
					outputInfo.getOutputStatus() == GOMOutputInfo.STATUS_CHECKING ? 
						Boolean.TRUE : Boolean.FALSE
				);
			case ESTIMATING_PROP:
				return (
					outputInfo.getOutputStatus() == GOMOutputInfo.STATUS_ESTIMATING ? 
						Boolean.TRUE : Boolean.FALSE
				);
			// estimationPhase is read from isEstimationPhase, not derived from the output status
			// the way the estimating flag is.
			case ESTIMATION_PHASE_PROP:
				return (outputInfo.isEstimationPhase() ? Boolean.TRUE : Boolean.FALSE);
			case GENERATING_PROP:
				return (
					outputInfo.getOutputStatus() == GOMOutputInfo.STATUS_GENERATING ? 
						Boolean.TRUE : Boolean.FALSE
				);
			// All fourteen ids have cases, so null is returned only for an index that no
			// descriptor here uses.
			default:
				return null;   
		}
	}
	
	/**
	 * Only inputFilesPath can be written; other ids are ignored. The value is stored as given,
	 * without the '/' conversion that apply applies.
	 */
	public void applyWithValue(ExecutionContext qCompiler, Object o, ArgumentDescriptor property, Object value)
		throws SyreNixException {
		GOMOutputInfo outputInfo = (GOMOutputInfo)o;   
		switch (property.index) {
			case INPUT_FILES_PATH_PROP:
				// The value is cast to String, so a non-string value fails with ClassCastException
				// instead of being stored.
				outputInfo.setInputFilesPath((String)value);
		}
	}

}
