/*
 * Keeps the registry of query functions and of properties defined on owner types, together with
 * documentation and category data read from property files, and resolves calls against them. The
 * constructor has each built-in function class register with this base, then reads the bundled
 * flexquery.properties through loadFrom. Functions are kept in functionsByName and properties in
 * methodsByName, where each name maps either to a single entry or to a Vector of overloads.
 * callFunction and findMethod choose the most specific overload for a call's context and argument
 * types. Property-file data is stored per context class in classInfosByClass, and getBundlesFor
 * selects those maps to feed categories, method lists and the catalog enumerations.
 */
package com.syrenix.compiler;

import com.syrenix.engine.PackageNameMap;
import com.syrenix.ui.StringUtils;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ArgumentDescriptor;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryContext;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionDef;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.Operation;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.ValueAssigner;
import com.syrenix.api.util.MultiValueProperties;
import com.syrenix.array.ArrayLength;
import com.syrenix.array.ArrayLiteral;
import com.syrenix.array.ContainsIgnoreCase;
import com.syrenix.array.ElementAt;
import com.syrenix.array.IsEmpty;
import com.syrenix.array.Iterate;
import com.syrenix.array.MaxElement;
import com.syrenix.array.MinElement;
import com.syrenix.conversion.DecimalFormatFunction;
import com.syrenix.conversion.ToArrayFunction;
import com.syrenix.conversion.ToBinaryFunction;
import com.syrenix.conversion.ToBooleanFunction;
import com.syrenix.conversion.ToDateFunction;
import com.syrenix.conversion.ToEnumFunction;
import com.syrenix.conversion.ToIntFunction;
import com.syrenix.conversion.ToNumberFunction;
import com.syrenix.conversion.ToStringFunction;
import com.syrenix.conversion.ToVectorFunction;
import com.syrenix.datetime.DateFunction;
import com.syrenix.datetime.DateTimeFunction;
import com.syrenix.datetime.FormatFunction;
import com.syrenix.datetime.TimeFunction;
import com.syrenix.enumeration.CountElements;
import com.syrenix.enumeration.EnumValues;
import com.syrenix.enumeration.HasMoreElements;
import com.syrenix.enumeration.IterateEnumeration;
import com.syrenix.enumeration.NextElement;
import com.syrenix.file.FileExists;
import com.syrenix.file.IsLocalFile;
import com.syrenix.file.IsUrl;
import com.syrenix.file.MakeFileName;
import com.syrenix.file.MakeRelativePath;
import com.syrenix.file.ResolveUrl;
import com.syrenix.file.ToUrl;
import com.syrenix.functions.math.ArgumentListFunction;
import com.syrenix.functions.math.CompareFunction;
import com.syrenix.functions.math.EchoFunction;
import com.syrenix.functions.math.HashKeyFunction;
import com.syrenix.functions.math.MaxFunction;
import com.syrenix.functions.math.MinFunction;
import com.syrenix.functions.math.RoundFunction;
import com.syrenix.functions.query.BooleanQueryFunction;
import com.syrenix.functions.query.ExecBooleanQueryFunction;
import com.syrenix.functions.query.ExecFlexQueryFunction;
import com.syrenix.functions.query.FlexQueryFunction;
import com.syrenix.functions.query.ParseBooleanQueryFunction;
import com.syrenix.functions.query.ParseFlexQueryFunction;
import com.syrenix.functions.query.RepeatFunction;
import com.syrenix.functions.vector.GenerateVectorFunction;
import com.syrenix.functions.vector.IsEmptyFunction;
import com.syrenix.functions.vector.MinElementFunction;
import com.syrenix.functions.vector.RemoveElementFunction;
import com.syrenix.functions.vector.SortVectorFunction;
import com.syrenix.functions.vector.SubVectorFunction;
import com.syrenix.functions.vector.VectorAddElement;
import com.syrenix.functions.vector.VectorAddElements;
import com.syrenix.functions.vector.VectorClone;
import com.syrenix.functions.vector.VectorContains;
import com.syrenix.functions.vector.VectorElementAt;
import com.syrenix.functions.vector.VectorFilter;
import com.syrenix.functions.vector.VectorFunction;
import com.syrenix.functions.vector.VectorIndexOf;
import com.syrenix.functions.vector.VectorIterate;
import com.syrenix.functions.vector.VectorLastIndexOf;
import com.syrenix.functions.vector.VectorMaxElement;
import com.syrenix.functions.vector.VectorReverse;
import com.syrenix.functions.vector.VectorSize;
import com.syrenix.string.BreakString;
import com.syrenix.string.CharAt;
import com.syrenix.string.CollapseSpaces;
import com.syrenix.string.Contains;
import com.syrenix.string.Dup;
import com.syrenix.string.EncodeXmlChars;
import com.syrenix.string.EndsWith;
import com.syrenix.string.EqualsIgnoreCase;
import com.syrenix.string.FirstSentence;
import com.syrenix.string.IndexOf;
import com.syrenix.string.IsBlank;
import com.syrenix.string.IterateChars;
import com.syrenix.string.LastIndexOf;
import com.syrenix.string.MergeStringArray;
import com.syrenix.string.MergeStrings;
import com.syrenix.string.ReplaceChars;
import com.syrenix.string.ReplaceSubstring;
import com.syrenix.string.StartsWith;
import com.syrenix.string.StringLength;
import com.syrenix.string.Substring;
import com.syrenix.string.ToLowerCase;
import com.syrenix.string.ToUpperCase;
import com.syrenix.string.Trim;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * The base contains all the definitions of functions and methods.
 */
public final class ContextBase extends FunctionRegistry {

  /**
   * Creates an instance of the base.
   */
  public ContextBase () {
    
    // Each register call receives this base and adds its own definitions to it; conversion
    // functions are registered first.
    ToStringFunction.register (this);
    ToNumberFunction.register (this);
    ToIntFunction.register (this);
    ToBooleanFunction.register (this);
    ToDateFunction.register (this);
    ToBinaryFunction.register (this);
    ToEnumFunction.register (this);
    ToVectorFunction.register (this);
    ToArrayFunction.register (this);

    // Format functions

    FormatFunction.register (this);
    DecimalFormatFunction.register (this);

    // String functions

    StringLength.register (this);
    IsBlank.register (this);
    Substring.registerSubstring (this);
    Dup.register (this);
    ReplaceSubstring.registerReplace (this);
    ReplaceChars.registerReplaceChars (this);
    IterateChars.registerIterateChars (this);
    FirstSentence.register (this);
    Trim.register (this);
    CollapseSpaces.registerCollapseSpaces (this);
    ToUpperCase.register (this);
    ToLowerCase.registerToLowerCase (this);
    EqualsIgnoreCase.register (this);
    EncodeXmlChars.registerEncodeXmlChars (this);
    IndexOf.registerIndexOf (this);
    LastIndexOf.registerLastIndexOf (this);
    Contains.registerContains (this);
    StartsWith.register (this);
    EndsWith.registerEndsWith (this);
    CharAt.registerCharAt(this);
    BreakString.register (this);
    MergeStringArray.registerMergeStringArray(this);
    MergeStrings.registerMergeStrings(this);

    // Array functions

    ArrayLiteral.register (this);
    ArrayLength.register (this);
    IsEmpty.register (this);
    ElementAt.register (this);
    // The array versions are written with full package names because the string classes of the
    // same simple names are imported above.
    com.syrenix.array.IndexOf.register (this);
    com.syrenix.array.LastIndexOf.register (this);
    com.syrenix.array.Contains.register (this);
    ContainsIgnoreCase.register (this);
    Iterate.register (this);
    MinElement.register (this);
    MaxElement.register (this);

    // Vector functions

    VectorFunction.register (this);
    VectorSize.register (this);
    IsEmptyFunction.register (this);
    VectorElementAt.register (this);
    VectorIndexOf.register (this);
    VectorLastIndexOf.register (this);
    VectorContains.register (this);
    VectorAddElement.register (this);
    VectorAddElements.register (this);
    RemoveElementFunction.register (this);
    SubVectorFunction.register (this);
    VectorClone.register (this);
    VectorReverse.register (this);
    SortVectorFunction.register (this);
    VectorFilter.register (this);
    GenerateVectorFunction.register (this);
    VectorIterate.register (this);
    MinElementFunction.register (this);
    VectorMaxElement.register (this);

    // Vector enumeration functions

    EnumValues.registerEnum (this);
    CountElements.register (this);
    HasMoreElements.register (this);
    NextElement.register (this);
    IterateEnumeration.registerIterate (this);

    // Date & time functions

    TimeFunction.register (this);
    DateFunction.register (this);
    DateTimeFunction.register (this);

    // Math functions

    EchoFunction.register (this);
    HashKeyFunction.register (this);
    ArgumentListFunction.register (this);

    // File functions

    MakeFileName.register (this);
    MakeRelativePath.register (this);
    ResolveUrl.register (this);
    ToUrl.register (this);
    IsUrl.register (this);
    IsLocalFile.register (this);
    FileExists.register(this);

    // Numeric functions

    CompareFunction.register (this);
    MinFunction.register (this);
    MaxFunction.register (this);
    RoundFunction.register (this);
      
    FlexQueryFunction.register (this);
    ParseFlexQueryFunction.register (this);
    ExecFlexQueryFunction.register (this);

    BooleanQueryFunction.register (this);
    ParseBooleanQueryFunction.register (this);
    ExecBooleanQueryFunction.register (this);
    
    RepeatFunction.register(this);

    // The resource is looked up by absolute class-path name; when it is absent, the functions stay
    // registered but carry no category or documentation data.
    URL u = getClass().getResource("/com/syrenix/resources/flexquery.properties");
    if (u != null) {
      try {
        // A null context class stores the data under FlexQueryContext, and loadFrom then refreshes
        // categories and method lists for every definition registered above.
        loadFrom (u, null);
      }
      catch (IOException exc) {
        // Do nothing
      }
    }
  }

  /**
   * Each call builds a new QueryEvaluator tied to this base, so separate contexts do not share
   * evaluation state.
   */
  public ExecutionContext createContext (Class[] contextClasses, Class primaryContext) {
    return new QueryEvaluator (this, contextClasses, primaryContext);
  }

  public void defineMethod (FunctionBase invoker,
                            String functionName, 
                            Class[] resultAndArgTypes, 
                            Class[] requiredContexts,
                            String[] argNames,
                            int options) {

    // The signature bundles the invoker with its types, contexts, argument names and option flags;
    // it is the value stored under functionName.
    FunctionSignature fs = new FunctionSignature (invoker, functionName, resultAndArgTypes, requiredContexts, argNames, options);

    // The map value is either a lone FunctionSignature or a Vector of overloads; each branch below
    // keeps that shape.
    Object o = functionsByName.get (functionName);
    if (o instanceof Vector) {
      Vector methods = (Vector)o;
      int i = methods.indexOf (fs);
      // A signature equal to an existing overload replaces it in place, so re-registering a
      // signature never produces a duplicate entry.
      if (i >= 0) {
        methods.set (i, fs);
      }
      else {
        methods.add (fs);
      }
    }
    else if (o == null  ||  o.equals (fs)) {
      // An empty slot, or one holding an equal signature, simply receives the new signature, which
      // overwrites the old one.
      functionsByName.put (functionName, fs);
    }
    else {
      // A second, different signature turns the single entry into a Vector; the older one stays
      // first.
      Vector methods = new Vector ();
      functionsByName.put (functionName, methods);
      methods.add (o);
      methods.add (fs);
    }

    // Categories are read straight away from the bundles of the required context classes, so
    // functions defined after loadFrom also pick up their data.
    fs.loadCategories (getBundlesFor (fs.getRequiredClasses()));
  }

  FlexQuery callFunction (ParseContext pc, Class[] primaryContext, Expression[] args) throws FlexQueryException {
    
    // Callers that give no context fall back to FlexQueryContext.
    if (primaryContext == null  ||  primaryContext.length == 0) {
      primaryContext = defaultContextClasses;
    }

    // Create an array with args types
    Class[] argTypes = new Class[args.length];
    
    // Argument types are taken from the compiled argument expressions, so overloads are matched on
    // static types only.
    for (int i = 0; i < args.length; i++) {
      argTypes[i] = args[i].getResultType();
    }

    // Collect methods with the suitable arguments      

    Vector matchedMethods = new Vector ();
    int methodCount = 0;

    // pc.tokenText is the function name being parsed.
    Object o = functionsByName.get (pc.tokenText);
    if (o instanceof Vector) {
      Vector vm = (Vector)o;
      for (int i = 0, n = vm.size(); i < n; i++) {
        FunctionSignature fs = (FunctionSignature)vm.get (i);
        if (fs.acceptsContexts (primaryContext)) {
          // methodCount counts overloads that are visible in this context whatever their argument
          // types, so a name that is not found at all can be reported apart from a name whose
          // arguments do not match.
          methodCount++;
          if (fs.matchesArgTypes (argTypes)) {
            matchedMethods.add (fs);
          }
        }
      }
    }
    else if (o != null) {
      FunctionSignature fs = (FunctionSignature)o;
      if (fs.acceptsContexts (primaryContext)) {
        methodCount++;
        if (fs.matchesArgTypes (argTypes)) {
          matchedMethods.add (fs);
        }
      }
    }
    FunctionSignature fsResult = null;
    if (methodCount == 0) {
      throw pc.errorAt ("Unknown function '%1%'", 2);
    }

    // Analyze matching methods

    int mcSize;
    // Each candidate still standing is compared with the others: if fs.isMoreSpecificThan(fs2) is
    // true, fs is dropped, otherwise fs2 is dropped, and m counts the survivors. With two
    // candidates A and B: when A.isMoreSpecificThan(B) is true, A is nulled, m becomes 1 and B is
    // returned; when it is false, B is nulled and A is returned.
    if ((mcSize = matchedMethods.size()) > 1) {

      FunctionSignature[] mcArray = (FunctionSignature[])matchedMethods.toArray (new FunctionSignature[mcSize]);
      int m = mcSize;
      for (int i = 0; i < mcSize; i++) {
        FunctionSignature fs = mcArray[i];
        if (fs == null) {
          continue;
        }
        for (int j = 0; j < mcSize; j++) {
          if (i == j) {
            continue;
          }
          FunctionSignature fs2 = mcArray[j];
          if (fs2 == null) {
            continue;
          }
          if (fs.isMoreSpecificThan (fs2)) {
            mcArray[i] = null;
            m--;
            break;
          }
          else {
            mcArray[j] = null;
            m--;
          }
        }
      }
      // A result is produced only when exactly one candidate survives; any other count leaves
      // fsResult null and ends in the parameter error below.
      if (m == 1) {
        for (int j = mcSize; --j >= 0; ) {
          FunctionSignature fs = mcArray[j];
          if (fs != null) {
            fsResult = fs;
            break;
          }
        }
      }
    }
    else if (mcSize == 1) {  
      fsResult = (FunctionSignature)matchedMethods.firstElement();
    }
    // This is reached both when nothing matched and when elimination did not end with a single
    // candidate.
    if (fsResult == null) {
      throw pc.error ("Cannot match parameters of function '%1%'");
    }

    FlexQuery result = null;

    try {
      // invoke builds the query object for this call; a failure gets the parse location attached
      // through pc.locate.
      result = fsResult.invoke (args);
    }
    catch (FlexQueryException exc) {
      throw pc.locate(exc);
    }
    return result;
  }

  /**
   * The QueryFactory form of defineMethod: the function is a ParamQuery and its arguments are
   * given as ArgSpecs.
   */
  public void define (String functionName, ArgSpec[] argSpecs, int options,
                      Class[] requiredContexts, ParamQuery body) {
    // Flag 4 marks a variable argument list, which defineMethod takes as a null type after the
    // fixed ones.
    Class[] argTypes = new Class [(options & 4) != 0 ? argSpecs.length + 1 : argSpecs.length];
    // Names exist only for the fixed arguments; the extra slot used for a variable argument list
    // has no name.
    String[] argNames = new String [argSpecs.length];
    for (int i = 0; i < argSpecs.length; i++) {
      argTypes [i] = argSpecs [i].type;
      argNames [i] = argSpecs [i].name;
    }
    // The body is wrapped so that the registry stores it as an ordinary FunctionBase invoker.
    defineMethod (new ParamQueryFunction (body), functionName, requiredContexts, argTypes, argNames, options);
  }

  /**
   * The QueryFactory form of defineOperator: each FunctionDef is a property of ownerType.
   */
  public void declare (Class[] requiredContexts, Class ownerType, FunctionDef[] properties) {
    // Each FunctionDef becomes a separate property of ownerType, and its ArgumentDescriptor
    // carries the position i of that definition in the array.
    for (int i = 0; i < properties.length; i++) {
      FunctionDef def = properties [i];
      defineOperator (new OperationAssigner (def.function), ownerType,
          new ArgumentDescriptor[] { new ArgumentDescriptor (i, def.name, def.type, def.flags) },
          requiredContexts);
    }
  }

  /**
   * A function defined through define: each call hands its arguments to a copy of the
   * ParamQuery.
   */
  static final class ParamQueryFunction extends FunctionBase {

    private final ParamQuery body;

    ParamQueryFunction (ParamQuery body) {
      // The function reports the ParamQuery's result type, so overload resolution and result
      // checks see the body's type.
      super (body.getResultType ());
      this.body = body;
    }

    private ParamQuery withCallArguments () throws FlexQueryException {
      // The arguments inherited from FunctionBase are passed on, and null is replaced by an empty
      // array; because bind and evaluate both call withArgs again, nothing is kept on this object
      // between the two calls.
      return (ParamQuery)body.withArgs (arguments != null ? arguments : new FlexQuery [0]);
    }

    public FlexQuery bind (ExecutionContext context) throws FlexQueryException {
      return withCallArguments ().bind (context);
    }

    public Object evaluate (ExecutionContext context) throws SyreNixException {
      return withCallArguments ().evaluate (context);
    }
  }

  /**
   * A property defined through declare: reads and writes go to the Operation.
   */
  static final class OperationAssigner extends ValueAssigner {

    private final Operation operation;

    OperationAssigner (Operation operation) {
      this.operation = operation;
    }

    public Object apply (ExecutionContext ctx, Object value, ArgumentDescriptor argument)
        throws SyreNixException {
      // The ArgumentDescriptor is ignored; a read delegates to Operation.apply with the owning
      // value.
      return operation.apply (ctx, value);
    }

    public void applyWithValue (ExecutionContext ctx, Object value, ArgumentDescriptor argument,
        Object argumentValue) throws SyreNixException {
      // A write delegates to Operation.applyUpdate with the owning value and the new value.
      operation.applyUpdate (ctx, value, argumentValue);
    }
  }

  public void defineOperator (ValueAssigner invoker,
                              Class resultType,
                              ArgumentDescriptor[] argDescriptors,
                              Class[] requiredContexts) {
    
    // Every descriptor yields its own PropertyInfo, so one call can define several properties that
    // share an invoker and an owner type.
    for (int i = 0; i < argDescriptors.length; i++) {

      PropertyInfo pi = new PropertyInfo (invoker, resultType, argDescriptors [i], requiredContexts);

      // The same single-or-Vector scheme as in defineMethod is used, keyed by the property name
      // taken from the descriptor.
      Object o = methodsByName.get (pi.name);
      if (o instanceof Vector) {
        Vector methods = (Vector)o;
        int x = methods.indexOf (pi);
        if (x >= 0) {
          methods.set (x, pi);
        }
        else {
          methods.add (pi);
        }
      }
      else if (o == null  ||  o.equals (pi)) {
        methodsByName.put (pi.name, pi);
      }
      else {
        Vector methods = new Vector ();
        methodsByName.put (pi.name, methods);
        methods.add (o);
        methods.add (pi);
      }

      // Method lists are loaded at once from the bundles that match the property's required
      // classes.
      pi.loadMethods (getBundlesFor (pi.getRequiredClasses()));
    }
  }

  PropertyInfo findMethod (ParseContext pc, Class rightType, Class[] primaryContext) {
      
    // A null right-hand type has no properties, so null is returned without a lookup.
    if (rightType == null) {
      return null;
    }
    if (primaryContext == null  ||  primaryContext.length == 0) {
      primaryContext = defaultContextClasses;
    }

    Vector methodCandidates = new Vector ();
    
    // Candidates must both accept the context and accept rightType; unlike callFunction, no error
    // is raised here, and an empty result comes back as null.
    Object o = methodsByName.get (pc.tokenText);
    if (o instanceof Vector) {
      Vector v = (Vector)o;
      for (int i = 0, n = v.size(); i < n; i++) {
        PropertyInfo pi = (PropertyInfo)v.get (i);
        if (pi.acceptsContexts (primaryContext)  &&  pi.acceptsType (rightType)) {
          methodCandidates.add (pi);
        }
      }
    }
    else if (o != null) {
      PropertyInfo pi = (PropertyInfo)o;
      if (pi.acceptsContexts (primaryContext)  &&  pi.acceptsType (rightType)) {
        methodCandidates.add (pi);
      }
    }
      
    PropertyInfo result = null;

    int mcSize;
    if ((mcSize = methodCandidates.size()) > 1) {

      // Locate the most specific method to use

      PropertyInfo[] mcArray = (PropertyInfo[])methodCandidates.toArray (new PropertyInfo[mcSize]);
      // Pairwise elimination follows the same rule as callFunction, but the number of survivors is
      // not counted.
      for (int i = 0; i < mcSize; i++) {
        PropertyInfo pi = mcArray[i];
        if (pi == null) {
          continue;
        }
        for (int j = 0; j < mcSize; j++) {
          if (i == j) {
            continue;
          }
          PropertyInfo pi2 = mcArray[j];
          if (pi2 == null) {
            continue;
          }
          if (pi.isMoreSpecificThan (pi2)) {
            mcArray[i] = null;
            break;
          }
          else {
            mcArray[j] = null;
          }
        }
      }
      // The first survivor from the front of the array is returned, even when more than one is
      // left.
      for (int j = 0; j < mcSize; j++) {
        PropertyInfo pi = mcArray[j];
        if (pi != null) {
          result = pi;
          break;
        }
      }
    }
    else if (mcSize == 1) {  
      result = (PropertyInfo)methodCandidates.firstElement();
    }
    return result;
  }

  /**
   * Augments all the functions and methods contained in this base with definitions from the property file
   * provided. 
   * @param contextClass     Context class the definitions are bound to.
   *                         <p/>
   *                         If {@code contextClass} is {@code null}, 
   *                         {@code com.syrenix.api.flexquery.FlexQueryContext} is used.
   */
  public void loadFrom (URL fll, Class contextClass) throws IOException {

    MultiValueProperties fllResource = new MultiValueProperties ();
    fllResource.loadFromUrl(fll);

    // The bundled resource reaches this point with null and ends up under FlexQueryContext.
    if (contextClass == null) {
      contextClass = defaultContextClasses[0];
    }
         
    // Data for one context class accumulates in a single map across calls; later files add to it
    // or overwrite it according to the key suffix.
    HashMap classMap = (HashMap)classInfosByClass.get (contextClass);
    if (classMap == null) {
      classMap = new HashMap ();
      classInfosByClass.put (contextClass, classMap);
    }

    // Category bundles are chosen from the default context classes, not from contextClass.
    Vector bundles = contextClass != null? getBundlesFor (defaultContextClasses) : null;

    for (Enumeration en = fllResource.propertyNames(); en.hasMoreElements(); ) {
      String key = (String)en.nextElement();
      String value = fllResource.getResolvedProperty(key, fllResource).trim();
      
      // A ".category" value is appended, separated by ';', to every matching bundle that already
      // holds that key; the key then continues through the checks below.
      if (bundles != null  &&  key.endsWith (".category")) {
        for (int x = bundles.size(); --x >= 0; ) {
          HashMap map = (HashMap)bundles.get(x);
          String v = (String)map.get (key);
          if (v != null) {
            StringBuffer sb = new StringBuffer(v);
            sb.append (';').append (value);
            map.put (key, sb.toString());
          }
        }
      }
      // A ".methods" value is appended to an existing list with ';' — for example "a;b" plus "c"
      // gives "a;b;c". A first occurrence falls through and is stored as is at the end of the
      // loop.
      if (key.endsWith (".methods")) {
        String s = (String)classMap.get (key);
        if (s != null) {
          StringBuffer sb = new StringBuffer(s);
          sb.append (';').append (value);
          classMap.put (key, sb.toString());
          continue;
        }
      }
      // An empty value skips this block and is not stored.
      if (key.endsWith (".doc.url")  &&  value.length() > 0) {
        // URL errors are appended to the documentation text under the ".doc" key
        String docKey = key.substring (0, key.length() - ".doc.url".length()) + ".doc";
        // Several documentation URLs can be given separated by ';'; each is resolved against the
        // URL of the file being loaded, so relative paths refer to that file's location.
        Vector v = StringUtils.splitOnCharTrimmed (value, ';');
        if (! v.isEmpty()) {
          try {
            URL[] vu = new URL [v.size()];
            for (int i = 0; i < vu.length; i++) {
              vu [i] = new URL (fll, (String)v.get(i));
            }
            // On success the entry holds a URL array rather than a String.
            classMap.put (key, vu);
          }
          catch (MalformedURLException exc) {
            String s = (String)classMap.get (docKey);
            if (s == null  ||  s.length() == 0) {
              s = exc.toString();
            }
            else {
              s += "<p>" + exc.toString();
            }
            classMap.put (docKey, s);
          }
        }
        continue;
      }
      if (key.endsWith (".doc.url")) continue;
      // New documentation text goes in front of text already stored: existing "B" plus new "A"
      // gives "A<p>B". An empty value leaves the entry as it was.
      if (key.endsWith (".doc")) {
        if (value.length() > 0) {
          String s = (String)classMap.get (key);
          if (s == null  ||  s.length() == 0) {
            s = value;
          }
          else {
            s = value + "<p>" + s;
          }
          classMap.put (key, s);
        }
        continue;
      }
      // Keys with any other suffix simply overwrite the earlier value.
      classMap.put (key, value);
    }
    // After a load, every registered function and property rereads its categories and methods, so
    // definitions made earlier see the new data.
    for (Enumeration en = new ValueEnumeration(functionsByName); en.hasMoreElements(); ) {
      FunctionSignature fs = (FunctionSignature)en.nextElement();
      fs.loadCategories (getBundlesFor(fs.getRequiredClasses()));
    }
    for (Enumeration en = new ValueEnumeration(methodsByName); en.hasMoreElements(); ) {
      PropertyInfo pi = (PropertyInfo)en.nextElement();
      pi.loadMethods (getBundlesFor(pi.getRequiredClasses()));
    }
  }
    
  /**
   * Returns the data maps of all registered context classes that are the same as, or a supertype
   * of, any of the given classes. Their order follows HashMap key iteration; null input gives
   * null.
   */
  private Vector getBundlesFor (Class[] classes) {

    if (classes == null) {
      return null;
    }

    Vector result = new Vector (classInfosByClass.size());

    for (Iterator i = classInfosByClass.keySet().iterator(); i.hasNext(); ) {
      Class c = (Class)i.next();
      for (int x = classes.length; --x >= 0; ) {
        Class c2 = classes [x];
        // For example, asking for a subclass of FlexQueryContext also returns the FlexQueryContext
        // map.
        if (c.isAssignableFrom (c2)) {
          result.add (classInfosByClass.get(c));
          break;
        }
      }
    }
    return result;
  }

  public Enumeration getFunctions (Class[] primaryContext, boolean includeFlagged) {

    Vector result = new Vector ();

    for (Enumeration en = new ValueEnumeration (functionsByName); en.hasMoreElements(); ) {
      FunctionSignature fs = (FunctionSignature)en.nextElement();
      // Flagged functions are left out unless includeFlagged is set.
      if (fs.acceptsContexts (primaryContext)  &&  (! fs.isFlagSet()  ||  includeFlagged)) {
        result.add (fs);
      }
    }
    // The sort relies on the natural ordering of the stored entries.
    Collections.sort (result);
    return result.elements();
  }

  public Enumeration getFunctionsForMethod (PropertyInfo pi, Class[] primaryContext, boolean includeFlagged) {

    Vector result = new Vector ();

    Vector methods = new Vector ();

    // Method names come from the property itself and from every bundle's method list for the
    // property's type.
    if (pi.methods != null) {
      methods.addAll(pi.methods);
    }
    for (Enumeration en = getBundlesFor (primaryContext).elements(); en.hasMoreElements(); ) {
      HashMap bundle = (HashMap)en.nextElement();
      Vector v = ClassDescriptor.readMethodList (pi.getPropertyType(), bundle);
      if (v != null) {
        methods.addAll (v);
      }
    }

    if (! methods.isEmpty()) {
      // A "*" entry admits every function name; each function still has to accept the context and
      // take the property type as its array argument.
      boolean star = methods.contains ("*");
      for (Enumeration en = new ValueEnumeration(functionsByName); en.hasMoreElements(); ) {
        FunctionSignature fs = (FunctionSignature)en.nextElement();
        if (star  ||  methods.contains (fs.getName())) {
          if (fs.acceptsContexts (primaryContext)  &&  fs.acceptsArrayArg (pi.getPropertyType())) {
            if (! fs.isFlagSet()  ||  includeFlagged) {
              result.add (fs);
            }
          }
        }
      }
      Collections.sort (result);
    }

    return result.elements();
  }

  public Enumeration getFunctionsForClassInfo (ClassDescriptor ci, Class[] primaryContext, boolean includeFlagged) {

    Vector result = new Vector ();

    // A descriptor without a method list yields an empty enumeration.
    if (ci.methods != null) {
      Vector methods = ci.methods;
      boolean star = methods.contains ("*");
      for (Enumeration en = new ValueEnumeration(functionsByName); en.hasMoreElements(); ) {
        FunctionSignature fs = (FunctionSignature)en.nextElement();
        if (star  ||  methods.contains (fs.getName())) {
          if (fs.acceptsContexts (primaryContext)  &&  fs.acceptsArrayArg (ci.getType())) {
            if (! fs.isFlagSet()  ||  includeFlagged) {
              result.add (fs);
            }
          }
        }
      }
      Collections.sort (result);
    }

    return result.elements();
  }

  public Enumeration getMethodsFor (Class type, Class[] primaryContext, boolean includeFlagged) {

    Vector result = new Vector ();

    for (Enumeration en = new ValueEnumeration (methodsByName); en.hasMoreElements(); ) {
      PropertyInfo pi = (PropertyInfo)en.nextElement();
      if (pi.acceptsContexts (primaryContext)  &&  pi.acceptsType (type)) {
        // A property is included when isReadable returns false, or whenever includeFlagged is set.
        if (! pi.isReadable()  ||  includeFlagged) {
          result.add (pi);
        }
      }
    }
    Collections.sort (result);
    return result.elements();
  }
  
  public FunctionGroup getCategories (Class[] primaryContext) {
    
    Vector bundles = getBundlesFor (primaryContext);
    FunctionGroup topGroup = new FunctionGroup ();
    PackageNameMap categories = new PackageNameMap ();
    for (Enumeration en = new ValueEnumeration (functionsByName); en.hasMoreElements(); ) {
      FunctionSignature fs = (FunctionSignature)en.nextElement();
      // Flagged functions never appear in the category tree.
      if (fs.isFlagSet()) {
        continue;
      }
      FunctionGroup group;
      int numGroups = 0;
      if (fs.acceptsContexts (primaryContext)) {
        for (Enumeration ec = fs.getCategories(); ec.hasMoreElements(); ) {
          String categoryName = (String)ec.nextElement();
          // Groups are created lazily, one per category name, and reused for later functions.
          group = (FunctionGroup)categories.get (categoryName);
          if (group == null) {
            String nameKey = "category." + categoryName;
            String titleKey = nameKey + ".title";
            // Bundles are searched from the end; the first one that holds a non-null
            // "category.<name>.title" supplies the title and the documentation for the group. A
            // category with no title anywhere gets no group.
            for (int x = bundles.size(); --x >= 0; ) {
              HashMap bundle = (HashMap)bundles.get (x);
              if (bundle.containsKey (titleKey)) {
                String title = (String)bundle.get (titleKey);
                if (title != null) {
                  group = new FunctionGroup (categoryName, title);
                  group.loadDocs (bundle, nameKey);
                  categories.put (categoryName, group);
                  break;
                }
              }
            }
          }
          if (group != null) {
            group.addFunction (fs);
            numGroups++;
          }
        }
        // A function that landed in no titled category is attached to the top group, so every
        // accepted, unflagged function appears somewhere.
        if (numGroups == 0) {
          topGroup.addFunction (fs);
        }
      }
    }
    // buildTree arranges the collected category groups under the top group, using the same
    // bundles.
    topGroup.buildTree (categories, bundles);
    return topGroup;
  }

  public Enumeration getClassInfos (Class[] primaryContext) {
    HashMap h = new HashMap ();
    for (Enumeration en = new ValueEnumeration (methodsByName); en.hasMoreElements(); ) {
      PropertyInfo pi = (PropertyInfo)en.nextElement();
      if (pi.acceptsContexts (primaryContext)) {
        Class type = pi.getOwnerType();
        // Keying by class name keeps each owner type only once, however many properties it has.
        h.put (type.getName(), type);
      }
    }
    Vector bundles = getBundlesFor (primaryContext);
    Vector result = new Vector (h.size());
    for (Iterator i = h.values().iterator(); i.hasNext(); ) {
      result.add (new ClassDescriptor ((Class)i.next(), bundles));
    }
    Collections.sort (result);
    return result.elements();
  }

  public ClassDescriptor getClassInfo (Class type, Class[] primaryContext) {
    // A new descriptor is built on every call, from the bundles for the given context.
    return new ClassDescriptor (type, getBundlesFor (primaryContext));
  }

  /**
   * Function name to either one FunctionSignature or a Vector of overloads.
   */
  private HashMap functionsByName = new HashMap ();
  /**
   * Property name to either one PropertyInfo or a Vector of overloads.
   */
  private HashMap methodsByName = new HashMap ();
  /**
   * Static and shared by all instances; it is the fallback context for lookups and for loadFrom.
   */
  static Class[] defaultContextClasses = new Class[] { FlexQueryContext.class };
  /**
   * Context class to a HashMap of property-file keys; the values are Strings, or URL arrays for
   * ".doc.url" keys.
   */
  private HashMap classInfosByClass = new HashMap ();
}
