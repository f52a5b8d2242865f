/*
 * Models the DSM type itself as a pseudo element type labelled "DSM Type". It contains and reaches
 * every other type that is not pseudo, accepts any child, and has no members, subtypes or base
 * types. Its closure is the registry's list of non-local types.
 */
package com.syrenix.dsmtype;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.IntHashMap;
import com.syrenix.ui.StringUtils;

import java.util.Iterator;

public final class DsmTypeElement extends ElementType
{
    private static final String DSM_TYPE_LABEL = "DSM Type";
    
    public DsmTypeElement(TypeRegistry context, int globalCount) {
        super(context, globalCount);
		elementName = DSM_TYPE_LABEL;
		globalName = DSM_TYPE_LABEL;
    }
    
    /**
     * Ignores isFull and always names the registry's source path.
     */
    public String getLabel(boolean isFull)
    {	return StringUtils.format("DSM Type \"%1%\"", registry.getSourcePath());
    }
	
    public String getPrintName()
    {	return getName();
    }

	public String buildDocumentation(ElementType context, ElementType entry)
	{   
	    return registry.owner.getHtmlSummary();
	}
	
	public boolean hasContained()
	{	return registry.getTypeCount() > 0;
	}
	
	public Iterator iterateInherited(boolean all)
	{	return registry.getTypeIterator(all);
	}
	
	public ElementType getMember(String ngName)
	{	return null;
	}

	public boolean isFixedChild(ElementType testType)
	{	return false;
	}

	public boolean acceptsAny()
	{	return true;
	}
	
    /**
     * Any other type counts as a member unless it is pseudo; the element never contains itself.
     */
    public boolean hasMember(ElementType type)
    {   return type != this && !type.isPseudo();
    }

	public boolean reachesType(ElementType type)
	{	return type != this && !type.isPseudo();
	}

	public boolean isDerivedFrom(ElementType type) {
		return false;
	}

	public void fillAllChildren(IntHashMap map)
	{   collectClosure(map);
	}
	
	/**
	 * Local types are left out, and each other type is keyed by its index.
	 */
	public void collectClosure(IntHashMap map)
	{	for (ElementType t : registry.getTypes()) {
			if (!t.isLocal())
				map.put(t.index, t);
		}
	}
	
	public Iterator getSubtypes(boolean all)
	{	return ArrayUtil.EMPTY_ITERATOR;
	}
	
	public boolean covers(ElementType type)
	{   return false;
	}
}
