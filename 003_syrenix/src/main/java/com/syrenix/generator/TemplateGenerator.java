/*
 * Loads a template and runs it against a data source model to produce a document, either as a
 * top-level generator or nested inside an outer one. Loading builds the template and then
 * initTemplate pulls its model, parameters, compiled queries and header/footer enabling queries.
 * The public generate commands resolve the output and files directory, bind a DSM and a root
 * element, and runGeneration dispatches on the template version to text, page or compound
 * generation. A top-level run first scans the data source in runner mode 1 and then writes in mode
 * 2, switching to mode 0 around applyMatches passes. Nested generators share the parent's variable
 * maps and, for output type 1, its writer. Stored errors and cancel requests surface through
 * rethrowErrors at the end of a pass, and reset clears per-run state for reuse.
 */
package com.syrenix.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DataModel;
import com.syrenix.api.dsm.DsmEngine;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.TypeCodes;
import com.syrenix.api.generator.GOMOutputInfo;
import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.generator.ProgressHandler;
import com.syrenix.api.template.Template;
import com.syrenix.api.template.TemplateParamInfo;
import com.syrenix.dsm.DocElementType;
import com.syrenix.dsm.ElementTypeRegistry;
import com.syrenix.element.AtPart;
import com.syrenix.element.CallStockSection;
import com.syrenix.element.CallTemplate;
import com.syrenix.element.ControlGroup;
import com.syrenix.element.DataSourceElement;
import com.syrenix.element.DelimiterControl;
import com.syrenix.element.DocHyperlink;
import com.syrenix.element.SyrenixTemplate;
import com.syrenix.element.PanelControl;
import com.syrenix.element.FieldElement;
import com.syrenix.element.FlagHolder;
import com.syrenix.element.FrameElement;
import com.syrenix.element.FrameSet;
import com.syrenix.element.FontElement;
import com.syrenix.element.ForEachElement;
import com.syrenix.element.HtmlTarget;
import com.syrenix.element.ImageControl;
import com.syrenix.element.IncludeTextControl;
import com.syrenix.element.IteratorPart;
import com.syrenix.element.LabelControl;
import com.syrenix.element.ModelSource;
import com.syrenix.element.NamedValue;
import com.syrenix.element.PageDefinition;
import com.syrenix.element.ScopeElement;
import com.syrenix.element.SectionBlock;
import com.syrenix.element.SectionProperties;
import com.syrenix.element.SsCallControl;
import com.syrenix.element.StyleSheet;
import com.syrenix.element.Style;
import com.syrenix.element.TablePart;
import com.syrenix.element.TemplateCallControl;
import com.syrenix.element.TemplateParameter;
import com.syrenix.element.TemplateParams;
import com.syrenix.element.UrlHyperlink;
import com.syrenix.element.VerticalSpacer;
import com.syrenix.engine.FileUtils;
import com.syrenix.ui.MeasureUnit;
import com.syrenix.ui.StringUtils;
import com.syrenix.engine.TemplateManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Base generator that loads a template and runs document generation
 * for an output format.
 */
public abstract class TemplateGenerator implements Generator, GOMOutputInfo, ModelSource {

  /**
   * Taken from the output format in the constructor; supplies messages, the DSM engine, default
   * settings and the fallback directory value used when no output directory is given.
   */
  protected TemplateManager context;
  protected OutputFormatBase outputFormat;
  /**
   * The caller's session when one is passed to the constructor, otherwise one made by
   * createSession.
   */
  protected GenerationContext session;
  /**
   * Built last in the constructor because it receives this generator; holds the mode, current
   * state, writer and query evaluator for every pass.
   */
  protected GeneratorContext runner;

  /**
   * Null for a top-level generator; set by attachParent and cleared by reset. When it is set,
   * scanning, progress finishing and cache clearing are skipped and left to the top-level
   * generator.
   */
  protected TemplateGenerator parent = null;

  /**
   * Set either by initTemplate through createOutput, or taken from the parent by attachParent when
   * the output type is 1.
   */
  ElementImageWriter output;

  // DSM-related members
  ElementTypeRegistry dsmType = null;
  /**
   * Obtained from the template's data source type in initTemplate; createDsm asks it for new DSM
   * instances.
   */
  DataModel dsmFactory = null;
  /**
   * Set by bindDsm and released and nulled by unbindDsm, which runGeneration calls in its finally
   * block. getDsm dereferences it, so it only works while a DSM is bound.
   */
  DsmContext dsmBinding = null; 
  /**
   * Set by bindRootElement and nulled by unbindDsm; the nested generate methods do nothing while
   * it is null.
   */
  private ElementNode rootElement = null;
  /**
   * Computed by setInputDirectory; setInputFilesPath restores inputPath to it when given a blank
   * path and no stock section call is active.
   */
  private String defaultInputPath;

  // Input files
  String inputPath;
  URL inputUrl;
  /**
   * Built in initTemplate over the template model. When it has filters, the scan and write passes
   * go through its filtered item paths.
   */
  private LinkChain iterator = null;  

  // Output type
  int outputType;
  /**
   * Incremented only after a text or page document completes without a stored error or cancel;
   * reset sets it back to zero.
   */
  int generatedCount = 0;

  // Error and Cancelation
  private GeneratorException error = null;
  /**
   * Set together with cancelReason by cancel; rethrowErrors turns them into a GeneratorException
   * carrying that reason.
   */
  private boolean cancelRequested = false;
  private String cancelReason = StringUtils.EMPTY;
  /**
   * Cleared at the start of runGeneration; when it is true, any GeneratorException from the run is
   * replaced by a cancel message.
   */
  boolean canceled = false;
  
  /**
   * Set from template.isDocumentType. It enables the header/footer enabling queries and iterator
   * initialization, and it forces a "_files" directory name in resolveAssociatedFiles.
   */
  boolean multiFile = false;

  // Loaded Template
  protected SyrenixTemplate template = null;
  /**
   * Template state object that provides the root properties, the body used as variable scope, the
   * parameters, the root element type, and the init, finish and title expressions.
   */
  PageDefinition templateModel = null;
  protected SectionProperties declaredRoot;

  // Template metadata
  MeasureUnit scope = null;
  /**
   * The template body cast to ElementIndex; it indexes or links the two variable maps.
   */
  ElementIndex variableScope = null;
  TemplateParams parameters = null;
  HashMap symbolMap = null;

  // Root properties
  private DocElementType rootType; 

  // Special queries in Template (optional)
  private FlexQuery initQuery = null;
  /**
   * Each of these is null when the matching template expression is blank. Callers test finishQuery
   * before running it.
   */
  private FlexQuery finishQuery = null;
  private FlexQuery titleQuery = null;
  
  /**
   * True only for multi-file templates under an escapeText format whose page header is present but
   * disabled. The query then decides whether the header is matched in generateTextDocument and
   * generateCount. The secondary pair does the same for the page footer.
   */
  private boolean hasPrimarySort = false;
  private boolean hasSecondarySort = false;
  private FlexQuery primarySortQuery = null;
  private FlexQuery secondarySortQuery = null;
    
  /**
   * Results of matching the page header and footer sections.
   */
  protected boolean primaryFlag = false;
  /**
   * Both flags are set back to false by reset. They change only when the matching has*Sort flag is
   * true and its enabling condition passes.
   */
  protected boolean secondaryFlag = false;

  // Internal variables (two collections)
  HashMap[] variableMaps; 

  // Output state
  int loadStatus;  

  /**
   * Without a session, a new one is created along with the two variable maps. With a session,
   * variableMaps stays null until attachParent supplies the parent's maps. Output type 0 means
   * initTemplate creates its own output, and 1 means the parent's output is shared.
   */
  protected TemplateGenerator(GenerationContext session, OutputFormatBase format, int outputType) {
    context = format.context;
    outputFormat = format;
    if (session == null) {
      this.session = createSession();
      variableMaps = new HashMap[] { new HashMap(), new HashMap() };
    }
    else this.session = session;

    this.outputType = outputType;
    runner = new GeneratorContext(this);
  }

  protected void setOutput(ElementImageWriter output) {
    this.output = output;
  }

  /**
   * variableScope is only set by initTemplate, so the template must be loaded before this call.
   * The parent's maps replace this generator's, and linkDuplicates ties its scope into them.
   */
  void attachParent(TemplateGenerator parent) {
    this.parent = parent;

    if (outputType == 1)
      setOutput(parent.output);

    variableMaps = parent.variableMaps;
    variableScope.linkDuplicates(variableMaps);
  }  

  /**
   * parameters and runner must already exist, so this requires a loaded template. The output is
   * reset only when this generator owns its element, which leaves a parent's shared output
   * untouched. A nested generator detaches itself and removes its indexes from the shared maps,
   * while a top-level one empties both of its maps.
   */
  public void reset() {

    dsmBinding = null;
    rootElement = null;
    generatedCount = 0;
    cancelRequested = false;
    cancelReason = StringUtils.EMPTY;
    error = null;
    primaryFlag = false;
    secondaryFlag = false;
    parameters.clear();

    if (output.element == this)
      output.reset();

    runner.reset();

    if (parent != null) {
      parent = null;
      variableScope.removeFromIndexes(variableMaps);
      variableMaps = null;
    }
    else {
      variableMaps[0].clear();
      variableMaps[1].clear();
    }
  }

  public final boolean isTopLevel() { return parent == null; }

  public final TemplateGenerator getRootGenerator() { return session.context; }

  // Loading Template
  public void loadFromString(String path) throws SyreNixException, IOException {
    // Each load replaces the template with a new instance and reruns initTemplate, so every
    // derived field is rebuilt from the new template.
    template = new SyrenixTemplate(context, this);
    template.loadFromPath(path);
    initTemplate(); 
  }

  public void loadFromUrl(URL url) throws SyreNixException, IOException {
    template = new SyrenixTemplate(context, this);
    template.loadUrl(url);
    initTemplate(); 
  }

  /** Loads the template from the resource URL found for the given name
   * and class, or else from the name taken as a path.
   */
  public void loadResource(String name, Class type) 
         throws SyreNixException, IOException
  {
    URL url = FileUtils.findResourceUrl(name, type, false);
    if (url != null) loadFromUrl(url);
    else  loadFromString(name);
  }

  // private part of loading
  private void initTemplate() throws SyreNixException {
    
    // A fragment (frameset) template is rejected unless the format has trimWhitespace set; the
    // message names the format and the template file.
    if (template.isFragmentType() && !outputFormat.trimWhitespace) {
      String s = StringUtils.format(
        "Frameset Templates are not supported by %1% output format.\n"
        +"Please use HTML format with this template:\n%2%",
        outputFormat.getName(), template.getFilePath());
      
      throw new GeneratorException(s);  
    }
    
    multiFile = template.isDocumentType();

    // Messages are flushed before the output mode is read. A mode of zero makes the load fail with
    // the template's own description.
    context.flushMessages();

    loadStatus = template.getOutputMode();

    if (loadStatus == 0)
      throw new SyreNixException(template.describe(null));

    // Only output type 0 is decided here. A type 1 given at construction gets its output later
    // from attachParent.
    if (outputType == 0) {
      // compound templates write into the caller's output
      if (template.getVersion() == 2)
        outputType = 1;
      else
        setOutput(createOutput());
    }    
    
    template.setSortOrder(outputFormat.index);

    dsmType = template.getDataSource();
    dsmFactory = dsmType.getDsmModel();

    templateModel = template.getTemplateState();
    declaredRoot = templateModel.properties;

    scope = template.getSortInfo();

    // link variable scope
    variableScope = (ElementIndex)templateModel.getBody();
    if (variableMaps != null)
      variableScope.indexByKey(variableMaps);

    //init params
    parameters = templateModel.getFrameSettings();

    symbolMap = template.getCustomSection().getSymbolMap();
    
    // bindRootElement requires the bound root element to narrow to this type.
    rootType = templateModel.getRootEts();
    iterator = new LinkChain(this, templateModel);       
    
    initQueries();
    
    template.validate();

    // The sort flags are cleared on every load, so a reload never keeps enabling queries from an
    // earlier template.
    if (multiFile) {
      hasPrimarySort = false;
      hasSecondarySort = false;
      
      if (outputFormat.escapeText) {
        FieldElement f = template.peekPageHeader();      
        if (f != null && !f.isEnabled()) {
          hasPrimarySort = true;
          primarySortQuery = template.createEnablingQuery((FlagHolder)f);
        }  
        
        f = template.peekPageFooter();
        if (f != null && !f.isEnabled()) {
          hasSecondarySort = true;
          secondarySortQuery = template.createEnablingQuery((FlagHolder)f);
        }  
      }
      
      iterator.initialize();
    }
  }

  /**
   * Only typed parameters with a non-empty format get a compiled default-value query, found with
   * the parameter's value class. A failure is wrapped with the parameter's name. The init, finish
   * and title queries are each reset to null first, so a reload with a blank expression drops the
   * old query; the title query is compiled as a string.
   */
  private void initQueries() throws GeneratorException {

    // Global Queries
    Object[] ar = parameters.getItems().toArray();
    int size = parameters.size();
    
    FlexQuery ex;
    String grp;
    TemplateParameter p;
    
    // Iterates over a toArray snapshot bounded by size(), casting each item to TemplateParameter.
    for (int i = 0; i < size; i++) {
      p = (TemplateParameter)ar[i];
      if (!p.hasType()) continue;
      grp = p.getFormat();
      
      if (grp.length() > 0)
        try {
          ex = template.findQuery(grp, p.getValueClass());
          p.setExpression(ex);
        } 
        catch (FlexQueryException e) {
          String msg = StringUtils.format(
            "Invalid expression for default value of parameter '%1%'", p.getName());
          throw ErrorFactory.wrap(e, template, msg);
        }
    }  
    
    initQuery = null;
    String s = templateModel.initExpr;
    if (StringUtils.isNotBlank(s))
      initQuery = template.createQueryFor(s, template, "Invalid Template Init Expression");

    finishQuery = null;
    s = templateModel.finishExpr;
    if (StringUtils.isNotBlank(s))
      finishQuery = template.createQueryFor(s, template, "Invalid Template Finish Expression");

    titleQuery = null;
    s = templateModel.titleExpr;
    if (StringUtils.isNotBlank(s))
      titleQuery = template.createQuery(s, TypeCodes.STRING_TYPE, template, "Invalid Title Expression");
  }

  /**
   * Runs at the start of a match pass (generatePart, generateWithRunner). A failure while
   * computing defaults is wrapped without an extra message.
   */
  final void runInitExpression() throws GeneratorException {

    // Calculate parameter default value now
    Object[] ar = parameters.getItems().toArray();
    TemplateParameter p;
    int size = parameters.size();
   
    try {
      for (int i = 0; i < size; i++) {
        p = (TemplateParameter)ar[i];
        // Defaults are computed only for parameters with no set value in state 1. This happens before
        // the custom init expression, so that expression can read them.
        if (!p.hasValue() && p.getEvalState() == 1)
          p.computeValue(runner.queryEvaluator);
      }        
    } catch (SyreNixException e) {
      throw ErrorFactory.wrap(e, template, null);
    }
     
    // run custom Init Expression
    if (initQuery != null)
      try {
        // Evaluated after all defaults are computed, so the init expression sees them.
        runner.evaluate(initQuery);
      } 
      catch (FlexQueryException e) {
        throw ErrorFactory.wrap(e, template, "at Template Init Expression");
      }
  }

  /**
   * Callers check finishQuery for null first; only the finish expression goes through here.
   */
  private void runFinishExpression() throws GeneratorException {
    try {
      runner.evaluate(finishQuery);
    } 
    catch (FlexQueryException e) {
      throw ErrorFactory.wrap(e, template, "at Template Finish Expression");
    }
  }
 
  final TemplateParamInfo findParameter(String name) { 
    return parameters.getByName(name); 
  }

  public final Enumeration getParameterNames() { 
    return parameters.keys(); 
  }

// Template metadata  
  public final Template getTemplate() {
    return template;
  }

  public final SyrenixTemplate getTemplateInstance() {
    return template;
  }

  public final PageDefinition getTemplateModel() {
    return templateModel;
  }

  public final int getTemplateType() {
    return template.getVersion();
  }

  public final MeasureUnit getScope() {
    return scope;
  }

// Generation session access
  public final GenerationContext getSession() { 
    return session; 
  }

  public final TemplateGenerator getParent() { 
    return parent; 
  }

  public final DsmEngine getDsmEngine() {
    return context.getDsm();
  }

// DSM access  
  final DsmContext createDsm(Object[] params) throws DSMException {
    // Passes the session's progress handler to the factory and returns null when the factory
    // yields no DSM.
    DSM dsm = dsmFactory.createDsm(params, getProgressHandler());
      return dsm != null ? new DsmContext(dsm, this) : null;
  }

  final void bindDsm(DsmContext doc) throws GeneratorException {
    
    // DSM types are compared by identity. On a mismatch, the error names the template file and
    // both source names.
    if (dsmType != doc.documentContext) {
      String s = StringUtils.format(
      "Cannot execute template: %1%.\nIncompatible Data Source Model (DSM) Type:\n"
      +"The called template has been designed for '%2%' DSM Type.\n"
      +"The passed DSM has '%3%' type, which cannot be processed by this template.",
      template.getFilePath(), dsmType.getSourceName(), doc.documentContext.getSourceName()
      );
      throw new GeneratorException(s);
    }
    
    dsmBinding = doc;
  }

  /**
   * Does nothing when no DSM is bound, so runGeneration's finally can call it unconditionally. The
   * runner's element set is cleared before the DSM is released.
   */
  final void unbindDsm() throws GeneratorException {
    if (dsmBinding != null) {
      runner.setElementSet(null);
      dsmBinding.release();
      dsmBinding = null;
      rootElement = null;
    }
  }

  public final DSM getDsm() { return dsmBinding.dsm; }

  final void bindRootElement(ElementNode e) 
        throws GeneratorException, DSMException {
                       
    // A null element is rejected before the runner is touched.
    if (e == null) {
      String s = StringUtils.format(
      "Cannot execute template:\n%1%\nNull root element passed !", 
      template.getFilePath()
      );
      throw new GeneratorException(s);
    }        
    
    runner.begin(e);
    
    if (!e.narrowType(rootType)) {
      // An unnamed element is reported by its default type's global name instead.
      String name = e.getName();
      if (name.length() == 0)
        name = e.resolveDefaultType().getGlobalName(); 
        
      throw new GeneratorException(StringUtils.format(
      "Cannot execute template:\n%1%\nThe passed root element '%2%'" 
      +" does not match the root Element Type '%3%'"
      +" declared in this template !", 
      template.getFilePath(), name, rootType.getGlobalName()
      ));
    }

    rootElement = e;
  }

  final ElementNode getRootElement() { return rootElement; }

// Main Generation Routine
  private void generateOutput() throws GeneratorException {
    // Versions 0, 1 and 2 map to the text, page and compound routines; any other version writes
    // nothing.
    runner.mode = 2;
    switch (template.getVersion()) {
      case 0 :
        generateTextDocument();
        break;
      case 1 :
        generatePageDocument();
        break;
      case 2 :
        generateCompound();
    }
  }

  /**
   * Resources opened here are released in the finally block whatever fails.
   */
  private void generateTextDocument() throws GeneratorException {

    PrintWriter out = null;
    File tmp = null;
    PrintWriter tmpOut = null;
    Reader in = null;

    try {
      output.prepareElement(this);

      OutputStream s = output.openOutputStream();
      out = new PrintWriter(new OutputStreamWriter(s, outputFormat.getEncoding()));

      StepNode e = runner.currentState;

      // Only a top-level generator scans the data source; a nested one relies on the scan already
      // done by the top-level run.
      if (parent == null) {
        scanDataSource(e); 
        runner.mode = 2;
      }
      
      // Header and footer matching happens in mode 0, with mode 2 restored right after so the body
      // is written in write mode.
      if (hasPrimarySort 
          && (primarySortQuery == null 
            || runner.checkEnablingCondition(primarySortQuery, template.peekPageHeader()))  
      ) {
        runner.mode = 0;
        primaryFlag = e.applyMatches(template.peekPageHeader());
        runner.mode = 2;
      }
      if (hasSecondarySort 
        && (secondarySortQuery == null 
          || runner.checkEnablingCondition(secondarySortQuery, template.peekPageFooter())) 
      )  
      {
        runner.mode = 0;
        secondaryFlag = e.applyMatches(template.peekPageFooter());
        runner.mode = 2;
      }
      
      // Write content
      session.reportFileProgress("Generating ", output.getOutputFile(), false);

      // With suppressOutput, the body is written to a temporary file first. This lets
      // onBeforeGenerate write into the main stream ahead of content that has already been
      // produced, and the buffered body is then copied after it.
      if (outputFormat.suppressOutput) {
        tmp = File.createTempFile("SyreNix", null);
        OutputStream t = new FileOutputStream(tmp);
        tmpOut = new PrintWriter(new OutputStreamWriter(t, outputFormat.getEncoding()));

        runner.setWriter(tmpOut);
        writeBody();
        tmpOut.close();
        tmpOut = null;

        // Insert buffered content into main stream
        TextWriter tw = runner.getOutputWriter(); 
        // cc and b capture the writer's character count and line-start state after the body. They
        // are reapplied after the copy, so charCount adds the body's count to what
        // onBeforeGenerate wrote, and the line-start state matches the body's end, which is last
        // in the stream.
        long cc = tw.charCount;
        boolean b = tw.atLineStart;
        tw.setWriter(out);
        onBeforeGenerate();

        in = new InputStreamReader(new FileInputStream(tmp), outputFormat.getEncoding());
        // The copy buffer is created on first use and kept in the session, so later documents
        // reuse it. Reads of up to 20000 chars continue until read returns a negative count.
        int blockSize = 20000;
        if (session.charBuffer == null)
          session.charBuffer = new char[blockSize];
        int rc;
        for (;;) {
          rc = in.read(session.charBuffer, 0, blockSize);
          if (rc < 0) break;
          out.write(session.charBuffer, 0, rc);
        }

        in.close();
        in = null;

        tw.charCount += cc;
        tw.atLineStart = b;
      }
      else {
        runner.setWriter(out);
        onBeforeGenerate();
        writeBody();
      }

      // rethrowErrors runs after the hooks and the finish expression, so a stored error or cancel
      // request stops the count from being incremented.
      onAfterGenerate();
      if (parent == null) session.finishProgress();
      
      // Custom Finish Expression
      if (finishQuery != null) runFinishExpression();
      
      rethrowErrors();
      ++generatedCount;
    }
    catch (IOException e) {
      throw new GeneratorException(e.toString(), template);
    }
    finally {
      if (out != null) out.close();
      if (tmpOut != null) tmpOut.close();

      if (in != null)
        try { in.close(); } catch (IOException e) { } 

      // The temporary file is deleted even when generation fails. A top-level generator also
      // clears session caches and closes progress on every exit path.
      if (tmp != null) tmp.delete();

      if (parent == null) {
        session.clearCaches();
        session.closeProgress();
      }
    }
  }

  /**
   * The stream is reset to null before scanning and opened only after the root section has been
   * counted.
   */
  private void generatePageDocument() throws GeneratorException {

    PrintWriter out = null;
    try {
      output.prepareElement(this);
      output.setOutputStream(null);

      StepNode e = runner.currentState;

      if (parent == null) {
        scanDataSource(e);
        runner.mode = 2;
      }

      e.countApplied(template.getRootSection());
      
      // Write content
      session.reportFileProgress("Generating ", output.getOutputFile(), false);

      OutputStream s = output.openOutputStream();
      out = new PrintWriter(new OutputStreamWriter(s, outputFormat.getEncoding()));

      runner.setWriter(out);

      // Header and footer
      QueryNode part = (QueryNode)templateModel.getHeaderFooter();
      // When the template model has no header/footer part, an empty FrameSet from createBufferPart
      // is rendered instead.
      if (part == null)
        part = (QueryNode)createBufferPart();

      part.render(runner);
      onRoot(part);

      // The writer is closed before writeBlankFile and set to null, so the finally block does not
      // close it a second time.
      out.close();
      out = null;
      output.writeBlankFile();

      if (parent == null) session.finishProgress();
      // Custom Finish Expression
      if (finishQuery != null) runFinishExpression();
      
      rethrowErrors();
      ++generatedCount;
    } 
    catch (IOException e) {
      throw new GeneratorException(e.toString(), template);
    } 
    finally {
      if (out != null) out.close();

      if (parent == null) {
        session.clearCaches();
        session.closeProgress();
      }
    }
  }

  private void generateCompound() throws GeneratorException {

    try {
      output.prepareElement(this);
      output.setOutputStream(null);

      // No stream is opened here. matched is forced true while the root section is counted and set
      // back to the saved value at the end; generatedCount is not incremented.
      StepNode e = runner.currentState;
      boolean b = e.matched;
      e.matched = true;

      if (parent == null) {
        scanDataSource(e);
        runner.mode = 2;

        e.countApplied(template.getRootSection());
        session.finishProgress();
      } 
      else   
        e.countApplied(template.getRootSection());

      // Custom Finish Expression
      if (finishQuery != null) runFinishExpression();
      
      rethrowErrors();
      e.matched = b;
    } 
    finally {
      if (parent == null) {
        session.clearCaches();
        session.closeProgress();
      }
    }
  }

  /**
   * Output files are registered twice: once while session.disabled is true, which estimationPhase
   * reports as the estimation phase, and once after the scan when it is false. Filters are applied
   * before the root section is scanned in mode 1. After that, progress is prepared and session
   * functions are sorted. A silent listener gets a single "please wait" message.
   */
  private void scanDataSource(StepNode e) throws GeneratorException {
    
    session.registerOutputFiles();

    session.disabled = true;
    session.progressWork = 0;
    session.startProgress();

    boolean silent = session.getProgressListener().isSilent();
    session.reportProgress(
      silent ? "Scanning data source, please wait ..." : "Scanning data source ...", true
    );

    // Scan phase
    runner.mode = 1;
    if (iterator.hasFilters()) 
      iterator.applyFilters(runner, true);

    e.applyAll(template.getRootSection(), false);

    session.prepareProgress();
    session.sortFunctions();

    session.disabled = false;
    session.registerOutputFiles();

    if (!silent) session.reportProgress("Generating ...", true);
  }    

  // Render the given section into the StringBuffer
  protected void renderToBuffer(StringBuffer buf, FieldElement section) 
            throws GeneratorException {

    // Runs inside its own runner scope with progress reporting turned off. The previous progress
    // state is restored before flow.finish.
    runner.enterScope();
    runner.setBuffer(buf);
    AbstractFlowContainer flow = runner.createPoolState(null);
    runner.setState(flow);
    boolean b = session.setProgressActive(false);

    flow.begin();
    flow.countApplied(section);   
    flow.end();
    session.setProgressActive(b);
    flow.finish();

    runner.exitScope();
  }

  /** Resolves the output file and its associated files directory
   * from the given output directory, file name and files directory.
   * When no file name is given, it is made from the template name
   * and the element name ("index" for fragment templates).
   */
  public File[] resolveOutputFiles(String outDir, String fileName, String filesDir,
         DSMElement element) {

    // For example, with no file name, a template short name "report", an element named "Main" and
    // fileExtension ".html", the name becomes "report$Main". It is resolved against the work
    // directory and then gets ".html" appended. A blank output directory falls back to
    // context.getEncoding().
    String workDir = outDir != null ? FileUtils.sanitizeFileName(outDir.trim()) : StringUtils.EMPTY;
    if (workDir.length() == 0)
      workDir = context.getEncoding();

    String baseName = fileName != null ? FileUtils.sanitizeFileName(fileName.trim()) : StringUtils.EMPTY;
    if (baseName.length() == 0) {
      StringBuffer p = new StringBuffer();
      if (template.isFragmentType()) 
        p.append("index");
      else {
        p.append(template.getShortName());
        
        String s = element != null ? element.getName() : null;
        s = s != null ? s.trim() : StringUtils.EMPTY;
        if (s.length() > 0)
          p.append('$').append(s);
      }
      baseName = p.toString();
    }

    baseName = FileUtils.resolvePath(workDir, baseName);

    File outputFile = new File(baseName);
    // The comparison lowercases only the file name. A given name like "out.HTML" therefore matches
    // an extension of ".html" and is kept unchanged.
    if (!outputFile.getName().toLowerCase().endsWith(output.fileExtension))
      outputFile = new File(baseName + output.fileExtension);

    return resolveAssociatedFiles(outputFile, filesDir);
  }  

  /**
   * The extension is stripped from the file name to form the files directory. For
   * "/docs/report.html", relDir becomes "report_files" resolved under "/docs". For "index.html" in
   * a single-file template with no filesDir, relDir stays empty.
   */
  public File[] resolveAssociatedFiles(File outputFile, String filesDir) {

    File dir = outputFile.getParentFile();
    String workDir = dir != null ? dir.getAbsolutePath() : context.getEncoding();
    String baseName = outputFile.getName();

    if (baseName.toLowerCase().endsWith(output.fileExtension))
      baseName = baseName.substring(0, baseName.length() - output.fileExtension.length());
    
    String relDir = filesDir != null ? FileUtils.sanitizeFileName(filesDir.trim()) : StringUtils.EMPTY;
    if (relDir.length() == 0 && (multiFile || !baseName.equals("index")))
      relDir = baseName + "_files";

    String path = FileUtils.resolvePath(workDir, relDir);
    dir = new File(path);

    return new File[] { outputFile, dir }; 
  }

// GENERATION commands

  /**
   * Generate Document from given element or DSM root
   *  into a file resolved from the given directory and names.
   * Returns the output file, or null when no output stream was opened.
   */
  public File generateFile(DSM data, DSMElement rootElement,
         String fileDir,
         String fileName,
         String relativeFilesDir,
         String resourceDir 
  )
    throws GeneratorException, DSMException
  {
    // Result index 0 is the output file and index 1 is the associated files directory.
    File[] outputs = resolveOutputFiles(fileDir, fileName, relativeFilesDir, rootElement);
    output.setOutputFile(outputs[0]);
    output.setWorkDir(outputs[1].getAbsolutePath());

    DSMElement def = rootElement != null ? rootElement : data.getDefaultElement();
    // The DSM is bound before the root element because ElementNode.obtain reads dsmBinding. A null
    // rootElement means the DSM's default element is used.
    bindDsm(new DsmContext(data, this));
    bindRootElement(ElementNode.obtain(dsmBinding, def));

    // Called after the output file is set, because its fallback is the output's base directory.
    setInputDirectory(resourceDir);
    runGeneration();
    // Null means generation never opened an output stream.
    return output.streamOpened 
      ? output.getOutputFile()
      : null;
  }         

  /**
   * Generate Document from given element or DSM root
   *  into the given file.
   * Returns that file, or null when no output stream was opened.
   */
  public File generateToFile(DSM data, DSMElement rootElement,
         File outputFile,
         String relativeFilesDir,
         String resourceDir 
  )
    throws GeneratorException, DSMException
  {
    // The given file is used as is; only its files directory is derived.
    File[] outputs = resolveAssociatedFiles(outputFile, relativeFilesDir);
    output.setOutputFile(outputs[0]);
    output.setWorkDir(outputs[1].getAbsolutePath());

    DSMElement def = rootElement != null ? rootElement : data.getDefaultElement();
    bindDsm(new DsmContext(data, this));
    bindRootElement(ElementNode.obtain(dsmBinding, def));

    setInputDirectory(resourceDir);
    runGeneration();
    return output.streamOpened 
      ? outputFile
      : null;
  }         
  
  /**
   * Delegates with no files directory or resource directory, so both take their defaults.
   */
  public File generateFileIn(DSM data, DSMElement rootElement, 
         String directory, String fileBaseName)
    throws GeneratorException, DSMException
  {
    return generateFile(data, rootElement, directory, fileBaseName, null, null);
  }         

  /**
   * Generate document from given element or DSM root
   *  into file given by its directory.
   * The file name is made from the template name
   *  (if Template is not a fragment) and name of the root element.
   * No additional data files directory specified.
   */
  public File generateFileNamed(DSM data, DSMElement rootElement, 
         String directory)
    throws GeneratorException, DSMException
  {
    // With a null file name, generateFile builds the name from the template and the root element's
    // name.
    return generateFile(data, rootElement, directory, null, null, null);
  }         

  public File generateToFileAt(DSM data, DSMElement rootElement, File outputFile)
    throws GeneratorException, DSMException
  {
    return generateToFile(data, rootElement, outputFile, null, null);
  }         

  /**
   * unbindDsm in finally releases the DSM after a success or any exception. Only
   * GeneratorException is remapped when canceled is set.
   */
  private void runGeneration() throws GeneratorException {
    canceled = false;
    
    try {
      context.ensureDefaultSetting();
      generateOutput();
    }
    catch (GeneratorException e) {
      if (canceled)
        throw new GeneratorException("Generation canceled by user !");
      else
        throw e;
    }
    finally {
      unbindDsm();
    }
  }

  /** Returns count of documents generated since the last reset.
   */
  public int getGeneratedCount() { return generatedCount; }

  public boolean isCanceled() { return canceled; }

  /**
   * Match pass (mode 0) for a nested part. It sets unique output names, runs the init expression,
   * and reports whether the root section matched.
   */
  boolean generatePart(String outDir, 
                       String fileName, String dirName, String resDir)
          throws GeneratorException
  {
    boolean b = false;
    if (rootElement != null) {
      output.setOutputFile(
        new File(session.uniqueFileName(outDir, fileName, output.suffix, false))
      );

      output.setWorkDir(
        session.uniqueFileName(output.getBaseDir(), dirName, File.separator, false)
      );

      setInputDirectory(resDir);
      runner.mode = 0;
      runInitExpression();
      output.setSection(this);

      b = runner.currentState.applyMatches(template.getRootSection());
      if (finishQuery != null) runFinishExpression();
    }

    return b;
  }

  /**
   * Scan pass (mode 1) for a nested part. Filters force the flag true, and they are applied only
   * after applyAll returns true.
   */
  boolean generateIncremental(String outDir, 
                              String fileName, String dirName, String resDir,
                              boolean b)
          throws GeneratorException
  {
    boolean result = false;
    if (rootElement != null) {  
      output.setOutputFile(
        new File(session.uniqueFileName(outDir, fileName, output.suffix, true))
      );

      output.setWorkDir(
        session.uniqueFileName(output.getBaseDir(), dirName, File.separator, false)
      );

      setInputDirectory(resDir);

      runner.mode = 1;
      output.prepareElement(this);

      if (iterator.hasFilters()) b = true;
      result = runner.currentState.applyAll(template.getRootSection(), b);
      if (result && iterator.hasFilters()) 
        iterator.applyFilters(runner, true);
    
      if (finishQuery != null) runFinishExpression();
    }

    return result;
  }

  /**
   * Runs a full generateOutput for a nested part; it requires a root element already bound.
   */
  void generateRaw(String outDir, 
                              String fileName, String dirName, String resDir)
          throws GeneratorException, IOException 
  {
    if (rootElement != null) {
      output.setOutputFile(
        new File(session.uniqueFileName(outDir, fileName, output.suffix, true))
      );

      output.setWorkDir(
        session.uniqueFileName(output.getBaseDir(), dirName, File.separator, false)
      );

      setInputDirectory(resDir);
      generateOutput();
    }
  }

  // Run content generation within another generator
  boolean generateWithRunner(GeneratorContext outerState, String resourceDir) throws GeneratorException {

    // Copies the outer runner's state in, runs a match pass, then restores the outer section and
    // reattaches the outer state so the caller can continue.
    boolean b = false;
    if (rootElement != null) {
      setInputDirectory(resourceDir);
      runInitExpression();

      output.setSection(this);
      runner.copyFrom(outerState);
      b = runner.currentState.applyMatches(template.getRootSection());

      if (finishQuery != null) runFinishExpression();
      output.restoreSection();
      outerState.attachState();
    }

    return b;
  }

// Run content generation within another generator
  boolean generateWithFlag(GeneratorContext outerState, String resourceDir, boolean b) 
          throws GeneratorException 
  {
    // Scan counterpart of generateWithRunner. It passes false to applyFilters where
    // generateIncremental passes true.
    boolean result = false;
    if (rootElement != null) {
      setInputDirectory(resourceDir);
      output.prepareElement(this);

      runner.copyFrom(outerState);
      if (iterator.hasFilters()) b = true;
      result = runner.currentState.applyAll(template.getRootSection(), b);
      if (result && iterator.hasFilters()) 
        iterator.applyFilters(runner, false);
      
      if (finishQuery != null) runFinishExpression();
      output.restoreSection();
      outerState.attachState();
    }

    return result;
  }

  int generateCount(GeneratorContext outerState, String resourceDir) 
      throws GeneratorException, IOException 
  {      
    // Write counterpart. It returns the count from renderWith, or 0 when the root section does not
    // match.
    int result = 0;
    if (rootElement != null) {
      setInputDirectory(resourceDir);
      output.prepareElement(this);

      runner.copyFrom(outerState);
      StepNode e = runner.currentState;

      // Filtered items are resolved only when the current state is not already matched and the
      // iterator has filters.
      ChainLink[] items = !e.matched && iterator.hasFilters()
        ? iterator.resolveMatches(runner, false)
        : null;

      if (items != null 
        || hasPrimarySort 
        || hasSecondarySort 
      ) {
        runner.mode = 0;
        boolean b = e.applyMatches(template.getRootSection());
        // With no match, the finish expression still runs and the outer state is restored before
        // returning 0.
        if (!b) {
          runner.mode = 2;
          
          if (finishQuery != null) runFinishExpression();
          output.restoreSection();
          outerState.attachState();
          
          return result;
        }
        
        runner.mode = 2;
        // Header and footer matching runs only for a state of type 2.
        if (e.getType() == 2) {
          if (hasPrimarySort 
            && (primarySortQuery == null 
              || runner.checkEnablingCondition(primarySortQuery, template.peekPageHeader()))  
          ) {
            runner.mode = 0;
            primaryFlag = e.applyMatches(template.peekPageHeader());
            runner.mode = 2;
          }
          if (hasSecondarySort 
            && (secondarySortQuery == null 
              || runner.checkEnablingCondition(secondarySortQuery, template.peekPageFooter())) 
          )  
          {
            runner.mode = 0;
            secondaryFlag = e.applyMatches(template.peekPageFooter());
            runner.mode = 2;
          }
        }
      }  

      // build content
      result = renderWith(items);

      if (finishQuery != null) runFinishExpression();
      output.restoreSection();
      outerState.attachState();
    }

    return result;
  }

  /**
   * With filtered items, the output is told about them before the root section is counted and
   * again after. Without items, only the count is taken.
   */
  protected int renderWith(ChainLink[] items) 
            throws GeneratorException, IOException 
  {
    int result;
    StepNode e = runner.currentState;

    if (items != null) {
      output.dispatchElement(e, items);    
      result = e.countApplied(template.getRootSection());
      output.handleElement(e, items);
    }
    else
      result = e.countApplied(template.getRootSection());

    return result;
  }

  /**
   * Kept until the next rethrowErrors; a later call replaces an earlier error.
   */
  public void setError(GeneratorException e) {
    error = e;
  }

  public void cancel(String reason) {
    cancelRequested = true;
    cancelReason = reason;
  } 

  /**
   * Checks in order: the stored error, the session's cancel check, then a local cancel request.
   */
  final void rethrowErrors() throws GeneratorException {
    if (error != null) throw error;

    session.checkCancel();
    
    if (cancelRequested)
      throw new GeneratorException(cancelReason);
  }

  public void setProgressHandler(ProgressHandler handler) {
    session.setProgressListener(handler);
  }

  public ProgressHandler getProgressHandler() {
    return session.getProgressListener();
  }
  
  /** Evaluates the template's title expression.
   */
  protected String evaluateTitle() throws GeneratorException {
      
    // The title query is compiled as a string type, and the result is trimmed before it is
    // returned.
    String title = null;
    try {
      title = runner.evaluateToString(titleQuery);
    }
    catch (FlexQueryException e) {
      throw ErrorFactory.wrap(e, template, "at Title Expression");
    }
    return title.trim();
  }

  private void setInputDirectory(String path) {
    // A blank path falls back to the output's base directory. Otherwise the absolute path gets a
    // trailing separator, and inputUrl is cleared.
    String s = StringUtils.trimToNull(path);
    defaultInputPath = s != null 
      ? FileUtils.withTrailingSeparator(new File(s).getAbsolutePath()) 
      : output.getBaseDir();

    inputPath = defaultInputPath;
    inputUrl = null;
  }

  // GOM Implementation
  public final String getName() {
    return "SyreNix/XML RE";
  }

  public final String getVersion() {
    return "1.8.0";
  }

  public final Generator getGenerator() {
    return this;
  }

  public final OutputFormat getOutputFormat() {
    return outputFormat;
  }

  public final int getOutputType() { 
    return outputType; 
  }

  public final String getOutputDirectory() {
    return output.getBaseDir();
  }

  public final String getOutputFile() {
    return output.getOutputPath();
  }

  public final String getFileName() {
    return output.getOutputName();
  }

  public final String getDocumentName() { 
    return output.getBaseName();
  }

  public final String getAssociatedFilesDirectory() {
    return output.getWorkDir();
  }

  public final String getInputFilesPath() { 
    // While a stock section call is active, its sectionName takes the place of inputPath.
    return runner.stockSectionCall != null
      ? runner.stockSectionCall.sectionName
      : inputPath; 
  }

  public final void setInputFilesPath(String filesOrDirPath) {
    StockSection sc = runner.stockSectionCall;
    String s;
    // A blank path resets: an active stock section call takes the next call's name or inputPath,
    // and otherwise inputPath returns to defaultInputPath. A non-blank path gets a trailing
    // separator. In both cases the cached location or URL is cleared.
    if (StringUtils.isBlank(filesOrDirPath))
      if (sc != null) {
        sc.sectionName = sc.next != null ? sc.next.sectionName : inputPath;
        sc.location = null;
      }
      else {
        inputPath = defaultInputPath;
        inputUrl = null;
      }
    else {
      s = FileUtils.withTrailingSeparator(filesOrDirPath);
      if (sc != null) {
        sc.sectionName = s;
        sc.location = null;
      }
      else {
        inputPath = s;
        inputUrl = null;
      }
    }
  }

  public final int getOutputStatus() {
    // In this class, mode 1 is used in the scan pass, 2 while writing, and 0 around applyMatches
    // passes.
    return runner.mode;
  }

  public final boolean estimationPhase() {
    // True only while scanDataSource runs its scan.
    return session.disabled;
  }

  public AtPart createAtPart() { return new ScriptedSection(this); }
    
  /**
   * Factory methods for creating template parts.
   */
  public SectionBlock createTextPart() { return new ActiveSection(this); }
  public ForEachElement createLoopPart() { return new ElementCollector(this); }
  public ScopeElement createFieldPart() { return new QueryFilterNode(this); }
  public CallStockSection createValuePart() { return new BranchElement(this); }
  public CallTemplate createSectionPart() { return new CompositeGenerator(this); }

  public IteratorPart createIteratorPart(com.syrenix.element.ElementSelector sel) { 
    return new ElementPartition(sel); 
  }
  
  public ControlGroup createConditionPart() { return new PageSection(this); }
  public FontElement createCallPart() { return new ResultContainer(this); }
  public VerticalSpacer createStylePart() { return new ViewElement(this); }
  public DataSourceElement createLinkPart() { return new FormulaValueGenerator(this); }
  public LabelControl createWritePart() { return new PageElement(this); }
  public DelimiterControl createEvalPart() { return new NullSection(this); }
  public ImageControl createBlockPart() { return new ImageElement(this); }
  public PanelControl createOptionPart() { return new ElementGenerator(this); }
  public SsCallControl createGroupPart() { return new EmbeddedElement(this); }
  public TemplateCallControl createRefPart() { return new ListGenerator(this); }
  public HtmlTarget createCounterPart() { return new HyperTargetElement(); }
  public IncludeTextControl createHeaderPart() { return new IncludeTextControl(); }
  public TemplateParameter createParamPart() { return new AncestorSearch(this); }
  public UrlHyperlink createSourcePart() { return new HyperlinkElement(); }
  public NamedValue createEntryPart() { return new NamedValueFactory.Entry(); }
  public TablePart createTablePart() { return new DeferredValue(); }
  public Style createRowPart() { return new OrderedItem(); }
  public DocHyperlink createIndexPart() { return new DocHyperlinkImpl(); }
  /**
   * Returns the same ElementIndex type that initTemplate casts the template body to for
   * variableScope.
   */
  public StyleSheet createFilterPart() { return new ElementIndex(this); }

  /**
   * Also used by generatePageDocument when the template model has no header/footer part.
   */
  public FrameSet createBufferPart() { return new FrameSet(); }
  public FrameElement createSlotPart() { return new FrameElement(); }
    
  /* 
   * Callback Event handlers
   */
  protected void onBeforeGenerate() throws GeneratorException {
  } 

  /**
   * begin and end bracket the body on every path. With filtered items, they are marked final
   * before counting, and the method returns early after the output hears about them.
   */
  protected void writeBody() throws GeneratorException {
    StepNode e = runner.currentState;
    e.begin();

    if (iterator.hasFilters()) {
      ChainLink[] items = iterator.resolveMatches(runner, true);
      if (items != null) {
        output.onElement(e, items);
        ChainLink.markFinal(items);

        e.countApplied(template.getRootSection());
        output.onElementRead(e, items);
        e.end();
        return;
      }  
    }

    e.countApplied(template.getRootSection());
    e.end();
  }

  /**
   * Called in text documents after the body is written, and before progress finishes and the
   * finish expression runs.
   */
  protected void onAfterGenerate() throws GeneratorException {
  }

  /**
   * Called only in page documents, right after the header/footer part is rendered.
   */
  protected void onRoot(QueryNode f) throws GeneratorException {
  }
  
  /* Factory methods */
  protected GenerationContext createSession() { return new GenerationContext(this); }
  /**
   * Used by initTemplate when the output type is 0 and the template version is not 2.
   */
  protected ElementImageWriter createOutput() { return new ElementImageWriter(this); }

}
