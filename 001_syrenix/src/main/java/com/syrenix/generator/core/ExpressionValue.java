package com.syrenix.generator.core;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryOptions;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.TemplateInfo;
import com.syrenix.template.FlaggedName;

/**
 * Container for an expression value
 * Can handle both constant and non-constant expressions
 */
public final class ExpressionValue
    extends FlaggedName {
  private TemplateInfo template;
  private String expressionText;
  private FlexQuery query;
  private Object constantValue;

  ExpressionValue() {
  }

  /**
   * Compile expression for later evaluation
   * Note: if expression evaluates to a constant, calculate it and keep only the value
   */
  void compile(QueryHandler paramQueryHandler, TemplateInfo paramTemplateInfo, String paramString)
      throws GeneratorException {
    this.template = paramTemplateInfo;
    this.expressionText = paramString;
    // The result type requested from the compiler depends on isFlagTwo().
    Class localClass = isFlagTwo() ? QueryOptions.FLAGGED_RESULT_TYPE : QueryOptions.DEFAULT_RESULT_TYPE;
    this.query = paramQueryHandler.compileInContext(this.name, localClass, paramTemplateInfo, paramString);
    // Cleared so that recompiling never keeps a value from an earlier expression.
    this.constantValue = null;
    if ((this.query != null) && (this.query.isApplicable(paramQueryHandler.queries))) {
      try {
        this.constantValue = paramQueryHandler.queries.evaluate(this.query);
        // Dropping the query makes evaluate return the precomputed constant. A failure in the
        // constant evaluation surfaces here at compile time, not during generation.
        this.query = null;
      }
      catch (FlexQueryException localFlexQueryException) {
        throw ImageUtils.wrapGeneratorException(localFlexQueryException, paramTemplateInfo, paramString);
      }
    }
  }

  /**
   * Evaluate expression in the given generator context, or return the constant value
   */
  Object evaluate(GeneratorContextImpl paramGeneratorContextImpl)
      throws GeneratorException {
    if (this.query != null) {
      try {
        return paramGeneratorContextImpl.evaluateObject(this.query);
      }
      catch (FlexQueryException localFlexQueryException) {
        throw ImageUtils.wrapGeneratorException(localFlexQueryException, this.template, this.expressionText);
      }
    }
    // This is also null when compileInContext returned no query.
    return this.constantValue;
  }
}
