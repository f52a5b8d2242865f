/*
 * Models a wildcard element type that puts no limit on content: it accepts every element node,
 * reports that it contains every type, and is neither fixed to nor inherits from any type.
 * Questions about which types it admits, or which type fits a given node, go to the owning
 * registry held in model. The nested descriptor class gives the public face, with the "<ANY>"
 * label, bundled help text and a match for every element.
 */
package com.syrenix.dsm;

import com.syrenix.api.dsm.AbstractDSMElementType;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.engine.FileUtils;
import com.syrenix.generator.ElementNode;

import java.util.Iterator;

public final class AnyType extends DocElementType
{
    AnyType(final ElementTypeRegistry model, final int index, final WildcardElementType info) throws DSMException
    {
        super(model, index, info);
    }

    /**
     * Only in strict mode does the wildcard link to itself under its own global name and set its
     * accept-any flag; in any other mode build leaves the inherited state as it is.
     */
    void build()
    {
        if (model.strictMode)
        {
            childLinks.put(getGlobalName(), new TypeReference(this));
            members = self;
            acceptsAny = true;
        }
    }

    public boolean isWildcard() { return true; }

    public Iterator getAcceptedTypes(final boolean include_extensions)
    {
        return model.iterateTypes(include_extensions);
    }

    public DocElementType collectReachable(final ElementNode node) throws DSMException
    {
        return model.findByContext(node);
    }

    public boolean isFixed(final DocElementType t) { return false; }

    public boolean inheritsFrom(final DocElementType t) { return false; }

    /**
     * Covers only itself, by identity, even though contains answers true for every type.
     */
    public boolean covers(final DocElementType type) { return type == this; }

    boolean acceptsElement(final ElementNode node) { return true; }

    public boolean contains(final DocElementType type) { return true; }

    public boolean isCyclic() { return false; }

    public static final class WildcardElementType extends AbstractDSMElementType
    {
        public String getTypeLabel() { return "<ANY>"; }

        public String getDocumentation()
        {
            return FileUtils.readResourceText(getClass(), "/com/syrenix/resources/doc/refs/wildcard_et.htm");
        }

        public boolean matchesElement(final DSMElement elt) { return true; }
    }

}
