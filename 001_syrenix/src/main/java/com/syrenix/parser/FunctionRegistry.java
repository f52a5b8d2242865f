/*
 * Keeps the catalogue of query functions and properties, resolves calls to them while a query is
 * parsed, and serves documentation views of the catalogue. Functions and properties are kept by
 * name, each name holding a Vector of overloads, while documentation is kept in one HashMap per
 * context class. Registering a function or property links it to the documentation maps that apply
 * to its context types, and loading a properties file relinks every entry registered so far, so
 * registration and loading may happen in either order. resolveFunction and findProperty filter the
 * overloads of a name by context type, then by argument or owner type, then prune by specificity.
 * The listing methods use the same maps to build sorted enumerations, a category tree and
 * owner-type entries.
 */
package com.syrenix.parser;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryContext;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.FunctionImplementation;
import com.syrenix.api.flexquery.PropertyDescriptor;
import com.syrenix.api.flexquery.PropertyImplementation;
import com.syrenix.api.flexquery.QueryCompiler;
import com.syrenix.query.functions.RoundFunction;
import com.syrenix.query.functions.LengthFunction;
import com.syrenix.query.functions.BreakStringFunction;
import com.syrenix.query.functions.ToBinaryFunction;
import com.syrenix.query.functions.VectorSizeFunction;
import com.syrenix.query.functions.IsBlankFunction;
import com.syrenix.query.functions.FilterVectorFunction;
import com.syrenix.query.functions.IndexOfFunction;
import com.syrenix.query.functions.NextElementFunction;
import com.syrenix.query.functions.ToStringFunction;
import com.syrenix.query.functions.AddElementsFunction;
import com.syrenix.query.functions.DateFormatFunction;
import com.syrenix.query.functions.ResolveUrlFunction;
import com.syrenix.query.functions.HasMoreElementsFunction;
import com.syrenix.query.functions.TimeFunction;
import com.syrenix.query.functions.IterateFunction;
import com.syrenix.query.functions.VectorLastIndexOfFunction;
import com.syrenix.query.functions.MakeRelativePathFunction;
import com.syrenix.query.functions.IsUrlFunction;
import com.syrenix.query.functions.ExecFlexQueryFunction;
import com.syrenix.query.functions.ReverseVectorFunction;
import com.syrenix.query.functions.DupFunction;
import com.syrenix.query.functions.CompareFunction;
import com.syrenix.query.functions.EnumFunction;
import com.syrenix.query.functions.FirstSentenceFunction;
import com.syrenix.query.functions.ToEnumFunction;
import com.syrenix.query.functions.EncodeXmlCharsFunction;
import com.syrenix.query.functions.SubVectorFunction;
import com.syrenix.query.functions.CollapseSpacesFunction;
import com.syrenix.query.functions.TrimFunction;
import com.syrenix.query.functions.ArrayLastIndexOfFunction;
import com.syrenix.query.functions.ParseFlexQueryFunction;
import com.syrenix.query.functions.ParseBooleanQuery;
import com.syrenix.query.functions.HashKey;
import com.syrenix.query.functions.IterateChars;
import com.syrenix.query.functions.IsEmptyVector;
import com.syrenix.query.functions.IndexOfVector;
import com.syrenix.query.functions.EqualsIgnoreCase;
import com.syrenix.query.functions.BooleanQueryFunction;
import com.syrenix.query.functions.MinElement;
import com.syrenix.query.functions.ToInt;
import com.syrenix.query.functions.MaxElement;
import com.syrenix.query.functions.Replace;
import com.syrenix.query.functions.ToArray;
import com.syrenix.query.functions.Echo;
import com.syrenix.query.functions.FormatNumber;
import com.syrenix.query.functions.LastIndexOf;
import com.syrenix.query.functions.ToBoolean;
import com.syrenix.query.functions.ToDate;
import com.syrenix.query.functions.ToVector;
import com.syrenix.query.functions.StringLengthFunction;
import com.syrenix.query.functions.SubstringFunction;
import com.syrenix.query.functions.ReplaceChars;
import com.syrenix.query.functions.ToUpperCase;
import com.syrenix.query.functions.LowerCaseFunction;
import com.syrenix.query.functions.ContainsStringFunction;
import com.syrenix.query.functions.StartsWithFunction;
import com.syrenix.query.functions.EndsWith;
import com.syrenix.query.functions.CharAtFunction;
import com.syrenix.query.functions.MergeStringsFunction;
import com.syrenix.query.functions.ArrayQuery;
import com.syrenix.query.functions.IsEmptyArray;
import com.syrenix.query.functions.ElementAtFunction;
import com.syrenix.query.functions.IndexOfArray;
import com.syrenix.query.functions.ContainsArrayFunction;
import com.syrenix.query.functions.VectorFunction;
import com.syrenix.query.functions.ElementAt;
import com.syrenix.query.functions.ContainsVector;
import com.syrenix.query.functions.AddElementFunction;
import com.syrenix.query.functions.RemoveElementFunction;
import com.syrenix.query.functions.CloneVectorFunction;
import com.syrenix.query.functions.SortVectorFunction;
import com.syrenix.query.functions.GenerateVectorFunction;
import com.syrenix.query.functions.CountFunction;
import com.syrenix.query.functions.DateFunction;
import com.syrenix.query.functions.DateTime;
import com.syrenix.query.functions.IsLocalFile;
import com.syrenix.query.functions.Min;
import com.syrenix.query.functions.MaxFunction;
import com.syrenix.query.functions.ObjectFunction;

import com.syrenix.ui.settings.SettingsProperties;
import com.syrenix.ui.DottedNameMap;
import com.syrenix.ui.StringUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public final class FunctionRegistry extends FlexQueryRunner {

    /**
     * Function name to a Vector of FunctionEntry overloads; addFunction replaces an equal entry,
     * so one name can hold several signatures but no two equal ones.
     */
    private HashMap functionsByName = new HashMap();
    /**
     * Property name to a Vector of PropertyInfo overloads, kept the same way as functionsByName.
     */
    private HashMap propertiesByName = new HashMap();
    /**
     * Used whenever no context types are given, and as the class under which documentation is
     * filed when loadProperties gets a null type.
     */
    static Class[] contextClasses = {FlexQueryContext.class};
    /**
     * Class to a HashMap of documentation keys; values are Strings, except that keys ending in the
     * doc URL suffix hold URL arrays.
     */
    private HashMap docsByClass = new HashMap();

    /**
     * Registers the standard functions first and loads the default documentation afterwards; the
     * relink pass at the end of loadProperties is what gives the already registered functions
     * their documentation.
     */
    public FunctionRegistry() {

        // register standard functions
        ToStringFunction.register(this);
        // If two of these calls register equal entries, addFunction keeps only the later one, so
        // the order of the calls matters.
        com.syrenix.query.functions.ToNumberFunction.register(this);
        ToInt.register(this);
        ToBoolean.register(this);
        ToDate.register(this);
        ToBinaryFunction.register(this);
        ToEnumFunction.registerToEnum(this);
        ToVector.register(this);
        ToArray.register(this);
        DateFormatFunction.registerFormat(this);
        FormatNumber.register(this);
        StringLengthFunction.register(this);
        IsBlankFunction.register(this);
        SubstringFunction.register(this);
        DupFunction.registerDup(this);
        Replace.register(this);
        ReplaceChars.register(this);
        IterateChars.register(this);
        FirstSentenceFunction.registerFirstSentence(this);
        TrimFunction.registerTrim(this);
        CollapseSpacesFunction.registerCollapseSpaces(this);
        ToUpperCase.register(this);
        LowerCaseFunction.register(this);
        EqualsIgnoreCase.register(this);
        EncodeXmlCharsFunction.registerEncodeXmlChars(this);
        IndexOfFunction.register(this);
        LastIndexOf.register(this);
        ContainsStringFunction.register(this);
        StartsWithFunction.register(this);
        EndsWith.register(this);
        CharAtFunction.register(this);
        BreakStringFunction.register(this);
        MergeStringsFunction.register(this);
        ArrayQuery.registerArray(this);
        LengthFunction.register(this);
        IsEmptyArray.register(this);
        ElementAtFunction.register(this);
        IndexOfArray.register(this);
        ArrayLastIndexOfFunction.registerArrayLastIndexOf(this);
        ContainsArrayFunction.register(this);
        VectorFunction.register(this);
        VectorSizeFunction.register(this);
        IsEmptyVector.register(this);
        ElementAt.register(this);
        IndexOfVector.register(this);
        VectorLastIndexOfFunction.registerVectorLastIndexOf(this);
        ContainsVector.register(this);
        AddElementFunction.register(this);
        AddElementsFunction.register(this);
        RemoveElementFunction.register(this);
        SubVectorFunction.registerSubVector(this);
        CloneVectorFunction.registerCloneVector(this);
        ReverseVectorFunction.registerReverseVector(this);
        SortVectorFunction.register(this);
        FilterVectorFunction.register(this);
        GenerateVectorFunction.register(this);
        EnumFunction.registerEnum(this);
        CountFunction.register(this);
        HasMoreElementsFunction.registerHasMoreElements(this);
        NextElementFunction.register(this);
        IterateFunction.registerIterate(this);
        TimeFunction.registerTime(this);
        DateFunction.register(this);
        DateTime.register(this);
        Echo.register(this);
        HashKey.register(this);
        ResolveUrlFunction.registerResolveUrl(this);
        MakeRelativePathFunction.registerMakeRelativePath(this);
        IsUrlFunction.registerIsUrl(this);
        IsLocalFile.register(this);
        CompareFunction.registerCompare(this);
        Min.register(this);
        MaxFunction.register(this);
        MinElement.register(this);
        MaxElement.register(this);
        RoundFunction.register(this);
        ObjectFunction.register(this);
        ParseFlexQueryFunction.registerParseFlexQuery(this);
        ExecFlexQueryFunction.registerExecFlexQuery(this);
        BooleanQueryFunction.register(this);
        ParseBooleanQuery.register(this);

        // Load default documentation
        URL url = getClass().getResource(FlexQueryMessages.resourcePath);
        // When the resource is missing the registry works without default documentation.
        if (url != null) {
            try {
                // A null type files these entries under contextClasses[0]; a failed read is
                // ignored, so construction goes on with the documentation that was loaded before
                // the failure.
                loadProperties(url, null);
            }
            catch (IOException ignore) {
            }
        }
    }

    /**
     * Every compiled query is given this registry, so functions registered later are visible to
     * it.
     */
    public QueryCompiler newQuery(Class[] contextTypes, Class returnType) {
        return new EvalContext(this, contextTypes, returnType);
    }

    /**
     * Builds the entry, drops any equal overload already stored under the name, appends the new
     * one and links it to the documentation maps that match its parameter types.
     */
    public void addFunction(FunctionImplementation implementation, String name,
            Class[] paramTypes, Class[] varParamTypes, String[] categories, int flags) {
        FunctionEntry functionEntry = new FunctionEntry(implementation,
                name, paramTypes, varParamTypes, categories, flags);
        Vector overloads = (Vector)functionsByName.get(name);
        if (overloads == null) {
            functionsByName.put(name, overloads = new Vector());
        }
        // indexOf relies on FunctionEntry.equals; the replaced entry is removed and the new one
        // goes to the end of the list, not into the old position.
        int i = overloads.indexOf(functionEntry);
        if (i >= 0) {
            overloads.remove(i);
        }
        overloads.add(functionEntry);
        functionEntry.collectInto(collectDocMaps(functionEntry.getParamTypes()));
    }

    /**
     * Picks the single overload of the function named by parseState.text that fits the query
     * context and the argument types, then builds its FlexQuery from the parsed parameter
     * expressions.
     */
    FlexQuery resolveFunction(ParseState parseState, Class[] queryContextTypes, Expression[] parameters)
        throws FlexQueryException {
        // Null or empty context types fall back to FlexQueryContext alone.
        if (queryContextTypes == null || queryContextTypes.length == 0) {
            queryContextTypes = contextClasses;
        }
        // Argument types come from the parsed expressions, so each parameter must already have
        // been typed before this call.
        Class[] argumentTypes = new Class[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            argumentTypes[i] = parameters[i].getType();
        }
        Vector candidates = new Vector();
        // Counts overloads that fit the context, whether or not their arguments fit, so a name
        // that exists only for other contexts is reported as unknown instead of as a parameter
        // mismatch.
        int[] count = {0};
        String functionName = parseState.text;
        Vector overloads = (Vector)functionsByName.get(functionName);
        if (overloads != null) {
            int noVrsions = overloads.size();
            for (int i = 0; i < noVrsions; i++) {
                FunctionEntry functionEntry = (FunctionEntry)overloads.get(i);
                if (functionEntry.matchesParamTypes(queryContextTypes)) {
                    count[0]++;
                    if (functionEntry.accepts(argumentTypes)) {
                        candidates.addElement(functionEntry);
                    }
                }
            }
        }
        // Example: name "trim" has two overloads, one for this context taking a String; with an
        // int argument count is 1 and there are no candidates, so the cannotMatchParameters error
        // below is raised instead.
        if (count[0] == 0) {
            throw parseState.createError(FlexQueryMessages.unknownFunction);
        }
        int n = candidates.size();
        // Iterates over an array snapshot so that removing from the candidates Vector does not
        // shift the elements still being visited; an entry is dropped as soon as
        // isMoreSpecificThan is true against any other candidate.
        if (n > 1) {
            FunctionEntry[] v = (FunctionEntry[])candidates.toArray(new FunctionEntry[n]);
            for (int i = 0; i < n; i++) {
                FunctionEntry functionEntry = v[i];
                for (int j = 0; j < n; j++) {
                    FunctionEntry functionEntry2 = v[j];
                    if (functionEntry == functionEntry2) {
                        continue;
                    }
                    if (functionEntry.isMoreSpecificThan(functionEntry2)) {
                        candidates.removeElement(functionEntry);
                        break;
                    }
                }
            }
        }
        // Both an empty set and two or more survivors mean the call cannot be bound.
        if (candidates.size() != 1) {
            throw parseState.createError(FlexQueryMessages.cannotMatchParameters);
        }
        FunctionEntry functionEntry = (FunctionEntry)candidates.firstElement();
        FlexQuery flexQuery = null;
        try {
            flexQuery = functionEntry.create(parameters);
        }
        catch (FlexQueryException flexEx) {
            // Creation errors are rethrown with the parse position attached.
            throw parseState.withLocation(flexEx);
        }
        return flexQuery;
    }

    /**
     * Adds one PropertyInfo per descriptor, all sharing the implementation, owner class and
     * parameter types; an empty descriptor array adds nothing.
     */
    public void addProperty(PropertyImplementation implementation, Class ownerClass,
            PropertyDescriptor[] descriptors, Class[] paramTypes) {
        for (int i = 0; i < descriptors.length; i++) {
            PropertyInfo propertyInfo = new PropertyInfo(implementation, ownerClass, descriptors[i], paramTypes);
            String propertyName = propertyInfo.name;
            Vector overloads = (Vector)propertiesByName.get(propertyName);
            if (overloads == null) {
                propertiesByName.put(propertyName, overloads = new Vector());
            }
            // As in addFunction, an equal property replaces the stored one and moves to the end of
            // its list.
            int n = overloads.indexOf(propertyInfo);
            if (n >= 0) {
                overloads.remove(n);
            }
            overloads.add(propertyInfo);
            propertyInfo.collectInto(collectDocMaps(propertyInfo.getParamTypes()));
        }
    }

    /**
     * Returns the overload of the property named by parseState.text that applies to ownerClass in
     * the given context, or null when the owner is null or nothing matches, so callers must handle
     * null instead of catching an exception.
     */
    PropertyInfo findProperty(ParseState parseState, Class ownerClass, Class[] queryContextTypes) {
        if (ownerClass == null) {
            return null;
        }
        if (queryContextTypes == null || queryContextTypes.length == 0) {
            queryContextTypes = contextClasses;
        }
        Vector versions = new Vector();
        String propertyName = parseState.text;
        Vector overloads = (Vector)propertiesByName.get(propertyName);
        if (overloads != null) {
            for (Enumeration overloadsEnum = overloads.elements();
                    overloadsEnum.hasMoreElements(); ) {
                PropertyInfo propertyEntry = (PropertyInfo)overloadsEnum.nextElement();
                if (propertyEntry.matchesParamTypes(queryContextTypes)
                        &&
                        propertyEntry.acceptsType(ownerClass)) {
                    versions.addElement(propertyEntry);
                }
            }
        }
        int n = versions.size();
        if (n > 1) {
            // The clone is iterated while the original is pruned, giving the same drop rule as
            // resolveFunction.
            Vector tmpVector = (Vector)versions.clone();
            for (Enumeration versionsEnum = tmpVector.elements();
                    versionsEnum.hasMoreElements(); ) {
                PropertyInfo propertyEntry = (PropertyInfo)versionsEnum.nextElement();
                for (Enumeration tmpEnum = tmpVector.elements();
                        tmpEnum.hasMoreElements(); ) {
                    PropertyInfo propertyEntry2 = (PropertyInfo)tmpEnum.nextElement();
                    if (propertyEntry == propertyEntry2) {
                        continue;
                    }
                    if (propertyEntry.isMoreSpecificThan(propertyEntry2)) {
                        versions.removeElement(propertyEntry);
                        break;
                    }
                }
            }
        }

        // Unlike resolveFunction, several survivors are not an error: the first in registration
        // order is returned.
        if (versions.isEmpty()) {
            return null;
        }
        PropertyInfo variableEntry = (PropertyInfo)versions.firstElement();
        return variableEntry;
    }

    /**
     * Reads a properties file and merges its entries into the documentation map for typeClass,
     * then relinks every registered function and property so they pick up the new text.
     */
    public void loadProperties(URL url, Class typeClass) throws IOException {

        SettingsProperties props = new SettingsProperties();
        props.loadFrom(url);
        if (typeClass == null) {
            typeClass = contextClasses[0];
        }
        // Repeated loads for one class merge into the same map, which is why the method and doc
        // branches below join with existing values.
        HashMap map = (HashMap)docsByClass.get(typeClass);
        if (map == null) {
            docsByClass.put(typeClass, map = new HashMap());
        }
        // The category-merging maps are chosen by the default context types, not by typeClass.
        Vector containerMaps = typeClass != null ? collectDocMaps(contextClasses) : null;
        for (Enumeration propNames = props.propertyNames();
                propNames.hasMoreElements(); ) {
            String key = (String)propNames.nextElement();
            String value = props.expandedValue(key, props).trim();
            if (containerMaps != null && key.endsWith(FlexQueryMessages.categorySuffix)) {
                for (int i = containerMaps.size(); --i >= 0; ) {
                    HashMap containerMap = (HashMap)containerMaps.get(i);
                    String current = (String)containerMap.get(key);
                    if (current != null) {
                        StringBuffer sb = new StringBuffer(current);
                        sb.append(';').append(value);
                        containerMap.put(key, sb.toString());
                    }
                }
            }
            // A methods list that already exists is extended with ';' and the next key is taken; a
            // first occurrence falls through to the plain put at the end.
            if (key.endsWith(FlexQueryMessages.methodsSuffix)) {
                String current = (String)map.get(key);
                if (current != null) {
                    StringBuffer sb = new StringBuffer(current);
                    sb.append(';').append(value);
                    map.put(key, sb.toString());
                    continue;
                }
            }
            // The values are ';'-separated and resolved against the properties file's own URL, so
            // relative paths are relative to that file. An empty value skips this branch and is
            // not stored.
            if (key.endsWith(FlexQueryMessages.docUrlSuffix) && value.length() > 0) {
                // Example: key "fn.trim.doc.url" has 15 characters; 15 - 8 + 4 = 11, so baseKey is
                // "fn.trim.doc", where any URL error text is written.
                String baseKey = key.substring(0, key.length() - FlexQueryMessages.docUrlSuffix.length()
                        + FlexQueryMessages.docSuffix.length());
                // Relative entries are resolved against the loaded file's URL; one bad entry makes
                // the whole key fail and no URL array is stored.
                Vector values = StringUtils.splitOnChar(value, ';', true);
                if (!values.isEmpty()) {
                    try {
                        URL[] urls = new URL[values.size()];
                        for (int i = 0; i < urls.length; i++) {
                            urls[i] = new URL(url, (String)values.get(i));
                        }
                        map.put(key, urls);
                    }
                    catch (MalformedURLException mufe) {
                        // The exception text is added after any existing documentation, separated
                        // by <p>, so the error shows up where the description would.
                        String current = (String)map.get(baseKey);
                        map.put(baseKey, (current != null && current.length() > 0
                                ? current + "<p>" + mufe.toString() : mufe.toString()));
                    }
                }
                continue;
            }
            // New text comes first: existing "A" and loaded "B" become "B<p>A"; empty values leave
            // what is there.
            if (key.endsWith(FlexQueryMessages.docSuffix)) {
                if (value.length() > 0) {
                    String current = (String)map.get(key);
                    map.put(key, (current != null && current.length() > 0
                            ? value + "<p>" + current : value));
                }
            }
            else if (!key.endsWith(FlexQueryMessages.docUrlSuffix)) {
                // Any other key, including a first methods key, replaces the stored value
                // outright.
                map.put(key, value);
            }
        }

        // Relink previously registered functions and properties
        for (Enumeration functionsEnum = new NestedIterator(functionsByName);
                functionsEnum.hasMoreElements(); ) {
            // Every function is relinked against the current maps, including those registered
            // before this load.
            FunctionEntry functionEntry = (FunctionEntry)functionsEnum.nextElement();
            functionEntry.collectInto(collectDocMaps(functionEntry.getParamTypes()));
        }
        for (Enumeration propertiesEnum = new NestedIterator(propertiesByName);
                propertiesEnum.hasMoreElements(); ) {
            PropertyInfo propertyEntry = (PropertyInfo)propertiesEnum.nextElement();
            propertyEntry.collectInto(collectDocMaps(propertyEntry.getParamTypes()));
        }
    }

    /**
     * Returns the documentation map of each registered class that is the same as, or a supertype
     * of, at least one given context type; a null array gives null. The order follows HashMap
     * iteration, so it is not fixed.
     */
    private Vector collectDocMaps(Class[] queryContextTypes)
    {
        if (queryContextTypes == null) {
            return null;
        }
        Vector containerMaps = new Vector(docsByClass.size());
        for (Iterator itClasses = docsByClass.keySet().iterator();
            itClasses.hasNext(); )
        {
            Class containerClass = (Class)itClasses.next();

            for (int i = queryContextTypes.length; --i >= 0; ) {
                // The break keeps a map from being added twice when several context types match
                // its class.
                if (containerClass.isAssignableFrom(queryContextTypes[i])) {
                    containerMaps.add(docsByClass.get(containerClass));
                    break;
                }
            }
        }
        return containerMaps;
    }

    /**
     * Lists the functions usable in the given context, leaving out flagged entries unless
     * includeLinks is true, in the order defined by FunctionEntry's compareTo.
     */
    public Enumeration getFunctions(Class[] queryContextTypes, boolean includeLinks) {
        Vector functions = new Vector();
        for (Enumeration functionsEnum = new NestedIterator(functionsByName);
                functionsEnum.hasMoreElements(); ) {
            FunctionEntry functionEntry = (FunctionEntry)functionsEnum.nextElement();
            if (functionEntry.matchesParamTypes(queryContextTypes)
                    &&
                    (!functionEntry.isFlagSet() || includeLinks)) {
                functions.add(functionEntry);
            }
        }
        Collections.sort(functions);
        return functions.elements();
    }

    /**
     * Collects function names from the property's own methods list and from each documentation
     * map's methods list for the property type, then keeps the registered functions with those
     * names whose first parameter accepts the property type.
     */
    public Enumeration getFunctionsForProperty(PropertyInfo property,
            Class[] queryContextTypes, boolean includeLinks)
    {
        Vector functions = new Vector();
        Vector functionNames = new Vector();
        if (property.methods != null) {
            functionNames.addAll(property.methods);
        }
        // collectDocMaps returns null for null context types, so queryContextTypes must not be
        // null here.
        for (Enumeration containersEnum = collectDocMaps(queryContextTypes).elements();
                containersEnum.hasMoreElements(); ) {
            HashMap containerMap = (HashMap)containersEnum.nextElement();
            Vector vmethods = TypeEntry.findMethods(property.getType(), containerMap);
            if (vmethods != null) {
                functionNames.addAll(vmethods);
            }
        }
        if (!functionNames.isEmpty()) {
            for (Enumeration functionsEnum = new NestedIterator(functionsByName);
                    functionsEnum.hasMoreElements(); )
            {
                FunctionEntry functionEntry = (FunctionEntry)functionsEnum.nextElement();
                // Names may repeat across sources; since the outer loop runs over registered
                // functions, a function is still added only once.
                if (functionNames.indexOf(functionEntry.getName()) >= 0
                        &&
                        functionEntry.matchesParamTypes(queryContextTypes)
                        &&
                        functionEntry.firstParamAccepts(property.getType())
                        &&
                        (!functionEntry.isFlagSet() || includeLinks))
                {
                    functions.add(functionEntry);
                }
            }
            Collections.sort(functions);
        }
        return functions.elements();
    }

    /**
     * Like getFunctionsForProperty, but the names come only from the type entry's methods; with no
     * methods list the result is empty.
     */
    public Enumeration getFunctionsForOwner(
            TypeEntry typeEntry, Class[] queryContextTypes, boolean includeLinks)
    {
        Vector functions = new Vector();
        if (typeEntry.methods != null) {
            for (Enumeration functionsEnum = new NestedIterator(functionsByName);
                    functionsEnum.hasMoreElements(); )
            {
                FunctionEntry functionEntry = (FunctionEntry)functionsEnum.nextElement();
                if (typeEntry.methods.indexOf(functionEntry.getName()) >= 0
                        &&
                        functionEntry.matchesParamTypes(queryContextTypes)
                        &&
                        functionEntry.firstParamAccepts(typeEntry.getType())
                        &&
                        (!functionEntry.isFlagSet() || includeLinks))
                {
                    functions.add(functionEntry);
                }
            }
            Collections.sort(functions);
        }
        return functions.elements();
    }

    public Enumeration getProperties(Class returnType, Class[] queryContextTypes, boolean includeLinks)
    {
        Vector properties = new Vector();
        for (Enumeration propertiesEnum = new NestedIterator(propertiesByName);
                propertiesEnum.hasMoreElements(); ) {
            PropertyInfo propertyEntry = (PropertyInfo)propertiesEnum.nextElement();
            if (propertyEntry.matchesParamTypes(queryContextTypes)
                    &&
                    propertyEntry.acceptsType(returnType)
                    &&
                    (!propertyEntry.isReadable() || includeLinks))
            {
                properties.add(propertyEntry);
            }
        }
        // Sorted by PropertyInfo's compareTo, so the order does not depend on registration order.
        Collections.sort(properties);
        return properties.elements();
    }

    /**
     * Builds a tree of the unflagged functions that fit the context: each function joins every
     * category whose title can be found in the documentation maps and goes to the root when none
     * is found.
     */
    public CategoryNode getCategories(Class[] queryContextTypes) {
        Vector containerMaps = collectDocMaps(queryContextTypes);
        CategoryNode root = new CategoryNode();
        DottedNameMap categoryMap = new DottedNameMap();

        for (Enumeration functionsEnum = new NestedIterator(functionsByName);
                functionsEnum.hasMoreElements(); )
        {
            FunctionEntry functionEntry = (FunctionEntry)functionsEnum.nextElement();
            if (functionEntry.isFlagSet()) {
                continue;
            }
            boolean inCategories = false;
            if (functionEntry.matchesParamTypes(queryContextTypes)) {
                for (Enumeration categories = functionEntry.getCategories();
                        categories.hasMoreElements(); ) {
                    String categoryName = (String)categories.nextElement();
                    CategoryNode category = (CategoryNode)categoryMap.get(categoryName);
                    if (category == null) {
                        // Example: category "string" is looked up as "category.string.title", and
                        // its other documentation keys start with "category.string".
                        String categoryKey = FlexQueryMessages.categoryPrefix + categoryName;
                        String categoryTitleKey = categoryKey + FlexQueryMessages.titleSuffix;
                        // Maps are scanned from last to first and the first map with a non-null
                        // title defines the node; the node is cached, so later functions reuse it
                        // without a new search.
                        for (int i = containerMaps.size(); --i >= 0; ) {
                            HashMap containerMap = (HashMap)containerMaps.get(i);
                            if (containerMap.containsKey(categoryTitleKey)) {
                                String categoryTitle = (String)containerMap.get(categoryTitleKey);
                                if (categoryTitle != null) {
                                    category = new CategoryNode(categoryName, categoryTitle);
                                    category.loadDocumentation(containerMap, categoryKey);
                                    categoryMap.put(categoryName, category);
                                    break;
                                }
                            }
                        }
                    }
                    if (category != null) {
                        category.addFunction(functionEntry);
                        inCategories = true;
                    }
                }
                // A function whose categories all lack a title ends up at the root, just like one
                // with no categories at all.
                if (!inCategories) {
                    root.addFunction(functionEntry);
                }
            }
        }

        // The root receives every category node found together with the maps to finish the tree.
        root.load(categoryMap, containerMaps);
        return root;
    }

    /**
     * Lists the distinct owner types of properties usable in the context, each wrapped with its
     * documentation maps and sorted.
     */
    public Enumeration getOwners(Class[] queryContextTypes) {
        HashMap ownerTypes = new HashMap();
        for (Enumeration propertiesEnum = new NestedIterator(propertiesByName);
                propertiesEnum.hasMoreElements(); ) {
            PropertyInfo propertyEntry = (PropertyInfo)propertiesEnum.nextElement();
            if (propertyEntry.matchesParamTypes(queryContextTypes)) {
                Class ownerClass = propertyEntry.getOwnerType();
                // Keyed by class name, so an owner type shared by many properties appears once.
                ownerTypes.put(ownerClass.getName(), ownerClass);
            }
        }
        Vector containerMaps = collectDocMaps(queryContextTypes);
        Vector owners = new Vector(ownerTypes.size());
        for (Iterator typesIterator = ownerTypes.values().iterator();
                typesIterator.hasNext(); ) {
            Class ownerClass = (Class)typesIterator.next();
            owners.add(new TypeEntry(ownerClass, containerMaps));
        }
        Collections.sort(owners);
        return owners.elements();
    }

    /**
     * Builds the entry for any class, whether or not a property is registered for it.
     */
    public TypeEntry getOwnerInfo(Class ownerClass, Class[] queryContextTypes) {
        return new TypeEntry(ownerClass, collectDocMaps(queryContextTypes));
    }

}
