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
  void compile(QueryHandler handler, TemplateInfo template, String expression)
      throws GeneratorException {
    this.template = template;
    this.expressionText = expression;
    // The result type requested from the compiler depends on isFlagTwo().
    Class resultType = isFlagTwo() ? QueryOptions.FLAGGED_RESULT_TYPE : QueryOptions.DEFAULT_RESULT_TYPE;
    this.query = handler.compileInContext(this.name, resultType, template, expression);
    // Cleared so that recompiling never keeps a value from an earlier expression.
    this.constantValue = null;
    if ((this.query != null) && (this.query.isApplicable(handler.queries))) {
      try {
        this.constantValue = handler.queries.evaluate(this.query);
        // Dropping the query makes evaluate return the precomputed constant. A failure in the
        // constant evaluation surfaces here at compile time, not during generation.
        this.query = null;
      }
      catch (FlexQueryException e) {
        throw ImageUtils.wrapGeneratorException(e, template, expression);
      }
    }
  }

  /**
   * Evaluate expression in the given generator context, or return the constant value
   */
  Object evaluate(GeneratorContextImpl context)
      throws GeneratorException {
    if (this.query != null) {
      try {
        return context.evaluateObject(this.query);
      }
      catch (FlexQueryException e) {
        throw ImageUtils.wrapGeneratorException(e, this.template, this.expressionText);
      }
    }
    // This is also null when compileInContext returned no query.
    return this.constantValue;
  }
}
