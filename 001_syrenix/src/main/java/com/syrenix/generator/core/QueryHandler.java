package com.syrenix.generator.core;

import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryCompiler;
import com.syrenix.api.flexquery.QueryOptions;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.TemplateInfo;
import com.syrenix.elements.DSMModel;
import com.syrenix.parser.TypeNames;
import com.syrenix.template.OptionHolder;
import com.syrenix.ui.StringUtils;

/**
 * Compiles the queries used by the generator against the DSM model.
 */
public final class QueryHandler {
    /**
     * The DSM model the queries are compiled against
     */
    DSMModel source;
    /**
     * Compiler of the queries
     */
    QueryCompiler queries;
    /**
     * The mandatory context classes for compiling queries
     */
    private Class[] contextClasses = null;

    /**
     * Constructor
     *
     * @param source the DSM model
     */
    public QueryHandler(DSMModel source) {
        // The compiler's context classes always start with GOMContext.CLASS, followed by the
        // model's registered classes in their order. The compiler is bound to this model.
        this.source = source;
        // Registered types
        Class[] crs = this.source.getRegisteredClasses();
        this.contextClasses = new Class[crs.length + 1];
        this.contextClasses[0] = GOMContext.CLASS;
        for (int i = 0; i < crs.length; i++) this.contextClasses[i + 1] = crs[i];

        this.queries = source.getApiContext().getImageProvider().createCompiler(
            this.contextClasses, GOMContext.CLASS);

        this.queries.setResult(this.source);
    }

    public DSMModel getSource() {
        return source;
    }

    /**
     * Opens a DSM for the given properties, reporting the progress to the
     * listener of the given generator
     *
     * @param properties the properties that define how the data source must be opened
     * @param context    the generator that defines the progress listener
     * @return the {@link QueryContext}, or null if no DSM was opened
     * @throws DSMException if the DSM cannot be opened
     */
    public QueryContext openDsm(final Object[] properties, final KitGenerator context) throws DSMException {
        // Progress goes to the generator's listener. A null DSM from the type yields null rather
        // than a context.
        DSM dsm = source.getDsmType().create(properties, context.getProgressListener());
        return dsm != null ? new QueryContext(dsm, this, context) : null;
    }

    /**
     * Returns all context classes that this parser requires to compute the query
     *
     * @return the context classes
     */
    public final Class[] getContextClasses() {
        // This returns the held array itself, so changing its elements changes it for every
        // caller.
        return contextClasses;
    }

    /**
     * Returns the parser used to analyze the DSM queries
     *
     * @return query compiler
     */
    public QueryCompiler getQueries() {
        return queries;
    }

    /**
     * Compiles expression into {@link FlexQuery}.
     *
     * @param expression the expression of the query
     * @param resultType the expected result type of the query
     * @param template   the template that contains the query
     * @param context    the context of error reporting
     * @return the compiled query
     * @throws GeneratorException wrapping the compilation error
     * @see FlexQueryException
     */
    public FlexQuery compileInContext(String expression, Class resultType,
                                      TemplateInfo template,
                                      String context) throws GeneratorException {
        // Only FlexQueryException is wrapped, carrying the template and context label. Other
        // exceptions pass through unchanged.
        try {
            return queries.parseAs(expression, resultType);
        } catch (FlexQueryException e) {
            throw new GeneratorException(e, template, context);
        }
    }

    /**
     * Compiles query into {@link FlexQuery}.
     *
     * @param expression the expression of the query
     * @param template   the template that contains the query
     * @param context    the context of error reporting
     * @return the compiled query
     * @throws GeneratorException wrapping the compilation error
     * @see FlexQueryException
     */
    public FlexQuery compileUntypedInContext(String expression,
                                             TemplateInfo template,
                                             String context)
        throws GeneratorException {
        try {
            return queries.parseQuery(expression);

        } catch (FlexQueryException e) {
            throw new GeneratorException(e, template, context);
        }
    }


    /**
     * Compiles query into {@link FlexQuery}.
     *
     * @param expression the expression of the query
     * @param resultType the expected result type of the query
     * @param name       the unique name of the query used for messages
     * @return the compiled query
     * @throws FlexQueryException if the query cannot be compiled
     * @see FlexQueryException
     */
    public FlexQuery compileTypedNamed(String expression, Class resultType, String name) throws FlexQueryException {
        try {
            return queries.parseAs(expression, resultType);
        } catch (FlexQueryException e) {
            // The name is set on the same exception instance, which is rethrown with its original
            // stack trace.
            e.label = name;
            throw e;
        }
    }

    /**
     * Compiles query into {@link FlexQuery}.
     *
     * @param expression the expression of the query
     * @param resultType the expected result type of the query
     * @return the compiled query
     * @throws FlexQueryException if the query cannot be compiled
     * @see FlexQueryException
     */
    public FlexQuery compileTyped(String expression, Class resultType) throws FlexQueryException {
        // Compile errors are not wrapped and carry no name.
        return queries.parseAs(expression, resultType);
    }

    /**
     * Compiles query into {@link FlexQuery}.
     *
     * @param expression the expression of the query
     * @param name       the unique name of the query used in the error messages
     * @return the compiled query
     * @throws FlexQueryException if the query cannot be compiled
     * @see FlexQueryException
     */
    public FlexQuery compileUntypedNamed(String expression, String name) throws FlexQueryException {
        try {
            return queries.parseQuery(expression);
        } catch (FlexQueryException e) {
            e.label = name;
            throw e;
        }
    }

    /**
     * Compiles query into {@link FlexQuery}.
     *
     * @param expression the expression of the query
     * @return the compiled query
     * @throws FlexQueryException if the query cannot be compiled
     * @see FlexQueryException
     */
    public FlexQuery compileUntyped(String expression) throws FlexQueryException {
        return queries.parseQuery(expression);
    }

    /**
     * Compiles the enabling condition of the given {@link OptionHolder}, if any
     *
     * @param model the item holding the condition
     * @return the compiled condition, or null if there is none
     * @throws GeneratorException wrapping the compilation error
     * @see FlexQueryException
     */
    FlexQuery compileEnablingCondition(OptionHolder model) throws GeneratorException {
        // A condition is compiled only when the enabled flag is false and the label is not empty,
        // otherwise the result is null. The label must not be null, and the model must implement
        // TemplateInfo or the cast fails.
        if (!model.isEnabledFlag()) {
            String query = model.getLabel();
            if (query.length() > 0)
                return compileInContext(query, QueryOptions.CONDITION_TYPE, (TemplateInfo) model, "at Enabling Condition");
        }

        return null;
    }

    /**
     * Compiles the given query and returns the type of its result
     *
     * @param expression the code of the DSM query
     * @param resultType the expected class to which the result returned by the query should be
     *                   assignable
     * @return the type of the result returned by the query, or null if no query was compiled
     * @throws FlexQueryException thrown if the query couldn't be compiled or returns another type
     */
    public Class inferExpressionType(String expression, Class resultType) throws FlexQueryException {
        // The shared compiler is reset before this compile.
        queries.reset();

        FlexQuery query = queries.parseQuery(expression);
        if (query != null) {
            Class queryResultType = query.getResultType();
            // A null-typed result is accepted as resultType only when resultType is not a
            // supported type. Otherwise it must be assignable to resultType like any other result.
            if (TypeNames.isNullType(queryResultType) && !TypeNames.isSupportedType(resultType)) {
                queryResultType = resultType;
            } else if (!resultType.isAssignableFrom(queryResultType)) {
                String message = StringUtils.format(
                    "Expression should return \'%1%\' type !\nFound returned type:  %2%",
                    TypeNames.simpleTypeName(resultType),
                    TypeNames.simpleTypeName(queryResultType));
                throw new FlexQueryException(message);
            }
            resultType = queryResultType;
        } else resultType = null;

        return resultType;
    }
}
