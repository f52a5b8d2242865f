package com.syrenix.template;

import com.syrenix.api.template.TemplateException;
import com.syrenix.element.ParamEntry;
import com.syrenix.ui.FileUtil;
import com.syrenix.ui.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Settings of a template call (the Call Template section and control): the called template file,
 * the parameters passed to it, where and how its output goes, and how its data source is
 * obtained.
 */
public class TemplateOutputSettings
{
	private Component2 owner;
	private String templateFile = StringUtils.EMPTY;
	/**
	 * Cached result of getResolvedFile; null means it is computed again.
	 */
	private String resolvedFile = null;
	/**
	 * Passed parameters (ParamEntry), keyed by their upper-cased names, as
	 * TemplateTokenizer.readDefinitions stores them.
	 */
	private HashMap entries = new HashMap();
	/**
	 * Index into TemplateConstants.outputTypeNames; written only when not 0.
	 */
	private int outputType = TemplateConstants.outputDocument;
	private String outputDir = StringUtils.EMPTY;
	private String fileName = StringUtils.EMPTY;
	private String associatedFilesDir = StringUtils.EMPTY;
	private String inputFilesPath = StringUtils.EMPTY;
	private boolean suppressEmptyFile = false;
	private boolean plainTextFile = false;
	/**
	 * Index into TemplateConstants.modelModeKeys: 0 passes the current model, 1 initializes a new
	 * one. DSM_MODE is written only for mode 1.
	 */
	private int mode = TemplateConstants.modelPassCurrent;
	private String passedRootElementExpr = StringUtils.EMPTY;
	private String dsmInitParams = StringUtils.EMPTY;
	private String dsmRootElementId = StringUtils.EMPTY;

	public TemplateOutputSettings(Component2 owner)
	{
		this.owner = owner;
	}

	/**
	 * The passed parameters are cloned, so the copy shares none with the source.
	 */
	public TemplateOutputSettings(Component2 owner, TemplateOutputSettings other)
	{
		this.owner = owner;
		templateFile = other.templateFile;
		for (Iterator it = other.entries.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry e = (Map.Entry) it.next();
			entries.put(e.getKey(), ((ParamEntry) e.getValue()).clone());
		}
		outputType = other.outputType;
		outputDir = other.outputDir;
		fileName = other.fileName;
		associatedFilesDir = other.associatedFilesDir;
		inputFilesPath = other.inputFilesPath;
		suppressEmptyFile = other.suppressEmptyFile;
		plainTextFile = other.plainTextFile;
		mode = other.mode;
		passedRootElementExpr = other.passedRootElementExpr;
		dsmInitParams = other.dsmInitParams;
		dsmRootElementId = other.dsmRootElementId;
	}

	/** The component that owns these settings; it locates them in error messages. */
	public Component2 getOwner()
	{
		return owner;
	}

	public String getTemplateFile()
	{
		return templateFile;
	}

	/**
	 * An absolute template path is given relative to the directory of the owning template; a
	 * relative one is returned unchanged. Null while no template file is set.
	 */
	public String getResolvedFile()
	{
		if (resolvedFile == null && templateFile.length() > 0)
		{
			if (new File(templateFile).isAbsolute())
			{
				SyreNixTemplate template = owner.getTemplate();
				resolvedFile = FileUtil.relativePath(template != null ? template.fileDirectory : null, templateFile);
			}
			else
				resolvedFile = templateFile;
		}
		return resolvedFile;
	}

	/** The passed parameters (ParamEntry). */
	public Collection getEntries()
	{
		return entries.values();
	}

	/** The passed parameter of that name (names compare ignoring case), or null. */
	public Object findEntry(String name)
	{
		return entries.get(name.toUpperCase());
	}

	public int getOutputType()
	{
		return outputType;
	}

	public String getOutputDir()
	{
		return outputDir;
	}

	/** The expression giving the output file name. */
	public String getFileName()
	{
		return fileName;
	}

	public String getAssociatedFilesDir()
	{
		return associatedFilesDir;
	}

	public String getInputFilesPath()
	{
		return inputFilesPath;
	}

	public boolean isSuppressEmptyFile()
	{
		return suppressEmptyFile;
	}

	public boolean isPlainTextFile()
	{
		return plainTextFile;
	}

	/** How the called template gets its data model: 0 passes the current one, 1 makes a new one. */
	public int getMode()
	{
		return mode;
	}

	public String getPassedRootElementExpr()
	{
		return passedRootElementExpr;
	}

	public String getDsmInitParams()
	{
		return dsmInitParams;
	}

	public String getDsmRootElementId()
	{
		return dsmRootElementId;
	}

	/**
	 * A template event may move the owning template or rename files, so the cached resolved path
	 * is dropped and worked out again on the next request.
	 */
	public void handleEvent(int id, Object[] args)
	{
		resolvedFile = null;
	}

	/**
	 * Reads one attribute of the call settings. Returns false for an attribute that is not one of
	 * them, so the owner reads it.
	 */
	public boolean applyProperty(int code, TemplateTokenizer tokenizer) throws TemplateException, IOException
	{
		switch (code)
		{
		case -1329617375: // TEMPLATE_FILE
			templateFile = tokenizer.readFilePath();
			resolvedFile = null;
			return true;
		case -1292736459: // PASSED_PARAMS
			tokenizer.readDefinitions(entries);
			return true;
		case 1358113720: // OUTPUT_TYPE
			outputType = tokenizer.readEnum(TemplateConstants.outputTypeNames);
			return true;
		case 1074320389: // OUTPUT_DIR_EXPR
			outputDir = tokenizer.readStringValue();
			return true;
		case -922479578: // FILE_NAME_EXPR
			fileName = tokenizer.readStringValue();
			return true;
		case -1866891320: // ASSOCIATED_FILES_DIR_EXPR
			associatedFilesDir = tokenizer.readStringValue();
			return true;
		case 1010367314: // INPUT_FILES_PATH_EXPR
			inputFilesPath = tokenizer.readStringValue();
			return true;
		case 1105148184: // SUPPRESS_EMPTY_FILE
			suppressEmptyFile = tokenizer.readOptionalBoolean();
			return true;
		case 1380052217: // PLAIN_TEXT_FILE
			plainTextFile = tokenizer.readOptionalBoolean();
			return true;
		case 1194931108: // DSM_MODE
			mode = tokenizer.readEnum(TemplateConstants.modelModeKeys);
			return true;
		case -2109445210: // PASSED_ROOT_ELEMENT_EXPR
			passedRootElementExpr = tokenizer.readStringValue();
			return true;
		case 1714662624: // DSM_INIT_PARAMS_EXPR
			dsmInitParams = tokenizer.readStringValue();
			return true;
		case -761775398: // DSM_ROOT_ELEMENT_ID_EXPR
			dsmRootElementId = tokenizer.readStringValue();
			return true;
		}
		return false;
	}

	/**
	 * The template file is always written; the other attributes only when not at their defaults.
	 * Mode 0 writes the passed root expression, mode 1 the model mode with its init parameters and
	 * root element id.
	 */
	public void writeProperties(AttributeWriter writer)
	{
		writer.writeFilePath(templateFile, "TEMPLATE_FILE");

		if (!entries.isEmpty())
			writer.writePassedParams(entries.values().iterator());

		if (outputType != TemplateConstants.outputDocument)
			writer.writeEnum(outputType, TemplateConstants.outputTypeNames, "OUTPUT_TYPE");

		if (StringUtils.isNotBlank(outputDir))
			writer.writeString(outputDir, "OUTPUT_DIR_EXPR");
		if (StringUtils.isNotBlank(fileName))
			writer.writeString(fileName, "FILE_NAME_EXPR");
		if (StringUtils.isNotBlank(associatedFilesDir))
			writer.writeString(associatedFilesDir, "ASSOCIATED_FILES_DIR_EXPR");

		if (suppressEmptyFile)
			writer.writeFlag(suppressEmptyFile, "SUPPRESS_EMPTY_FILE");
		if (plainTextFile)
			writer.writeFlag(plainTextFile, "PLAIN_TEXT_FILE");

		switch (mode)
		{
		case TemplateConstants.modelPassCurrent:
			if (StringUtils.isNotBlank(passedRootElementExpr))
				writer.writeString(passedRootElementExpr, "PASSED_ROOT_ELEMENT_EXPR");
			break;
		case TemplateConstants.modelInitNew:
			writer.writeEnum(mode, TemplateConstants.modelModeKeys, "DSM_MODE");
			if (StringUtils.isNotBlank(dsmInitParams))
				writer.writeString(dsmInitParams, "DSM_INIT_PARAMS_EXPR");
			if (StringUtils.isNotBlank(dsmRootElementId))
				writer.writeString(dsmRootElementId, "DSM_ROOT_ELEMENT_ID_EXPR");
			break;
		}

		if (StringUtils.isNotBlank(inputFilesPath))
			writer.writeString(inputFilesPath, "INPUT_FILES_PATH_EXPR");
	}
}
