/*
 * Implements "findElementById", which looks up an element by identifier in the generator's
 * document space, either among all elements or only among the types named by a spec. bind does
 * work only for the two-argument form: it resolves the spec to types when the spec can be
 * evaluated and a schema is present. evaluate uses those types, or else resolves the spec through
 * the document space's schema on each call.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.elements.DSMModel;
import com.syrenix.elements.ElementType;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.QueryContext;
import com.syrenix.api.generator.AbstractElementGenerator;

public final class FindElementByIdFunction extends AbstractElementGenerator
{
  private static final String FIND_BY_ID_NAME = "findElementById";

  /**
   * Types resolved from the spec at bind; null means evaluate must resolve the second argument
   * itself.
   */
  private ElementType[] matches = null;

  public static void register(FlexQueryRunner aRunner)
  {
    FindElementByIdFunction f = new FindElementByIdFunction();

    // findElementById(<id>)
    aRunner.bind(f, FIND_BY_ID_NAME, TemplateConstants.gomContextClasses,
        new Class[] { OBJECT_TYPE },
        new String[] { "elementId" });

    // findElementById(<id>, <typeSpec>)
    aRunner.bind(f, FIND_BY_ID_NAME, TemplateConstants.gomContextClasses,
        new Class[] { OBJECT_TYPE, STRING_TYPE },
        new String[] { "elementId", "elementTypeSpec" });
  }

  public FlexQuery bind(ExecutionContext aCompiler)
    throws FlexQueryException
  {
    if (argCount == 1)
        return this; // there is no typeSpec argument

    FlexQuery typeSpecArg = args[1]; //get 2nd argument (type spec)

    if (!typeSpecArg.isApplicable(aCompiler))
        return this;
    
    DSMModel schema = (DSMModel)aCompiler.getResult();
    if (schema == null)
        return this;
        
    try
    {
        String nameSpec = (String)typeSpecArg.evaluate(aCompiler);
        // resolveTypes takes no parent type, so the result does not depend on any element. Unlike
        // the child functions, no error code is tolerated here, and any failure fails binding.
        this.matches = schema.resolveTypes(nameSpec);

        return this;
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
    QueryContext qCtx = generator.getDocSpace();

    // The id is evaluated as an arbitrary object and passed on unchanged to the lookup.
    Object id = args[0].evaluate(aCompiler);

    // With no spec, the search is not restricted by type.
    if (argCount == 1)
        return qCtx.findElementById(id);

    ElementType[] parents = null;
    if (this.matches != null)
        parents = this.matches;
    else
    {
        // The fallback reads the schema from the document space, not from the compile-time result
        // used in bind.
        DSMModel schema = qCtx.getSchema();
        parents = schema.resolveTypes((String)args[1].evaluate(aCompiler));
    }

    return qCtx.findElementByIdAmongTypes(id, parents);
  }
}
