package com.syrenix.generator.core;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryOptions;
import com.syrenix.api.generator.GOMOutputInfo;
import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.generator.ProgressIndicator;
import com.syrenix.api.template.Template;
import com.syrenix.element.ParamEntry;
import com.syrenix.elements.ElementType;
import com.syrenix.template.CollapsibleGroup;
import com.syrenix.template.ColorBox;
import com.syrenix.template.DelimiterControl;
import com.syrenix.template.DocHyperlink;
import com.syrenix.template.ElementIterator;
import com.syrenix.template.StyleSheet;
import com.syrenix.template.FileUrlItem;
import com.syrenix.template.FlaggedName;
import com.syrenix.template.FormattedTextModel;
import com.syrenix.template.GridItem;
import com.syrenix.template.Layout;
import com.syrenix.template.ListItem;
import com.syrenix.template.FrameSet;
import com.syrenix.template.ModelFactory;
import com.syrenix.template.Paragraph;
import com.syrenix.template.ReferenceElement;
import com.syrenix.template.ScaleItem;
import com.syrenix.template.ScopeFilter;
import com.syrenix.template.Section;
import com.syrenix.template.UrlHyperlink;
import com.syrenix.template.Spacer;
import com.syrenix.template.StockSection2;
import com.syrenix.template.Style;
import com.syrenix.template.SyreNixTemplate;
import com.syrenix.template.TemplateCallControl;
import com.syrenix.template.TemplateContext;
import com.syrenix.template.TemplateParams;
import com.syrenix.template.TextItem;
import com.syrenix.template.Area;
import com.syrenix.template.HtmlTarget;
import com.syrenix.ui.Engine;
import com.syrenix.ui.FileUtil;
import com.syrenix.ui.MeasureUnit;
import com.syrenix.ui.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.util.HashMap;

/**
 * The generator of one template: it loads the template (building its items through this
 * factory, so that each item gets its generator-side peer), binds the data source and the root
 * element, and generates the template into its own output file or into the document of the
 * template that calls it. A root generator owns the generation state shared by all the
 * generators of one run; a called template takes its caller's state, and its parent link is set
 * while it runs and dropped by reset().
 * Output type 0 is a separate document, 1 a template included into its caller's document.
 */
public abstract class KitGenerator implements ModelFactory, Generator, GOMOutputInfo
{
	private static final String templateInitLocation = "at Template Init Expression";
	private static final String templateFinishLocation = "at Template Finish Expression";
	private static final String titleLocation = "at Title Expression";

	// Environment
	protected Engine environment;
	protected BaseOutputFormat outputFormat;
	/**
	 * The same output format, under the name the format-specific generators read it by.
	 */
	protected BaseOutputFormat format;
	protected GenerationState outputContext;
	protected GeneratorContextImpl evaluator;
	protected ElementWriter outputTarget;
	KitGenerator parent = null;
	int outputType;
	int generatedCount = 0;
	boolean cancelled = false;
	/**
	 * An error met where it could not be thrown (e.g. inside an enumeration); the generation
	 * ends with it at its next check.
	 */
	private GeneratorException pendingError = null;

	// Template state
	protected SyreNixTemplate template = null;
	protected Layout templateInfo = null;
	MeasureUnit dsmInfo = null;
	QueryHandler queryCompiler = null;
	TemplateParams parameters = null;
	private ElementIndex styleIndex = null;
	private FlexQuery initQuery = null, finishQuery = null, titleQuery = null;

	// Data source state
	QueryContext dataSource = null;
	private GOMElementImpl rootElement = null;
	String inputFilesPath;
	URL inputFilesUrl;

	/**
	 * The named items (see LevelItem) of the run, by name: index 0 and 1 for the two kinds. The
	 * root allocates them; a called template shares its caller's.
	 */
	HashMap[] scopes;

	/**
	 * @param state the generation state of the calling template's run, or null for a root
	 *        generator, which then makes its own
	 * @param outputFormat the output format to generate
	 * @param outputType 0 for a separate document, 1 for a template included into its caller
	 */
	protected KitGenerator(GenerationState state, BaseOutputFormat outputFormat, int outputType)
	{
		this.environment = (Engine) outputFormat.getSettings();
		this.outputFormat = this.format = outputFormat;
		this.outputType = outputType;
		if (state == null)
		{
			this.outputContext = new GenerationState(this);
			// Two maps, cleared (not dropped) by reset() on the root so they can be reused.
			this.scopes = new HashMap[] { new HashMap(), new HashMap() };
		}
		else
			this.outputContext = state;
		this.outputTarget = createOutputTarget();
		this.evaluator = new GeneratorContextImpl(this);
	}

	/**
	 * Creates the writer of this generator's output file.
	 */
	protected abstract ElementWriter createOutputTarget();

	/********* Parent link ***********************************************************************/

	/**
	 * Links this generator to the template that calls it, for one call.
	 */
	final void setParent(KitGenerator parent)
	{
		setParentGenerator(parent);
	}

	protected void setParentGenerator(KitGenerator parent)
	{
		this.parent = parent;
		initFrom(parent);
	}

	/**
	 * Takes over what is shared with the calling template: an included template writes through
	 * the caller's output writer, and the named items of the run are shared, this template's own
	 * items hiding the caller's of the same name until reset().
	 */
	protected void initFrom(KitGenerator container)
	{
		if (outputType == 1)
			outputTarget = container.outputTarget;
		scopes = container.scopes;
		if (styleIndex != null)
			styleIndex.linkDuplicates(scopes);
	}

	public final KitGenerator getParent()
	{
		return parent;
	}

	/**
	 * Whether this generator owns the generation state of the run.
	 */
	public final boolean isRoot()
	{
		return outputContext.generator == this;
	}

	/********* Template loading ******************************************************************/

	void loadFromUrl(URL url) throws SyreNixException, IOException
	{
		this.template = new SyreNixTemplate(environment, this);
		template.loadUrl(url);
		initTemplate();
	}

	void loadFromSource(String path) throws SyreNixException, IOException
	{
		this.template = new SyreNixTemplate(environment, this);
		template.open(path);
		initTemplate();
	}

	/**
	 * Takes the template's settings, prepares its items for generation and compiles the
	 * template's expressions.
	 */
	private void initTemplate() throws SyreNixException
	{
		templateInfo = template.getContext();
		dsmInfo = template.getFormatVersion();
		queryCompiler = new QueryHandler(template.getDsmDocument());
		parameters = templateInfo.getParams();

		template.initializeSections();

		styleIndex = (ElementIndex) templateInfo.getStyleSheet();
		// Only a root generator has its maps now; a called template registers its items when it
		// is linked to its caller (initFrom).
		if (scopes != null && styleIndex != null)
			styleIndex.indexElements(scopes);

		initQueries();
	}

	/**
	 * Each query is set to null before it is compiled again, so a template without an expression
	 * does not keep one from an earlier load.
	 */
	private void initQueries() throws GeneratorException
	{
		initQuery = null;
		if (StringUtils.isNotBlank(templateInfo.initExpr))
			initQuery = queryCompiler.compileInContext(templateInfo.initExpr,
					QueryOptions.RESULT_TYPE, templateInfo, templateInitLocation);

		finishQuery = null;
		if (StringUtils.isNotBlank(templateInfo.finishExpr))
			finishQuery = queryCompiler.compileInContext(templateInfo.finishExpr,
					QueryOptions.RESULT_TYPE, templateInfo, templateFinishLocation);

		titleQuery = null;
		if (StringUtils.isNotBlank(templateInfo.titleExpr))
			titleQuery = queryCompiler.compileInContext(templateInfo.titleExpr,
					QueryOptions.STRING_RESULT, templateInfo, titleLocation);
	}

	/**
	 * Runs the template's init expression. The element writer calls it when this template starts
	 * writing into its document, before it becomes the writer's current template.
	 */
	final void reset2() throws GeneratorException
	{
		if (initQuery != null)
		{
			try
			{
				evaluator.evaluateObject(initQuery);
			}
			catch (FlexQueryException e)
			{
				throw new GeneratorException(e, templateInfo, templateInitLocation);
			}
		}
	}

	private void runFinishExpression() throws GeneratorException
	{
		if (finishQuery != null)
		{
			try
			{
				evaluator.evaluateObject(finishQuery);
			}
			catch (FlexQueryException e)
			{
				throw new GeneratorException(e, templateInfo, templateFinishLocation);
			}
		}
	}

	/********* Accessors *************************************************************************/

	public final SyreNixTemplate getTemplateImpl()
	{
		return template;
	}

	public final Template getTemplate()
	{
		return template;
	}

	public final SyreNixTemplate getTemplateSettings()
	{
		return template;
	}

	public final int getTemplateType()
	{
		return template.getTemplateType();
	}

	public final GenerationState getOutputContext()
	{
		return outputContext;
	}

	public final ProgressIndicator getProgressListener()
	{
		return outputContext.getProgressListener();
	}

	public final String getOutputFile()
	{
		return outputTarget.getAbsolutePath2();
	}

	public final String getAssociatedFilesDirectory()
	{
		return outputTarget.getCacheDirectory();
	}

	public final String getInputFilesPath()
	{
		// Inside a stock section the section's own path takes precedence over the generator's.
		return evaluator.stockCall != null ? evaluator.stockCall.sectionName : inputFilesPath;
	}

	/**
	 * A blank or null path falls back to the output directory.
	 */
	private void resetInputPath(String inputPath)
	{
		inputPath = StringUtils.trimToNull(inputPath);
		inputFilesPath = inputPath != null
				? FileUtil.normalizeDirPath(new File(inputPath).getAbsolutePath())
				: outputTarget.getDirectory();
		inputFilesUrl = null;
	}

	/**
	 * The value of the template parameter; null when the template has no parameter of that name.
	 */
	public final Object getParameterValue(String name)
	{
		return parameters.getValue(name);
	}

	/**
	 * The stock section of the template with that name, or null.
	 */
	public final com.syrenix.template.StockSection findSection(String name)
	{
		return template.getMetaSection().findByName(name);
	}

	/**
	 * The document title computed by the template's title expression; empty without one.
	 */
	protected String getTitle() throws GeneratorException
	{
		if (titleQuery == null)
			return StringUtils.EMPTY;
		try
		{
			String title = evaluator.evaluateToString(titleQuery);
			return title != null ? title.trim() : StringUtils.EMPTY;
		}
		catch (FlexQueryException e)
		{
			throw new GeneratorException(e, templateInfo, titleLocation);
		}
	}

	/**
	 * Ends the run with a GeneratorException when the user has cancelled it, or with the error
	 * kept by setError.
	 */
	final void checkStatus() throws GeneratorException
	{
		outputContext.checkCancelled();
		if (pendingError != null)
		{
			GeneratorException e = pendingError;
			pendingError = null;
			throw e;
		}
	}

	/**
	 * Keeps an error met where it could not be thrown; checkStatus() throws it.
	 */
	public final void setError(GeneratorException e)
	{
		pendingError = e;
	}

	/**
	 * The template parameter of that name, or null.
	 */
	final com.syrenix.api.template.TemplateParam findParameter(String name)
	{
		return parameters.find(name);
	}

	/********* Data source and root element ******************************************************/

	/**
	 * Binds the data source. It must have been opened for the DSM model of this template.
	 */
	final void setDataSource(QueryContext dataSource) throws GeneratorException
	{
		if (dataSource.context != template.getDsmDocument())
		{
			String msg = StringUtils.format(
				"Cannot execute template: %1%.\nIncompatible Data Source Model (DSM) Type:\nThe called template has been designed for '%2%' DSM Type.\nThe passed DSM has '%3%' type, which cannot be processed by this template.",
				new String[] { template.getTemplateName(), template.getDsmName(),
					dataSource.context.getDefinitionName() });
			throw new GeneratorException(msg);
		}
		this.dataSource = dataSource;
		evaluator.setDocSpace(dataSource);
	}

	/**
	 * Releases the data source this generator opened itself; a no-op when none is bound.
	 */
	final void releaseDataSource()
	{
		if (dataSource != null)
		{
			evaluator.setDocSpace(null);
			dataSource.releaseResources();
			dataSource = null;
			rootElement = null;
		}
	}

	/**
	 * Sets the element the template is generated for; it must match the root element type the
	 * template declares.
	 */
	final void setRootElement(GOMElementImpl rootNode) throws GeneratorException, DSMException
	{
		if (rootNode == null)
		{
			String msg = StringUtils.format("Cannot execute template:\n%1%\nNull root element passed !",
					template.getTemplateName());
			throw new GeneratorException(msg);
		}
		ElementType rootType = templateInfo.getRootType();
		if (rootType != null && !rootNode.matchesType(rootType))
		{
			String msg = StringUtils.format(
				"Cannot execute template:\n%1%\nThe passed root element '%2%' does not match the root Element Type '%3%' declared in this template !",
				new String[] { template.getTemplateName(), rootNode.getType().getName(),
					rootType.getName() });
			throw new GeneratorException(msg);
		}
		this.rootElement = rootNode;
	}

	public final GOMElementImpl getRootElement()
	{
		return rootElement;
	}

	/********* Generation ************************************************************************/

	/**
	 * Points the output writer at the named file (made unique when asked) and its associated
	 * files directory.
	 */
	private void setOutputFile(String dir, String fileName, String assocDir, boolean unique)
	{
		outputTarget.setFile(new File(outputContext.createUniqueName(dir, fileName,
				outputTarget.outputExtension, unique)));
		outputTarget.setCacheDirectory(FileUtil.resolvePath(outputTarget.getDirectory(), assocDir));
	}

	/**
	 * Checks whether the template produces any output for the bound root element into the named
	 * file, without writing it (mode 0).
	 */
	final boolean generateIntoDir(String dir, String fileName, String assocDir, String inputPath)
		throws GeneratorException
	{
		boolean result = false;
		if (rootElement != null)
		{
			setOutputFile(dir, fileName, assocDir, false);
			resetInputPath(inputPath);
			evaluator.resetFor(rootElement);
			evaluator.mode = 0;
			reset2();
			outputTarget.setParentContext(this);
			result = evaluator.currentFrame.tryLayoutItems(template.getRootSection());
			runFinishExpression();
			evaluator.release();
		}
		return result;
	}

	/**
	 * Walks the template for the named file in scanning mode (mode 1), which collects its
	 * hyper-targets and weighs the progress; with isPart the walk stops at the first output.
	 */
	final boolean generateWithScan(String dir, String fileName, String assocDir, String inputPath,
		boolean isPart) throws GeneratorException
	{
		boolean result = false;
		if (rootElement != null)
		{
			setOutputFile(dir, fileName, assocDir, true);
			resetInputPath(inputPath);
			evaluator.resetFor(rootElement);
			evaluator.mode = 1;
			outputTarget.writeElement(this);
			result = evaluator.currentFrame.layoutItems(template.getRootSection(), isPart);
			runFinishExpression();
			outputTarget.selectNextContext();
			evaluator.release();
		}
		return result;
	}

	/**
	 * Generates the template into the named file.
	 */
	final void generateFileOutput(String dir, String fileName, String assocDir, String inputPath)
		throws GeneratorException, IOException
	{
		if (rootElement != null)
		{
			setOutputFile(dir, fileName, assocDir, true);
			resetInputPath(inputPath);
			generateDocument();
		}
	}

	/**
	 * Checks whether the included template produces output into the caller's document, in the
	 * caller's frame and mode, without writing.
	 */
	final boolean generateInto(GeneratorContextImpl context, String inputPath)
		throws GeneratorException
	{
		boolean result = false;
		if (rootElement != null)
		{
			resetInputPath(inputPath);
			evaluator.resetFor(rootElement);
			evaluator.inheritFrom(context);
			reset2();
			outputTarget.setParentContext(this);
			result = evaluator.currentFrame.tryLayoutItems(template.getRootSection());
			runFinishExpression();
			outputTarget.selectNextContext();
			evaluator.release();
		}
		return result;
	}

	/**
	 * Walks the included template in the caller's frame and mode; with isPart the walk stops at
	 * the first output.
	 */
	final boolean generateSection(GeneratorContextImpl context, String inputPath, boolean isPart)
		throws GeneratorException
	{
		boolean result = false;
		if (rootElement != null)
		{
			resetInputPath(inputPath);
			evaluator.resetFor(rootElement);
			evaluator.inheritFrom(context);
			outputTarget.writeElement(this);
			result = evaluator.currentFrame.layoutItems(template.getRootSection(), isPart);
			runFinishExpression();
			outputTarget.selectNextContext();
			evaluator.release();
		}
		return result;
	}

	/**
	 * Generates the included template into the caller's document and returns the result bits of
	 * its items (0 when it produced nothing).
	 */
	final int generateCounted(GeneratorContextImpl context, String inputPath)
		throws GeneratorException
	{
		int result = 0;
		if (rootElement != null)
		{
			resetInputPath(inputPath);
			evaluator.resetFor(rootElement);
			evaluator.inheritFrom(context);
			outputTarget.writeElement(this);
			result = evaluator.currentFrame.applyItems(template.getRootSection());
			runFinishExpression();
			outputTarget.selectNextContext();
			evaluator.release();
		}
		return result;
	}

	/**
	 * Generates the whole document of this template into its output file. A root generator first
	 * walks the template once without output to collect the hyper-targets and weigh the progress.
	 */
	final void generateDocument() throws GeneratorException, IOException
	{
		PrintWriter out = null;
		try
		{
			evaluator.resetFor(rootElement);
			if (isRoot())
				scanDataSource();
			evaluator.mode = 2;
			// The frames of a frameset template (type 2) take no images.
			evaluator.currentFrame.flagged = (getTemplateType() == 2);
			outputTarget.writeElement(this);

			outputContext.reportFileProgress("Generating ", outputTarget.getFile(), false);
			out = new PrintWriter(new OutputStreamWriter(outputTarget.openOutputStream(),
					outputFormat.getEncoding()));
			evaluator.setPrintWriter(out);

			writeHeader();
			writeBody();
			writeFooter();
			evaluator.flushWriter();
			out.close();
			out = null;

			runFinishExpression();
			checkStatus();
			outputTarget.selectNextContext();
			generatedCount++;
		}
		finally
		{
			if (out != null)
				out.close();
			evaluator.release();
			if (isRoot())
				outputContext.endProgress();
		}
	}

	/**
	 * Walks the template once in scanning mode (mode 1): the hyper-targets are collected and
	 * indexed, and the progress scale is computed from the weight of the walk.
	 */
	private void scanDataSource() throws GeneratorException
	{
		outputContext.registerOutputFiles();
		outputContext.beginProgress();
		outputContext.reportMessage("Scanning data source ...", true);

		outputContext.collectingTargets = true;
		evaluator.mode = 1;
		try
		{
			evaluator.currentFrame.layoutItems(template.getRootSection(), false);
		}
		finally
		{
			outputContext.collectingTargets = false;
		}
		outputContext.sortRuleLists();
		outputContext.computeProgressScale();

		outputContext.registerOutputFiles();
		outputContext.reportMessage("Generating ...", true);
	}

	/**
	 * Writes what precedes the body: the template's page header, when it has one.
	 */
	protected void writeHeader() throws GeneratorException
	{
		CollapsibleGroup header = template.peekPageHeader();
		if (header != null)
			evaluator.currentFrame.applyItems(header);
	}

	/**
	 * Writes the body: the template's root section.
	 */
	protected void writeBody() throws GeneratorException
	{
		evaluator.currentFrame.applyItems(template.getRootSection());
		evaluator.currentFrame.finish();
	}

	/**
	 * Writes what follows the body: the template's page footer, when it has one.
	 */
	protected void writeFooter() throws GeneratorException
	{
		CollapsibleGroup footer = template.peekPageFooter();
		if (footer != null)
			evaluator.currentFrame.applyItems(footer);
	}

	/********* Generator (public service of a root generator) ***********************************/

	public String getName()
	{
		return outputFormat.getName();
	}

	/**
	 * The version of this generator, the one its documents name in their generator tag.
	 */
	public String getVersion()
	{
		return "1.6.7";
	}

	public final OutputFormat getOutputFormat()
	{
		return outputFormat;
	}

	public void generateFromFile(String path) throws SyreNixException, IOException
	{
		loadFromSource(path);
	}

	public void generateFromUrl(URL url) throws SyreNixException, IOException
	{
		loadFromUrl(url);
	}

	/**
	 * A resource found through the class is preferred; otherwise the same string is tried as a
	 * file path.
	 */
	public void generateFromResource(String path, Class refClass) throws SyreNixException, IOException
	{
		URL url = (refClass != null ? refClass : getClass()).getResource(path);
		if (url != null)
			loadFromUrl(url);
		else
			loadFromSource(path);
	}

	public void setProgressIndicator(ProgressIndicator indicator)
	{
		outputContext.setProgressListener(indicator);
	}

	public ProgressIndicator getProgressIndicator()
	{
		return outputContext.getProgressListener();
	}

	/**
	 * Ends the use of this generator: releases the data source and resets it.
	 */
	public void close()
	{
		releaseDataSource();
		reset();
		if (isRoot())
			outputContext.reset();
	}

	/**
	 * The main output file and the associated files directory for the given names. A blank
	 * directory means the current one; a blank file name gives "index" for a document template,
	 * and the template name followed by '$' and the root element's name otherwise.
	 */
	public File[] generateFiles(String baseDir, String fileName, String included, DSMElement root)
	{
		baseDir = (baseDir != null) ? baseDir.trim() : StringUtils.EMPTY;
		fileName = (fileName != null) ? fileName.trim() : StringUtils.EMPTY;
		if (fileName.length() == 0)
		{
			StringBuffer buf = new StringBuffer();
			if (template.isDocumentType())
				buf.append("index");
			else
			{
				buf.append(template.getTemplateName());
				String suffix = root != null ? root.getElementName() : null;
				suffix = (suffix != null) ? suffix.trim() : StringUtils.EMPTY;
				if (suffix.length() > 0)
					buf.append('$').append(suffix);
			}
			fileName = buf.toString();
		}
		String mainFileName = FileUtil.resolvePath(baseDir, fileName);
		File mainFile = new File(mainFileName);
		// The extension is appended unless the name already ends with it.
		if (!mainFile.getName().toLowerCase().endsWith(outputTarget.outputExtension))
			mainFile = new File(mainFileName + outputTarget.outputExtension);
		return generateIncluded(mainFile, included);
	}

	/**
	 * The main file and its associated files directory: by default the main file's name without
	 * its extension followed by "_files", next to it.
	 */
	public File[] generateIncluded(File mainFile, String included)
	{
		File parent = mainFile.getAbsoluteFile().getParentFile();
		String parentPath = parent != null ? parent.getPath() : StringUtils.EMPTY;
		String mainFileName = mainFile.getName();
		String ext = outputTarget.outputExtension;
		if (ext.length() > 0 && mainFileName.toLowerCase().endsWith(ext))
			mainFileName = mainFileName.substring(0, mainFileName.length() - ext.length());
		included = (included != null) ? included.trim() : StringUtils.EMPTY;
		if (included.length() == 0)
			included = mainFileName + "_files";
		return new File[] { mainFile, new File(FileUtil.resolvePath(parentPath, included)) };
	}

	public File generate(DSM dsm, DSMElement root, String baseDir, String baseName, String included,
		String inputPath) throws GeneratorException, DSMException
	{
		return generate(dsm, root, generateFiles(baseDir, baseName, included, root)[0], included,
				inputPath);
	}

	/**
	 * Generates the document for the root element (the DSM's root when null) of the data source
	 * into the file; returns the file.
	 */
	public File generate(DSM dsm, DSMElement root, File mainFile, String included, String inputPath)
		throws GeneratorException, DSMException
	{
		File[] files = generateIncluded(mainFile, included);
		outputTarget.setFile(files[0]);
		outputTarget.setCacheDirectory(files[1].getAbsolutePath());

		if (root == null)
			root = dsm.getRootElement();

		cancelled = false;
		try
		{
			setDataSource(new QueryContext(dsm, queryCompiler, this));
			GOMElementImpl rootNode = GOMElementImpl.create(dataSource, root);
			setRootElement(rootNode);
			resetInputPath(inputPath);
			generateDocument();
			return files[0];
		}
		catch (IOException e)
		{
			throw new GeneratorException(e.toString(), templateInfo);
		}
		catch (GeneratorException e)
		{
			if (cancelled)
				throw new GeneratorException("Generation canceled by user !");
			throw e;
		}
		finally
		{
			releaseDataSource();
		}
	}

	public File generate(DSM dsm, DSMElement root, String baseDir, String baseName)
		throws GeneratorException, DSMException
	{
		return generate(dsm, root, baseDir, baseName, null, null);
	}

	public File generate(DSM dsm, DSMElement root, String baseDir)
		throws GeneratorException, DSMException
	{
		return generate(dsm, root, baseDir, null, null, null);
	}

	public File generate(DSM dsm, DSMElement root, File mainFile)
		throws GeneratorException, DSMException
	{
		return generate(dsm, root, mainFile, null, null);
	}

	public final int getOutputType2()
	{
		return outputType;
	}

	public final boolean isEstimating()
	{
		return isEstimationPhase();
	}

	/********* Output information (GOMOutputInfo) ***********************************************/

	public final Generator getGenerator()
	{
		return this;
	}

	public final int getOutputType()
	{
		return outputType;
	}

	public final String getOutputDirectory()
	{
		return outputTarget.getDirectory();
	}

	public final String getFileName()
	{
		return outputTarget.getFileName();
	}

	public final String getDocumentName()
	{
		return outputTarget.getBaseName();
	}

	/**
	 * A blank path goes back to the one the generation started with; another path is kept in
	 * directory form. Inside a stock section the section's own path is set.
	 */
	public final void setInputFilesPath(String path)
	{
		String value = StringUtils.isBlank(path) ? null
				: FileUtil.normalizeDirPath(path.trim());
		if (evaluator.stockCall != null)
		{
			StockSection section = evaluator.stockCall;
			section.sectionName = value != null ? value
				: (section.parentSection != null ? section.parentSection.sectionName : inputFilesPath);
			section.sourceUrl = null;
		}
		else if (value != null)
		{
			inputFilesPath = value;
			inputFilesUrl = null;
		}
	}

	/**
	 * 0 while checking, 1 while scanning (estimating), 2 while generating.
	 */
	public final int getOutputStatus()
	{
		return evaluator.mode;
	}

	public final boolean isEstimationPhase()
	{
		return outputContext.collectingTargets;
	}

	/********* Reset ****************************************************************************/

	/**
	 * Ends one use of this generator: drops the root element and the counters, clears the
	 * parameter values passed in, resets the output writer when it is this generator's own, and
	 * unlinks the caller, whose named items are uncovered again.
	 */
	void reset()
	{
		rootElement = null;
		generatedCount = 0;
		cancelled = false;
		pendingError = null;
		if (parameters != null)
			parameters.reset();
		if (outputTarget.elementContext == this)
			outputTarget.reset();
		if (parent != null)
		{
			parent = null;
			if (styleIndex != null)
				styleIndex.unindexElements(scopes);
			scopes = null;
		}
		else if (scopes != null)
		{
			scopes[0].clear();
			scopes[1].clear();
		}
	}

	/********* Template items (ModelFactory) ****************************************************/

	public TextItem createVariable() {
		return new TextValue(this);
	}

	public ColorBox createImage() {
		return new DefaultBinding(this);
	}

	public ScaleItem createRange() {
		return new ScaleItem();
	}

	public FileUrlItem createQuery() {
		return new TextFileUrlNode(this);
	}

	public ReferenceElement createBox() {
		return new FormattedValue(this);
	}

	public ScopeFilter createFrame() {
		return new ScopeFilter();
	}

	public Section createWriter() {
		return new ExpandableElement(this);
	}

	public Spacer createAsNode() {
		return new TableElement(this);
	}

	public StockSection2 createZone() {
		return new SectionElement(this);
	}

	public Paragraph createLabel() {
		return new Paragraph();
	}

	public ListItem createTable() {
		return new ContainerNode(this);
	}

	public DocHyperlink createSwitch() {
		return new Hyperlink();
	}

	public com.syrenix.template.ImageElement createBuilder() {
		return new ImageElement(this);
	}

	public FormattedTextModel createMap() {
		return new ChoiceNode(this);
	}

	public ElementIterator createKeyword() {
		return new ElementCollector(this);
	}

	public GridItem createUnit() {
		return new GridItem();
	}

	public DelimiterControl createOption() {
		return new SectionElement2(this);
	}

	public ParamEntry createSpan() {
		return new OutputGenerator.PassedParameter();
	}

	public HtmlTarget createTheme() {
		return new HyperTarget();
	}

	public StyleSheet createSlot() {
		return new ElementIndex(this);
	}

	public com.syrenix.template.Frame2 createGroup() {
		return new com.syrenix.template.Frame2();
	}

	public Style createMarker() {
		return new LevelItem();
	}

	public FlaggedName createEntry() {
		return new ExpressionValue();
	}

	public TemplateCallControl createCell() {
		return new DocumentNode(this);
	}

	public UrlHyperlink createSequence() {
		return new HyperlinkUrlNode();
	}

	public FrameSet createPart() {
		return new FrameSet();
	}

	public Area createWrapper(TemplateContext ctx) {
		return new MatchSplitBlock(ctx);
	}
}
