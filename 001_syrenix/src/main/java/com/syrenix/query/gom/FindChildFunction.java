/*
 * Implements the "findChild" query function. It returns the first child of a parent element whose
 * type matches a type spec and that, when a filter query is given, also passes the filter; the
 * current node is the parent unless one is passed. The four bindings share one instance. bind
 * tries to resolve the spec's child types at compile time, and evaluate chooses among those types,
 * types cached for the last parent type, or resolution on every call. A null parent yields null.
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
import com.syrenix.api.generator.AbstractElementGenerator;

public final class FindChildFunction extends AbstractElementGenerator
{
  private static final String FIND_CHILD_NAME = "findChild";

  private String typeSpec = null;
  /**
   * Null after bind when the spec could not be evaluated or resolved without a parent; evaluate
   * then falls back to typeSpec or to the spec argument.
   */
  private ElementType[] matches = null;
  private ElementType[] cachedMatches = null;
  private ElementType cachedParent = null;
  
  public static void register(FlexQueryRunner aRunner)
  {
    FindChildFunction f = new FindChildFunction();

    // findChild(<childName>)
    aRunner.bind(f, FIND_CHILD_NAME, TemplateConstants.gomContextClasses,
        new Class[] { STRING_TYPE },
        new String[] { "elementTypeSpec" });

    // findChild(<childName>, <filterQuery>)
    aRunner.bind(f, FIND_CHILD_NAME, TemplateConstants.gomContextClasses,
        new Class[] { STRING_TYPE, QUERY_TYPE },
        new String[] { "elementTypeSpec", "filterQuery" });

    // findChild(<parentElement>, <childName>)
    aRunner.bind(f, FIND_CHILD_NAME, TemplateConstants.gomContextClasses,
        new Class[] { GOMElement.CLASS, STRING_TYPE },
        new String[] { "element", "elementTypeSpec" });

    // findChild(<parentElement>, <childName>, <filterQuery>)
    aRunner.bind(f, FIND_CHILD_NAME, TemplateConstants.gomContextClasses,
        new Class[] { GOMElement.CLASS, STRING_TYPE, QUERY_TYPE },
        new String[] { "element", "elementTypeSpec", "filterQuery" });
  }

  public FlexQuery bind(ExecutionContext aCompiler)
    throws FlexQueryException
  {
    // A string first argument is the spec; otherwise the first argument is the parent element and
    // the spec comes second.
    FlexQuery typeSpecArg = args[0].getResultType() == STRING_TYPE ? args[0] : args[1]; //get type spec argument

    // A spec that cannot be evaluated at compile time leaves all fields null, so every evaluation
    // resolves it.
    if (!typeSpecArg.isApplicable(aCompiler))
        return this;
    
    DSMModel schema = (DSMModel)aCompiler.getResult();
    if (schema == null)
        return this;
        
    try
    {
        this.typeSpec = (String)typeSpecArg.evaluate(aCompiler);
        // Resolving against a null parent type gives types that do not depend on the element, so
        // evaluate can reuse them for every parent.
        this.matches = schema.resolveTypesIn((ElementType)null, typeSpec);

        return this;
    }
    catch (LocationPathException e)
    {
        // error code 3 leaves the function object unresolved instead of failing
        if (e.getCode() == LocationPathException.CODE_CONTEXT)
            return this;

        // Other location-path errors, and any other exception from evaluating or resolving the
        // spec, fail binding with the spec argument's descriptor.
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
    GeneratorContextImpl generator = (GeneratorContextImpl)aCompiler.getContext();

    GOMElementImpl element = null;
    ElementType[] parents = null;
    String name = null;
    FlexQuery firstArg = args[0];
    FlexQuery typeSpecArg = null;

    if (this.matches != null)
    {
        // child types resolved at compile time
        element = firstArg.getResultType() == STRING_TYPE ?
                  generator.getCurrentNode() : (GOMElementImpl)firstArg.evaluate(aCompiler);
        // With no parent element the function yields null, whereas countChildren yields
        // ArrayUtil.ZERO in the same case.
        if (element == null)
          return null;
        parents = this.matches;
    }
    else if (this.typeSpec != null)
    {
        // type spec known, child types cached per parent type
        element = firstArg.getResultType() == STRING_TYPE ?
                  generator.getCurrentNode() : (GOMElementImpl)firstArg.evaluate(aCompiler);
        if (element == null)
          return null;
        // The cache is keyed by the parent's type object, so consecutive parents of the same type
        // resolve the spec only once.
        if (this.cachedParent != element.getType())
        {
            this.cachedParent = element.getType();
            this.cachedMatches =
                element.getSchema().resolveTypesIn(this.cachedParent, this.typeSpec);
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
          return null;
        parents =
            element.getSchema().resolveTypesIn(element.getType(), name);
    }

    // args[argCount-1] is a query for filter (if it exists)
    FlexQuery lastArg = args[argCount-1];
    // The filter is present only when the last argument is not a string, that is, only in the two
    // forms ending in filterQuery; otherwise null is passed on to findFirst.
    FlexQuery filterQuery = lastArg.getResultType() == STRING_TYPE ? null :
                            (FlexQuery)lastArg.evaluate(aCompiler);

    // The cursor covers only children of the resolved types, and findFirst applies the filter
    // while scanning them.
    RecordCursor rCursor = element.getChildren(parents);
    return rCursor.findFirst(generator, filterQuery);
  }
}
