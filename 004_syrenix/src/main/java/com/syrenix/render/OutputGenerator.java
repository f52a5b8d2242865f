/*
 * Runs a call to another template for one template component, writing either to a separate output
 * file (outputType 0) or into the current document (outputType 1). setOutput compiles the call's
 * expressions once from the settings; matches, applyFlag and countMatches each open a session
 * through openSession, which resolves or reuses the called template's generator, binds a root
 * element (from the current document when dsmMode is 0, from a newly created document when it is
 * 1) and passes parameter values. After generating, each of these methods undoes the binding and
 * closes the session in a finally block. The mode fields and compiled queries they read are set by
 * setOutput, so it runs first.
 */
package com.syrenix.render;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.flexquery.ValueQuery;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.TemplateComponent;
import com.syrenix.element.CallTemplateSettings;
import com.syrenix.element.DocTemplate;
import com.syrenix.element.ParamEntry;
import com.syrenix.element.TemplateParameter;
import com.syrenix.element.TemplateParams;
import com.syrenix.expr.FunctionCallExpression;
import com.syrenix.option.settings.ValueSource;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.FileUtils;
import com.syrenix.ui.StringUtils;

import java.io.File;
import java.io.IOException;

/**
 * Calls another template, either into a separate output file or into the current document,
 * binds its root element and passes its parameters
 */
public final class OutputGenerator implements HyperlinkHolder {

     /**
      * These labels name the failing expression in the GeneratorException messages.
      */
     private static final String OUTPUT_DIR_LABEL = "at Expression for Output Directory";
     private static final String OUTPUT_FILE_NAME_LABEL = "at Expression for Output File Name";
     private static final String ASSOC_DIR_LABEL = "at Expression for Associated Files Output Directory";
     private static final String INPUT_PATH_LABEL = "at Expression for Input Files Search Path";
     private static final String PASSED_ROOT_LABEL = "at Expression for Passed Root Element";
     private static final String DSM_INIT_PARAMS_LABEL = "at Expression for DSM Init Parameters";
     private static final String ROOT_ID_LABEL = "at Expression for Root Element ID";

     private CallTemplateSettings settings;
     private TemplateComponent element;    //creator element
     private AbstractGenerator generator;  //creator generator
     /**
      * Output session taken from the parent generator; it supplies the plain-text writer, page
      * removal and status reporting.
      */
     private GenerationSession outputSession;  //inherited output session

     /**
      * dsmMode 0 takes the root from the current document and 1 opens a new one; outputType 0
      * writes a separate file and 1 writes into this document. openSession can turn outputType
      * into 1 for procedure templates.
      */
     private int dsmMode, outputType;

     //Generator created according to input parameters
     private AbstractGenerator cachedSession = null;

     //Parsed property expressions
     private FlexQuery outputDirQuery = null;
     private FlexQuery fileNameQuery = null;
     private FlexQuery assocDirQuery = null;
     private FlexQuery inputPathQuery = null;
     private FlexQuery rootElementQuery = null;
     private FlexQuery dsmInitQuery = null;
     private FlexQuery rootIdQuery = null;

     /**
      * Filled by setOutput; each entry carries either a caller parameter to copy or an expression
      * to evaluate.
      */
     private PassedParameter[] params = null; //parsed passed parameters

     OutputGenerator(CallTemplateSettings settings, AbstractGenerator parent_generator) {
          this.settings = settings;
          element = settings.getOwner();
          generator = parent_generator;
          outputSession = parent_generator.outputSession;
     }


     /**
      * Compiles only the expressions that the chosen output type and DSM mode use; a blank setting
      * leaves its query null, and the resolve methods then fall back to defaults.
      */
     public void setOutput(ElementQueryBase ctx) throws GeneratorException {
          dsmMode = settings.getDsmMode();
          outputType = settings.getOutputType();

          switch (outputType) {
               case 0: { //output to a separate file
                    String text;
                    if (StringUtils.isNotBlank(text = settings.getOutputDir())) {
                         outputDirQuery = ctx.compileGotoQuery(text, OUTPUT_DIR_LABEL);
                    }

                    if (StringUtils.isNotBlank(text = settings.getFileNameExpr())) {
                         fileNameQuery = ctx.compileGotoQuery(text, OUTPUT_FILE_NAME_LABEL);
                    }

                    if (StringUtils.isNotBlank(text = settings.getAssociatedFilesDir())) {
                         assocDirQuery = ctx.compileGotoQuery(text, ASSOC_DIR_LABEL);
                    }
                    break;
               }

               case 1: { //output into this document
                    // Output into this document needs the component to have children, so a
                    // childless one is rejected here before any session opens.
                    if (element.getChildCount() == 0) throw new GeneratorException("Output Type 'into this document' is not allowed !", element);
                    break;
               }
          }

          String text;
          switch (dsmMode) {
               case 0: //root element from the current document
                    if (StringUtils.isNotBlank(text = settings.getPassedRootExpr())) {
                         rootElementQuery = ctx.compileClassQuery(text, PASSED_ROOT_LABEL);
                    }
                    break;

               case 1: //root element from a new document
                    if (StringUtils.isNotBlank(text = settings.getDsmInitParams())) {
                         dsmInitQuery = ctx.compileTyped(text, QueryConstants.OBJECT_ARRAY_CLASS, DSM_INIT_PARAMS_LABEL);
                    }
                    if (StringUtils.isNotBlank(text = settings.getDsmRootElementId())) {
                         rootIdQuery = ctx.compileQuery(text, ROOT_ID_LABEL);
                    }
                    break;
          }

          //passed params expressions
          int pcount = settings.getParamCount();

          if (pcount > 0) {
               params = (PassedParameter[]) settings.paramsToArray(new PassedParameter[pcount]);

               for (int i = 0; i < pcount; i++) {
                    PassedParameter ep = params[i];

                    String param_expr = ep.getLabel();

                    if (param_expr != null) {

                         FlexQuery expr = ctx.compileQuery(param_expr, StringUtils.format("Invalid expression for Passed Parameter '%1%'", ep.getName()));

                         // An expression that is only a call to a template parameter is passed as
                         // that parameter object, so passParams copies it with assignFrom instead
                         // of evaluating it.
                         if (expr instanceof FunctionCallExpression) {
                              FlexQuery func = ((FunctionCallExpression) expr).getFunction();

                              if (func instanceof TemplateParameter) {
                                   ep.value = (TemplateParameter) func;
                                   continue;
                              }
                         }
                         ep.expression = expr;
                    }
                    else {
                         // Without an expression the caller's variable of the same name is passed;
                         // if the caller has none, an expression yielding null takes its place.
                         ep.value = (TemplateParameter) generator.getVariable(ep.getName());
                         if (ep.value == null) {
                              ep.expression = new ValueQuery(null);
                         }
                    }
               }
          }

          if (StringUtils.isNotBlank(text = settings.getInputFilesPath())) {
               inputPathQuery = ctx.compileGotoQuery(text, INPUT_PATH_LABEL);
          }
     }

     /**
      * Reports true whatever the settings.
      */
     public boolean isEmpty() {
          return true;
     }

     /**
      * Turns '/' in the evaluated directory into the platform separator and resolves it against
      * the parent's output base directory, so a relative "docs/api" lands under that base.
      */
     private String resolveOutputDir(QueryContext ctx) throws GeneratorException {
          try {
               String dir = ctx.evaluateString(outputDirQuery).replace('/', File.separatorChar);
               return FileUtils.resolvePath(generator.outputTarget.getBaseDirectory(), dir);
          } catch (FlexQueryException e) {
               throw new GeneratorException(e, element, OUTPUT_DIR_LABEL);
          }
     }

     /**
      * Takes the trimmed expression value, or the called template's name when no expression is
      * set; a value that is empty after trimming, such as "  ", is an error.
      */
     private String resolveFileName(QueryContext ctx, AbstractGenerator output) throws GeneratorException {
          String fname;

          if (fileNameQuery != null) {
               try {
                    fname = ctx.evaluateString(fileNameQuery).trim();
               } catch (FlexQueryException e) {
                    throw new GeneratorException(e, element, OUTPUT_FILE_NAME_LABEL);
               }
          }
          else fname = output.template.getName();

          if (fname.length() == 0) throw new GeneratorException("Empty Output File Name !", element);

          return fname;
     }

     /**
      * Without an expression the associated files directory is the empty string.
      */
     private String resolveAssocDir(QueryContext ctx) throws GeneratorException {
          if (assocDirQuery != null) {
               try {
                    return ctx.evaluateString(assocDirQuery).replace('/', File.separatorChar);
               } catch (FlexQueryException e) {
                    throw new GeneratorException(e, element, ASSOC_DIR_LABEL);
               }
          }
          else return StringUtils.EMPTY;
     }

     /**
      * A result that is blank after trimming falls back to the parent generator's input files
      * path, just as a missing expression does.
      */
     private String resolveInputPath(QueryContext ctx) throws GeneratorException {
          if (inputPathQuery != null) {
               try {
                    String path = ctx.evaluateString(inputPathQuery).trim().replace('/', File.separatorChar);
                    return path.length() > 0 ? path : generator.getInputFilesPath();
               } catch (FlexQueryException e) {
                    throw new GeneratorException(e, element, INPUT_PATH_LABEL);
               }
          }
          else return generator.getInputFilesPath();
     }

     /**
      * Returns a session ready to generate, or null when bindRoot finds no root element. On a
      * parameter-passing failure the binding is undone and the session closed before the exception
      * leaves.
      */
     private AbstractGenerator openSession(QueryContext ctx) throws GeneratorException {
          DocTemplate genTemplate;

          // A cached session with no parent generator is reused together with its template; in
          // every other case a new one is resolved and replaces cachedSession.
          if (cachedSession != null && cachedSession.parentGenerator == null) {
               genTemplate = cachedSession.template;  //Reuse generator
          }
          else {
               BaseOutputFormat outputFormat;
               // A separate plain-text file uses the output session's text writer; any other call
               // keeps the parent's output format.
               if (outputType == 0 && settings.isPlainTextFile()) {
                    outputFormat = outputSession.getTextWriter();
               }
               else outputFormat = generator.outputFormat;

               //Create output generator according to input parameters
               try {
                    cachedSession = outputFormat.resolveSection(generator, settings.getTemplateFile(), dsmMode, outputType);
                    genTemplate = cachedSession.template;
               } catch (IOException e) {
                    // Each failure is rethrown with the template file label so the message names
                    // the called template.
                    throw new GeneratorException(settings.getTemplateFileLabel() + '\n' + e.toString(), element);
               } catch (GeneratorException e) {
                    throw new GeneratorException(settings.getTemplateFileLabel(), e, element);
               } catch (SyreNixException e) {
                    throw new GeneratorException(settings.getTemplateFileLabel(), e, element);
               }

               // A called template with load result 1 is refused when the parent's result is not
               // 1; the message describes how the two templates differ.
               if (cachedSession.loadResult == 1 && generator.loadResult != 1) {
                    throw new GeneratorException(settings.getOutputDirLabel(), new SyreNixException(genTemplate.describeDifference(generator.template)), element);
               }

               // A procedure template writes into the calling document; since outputType is a
               // field, the change also holds for later calls.
               if (genTemplate.getVersion() == com.syrenix.element.TemplateConstants.TEMPLATE_TYPE_PROCEDURE) {
                    outputType = 1;
               }
          }

          //At this point genTemplate and cachedSession will be filled with actual values
          if (outputType == 1) {
               // Into the document, the root section hangs under the calling element and takes its
               // root source from the parent generator.
               genTemplate.setParent(element);
               genTemplate.getRootSection().setParent(element);
               cachedSession.templateInfo.setRootSource(generator.templateInfo);
          }
          else {
               // For a separate file the root section stays under its own template and the root
               // source is cleared.
               genTemplate.setParent(element);
               genTemplate.getRootSection().setParent(genTemplate);
               cachedSession.templateInfo.setRootSource((ValueSource) null);
          }


          // Inheriting from the parent comes before binding, so bindRoot and passParams act on a
          // session already set up from the caller.
          cachedSession.inheritFrom(generator);


          if (!bindRoot(ctx, cachedSession)) return null; //no root element to generate from

          // passed stays false when passParams throws, which triggers the undo in the finally
          // block.
          boolean passed = false;
          try {
               passParams(ctx, cachedSession.variables);
               passed = true;
          } finally {
               // The session is not returned on failure, so undo the binding here.
               if (!passed) {
                    // The undo mirrors bindRoot: a DSM created for the session is unbound, while
                    // the shared wrapper of the current document is attached back to the parent.
                    if (dsmMode == 1) {
                         cachedSession.unbindDsm();
                    }
                    else cachedSession.dsmWrapper.attach(generator);

                    cachedSession.close();
               }
          }

          return cachedSession;
     }

     /**
      * Returns false, with nothing bound to the session, when the root expression yields null, no
      * wrapper can be created or no root element is found; in the last case the new wrapper is
      * released first.
      */
     private boolean bindRoot(QueryContext ctx, AbstractGenerator session) throws GeneratorException {
          DocumentContext wrapper = null;
          ElementNode root = null;
          switch (dsmMode) {
               case 0:
                    if (rootElementQuery != null) {
                         try {
                              if ((root = ctx.evaluateElement(rootElementQuery)) == null) return false;
                         } catch (SyreNixException e) {
                              throw new GeneratorException(e, element, PASSED_ROOT_LABEL);
                         }
                    }
                    else {
                         // Without a root expression the current context node becomes the root.
                         root = ctx.currentContextNode();
                    }

                    wrapper = generator.dsmWrapper;
                    // The parent's wrapper is shared: attached to the session here and attached
                    // back to the parent once the session is finished.
                    wrapper.attach(session);
                    break;

               case 1:
                    Object[] params = null;

                    if (dsmInitQuery != null) {
                         try {
                              params = (Object[]) ctx.evaluate(dsmInitQuery);
                         } catch (FlexQueryException e) {
                              throw new GeneratorException(e, element, DSM_INIT_PARAMS_LABEL);
                         }
                    }

                    try {
                         // A missing init expression passes an empty array rather than null.
                         wrapper = session.createDsmWrapper(params != null ? params : ArrayUtil.EMPTY_ARRAY);
                    } catch (DSMException e) {
                         throw new GeneratorException(e, element);
                    }

                    if (wrapper == null) return false;

                    if (rootIdQuery != null) {
                         try {
                              Object id_value = ctx.evaluate(rootIdQuery);
                              root = wrapper.findElement(id_value);
                         } catch (FlexQueryException e) {
                              throw new GeneratorException(e, element, ROOT_ID_LABEL);
                         }
                    }
                    else {
                         root = wrapper.getRootElement();
                    }

                    if (root == null) {
                         wrapper.release();
                         return false;
                    }
                    break;
          }

          try {
               session.bindDsm(wrapper);
               session.setRootElement(root);
          } catch (SyreNixException e) {
               throw FunctionRegistry.wrapException(e, element, null);
          }
          return true;
     }

     /**
      * Finds each passed parameter's receiver by name on first use and caches its index in
      * pp.index, so later calls rely on the receiving template listing its parameters in the same
      * order. A receiver that is fixed, or a name the template lacks, raises an error naming the
      * parameter and the receiving template.
      */
     private void passParams(QueryContext ctx, TemplateParams vars) throws GeneratorException {
          // Snapshot of the receiving parameters, indexed the same way as indexOfName.
          Object[] vitems = vars.getItems().toArray();

          if (params != null) {
               int pcount = params.length;
               for (int i = 0; i < pcount; i++) {
                    PassedParameter pp = params[i];
                    //At first run pp.index == -1, and it is set as index at next run
                    int index = pp.index;
                    TemplateParameter var;
                    if (index < 0) {
                         if ((index = vars.indexOfName(pp.getName())) >= 0) {
                              var = (TemplateParameter) vitems[index];

                              if (var.isFixed()) {
                                   StringBuffer sb = new StringBuffer();
                                   StringUtils.substitutePlaceholders(sb, "Cannot pass the value of parameter '%1%' of template:\n%2%", pp.getName(), vars.getOwner().getDescription());
                                   sb.append("\nThe receiving parameter is fixed, so its value cannot be passed from the outside!");
                                   throw new GeneratorException(sb.toString(), element);
                              }

                              pp.index = index;
                         }
                         else {
                              StringBuffer sb = new StringBuffer();
                              StringUtils.substitutePlaceholders(sb, "Cannot pass the value of parameter '%1%' of template:\n%2%", pp.getName(), vars.getOwner().getDescription());
                              sb.append("\nThis template has no parameter with such a name!");
                              throw new GeneratorException(sb.toString(), element);
                         }
                    }
                    else {
                         var = (TemplateParameter) vitems[index];
                    }

                    try {
                         // A parameter passed directly is copied with assignFrom; otherwise its
                         // expression is evaluated in the caller's context and the result stored.
                         if (pp.value != null) var.assignFrom(pp.value);
                         else var.setValue(ctx.evaluate(pp.expression));
                    } catch (FlexQueryException e) {
                         String descr = StringUtils.format("at Expression for Passed Parameter '%1%'", pp.getName());
                         throw new GeneratorException(e, element, descr);
                    } catch (SyreNixException e) {
                         String descr = StringUtils.format("When passing parameter '%1%'", pp.getName());
                         throw new GeneratorException(e, element, descr);
                    }
               }
          }
     }

     /**
      * Tells whether the call produces output. A separate file that need not be suppressed when
      * empty counts as output without opening a session; otherwise a session runs the generation
      * to decide, and a null session (no root) gives false.
      */
     public boolean matches(QueryContext ctx) throws GeneratorException {
          //Check if we can bypass the determination of effective output mode
          if (outputType == 0 && !settings.isSuppressEmptyFile()) return true;

          boolean result = false;
          AbstractGenerator session = null;

          try {
               switch (outputType) {

                    case 0:
                         if (settings.isSuppressEmptyFile()) {
                              //We need to use session to decide
                              if ((session = openSession(ctx)) != null)
                                   result = session.generateNamedFile(resolveOutputDir(ctx), resolveFileName(ctx, session), resolveAssocDir(ctx), resolveInputPath(ctx));
                         }
                         else result = true;
                         break;

                    case 1:
                         if ((session = openSession(ctx)) != null)
                              result = session.generateFromContext(ctx, resolveInputPath(ctx));
                         break;
               }
          } finally {
               // Runs whether generation returned or threw, undoing the binding the same way
               // openSession does on failure before closing the session.
               if (session != null) {
                    if (dsmMode == 1) {
                         session.unbindDsm();
                    }
                    else session.dsmWrapper.attach(generator);

                    session.close();
               }
          }

          return result;
     }

     /**
      * Generates the call's output and returns whether anything was produced. Into the document it
      * generates incrementally with dirArg; for a separate file it resolves directory, file name
      * and associated directory first.
      */
     public boolean applyFlag(QueryContext ctx, boolean dirArg) throws GeneratorException {
          boolean result = false;
          AbstractGenerator session = null;

          try {
               if ((session = openSession(ctx)) != null) {
                    String input_path = resolveInputPath(ctx);

                    switch (outputType) {
                         case 1:
                              result = session.generateIncrementally(ctx, input_path, dirArg);
                              break;

                         case 0:
                              String outputDir = resolveOutputDir(ctx);
                              String fname = resolveFileName(ctx, session);
                              String assocDir = resolveAssocDir(ctx);

                              // With empty files suppressed for a multi-file session, a false
                              // result removes the page registered for the resolved output file
                              // from the output session; in every other case the file is written
                              // and counted as produced.
                              if (settings.isSuppressEmptyFile() && session.isMultiFile) {
                                   result = session.generateNamedFileChecked(outputDir, fname, assocDir, input_path, true);
                                   if (!result) outputSession.removePage(session.outputTarget.resolveOutputFile());
                              }
                              else {
                                   session.generateNamedFileChecked(outputDir, fname, assocDir, input_path, false);
                                   result = true;
                              }
                              break;
                    }
               }
          } finally {
               if (session != null) {
                    if (dsmMode == 1) {
                         session.unbindDsm();
                    }
                    else session.dsmWrapper.attach(generator);

                    session.close();
               }
          }
          return result;
     }

     /**
      * Returns how many outputs the call produced: the session's own count when writing into the
      * document, 1 for a written separate file, and 0 when the file is skipped or no root is
      * found.
      */
     public int countMatches(QueryContext ctx) throws GeneratorException {
          int result = 0;
          AbstractGenerator session = null;

          try {
               if ((session = openSession(ctx)) != null) {
                    String input_path = resolveInputPath(ctx);

                    switch (outputType) {
                         case 1:
                              result = session.generateCount(ctx, input_path);
                              break;

                         case 0:
                              String outDir = resolveOutputDir(ctx);
                              String fname = resolveFileName(ctx, session);
                              String assocDir = resolveAssocDir(ctx);

                              //We need to use session to decide
                              if (!settings.isSuppressEmptyFile() || !session.isMultiFile || session.generateNamedFile(outDir, fname, assocDir, input_path)) {
                                   // A suppressed-empty multi-file session reaches here only after
                                   // generateNamedFile reports content; the status text is saved
                                   // first so it can be reported again afterwards when the parent
                                   // is multi-file.
                                   String msg = generator.outputSession.getStatusText();

                                   session.generateNamedOutput(outDir, fname, assocDir, input_path);

                                   //Call progress report
                                   if (generator.isMultiFile)
                                        generator.outputSession.reportStatus(msg, false);

                                   result = 1;//generated
                              }
                              break;
                    }
               }
          } catch (IOException e) {
               // An IOException from generation becomes a GeneratorException carrying the
               // exception text.
               throw new GeneratorException(e.toString(), element);
          } finally {
               // The session's generated count is added to the parent's even when generation
               // threw, before the binding is undone and the session closed.
               if (session != null) {
                    //add up generated documents count
                    generator.generatedCount += session.generatedCount;

                    if (dsmMode == 1) {
                         session.unbindDsm();
                    }
                    else session.dsmWrapper.attach(generator);

                    session.close();
               }
          }

          return result;
     }

     /**
      * setOutput fills either expression or value; passParams fills index.
      */
     final static class PassedParameter extends ParamEntry {

          FlexQuery expression = null;
          TemplateParameter value = null;

          int index = -1; //index of receiver parameter within template.variables - set on first run inside passParams()
     }

}
