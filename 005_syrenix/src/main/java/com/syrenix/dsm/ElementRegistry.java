/*
 * Builds and indexes the element types of one DSM type. The constructor creates the root type, an
 * any-type and one Element per declared type, indexes them by global name and by name, initializes
 * them, links overriding types and aliases, and looks up the default root. The resolve methods
 * pick an Element for an ElementNode: the first candidate that matches, narrowed through
 * narrowType unless it is exact, with resolveForContext as the fallback. The static helpers turn a
 * list of types into a sorted, de-duplicated array and then into one Element or a
 * CompositeElementType. Parsing of type, reference and expression strings is delegated to resolver
 * objects built with this registry.
 */
package com.syrenix.dsm;

import com.syrenix.api.SyreNixEngine;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;
import com.syrenix.render.ElementNode;
import com.syrenix.resolver.ElementTypeResolver;
import com.syrenix.resolver.ExpressionResolver;
import com.syrenix.resolver.ExpressionResult;
import com.syrenix.resolver.ReferenceResolver;
import com.syrenix.location.LocationPathException;
import com.syrenix.resolver.ResolvedReference;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public final class ElementRegistry {
    ModelSource source;
    DSMType dsmType;
    boolean strict;
    
    /**
     * Holds every entry of typesByGlobalName at construction, root included but not anyType, in
     * HashMap iteration order; that order decides which type wins the "first match" in
     * resolveForContext and narrowType.
     */
    private Element[] elementTypes;
    private int typeCount;
    private HashMap typesByGlobalName = new HashMap();
    private HashMap typesByName = new HashMap();
    private Element defaultRoot = null;
    private RootElementType rootType;
    private DsmType anyType;
    private ElementTypeResolver elementResolver;
    private ReferenceResolver referenceResolver;
    private ExpressionResolver expressionResolver;
    /**
     * Created on the first compileQuery call and reused for every later compile.
     */
    private ExecutionContext flexQueryCache = null;
    
    /* Builds the element type registry for the DSM type of the model source */
    public ElementRegistry(ModelSource source) throws DSMException {
        this.source = source;
        this.dsmType = source.getDsmType();
        this.elementResolver = new ElementTypeResolver(this);
        this.referenceResolver = new ReferenceResolver(this);
        this.expressionResolver = new ExpressionResolver(this);
        
        // Strict mode follows whether the DSM type is nested.
        this.strict = dsmType.isNested();
        
        // Codes are assigned in sequence: root 0, any-type 1, and declared types from 2 in
        // declaration order.
        int code = 0;
        rootType = new RootElementType(this, code++, (RootElementType.Options) source.getRootOptions());
        // Only the root goes into the global-name map here; anyType is never indexed and never
        // enters elementTypes.
        typesByGlobalName.put(rootType.getGlobalName(), rootType);
        
        anyType = new DsmType(this, code++);
        
        DSMElementType[] dsmTypes = dsmType.getElementTypes();
        
        for (int i=0; i<dsmTypes.length; i++) {
            DSMElementType dsmt = dsmTypes[i];
            Element elemType = new Element(this, code++, dsmt);
            Element prev = (Element)typesByGlobalName.put(elemType.getGlobalName(), elemType);
            // A declared type whose global name is already present, including the root's, aborts
            // construction.
            if (prev != null)    
                throw invalidDefinition(StringUtils.format("Repeating Element Type global name: %1%", elemType.getGlobalName()));
        }

        // Collect elements types for bulk processing
        elementTypes = new Element[typesByGlobalName.size()];
        typeCount = 0;
        for(Iterator it = typesByGlobalName.values().iterator(); it.hasNext(); ) {
            Element t = (Element)it.next();
            elementTypes[typeCount++] = t;
        }

        // Handle #STUB
        Element stubType = (Element)typesByGlobalName.get("#CUSTOM");
        // The "#STUB" alias is added only after elementTypes is filled, so the aliased type is not
        // listed twice.
        if (stubType != null)
            typesByGlobalName.put("#STUB", stubType);   // Alias
        
        boolean containsAliases = false;
        // Initialize all element types and index them by name;
        // types with a repeated name are linked as overridden and replacement
        for(int i=0; i < typeCount; i++) {
            // initialize runs before the name is read for indexing.
            Element elemType = elementTypes[i];
            elemType.initialize();
            if (elemType.isAlias())
                containsAliases = true;    
            // Handle Duplicates and Overriders
            Object prev = typesByName.put(elemType.getName(), elemType);
            // On a repeated name the later type in elementTypes order takes the entry, unless the
            // earlier one is not local, in which case it is put back. Either way both types are
            // linked as replaced and replacement.
            if (prev != null) { // Repeating Name
                Element overridden = (Element)prev;
                if (!overridden.isLocal()) {
                    // A non-local type keeps its entry by name
                    typesByName.put(overridden.getName(), overridden);
                }
                overridden.replacement = elemType;  // Save replacement
                elemType.replaced = overridden;     // Mark the replacing type
            }
        }
        
        // Link aliases once all types are initialized
        if (containsAliases) {
            // finish runs on every type only when at least one alias exists, after every type has
            // been initialized.
            for (int i=0; i < typeCount; i++) {
                elementTypes[i].finish();
            }
        }
        
        String name = dsmType.getDefaultRootTypeName();
        if (name != null) {
            // The default root is looked up by global name; an unknown name aborts construction.
            defaultRoot = (Element)typesByGlobalName.get(name);
            if (defaultRoot == null)
                throw invalidDefinition(StringUtils.format("Unknown Default Root Element Type '%1%'", name));
        }
    }
    
    public SyreNixEngine getContext() { return source.getTemplateContext(); };

    public ModelSource getSource() { return source; }

    public DSMType getDsmType() { return dsmType; }

    public String getSourceName() { return source.getSourceName(); }

    public String getTypeName() { return source.getTypeName(); }
    
    public boolean isStrict() { return strict; }
    
    public Element getDefaultRoot() { return defaultRoot; }
    
    /**
     * Equals the length of elementTypes.
     */
    public int getTypeCount() {
        return typeCount;
    }

    public Element getElementTypeByGlobalName(String name) {
        return (name != null) ? (Element)typesByGlobalName.get(name): null;
    }
    
    public Element getElementTypeByName(String name) {
        return (name != null) ? (Element)typesByName.get(name): null;
    }

    public Element[] getElementTypes() {
        return this.elementTypes;
    }
    
    public Iterator getElementTypeIterator(boolean withRoot) {
        // A sorted copy, so the registry's own array order is not exposed.
        Vector v = new Vector(typeCount);
        for(int i=0; i < typeCount; i++) {
            Element t = elementTypes[i];
            if (t == rootType && !withRoot) continue;
            v.add(t);
        }
        Collections.sort(v, Element.BY_NAME);
        return v.iterator();
    }
    
    public Iterator getVisibleElementTypes(boolean withRoot) {
        Vector v = new Vector(typeCount);
        for(int i=0; i < typeCount; i++) {
            Element t = elementTypes[i];
            // Skip local element types from the browsing
            if (t.isLocal()) continue;
            if (t == rootType && !withRoot) continue;
            v.add(t);
        }
        Collections.sort(v, Element.BY_NAME);
        return v.iterator();
    }

    
    public Element getRootType() { return rootType; }
    public Element getAnyType() { return anyType; }
    
    public ExecutionContext createQuery(Class contextClass) {
        // Looks up a context for the DSM type's accepted classes and binds this registry to it
        // before returning.
        ExecutionContext qctx = getContext().getImageProvider().lookup(
                dsmType.getAcceptedClasses(contextClass), contextClass);
        qctx.bind(this);
        return qctx;
    }
    
    FlexQuery compileQuery(String expr) throws FlexQueryException {
        if (flexQueryCache == null) {
            flexQueryCache = createQuery(GOMContext.CLASS);
        }
        return flexQueryCache.compile(expr);
    }

    
    public Class[] getContextClasses() {
        return dsmType.getAcceptedClasses(GOMContext.CLASS);
    }
    
    /**
     * Only builds the exception, prefixed with the DSM type name; callers throw it.
     */
    DSMException invalidDefinition(String message) {
        message = StringUtils.format("Invalid DSM Type '%1%' definition:\n%2%", getTypeName(), message);
        return new DSMException(message);
    }
    
    public static Element[] normalizeTypes(Vector types, boolean asSelf) {
        // For 0 types the result is EMPTY. For 1, the type's selfArray is returned with no leaf
        // check. For 2 or more, a leaf makes the result either that leaf's selfArray (asSelf) or
        // EMPTY, and otherwise the types are sorted and duplicates are dropped.
        int count = types.size();
        switch(count) {
        case 0:
            return Element.EMPTY;

        case 1:
            return ((Element)types.firstElement()).selfArray;
        
        case 2:
            Element e0 = (Element)types.get(0);
            Element e1 = (Element)types.get(1);
            if (e0.isLeaf()) return asSelf ? e0.selfArray : Element.EMPTY;
            if (e1.isLeaf()) return asSelf ? e1.selfArray : Element.EMPTY;
            if (e0 == e1) return e0.selfArray;  // Redundant
            return e0.compareTo(e1) <= 0 ? 
                    new Element[] { e0, e1 } : new Element[] { e1, e0 };
                    
        default:
            Element[] elems = (Element[])types.toArray(new Element[count]);    
            // Sorting puts identical types next to each other, so comparing with the previous one
            // removes duplicates. For example, [B, A, B] sorts to [A, B, B] and becomes [A, B],
            // with n=2 and the array resized.
            Arrays.sort(elems);
            Element prev = null;
            int n = 0;
            for(int i=0; i<count; i++) {
                Element e = elems[i];
                if (e.isLeaf()) return asSelf ? e.selfArray : Element.EMPTY;
                if (e != prev) elems[n++] = (prev = e);
            }
            return n == count ? elems : (Element[])ArrayUtil.resize(elems, n);
        }
    }
    
    public static Element combineTypes(Element[] elems) {
        // Returns null for no types and the type itself for one; two or more become a composite
        // without normalizing.
        switch (elems.length) {
        case 0:
            return null;
        case 1:
            return elems[0];
        default:
            return new CompositeElementType(elems);
        }
    }
    
    public Element unionOf(Vector elems) {
        // An empty vector gives null. Because asSelf is false, any leaf among the types normalizes
        // to EMPTY and the result is the root type: [A, leafL] yields rootType.
        if (elems.isEmpty())
            return null;
        // Normalize list, sort,... 
        Element[] allTypes = normalizeTypes(elems, false);
        switch (allTypes.length) {
        case 0:
            return rootType;
        case 1:
            return allTypes[0];
        default:
            return new CompositeElementType(allTypes);
        }
    }
    
    private Element narrowType(ElementNode ctx, Element candidate) throws DSMException {
        // Scans all types for one narrower than candidate that matches ctx. On a hit it returns at
        // once if that type is exact, and otherwise restarts the scan from the narrower type. It
        // returns the candidate when a full scan finds nothing narrower.
        for(;;) {
            int i = 0;
            for (; i < typeCount; i++) {
                Element e = elementTypes[i];
                if ((e.isNarrowerThan(candidate)) && e.matches(ctx)) {
                    // Found a NARROWER applicable type
                    if ((candidate = e).isExact())
                        return e;
                    break; // search again from the narrower type
                }
            }
            if (i == typeCount) return candidate;
        }
    }
    
    public Element resolveFromCandidates(ElementNode ctx, Element[] candidates) throws DSMException {
        if (candidates != null) {
            int i = 0;
            // Candidates are tried in array order, null entries are skipped, and the first match
            // wins; with no match, or a null array, resolution falls back to the context alone.
            while(i < candidates.length) {
                Element candidate = candidates[i++];
                if (candidate != null && candidate.matches(ctx)) {
                    return candidate.isExact() ? candidate : narrowType(ctx, candidate);
                }
            }
        }
        return resolveForContext(ctx);
    }
    
    public Element resolveFromNames(ElementNode ctx, Vector names) throws DSMException {
        if (names != null) {
            int i = 0, length = names.size();
            while (i < length) {
                String name = (String)names.get(i++);
                // Unknown global names are skipped rather than rejected.
                Element candidate = (Element)typesByGlobalName.get(name);
                if (candidate != null && candidate.matches(ctx)) {
                    return candidate.isExact() ? candidate : (narrowType(ctx, candidate));
                }
            }
        }
        return resolveForContext(ctx);
    }
    
    public Element resolveByName(ElementNode ctx, String name) throws DSMException {
        // A null or empty name goes straight to context resolution.
        if (name != null && name.length() > 0) {
            Element candidate = (Element)typesByGlobalName.get(name);
            if (candidate != null && candidate.matches(ctx)) {
                return candidate.isExact() ? candidate : narrowType(ctx, candidate);
            }
        }
        return resolveForContext(ctx);
    }
    
    public Element resolveForContext(ElementNode ctx) throws DSMException {
        DSMElementType dsmt = ctx.getElementType();
        // A type supplied by the context is used without calling matches, and is only narrowed
        // when not exact.
        if (dsmt != null) {   // Element type given by the context
            Element candidate = (Element)dsmt.getGomType();
            return candidate.isExact() ? candidate : narrowType(ctx, candidate);
        }
        // Otherwise take the first non-alias type that fits the context
        for(int i=0; i < typeCount; i++) { 
            Element e = elementTypes[i];
            if (e.isAlias()) continue;
            if (e.matches(ctx)) 
                return e.isExact() ? e : narrowType(ctx, e);    
        }
        // The root type is returned when no non-alias type matches.
        return rootType;
    }
    
    public Element[] resolveTypesFor(String typeExpr) 
    throws LocationPathException {
        // These wrappers differ only in the start type (anyType or the given example), the
        // description passed for messages, and the containingAny flag.
        return elementResolver.resolve(anyType, typeExpr, "Element Type(s)", false); 
    }
    public Element[] resolveElementTypes(String typeExpr, String typeDesc) 
    throws LocationPathException {
        return elementResolver.resolve(anyType, typeExpr, typeDesc, false); 
    }
    public Element[] resolveTypesChecked(String typeExpr, boolean containingAny) 
    throws LocationPathException {
        return elementResolver.resolve(anyType, typeExpr, "Element Type(s)", containingAny); 
    }
    public Element[] resolveTypeExpression(Element example, String typeName) 
    throws LocationPathException {
        return elementResolver.resolve(example, typeName, "Element Type(s)", false); 
    }
    public ResolvedReference[] resolveMembers(Element type, String name)
    throws LocationPathException {
        return referenceResolver.resolve(type, name);
    }
    
    public ExpressionResult resolveExpression(String expr, boolean inStatement)
    throws LocationPathException {
        return expressionResolver.resolve(expr, inStatement);
    }    
    
    public ReferenceResolver getReferenceResolver() { return referenceResolver; }
    
    public Element[] parseElementTypes(String typenames) throws DSMException {
        // Names are split on ';' and trimmed, then looked up by global name: "A; B" yields [A, B].
        // Duplicates are kept, and an unknown name throws.
        Vector v = StringUtils.splitOnCharTrimmed(typenames, ';');
        Element[] elems = new Element[v.size()];
        for(int i=0; i<elems.length; i++) {
            String name = (String)v.get(i);
            Element elem = (Element)typesByGlobalName.get(name);
            if (elem == null)
                throw new DSMException(StringUtils.format("Unknown Element Type '%1%'", name));
            elems[i] = elem;
        }
        return elems;
    }
}
