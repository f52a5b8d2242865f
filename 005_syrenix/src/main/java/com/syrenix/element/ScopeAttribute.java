/*
 * Defines a loop section that walks over attributes of the current model element, chosen by a
 * scope mode. The attributes can be all enumerated ones, a listed set, a listed set plus the
 * enumerated ones, the values of one attribute, or the values of the current attribute. Listed
 * members are kept twice: valueNames holds every name read, and values holds the Members that
 * resolved against the model. isTopLevel re-resolves both lists and the single attribute, and
 * applyParams triggers it when docId is 4. readAttribute and writeAttributes map the same settings
 * to and from template text, and writeAttributes leaves out values that equal the field defaults.
 * describe builds the readable label, and ScopeSnapshot is the section body created for it.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.StringUtils;
import com.syrenix.dsm.Element;
import com.syrenix.dsm.Member;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 *  Data structure defining the loop on the specified list of attributes of the current part. 
 */
public class ScopeAttribute extends IterationSection
{
    /**
     * Scope mode from 0 to 4, matching the cases in describe and writeAttributes.
     */
    private int mode = 0;
    /**
     * Resolved Members, in the order of valueNames. Names that did not resolve are absent, so this
     * list can be shorter than valueNames.
     */
    private Vector values = new Vector();      // enumerated attributes (Members)
    private Vector valueNames = new Vector();  // enumerated values names
    /**
     * Defaults to true. writeAttributes only writes EXCL_PASSED when it is false, so the default
     * round-trips by being left out.
     */
    private boolean excludePassed = true;
    private boolean onlyUnknown = false;
    private Member attribute = null;
    /**
     * Kept even when the attribute is null, so a later isTopLevel can look it up again in a new
     * model.
     */
    private String attributeName = null; // used to re-resolve the attribute against the model
    /**
     * Set to 4 by a sorting expression, 5 by sort-by-name and 6 by sort-by-value. 0 means no
     * sorting attribute was written.
     */
    private int sortingMode = 0;
    private String sortingExpr = StringUtils.EMPTY; 
    private boolean reverseScope = false;
    private String filterExpr = StringUtils.EMPTY; 
    
    /**
     * 	Creates the section node.
     */    
    public ScopeAttribute()
    {
    }

    private ScopeAttribute(ScopeAttribute copy)
    {
        super(copy);
        this.mode = copy.mode;
        // The Vectors are cloned, so the copy can add or remove entries on its own, but the Member
        // objects inside are shared.
        this.values = (Vector) copy.values.clone();
        this.valueNames = (Vector) copy.valueNames.clone();
        this.excludePassed = copy.excludePassed;
        this.onlyUnknown = copy.onlyUnknown;
        this.attribute = copy.attribute;
        this.attributeName = copy.attributeName;
        this.sortingMode = copy.sortingMode;
        this.sortingExpr = copy.sortingExpr;
        this.reverseScope = copy.reverseScope;
        this.filterExpr = copy.filterExpr;
    }
    
    @Override
    protected SectionBody createBody()
    {
        return new ScopeSnapshot(this);
    }
    
    /**
     * Allows nested ScopeAttribute and CallSectionControl sections, and an AreaBlock only if it
     * applies to this section's template file. Everything else is refused.
     */
    public boolean canContain(Section node)
    {
        if (node instanceof AreaBlock)
            return node.isApplicableTo(this.getTemplateFile());
        
        if (node instanceof CallSectionControl)
            return true;

        if (node instanceof ScopeAttribute)
            return true;

        return false;
    }

    public final int getMode() 
    {
        return mode;
    }

    public final void setMode(int mode) 
    {
        this.mode = mode;
    }

    public final Member getAttribute() 
    {
        return attribute;
    }

    public final void setAttribute(Member attr) 
    {
        this.attribute = attr;
        // The name is stored alongside the Member so the attribute can be found again after the
        // model changes.
        this.attributeName = (attr != null) ? attr.getName() : null;
    }
    
    public final String getAttributeName()
    {
        // The live Member's name wins. The stored name is used only when the attribute did not
        // resolve.
        return (this.attribute != null)? this.attribute.getName(): this.attributeName;
    }

    public final void setAttributeName(String attrName) 
    {
        // The old Member is dropped, so the attribute stays null until isTopLevel or readAttribute
        // resolves the new name.
        this.attribute = null;
        this.attributeName = attrName;
    }

    public final Vector getValues() 
    {
        return values;
    }

    /**
     * Returns true when the new list differs in size, in any element reference, or in any name
     * compared with valueNames. Then valueNames is rebuilt from the new Members. For example,
     * stored [A,B] against new [A,C] finds C at index 1, swaps in the new Vector and returns true
     * with names [a,c].
     */
    public final boolean updateValues(Vector values) 
    {
        int size, cnt;
        boolean changed = (this.values.size() != (size = values.size()));

        if (!changed)
        {
            // Compares by reference, not equals, so an equal but distinct Member still counts as a
            // change.
            for (cnt = size; --cnt >= 0; )
            {
                if (this.values.get(cnt) != values.get(cnt))
                {
                    changed = true;
                    break;
                }
            }
        }

        if (!changed)
        {
            // Runs only when the references match. It catches a Member whose name changed since
            // valueNames was built.
            for (cnt = size; --cnt >= 0; )
            {
                Member node = (Member) values.get(cnt);
                if (!node.getName().equals(valueNames.get(cnt)))
                {
                    changed = true;
                    break;
                }
            }
        }
        else
            this.values = values;

        if (changed)
        {
            valueNames = new Vector(size);
            for (cnt = 0; cnt < size; cnt++)
            {
                Member value = (Member) values.get(cnt);
                valueNames.add(value.getName());
            }
        }
        return changed;
    }

    public final boolean isExcludePassed() 
    {
        return excludePassed;
    }

    public final void setExcludePassed(boolean exclPassedObjects) 
    {
        this.excludePassed = exclPassedObjects;
    }

    public final boolean isOnlyUnknown() 
    {
        return onlyUnknown;
    }

    public final void setOnlyUnknown(boolean checkKnowledgeObjects) 
    {
        this.onlyUnknown = checkKnowledgeObjects;
    }

    public final int getSortingMode() 
    {
        return sortingMode;
    }

    public final void setSortingMode(int sortingMode) 
    {
        this.sortingMode = sortingMode;
    }

    public final String getSortingExpr() 
    {
        return sortingExpr;
    }

    public final void setSortingExpr(String sortingExpr) 
    {
        this.sortingExpr = sortingExpr;
    }

    public final boolean isReverseScope() 
    {
        return reverseScope;
    }

    public final void setReverseScope(boolean reverseScope) 
    {
        this.reverseScope = reverseScope;
    }

    public final String getFilterExpr() 
    {
        return filterExpr;
    }

    public final void setFilterExpr(String filterExpr) 
    {
        this.filterExpr = filterExpr;
    }

    @Override
    public int getKindCode()
    {
        return 10;
    }

    @Override
    protected String describe()
    {
        String scopingObjectName = null;

        switch (this.mode)
        {
	        case 0:
	            scopingObjectName = "<enumerated attributes>";
	          	break;

	        case 1:
	            StringBuffer buf = new StringBuffer();
	            // With a description or matching target present, at most two names are shown.
	            // Otherwise all are shown. For example, three values with a limit of 2 give 'A',
	            // 'B', ...
	            int limit = (description.length() > 0 || matchingTarget != null) ? 2 : Integer.MAX_VALUE;
	            int size = values.size(), cnt = 0;
	            for (int i = 0; i < size && cnt < limit; cnt++)
	            {
	                Member attr = (Member) values.get(i++);
	                if (cnt > 0)
	                    buf.append(", ");
	                buf.append('\'').append(attr.getDisplayName()).append('\'');
	            }

	            if (cnt > 0)
	            {
	                if (cnt < size)
	                    buf.append(", ...");
	                scopingObjectName = buf.toString();
	            }
	            else
	                scopingObjectName = "???";
	            break;

	        case 2:
	            buf = new StringBuffer();
	            size = values.size();
	            cnt = 0;
	            // Mode 2 always caps the list at two names and then adds the enumerated-attributes
	            // suffix.
	            for (int i = 0; i < size && cnt < 2; cnt++)
	            {
	                Member attr = (Member) values.get(i++);
	                if (cnt > 0)
	                    buf.append(", ");
	                buf.append('\'').append(attr.getDisplayName()).append('\'');
	            }

	            if (cnt > 0)
	            {
	                if (cnt < size)
	                    buf.append(", ...");
	            }
	            else
	            	buf.append("???");

	            buf.append(" + ").append("<enumerated attributes>");
	            scopingObjectName = buf.toString();
	            break;

	        case 3:
	            buf = new StringBuffer();
	            buf.append("values of ");
	            if (this.attribute != null)
	                buf.append('\'').append(this.attribute.getDisplayName()).append('\'');
	            else
	            	buf.append("???");
	            scopingObjectName = buf.toString();
	            break;

	        case 4:
	            scopingObjectName = "<values of current attribute>";
	            break;
	    }

        // Modes without a label, such as unknown values, fall back to the inherited description
        // alone.
        return (scopingObjectName != null)?
              StringUtils.format("%1% by %2%", super.describe(), scopingObjectName)
            : super.describe();
	}    

	@Override
	public int getCategory()
    {
        // IndentWriter.writeNode uses this as the index into the block open and close tag arrays.
        return 3;
    }

    @Override
    public TemplateElement copy() 
    {
        return new ScopeAttribute(this);
    }
    
    @Override
    public void applyParams(int docId, Object[] params) 
    {
        super.applyParams(docId, params);

        // Only docId 4 triggers re-resolution against the model, and the changed flag it returns
        // is ignored here.
        if (docId == 4)
            this.isTopLevel();
    }

    /**
     * Looks up the attribute and every stored name in the current template file again. Values are
     * overwritten or appended in place, and any leftover entries past the last resolved name are
     * cut off. For example, names [a,b,c] with b missing leave values [A,C]. The returned flag
     * reports a change only for the mode that uses it: values for modes 1 and 2, the attribute for
     * mode 3, and false otherwise.
     */
    @Override
    public boolean isTopLevel() 
    {
        Element model;
        boolean valueChanged = false;
        boolean attrChanged = false;
        int cnt, size, offset;
        Member attr, value;

        if ((model = this.getTemplateFile()) != null)
        {
            attr = model.findMember(this.attributeName);
            if (this.attribute != attr)
            {
                this.attribute = attr;
                attrChanged = true;
            }
            
            for (offset = 0, cnt = 0, size = this.valueNames.size(); cnt < size; cnt++)
            {
                value = model.findMember((String)this.valueNames.get(cnt));
                if (value != null)
                {
                    if (offset < values.size())
                    {
                        if (values.get(offset) != value)
                        {
                            values.set(offset, value);
                            valueChanged = true;
                        }
                    }
                    else
                    {
                        values.add(value);
                        valueChanged = true;
                    }
                    offset++;
                }
            }

            // Cuts off entries left over from an earlier resolution that had more matches.
            if (offset < values.size())
                values.setSize(offset);
        }
        else
        {
            // Without a template file nothing can resolve, so the attribute and values are
            // cleared, but valueNames is kept for a later pass.
            if (this.attribute != null)
            {
                this.attribute = null;
                attrChanged = true;
            }
            if (!this.values.isEmpty())
            {
                values.clear();
                valueChanged = true;
            }
        }
        
        switch (this.mode)
		{
            case 1: 
            case 2: 
                return valueChanged;

            case 3: 
                return attrChanged;

            default: return false;
        }
    }

    @Override
    public boolean readAttribute(int nName, TemplateTokenizer attrRef) throws TemplateException, IOException
    {
        switch (nName)
        {
	        case 2019825:
	            this.attributeName = (attrRef.readKey());
	            Element model = this.getTemplateFile(); 
	            // The attribute is resolved right away if the model exists. Otherwise it stays
	            // null with only the name stored.
	            this.attribute = (model != null)? model.findMember(this.attributeName): null;
	            return true;
	
	        case -1852660328: 
	            // A false flag leaves the sorting mode unchanged. The last sorting attribute read
	            // decides the mode.
	            if (attrRef.readOptionalBoolean())
	                this.sortingMode = 5;
	            return true;
	
	        case -1828337680: 
	            this.sortingExpr = attrRef.readString(); 
	            // A blank expression is stored but does not switch the sorting mode.
	            if (StringUtils.isNotBlank(this.sortingExpr))
	                this.sortingMode = 4;
	            return true;
	
	        case -1590507548: 
	            if (attrRef.readOptionalBoolean())
	                this.sortingMode = 6;
	            return true;
	
	        case 1782705783: 
	            this.reverseScope = attrRef.readOptionalBoolean();
	            return true;
	
	        case 2073804664: 
	            this.filterExpr = attrRef.readString();
	        	return true;
	
	        case -313257549: 
	            excludePassed = attrRef.readOptionalBoolean();
	            return true;
	
	        case -1185587601: 
	            this.onlyUnknown = attrRef.readOptionalBoolean();
	            return true;
	
	        case -1474683348: 
	        {
	            model = this.getTemplateFile();
	            if (model != null)
	            {
	                // Names are appended to the existing lists, not replacing them. Every name is
	                // kept, and only resolved Members enter values.
	                for (Enumeration vals = attrRef.readStringList().elements(); vals.hasMoreElements(); )
	                {
	                    String valueName = (String) vals.nextElement();
	                    this.valueNames.add(valueName);
	                    Member value = model.findMember(valueName);
	                    if (value != null)
	                        this.values.add(value);
	                }
	            }
	            else
	            {
	                for (Enumeration vals = attrRef.readStringList().elements(); vals.hasMoreElements(); )
	                {
	                    String valueName = (String) vals.nextElement();
	                    this.valueNames.add(valueName);
	                }
	            }
        
	            return true;
	        }
	
	        case 78726708:
	        	this.mode = attrRef.readEnum(Constants.SCOPES); 
	        	// Two values read from Constants.SCOPES are folded into modes 0 and 2. Because of
	        	// this, writeAttributes never writes those two values back.
	        	switch (this.mode)
				{
					case 9: 
						this.mode = 0; 
						break;
					case 10: 
						this.mode = 2; 
						break;
				}
	            return true;
	    }
	
	    return super.readAttribute(nName, attrRef);
    }
    
    @Override
    protected void writeAttributes(IndentWriter out)
    {
        super.writeAttributes(out);
     
        // SCOPE comes first, written as the mode's entry in Constants.SCOPES. The mode-specific
        // attributes follow it.
        out.printIndexedAttr(this.mode, Constants.SCOPES, "SCOPE");

        switch (this.mode)
		{
	        case 0:
	        {
	            if (!this.excludePassed)
	                out.printFlag(this.excludePassed, "EXCL_PASSED");
	
	            if (this.onlyUnknown)
	                out.printFlag(this.onlyUnknown, "ONLY_UNKN");
	            break;
	        }
	    
	        // Both listed-value modes write the names, not the resolved Members, so unresolved
	        // names survive a save.
	        case 2:
	        case 1:
	            out.printStringList(this.valueNames.elements(), "ATTR_LIST");
	            break;
	
	        case 3:
	            if (this.attributeName != null)
	                out.printKeyValue(this.attributeName, "ATTR");
	            break;
		}          
	            
		switch (this.sortingMode)
		{
	        case 4:
	            // Mode 4 with a blank expression writes nothing, matching readAttribute, which
	            // never sets mode 4 from a blank string.
	            if (StringUtils.isNotBlank(this.sortingExpr))
	                out.printKeyRef(this.sortingExpr, "SORTING_EXPR");
	            break;
	            
	        case 5:
	            out.printFlag(true, "SORTING_BY_NAME");
	            break;

	        case 6:
	            out.printFlag(true, "SORTING_BY_VALUE");
	            break;
        }
        
        if (this.reverseScope)
            out.printFlag(this.reverseScope, "REVERSE_SCOPE");
            
        if (StringUtils.isNotBlank(this.filterExpr))
            out.printKeyRef(this.filterExpr, "FILTER");
    }
    
    /**
     * Section body for this scope node. cloneFor casts the cloned parent to ScopeAttribute, so it
     * must only be cloned under a ScopeAttribute.
     */
    private static final class ScopeSnapshot extends BodyBlock
    {
        public ScopeSnapshot(ScopeAttribute node) 
        {
            super(node);
        }

        private ScopeSnapshot(ScopeAttribute  node, ScopeSnapshot copy) 
        {
            super(node, copy);
        }

        @Override
        public NodeContainer cloneFor(TemplateParseContext clonedParent)
        {
            return new ScopeSnapshot((ScopeAttribute ) clonedParent, this);
        }
    }
}
