/*
 * Implements "findElementByLPath", which follows a location path from a starting element and
 * returns the first node it reaches; the current node is the start unless one is passed first.
 * bind tries to resolve the path at compile time through the schema and checks it against the
 * compiler. evaluate then uses those paths, paths compiled and cached for the last starting
 * element type, or paths compiled on every call. A null starting element yields null.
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
import com.syrenix.locator.LocationPath;
import com.syrenix.locator.LocationPathException;
import com.syrenix.api.generator.AbstractElementGenerator;

public final class FindElementByLPathFunction extends AbstractElementGenerator
{
  private static final String FIND_BY_LPATH_NAME = "findElementByLPath";

  /**
   * Set by bind when the path argument evaluates; non-null together with null matches selects the
   * per-type cache in evaluate.
   */
  private String lpath = null;
  private LocationPath[] matches = null;
  /**
   * cachedMatches holds the paths compiled for cachedParent and is rebuilt whenever the starting
   * element's type is a different object.
   */
  private LocationPath[] cachedMatches = null;
  private ElementType cachedParent = null;
  
  public static void register(FlexQueryRunner aRunner)
  {
    FindElementByLPathFunction f = new FindElementByLPathFunction();

    // findElementByLPath(<lpath>)
    aRunner.bind(f, FIND_BY_LPATH_NAME, TemplateConstants.gomContextClasses,
        new Class[] { STRING_TYPE },
        new String[] { "lpath" });

    // findElementByLPath(<parentElement>, <lpath>)
    aRunner.bind(f, FIND_BY_LPATH_NAME, TemplateConstants.gomContextClasses,
        new Class[] { GOMElement.CLASS, STRING_TYPE },
        new String[] { "element", "lpath" });
  }

  public FlexQuery bind(ExecutionContext aCompiler)
    throws FlexQueryException
  {
    // The path is always the last argument: the only one in the one-argument form, the second in
    // the two-argument form.
    FlexQuery lpathArg = args[argCount-1]; //get last argument (location path)

    if (!lpathArg.isApplicable(aCompiler))
        return this;
    
    DSMModel schema = (DSMModel)aCompiler.getResult();

    if (schema == null)
        return this;
    
    try
    {
        this.lpath = (String)lpathArg.evaluate(aCompiler);
        // A null element type resolves the path independently of any starting element, and the
        // resulting paths are then checked against the compiler.
        this.matches = schema.resolveProperties((ElementType)null, lpath);
        LocationPath.check(this.matches, aCompiler);

        return this;
    }
    catch (LocationPathException e)
    {
        // error code 3 leaves the function object unresolved instead of failing
        if (e.getCode() == LocationPathException.CODE_CONTEXT)
            return this;

        throw new FlexQueryException(e, lpathArg.getDescriptor());
    }
    catch (SyreNixException e)
    {
        throw new FlexQueryException(e, lpathArg.getDescriptor());
    }
  }

  public Object evaluate(ExecutionContext aCompiler)
    throws SyreNixException
  {
    GeneratorContextImpl generator = (GeneratorContextImpl)aCompiler.getContext();

    GOMElementImpl element = null;
    LocationPath[] lPaths = null;
    String lpath = null;

    // The two forms differ only in argument count, so argCount, not the first argument's type,
    // decides where the starting element comes from.
    if (this.matches != null)
    {
        // location paths resolved at compile time
        element = argCount == 1 ?
                  generator.getCurrentNode() : (GOMElementImpl)args[0].evaluate(aCompiler);
        if (element == null)
          return null;
        lPaths = this.matches;
    }
    else if (this.lpath != null)
    {
        // lpath known, location paths cached per parent type
        element = argCount == 1 ?
                  generator.getCurrentNode() : (GOMElementImpl)args[0].evaluate(aCompiler);
        if (element == null)
          return null;
        if (this.cachedParent != element.getType())
        {
            this.cachedParent = element.getType();
            // At runtime, paths are compiled by the generator from the element's type rather than
            // resolved through the schema as in bind.
            this.cachedMatches = generator.compileSteps(this.cachedParent, this.lpath);
        }
        lPaths = this.cachedMatches;
    }
    else
    {
        // no cached lpath
        if (argCount == 1)
        {
            element = generator.getCurrentNode();
            lpath = (String)args[0].evaluate(aCompiler);
        }
        else
        {
            element = (GOMElementImpl)args[0].evaluate(aCompiler);
            lpath = (String)args[1].evaluate(aCompiler);
        }

        if (element == null)
          return null;

        // The path string is evaluated and compiled again on every call because nothing was known
        // at bind.
        lPaths = generator.compileSteps(element.getType(), lpath);
    }

    // The first node reached by following the paths from element is returned.
    return generator.findFirstStepNode(element, lPaths);
  }
}
