package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.ui.FileUtils;
import com.syrenix.ui.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds the call settings of one owner node: the called template file, passed parameters, output
 * options and DSM options. readFields and writeFields load and save them in the template file
 * format.
 */
public class CallTemplateSettings
{
	private TemplateComponent owner = null;
	private String templateFile = StringUtils.EMPTY;
	/**
	 * Cached result of getResolvedFile. Null means it must be recomputed; it is cleared when
	 * templateFile changes or a directory change alters the file's relative path.
	 */
	private String resolvedFile = null;
	private Vector params = new Vector();
	/**
	 * writeFields omits OUTPUT_TYPE when this is 1, so a file without that attribute must reload
	 * to this same default.
	 */
	private int outputType = 1;
	private String outputDir = StringUtils.EMPTY;
	private String fileName = StringUtils.EMPTY;
	private String associatedFilesDir = StringUtils.EMPTY;
	private String inputFilesPath = StringUtils.EMPTY;
	private boolean suppressEmptyFile = false;
	private boolean plainTextFile = false;
	/**
	 * writeFields writes DSM_MODE only for mode 1. A file without it reloads as 0.
	 */
	private int dsmMode = 0;
	private String passedRootExpr = StringUtils.EMPTY;
	private String dsmInitParams = null;
	private String dsmRootElementId = StringUtils.EMPTY;

	/**
	 * Constructor
	 * @param owner Owner ParseNode instance
	 */
	public CallTemplateSettings(TemplateComponent owner)
	{
		this.owner = owner;
	}

	/**
	 * Copy constructor
	 * @param owner Owner ParseNode instance
	 * @param other Other CallTemplateSettings instance to copy data from
	 */
	CallTemplateSettings(TemplateComponent owner, CallTemplateSettings other)
	{
		this.owner = owner;
		templateFile = other.templateFile;
		// This local shadows the field: it is the source's list, while this.params is the new,
		// empty one.
		Vector params = other.params;
		int size = params.size();

		for(int i = 0 ; i < size ; i++)
			this.params.add(((ParamEntry) params.get(i)).clone());

		outputType = other.outputType;
		fileName = other.fileName;
		outputDir = other.outputDir;
		associatedFilesDir = other.associatedFilesDir;
		inputFilesPath = other.inputFilesPath;
		suppressEmptyFile = other.suppressEmptyFile;
		plainTextFile = other.plainTextFile;
		dsmMode = other.dsmMode;
		passedRootExpr = other.passedRootExpr;
		dsmInitParams = other.dsmInitParams;
		dsmRootElementId = other.dsmRootElementId;
	}

	/**
	 * Gets the ParseNode instance that owns these settings
	 * @return The owner ParseNode instance
	 */
	public TemplateComponent getOwner()
	{
		return owner;
	}

	/**
	 * Returns the elements type of the owner ParseNode
	 * @return The elements type of the owner ParseNode
	 */
	public ElementType getElementType()
	{
		return owner.getType();
	}

	public String getTemplateFile()
	{
		return templateFile;
	}

	public void setTemplateFile(String templateFile)
	{
		// Null is stored as an empty string and whitespace is trimmed. The length checks in this
		// class rely on a non-null value.
		this.templateFile = (templateFile != null) ? templateFile.trim() :
			StringUtils.EMPTY;

		// The cached resolved path belongs to the old file name.
		resolvedFile = null;
	}

	/**
	 * Absolute paths are returned relative to the owning template's base directory; relative paths
	 * are returned unchanged. Returns null while no template file is set.
	 */
	public String getResolvedFile()
	{
		if(resolvedFile == null && templateFile.length() > 0)
		{
			File templateFileObj = new File(templateFile);

			if(templateFileObj.isAbsolute())
			{
				DocTemplate template = owner.getOwnerTemplate();
				resolvedFile = FileUtils.relativePath(
					template.baseDir, templateFile);
			}
			else
				resolvedFile = templateFile;
		}

		return resolvedFile;
	}

	/**
	 * This is the last path component of the template file, e.g. "sub/a.tpl" gives "a.tpl". It is
	 * unrelated to the fileName field, which getFileNameExpr returns.
	 */
	public String getFileName()
	{
		return new File(templateFile).getName();
	}

	public int getParamCount()
	{
		return params.size();
	}

	public Collection getParams()
	{
		// The live list is returned, so changes by the caller alter these settings directly.
		return params;
	}

	public ParamEntry[] paramsToArray(ParamEntry[] paramsArray)
	{
		return (ParamEntry[]) params.toArray(paramsArray);
	}

	/**
	 * Replaces all parameters with clones of the enumerated entries, so the caller keeps ownership
	 * of its own objects.
	 */
	public void setParams(Enumeration params)
	{
		this.params.clear();

		while(params.hasMoreElements())
		{
			ParamEntry param = (ParamEntry) params.nextElement();
			this.params.add(param.clone());
		}
	}

	public int getOutputType()
	{
		return outputType;
	}

	/**
	 * For other owners the call is silently ignored. A CallTemplateControl reports kind 16, so its
	 * output type stays 1.
	 */
	public void setOutputType(int outputType)
	{
		// Only owners of kind 5 accept an output type
		if(owner.getKind() == TemplateComponent.KIND_CALL_TEMPLATE)
			this.outputType = outputType;
	}

	public String getOutputDir()
	{
		return outputDir;
	}

	public void setOutputDir(String outputDir)
	{
		this.outputDir = outputDir;
	}

	public String getFileNameExpr()
	{
		return fileName;
	}

	public void setFileNameExpr(String fileName)
	{
		this.fileName = fileName;
	}

	public String getAssociatedFilesDir()
	{
		return associatedFilesDir;
	}

	public void setAssociatedFilesDir(String associatedFilesDir)
	{
		this.associatedFilesDir = associatedFilesDir;
	}

	public String getInputFilesPath()
	{
		return inputFilesPath;
	}

	public void setInputFilesPath(String inputFilesPath)
	{
		this.inputFilesPath = inputFilesPath;
	}

	public boolean isSuppressEmptyFile()
	{
		return suppressEmptyFile;
	}

	public void setSuppressEmptyFile(boolean suppressEmptyFile)
	{
		this.suppressEmptyFile = suppressEmptyFile;
	}

	public boolean isPlainTextFile()
	{
		return plainTextFile;
	}

	public void setPlainTextFile(boolean plainTextFile)
	{
		this.plainTextFile = plainTextFile;
	}

	public int getDsmMode()
	{
		return dsmMode;
	}

	public void setDsmMode(int dsmMode)
	{
		this.dsmMode = dsmMode;
	}

	public String getPassedRootExpr()
	{
		return passedRootExpr;
	}

	public void setPassedRootExpr(String passedRootExpr)
	{
		this.passedRootExpr = passedRootExpr;
	}

	public String getDsmInitParams()
	{
		return dsmInitParams;
	}

	public void setDsmInitParams(String dsmInitParams)
	{
		// A null argument is not accepted here. Surrounding whitespace is removed.
		this.dsmInitParams = dsmInitParams.trim();
	}

	public String getDsmRootElementId()
	{
		return dsmRootElementId;
	}

	public void setDsmRootElementId(String dsmRootElementId)
	{
		this.dsmRootElementId = dsmRootElementId;
	}

	/**
	 * Handles events passed by the owner ParseNode's Document Template.
	 * @param eventId Integer id of the event
	 * @param eventData Additional event data to be processed, will be
	 *        dependent on each specific event
	 */
	public void handleEvent(int eventId, Object[] eventData)
	{
		// Event ids other than 6 and 7 are ignored.
		switch(eventId)
		{
			/*
			 * Directory change
			 * |srcDir=(File)eventData[0]|destDir=(File)eventData[1]
			 */
			case 6:

				// If template filename available
				if(templateFile.length() > 0)
				{
					// templateFile itself is left unchanged. Only the modified flag and the cached
					// relative form are affected.
					File curFile = new File(templateFile);
					File srcDir = (File) eventData[0];
					File destDir = (File) eventData[1];

					// If the relative path differs between the two directories
					if(!FileUtils.relativize(srcDir, curFile).equals(
						FileUtils.relativize(destDir, curFile)))
					{
						owner.getOwnerTemplate().setModified(true);

						// Recalculate resolved filename
						resolvedFile = null;
					}
				}
				break;

			/*
			 * Rename template file
			 * |filePath=(File)eventData[0]|newName=(String)eventData[1]
			 */
			case 7:
				if(templateFile.length() > 0)
				{
					DocTemplate template = owner.getOwnerTemplate();
					File filePath = (File) eventData[0];
					// The stored path is resolved against the base directory so it can be compared
					// with the absolute path of the renamed file.
					File curFilePath = new File(FileUtils.resolvePath(
						template.baseDir, templateFile));

					if(curFilePath.equals(filePath))
					{
						// We set the new template filename
						setTemplateFile((String) eventData[1]);
						template.setModified(true);
					}
				}
				break;
		}
	}

	/**
	 * Reads the Call Template attributes when loading a Document Template
	 * from its template file representation.
	 * @param propertyId ID of the property whose value is to be read
	 * @param tokenizer A TemplateTokenizer instance that helps reading the
	 *        tokens from the current template being loaded
	 * @return true if this attribute was read here, or false if it was not
	 *         recognized.
	 * @throws TemplateException If an error occurs (usually due to invalid
	 *         template content).
	 * @throws IOException If an internal I/O error occurs
	 */
	public boolean readFields(int propertyId, TemplateTokenizer tokenizer)
		throws TemplateException, IOException
	{
		// These ids are fixed keys of the file format. Returning false lets the caller try its own
		// properties.
		switch(propertyId)
		{
			case -1329617375:
				// Stored as read, without the trimming that setTemplateFile applies.
				templateFile = tokenizer.readFilePath();
				return true;

			case -1292736459:
				tokenizer.readColumns(params);
				return true;

			case 1358113720:
				// Routed through setOutputType, so the owner-kind check also applies while
				// loading.
				setOutputType(tokenizer.readEnum(TemplateConstants.
					OUTPUT_TYPES));
				return true;

			case 1074320389:
				outputDir = tokenizer.readExpression();
				return true;

			case -922479578:
				fileName = tokenizer.readExpression();
				return true;

			case -1866891320:
				associatedFilesDir = tokenizer.readExpression();
				return true;

			case 1010367314:
				inputFilesPath = tokenizer.readExpression();
				return true;

			case 1105148184:
				suppressEmptyFile = tokenizer.readOptionalBoolean();
				return true;

			case 1380052217:
				plainTextFile = tokenizer.readOptionalBoolean();
				return true;

			case 1194931108:
				dsmMode = tokenizer.readEnum(TemplateConstants.MODEL_MODES);
				return true;

			case -2109445210:
				passedRootExpr = tokenizer.readExpression();
				return true;

			case 1714662624:
				dsmInitParams = tokenizer.readExpression();
				return true;

			case -761775398:
				dsmRootElementId = tokenizer.readExpression();
				return true;
		}

		return false;
	}

	/**
	 * Writes the Call Template attributes to the template file.
	 * @param dumpWriter The DumpWriter to write with
	 */
	public void writeFields(TemplateDumpWriter dumpWriter)
	{
		// Written even when empty, unlike the optional attributes that follow.
		dumpWriter.writeFilePath(templateFile, "TEMPLATE_FILE");

		if(!params.isEmpty())
			dumpWriter.writePassedParams(params.iterator());

		if(outputType != 1)
		{
			dumpWriter.writeIndexedString(outputType,
				TemplateConstants.OUTPUT_TYPES, "OUTPUT_TYPE");
		}

		if(StringUtils.isNotBlank(outputDir))
			dumpWriter.writeQuoted(outputDir, "OUTPUT_DIR_EXPR");

		if(StringUtils.isNotBlank(fileName))
		{
			dumpWriter.writeQuoted(fileName, "FILE_NAME_EXPR");
		}

		if(StringUtils.isNotBlank(associatedFilesDir))
		{
			dumpWriter.writeQuoted(associatedFilesDir,
				"ASSOCIATED_FILES_DIR_EXPR");
		}

		if(suppressEmptyFile)
		{
			dumpWriter.writeBoolean(suppressEmptyFile,
				"SUPPRESS_EMPTY_FILE");
		}

		if(plainTextFile)
		{
			dumpWriter.writeBoolean(plainTextFile,
				"PLAIN_TEXT_FILE");
		}

		// Mode 0 stores only the passed root expression. Mode 1 stores DSM_MODE with the init
		// params and root element id. Any other mode writes none of these fields.
		switch(dsmMode)
		{
			case 0:
				if(StringUtils.isNotBlank(passedRootExpr))
				{
					dumpWriter.writeQuoted(passedRootExpr,
						"PASSED_ROOT_ELEMENT_EXPR");
				}

				break;

			case 1:
				dumpWriter.writeIndexedString(dsmMode,
					TemplateConstants.MODEL_MODES, "DSM_MODE");

				if(StringUtils.isNotBlank(dsmInitParams))
				{
					dumpWriter.writeQuoted(dsmInitParams,
						"DSM_INIT_PARAMS_EXPR");
				}

				if(StringUtils.isNotBlank(dsmRootElementId))
				{
					dumpWriter.writeQuoted(dsmRootElementId,
						"DSM_ROOT_ELEMENT_ID_EXPR");
				}

				break;
		}

		if(StringUtils.isNotBlank(inputFilesPath))
		{
			dumpWriter.writeQuoted(inputFilesPath,
				"INPUT_FILES_PATH_EXPR");
		}
	}

	public String getTemplateFileLabel()
	{
		return StringUtils.format(DocTemplate.messages[52], templateFile);
	}

	public String getOutputDirLabel()
	{
		return StringUtils.format(DocTemplate.messages[53], templateFile);
	}
}
