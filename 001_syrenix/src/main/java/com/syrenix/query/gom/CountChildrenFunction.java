/*
 * Implements the "countChildren" query function in four forms: with or without an explicit parent
 * element, and with or without a filter query. All four bindings share one instance. bind runs at
 * compile time: when the type-spec argument can be evaluated and a schema is present, it stores
 * the spec and tries to resolve the child types without a parent. evaluate then takes the cheapest
 * available path: types resolved at bind, types cached for the last parent type seen, or full
 * resolution on every call. The fields carry this state from bind to evaluate and from one
 * evaluation to the next.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.elements.DSMModel;
import com.syrenix.elements.ElementType;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.generator.core.GOMElementImpl;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.RecordCursor;
import com.syrenix.locator.LocationPathException;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.api.flexquery.IntegerExpression;

public final class CountChildrenFunction extends IntegerExpression
{
  private static final String COUNT_CHILDREN_NAME = "countChildren";

  /**
   * Set by bind whenever the spec evaluates. If resolution then fails with the context error code,
   * typeSpec stays set while matches stays null, which sends evaluate to the per-parent-type cache
   * branch.
   */
  private String typeSpec = null;
  private ElementType[] matches = null;
  /**
   * cachedMatches holds the types resolved for cachedParent and is recomputed whenever the
   * evaluated element's type is a different object.
   */
  private ElementType[] cachedMatches = null;
  private ElementType cachedParent = null;
  
  public static void register(FlexQueryRunner aRunner)
  {
    CountChildrenFunction f = new CountChildrenFunction();

    // countChildren(<childName>)
    aRunner.bind(f, COUNT_CHILDREN_NAME, TemplateConstants.gomContextClasses,
        new Class[] { STRING_TYPE },
        new String[] { "elementTypeSpec" });

    // countChildren(<childName>, <filterQuery>)
    aRunner.bind(f, COUNT_CHILDREN_NAME, TemplateConstants.gomContextClasses,
        new Class[] { STRING_TYPE, QUERY_TYPE },
        new String[] { "elementTypeSpec", "filterQuery" });

    // countChildren(<parentElement>, <childName>)
    aRunner.bind(f, COUNT_CHILDREN_NAME, TemplateConstants.gomContextClasses,
        new Class[] { GOMElement.CLASS, STRING_TYPE },
        new String[] { "element", "elementTypeSpec" });

    // countChildren(<parentElement>, <childName>, <filterQuery>)
    aRunner.bind(f, COUNT_CHILDREN_NAME, TemplateConstants.gomContextClasses,
        new Class[] { GOMElement.CLASS, STRING_TYPE, QUERY_TYPE },
        new String[] { "element", "elementTypeSpec", "filterQuery" });
  }

  public FlexQuery bind(ExecutionContext aCompiler)
    throws FlexQueryException
  {
    // the name spec is the first argument unless a parent element comes first
    int nameArgIndex = args[0].getResultType() == STRING_TYPE ? 0 : 1;
    FlexQuery typeSpecArg = args[nameArgIndex]; //get one of 2 arguments (name spec)

    // When the spec cannot be evaluated at compile time, every field stays null and evaluate
    // resolves the spec on each call.
    if (!typeSpecArg.isApplicable(aCompiler))
        return this;
    
    // The compiler's result is used as the schema; without one, no precomputation happens.
    DSMModel schema = (DSMModel)aCompiler.getResult();
    if (schema == null)
        return this;
        
    try
    {
        this.typeSpec = (String)typeSpecArg.evaluate(aCompiler);
        // A null parent type asks for a resolution that does not depend on the element, and
        // success lets evaluate skip per-call resolution entirely.
        this.matches = schema.resolveTypesIn((ElementType)null, typeSpec);

        return this;
    }
    catch (LocationPathException e)
    {
        // error code 3 leaves the function object unresolved instead of failing
        if (e.getCode() == LocationPathException.CODE_CONTEXT)
            return this;

        // Any other location-path error is a real failure and is reported against the spec
        // argument's descriptor.
        throw new FlexQueryException(e, typeSpecArg.getDescriptor());
    }
    catch (SyreNixException e)
    {
        throw new FlexQueryException(e, typeSpecArg.getDescriptor());
    }
  }

  public Object evaluate(ExecutionContext aCompiler)
    throws SyreNixException
  {
    GOMElementImpl element = null;
    ElementType[] parents = null;
    String name = null;
    FlexQuery firstArg = args[0];
    FlexQuery typeSpecArg = null;
    GeneratorContextImpl generator = (GeneratorContextImpl)aCompiler.getContext();
    
    if (this.matches != null)
    {
        // child types resolved at compile time
        element = firstArg.getResultType() == STRING_TYPE ?
                  generator.getCurrentNode() : (GOMElementImpl)firstArg.evaluate(aCompiler);
        // A null parent element gives ArrayUtil.ZERO, not a count of 0.
        if (element == null)
          return ArrayUtil.ZERO;
        // parents holds the resolved child types that the count is restricted to.
        parents = this.matches;
    }
    else if (this.typeSpec != null)
    {
        // type spec known, child types cached per parent type
        element = firstArg.getResultType() == STRING_TYPE ?
                  generator.getCurrentNode() : (GOMElementImpl)firstArg.evaluate(aCompiler);
        if (element == null)
          return ArrayUtil.ZERO;
        // Types are compared by reference. For example, evaluating over elements of types A, A, B
        // resolves twice: once for the first A, then again for B, reusing the result for the
        // second A.
        if (this.cachedParent != element.getType())
        {
            this.cachedMatches =
                element.getSchema().resolveTypesIn(element.getType(), this.typeSpec);
            this.cachedParent = element.getType();
        }
        parents = this.cachedMatches;
    }
    else
    {
        // no cached name spec
        if (firstArg.getResultType() == STRING_TYPE)
        {
            element = generator.getCurrentNode();
            typeSpecArg = firstArg;
            name = (String)typeSpecArg.evaluate(aCompiler);
        }
        else
        {
            element = (GOMElementImpl)firstArg.evaluate(aCompiler);
            typeSpecArg = args[1];
            name = (String)typeSpecArg.evaluate(aCompiler);
        }

        if (element == null)
          return ArrayUtil.ZERO;
        // The spec is resolved against this element's own type on every call, and nothing is
        // cached.
        parents =
            element.getSchema().resolveTypesIn(element.getType(), name);
    }

    // args[argCount-1] is a query for filter (if it exists)
    FlexQuery lastArg = args[argCount-1];
    // The last argument is the filter only when it is not a string. In the (spec) and (element,
    // spec) forms the last argument is the spec itself, so filterQuery is null; evaluating a
    // filter argument yields the query object.
    FlexQuery filterQuery = lastArg.getResultType() == STRING_TYPE ? null :
                            (FlexQuery)lastArg.evaluate(aCompiler);

    if (filterQuery != null)
    {
        // With a filter, children are counted through a cursor so that each one can be tested
        // against the query. Without a filter, the element counts its matching children directly.
        RecordCursor cursor = element.getChildren(parents);
        return new Integer(cursor.count(generator, filterQuery));
    }

    return new Integer(element.countChildren(parents));
  }
}
