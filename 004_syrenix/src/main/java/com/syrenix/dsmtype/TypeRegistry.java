/*
 * Builds and holds every element type of one DSM type and answers type lookups for it. The
 * constructor creates a wildcard root, a local root and one ElementType per DSM element type. It
 * indexes them by global name and by plain name and resolves their members, with a second rebuild
 * pass when any type has base types. The findType family maps an element node to the most derived
 * matching type through the shared refineType descent. Names and step expressions are turned into
 * type arrays by parsers that get this registry. Static helpers fold type vectors into sorted,
 * duplicate-free arrays or union types, and formula compilation reuses one lazily created query
 * context.
 */
package com.syrenix.dsmtype;

import com.syrenix.api.SyreNixEngine;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.location.LocationPath;
import com.syrenix.location.LocationPathException;
import com.syrenix.location.LocationPathParser;
import com.syrenix.location.LocationRule;
import com.syrenix.location.LocationRuleParser;
import com.syrenix.location.StepParser;
import com.syrenix.render.ElementNode;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public final class TypeRegistry {

    ElementDefinition owner;
    DSMType dsmType;
    boolean validated;
    /**
     * Holds the wildcard root and every DSM element type, in HashMap iteration order rather than
     * id order. The stub alias is added only after this array is filled, so it never appears
     * twice.
     */
    private ElementType[] allTypes;
    private int typeCount;
    /**
     * Maps global name to type and also holds the "#STUB" alias. allTypes is built from this map's
     * values.
     */
    private HashMap typesByGlobalName = new HashMap();
    /**
     * Maps plain name to one type. When names clash, a non-local earlier entry is kept, and the
     * clashing types are linked through prevSibling/nextSibling.
     */
    private HashMap typesByName = new HashMap();
    private ElementType defaultRootType = null;
    private WildcardType rootType;
    private DsmTypeElement localRootType;
    private StepParser elementResolver;
    private LocationPathParser pathResolver;
    private LocationRuleParser relationResolver;
    private ExecutionContext cachedQueryEngine = null;

    public TypeRegistry(ElementDefinition owner) throws DSMException {
        this.owner = owner;
        this.dsmType = owner.resolveDsmType();
        elementResolver = new StepParser(this);
        pathResolver = new LocationPathParser(this);
        relationResolver = new LocationRuleParser(this);
        validated = dsmType.isComplex();
        int id = 0;
        // Ids are handed out in creation order: 0 for the wildcard root, 1 for the local root,
        // then 2 onward for each DSM element type.
        rootType = new WildcardType(this, id++, (WildcardType.WildcardDescriptor)owner.getRootType());
        typesByGlobalName.put(rootType.getGlobalName(), rootType);
        // The local root is not put into typesByGlobalName, so it is absent from allTypes and from
        // name lookups. It serves only as the base for resolveElementTypes.
        localRootType = new DsmTypeElement(this, id++);
        DSMElementType myTypes[] = dsmType.getElementTypes();
        for (int i = 0; i < myTypes.length; i++) {
            ElementType newType = new ElementType(this, id++, myTypes[i]);
            // HashMap.put returns the previous mapping, so a non-null result means the global name
            // was already taken, including by the wildcard root. A definition exception is raised
            // in that case.
            if (typesByGlobalName.put(newType.getGlobalName(), newType) != null)
                throw createDefinitionException(StringUtils.format(DocConstants.repeatingGlobalNameError, newType.getGlobalName()));
        }
        allTypes = new ElementType[typesByGlobalName.size()];
        typeCount = 0;
        // Copies the map's values into the array; the loop body is empty because the copy happens
        // in the update clause.
        for (Iterator i = typesByGlobalName.values().iterator(); i.hasNext(); allTypes[typeCount++] = (ElementType)i.next())
            ;
        // the custom element type also serves as the stub type
        ElementType stubType = (ElementType)typesByGlobalName.get("#CUSTOM");
        if (stubType != null)
            typesByGlobalName.put(DocConstants.stubTypeId, stubType);
        boolean multiRoot = false;
        for (int i = 0; i < typeCount; i++) {
            ElementType curType = allTypes[i];
            // Members are resolved for each type in turn before any plain-name indexing, and the
            // multiRoot flag records whether any type has base types.
            curType.resolveMembers();
            if (curType.hasBaseTypes())
                multiRoot = true;
            ElementType sameType = (ElementType)typesByName.put(curType.getName(), curType);
            if (sameType != null) {
                // put has already replaced the earlier entry, so a non-local earlier type is
                // written back and keeps the name. A local earlier type stays replaced by the
                // newer one.
                if (!sameType.isLocal())
                    typesByName.put(sameType.getName(), sameType);
                sameType.prevSibling = curType;
                curType.nextSibling = sameType;
            }
        }

        // The second pass runs only after every type has had resolveMembers. It is skipped
        // entirely when no type has base types.
        if (multiRoot)
            for (int i = 0; i < typeCount; i++)
                allTypes[i].rebuildMembers();

        // The default root name is optional. When given, it must be a registered global name, and
        // "#STUB" counts, or construction fails.
        String defaultRootId = dsmType.getRootTypeName();
        if (defaultRootId != null) {
            defaultRootType = (ElementType)typesByGlobalName.get(defaultRootId);
            if (defaultRootType == null)
                throw createDefinitionException(StringUtils.format(DocConstants.unknownDefaultRootError, defaultRootId));
        }
    }

    // Properties
    public SyreNixEngine getApiContext() {
        return owner.getEngine();
    }

    public ElementDefinition getConfig() {
        return owner;
    }

    public DSMType getDsmType() {
        return dsmType;
    }

    public String getSourceName() {
        return owner.getSourceName();
    }

    /**
     * Returns the owner's source content, which createDefinitionException places in the %1% slot
     * of the invalid-definition message.
     */
    public String getSourcePath() {
        return owner.getSourceContent();
    }

    public boolean isValidated() {
        return validated;
    }

    public ElementType getDefaultRootType() {
        return defaultRootType;
    }

    public int getTypeCount() {
        return typeCount;
    }

    // Type list methods
    public ElementType getTypeByGlobalName(String globalName) {
        return globalName != null ? (ElementType)typesByGlobalName.get(globalName) : null;
    }

    public ElementType getTypeByName(String name) {
        return name != null ? (ElementType)typesByName.get(name) : null;
    }

    public ElementType[] getTypes() {
        // Returns the internal array itself, not a copy.
        return allTypes;
    }

    public Iterator getTypeIterator(boolean includeRoot) {
        // Works on a fresh vector sorted with DISPLAY_ORDER, so the internal array keeps its
        // order. The wildcard root is included only when includeRoot is set.
        Vector tmp = new Vector(typeCount);
        for (int i = 0; i < typeCount; i++) {
            ElementType curType = allTypes[i];
            if (curType != rootType || includeRoot)
                tmp.add(curType);
        }

        Collections.sort(tmp, ElementType.DISPLAY_ORDER);
        return tmp.iterator();
    }

    public Iterator getVisibleTypeIterator(boolean includeRoot) {
        Vector tmp = new Vector(typeCount);
        for (int i = 0; i < typeCount; i++) {
            ElementType curType = allTypes[i];
            // Same as getTypeIterator, but local types are left out as well.
            if (!curType.isLocal() && (curType != rootType || includeRoot))
                tmp.add(curType);
        }

        Collections.sort(tmp, ElementType.DISPLAY_ORDER);
        return tmp.iterator();
    }

    public ElementType getRootType() {
        return rootType;
    }

    public ElementType getLocalRootType() {
        return localRootType;
    }

    // Helper methods
    DSMException createDefinitionException(String message) {
        // Wraps the message as %2% of the invalid-definition template, with the source as %1%.
        message = StringUtils.format(DocConstants.invalidTypeDefinitionError, getSourcePath(), message);
        return new DSMException(message);
    }

    /**
     * Folds a vector of types into an array in natural order without duplicates. If a pseudo type
     * is present, the result is that type's selfArray when tolerateNull is set, and EMPTY
     * otherwise. An empty vector gives EMPTY.
     */
    public static ElementType[] simplifyTypes(Vector types, boolean tolerateNull) {
        ElementType simpleTypes[];
        int count = types.size();
        switch (count) {
        case 0:
            return ElementType.EMPTY;

        case 1:
            // A single type is returned as is, unless it is a pseudo type and tolerateNull is unset.
            ElementType only = (ElementType)types.firstElement();
            return only.isPseudo() && !tolerateNull ? ElementType.EMPTY : only.selfArray;

        case 2:
            ElementType t0 = (ElementType)types.get(0);
            ElementType t1 = (ElementType)types.get(1);
            if (t0.isPseudo()) {
                simpleTypes = tolerateNull ? t0.selfArray : ElementType.EMPTY;
                break;
            }
            if (t1.isPseudo()) {
                simpleTypes = tolerateNull ? t1.selfArray : ElementType.EMPTY;
                break;
            }
            // Two entries of the same type collapse into that type's single-element array.
            if (t0 == t1) {
                simpleTypes = t0.selfArray;
                break;
            }
            if (t0.compareTo(t1) <= 0)
                simpleTypes = (new ElementType[] {
                    t0, t1
                });
            else
                simpleTypes = (new ElementType[] {
                    t1, t0
                });
            break;

        default:
            // Example: [B, A, B] sorts to [A, B, B]. The scan drops the repeated B, leaving cp =
            // 2, and the array is truncated to [A, B]. In this branch the pseudo type found first
            // in sorted order decides the early return.
            ElementType sorted[] = (ElementType[])types.toArray(new ElementType[count]);
            Arrays.sort(sorted);
            int cp = 0;
            ElementType prev = null;
            for (int i = 0; i < count; i++) {
                ElementType curType = sorted[i];
                if (curType.isPseudo())
                    return tolerateNull ? curType.selfArray : ElementType.EMPTY;
                if (curType != prev) {
                    prev = curType;
                    sorted[cp++] = curType;
                }
            }

            // With no duplicates the sorted array is returned without truncation.
            if (cp == count)
                simpleTypes = sorted;
            else
                simpleTypes = ArrayUtil.truncate(sorted, cp);
            break;
        }
        return simpleTypes;
    }

    /**
     * No types gives null and one type gives that type itself. Two or more are wrapped in a
     * UnionType over the array as given, without simplifying it.
     */
    public static ElementType toCompositeType(ElementType types[]) {
        switch (types.length) {
        case 1: 
            return types[0];

        case 0: 
            return null;
        }
        return new UnionType(types);
    }

    /**
     * An empty vector gives null. If simplification yields nothing because a pseudo type was
     * present, the wildcard root is returned instead. Example: [A, A] simplifies to [A], so A is
     * returned.
     */
    public ElementType combineTypeList(Vector types) {
        if (types.isEmpty())
            return null;
        ElementType simpleTypes[] = simplifyTypes(types, false);
        switch (simpleTypes.length) {
        case 0:
            return rootType;

        case 1:
            return simpleTypes[0];
        }
        return new UnionType(simpleTypes);
    }

    // Descends to the most derived matching type, restarting the scan after each step
    private ElementType refineType(ElementNode node, ElementType baseType) throws DSMException {
// Example: with chain A <- B <- C, a call with base A finds B. If B matches but is not
// inheritable, the scan restarts from index 0 with B as base and may return C. An inheritable
// match is returned at once and not refined further, and if no direct subtype matches, the current
// base is the result.
restart:
        while (true) {
            for (int i = 0; i < typeCount; i++) {
                ElementType curType = allTypes[i];
                if (curType.hasDirectBase(baseType) && curType.matchesElement(node)) {
                    if (curType.isInheritable())
                        return curType;
                    baseType = curType;
                    continue restart;
                }
            }

            return baseType;
        }
    }

    /**
     * Candidates are tried in array order, skipping nulls, and the first one that matches the node
     * wins. With a null array or no match, the method falls back to findType.
     */
    public ElementType findTypeAmong(ElementNode node, ElementType types[]) throws DSMException {
        if (types != null) {
            for (ElementType type : types) {
                if (type != null && type.matchesElement(node))
                    return type.isInheritable() ? type : refineType(node, type);
            }

        }
        return findType(node);
    }

    public ElementType findTypeAmongNames(ElementNode node, Vector typeNames) throws DSMException {
        if (typeNames != null) {
            int count = typeNames.size();
            for (int i = 0; i < count; i++) {
                String curName = (String)typeNames.get(i);
                // Names that are not registered are skipped rather than reported.
                ElementType curType = (ElementType)typesByGlobalName.get(curName);
                if (curType != null && curType.matchesElement(node))
                    return curType.isInheritable() ? curType : refineType(node, curType);
            }

        }
        return findType(node);
    }

    public ElementType findTypeByName(ElementNode node, String name) throws DSMException {
        // A null or empty name goes straight to findType.
        if (name != null && name.length() > 0) {
            ElementType curType = (ElementType)typesByGlobalName.get(name);
            if (curType != null && curType.matchesElement(node))
                return curType.isInheritable() ? curType : refineType(node, curType);
        }
        return findType(node);
    }

    public ElementType findType(ElementNode node) throws DSMException {
        // A DSM element type attached to the node is taken as the starting point without a
        // matchesElement check. Otherwise the first type without base types that matches the node
        // is refined. If no such type matches, the wildcard root is returned.
        DSMElementType attachedType = node.getDSMElementType();
        if (attachedType != null) {
            ElementType baseType = (ElementType)attachedType.getGeneratorType();
            return baseType.isInheritable() ? baseType : refineType(node, baseType);
        }
        for (int i = 0; i < typeCount; i++) {
            ElementType curType = allTypes[i];
            if (!curType.hasBaseTypes() && curType.matchesElement(node))
                return curType.isInheritable() ? curType : refineType(node, curType);
        }

        return rootType;
    }

    public ElementType[] parseTypeList(String list) throws DSMException {
        // Splits on ';' and trims each name, so "A; B" yields [A, B]. Every name must be a
        // registered global name, "#STUB" included, or a DSMException names the first unknown one.
        Vector names = StringUtils.splitOnCharTrimmed(list, ';');
        ElementType types[] = new ElementType[names.size()];
        for (int i = 0; i < types.length; i++) {
            String curName = (String)names.get(i);
            ElementType curType = (ElementType)typesByGlobalName.get(curName);
            if (curType == null)
                throw new DSMException(StringUtils.format("Unknown Element Type '%1%'", curName));
            types[i] = curType;
        }

        return types;
    }

    // Methods for parsing the LocationPaths
    public ElementType[] resolveElementTypes(String stepList, String idTitle) throws LocationPathException {
        // Step lists here are resolved relative to the local root. The overloads differ only in
        // the label used and in the strict flag.
        return elementResolver.parse(localRootType, stepList, idTitle, false);
    }

    public ElementType[] resolveElementTypes(String stepList) throws LocationPathException {
        return resolveElementTypes(stepList, "Element Type(s)");
    }

    public ElementType[] resolveElementTypes(String stepList, boolean strict) throws LocationPathException {
        return elementResolver.parse(localRootType, stepList, "Element Type(s)", strict);
    }

    /**
     * Resolves steps relative to the given type instead of the local root.
     */
    public ElementType[] resolveChildTypes(ElementType baseType, String stepList) throws LocationPathException {
        return elementResolver.parse(baseType, stepList, "Element Type(s)", false);
    }

    public LocationPath[] resolveChildren(ElementType baseType, String stepList) throws LocationPathException {
        return pathResolver.parsePaths(baseType, stepList);
    }

    public LocationRule resolveRelations(String relationList, boolean strict) throws LocationPathException {
        return relationResolver.parseRule(relationList, strict);
    }

    // Internal resources
    public LocationPathParser getChildResolver() {
        return pathResolver;
    }

    public ExecutionContext createQueryEngine(Class type) {
        // Looks up a context for the DSM classes compatible with the requested type and hands this
        // registry to it through setResult.
        ExecutionContext queryEngine = getApiContext().getImageProvider().lookup(dsmType.getCompatibleClasses(type), type);
        queryEngine.setResult(this);
        return queryEngine;
    }

    FlexQuery compileQuery(String expression) throws FlexQueryException {
        // The GOMContext.CLASS context is created on the first compile and reused for all later
        // formulas.
        if (cachedQueryEngine == null)
            cachedQueryEngine = createQueryEngine(GOMContext.CLASS);
        return cachedQueryEngine.resolve(expression);
    }

    public Class[] getDsmClasses() {
        return dsmType.getCompatibleClasses(GOMContext.CLASS);
    }

}
