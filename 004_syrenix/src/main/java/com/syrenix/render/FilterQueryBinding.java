/*
 * Binds a template parameter to the generator that holds it. isDeferred may copy the value from an
 * ancestor generator's parameter of the same name. evaluateQuery runs a query with that
 * generator's root element as the current element.
 */
package com.syrenix.render;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.element.TemplateParameter;

public final class FilterQueryBinding extends TemplateParameter {

  private AbstractGenerator context;

  FilterQueryBinding(AbstractGenerator context) {
    this.context = context;
  }

  protected boolean isDeferred() throws SyreNixException {
    // walk up the parent generators to the nearest variable with the
    // same name; take its value only if it is read-only
    AbstractGenerator gen = context.parentGenerator;
    // Generators without the name are skipped, and the first one that has it ends the search
    // either way, so a writable variable nearer up hides read-only ones further up.
    while (gen != null) {
      TemplateParameter var = (TemplateParameter)
          gen.variables.getParam(name);
      if (var == null) {
        gen = gen.parentGenerator;
      } else {
        if (var.isReadOnly()) {
          return assignFrom(var);
        } else {
          break;
        }
      }
    }
    return false;
  }

  protected Object evaluateQuery(FlexQuery query, ExecutionContext context)
      throws FlexQueryException {
    // this.context is the generator field, because the parameter named context shadows it.
    QueryContext queryContext = this.context.execContext;
    boolean hasRoot = queryContext.switchElement(this.context.getRootElement());
    Object result = queryContext.getExecutionContext().evaluateQuery(query);
    // endScope runs only when switchElement reported that it opened a scope, which keeps scopes
    // balanced.
    if (hasRoot) {
      queryContext.endScope();
    }
    return result;
  }
}
