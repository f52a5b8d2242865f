/*
 * Loads a template, binds a data source model (DSM) and one of its elements as the root, and
 * writes output through a shared GenerationSession, a QueryContext and an ElementImageGenerator
 * output target. The loadTemplate variants build a DocTemplate and then call initTemplate, which
 * caches template state, compiles parameter and init, finish, title, HTML head and onload queries,
 * and prepares header and footer conditions. The generate overloads work out the main file and
 * associated-files directory, bind the DSM and root element, and call runGeneration, which
 * dispatches on the template version to streamed, tree or frame output and unbinds the DSM in a
 * finally block. Nested generators take the root generator's session and scope maps through
 * inheritFrom; generateBody spawns them for included documents and closes them afterwards.
 * registerProperties exposes generator, output-info and template values as query properties.
 */
package com.syrenix.render;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.dsm.DSMRegistry;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionDef;
import com.syrenix.api.flexquery.Operation;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMOutputInfo;
import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.generator.ProgressIndicator;
import com.syrenix.api.template.Template;
import com.syrenix.api.template.TemplateParamInfo;
import com.syrenix.ui.FileUtils;
import com.syrenix.ui.LengthUnit;
import com.syrenix.ui.StringUtils;
import com.syrenix.api.SyreNixEngine;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.element.AreaBlock;
import com.syrenix.element.AreaElement;
import com.syrenix.element.AreaSection;
import com.syrenix.element.AttributeSelector;
import com.syrenix.element.CallTemplateControl;
import com.syrenix.element.ControlElement;
import com.syrenix.element.DocLinkElement;
import com.syrenix.element.DocTemplate;
import com.syrenix.element.FieldBinding;
import com.syrenix.element.FileLinkElement;
import com.syrenix.element.ForEachNode;
import com.syrenix.element.FrameElement;
import com.syrenix.element.FrameSet;
import com.syrenix.element.Group;
import com.syrenix.element.HyperTarget;
import com.syrenix.element.ImageControl;
import com.syrenix.element.NamedFlags;
import com.syrenix.element.ParamEntry;
import com.syrenix.element.ParamsTable;
import com.syrenix.element.RepeatSection;
import com.syrenix.element.Section;
import com.syrenix.element.SectionElement;
import com.syrenix.element.StockSectionCall;
import com.syrenix.element.Style;
import com.syrenix.element.StyleSheet;
import com.syrenix.element.StyleSource;
import com.syrenix.element.TemplateParameter;
import com.syrenix.element.TemplateParams;
import com.syrenix.element.TemplateParseContext;
import com.syrenix.element.TemplateState;
import com.syrenix.element.TextElement;
import com.syrenix.element.ShadedElement;
import com.syrenix.element.UrlLinkElement;
import com.syrenix.element.ValueResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Subclasses supply format-specific output by overriding the empty on* hooks, generateBody,
 * createSession and createOutput; the many get* factory methods below hand each caller a new
 * template element instance bound to this generator where the constructor takes it.
 */
public abstract class AbstractGenerator implements Generator, GOMOutputInfo, StyleSource {

	// Constants
	private static final String templateInitLocation = "at Template Init Expression";
	/**
	 * These labels, with the inline onload one, are passed to template.query and
	 * FunctionRegistry.wrapException so a failing expression is reported with the part of the
	 * template it came from.
	 */
	private static final String templateFinishLocation = "at Template Finish Expression";
	private static final String titleLocation = "at Title Expression";
	private static final String htmlHeadLocation = "at HTML Head Expression";

	// Attributes
	protected com.syrenix.api.SyreNixEngine context;
	/**
	 * Supplies the engine and the flags read during loading and output: pageRefsEnabled, finished,
	 * paginated, pageCount and the charset.
	 */
	protected BaseOutputFormat outputFormat;
	/**
	 * Shared by a root generator and every nested one created with the same session; its owner
	 * field identifies the root generator.
	 */
	protected GenerationSession outputSession;
	/**
	 * Holds the current mode (checking, estimating or generating), the layout node and the writer
	 * used by the generation methods.
	 */
	protected QueryContext execContext;
	/**
	 * Set only by inheritFrom and cleared by close; a null value marks a top-level run, which
	 * alone scans the data source and finishes, clears and closes the session's progress.
	 */
	protected AbstractGenerator parentGenerator = null;
	/**
	 * Set by createOutput in initTemplate for document output, or shared with the parent in
	 * inheritFrom for included output.
	 */
	ElementImageGenerator outputTarget;

	// Template State
	TypeRegistry dsmModel = null;
	/**
	 * Used by createDsmWrapper to create a DSM of the type the template was designed for.
	 */
	DSMType dsmType = null;
	/**
	 * Non-null only between bindDsm and unbindDsm; getDsm reads through it without a null check.
	 */
	DocumentContext dsmWrapper = null;
	/**
	 * The root-node generation methods below do nothing and return false or 0 while this is null.
	 */
	private ElementNode rootElement = null;
	/**
	 * Kept apart from inputPath so setInputFilesPath with a blank path can restore the value set
	 * by resetInputPath.
	 */
	private String baseInputPath;
	String inputPath;
	URL inputUrl;
	/**
	 * outputType can switch from document to included inside initTemplate; generatedCount counts
	 * completed runs plus the counts of included child generators.
	 */
	int outputType, generatedCount = 0;


	/**
	 * Created in initTemplate from the template state; its filters decide whether the layout
	 * passes collect and apply bindings.
	 */
	private RuleSet dataScanner = null;
	/**
	 * checkErrors raises pendingError first, then the session's cancel check, then errorMessage
	 * when hasErrorMessage is set.
	 */
	private GeneratorException pendingError = null;
	private boolean hasErrorMessage = false;
	private String errorMessage = StringUtils.EMPTY;
	/**
	 * isMultiFile comes from template.isFragment() and enables header and footer conditions and
	 * the data scanner's prepare step.
	 */
	boolean canceled = false, isMultiFile = false;

	// Template attributes
	protected DocTemplate template = null;
	/**
	 * Filled from the loaded template in initTemplate; templateInfo, rootBinding, variables and
	 * rootElementType are all read from it there.
	 */
	TemplateState templateSpec = null;
	protected ValueResolver templateInfo; 			// Template attributes
	LengthUnit queryContext = null;
	ScopedNameIndex rootBinding = null;						// Document Settings
	TemplateParams variables = null;						// Template Parameters
	/**
	 * Taken from the template body's section map during initTemplate.
	 */
	HashMap symbolMap = null;						// Symbol Map
	// DSM Source settings
	private ElementType rootElementType;

	/**
	 * Each query stays null when its expression is blank, and the callers test for null before
	 * evaluating.
	 */
	private FlexQuery initQuery = null, finishQuery = null;
	private FlexQuery titleQuery = null, htmlHeadQuery = null, onloadQuery = null;
	/**
	 * Set only for multi-file templates under a finished format whose header or footer group is
	 * not visible; see initTemplate.
	 */
	private boolean hasHeaderQuery = false, hasFooterQuery = false;
	private FlexQuery headerQuery = null, footerQuery = null;

	/**
	 * Recomputed at the start of streamed output and in generateCount, from the header and footer
	 * conditions.
	 */
	protected boolean showHeader = false, showFooter = false;

	/**
	 * Two maps shared by a generator tree; only a generator that created its own session allocates
	 * them, children point to the parent's array.
	 */
	HashMap scopeMaps[];
	/**
	 * The template state read after loading; zero makes initTemplate throw.
	 */
	int loadResult;

	// The macros (names, labels, descriptions) handed to an included document by MacroCopier
	int macroCount = 0;
	String[] macroNames = null, macroLabels = null, macroDescriptions = null;

	/**
	 * Indexed directly by outputType for the type property and by execContext.mode for the status
	 * property, so those values must stay within these arrays.
	 */
	private final static String[] typeNames = { "document", "included" };
	private final static String[] statusNames = { "checking", "estimating", "generating" };


	/**
	 * With a null session this generator becomes a root: it creates its own session and the two
	 * scope maps, while a generator given a session leaves scopeMaps null until inheritFrom copies
	 * the parent's.
	 */
	protected AbstractGenerator(GenerationSession outputSession, BaseOutputFormat outputFormat, int outputType) {
		// The engine comes from the output format, so the format must be fully constructed before
		// any generator is.
		context = outputFormat.engine;
		this.outputFormat = outputFormat;
		if (outputSession == null) {
			this.outputSession = createSession();
			scopeMaps = new HashMap[] { new HashMap(), new HashMap() };
		} else
			this.outputSession = outputSession;
		this.outputType = outputType;
		// Created last because QueryContext receives this generator while the other fields are
		// already set.
		this.execContext = new QueryContext(this);
	}


	/********* Output Layer (Service) ***********************************************************************************/

	/**
	 * Sets the output layer component for this Generator.
	 * 
	 * @param outputTarget the Output Layer component (e.g. ElementImageGenerator object)
	 */
	protected void setOutputTarget(ElementImageGenerator outputTarget) {
		this.outputTarget = outputTarget;
	}


	/********* Initialization (Generator Service) ***********************************************************************/

	void inheritFrom(AbstractGenerator parent) {
		// Must be called after a template is loaded, since rootBinding is only set in
		// initTemplate; an included child writes into the parent's output target rather than its
		// own.
		this.parentGenerator = parent;
		if (outputType == OUTPUT_INCLUDED) // included output
			setOutputTarget(parent.outputTarget);
		scopeMaps = parent.scopeMaps;
		// Adds this template's document settings to the maps shared with the parent; close removes
		// them again with unregisterAll.
		rootBinding.registerOrMerge(scopeMaps);
	}


	/********* Reset (Generator Service) ********************************************************************************/

	/**
	 * Resets the generator state: releases the bound data source and root element,
	 * clears counters, errors and variable values and releases the data shared
	 * with a parent generator.
	 */
	public void close() {
		// Bindings
		dsmWrapper = null;
		// Each field here is returned to the value it has before the first generation, so a
		// generator can be reused after close.
		rootElement = null;
		generatedCount = 0;
		hasErrorMessage = false;
		errorMessage = StringUtils.EMPTY;
		pendingError = null;
		showHeader = showFooter = false;
		// Other States
		variables.reset();
		// The output target is reset only when its element field refers to this generator, so a
		// generator holding a shared target leaves it untouched otherwise.
		if (outputTarget.element == this)
			outputTarget.reset();
		execContext.reset();
		// Release Shared Data
		if (parentGenerator != null) {
			parentGenerator = null;
			rootBinding.unregisterAll(scopeMaps);
			scopeMaps = null;
		} else {
			scopeMaps[0].clear();
			scopeMaps[1].clear();
		}
	}


	/**
	 * A generator is the root when the session it writes through names it as owner.
	 */
	public final boolean isRootGenerator() {
		return this.outputSession.owner == this;
	}


	public final AbstractGenerator getRootGenerator() {
		return outputSession.owner;
	}


	/********* Template Loading ****************************************************************************************/

	/**
	 * Reads and processes the SyreNix Template (DFT) file.
	 * 
	 * @param path the pathname of the DFT file as a string
	 * @throws SyreNixException        if the template cannot be processed
	 * @throws IOException
	 */
	public void generateFromFile(String path) throws SyreNixException, IOException {
		// Only loads the template from the given path with no data source; no output is written
		// here.
		loadTemplate(path, (TypeRegistry) null);
	}


	/**
	 * Each call replaces the current template, then initTemplate refreshes every cached part of
	 * its state.
	 */
	public void loadTemplate(String path, TypeRegistry dataSource) throws SyreNixException, IOException {
		this.template = new DocTemplate(context, this);
		template.loadFromPath(path, dataSource);
		initTemplate();
	}


	/**
	 * Like generateFromFile, this only loads the template, here from a URL.
	 */
	public void generateFromUrl(URL url) throws SyreNixException, IOException {
		loadTemplate(url, (TypeRegistry) null);
	}


	public void loadTemplate(URL url, TypeRegistry dataSource) throws SyreNixException, IOException {
		this.template = new DocTemplate(context, this);
		template.loadFromUrl(url, dataSource);
		initTemplate();
	}


	/**
	 * The path is first resolved as a resource relative to refClass; when no resource URL is found
	 * it is loaded as a plain file path.
	 */
	public void generateFromResource(String path, Class refClass) throws SyreNixException, IOException {
		URL url = FileUtils.resolveResource(null, path, refClass, false);
		if (url != null)
			loadTemplate(url, (TypeRegistry) null);
		else
			loadTemplate(path, (TypeRegistry) null);
	}


	/**
	 * Loads from an already open stream; loc names the source for messages.
	 */
	void loadTemplateStream(InputStream in, String loc, TypeRegistry dataSource) throws SyreNixException, IOException {
		this.template = new DocTemplate(context, this);
		template.loadStream(in, loc, dataSource);
		initTemplate();
	}


	/**
	 * The steps run in a fixed order: format checks, state check, output type, cached template
	 * parts, queries, validation and finally header, footer and scanner preparation, because later
	 * steps read fields set by earlier ones.
	 */
	private void initTemplate() throws SyreNixException {
	
		// A document template needs a format with pageRefsEnabled; otherwise the load fails with a
		// message naming the format and the template title.
		if (this.template.isDocument()) {
			if (!outputFormat.pageRefsEnabled) {
				String msg = StringUtils.format(
						"Frameset Templates are not supported by %1% output format.\nPlease use HTML format with this template:\n%2%",
						outputFormat.getName(), template.getTitle());
				throw new GeneratorException(msg);
			}
		}
		// Read before any output is set up, since it selects the header and footer handling at the
		// end of this method.
		isMultiFile = this.template.isFragment();
	
		// Flushes pending engine messages before the template state is inspected.
		context.flushMessages();
	
		// A state of zero means the template could not be processed, and the message comes from
		// describeDifference(null).
		loadResult = this.template.getState();
		if (loadResult == 0)
			throw new SyreNixException(this.template.describeDifference(null));
	
		// A procedure-type template loaded by a non-root generator becomes included output and
		// gets its target later from inheritFrom; every other document generator creates its own
		// output target here.
		if (outputType == OUTPUT_DOCUMENT) {
			if (this.template.getVersion() == com.syrenix.element.TemplateConstants.TEMPLATE_TYPE_PROCEDURE && !isRootGenerator())
				outputType = OUTPUT_INCLUDED;
			else
				setOutputTarget(createOutput());
		}
		template.setLengthUnit(outputFormat.pageCount);
	
		dsmModel = this.template.getDsmSource();
		dsmType = dsmModel.getDsmType();
	
		templateSpec = this.template.getTemplateState();
	
		templateInfo = templateSpec.attributes;
		queryContext = this.template.getModel();
		// A root generator registers the document settings into its own scope maps here; a child
		// has no maps yet and registers in inheritFrom.
		rootBinding = (ScopedNameIndex) templateSpec.getDocSettingsValue();
		if (scopeMaps != null)
			rootBinding.registerAll(scopeMaps);
	
		variables = templateSpec.getPageSettings();
		symbolMap = this.template.getBodyPart().getSectionMap();
		rootElementType = templateSpec.getType();
	
		// initQueries must follow the assignment of variables, because it compiles the default and
		// enabling expressions of those parameters.
		dataScanner = new RuleSet(this, templateSpec);
		initQueries();
	
		// Validation runs after all queries compile, so a query error is reported before any
		// validation error.
		this.template.validate();
	
		// The header and footer flags are cleared first so a template reloaded into this generator
		// does not keep conditions from an earlier one.
		if (isMultiFile) {
			hasFooterQuery = hasHeaderQuery = false;
			// Only hidden header and footer groups get a condition; a null condition from
			// evaluateEnablingCondition still leaves hasHeaderQuery true, which later makes
			// showHeader true without evaluation.
			if (outputFormat.finished) {
				Group group = this.template.peekPageHeader();
				if (group != null && !group.isVisible()) {
					hasHeaderQuery = true;
					headerQuery = this.template.evaluateEnablingCondition(group);
				}
				group = this.template.peekPageFooter();
				if (group != null && !group.isVisible()) {
					hasFooterQuery = true;
					footerQuery = this.template.evaluateEnablingCondition(group);
				}
			}
			dataScanner.prepare();
		}
	}


	/**
	 * Only typed parameters are compiled, and a compile failure is wrapped with a null location
	 * because it belongs to a parameter, not a template expression.
	 */
	private void initQueries() throws GeneratorException {
	
		// Variables
		Object[] vars = variables.getItems().toArray();
	
		// The loop bound is variables.size(), taken after the array copy, so both describe the
		// same set of parameters.
		int t = variables.size();
		for (int i = 0; i < t; i++) {
			TemplateParameter tv = (TemplateParameter) vars[i];
			if (tv.isTyped()) {
				if (tv.hasDefaultExpr()) {
					try {
						tv.compileDefaultExpr(this.template.getQueryEngine());
					} catch (FlexQueryException e) {
						throw FunctionRegistry.wrapException(e, this.template, null);
					}
				}
				if (tv.hasEnablingCondition()) {
					try {
						tv.compileEnabling(this.template.getQueryEngine());
					} catch (FlexQueryException e) {
						throw FunctionRegistry.wrapException(e, this.template, null);
					}
				}
			}
		}
	
		// Initialization Expression
		initQuery = null;
		// A blank or missing expression leaves the query null, and runInitExpression and the
		// generate methods then skip it.
		final String initExpr = templateSpec.initExpr;
		if (StringUtils.isNotBlank(initExpr))
			initQuery = this.template.query(initExpr, this.template, templateInitLocation);
	
		finishQuery = null;
		final String finishExpr = templateSpec.finishExpr;
		if (StringUtils.isNotBlank(finishExpr))
			finishQuery = this.template.query(finishExpr, this.template, templateFinishLocation);
	
		// Title Expression
		titleQuery = null;
		final String titleExpr = templateSpec.titleExpr;
		// The title query is compiled with a string result type, which getTitle relies on when it
		// trims the result.
		if (StringUtils.isNotBlank(titleExpr))
			titleQuery = this.template.query(titleExpr, QueryConstants.STRING_CLASS, this.template, titleLocation);
	
		// ... only if supported:
	
		if (outputFormat.pageRefsEnabled) {
			// The HTML head and onload queries are compiled only when the format has
			// pageRefsEnabled.
			htmlHeadQuery = null;
			final String htmlHead = templateSpec.htmlHeadExpr;
			if (StringUtils.isNotBlank(htmlHead))
				htmlHeadQuery = this.template.query(htmlHead, QueryConstants.STRING_CLASS, this.template,
						htmlHeadLocation);
	
			onloadQuery = null;
			final String onload = templateSpec.onloadExpr;
			if (StringUtils.isNotBlank(onload))
				onloadQuery = this.template.query(onload, QueryConstants.STRING_CLASS, this.template,
						"at Onload Expression");
		}
	}


	/**
	 * Runs before each checking or context-driven pass so parameter values depending on an
	 * enabling condition are recomputed for the new context.
	 */
	final void runInitExpression() throws GeneratorException {
		// Reset values based on invalid condition
		Object vars[] = variables.getItems().toArray();
		int t = variables.size();
		for (int i = 0; i < t; i++) {
			TemplateParameter var = (TemplateParameter) vars[i];
			// Only parameters that hold a value and have an enabling expression are invalidated;
			// others keep their values.
			if (var.hasValue() && var.hasEnablingExpr())
				var.invalidate();
		}
	
		// Initialization Expression
		if (initQuery != null)
			try {
				// Query failures are wrapped with the init location so the message points at the
				// template's init expression.
				execContext.evaluate(initQuery);
			} catch (FlexQueryException e) {
				throw FunctionRegistry.wrapException(e, this.template, templateInitLocation);
			}
	}


	/**
	 * Callers check finishQuery for null before calling this method.
	 */
	private void runFinishExpression() throws GeneratorException {
		try {
			execContext.evaluate(finishQuery);
		} catch (FlexQueryException e) {
			throw FunctionRegistry.wrapException(e, this.template, templateFinishLocation);
		}
	}


	final TemplateParamInfo getVariable(String name) {
		return variables.getParam(name);
	}


	// General Methods

	public final Enumeration getVariableNames() {
		return variables.keys();
	}


	public final Template getTemplate() {
		return template;
	}


	public final DocTemplate getTemplateImpl() {
		return template;
	}


	public final TemplateState getTemplateData() {
		return templateSpec;
	}


	public final int getTemplateType() {
		return template.getVersion();
	}


	public final LengthUnit getQueryContext() {
		return queryContext;
	}


	public final AbstractGenerator getParentGenerator() {
		return parentGenerator;
	}


	public final GenerationSession getOutputSession() {
		return outputSession;
	}


	public final DSMRegistry getDsmRegistry() {
		return context.getDSMRegistry();
	}


	/**
	 * Returns null when the DSM type creates no DSM; the DSM is given the session's progress
	 * indicator.
	 */
	final DocumentContext createDsmWrapper(Object[] args) throws DSMException {
		DSM dsm = dsmType.create(args, getProgressIndicator());
		return dsm != null ? new DocumentContext(dsm, this) : null;
	}


	/********* Data Source (Service) ************************************************************************************/

	final void bindDsm(DocumentContext dataSource) throws GeneratorException {
		// The model check compares identity with the template's DSM source, so an equal but
		// different source instance is rejected with the incompatible-type message.
		if (this.dsmModel == dataSource.documentContext)
			dsmWrapper = dataSource; // Model checked
		else {
			String msg = StringUtils.format(
					"Cannot execute template: %1%.\nIncompatible Data Source Model (DSM) Type:\nThe called template has been designed for '%2%' DSM Type.\nThe passed DSM has '%3%' type, which cannot be processed by this template.",
					template.getTitle(), dsmModel.getSourceName(), dataSource.documentContext.getSourceName());
			throw new GeneratorException(msg);
		}
	}


	/**
	 * Does nothing when no DSM is bound, so runGeneration can call it in a finally block after
	 * setup has already failed.
	 */
	final void unbindDsm() throws GeneratorException {
		if (dsmWrapper != null) {
			// The query context drops its document reference before the wrapper releases the DSM.
			execContext.setDocumentContext(null);
			dsmWrapper.release();
			dsmWrapper = null;
			rootElement = null;
		}
	}


	public final DSM getDsm() {
		return dsmWrapper.dsm;
	}


	/********* Root Element (Generator Service) *************************************************************************/

	final void setRootElement(ElementNode rootNode) throws GeneratorException, DSMException {
		// A null root is rejected with the template title in the message before anything else is
		// touched.
		if (rootNode == null) {
			String msg = StringUtils.format("Cannot execute template:\n%1%\nNull root element passed !",
					template.getTitle());
			throw new GeneratorException(msg);
		} else {
			// The query context begins on the node before its type is checked; when the type does
			// not match, the exception leaves rootElement at its old value.
			execContext.begin(rootNode);
			if (!rootNode.matches(rootElementType)) {
				String s = rootNode.getName();
				// An unnamed node is reported by the global name of its default type instead.
				if (s.length() == 0)
					s = rootNode.resolveDefaultType().getGlobalName();
				String msg = StringUtils.format(
						"Cannot execute template:\n%1%\nThe passed root element '%2%' does not match the root Element Type '%3%' declared in this template !",
						template.getTitle(), s, rootElementType.getGlobalName());
				throw new GeneratorException(msg);
			}
		}
		this.rootElement = rootNode;
	}


	final ElementNode getRootElement() {
		return rootElement;
	}


	/********* Generation (Service) ************************************************************************************/

	private void generateByType() throws GeneratorException {
		// Values 0, 1 and 2 run streamed, tree and frame generation; any other version only sets
		// the mode and writes nothing.
		execContext.mode = STATUS_GENERATING;
		switch (template.getVersion()) {
			case 0:
				generateStreamed();
				break;
	
			case 1:
				generateTree();
				break;
	
			case 2:
				generateFrame();
				break;
		}
	}


	/**
	 * Streamed generation writes the document in order: onStart, the body, onBodyStart, onBodyEnd,
	 * onFinish, then the finish expression and error check, and counts the run only if all of
	 * these succeed.
	 */
	private void generateStreamed() throws GeneratorException {
	
		PrintWriter normalOut = null;
		File tmp = null;
		PrintWriter tmpOut = null;
		Reader tmpIn = null;
	
		try {
	
			// The output target must process this generator before its stream is opened.
			outputTarget.processElement(this);
	
			OutputStream os = outputTarget.openOutputStream();
			normalOut = new PrintWriter(new OutputStreamWriter(os, outputFormat.getCharset()));
	
			LayoutNode layout = execContext.layoutNode;
	
			// Generation Preparation
	
			if (parentGenerator == null) {
				// Only a top-level generator runs the estimating scan; a nested one relies on the
				// scan done by the root.
				scanDataSource(layout);
				execContext.mode = STATUS_GENERATING;
			}
	
			// For example, hasHeaderQuery true with a null headerQuery gives showHeader true,
			// while false always gives false regardless of the query.
			showHeader = hasHeaderQuery && (headerQuery == null || execContext.matches(headerQuery, template.peekPageHeader()));
			showFooter = hasFooterQuery && (footerQuery == null || execContext.matches(footerQuery, template.peekPageFooter()));
	
			// The file is reported before onStart so progress listeners see it before any content
			// is written.
			outputSession.reportFile("Generating ", outputTarget.resolveOutputFile(), false);
			onStart();
	
			// The body is generated into a temporary file and copied after onBodyStart()
	
			if (outputFormat.paginated) {
				// In paginated formats the body goes to a temporary file first, so onBodyStart can
				// run after the body has been generated yet still write ahead of it in the real
				// stream.
				tmp = File.createTempFile("SyreNix", null);
				tmpOut = new PrintWriter(new OutputStreamWriter(new FileOutputStream(tmp), outputFormat.getCharset()));
				execContext.setWriter(tmpOut);
				generateBody();
				tmpOut.close();
				tmpOut = null;
	
				// The writer's length and line-start state are saved from the body pass before the
				// writer is pointed at the real stream.
				OutputWriter out = execContext.getWriter();
				long istart = out.length;
				boolean atLineStart = out.atLineStart;
				out.reset(normalOut);
	
				// onBodyStart output lands in the real stream ahead of the copied body.
				onBodyStart();
	
				char[] buf;
				tmpIn = new InputStreamReader(new FileInputStream(tmp), outputFormat.getCharset());
				// Copies in 32 K character chunks using one buffer kept on the session, so later
				// generators in the same session reuse it instead of allocating.
				int bufSize = 32 * 1024;
	
				if (outputSession.charBuffer == null)
					outputSession.charBuffer = buf = new char[bufSize];
				else
					buf = outputSession.charBuffer;
	
				// Reads until the reader returns a negative count, writing exactly the number of
				// characters read each time.
				for (;;) {
					int count = tmpIn.read(buf, 0, bufSize);
					if (count < 0)
						break;
					normalOut.write(buf, 0, count);
				}
				tmpIn.close();
				tmpIn = null;
	
				// The total length adds the body length recorded before the reset to what was
				// counted since, and atLineStart is restored to the body's state because the
				// copied body is the last text written.
				out.length = istart + out.length;
				out.atLineStart = atLineStart;
			} else {
				// Without pagination onBodyStart writes first and the body follows directly in the
				// same stream.
				execContext.setWriter(normalOut);
				onBodyStart();
				generateBody();
			}
			// The stream is closed and nulled before onFinish, so the finally block does not close
			// it a second time.
			onBodyEnd();
			normalOut.close();
			normalOut = null;
	
			onFinish();
			// Only the top-level generator finishes the session progress.
			if (parentGenerator == null)
				outputSession.finishProgress();
	
			if (finishQuery != null)
				runFinishExpression();
	
			// Errors recorded during generation are raised only after the output has been written
			// and the finish expression run.
			checkErrors();
	
			generatedCount++;
		} catch (IOException e) {
			// I/O failures are rethrown as GeneratorException carrying the template.
			throw new GeneratorException(e.toString(), template);
		} finally {
			// Cleanup closes whatever is still open and deletes the temporary file even when
			// generation failed.
			if (normalOut != null)
				normalOut.close();
			if (tmpOut != null)
				tmpOut.close();
			if (tmpIn != null)
				try {
					tmpIn.close();
				} catch (IOException ignored) {}
			if (tmp != null)
				tmp.delete();
	
			// A top-level run always clears the session and closes progress, also on failure.
			if (parentGenerator == null) {
				outputSession.clearAll();
				outputSession.closeProgress();
			}
		}
	}


	/**
	 * Tree generation first builds the whole layout with no output stream, then opens the output
	 * and writes it in a single step.
	 */
	private void generateTree() throws GeneratorException {
		PrintWriter out = null;
		try {
			outputTarget.processElement(this);
			// No stream is attached while the element tree is built; the stream is opened only
			// after onFinish.
			outputTarget.setOutputStream(null);
			LayoutNode layout = execContext.layoutNode;
	
			// Generation Preparation
	
			if (parentGenerator == null) {
				scanDataSource(layout);
				execContext.mode = STATUS_GENERATING;
			}
	
			onStart();
			layout.processElements(template.getRootSection());
			onFinish();
	
			// The file is reported here, after the tree is built, unlike streamed output which
			// reports before onStart.
			outputSession.reportFile("Generating ", outputTarget.resolveOutputFile(), false);
			OutputStream os = outputTarget.openOutputStream();
			out = new PrintWriter(new OutputStreamWriter(os, outputFormat.getCharset()));
			execContext.setWriter(out);
			// When the template state has no header block, a new FrameSet from getHyphenation is
			// written instead, so closeSection always has an element to act on.
			TemplateElement omFlags = (TemplateElement) templateSpec.getHeaderBlock();
			if (omFlags == null)
				omFlags = (TemplateElement) getHyphenation();
			// Closing the section writes the built tree through the writer set just above, and
			// onElementGenerated then receives that element.
			omFlags.closeSection(execContext);
			onElementGenerated(omFlags);
			out.close();
			out = null;
			// The output target writes its blank file after the main stream is closed.
			outputTarget.writeBlankFile();
	
			if (parentGenerator == null)
				outputSession.finishProgress();
	
			if (finishQuery != null)
				runFinishExpression();
	
			checkErrors();
	
			generatedCount++;
		} catch (IOException e) {
			throw new GeneratorException(e.toString(), template);
		} finally {
			if (out != null)
				out.close();
	
			if (parentGenerator == null) {
				outputSession.clearAll();
				outputSession.closeProgress();
			}
		}
	}


	/**
	 * Frame generation writes no main stream itself; the layout processes the root section with
	 * its finished flag forced on.
	 */
	private void generateFrame() throws GeneratorException {
		try {
			outputTarget.processElement(this);
			// A null stream here means only the files produced during layout processing are
			// written.
			outputTarget.setOutputStream(null);
	
			LayoutNode layout = execContext.layoutNode;
			// The layout is marked finished while this runs. The previous value is put back when
			// it ends, also on error.
			boolean origFinished = layout.finished;
			layout.finished = true;
			try {
	
			// Generation Preparation
	
			if (parentGenerator == null) {
				// As in the other modes, only a top-level generator scans the data source first.
				scanDataSource(layout);
				execContext.mode = STATUS_GENERATING;
			}
	
			onStart();
			layout.processElements(template.getRootSection());
			onFinish();
	
			if (parentGenerator == null)
				outputSession.finishProgress();
	
			if (finishQuery != null)
				runFinishExpression();
	
			checkErrors();
	
			} finally {
			layout.finished = origFinished;
			}
		} finally {
	
			if (parentGenerator == null) {
				outputSession.clearAll();
				outputSession.closeProgress();
			}
		}
	}


	/**
	 * The estimating pass walks the whole template once without writing, so the session can
	 * compute a progress scale and sort macros before real generation begins.
	 */
	private void scanDataSource(LayoutNode layout) throws GeneratorException {
	
		// Output files are registered before and after the scan, so files named during estimation
		// are included the second time.
		outputSession.registerOutputFiles();
	
		// disabled marks the estimation phase; isEstimationPhase and the estimationPhase property
		// read this flag.
		outputSession.disabled = true;
		outputSession.workDone = 0;
		outputSession.startProgress();
	
		// A cancellable listener gets a message with a wait hint, and keeps it through generation
		// since the later generating message is only sent to listeners that cannot cancel.
		boolean isCancelable = outputSession.getProgressListener().isCancellable();
		outputSession.reportStatus(isCancelable ? "Scanning data source, please wait ..." : "Scanning data source ...", true);
	
		execContext.mode = STATUS_ESTIMATING;
		// Filters are applied before the layout pass only when the data scanner has any.
		if (dataScanner.hasFilters())
			dataScanner.applyFilters(execContext, true);
		// The alternate pass runs with its flag false for the top-level scan; the nested
		// estimating methods pass their own value.
		layout.processElementsAlternate(template.getRootSection(), false);
		outputSession.computeProgressScale();
		outputSession.sortMacros();
	
		outputSession.disabled = false;
	
		outputSession.registerOutputFiles();
	
		if (!isCancelable)
			outputSession.reportStatus("Generating ...", true);
	}


	/**
	 * Generates a section's output into a buffer inside a scope of the query context, with
	 * progress events off, and restores the layout state afterwards.
	 */
	protected void generateIntoBuffer(StringBuffer buf, Group section) throws GeneratorException{
		execContext.beginScopeWithState();
		try {
		execContext.setWriter(buf);
		// A fresh expression action becomes the layout node so the buffer output does not disturb
		// the current layout node's state.
		ExpressionAction action = execContext.newExpressionAction(null);
		execContext.setLayoutNode(action);
	
		// Progress events are switched off while generating into the buffer and the previous
		// setting is restored in the finally block.
		boolean wasActive = outputSession.setProgressActive(false); // Disable progress events
		try {
	
		action.onEnd();
		action.processElements(section);
		action.finish();
		} finally {
	
		outputSession.setProgressActive(wasActive);
		action.reset();
		}
		} finally {
	
		// The outer finally ends the scope even when setting up the action fails.
		execContext.endScope();
		}
	}


	/********* File Naming (Service) ***********************************************************************************/

	public File[] generateFiles(String baseDir, String fileName, String included, DSMElement root) {

		// Base Directory
		baseDir = (baseDir != null) ? FileUtils.sanitizeFileName(baseDir.trim()) : StringUtils.EMPTY;
		// An empty or blank base directory falls back to context.getEncoding().
		if (baseDir.length() == 0)
			baseDir = context.getEncoding();
	
		// Base File Name
		fileName = (fileName != null) ? FileUtils.sanitizeFileName(fileName.trim()) : StringUtils.EMPTY;
		// A blank file name is derived: document templates use index, others the template name
		// plus a $ and the trimmed root element name; for a template named main and an element
		// named Node the result is main$Node.
		if (fileName.length() == 0) {
			StringBuffer buf = new StringBuffer();
			if (template.isDocument())
				buf.append("index");
			else {
				buf.append(template.getName());
				String suffix = root != null ? root.getElementName() : null;
				if (suffix != null)
					suffix = suffix.trim();
				else
					suffix = StringUtils.EMPTY;
				if (suffix.length() > 0)
					buf.append('$').append(suffix);
			}
			fileName = buf.toString();
		}
		// The directory falls back to context.getEncoding() when blank, and the file name is
		// resolved against it.
		String mainFileName = FileUtils.resolvePath(baseDir, fileName);
	
		File mainFile = new File(mainFileName);
		// The extension check uses the lower-cased file name, so Main.HTML is kept as is when
		// fileExtension is .html, while main becomes main.html.
		String fileNameLc = mainFile.getName().toLowerCase();
		if (!fileNameLc.endsWith(this.outputTarget.fileExtension))
			mainFile = new File(mainFileName + this.outputTarget.fileExtension);
	
		return generateIncluded(mainFile, included);
	}


	public File[] generateIncluded(File mainFile, String included) {

		// Directory
		File parent = mainFile.getParentFile();
		// Without a parent directory the main file is resolved against context.getEncoding().
		String parentPath = parent != null ? parent.getAbsolutePath() : context.getEncoding();
	
		// File Name
		String mainFileName = mainFile.getName();
		// The output extension is stripped so the default associated-files directory uses the bare
		// name, for example report.html giving report_files.
		if (mainFileName.toLowerCase().endsWith(outputTarget.fileExtension))
			mainFileName = mainFileName.substring(0, mainFileName.length() - outputTarget.fileExtension.length());
	
		included = included != null ? FileUtils.sanitizeFileName(included.trim()) : StringUtils.EMPTY;
		// Procedure templates get no main file; otherwise an empty included name defaults to
		// name_files, except for a single-file output named index, which keeps an empty name and
		// so resolves to the parent directory itself.
		if (template.getVersion() == com.syrenix.element.TemplateConstants.TEMPLATE_TYPE_PROCEDURE)
			mainFile = null;
		else if (included.length() == 0 && (isMultiFile || !mainFileName.equals("index")))
			included = mainFileName + "_files";
	
		// Returns the main file, possibly null, followed by the associated-files directory.
		String includedFiles = FileUtils.resolvePath(parentPath, included);
		return new File[] { mainFile, new File(includedFiles) };
	}


	/********* File I/O (Generator Service) *****************************************************************************/

	public File generate(DSM dsm, DSMElement root, String baseDir, String baseName, String included, String inputPath) throws GeneratorException, DSMException {
	
		// The computed main file and directory are given to the output target before the DSM is
		// bound.
		File[] files = generateFiles(baseDir, baseName, included, root);
		outputTarget.setOutputFile(files[0]);
		outputTarget.setOutputDirectory(files[1].getAbsolutePath());
	
		if (root == null) // Use the DSM root when none is given
			root = dsm.getRootElement();
	
		// If setRootElement fails the DSM is unbound again, so a failed call leaves nothing bound;
		// rootSet records success for the finally block.
		bindDsm(new DocumentContext(dsm, this));
		boolean rootSet = false;
		try {
		setRootElement(ElementNode.create(dsmWrapper, root));
		rootSet = true;
		} finally {
			if (!rootSet)
				unbindDsm();
		}
		// The input path is reset for every run, falling back to the output base directory when
		// none is given.
		resetInputPath(inputPath);
		runGeneration();
		// Returns the resolved output file only when the target actually created one, otherwise
		// null.
		return outputTarget.fileCreated ? outputTarget.resolveOutputFile() : null;
	}


	/**
	 * Same as the string-based generate, except that the caller supplies the main file and the
	 * returned file is that argument rather than the resolved one.
	 */
	public File generate(DSM dsm, DSMElement root, File mainFile, String included, String inputPath) throws GeneratorException, DSMException {

		File[] files = generateIncluded(mainFile, included);
		outputTarget.setOutputFile(files[0]); // May be null!
		outputTarget.setOutputDirectory(files[1].getAbsolutePath());
	
		if (root == null) // Use the DSM root when none is given
			root = dsm.getRootElement();
	
		// The DSM is wrapped and bound the same way as in the string-based generate.
		bindDsm(new DocumentContext(dsm, this));
		boolean rootSet = false;
		try {
		setRootElement(ElementNode.create(dsmWrapper, root));
		rootSet = true;
		} finally {
			if (!rootSet)
				unbindDsm();
		}
		resetInputPath(inputPath);
		runGeneration();
		// Returns the caller's main file when output was created, which is null for procedure
		// templates.
		return outputTarget.fileCreated ? mainFile : null;
	}


	/**
	 * Delegates with no associated-files name or input path.
	 */
	public File generate(DSM dsm, DSMElement root, String baseDir, String baseName) throws GeneratorException, DSMException {
		return generate(dsm, root, baseDir, baseName, null, null);
	}


	/**
	 * Delegates with a derived base name and no associated-files name or input path.
	 */
	public File generate(DSM dsm, DSMElement root, String baseDir) throws GeneratorException, DSMException {
		return generate(dsm, root, baseDir, null, null, null);
	}


	/**
	 * Delegates to the File variant with no associated-files name or input path.
	 */
	public File generate(DSM dsm, DSMElement root, File mainFile) throws GeneratorException, DSMException {
		return generate(dsm, root, mainFile, null, null);
	}


	/**
	 * Clears the canceled flag before each run; a failure while it is set is replaced by a plain
	 * canceled-by-user message.
	 */
	private void runGeneration() throws GeneratorException {
		canceled = false;
		try {
			// The engine's root is ensured before any template-version dispatch.
			context.ensureRoot();
			generateByType();
		} catch (GeneratorException e) {
			if (canceled)
				throw new GeneratorException("Generation canceled by user !");
			throw e;
		} finally {
			// The DSM is unbound whether generation succeeds or fails, so every generate call ends
			// with nothing bound.
			unbindDsm();
		}
	}


	public int getOutputCount() {
		return generatedCount;
	}


	public boolean isCanceled() {
		return canceled;
	}


	/**
	 * A checking pass for a named output file: it sets the file and directory names, runs the init
	 * expression and processes the root section in checking mode, returning the layout's result.
	 */
	boolean generateNamedFile(String baseDir, String baseName, String included, String inputPath) throws GeneratorException {
		boolean result = false;
		if (rootElement != null) {

			// The final false asks the session for a name without the variant used by the checked
			// and output methods, which pass true.
			outputTarget.setOutputFile(new File(outputSession.makeFileName(baseDir, baseName, outputTarget.fileSuffix, false)));
			outputTarget.setOutputDirectory(outputSession.makeFileName(outputTarget.getBaseDirectory(), included,
					File.separator, false));

			resetInputPath(inputPath);
			execContext.mode = STATUS_CHECKING;
	
			// The init expression runs after the mode is set, so queries in it see the checking
			// status.
			runInitExpression();
	
			// The target's current element is set to this generator before the root section is
			// processed.
			outputTarget.setCurrentElement(this);
			result = execContext.layoutNode.processElements(template.getRootSection());
			if (finishQuery != null)
				runFinishExpression();
		}
		return result;
	}


	/**
	 * The estimating counterpart of generateNamedFile: with filters present isPart is forced true,
	 * and filters are applied only when the pass returns true.
	 */
	boolean generateNamedFileChecked(String baseDir, String baseName, String included, String inputPath,
			boolean isPart) throws GeneratorException {
	
		boolean result = false;
		if (rootElement != null) {
			outputTarget.setOutputFile(new File(outputSession.makeFileName(baseDir, baseName, outputTarget.fileSuffix,
					true)));
			outputTarget.setOutputDirectory(outputSession.makeFileName(outputTarget.getBaseDirectory(), included, File.separator,
					false));
	
			resetInputPath(inputPath);
			execContext.mode = STATUS_ESTIMATING;
	
			outputTarget.processElement(this);
	
			if (dataScanner.hasFilters())
				isPart = true;
	
			// The layout's return value decides both the result and whether the filters are
			// applied.
			result = execContext.layoutNode.processElementsAlternate(template.getRootSection(), isPart);
	
			if (result && dataScanner.hasFilters())
				dataScanner.applyFilters(execContext, true);
	
			if (finishQuery != null)
				runFinishExpression();
		}
		return result;
	}


	/**
	 * Full generation into a named file, dispatching on template version like runGeneration but
	 * without its DSM unbinding and cancel handling.
	 */
	void generateNamedOutput(String baseDir, String baseName, String included, String inputPath)
			throws GeneratorException, IOException {
	
		if (rootElement != null) {
			outputTarget.setOutputFile(new File(outputSession.makeFileName(baseDir, baseName, outputTarget.fileSuffix,
					true)));
			outputTarget.setOutputDirectory(outputSession.makeFileName(outputTarget.getBaseDirectory(), included,
					File.separator, false));
			resetInputPath(inputPath);
			generateByType();
		}
	}


	/**
	 * Runs in checking style from a caller's query context: the context is copied in, the root
	 * section processed, and the caller's context ended.
	 */
	boolean generateFromContext(QueryContext context, String inputPath) throws GeneratorException {
		boolean result = false;
		if (rootElement != null) {
			resetInputPath(inputPath);
			runInitExpression();
			outputTarget.setCurrentElement(this);
			execContext.copyFrom(context);
			result = execContext.layoutNode.processElements(template.getRootSection());
			if (finishQuery != null)
				runFinishExpression();
			// The parent element is restored on the output target before the caller's context is
			// ended.
			outputTarget.restoreParentElement();
			context.end();
		}
		return result;
	}


	/**
	 * The estimating counterpart of generateFromContext; filters force the filtered flag and are
	 * applied without the flag used by the checked variant.
	 */
	boolean generateIncrementally(QueryContext context, String inputPath, boolean filtered) throws GeneratorException {
		boolean result = false;
		if (rootElement != null) {
			resetInputPath(inputPath);
	
			outputTarget.processElement(this);
	
			execContext.copyFrom(context);
			if (dataScanner.hasFilters())
				filtered = true;
			result = execContext.layoutNode.processElementsAlternate(template.getRootSection(), filtered);
	
			if (result && dataScanner.hasFilters())
				dataScanner.applyFilters(execContext, false);
	
			if (finishQuery != null)
				runFinishExpression();
			outputTarget.restoreParentElement();
			context.end();
		}
		return result;
	}


	/**
	 * Returns the layout's flag count from generateWithNodes, or 0 when a preceding checking pass
	 * rejects the root section.
	 */
	int generateCount(QueryContext context, String inputPath) throws GeneratorException, IOException {
		int result = 0;
	
		if (rootElement != null) {
			resetInputPath(inputPath);
	
			outputTarget.processElement(this);
	
			execContext.copyFrom(context);
			LayoutNode layout = execContext.layoutNode;
	
			// Filter bindings are collected only when the layout is not finished and the scanner
			// has filters.
			GeneratorTarget[] collector = (!layout.finished && dataScanner.hasFilters()) ? dataScanner.collectFilters(
					execContext, false) : null;
	
			// A checking pass runs first only when there are bindings or header or footer
			// conditions to evaluate.
			if (collector != null || hasHeaderQuery || hasFooterQuery) {
	
				execContext.mode = STATUS_CHECKING;
	
				// When the checking pass returns false, the method still runs the finish
				// expression, restores the parent element and ends the caller's context before
				// returning 0.
				if (!layout.processElements(template.getRootSection())) {
					execContext.mode = STATUS_GENERATING;
					if (finishQuery != null)
						runFinishExpression();
					outputTarget.restoreParentElement();
					context.end();
					return result;
				}
				execContext.mode = STATUS_GENERATING;
	
				// Header and footer visibility is recomputed only for a layout of type 2.
				if (layout.getType() == 2) {
					showHeader = hasHeaderQuery && (headerQuery == null || execContext.matches(headerQuery, template.peekPageHeader()));
					showFooter = hasFooterQuery && (footerQuery == null || execContext.matches(footerQuery, template.peekPageFooter()));
				}
			}
	
			result = generateWithNodes(collector);
	
			if (finishQuery != null)
				runFinishExpression();
			outputTarget.restoreParentElement();
			context.end();
		}
		return result;
	}


	/**
	 * With bindings the output target dispatches them before the layout counts flags and handles
	 * them afterwards; without bindings only the count is taken.
	 */
	protected int generateWithNodes(GeneratorTarget collector[]) throws GeneratorException,
			IOException {
		int result;
		LayoutNode layout = execContext.layoutNode;
	
		if (collector != null) {
			outputTarget.dispatchElement(layout, collector);
			result = layout.collectFlags(template.getRootSection());
			outputTarget.handleElement(layout, collector);
		} else
			result = layout.collectFlags(template.getRootSection());
	
		return result;
	}


	/**
	 * A later call replaces an earlier pending error; checkErrors raises it after generation.
	 */
	public void setError(GeneratorException e) {
		pendingError = e;
	}


	/**
	 * The message is raised as a new GeneratorException by checkErrors, after any pending error
	 * and the cancel check.
	 */
	public void setErrorMessage(String msg) {
		hasErrorMessage = true;
		errorMessage = msg;
	}


	/**
	 * The cancel check sits between the two error sources, so a pending error wins over a cancel
	 * and a cancel wins over a message.
	 */
	final void checkErrors() throws GeneratorException {
		if (pendingError != null)
			throw pendingError;
		this.outputSession.checkCancel();
		if (hasErrorMessage)
			throw new GeneratorException(errorMessage);
	}


	/********* Progress Indication (Generator method) *******************************************************************/

	public void setProgressIndicator(ProgressIndicator indicator) {
		// The listener lives on the session, so a root generator and its children share it.
		this.outputSession.setProgressListener(indicator);
	}


	public ProgressIndicator getProgressIndicator() {
		return this.outputSession.getProgressListener();
	}


	/********* Additional (non-GOM) Methods: Document Meta-Data *********************************************************/

	protected String getTitle() throws GeneratorException {
		try {
			// The title result is trimmed; the HTML head and onload results are returned
			// untrimmed.
			return execContext.evaluateString(titleQuery).trim();
		} catch (FlexQueryException e) {
			throw FunctionRegistry.wrapException(e, this.template, titleLocation);
		}
	}


	/**
	 * Errors are wrapped with the HTML head location so the message names that expression.
	 */
	protected String getHtmlHead() throws GeneratorException {
		try {
			return execContext.evaluateString(htmlHeadQuery);
		} catch (FlexQueryException e) {
			throw FunctionRegistry.wrapException(e, this.template, htmlHeadLocation);
		}
	}


	/**
	 * Evaluated the same way as the HTML head, with its own location label.
	 */
	protected String getOnload() throws GeneratorException {
		try {
			return execContext.evaluateString(onloadQuery);
		} catch (FlexQueryException e) {
			throw FunctionRegistry.wrapException(e, this.template, "at Onload Expression");
		}
	}


	/********* Additional (non-GOM) Methods: Input ***********************************************************************/

	public final String getName() {
		return "SyreNix/Doclet";
	}


	public final String getVersion() {
		return "1.6.1";
	}


	/**
	 * A blank input path becomes null and selects the output base directory; any other path is
	 * made absolute and turned into a directory path.
	 */
	private void resetInputPath(String inputPath) {
		inputPath = StringUtils.trimToNull(inputPath);
		String path = inputPath != null ? FileUtils.toDirectoryPath(new File(inputPath).getAbsolutePath())
				: outputTarget.getBaseDirectory();
		// Both fields get the new path so setInputFilesPath can later return to it.
		this.baseInputPath = this.inputPath = path;
		// Any URL form of the input path is cleared together with the path itself.
		this.inputUrl = null;
	}


	/********* Additional (non-GOM) Methods: Output ****************************************************************/

	public final Generator getGenerator() {return this;}
	/**
	 * These accessors read straight from the output format and output target, so they reflect
	 * whatever file and directory were set for the current run.
	 */
	public final OutputFormat getOutputFormat() {return outputFormat;}
	public final int getOutputType() {return outputType;}
	public final String getOutputDirectory() {return outputTarget.getBaseDirectory();}
	public final String getOutputFile() {return outputTarget.getOutputFilePath();}
	public final String getFileName() {return outputTarget.getOutputFileName();}
	public final String getDocumentName() {return outputTarget.getBaseName();}
	public final String getAssociatedFilesDirectory() {return outputTarget.getOutputDirectory();}

	/**
	 * Inside a stock section call the section's own name is the input path; otherwise the
	 * generator's inputPath is used.
	 */
	public final String getInputFilesPath() {
		return execContext.stockSectionCall != null ? execContext.stockSectionCall.sectionName : inputPath;
	}


	public final void setInputFilesPath(String path) {
		StockSectionImpl stockSection = execContext.stockSectionCall;
		// A blank path restores the default: the parent stock section's name or the generator's
		// inputPath inside a call, or baseInputPath outside one.
		if (StringUtils.isBlank(path)) {
			if (stockSection != null) {
				stockSection.sectionName = stockSection.parentSection != null ? stockSection.parentSection.sectionName
						: inputPath;
				stockSection.location = null;
			} else {
				inputPath = baseInputPath;
				inputUrl = null;
			}
		} else {
			// A non-blank path is normalised to a directory path before it is stored, and any
			// location or URL form is cleared.
			path = FileUtils.toDirectoryPath(path);
			if (stockSection != null) {
				stockSection.sectionName = path;
				stockSection.location = null;
			} else {
				inputPath = path;
				inputUrl = null;
			}
		}
	}


	/**
	 * Returns the raw mode, which the status property uses as an index into statusNames.
	 */
	public final int getOutputStatus() {
		return execContext.mode;
	}


	/**
	 * True only while scanDataSource has the session disabled.
	 */
	public final boolean isEstimationPhase() {return outputSession.disabled;}


	/********* Template Elements ****************************************************************************************/

	public AreaBlock getFont() {
		// Each factory method returns a new instance on every call; most pass this generator to
		// the element they create.
		return new ConditionalTextBlock(this);
	}


	public RepeatSection getColor() {
		return new ConditionalBlock(this);
	}


	public ControlElement getSpacing() {
		return new ConditionalElement(this);
	}


	public CallTemplateControl getFooter() {
		return new LightPage(this);
	}


	public StockSectionCall getHeader() {
		return new ContainerElement(this);
	}


	public Section getNumbering() {
		return new PanelControlElement(this);
	}


	public AttributeSelector getFill() {
		return new SortFilterElement(this);
	}


	public ForEachNode getBorder() {
		return new ElementCollector(this);
	}


	public AreaSection getPageSetup() {
		return new PlainBlock(this);
	}


	public FieldBinding getKeepRules() {
		return new FormattedExpression(this);
	}


	public com.syrenix.element.ImageElement getAlignment() {
		return new QueryElement(this);
	}


	public ParamsTable getIndent() {
		return new com.syrenix.render.SectionElement(this);
	}


	public ShadedElement getTabs() {
		return new IndexedNode(this);
	}


	public ImageControl getBreaks() {
		return new ImageElement(this);
	}


	public TextElement getFrame() {
		return new PageGenerator(this);
	}


	public SectionElement getShading() {
		return new ReportPage(this);
	}


	/**
	 * Unlike most of its neighbours, this element is created without a reference to the generator.
	 */
	public FrameElement getSize() {
		return new FrameElement();
	}


	public TemplateParameter getLists() {
		return new FilterQueryBinding(this);
	}


	public ParamEntry getTextFlow() {
		return new OutputGenerator.PassedParameter();
	}


	public UrlLinkElement getRuns() {
		return new HyperlinkUrlElement();
	}


	public NamedFlags getEffects() {
		return new QueryValueHolder();
	}


	public DocLinkElement getPosition() {
		return new HyperlinkRule();
	}


	public Style getStyleProps() {
		return new PrioritizedItem();
	}


	/**
	 * generateTree also calls this to get a frame set when the template state has no header block.
	 */
	public FrameSet getHyphenation() {
		return new FrameSet();
	}


	public FileLinkElement getOutline() {
		return new TextFileUrlElement(this);
	}


	/**
	 * Returns the same type that initTemplate casts the document settings to for rootBinding.
	 */
	public StyleSheet getVisibility() {
		return new ScopedNameIndex();
	}


	public HyperTarget getWidow() {
		return new HyperTargetElement();
	}


	/********* Low-Level Output *****************************************************************************************/

	protected void onStart() throws GeneratorException {}


	/**
	 * Called after the root section has been processed in every generation mode, before the finish
	 * expression runs.
	 */
	protected void onFinish() throws GeneratorException {}

	
	/**
	 * In paginated streamed output this runs after the body is generated but before it is copied
	 * to the stream.
	 */
	protected void onBodyStart() throws GeneratorException {}


	/**
	 * The default body: starts the layout, binds filter results to the output target, processes
	 * the root section, adds an included document when the target has images, and finishes the
	 * layout.
	 */
	protected void generateBody() throws GeneratorException {

		LayoutNode layout = execContext.layoutNode;
		layout.onEnd();

		// Filter bindings are collected only when the scanner has filters, and are marked stale
		// right after the target receives them.
		GeneratorTarget bindings[] = dataScanner.hasFilters() ? dataScanner.collectFilters(execContext, true) : null;

		if (bindings != null) {
			outputTarget.onElement(layout, bindings);
			GeneratorTarget.markStale(bindings);
		}
		layout.processElements(template.getRootSection());
		// An included document is produced only when the output target reports images for the
		// current element.
		if (outputTarget.hasImages)
			generateIncludedDocument();
		if (bindings != null)
			outputTarget.onElementEnd(layout, bindings);

		// The layout is finished after the bindings are ended on the target.
		layout.finish();
	}


	/**
	 * Runs a child generator for the section returned by the output format, sharing this
	 * generator's DSM and context, and always restores the DSM attachment and progress setting
	 * afterwards.
	 */
	private void generateIncludedDocument() throws GeneratorException {
		AbstractGenerator gen = null;
		// Progress events are switched off for the child and restored in the finally block, also
		// when there is no section to generate.
		boolean wasActive = outputSession.setProgressActive(false);
		try {
			if ((gen = outputFormat.getSection(this)) == null)
				return;
	
			// Both the child's template and its root section get this template as parent.
			gen.template.setParent(template);
			gen.template.getRootSection().setParent(template);
	
			// User attributes are merged before inheritFrom so the child's state includes them
			// when it joins the shared scope maps.
			gen.templateInfo.mergeValues(templateInfo); // Copy user attributes
			gen.inheritFrom(this);
	
			// The DSM wrapper is attached to the child for the run and re-attached to this
			// generator in the finally block.
			dsmWrapper.attach(gen);
			gen.bindDsm(dsmWrapper);
			// The child's root is the node currently in context here, not the DSM root.
			gen.setRootElement(execContext.currentContextNode());
	
			// The current image supplies the macro ids handed to the child.
			SourceFile image = outputTarget.currentImage;
			int count = image.macroIdCount;
			String[] names = new String[count], labels = new String[count], descs = new String[count];
			for (int i = 0; i < count; i++) {
				int macroId = image.macroIds[i];
				// Each macro id yields three string attributes read by fixed numeric keys, filling
				// the three arrays at the same index.
				names[i] = context.getStringAttribute(macroId, 1567343815);
				labels[i] = context.getStringAttribute(macroId, 969122858);
				descs[i] = context.getStringAttribute(macroId, 1752961658);
			}
			MacroCopier.copyMacros(gen, count, names, labels, descs);
	
			// The child counts its output from this generator's context, with the current input
			// files path.
			gen.generateCount(execContext, getInputFilesPath());
		} catch (SyreNixException e) {

			// Template errors keep their cause, other exceptions are reduced to their text; both
			// carry this template.
			throw new GeneratorException(e, template);
		} catch (Exception e) {
			throw new GeneratorException(e.toString(), template);
		} finally {
			if (gen != null) {
				// The child's output count is added and the child is closed whether it succeeded
				// or not, once it exists.
				generatedCount += gen.generatedCount;
				dsmWrapper.attach(this);
				gen.close();
			}
			outputSession.setProgressActive(wasActive);
		}
	}


	/**
	 * Called in streamed output after the body and before the stream is closed.
	 */
	protected void onBodyEnd() throws GeneratorException {}


	/**
	 * Receives the element whose section generateTree has just closed.
	 */
	protected void onElementGenerated(TemplateElement omFlags) throws GeneratorException {}


	/**
	 * Called from the constructor when no session is passed, so an override runs before the
	 * subclass's own field initializers.
	 */
	protected GenerationSession createSession() {
		return new GenerationSession(this);
	}


	/**
	 * Called from initTemplate only for document output.
	 */
	protected ElementImageGenerator createOutput() {
		return new ElementImageGenerator(this);
	}


	// StyleSource API

	public AreaElement createStyle(TemplateParseContext parent) {
		// Creates a section context under the given parse context for the style source interface.
		return new SectionContext(parent);
	}


	// Invocation Methods

	static void registerProperties(QueryFactory factory) {

		// Generator
		factory.declare(
				TemplateConstants.gomContextClasses,
				Generator.CLASS,
				new FunctionDef[] {
						new FunctionDef("name", QueryConstants.STRING_CLASS, new Operation() {
							// Each property declared below is evaluated on the instance passed in,
							// cast to the declaring class; these first two return the fixed name
							// and version strings.
							public Object apply(ExecutionContext context, Object instance) {return ((AbstractGenerator) instance).getName();}
						}),
						new FunctionDef("version", QueryConstants.STRING_CLASS, new Operation() {
							public Object apply(ExecutionContext context, Object instance) {return ((AbstractGenerator) instance).getVersion();}
						}) });

		// GOMOutputInfo
		final Operation generateOp = new Operation() {
			public Object apply(ExecutionContext context, Object instance) throws SyreNixException {
				return (((AbstractGenerator) instance).getAssociatedFilesDirectory()).replace(File.separatorChar, '/');
			}
		};
		// The output-info properties read this generator's output fields; the path-valued ones
		// convert separators to forward slashes.
		factory.declare(
				TemplateConstants.gomContextClasses,
				GOMOutputInfo.CLASS,
				new FunctionDef[] {
						new FunctionDef("generator", Generator.CLASS, new Operation() {
							public Object apply(ExecutionContext context, Object instance) {return (AbstractGenerator) instance;}
						}),
						new FunctionDef("format", OutputFormat.CLASS, new Operation() {
							public Object apply(ExecutionContext context, Object instance) {return ((AbstractGenerator) instance).outputFormat;}
						}),
						new FunctionDef("type", QueryConstants.STRING_CLASS, new Operation() {
							// outputType indexes typeNames directly, so only values within that
							// two-element array are valid here.
							public Object apply(ExecutionContext context, Object instance) {return typeNames[((AbstractGenerator) instance).outputType];}
						}),
	
						// Path parts
						new FunctionDef("dir", QueryConstants.STRING_CLASS, new Operation() {
							public Object apply(ExecutionContext context, Object instance) {
								return (((AbstractGenerator) instance).getOutputDirectory()).replace(File.separatorChar, '/');
							}
						}),
						new FunctionDef("file", QueryConstants.STRING_CLASS, new Operation() {
							public Object apply(ExecutionContext context, Object instance) {return (((AbstractGenerator) instance).getOutputFile()).replace(File.separatorChar, '/');}
						}),
	
						// File Name without extension
						new FunctionDef("fileName", QueryConstants.STRING_CLASS, new Operation() {
							public Object apply(ExecutionContext context, Object instance) { return ((AbstractGenerator) instance).getFileName();}
						}),
						// Main page (document) name
						new FunctionDef("docName", QueryConstants.STRING_CLASS, new Operation() {
							public Object apply(ExecutionContext context, Object instance) {return ((AbstractGenerator) instance).getDocumentName();}
						}),
	
						// Associated files directory
						new FunctionDef("docFilesDir", QueryConstants.STRING_CLASS, generateOp),
						new FunctionDef("filesDir", QueryConstants.STRING_CLASS, 3, generateOp),
	
						// Input files path (settable)
						new FunctionDef("inputFilesPath", QueryConstants.STRING_CLASS, 16,
								new Operation() {
									// Reads the input path with forward slashes; the update side
									// passes the new value to setInputFilesPath, where a blank
									// value restores the default.
									public Object apply(ExecutionContext context, Object instance) {return (((AbstractGenerator) instance).getInputFilesPath()).replace(File.separatorChar, '/');}
	
									public void applyUpdate(ExecutionContext context, Object instance, Object value) {((AbstractGenerator) instance).setInputFilesPath((String) value);}
								}),
	
						// --- Output Flags ---
						new FunctionDef("status", QueryConstants.STRING_CLASS, new Operation() {
							// Uses the raw mode as an index into statusNames; the boolean
							// properties below compare it with each status constant instead.
							public Object apply(ExecutionContext context, Object instance) {return statusNames[((AbstractGenerator) instance).getOutputStatus()];}
						}),
						new FunctionDef("checking", QueryConstants.BOOLEAN_CLASS, new Operation() {
							public Object apply(ExecutionContext context, Object instance) {return ((AbstractGenerator) instance).getOutputStatus() == STATUS_CHECKING ? Boolean.TRUE
									: Boolean.FALSE;}
						}),
						new FunctionDef("estimating", QueryConstants.BOOLEAN_CLASS, new Operation() {
							public Object apply(ExecutionContext context, Object instance) {return ((AbstractGenerator) instance).getOutputStatus() == STATUS_ESTIMATING ? Boolean.TRUE
									: Boolean.FALSE;}
						}),
						new FunctionDef("generating", QueryConstants.BOOLEAN_CLASS, new Operation() {
							public Object apply(ExecutionContext context, Object instance) {return ((AbstractGenerator) instance).getOutputStatus() == STATUS_GENERATING ? Boolean.TRUE
									: Boolean.FALSE;}
						}),
	
						new FunctionDef("estimationPhase", QueryConstants.BOOLEAN_CLASS, new Operation() {
							// True only during the top-level data source scan.
							public Object apply(ExecutionContext context, Object instance) {return ((AbstractGenerator) instance).isEstimationPhase() ? Boolean.TRUE
									: Boolean.FALSE;}
						}),
	
						new FunctionDef("noTimeStamp", QueryConstants.BOOLEAN_CLASS, new Operation() {
							// Reads the output target's lastFlag directly.
							public Object apply(ExecutionContext context, Object instance) {return ((AbstractGenerator) instance).outputTarget.lastFlag ? Boolean.TRUE
									: Boolean.FALSE;}
						}) });

		// Template
		factory.declare(
				TemplateConstants.gomContextClasses,
				Template.CLASS,
				new FunctionDef[] {
						new FunctionDef("name", QueryConstants.STRING_CLASS, new Operation() {
							// Each template property maps to the getter shown in its operation,
							// which is not always the getter its name suggests, for example file
							// returns getTitle().
							public Object apply(ExecutionContext context, Object instance) {return ((Template) instance).getId();}}),
						new FunctionDef("file", QueryConstants.STRING_CLASS, new Operation() {
							public Object apply(ExecutionContext context, Object instance) {return ((Template) instance).getTitle();}}),
						new FunctionDef("appName", QueryConstants.STRING_CLASS, new Operation() {
							public Object apply(ExecutionContext context, Object instance) {return ((Template) instance).getPath();}}),
						new FunctionDef("appVersion", QueryConstants.STRING_CLASS, new Operation() {
							public Object apply(ExecutionContext context, Object instance) {return ((Template) instance).getFileName();}}),
						new FunctionDef("appAuthor", QueryConstants.STRING_CLASS, new Operation() {
							public Object apply(ExecutionContext context, Object instance) {return ((Template) instance).getCategory();}}) });
	}

}
