package com.syrenix.dsm;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.IntHashMap;
import com.syrenix.ui.StringUtils;

import java.util.Iterator;

/**Element type representing the DSM Type itself.
 * All non-local types of the model are its members.
 */
public final class DsmTypeItem extends DocElementType
{    
    /**Name/global name constant.
     */   
    private static final String DSM_TYPE_NAME = "DSM Type"; 

    /**Creates instance for given model and index.
     */
    public DsmTypeItem(ElementTypeRegistry entry, int index) {        
        super(entry, index);        

        // These are set after super() so that both names are always the fixed "DSM Type".
        name = DSM_TYPE_NAME;       
        globalName = DSM_TYPE_NAME;
    }

    /**Returns "DSM Type" followed by the model's source path.
     */
    public String resolveDisplayName(boolean for_display) {
        // The flag is ignored. For example, source path /m/a.xsd gives: DSM Type "/m/a.xsd".
        return StringUtils.format("DSM Type \"%1%\"", 
                      model.getSourcePath());
    }


    public String getPrintName() {
        return getName();
    }


    /** Documentation for DSM Type item is its DSM documentation.
     */
    public String buildHtmlDoc(DocElementType owner) {
        return model.dsmContext.getDocumentationHtml();
    }


    /**Returns true if the model has any types.
     */
    public boolean hasMembers() {
        return model.getTypeCount() > 0; 
    }

    /**Iterates the types of the model.
     */
    public Iterator getMembers(boolean dummy_as_union) {
        return model.iterateTypes(dummy_as_union);
    }


    /**No member is found by name.
     */
    public DocElementType getMember(String name) {
        // Always null, even though hasMember accepts almost any type.
        return null;
    }
    

    public boolean isFixed(DocElementType owner) {
        return false;
    }
    

    /**Any type is accepted as member.
     */
    public boolean acceptsAny() {
        return true;
    }

    /**Any type except this one itself and wildcards
     * is accepted as member.
     */
    public boolean hasMember(DocElementType docRealm) {
        // A null argument throws NullPointerException.
        return docRealm != this && !docRealm.isWildcard(); 
    }

    /**Any type except this one itself and wildcards is accepted.
     */
    public boolean isDerivedFrom(DocElementType superRealm) {
        return superRealm != this && !superRealm.isWildcard();
    }

    /**No type is a base of this one.
     */
    public boolean inheritsFrom(DocElementType realm) {
        return false;
    }

    /**Collects all types of this Schema.
     */
    public void addMembersTo(IntHashMap dest) {
        // The members are the same set that collectReachable gathers.
        collectReachable(dest);
    }

    /**Collects all non-local types of the model.
     */
    public void collectReachable(IntHashMap dest) {
        Iterator it = model.getTypes().iterator();
        while (it.hasNext()) {
            DocElementType type = (DocElementType) it.next();
            // Local types are left out. Entries are keyed by index, so each type is stored once.
            if (!type.isLocal()) {
                dest.put(type.index, type); 
            }
        }
    }

    /**Returns an empty iterator.
     */
    public Iterator getAcceptedTypes(boolean hint) {
        return ArrayUtil.EMPTY_ITERATOR;
    }

    public boolean contains(DocElementType elemType) {
        return false; // NO containment
    }
    
}
