/*
 * Calls another template from the current one. compile turns the statement's settings into queries
 * once; after that, each execute method loads the child template, binds its DSM and root element,
 * passes the parameters, generates output and, in a finally block, undoes the binding and resets
 * the child. Output type 0 writes a separate output to an evaluated directory and file name, while
 * output type 1 generates into the calling document. Root mode 0 shares the caller's DSM binding,
 * and root mode 1 creates a new DSM for the child that is unbound afterwards. currentTemplate
 * keeps the loaded child between calls.
 */
package com.syrenix.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.ConstantQuery;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.TypeCodes;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.compiler.FunctionCall;
import com.syrenix.element.TemplateComponent;
import com.syrenix.element.SyrenixTemplate;
import com.syrenix.element.NamedValue;
import com.syrenix.element.TemplateFileSettings;
import com.syrenix.element.TemplateParameter;
import com.syrenix.element.TemplateParams;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.engine.FileUtils;
import com.syrenix.ui.StringUtils;
import com.syrenix.option.ActionHandler;

import java.io.File;
import java.io.IOException;

/**
 * Directive that calls another template, either into a separate output
 * or into this document.
 */
public final class OutputDirective implements Directive
{
    /**
     * Statement settings read by compile and by the helpers below; location is the statement's
     * owning component and is attached to the errors raised here.
     */
    private TemplateFileSettings statementReader;
    private TemplateComponent location;
    private TemplateGenerator generatorContext;

    /**
     * The caller's session: it supplies the writer for plain-text output and loses a namespace
     * when an incremental run produces nothing.
     */
    private GenerationContext outputSession;

    /**
     * Read in compile. It chooses how bindRootElement binds the root, and which cleanup the
     * execute methods run: unbindDsm for mode 1, otherwise pointing the shared binding back at the
     * caller.
     */
    private int rootMode;
    /**
     * Read in compile, but loadTemplate sets it to 1 for a version-2 template, and that change
     * stays for every later call of this directive.
     */
    private int outputType;

    /**
     * Last loaded child. loadTemplate reuses its template while its parent field is null, and
     * loads it again otherwise.
     */
    private TemplateGenerator currentTemplate = null;

    /**
     * compile fills the three location queries only for output type 0 and only when the expression
     * is non-blank; it fills inputPathQuery for either type.
     */
    private FlexQuery outputDirQuery = null;
    private FlexQuery outputFileNameQuery = null;
    private FlexQuery associatedDirQuery = null;
    private FlexQuery inputPathQuery = null;

    /**
     * rootElementQuery is used in root mode 0 when an expression is given; the DSM init-parameter
     * and root-ID queries are used in root mode 1.
     */
    private FlexQuery rootElementQuery = null;
    private FlexQuery dsmInitParamsQuery = null;
    private FlexQuery rootElementIdQuery = null;

    /**
     * Built by compile from the statement's passed-parameter list; stays null when that list is
     * empty.
     */
    private PassedParameter[] parameters = null;

    OutputDirective (TemplateFileSettings statementReader, TemplateGenerator generatorContext)
    {
        this.statementReader = statementReader;
        this.location = statementReader.getOwner();
        this.generatorContext = generatorContext;
        this.outputSession = generatorContext.session;
    }

    /* === compilation === */

    public void compile (AttributeItem item) throws GeneratorException
    {
        // Output type and root mode decide which queries are compiled. Each query gets a label
        // that appears in its error messages.
        rootMode = statementReader.getDsmMode();

        outputType = statementReader.getOutputType();
        switch (outputType)
        {
        case 0:                // separate output
            {
                String expr = statementReader.getOutputDirExpr();
                if (StringUtils.isNotBlank (expr))
                    outputDirQuery = item.compileCaseQuery (expr,
                                                            "at Expression for Output Directory");
                expr = statementReader.getFileNameExpr();
                if (StringUtils.isNotBlank (expr))
                    outputFileNameQuery = item.compileCaseQuery (expr,
                                                                 "at Expression for Output File Name");
            
                expr = statementReader.getAssocDirExpr();
                if (StringUtils.isNotBlank (expr))
                    associatedDirQuery = item.compileCaseQuery (expr,
                                                                "at Expression for Associated Files Output Directory");
                break;
            }
        case 1:                // into this document
            // A component at nesting level 0 cannot use output type 1; compile fails with an error
            // at that location.
            if (location.getNestingLevel() == 0)
                throw new GeneratorException ("Output Type 'into this document' is not allowed !", location);

            break;
        }

        switch (rootMode)
        {
        case 0:                // passed root element
            {
                String expr = statementReader.getPassedRootExpr();
                if (StringUtils.isNotBlank (expr))
                    rootElementQuery = item.compileClassQuery (expr, "at Expression for Passed Root Element");
                break;
            }
        case 1:                // new DSM
            // In root mode 1 both DSM queries are compiled without a blank check, the init
            // parameters as an object array.
            dsmInitParamsQuery = item.compileQuery (statementReader.getDsmInitParams(),
                                                    TypeCodes.OBJECT_ARRAY_TYPE,
                                                    "at Expression for DSM Init Parameters");
            rootElementIdQuery = item.compileFlexQuery (statementReader.getDsmRootId(),
                                                        "at Expression for Root Element ID");
            break;
        }

        int count = statementReader.getFileCount();
        if (count > 0)
        {
            parameters = (PassedParameter[]) statementReader.getFilesArray (new PassedParameter[count]);

            for (int i = 0; i < count; i++)
            {
                PassedParameter param = parameters[i];

                String expr = param.getDefaultName();
                if (expr != null)
                {
                    FlexQuery query = item.compileFlexQuery (expr,
                                                             StringUtils.format ("Invalid expression for Passed Parameter '%1%'",
                                                                                       param.getName()));

                    // When the expression is a function call whose argument is a template
                    // parameter, that parameter is kept as presetValue and bound directly later,
                    // and no query is kept. Any other expression becomes valueQuery and is
                    // evaluated on each call.
                    if (query instanceof FunctionCall)
                    {
                        FlexQuery arg = ((FunctionCall) query).getQuery();
                        if (arg instanceof TemplateParameter)
                        {
                            param.presetValue = (TemplateParameter) arg;
                            continue;
                        }
                    }
                    
                    param.valueQuery = query;
                }
                else
                {
                    // Without an expression, the caller's parameter with the same name is bound.
                    // If the caller has no such parameter, a constant null query is used instead.
                    param.presetValue = (TemplateParameter) generatorContext.findParameter (param.getName());
                    if (param.presetValue == null)
                        param.valueQuery = new ConstantQuery (null);
                }
            }
        }

        // The search path is compiled for both output types, because execute passes it to the
        // child in each case.
        String expr = statementReader.getInputPathExpr();
        if (StringUtils.isNotBlank (expr))
            inputPathQuery = item.compileCaseQuery (expr, "at Expression for Input Files Search Path");
    }

    public boolean isEnabled()
    {
        return true;
    }

    /**
     * Evaluates the directory, converts '/' to the platform separator and passes the result to
     * FileUtils.resolvePath together with the caller's output directory. For example, "out/html"
     * becomes "out\html" where the separator is a backslash.
     */
    private String outputDirectory (GeneratorContext context) throws GeneratorException
    {
        try
        {
            String path = context.evaluateToString (outputDirQuery).replace ('/', File.separatorChar);

            return FileUtils.resolvePath (generatorContext.output.getDirectory(), path);
        }
        catch (FlexQueryException e)
        {
            throw new GeneratorException (e, location, "at Expression for Output Directory");
        }
    }

    /**
     * The evaluated name is trimmed before use; without a query, the child template's default file
     * name is used.
     */
    private String outputFileName (GeneratorContext context, TemplateGenerator child)
        throws GeneratorException
    {
        String name;

        if (outputFileNameQuery != null)
        {
            try
            {
                name = context.evaluateToString (outputFileNameQuery).trim();
            }
            catch (FlexQueryException e)
            {
                throw new GeneratorException (e, location, "at Expression for Output File Name");
            }
        }
        else
        {
            name = child.template.getDefaultFileName();
        }

        // An expression that yields only blanks, such as "   ", trims to length 0 and fails here.
        if (name.length() == 0)
            throw new GeneratorException ("Empty Output File Name !", location);

        return name;
    }

    /**
     * Separators are converted, but the value is neither trimmed nor resolved. Without a query,
     * StringUtils.EMPTY is returned.
     */
    private String associatedFilesDirectory (GeneratorContext context) throws GeneratorException
    {
        if (associatedDirQuery != null)
        {
            try
            {
                return context.evaluateToString (associatedDirQuery).replace ('/', File.separatorChar);
            }
            catch (FlexQueryException e)
            {
                throw new GeneratorException (e, location, "at Expression for Associated Files Output Directory");
            }
        }
        else
        {
            return StringUtils.EMPTY;
        }
    }

    /**
     * The value is trimmed, then its separators are converted. A blank result falls back to the
     * caller's input files path, just as a missing query does.
     */
    private String inputFilesPath (GeneratorContext context) throws GeneratorException
    {
        if (inputPathQuery != null)
        {
            try
            {
                String path = context.evaluateToString (inputPathQuery).trim().replace ('/', File.separatorChar);
                return (path.length() > 0) ? path : generatorContext.getInputFilesPath();
            }
            catch (FlexQueryException e)
            {
                throw new GeneratorException (e, location, "at Expression for Input Files Search Path");
            }
        }
        else
        {
            return generatorContext.getInputFilesPath();
        }
    }

    /**
     * Returns the child ready for one call, or null when bindRootElement binds no root. If passing
     * parameters fails, the child's DSM binding is undone and the child is reset before the error
     * is rethrown; this is the same cleanup the execute methods run in finally.
     */
    private TemplateGenerator loadTemplate (GeneratorContext context) throws GeneratorException
    {
        SyrenixTemplate template;

        if (currentTemplate != null && currentTemplate.parent == null)
        {
            template = currentTemplate.template;
        }
        else
        {
            OutputFormatBase format;

            // A plain-text separate output is loaded through the session's writer; every other
            // case goes through the caller's output format.
            if (outputType == 0 &&
                statementReader.isPlainText())
                format = outputSession.getWriter();
            else
                format = generatorContext.outputFormat;

            try
            {
                currentTemplate = format.getResource (generatorContext, statementReader.getTemplateFile(), outputType);
                template = currentTemplate.template;
            }
            catch (IOException e)
            {
                throw new GeneratorException (statementReader.getDisplayFile() + '\n' + e.toString(), location);
            }
            catch (GeneratorException e)
            {
                throw new GeneratorException (statementReader.getDisplayFile(), e, location);
            }
            catch (SyreNixException ex)
            {
                throw new GeneratorException (statementReader.getDisplayFile(), ex, location);
            }

            // A child with load status 1 is rejected unless the caller's load status is also 1;
            // the error carries the child template's description relative to the calling template.
            if (currentTemplate.loadStatus == 1 &&
                generatorContext.loadStatus != 1)
            {
                throw new GeneratorException (statementReader.getDisplayDir(),
                                              new SyreNixException (template.describe (generatorContext.template)),
                                              location);
            }
            
            // A version-2 template always generates into the calling document.
            if (template.getVersion() == 2)
                outputType = 1;
        }

        // With type 1 the child's root section is attached under the calling component and its
        // declared root is chained to the caller's. With type 0 the root section is attached to
        // the template itself and the declared root gets no parent.
        if (outputType == 1)
        {
            template.setParentNode (location);
            template.getRootSection().attachTo (location);

            currentTemplate.declaredRoot.setParent (generatorContext.declaredRoot);
        }
        else
        {
            template.setParentNode (location);
            template.getRootSection().attachTo (template);

            currentTemplate.declaredRoot.setParent ((ActionHandler) null);
        }

        currentTemplate.attachParent (generatorContext);

        if (!bindRootElement (context, currentTemplate))
             return null;

        try
        {
            passParameters (context, currentTemplate.parameters);
        }
        catch (GeneratorException e)
        {
            if (rootMode == 1)
            {
                currentTemplate.unbindDsm();
            }
            else
            {
                currentTemplate.dsmBinding.setContext (generatorContext);
            }
            currentTemplate.reset();
            throw e;
        }

        return currentTemplate;
    }

    /**
     * Chooses and binds the child's DSM and root element. It returns false, so no output is
     * generated, when the passed-root query yields null, when createDsm returns null, or when the
     * new DSM gives no root; in that last case the new DSM is released first.
     */
    private boolean bindRootElement (GeneratorContext context, TemplateGenerator generator)
        throws GeneratorException
    {
        DsmContext dsm = null;

        ElementNode root = null;

        switch (rootMode)
        {
        // The shared DSM binding is pointed at the child here; the execute methods point it back
        // at the caller in their finally blocks.
        case 0:
            if (rootElementQuery != null)
            {
                try
                {
                    root = context.selectElementValue (rootElementQuery);
                    if (root == null)
                        return false;
                }
                catch (SyreNixException e)
                {
                    throw new GeneratorException (e, location, "at Expression for Passed Root Element");
                }    
            }
            else
            {
                root = context.getCurrentElement();
            }

            dsm = generatorContext.dsmBinding;
            dsm.setContext (generator);
            break;

        // The init parameters are cast to Object[] as compiled; without a query the DSM is created
        // with an empty array.
        case 1:
            {
                Object params[] = null;

                if (dsmInitParamsQuery != null)
                {
                    try
                    {
                        params = (Object[]) context.evaluate (dsmInitParamsQuery);
                    }
                    catch (FlexQueryException e)
                    {
                        throw new GeneratorException (e, location, "at Expression for DSM Init Parameters");
                    }
                }
            
                try
                {
                    dsm = generator.createDsm (params != null ? params : ArrayUtil.EMPTY_ARRAY);
                }
                catch (DSMException e)
                {
                    throw new GeneratorException (e, location);
                }

                
                if (dsm == null)
                    return false;

                if (rootElementIdQuery != null)
                {
                    try
                    {
                        root = dsm.wrapElement (context.evaluate (rootElementIdQuery));
                    }
                    catch (FlexQueryException e)
                    {
                        throw new GeneratorException (e, location, "at Expression for Root Element ID");
                    }
                }
                else
                {
                    root = dsm.createRoot();
                }

                if (root == null)
                {
                    dsm.release();
                    return false;
                }
            }
            break;
        }
        
        try
        {
            generator.bindDsm (dsm);
            generator.bindRootElement (root);
        }
        catch (SyreNixException e)
        {
            throw ErrorFactory.wrap (e, location, null);
        }

        return true;
    }

    /**
     * Assigns each passed parameter to the child's parameter of the same name. Query errors and
     * any other exception are wrapped with the parameter's name.
     */
    private void passParameters (GeneratorContext context, TemplateParams params)
        throws GeneratorException
    {
        Object values[] = params.getItems().toArray();

        if (parameters != null)
        {
            int count = parameters.length;
            for (int i = 0; i < count; i++)
            {
                PassedParameter param = parameters[i];

                // The slot is looked up by name on first use and cached. Later calls go straight
                // to that index, so they depend on the child keeping the same parameter order; an
                // unknown name is an error that names the child's output path.
                int index = param.slotIndex;
                if (index < 0)
                {
                    index = params.indexOfName (param.getName());
                    if (index < 0)
                    {
                        String msg = StringUtils.format ("Cannot pass parameter '%1%' when calling template:\n" +
                                                               "%2%\n" +
                                                               "This template has no parameter with such a name!",
                                                               param.getName(),
                                                               params.getOwner().getOutputPath());
                        throw new GeneratorException (msg, location);
                            
                    }

                    param.slotIndex = index;
                }

                try
                {
                    // A preset parameter is bound through bindFrom; otherwise valueQuery is
                    // evaluated in the caller's context.
                    TemplateParameter updateParam = (TemplateParameter) values[index];

                    if (param.presetValue != null)
                    {
                        updateParam.bindFrom (param.presetValue);
                    }
                    else
                    {
                        updateParam.setValue (context.evaluate (param.valueQuery));
                    }
                }
                catch (FlexQueryException e)
                {
                    String msg = StringUtils.format ("at Expression for Passed Parameter '%1%'", param.getName());
                    throw new GeneratorException (e, location, msg);
                }
                catch (Exception e)
                {
                    String msg = StringUtils.format ("When passing parameter '%1%'", param.getName());
                    throw new GeneratorException (e, location, msg);
                }
            }
        }
    }

    /* === execution === */

    public boolean execute (GeneratorContext context) throws GeneratorException
    {
        // For type 0, nothing is loaded and true is returned unless empty output is suppressed; in
        // that case generatePart runs with the evaluated output location. Type 1 generates into
        // the caller's context.
        if (outputType == 0 &&
            !statementReader.isSuppressEmpty())
            return true;

        boolean result = false;

        TemplateGenerator childContext = null;
        try                                                                       // do not forget to close in any case!!
        {
            switch (outputType)
            {
            case 0:
                if (statementReader.isSuppressEmpty())
                {
                    childContext = loadTemplate (context);
                    if (childContext != null)
                    {
                        result = childContext.generatePart (outputDirectory (context),
                                                            outputFileName (context, childContext),
                                                            associatedFilesDirectory (context),
                                                            inputFilesPath (context));
                    }
                }
                else
                {
                    return true;
                }
                break;
                
            case 1:
                {
                    childContext = loadTemplate (context);
                    if (childContext != null)
                    {
                        result = childContext.generateWithRunner (context, inputFilesPath (context));
                    }
                }
                break;
            }
        }
        finally
        {
            // Runs whenever a child was loaded, even if generation threw: the DSM binding is
            // undone and the child is reset, so the next call starts from a clean child.
            if (childContext != null)
            {        
                if (rootMode == 1)
                {
                    childContext.unbindDsm();
                }
                else
                {
                    childContext.dsmBinding.setContext (generatorContext);
                }
                childContext.reset();
            }
        }

        return result;
    }

    /**
     * All location expressions are evaluated before generation begins. Type 1 passes the
     * controlled flag to the child, and cleanup in finally matches execute.
     */
    public boolean executeAndSave (GeneratorContext context, boolean controlled) throws GeneratorException
    {
        boolean result = false;

        TemplateGenerator childContext = null;
        try                                                                       // do not forget to close in any case!!
        {
            childContext = loadTemplate (context);
            if (childContext != null)
            {
                String inputPath = inputFilesPath (context);

                switch (outputType)
                {
                case 0:
                    {
                        String outputDir = outputDirectory (context);
                        String fileName = outputFileName (context, childContext);
                        String filesDir = associatedFilesDirectory (context);

                        // With suppression on and a multi-file child, generation runs
                        // incrementally with the suppress flag; if nothing was produced, the
                        // child's output path is removed from the session's namespaces. Every
                        // other type-0 call reports true.
                        if (statementReader.isSuppressEmpty() && childContext.multiFile)
                        {
                            result = childContext.generateIncremental (outputDir,
                                                                       fileName,
                                                                       filesDir,
                                                                       inputPath,
                                                                       true);

                            if (!result)
                            {
                                String path = childContext.output.getPath();
                                outputSession.removeNamespace (path);
                            }
                        }
                        else
                        {
                            childContext.generateIncremental (outputDir,
                                                              fileName,
                                                              filesDir,
                                                              inputPath,
                                                              false);
                            result = true;
                        }
                    }
                    break;
                    
                case 1:
                    result = childContext.generateWithFlag (context, inputPath, controlled);
                    break;
                }
            }
        }
        finally
        {
            if (childContext != null)   
            {
                if (rootMode == 1)
                {
                    childContext.unbindDsm();
                }
                else
                {
                    childContext.dsmBinding.setContext (generatorContext);
                }
                childContext.reset();
            }
        }

        return result;
    }

    /**
     * Returns how many outputs were produced: 1 or 0 for type 0, and the child's own count for
     * type 1.
     */
    public int executeAndCount (GeneratorContext context) throws GeneratorException
    {
        int count = 0;

        TemplateGenerator childContext = null;
        try                                                                       // do not forget to close in any case!!
        {
            childContext = loadTemplate (context);
            if (childContext != null)
            {
                String inputPath = inputFilesPath (context);

                switch (outputType)
                {
                case 0:
                    {
                        String outputDir = outputDirectory (context);
                        String fileName = outputFileName (context, childContext);
                        String filesDir = associatedFilesDirectory (context);

                        // generateRaw runs unless suppression is on, the child is multi-file and
                        // generatePart returns false. The progress message is read before
                        // generateRaw and reported again afterwards when the caller is multi-file.
                        if (!statementReader.isSuppressEmpty() ||
                            !childContext.multiFile ||
                            childContext.generatePart (outputDir, fileName, filesDir, inputPath))
                        {
                            String progressMessage = generatorContext.session.getProgressMessage();
                        
                            childContext.generateRaw (outputDir, fileName, filesDir, inputPath);

                            if (generatorContext.multiFile)
                                generatorContext.session.reportProgress (progressMessage, false);

                            count = 1;
                        }
                    }
                    break;
                    
                case 1:
                    count = childContext.generateCount (context, inputPath);
                    break;
                }
            }
        }
        catch (IOException e)
        {
            throw new GeneratorException (e.toString(), location);
        }
        finally
        {
            if (childContext != null)           
            {
                // The child's generatedCount is added to the caller's even when generation failed,
                // before the child is reset.
                generatorContext.generatedCount += childContext.generatedCount;

                if (rootMode == 1)
                {
                    childContext.unbindDsm();
                }
                else
                {
                    childContext.dsmBinding.setContext (generatorContext);
                }
                childContext.reset();
            }
        }

        return count;
    }

    /**
     * compile sets exactly one of valueQuery and presetValue for each parameter. slotIndex stays
     * -1 until passParameters finds the child's matching parameter.
     */
    static final class PassedParameter extends NamedValue
    {
        /* === data === */

        FlexQuery valueQuery = null;
        TemplateParameter presetValue = null;
        int slotIndex = -1;
    }
}
