/*
 * Base for the facets that the doc mappings return from getFacets. Each one is keyed by a child
 * element type name and remembers the mapping that owns it, and subclasses implement
 * children(Object) to extract child objects from a doclet object.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSMFacet;

public abstract class ElementIterator implements DSMFacet {

    private String name;
    AbstractDocElement matchesContext;

    ElementIterator(String elementName, AbstractDocElement context) {
        name = elementName;
        matchesContext = context;
    }
    public String getKeyName() {
        return name;
    }
    public String getName() {
        return null;
    }
    public Object getDefault() {
        return null;
    }
    public int getKindCode() {
        return 0;
    }
    /**
     * Delegates to getKindCode, so a subclass that overrides getKindCode changes both results.
     */
    public int getKind() {
        return getKindCode();
    }

    /**
     * The only option offered is this facet itself.
     */
    public Object[] getOptions() {
        return new Object[] { this };
    }

    public boolean isRequired() {
        return true;
    }

    abstract Object[] children(Object elm);
}
