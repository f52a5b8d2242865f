/*
 * Runs a sub-template from inside a template. Output goes either to a separate file (output kind
 * 0) or into the current document (output kind 1). process compiles the settings' expressions
 * once. matches, matchesFlag and countMatches each load the sub-template through loadSubTemplate,
 * which links it to the owning generator, binds its data source and root element, and passes
 * parameter values. They then resolve paths and generate. Their finally blocks either release a
 * DSM data source or point the shared data source back at the owner, and then reset the
 * sub-template. The loaded sub-template is kept in subTemplate and reloaded only when absent or
 * still linked to a parent.
 */
package com.syrenix.generator.core;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryOptions;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.template.TemplateComponent;
import com.syrenix.element.ParamEntry;
import com.syrenix.template.TemplateOutputSettings;
import com.syrenix.template.Parameter;
import com.syrenix.template.TemplateParams;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.FileUtil;
import com.syrenix.ui.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

public final 
class OutputGenerator 
implements Processor
{
	OutputGenerator(TemplateOutputSettings reader, KitGenerator templateContext)
	{
		// location is the settings' owner and is attached to every GeneratorException thrown here.
		this.reader = reader;
		this.location = reader.getOwner();
		this.templateContext = templateContext;
		// The owner's generation state, which later supplies the plain-text format and removes the
		// output of a suppressed file.
		this.outputHandler = templateContext.outputContext;
	}

	public void process(QueryElement context)
	throws GeneratorException
	{
		// Sets outputKind, rootKind and the compiled queries read by the generation methods, so it
		// has to run before them. An expression with blank text leaves its query null.
		this.rootKind = reader.getMode();
		this.outputKind = reader.getOutputType();
		switch (outputKind)
		{
		case 0: // separate output file
			String temp;
			if(StringUtils.isNotBlank(temp = reader.getOutputDir()))
				outputDirQuery = context.compileCaseExpression
							(temp, "at Expression for Output Directory");
				
			if(StringUtils.isNotBlank(temp = reader.getFileName()))
				outputFileNameQuery = context.compileCaseExpression
							(temp, "at Expression for Output File Name");
				
			if(StringUtils.isNotBlank(temp = reader.getAssociatedFilesDir()))
				associatedDirQuery = context.compileCaseExpression
							(temp, "at Expression for Associated Files Output Directory");
			break;

		case 1: // into this document
			// Writing into the current document is allowed only when the owning template is of
			// document type.
			if(! templateContext.getTemplateSettings().isDocumentType())
				throw new GeneratorException
					("Output Type 'into this document' is not allowed in FRAMESET TEMPLATE !", 
					location);
		}				
		
		switch (rootKind)
		{
		case 0: // passed root element
			String exprText;
			if(StringUtils.isNotBlank(exprText = reader.getPassedRootElementExpr()))
				rootElementQuery = context.compileClassExpression(exprText,
							"at Expression for Passed Root Element");
			break;

		case 1: // root element provided by a DSM
			dsmInitQuery = context.compileQuery(reader.getDsmInitParams(), QueryOptions.OBJECT_ARRAY,
								"at Expression for DSM Init Parameters");
			rootIdQuery = context.compileExpression(reader.getDsmRootElementId(),
								"at Expression for Root Element ID");
			break;
		}
		
		// A non-blank label holds the parameter expression, which is compiled here. Otherwise the
		// owner's parameter of the same name is looked up now and kept as the default.
		for(PassedParameter dp : (Collection<PassedParameter>)reader.getEntries())
		{
			if(StringUtils.isNotBlank(dp.getLabel())) // expression (an entry without one has an empty label)
			{
				String error = StringUtils.format
					("Invalid expression for Passed Parameter '%1%'", dp.getName());
				dp.expression = context.compileExpression(dp.getLabel(), error);
			}
			else // copy default value
			{
				dp.defaultValue = templateContext.findParameter(dp.getName());
			}
		}

		String exprText;
		if(StringUtils.isNotBlank(exprText = reader.getInputFilesPath()))
			inputPathQuery = context.compileCaseExpression(exprText,
								"at Expression for Input Files Search Path");
	}

	public boolean isActive() 
	{
		return true;
	}
	
	private String resolveOutputDir(GeneratorContextImpl context)
	throws GeneratorException
	{
		try
		{
			// Slashes become the platform separator before the path is resolved against the
			// directory of the owner's output target. For example, "img/out" becomes "img\out" on
			// Windows.
			String dir = context.evaluateToString(outputDirQuery)
										.replace('/',File.separatorChar);
			return FileUtil.resolvePath
					(templateContext.outputTarget.getDirectory(), dir);
		}
		catch(FlexQueryException e)
		{
			throw new GeneratorException(e, location, "at Expression for Output Directory");
		}
	}

	private String resolveOutputFileName(GeneratorContextImpl context, KitGenerator loaded)
	throws GeneratorException
	{
		String fileName;
		
		if(outputFileNameQuery != null)
		{
			try
			{
				// The name is trimmed and falls back to the sub-template's default file name. A
				// result that is empty, such as "   " after trimming, fails with an exception.
				fileName = context.evaluateToString(outputFileNameQuery).trim();
			}
			catch(FlexQueryException e)
			{
				throw new GeneratorException(e, location, "at Expression for Output File Name");
			}
		}
		else
			fileName = loaded.getTemplateSettings().getDefaultFileName();
		
		if(fileName.length() == 0)
			throw new GeneratorException("Empty Output File Name !", location);
			
		return fileName;
	}

	private String resolveAssociatedDir(GeneratorContextImpl context)
	throws GeneratorException
	{
		String associatedDir;
		
		if(associatedDirQuery != null)
		{
			try
			{
				associatedDir = context.evaluateToString(associatedDirQuery)
										.replace('/',File.separatorChar);
			}
			catch(FlexQueryException e)
			{
				throw new GeneratorException(e, location, 
					"at Expression for Associated Files Output Directory");
			}
		}
		else
			associatedDir = StringUtils.EMPTY;
		
		return associatedDir;
	}

	private String resolveInputPath(GeneratorContextImpl context)
	throws GeneratorException
	{
		String path;
		
		if(inputPathQuery != null)
		{
			try
			{
				// After trimming, an empty value, like a missing expression, falls back to the
				// owner's input search path.
				path = context.evaluateToString(inputPathQuery).trim()
							.replace('/',File.separatorChar);
				
				if(path.length() <= 0) // blank value means use parent's path
					path = templateContext.getInputFilesPath();
			}
			catch(FlexQueryException e)
			{
				throw new GeneratorException(e, location,
					"at Expression for Input Files Search Path");
			}
		}
		else // default - use parent's path
			path = templateContext.getInputFilesPath();
		
		return path;
	}

	/**
	 * Generation state taken from the owner's outputContext.
	 */
	private GenerationState outputHandler;
	/**
	 * Returns false when there is no root element, which callers treat as no output. Kind 0 uses
	 * the expression result or the current node and points the owner's data source at the
	 * sub-template; callers undo this afterwards. Kind 1 opens a DSM with the evaluated
	 * parameters, or an empty array if none, and releases it on each failure path after opening.
	 * Any other kind passes null for both data source and root.
	 */
	private boolean bindRootElement(GeneratorContextImpl context, KitGenerator template)
	throws GeneratorException
	{
		QueryContext dbi = null;
		GOMElementImpl rootElement = null;
		
		switch (rootKind)
		{
		case 0:
			if(rootElementQuery != null)
			{
				try
				{
					rootElement = context.evaluateNode(rootElementQuery);
					if(rootElement == null)
						return false;
				}
				catch(SyreNixException e)
				{
					throw new GeneratorException(e, location,
						"at Expression for Passed Root Element");
				}
			}
			else // if no expression is given then use the current node
			{
				rootElement = context.getCurrentNode();
			}
			
			dbi = templateContext.dataSource;
			dbi.setGenerator(template);
			break;

		case 1:
			Object[] initParams = null;
			
			if(dsmInitQuery != null)
			{
				try
				{
					initParams = (Object[])context.evaluateObject(dsmInitQuery);
				}
				catch(FlexQueryException e)
				{
					throw new GeneratorException(e, location, 
						"at Expression for DSM Init Parameters");
				}
			}
			
			try 
			{
				dbi = template.queryCompiler.openDsm((initParams != null)
						   ? initParams : ArrayUtil.EMPTY_ARRAY, template);
			}
			catch (DSMException e) 
			{
				throw new GeneratorException(e, location);
			}
			
			if(dbi == null)
				return false;
			
			if(rootIdQuery != null)
			{
				Object id;
				
				try 
				{
					id = context.evaluateObject(rootIdQuery);
					rootElement = dbi.findElement(id);
				} 
				catch(FlexQueryException e) 
				{
					dbi.releaseResources();
					throw new GeneratorException(e, location, 
						"at Expression for Root Element ID");
				}
			}
			else
				rootElement = dbi.getRootBlock();

			if(rootElement == null)
			{
				dbi.releaseResources();
				return false;
			}
			
			break;
		}
		
		try 
		{
			template.setDataSource(dbi);
			template.setRootElement(rootElement);
		} 
		catch(SyreNixException e) 
		{
			throw ImageUtils.wrapGeneratorException(e,location, null);
		}
		
		return true;
	}

	private void passParameters(GeneratorContextImpl context, TemplateParams parameters)
	throws GeneratorException
	{
		// Only the first size() slots of the backing array are read, and grouping entries are
		// skipped.
		Object[] entries = parameters.getList().getElementData();
		int count = parameters.size();

		for(int i = 0; i < count; i++)
		{
			Parameter p = (Parameter)entries[i];
			
			if(p.isGrouping())
				continue;

			String name = p.getName();
			PassedParameter e = (PassedParameter)reader.findEntry(name);
			// A parameter not passed explicitly is looked up upward from the owner. The first
			// generator that declares the name decides the outcome. If that declaration is
			// auto-passed, its effective value becomes the override and any exception is
			// swallowed; otherwise the parameter keeps its own value.
			if(e == null) // not passed explicitly: take an auto-passed value from an ancestor
			{
				KitGenerator generator = this.templateContext;
				
				do
				{
					Parameter tp = (Parameter)generator.parameters.find(name);
					if(tp != null)
					{
						if(tp.isAutoPassed())
						{
							try
							{
								p.setOverrideValue(tp.getEffectiveValue());
							}
							catch(Exception ex) 
							{
								// ignore
							}
						}
						break;
					}
					generator = generator.parent; // check more ancestors
				} 
				while(generator != null);
				continue;
			}

			try
			{
				// An explicit entry with neither an expression nor a default sets the override to
				// null.
				Object value = null;
				if(e.expression != null) // expression
				{
					value = context.evaluateObject(e.expression);
				}
				else if(e.defaultValue != null) // copy default value
				{
					value = e.defaultValue.getEffectiveValue();
				}
				p.setOverrideValue(value);
			}
			catch(FlexQueryException ex)
			{
				String name2 = StringUtils.format("At Expression for Passed Parameter '%1%'", e.getName());
				throw new GeneratorException(ex, location, name2);
			}
			catch(Exception ex) 
			{
				String name2 = StringUtils.format("When passing parameter '%1%'", e.getName());
				throw new GeneratorException(ex, location, name2);
			}
		}
	}
	
	private KitGenerator loadSubTemplate(GeneratorContextImpl context)
	throws GeneratorException
	{
		// Loads when nothing is cached or the cached sub-template is still linked to a parent. The
		// plain-text format is used only for separate-file output marked as plain text.
		if(subTemplate == null || (subTemplate.parent != null))
		{
			BaseOutputFormat outputHandler2;
			
			if((outputKind == 0) && reader.isPlainTextFile())
				outputHandler2 = outputHandler.getTextFormat();
			else
				outputHandler2 = templateContext.outputFormat;
			
			try
			{
				subTemplate = outputHandler2.resolveElement(templateContext,
										reader.getTemplateFile(), outputKind);
			}
			catch(IOException e)
			{
				String name = StringUtils.format("Error when loading subtemplate: %1%", 
										reader.getTemplateFile());
				throw new GeneratorException(name + '\n' + e.toString(), location);
			}
			catch(GeneratorException e)
			{
				String name = StringUtils.format("Error when loading subtemplate: %1%", 
										reader.getTemplateFile());
				throw new GeneratorException(name, e, location);
			}
			catch(SyreNixException e)
			{
				String name = StringUtils.format("Error when loading subtemplate: %1%", 
										reader.getTemplateFile());
				throw new GeneratorException(name, e, location);
			}
			
			/* output type is conditioned by settings within the sub-template */
			if(subTemplate.getTemplateType() == 2)
				outputKind = 1;
		}
		
		// Into-document output merges the owner's custom properties into the sub-template's and
		// gives its frame properties the owner's location.
		if(outputKind == 1)
		{
			/* Add container's options to those of the sub-template */
			
			subTemplate.templateInfo.customProperties.merge(templateContext.templateInfo.customProperties);
			subTemplate.template.getFrameProperties().setLocation(location);
		}
		
		/* link the parent template */
		
		subTemplate.setParent(templateContext);
		
		// No restore is needed here, because bindRootElement redirects the data source only on
		// success and releases a DSM on failure.
		if(! bindRootElement(context, subTemplate)) // no root record, no output !
			return null;
		
		try
		{
			this.passParameters(context, subTemplate.parameters); // pass parameter values
		}
		catch(GeneratorException e)
		{
			/* restore context */
			if(rootKind == 1)
			{
				subTemplate.releaseDataSource();
			}
			else
			{
				subTemplate.dataSource.setGenerator(templateContext);
			}
			subTemplate.reset();
			throw e;
		}
		
		return subTemplate;
	}

	public boolean matches(GeneratorContextImpl context)
	throws GeneratorException
	{
		// A separate file without empty-file suppression is assumed to produce output and is not
		// generated here. Every other case generates to find out.
		if((outputKind != 0) || reader.isSuppressEmptyFile())
		{
			KitGenerator subTemplate = null;
			boolean matches = false;
			
			try
			{
				switch (outputKind)
				{
				case 0:
					if((subTemplate = loadSubTemplate(context)) == null)
						return false; // no root record
						
					matches = subTemplate.generateIntoDir(resolveOutputDir(context),
						resolveOutputFileName(context,subTemplate), resolveAssociatedDir(context),
						resolveInputPath(context));
					break;
					
				case 1:
					if((subTemplate = loadSubTemplate(context)) == null)
						return false; // no root record
						
					matches = subTemplate.generateInto(context, resolveInputPath(context));
					break;
					
				default:
					break;
				}
			}
			finally
			{
				// subTemplate stays null when loading failed, so only a bound sub-template is
				// restored.
				if(subTemplate != null)
				{
					/* restore context */
					if(rootKind == 1)
					{
						subTemplate.releaseDataSource();
					}
					else
					{
						subTemplate.dataSource.setGenerator(templateContext);
					}
					subTemplate.reset();
				}
			}

			return matches;
		}

		return true;
	}

	public boolean matchesFlag(GeneratorContextImpl context, boolean active)
	throws GeneratorException
	{
		boolean matches = false;
		KitGenerator subTemplate = null;
		
		try
		{
			if((subTemplate = this.loadSubTemplate(context)) != null)
			{
				String path = resolveInputPath(context);
						
				switch (outputKind)
				{
				case 0:
					String dir = resolveOutputDir(context);
					String name = resolveOutputFileName(context,subTemplate);
					String assocDir = resolveAssociatedDir(context);
					
					// With suppression in a document-type sub-template, a scan that produces
					// nothing removes the frame registered for the file's absolute path. Without
					// suppression, the file always counts as a match.
					if(reader.isSuppressEmptyFile() && subTemplate.template.isDocumentType())
					{
						matches = subTemplate.generateWithScan(dir, name, assocDir, path, true);
						
						if(! matches)
						{
							String text = subTemplate.outputTarget.getAbsolutePath();
							outputHandler.removeFrame(text);
						}
					}
					else
					{
						subTemplate.generateWithScan(dir, name, assocDir, path, false);
						matches = true;
					}
					break;
					
				case 1:
					// Into-document output is generated as a section, with the caller's active
					// flag passed through.
					matches = subTemplate.generateSection(context, path, active);
					break;
				}
			}
		}
		finally
		{
			if(subTemplate != null)
			{
				/* restore context */
				if(rootKind == 1)
				{
					subTemplate.releaseDataSource();
				}
				else
				{
					subTemplate.dataSource.setGenerator(templateContext);
				}
				subTemplate.reset();
			}
		}
		
		return matches;
	}
	
	public int countMatches(GeneratorContextImpl context)
	throws GeneratorException
	{
		int count = 0;
		KitGenerator subTemplate = null;
		
		try
		{
			if((subTemplate = this.loadSubTemplate(context)) != null)
			{
				String path = resolveInputPath(context);

				switch (outputKind)
				{
				case 0:
					String dir = resolveOutputDir(context);
					String name = resolveOutputFileName(context,subTemplate);
					String assocDir = resolveAssociatedDir(context);
				
					// With suppression, a generateIntoDir call that reports no output leaves the
					// file ungenerated and the count at 0. Otherwise one file is written and
					// counted.
					if(reader.isSuppressEmptyFile() && subTemplate.template.isDocumentType())
					{
						if(! subTemplate.generateIntoDir(dir, name, assocDir, path))
							break; // exit switch
					}
						
					String oldProgressText = templateContext.outputContext.getProgressText();
					subTemplate.generateFileOutput(dir, name, assocDir, path);
					
					// A document-type owner gets back the progress text it had before the
					// sub-template ran.
					if(templateContext.template.isDocumentType())
						templateContext.outputContext.reportMessage(oldProgressText, false);
							
					count = 1;
					break;
			
				case 1:
					// Into-document output takes its count from the sub-template's own generation.
					count = subTemplate.generateCounted(context, path);
					break;
				}
			}
		}
		catch(IOException e)
		{
			throw new GeneratorException(e.toString(), location);
		}
		finally
		{
			if(subTemplate != null)
			{
				/* restore context */
				templateContext.generatedCount += subTemplate.generatedCount;

				if(rootKind == 1)
				{
					subTemplate.releaseDataSource();
				}
				else
				{
					subTemplate.dataSource.setGenerator(templateContext);
				}
				subTemplate.reset();
			}
		}
		
		return count;
	}
	
	/**
	 * Set by process: expression comes from a non-blank label, otherwise defaultValue holds the
	 * owner's parameter of the same name.
	 */
	static 
	final class PassedParameter extends ParamEntry
	{
		FlexQuery expression = null;
		com.syrenix.api.template.TemplateParameter defaultValue = null;
	}

	/**
	 * Owner Sub-Template
	 */
	private KitGenerator templateContext;
	/**
	 * Location -- owner's location
	 */
	private TemplateComponent location;
	/**
	 * Settings
	 */
	private TemplateOutputSettings reader;
	/**
	 * Output Kind
	 */
	private int outputKind;
	/**
	 * Root Query
	 */
	private FlexQuery rootElementQuery = null;
	/**
	 *  Root Kind
	 */
	private int rootKind;
	/**
	 * Root Element ID
	 */
	private FlexQuery rootIdQuery = null;
	/**
	 * DSM Init Parameters
	 */
	private FlexQuery dsmInitQuery = null;
	
	/**
	 * Output Directory
	 */
	private FlexQuery outputDirQuery = null;
	/**
	 * Output File Name
	 */
	private FlexQuery outputFileNameQuery = null;
	/**
	 * Directory of Associated Output Files
	 */
	private FlexQuery associatedDirQuery = null;
	/**
	 * Input Files Search Path
	 */
	private FlexQuery inputPathQuery = null;

	/**
	 * Loaded sub-template, reloaded while it is still linked to a parent
	 */
	private KitGenerator subTemplate = null;
}
