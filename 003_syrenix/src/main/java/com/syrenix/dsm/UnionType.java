/*
 * Represents a union of element types, built from a non-empty array whose first member supplies
 * the registry, kind and label. The constructor keeps only the child links and attributes that
 * every member shares, and it falls back to kind 1 when the kinds differ. Membership and
 * element-matching questions succeed if any member succeeds, while subtype and reachability
 * questions must hold for every member. The set-collecting methods intersect the members' results
 * through collectCommon. Names and display text are cached lazily from a copy of the members
 * sorted by NAME_ORDER.
 */
package com.syrenix.dsm;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.engine.ArrayEnumeration;
import com.syrenix.ui.IntHashMap;
import com.syrenix.generator.ElementNode;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public final class UnionType extends DocElementType
{
    /**
     * Order matters: equals, getGlobalName and the backward scans in the lookup methods all depend
     * on it.
     */
    private DocElementType[] memberTypes;
    /**
     * Lazily sorted copy shared by getName, resolveDisplayName and buildHtmlDoc.
     */
    private DocElementType[] sortedMembers = null;

    UnionType(final DocElementType[] types)
    {
        // A union has no registry slot of its own, hence index -1; types must hold at least one
        // entry.
        super(types[0].model, -1);
        memberTypes = types;
        DocElementType type0 = types[0];
        kind = type0.kind;
        label = type0.label;
        if (label != null) label = label.trim();

        int i;

        // members of different kinds make the union fall back to kind 1
        if (kind != 1)
        {
            // check the kind
            i = types.length;
            // Scans from the last member down. A mismatch at any index j >= 1 breaks with i == j >
            // 0, while a full match ends at i == 0; for kinds [2, 2, 3] the scan stops at i == 2,
            // so the union becomes kind 1 with no label.
            do {
                DocElementType type = types[--i];
                if (kind != type.kind) break;
            } while (i > 0);
            if (i > 0)
            {
                kind = 1;
                label = null;
            }
        }

        // build the list of common members

        HashMap containers = null;
        outer:
        for (final TypeReference tm : (Collection<TypeReference>) type0.childLinks.values())
        {
            DocElementType container = tm.owner;
            String effectiveName = container.getName();
            int flags = tm.flags;
            // Checks members 1..n-1 only, since the link being tested came from member 0.
            for (i = types.length; --i > 0;)
            {
                TypeReference ref = (TypeReference) types[i].childLinks.get(effectiveName);
                // A link is shared only if every member has one under the same name pointing to
                // the very same owner object; the flags of all matches are OR-ed together.
                if (ref == null || ref.owner != container) continue outer;
                flags |= ref.flags;
            }
            TypeReference ce = new TypeReference(container, flags);
            childLinks.put(effectiveName, ce);
            // build actual members
            if ((flags & 2) == 0)
            {
                if (containers == null) containers = new HashMap();
                containers.put(effectiveName, ce.owner);
            }
            if (container.isWildcard()) acceptsAny = true;
        }
        // When no link qualifies, members keeps its inherited value.
        if (containers != null)
        {
            members = new DocElementType[containers.size()];
            i = 0;
            for (final Iterator it = containers.values().iterator(); it.hasNext();)
            {
                members[i++] = (DocElementType) it.next();
            }
        }

        // build the list of common attributes

        outer:
        for (final Iterator it = type0.attributes.iterator(); it.hasNext();)
        {
            ElementAttribute p = (ElementAttribute) it.next();
            String key = p.getName();
            for (i = types.length; --i > 0;)
            {
                // An attribute is kept only when every other member has an attribute of that name
                // that equals it.
                if (!p.equals(types[i].getAttribute(key)))
                    continue outer;
            }
            attributes.add(p);
        }
    }

    public boolean equals(final Object obj)
    {
        // Compares member arrays element by element, so the same types in another order are not
        // equal.
        return obj instanceof UnionType && Arrays.equals(((UnionType) obj).memberTypes, memberTypes);
    }

    public boolean isUnion() { return true; }

    public DocElementType[] getMembers() { return memberTypes; }

    public boolean containsMember(final DocElementType type)
    {
        int i = memberTypes.length;
        while (--i >= 0)
        {
            if (memberTypes[i] == type) return true;
        }
        return false;
    }

    public DocElementType getMemberByName(final String type_name)
    {
        int i = memberTypes.length;
        while (--i >= 0)
        {
            DocElementType type = memberTypes[i];
            // With duplicate names, the match with the highest index wins because the scan runs
            // backward.
            if (type.name.equals(type_name)) return type;
        }
        return null;
    }

    public Enumeration sortedMembersEnumeration()
    {
        DocElementType[] sorted = memberTypes.clone();
        // Sorts a fresh copy on each call, leaving memberTypes in declaration order.
        Arrays.sort(sorted, NAME_ORDER);
        return new ArrayEnumeration(sorted);
    }

    public Enumeration globalNamesEnumeration()
    {
        String[] names = new String[memberTypes.length];
        int i = memberTypes.length;
        while (--i >= 0) names[i] = memberTypes[i].getGlobalName();
        return new ArrayEnumeration(names);
    }

    public String getName()
    {
        if (name == null)
        {
            // Names are joined in sorted order, so members "b" and "a" give "(a|b)" whatever order
            // they were declared in.
            if (sortedMembers == null)
            {
                sortedMembers = memberTypes.clone();
                Arrays.sort(sortedMembers, NAME_ORDER);
            }
            StringBuffer sb = new StringBuffer();
            sb.append('(');
            for (int i = 0; i < sortedMembers.length; i++)
            {
                if (i > 0) sb.append('|');
                sb.append(sortedMembers[i].getName());
            }
            sb.append(')');
            name = sb.toString();
        }
        return name;
    }

    public String getGlobalName()
    {
        if (globalName == null)
        {
            StringBuffer sb = new StringBuffer();
            sb.append('(');
            // Unlike getName, this keeps declaration order and uses " | " as the separator.
            for (int i = 0; i < memberTypes.length; i++)
            {
                if (i > 0) sb.append(" | ");
                sb.append(memberTypes[i].getGlobalName());
            }
            sb.append(')');
            globalName = sb.toString();
        }
        return globalName;
    }

    public String resolveDisplayName(final boolean html)
    {
        if (sortedMembers == null)
        {
            sortedMembers = memberTypes.clone();
            Arrays.sort(sortedMembers, NAME_ORDER);
        }
        StringBuffer sb = new StringBuffer();
        String ors = (html ? "  |  " : " | ");
        for (int i = 0; i < sortedMembers.length; i++)
        {
            if (i > 0) sb.append(ors);
            sb.append(sortedMembers[i].resolveDisplayName(html));
        }
        return sb.toString();
    }

    public String getPrintName()
    {
        return getName();
    }

    public String buildHtmlDoc(final DocElementType relative_to)
    {
        if (sortedMembers == null)
        {
            sortedMembers = memberTypes.clone();
            Arrays.sort(sortedMembers, NAME_ORDER);
        }
        StringBuffer sb = new StringBuffer();
        // relative_to is not used; both the union header and each member's entry are built with
        // null.
        sb.append(super.buildHtmlDoc(null));
        sb.append("<p><b><u>Member Types</u>:</b><br>");
        for (int i = 0; i < sortedMembers.length; i++)
        {
            sb.append("&nbsp;");
            sb.append(sortedMembers[i].buildHtmlDoc(null));
        }
        return sb.toString();
    }

    boolean acceptsElement(final ElementNode node) throws DSMException
    {
        for (int i = memberTypes.length; --i >= 0;)
        {
            if (memberTypes[i].acceptsElement(node)) return true;
        }
        return false;
    }

    /**
     * Returns the member that accepts the node, trying members from the last one back, so a later
     * member wins over an earlier one; null when none accepts it.
     */
    public DocElementType collectReachable(final ElementNode node) throws DSMException
    {
        int i = memberTypes.length;
        while (--i >= 0)
        {
            DocElementType t = memberTypes[i];
            if (t.acceptsElement(node)) return t;
        }
        return null;
    }

    public String getSmallIconName() { return null; }
    public String getBigIconName() { return null; }

    // logical properties

    public boolean isCyclic() { return false; }

    public boolean contains(final DocElementType type)
    {
        for (int i = memberTypes.length; --i >= 0;)
        {
            if (memberTypes[i].contains(type)) return true;
        }
        return false;
    }

    public Iterator getAcceptedTypes(final boolean include_extensions)
    {
        // Merges each member and everything it accepts, keyed by registry index so repeats
        // collapse, then sorts by NAME_ORDER.
        IntHashMap result = new IntHashMap();
        for (int i = memberTypes.length; --i >= 0;)
        {
            DocElementType et = memberTypes[i];
            result.put(et.index, et);
            for (final Iterator it = et.getAcceptedTypes(include_extensions); it.hasNext();)
            {
                DocElementType et2 = (DocElementType) it.next();
                result.put(et2.index, et2);
            }
        }
        Vector e = new Vector(result.values());
        Collections.sort(e, NAME_ORDER);
        return e.iterator();
    }

    public boolean covers(final DocElementType type)
    {
        for (int i = memberTypes.length; --i >= 0;)
        {
            // The union covers a type only if every member covers it.
            if (!memberTypes[i].covers(type)) return false;
        }
        return true;
    }

    /**
     * Asks the reverse question: whether the given type covers at least one member.
     */
    public boolean anyMemberAssignableTo(final DocElementType type)
    {
        for (int i = memberTypes.length; --i >= 0;)
        {
            if (type.covers(memberTypes[i])) return true;
        }
        return false;
    }

    public boolean addMemberTo(final Vector result, final String member_key)
    {
        // A child link common to all members is answered directly with its owner.
        TypeReference cm = (TypeReference) childLinks.get(member_key);
        if (cm != null)
        {
            result.add(cm.owner);
            return true;
        }
        DocElementType member;
        int old_size = result.size();
        for (int i = memberTypes.length; --i >= 0;)
        {
            member = memberTypes[i].getMember(member_key);
            if (member != null)
            {
                result.add(member);
                // Member types are collected from the last one back, and collection stops at the
                // first leaf found; the result says whether anything was added.
                if (member.isLeaf()) break;
            }
        }
        return result.size() > old_size;
    }

    boolean searchMember(final Vector result, final String member_key, final IntHashMap visited)
    {
        for (int i = memberTypes.length; --i >= 0;)
        {
            DocElementType member = memberTypes[i];
            // Each member is marked visited before the search goes into it, which stops cycles
            // through the same index.
            if (visited.containsKey(member.index)) continue;
            visited.put(member.index, member);
            if (member.searchMember(result, member_key, visited)) return true;
        }
        return false;
    }

    public boolean isDerivedFrom(final DocElementType type)
    {
        for (int i = memberTypes.length; --i >= 0;)
        {
            // These predicates hold only when every member satisfies them; the first failure
            // answers false.
            if (!memberTypes[i].isDerivedFrom(type)) return false;
        }
        return true;
    }

    public boolean acceptsType(final DocElementType type)
    {
        for (int i = memberTypes.length; --i >= 0;)
        {
            if (!memberTypes[i].acceptsType(type)) return false;
        }
        return true;
    }

    public boolean intersects(final IntHashMap types, final boolean include_parents)
    {
        for (int i = memberTypes.length; --i >= 0;)
        {
            if (!memberTypes[i].intersects(types, include_parents)) return false;
        }
        return true;
    }

    public boolean reachesAny(final DocElementType[] types, final IntHashMap visited)
    {
        for (int i = memberTypes.length; --i >= 0;)
        {
            if (!memberTypes[i].reachesAny(types, visited)) return false;
        }
        return true;
    }


    /**
     * Intersects the per-member maps. It walks the smallest one and keeps each type whose index is
     * present in every other map; for {1,2,3} and {2,3,4} it adds 2 and 3 to that.
     */
    private void collectCommon(final IntHashMap that, final IntHashMap[] items, final IntHashMap smallest)
    {
        outer:
        for (final DocElementType type : (Collection<DocElementType>) smallest.values())
        {
            for (int i = memberTypes.length; --i >= 0;)
            {
                IntHashMap ce = items[i];
                if (ce != smallest && !ce.containsKey(type.index)) continue outer;
            }
            that.put(type.index, type);
        }
    }


    public void fillDescendants(final IntHashMap result, final boolean acceptsElement)
    {
        IntHashMap[] buffers = new IntHashMap[memberTypes.length];
        IntHashMap smallest = null;
        for (int i = memberTypes.length; --i >= 0;)
        {
            IntHashMap subset = buffers[i] = new IntHashMap();
            memberTypes[i].fillDescendants(subset, acceptsElement);
            // Remembers the smallest set so the intersection walks as few entries as possible.
            if (smallest == null || smallest.size() > subset.size())
                smallest = subset;
        }
        collectCommon(result, buffers, smallest);
    }


    public void collectReachable(final IntHashMap result)
    {
        IntHashMap[] buffers = new IntHashMap[memberTypes.length];
        IntHashMap smallest = null;
        for (int i = memberTypes.length; --i >= 0;)
        {
            IntHashMap bucket = buffers[i] = new IntHashMap();
            memberTypes[i].collectReachable(bucket);
            if (smallest == null || smallest.size() > bucket.size())
                smallest = bucket;
        }
        collectCommon(result, buffers, smallest);
    }


    public void collectReachableSets(final IntHashMap result)
    {
        IntHashMap[] buffers = new IntHashMap[memberTypes.length];
        IntHashMap smallest = null;
        for (int i = memberTypes.length; --i >= 0;)
        {
            // Uses each member's own reachable set as is; collectCommon only reads the sets and
            // writes into result.
            IntHashMap s = buffers[i] = memberTypes[i].getReachableSet();
            if (smallest == null || smallest.size() > s.size())
                smallest = s;
        }
        collectCommon(result, buffers, smallest);
    }

}
