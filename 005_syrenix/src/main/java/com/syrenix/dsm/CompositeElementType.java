/*
 * Represents a union of several element types as one Element. The constructor keeps only what
 * every member type shares: the value type and formula, the direct members that map to the same
 * Element in all of them (with their flags OR-ed together), and the virtual members that compare
 * equal. Matching, resolution and overlap queries succeed if any member succeeds, while implies,
 * covers and the check methods need every member to succeed. Type collection builds one set per
 * member and intersects them. Display names are built lazily from a name-sorted copy cached in
 * sortedMembers, while members keeps the order it was given in.
 */
package com.syrenix.dsm;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.ui.ArrayEnumeration;
import com.syrenix.ui.IntHashMap;
import com.syrenix.render.ElementNode;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public final class CompositeElementType extends Element {
    /**
     * The member types in the order passed to the constructor; equals compares this array position
     * by position, so the same types in another order are not equal.
     */
    private Element[] members;
    /**
     * A name-sorted copy built on first use by getName, describe or getDocumentation and then
     * shared by all three.
     */
    private Element[] sortedMembers = null;
    
    CompositeElementType(Element[] allTypes) {
        // The registry comes from the first member, and the key is -1 because no type code is
        // assigned.
        super(allTypes[0].registry, -1);    // Composite types have no type code
        // ASSERT: length > 1
        this.members = allTypes;
        Element firstType = allTypes[0];
        this.valueType = firstType.valueType;
        this.formula = firstType.formula;
        if (this.formula != null) 
            this.formula = this.formula.trim();
        
        // The value type is kept only if every member has the same one. The loop walks from the
        // last index down to 1 and breaks on a mismatch, so i stays above 0. For example, value
        // types 3, 3, 5 stop at i=2, which falls back to value type 1 and drops the formula.
        if (valueType != 1) {
            // Check if same for all types
            int i = allTypes.length;
            while(--i > 0) {
                Element type = allTypes[i];
                if (valueType != type.valueType) 
                    break;
            }
            if (i > 0) {
                valueType = 1;   // Common!
                formula = null;
            }
        }
        
        // Process members    
        HashMap collapsedByName = null;
        // Walks the first type's direct members. A name survives only if every other member type
        // maps it to the very same Element instance, and the flags of all entries are OR-ed. For
        // example, flags 0 and 2 combine to 2, which keeps the entry out of memberTypes.
        for (Iterator it = firstType.membersByName.values().iterator(); it.hasNext(); ) {
            MemberEntry entry = (MemberEntry)it.next();
            Element type = entry.element;
            String name = type.getName();
            
            // Find all children by the same name in the fellow types. Must be EXACTLY the same or discarded!
            int flags = entry.flags;
            int i = allTypes.length;
            while(--i > 0) {  // First already accumulated so skips!
                Element fellow = allTypes[i];
                MemberEntry fellowEntry = (MemberEntry)fellow.membersByName.get(name);
                if (fellowEntry == null || fellowEntry.element != type)
                    break; // Missing or of another type
                flags |= fellowEntry.flags;
            }
            if (i > 0) {
                continue;    // Not common to all member types
            }
            MemberEntry newEntry  = new MemberEntry(type, flags);
            membersByName.put(name, newEntry);  
            // Only entries whose combined flags lack bit 2 are collected for memberTypes.
            if ((flags & 2) == 0) {
                if (collapsedByName == null) collapsedByName = new HashMap();
                collapsedByName.put(name, newEntry.element);    
            }
            // Detect if has any leaves.
            if (type.isLeaf())
                hasLeaves = true;
        }
        
        // memberTypes follows HashMap iteration order and is left untouched when no entry
        // qualified.
        if (collapsedByName != null) {
            this.memberTypes = new Element[collapsedByName.size()];
            int i = 0;
            for(Iterator it = collapsedByName.values().iterator(); it.hasNext(); ) {
                Element mt = (Element)it.next();
                memberTypes[i++] = mt;
            }    
        }
        
        // Keep only the virtual members equal in all member types
        for (Iterator it = firstType.memberSet.iterator(); it.hasNext(); ) {
            Member mem = (Member)it.next();
            String name = mem.getName();
            
            int i = allTypes.length;
            while(--i > 0) { // First already accumulated so skips!
                Element fellow = allTypes[i];
                Member fellowMem = fellow.getMember(name);
                if (!mem.equals(fellowMem))
                    break;
            }
            if (i > 0) {
                continue;    // Not common to all member types
            }
            memberSet.add(mem);
        }
    }
    
    @Override
    public boolean equals(Object o) {
        return o instanceof CompositeElementType &&
            Arrays.equals(((CompositeElementType)o).members, this.members);
    }
    
    @Override
    public boolean isComposite() { 
        return true;
    }

    public Element[] getMembers() { 
        return members;
    }
    
    /**
     * Compares by identity, not by equals.
     */
    public boolean containsMember(Element e) {
        for (int i = members.length; --i >= 0; ) {
            if (members[i] == e) return true;
        }
        return false;
    }

    /**
     * Scans from the end, so if two members share a name the later one in the array is returned;
     * null if none match.
     */
    public Element getMemberByName(String name) {
        for (int i = members.length; --i >= 0; ) {
            Element t = members[i];
            if (t.name.equals(name)) return t;
        }
        return null;
    }
    
    public Enumeration getMemberEnumeration() {
        // This enumerates a name-sorted copy, so members keeps its order.
        Element[] sorted = members.clone();
        Arrays.sort(sorted, BY_NAME);
        return new ArrayEnumeration(sorted);
    }

    /**
     * Unlike getMemberEnumeration, this keeps the members' own order.
     */
    public Enumeration getMemberGlobalNames() {
        String[] arr = new String[members.length];
        for (int i = members.length; --i >= 0; ) {
            arr[i] = members[i].getGlobalName();
        }
        return new ArrayEnumeration(arr);
    }

    @Override
    public String getName() { 
        // Built once and cached in name, from the sorted copy: members Zed and Alpha give
        // "(Alpha|Zed)" whatever their array order.
        if (name == null) {
            if (sortedMembers == null) {
                sortedMembers = members.clone();
                Arrays.sort(sortedMembers, BY_NAME);
            }
            StringBuffer sb = new StringBuffer();
            sb.append('(');
            for (int i=0; i < sortedMembers.length; i++) {
                if (i > 0)
                    sb.append('|');
                sb.append(sortedMembers[i].getName());
            }
            sb.append(')');
            name = sb.toString();
        }
        return name; 
    }

    @Override
    public String getGlobalName() {
        // Uses the unsorted members with " | " as separator, so unlike getName the result depends
        // on construction order.
        if (globalName == null) {
            StringBuffer sb = new StringBuffer();
            sb.append('(');
            for (int i=0; i < members.length; i++) {
                if (i > 0)
                    sb.append(" | ");
                sb.append(members[i].getGlobalName());
            }
            sb.append(')');
            globalName = sb.toString();
        }
        return globalName;
    }

    @Override
    public String describe(boolean html) {
        // Not cached; html only changes the separator width between the members' descriptions.
        if ( sortedMembers == null) {    
            sortedMembers = members.clone();
            Arrays.sort(sortedMembers, BY_NAME);
        }
        StringBuffer sb = new StringBuffer();
        String sep = html ? "  |  " : " | ";
        for (int i=0; i < sortedMembers.length; i++) {
            if (i > 0)
                sb.append(sep);
            sb.append(sortedMembers[i].describe(html));
        }
        return sb.toString();
    }

    @Override
    public String getPrintName() {
        return getName();
    }

    @Override
    public String getDocumentation(Element inc, Element exc) {
        if (sortedMembers == null) {
            sortedMembers = members.clone();
            Arrays.sort(sortedMembers, BY_NAME);
        }
        
        StringBuffer sb = new StringBuffer();
        // inc and exc are ignored here and in the calls below: the base documentation comes first,
        // then each member's documentation in name order.
        sb.append(super.getDocumentation((Element)null, (Element)null));
        sb.append("<p><b><u>Member Types</u>:</b><br>");
        for (int i=0; i < sortedMembers.length; i++) {
            sb.append("&nbsp;");
            sb.append(sortedMembers[i].getDocumentation((Element)null, (Element)null));
        }
        return sb.toString();
    }

    @Override
    boolean matches(ElementNode ctx) throws DSMException {
        // True as soon as any member matches the context.
        for (int i=members.length; --i >= 0; ) {
            Element t = members[i];
            if (t.matches(ctx))
                return true;
        }
        return false;
    }


    @Override
    public Element resolveFor(ElementNode ctx) throws DSMException {
        // Scans from the end, so when several members match, the one latest in the array is
        // returned; null when none match.
        for (int i=members.length; --i >= 0; ) {
            Element t = members[i];
            if (t.matches(ctx))
                return t;
        }
        return null;
    }

    @Override
    public String getSmallIconName() {
        return null;
    }

    @Override
    public String getBigIconName() {
        return null;
    }

    @Override
    public boolean isConcrete() {
        return false;
    }

    @Override
    public boolean overlaps(Element e) {
        // Overlaps if any single member overlaps e.
        for (int i = members.length; --i >= 0; ) {
            Element me = members[i];
            if (me.overlaps(e)) return true;
        }
        return false;
    }

    @Override
    public Iterator getAllDescendants(boolean smart) {
        // Keyed by each type's key so a type reached through several members appears once; the
        // members themselves are included along with their descendants.
        IntHashMap descendants = new IntHashMap();
        
        for (int i=members.length; --i >= 0; ) {
            Element t = members[i];
            descendants.put(t.key, t);
            for(Iterator it = t.getAllDescendants(smart); it.hasNext(); ) {
                Element desc = (Element)it.next();
                descendants.put(desc.key, desc);
            }
        }
        
        Vector v = new Vector(descendants.values());
        // Sorted by name before iterating, so the result does not depend on member order.
        Collections.sort(v, BY_NAME); // No duplicates !
        return v.iterator();
    }

    @Override
    public boolean implies(Element t) {
        // Implies t only if every member implies it; stops at the first member that does not.
        for (int i = members.length; --i >= 0; ) {
            Element me = members[i];
            if (!me.implies(t)) return false;
        }
        return true;
    }

    /**
     * True if t implies at least one member, the reverse direction of implies.
     */
    public boolean isSubtypeOfAny(Element t) {
        for (int i = members.length; --i >= 0; ) {
            Element me = members[i];
            if (t.implies(me)) return true;
        }
        return false;
    }
    
    @Override
    public boolean collectByName(Vector result, String name) {
        // A common direct member is used alone
        MemberEntry entry = (MemberEntry)membersByName.get(name);
        if (entry != null) {
            // Uses direct member
            result.add(entry.element);  
            return true;
        }
        // start lets the result report only additions made here, not entries already present in
        // result.
        int start = result.size();
        // Otherwise each member type resolves the name as if it were the only one
        for (int i = members.length; --i >= 0; ) {
            Element holder = members[i];
            Element memberType = holder.findNested(name);
            if (memberType == null)
                continue;
            result.add(memberType);
            // Scanning stops after the first terminal type found; types found earlier in the scan
            // stay in result.
            if (memberType.isTerminal())
                break;    // Shortcut         
        }
        return result.size() > start;
    }
    
    /** @see Element.collectRecursive() */        
    @Override
    boolean collectRecursive(Vector result, String name, IntHashMap recurseChecks) {
        // For each member does a member resolution by name as if it were the only member.
        for (int i = members.length; --i >= 0; ) {
            Element holder = members[i];
            // recurseChecks is shared across the whole recursive walk, so a member type already
            // visited through another path is skipped instead of revisited.
            if (recurseChecks.containsKey(holder.key)) 
                continue;           // Already checked.
            recurseChecks.put(holder.key, holder);
            // Stops at the first member that reports success; members later in the scan are not
            // consulted.
            if (holder.collectRecursive(result, name, recurseChecks))
                return true;
        }
        return false;
    }

    @Override
    public boolean covers(Element childType) {
        // Covers childType only if every member does.
        for (int i = members.length; --i >= 0; ) {
            Element me = members[i];
            if (!me.covers(childType))
                return false;
        }
        return true;
    }

    @Override
    public boolean isCovered(Element parentType) {
        // Covered only if every member is covered by parentType.
        for (int i = members.length; --i >= 0; ) {
            Element me = members[i];
            if (!me.isCovered(parentType))
                return false;
        }
        return true;
    }

    @Override
    public boolean checkAll(IntHashMap checkedRecursives, boolean recursive) {
        // Fails at the first member whose check fails; checkedRecursives is passed through so
        // members share it.
        for (int i = members.length; --i >= 0; ) {
            Element me = members[i];
            if (!me.checkAll(checkedRecursives, recursive))
                return false;
        }
        return true;
    }

    @Override
    public boolean checkAllWith(Element[] side, IntHashMap checks) {
        // Same all-members rule as checkAll, with side and checks passed unchanged to each member.
        for (int i = members.length; --i >= 0; ) {
            Element me = members[i];
            if (!me.checkAllWith(side, checks))
                return false;
        }
        return true;
    }

    /**
     * Adds an element to descendants only if its key appears in every per-member set. The loop
     * breaks with i >= 0 on the first set lacking the key, so i < 0 means all sets have it. For
     * sets of sizes 3, 5 and 8, only the 3 entries of the smallest are tested.
     */
    private void intersectContexts(IntHashMap descendants, IntHashMap[] contexts, IntHashMap smallest) {
        // Iterates the smallest set, checking each entry against all other sets
        for(Iterator it=smallest.values().iterator(); it.hasNext(); ) {
            Element e = (Element)it.next();
            int i = members.length;
            while(--i >= 0) {
                IntHashMap ctx = contexts[i];
                if (ctx != smallest && !ctx.containsKey(e.key))
                    break;
            } 
            if (i < 0) descendants.put(e.key, e);
        }
    }
    
    @Override
    public void collectTypesWithFlag(IntHashMap descendants, boolean containhing) {
        // Each member fills its own fresh map, and the smallest map is tracked so the intersection
        // iterates the fewest entries. On equal sizes the map found first, which is the one with
        // the higher index, is kept.
        IntHashMap[] contexts = new IntHashMap[members.length];
        IntHashMap smallest = null;
        for (int i = contexts.length; --i >= 0; ) {
            IntHashMap ctx = new IntHashMap();
            contexts[i] = ctx;
            members[i].collectTypesWithFlag(ctx, containhing);
            if (smallest != null && smallest.size() <= ctx.size())
                continue;
            smallest = ctx; // NEW Smallest
        }
        // INTERSECT ELEMENTS!
        intersectContexts(descendants, contexts, smallest);
    }

    @Override
    public void collectTypes(IntHashMap descendants) {
        IntHashMap[] contexts = new IntHashMap[members.length];
        IntHashMap smallest = null;
        for (int i = contexts.length; --i >= 0; ) {
            IntHashMap ctx = new IntHashMap();
            contexts[i] = ctx;
            members[i].collectTypes(ctx);
            if (smallest != null && smallest.size() <= ctx.size())
                continue;
            smallest = ctx; // NEW Smallest
        }
        // INTERSECT ELEMENTS!
        intersectContexts(descendants, contexts, smallest);
    }

    public void collectCurrent(IntHashMap descendants) {
        // Same intersection as collectTypes, but it uses each member's currentTypes map directly
        // instead of filling a fresh one.
        IntHashMap[] contexts = new IntHashMap[members.length];
        IntHashMap smallest = null;
        for (int i = contexts.length; --i >= 0; ) {
            IntHashMap ctx = members[i].currentTypes();
            contexts[i] = ctx;
            if (smallest != null && smallest.size() <= ctx.size())
                continue;
            smallest = ctx; // NEW Smallest
        }
        // INTERSECT ELEMENTS!
        intersectContexts(descendants, contexts, smallest);
    }
}
