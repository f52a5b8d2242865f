package com.syrenix.dsm;

import com.syrenix.engine.FileUtils;
import com.syrenix.ui.StringUtils;
import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.generator.CalcValue;
import com.syrenix.generator.DsmAttributeQuery;
import com.syrenix.generator.FormulaValue;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Represents an attribute of a DSM element type.
 */
public final class DsmAttribute extends ElementAttribute implements Comparable {
    /**Model to which this attribute belongs.
     */
    private ElementTypeRegistry owner;
    /**DSM Element type which owns this DSM attribute.
     */
    private DocElementType ownerType; 
    /**
     * The wrapped definition. The display name and the hidden and required flags are read from it
     * on every call rather than kept in fields here.
     */
    private DSMElementAttribute   dsmAttribute; 
    /**Name of the modeled attribute.
     */
    private String attributeName;
    /**
     * Assigned only by initAccessor during construction. Every path there that does not throw sets
     * it, so it is never null on a constructed instance.
     */
    private CalcValue accessor;

    DsmAttribute(DocElementType owner, DSMElementAttribute dsmAttr) 
    throws DSMException {
        super(dsmAttr);

        this.owner = owner.model;
        ownerType = owner;
        dsmAttribute = dsmAttr;          
        attributeName = dsmAttr.getName();

        // This call must stay last. initAccessor reads owner, ownerType and attributeName, both
        // for compiling and for its error text.
        initAccessor();
    }


    public DocElementType getOwnerType() {
        return ownerType;
    }

    public DSMElementAttribute getDsmAttribute() { 
        return dsmAttribute;
    }

    public String getName() {
        return attributeName;
    }

    public String getDisplayName() {
        return dsmAttribute.getLabel(); 
    }

    public boolean isHidden() {
        return dsmAttribute.isHidden(); 
    }

    public boolean isRequired() {
        return dsmAttribute.isRequired(); 
    }
    
    /**
     * Orders by display name, ignoring case. This is the order AttributeMap.getAttributes sorts
     * by. Passing anything but a DsmAttribute throws ClassCastException.
     */
    public int compareTo(Object other) {
        return this.getDisplayName().compareToIgnoreCase(((DsmAttribute)other).getDisplayName());
    }

    /**Returns the documentation of this attribute as found for the given type,
     * or the general documentation when the type is null.
     */
    private String describeValue(DocElementType contextType) {
        String value = null;

        // With no context type, the attribute's own documentation wins. The model-level lookup
        // with a null type is only the fallback when that text is null or empty.
        if (contextType == null) {
            value = dsmAttribute.getDescription();
            if (value == null || value.length() == 0) {
                value = owner.dsmContext.getAttrDoc(attributeName, null);
            }
        }
        else {
            value = owner.dsmContext.getAttrDoc(attributeName, contextType);

            // If attribute's description is not found in the requested
            // schema type, we attempt to find it in all inherited 
            // (base) types.
            if (value.length() == 0) {
                // Base types are tried in the order collectBases returns them, and the first
                // non-empty text wins.
                Vector baseElements = contextType.collectBases(new Vector());
                Enumeration baseEnum = baseElements.elements();
                while (baseEnum.hasMoreElements()) {
                    DocElementType baseRealm = (DocElementType) baseEnum.nextElement();
                    value = owner.dsmContext.getAttrDoc(attributeName, baseRealm);
                    if (value.length() > 0) {
                        break; // found description in some base type
                    }
                }
            }
        } 
        // The result is never null, so callers only test length().
        return (value != null)? value : StringUtils.EMPTY;
    }


    /**Returns an HTML string with full attribute's description in a given
     * viewing context represented by its schema type.
     * @param owner Owner schema type, possibly a UnionType.
     * @return user friendly HTML description of scheme attribute.
     */
    public String getDescription(DocElementType owner) {
        StringBuffer doc = new StringBuffer();  
        doc.append("<table border=0 cellpadding=0 valign=top>");

        final String ROW = 
            "<tr><td width=90><font size=\"-1\"><b>%1%</b></font></td>"+
            "<td valign=\"bottom\">%2%</td></tr>";
        // Passing "%1%" as the filled value keeps the label placeholder. Each derived template
        // therefore still takes a label and a value, only wrapped differently.
        final String R_CODE = StringUtils.format(ROW, "%1%", "<code>%2%</code>");
        final String R_DOC  = StringUtils.format(ROW, "%1%", "<i>%2%</i>");
        final String R_LINK = StringUtils.format(R_CODE, "%1%", "<font color=\"blue\">%2%</font>");

        StringUtils.substitutePlaceholders(doc, R_CODE, "Attribute:", StringUtils.escapeHtml(attributeName));

        if (!getDisplayName().equals(attributeName)) {
            // Display name differs from the internal name
            StringUtils.substitutePlaceholders(doc, R_CODE, "Display&nbsp;Name:", StringUtils.escapeHtml(getDisplayName()));
        }

        // Owner
        StringUtils.substitutePlaceholders(doc, R_CODE, "Owner:", owner.getName());
        // The "Inherited From" row appears only when the viewing type is not the declaring type.
        // For a union it is left out, because each member gets its own section below.
        if (owner != ownerType && !(owner instanceof UnionType)) {
            StringUtils.substitutePlaceholders(doc, R_CODE, "Inherited&nbsp;From:", 
                               StringUtils.format("<font color=\"%1%\">%2%</font>", "#006666", ownerType.getName())
                               );
        }

        // Common properties
        super.appendDescription(doc, R_CODE, R_DOC, R_LINK, null);
        doc.append("</table>"); 

        // Descriptions: for a union type, one per member type that has it
        if (owner instanceof UnionType) {
            // Collect descriptions from all member types
            StringBuffer attrDetails = new StringBuffer();
            // This count is compared with the member count to decide whether the general text is
            // needed as well. For example, with 3 members and 2 described, it is added.
            int foundInCount = 0; // number of member types having a description
            final String ITEM_TEMPL =
                "<p><u>As attribute of <code>%1%</code></u>:<p>";

            DocElementType[] elemOwners = ((UnionType)owner).getMembers();
            for (int i = 0; i < elemOwners.length; i++) {
                DocElementType elemOwner =  elemOwners[i];
                String itemDesc = describeValue(elemOwner);
                if (itemDesc.length() > 0) {
                    foundInCount++;
                    StringUtils.substitutePlaceholder(attrDetails, ITEM_TEMPL, elemOwner.getName());
                    attrDetails.append(itemDesc);                                 
                }
            }

            // Add the general description if some member types have none
            if (foundInCount < elemOwners.length) {
                // The general description goes before the per-member sections.
                String undefinedDesc = describeValue((DocElementType) null);
                if (undefinedDesc.length() > 0) {
                    doc.append("<p>").append(undefinedDesc);
                }
            }
            doc.append(attrDetails.toString());
        }
        else {
            // Single owner -> we emit either the description specific
            // to the owner or the general one
            String specificDesc = describeValue(owner);
            // If there is no text specific to this owner, the general documentation is used
            // instead.
            if (specificDesc.length() == 0) {  
                specificDesc = describeValue((DocElementType) null);
            }                
            if (specificDesc.length() > 0) {   
                doc.append("<p>").append(specificDesc);
            }
        }

        // Special documentation for list data types
        if (multiValued) {
            // For list-valued attributes, fixed text read from a class-path resource is appended.
            // The resource is read again on every call.
            doc.append("<p>"+
                       FileUtils.readResourceText(getClass(),
                      "/com/syrenix/resources/doc/refs/list_data_types.htm"));
        }
        return doc.toString();
    }

    /**Display name
     */
    public String toString() {
        return getDisplayName();
    }

    /**Attributes are equal when they have the same name, value type
     * and required flag.
     */
    public boolean equals(Object other) {
        if (!(other instanceof DsmAttribute)) {
            return false;
        }
        DsmAttribute att = (DsmAttribute)other;
        // A null name never matches, not even another null name.
        if (attributeName == null || !attributeName.equals(att.attributeName)) {
            return false;
        }
        if (valueType != att.valueType) {
            return false;
        }
        if (isRequired() != att.isRequired()) {
            return false;
        }                
        // NOTE: the formula does not participate in equality.
        return true;
    }

    /**Creates the accessor that evaluates this attribute's value:
     * the compiled formula if there is one, otherwise direct DSM access.
     */
    private void initAccessor()
    throws DSMException {
        if (formula != null) {
            try {
                // If compilation leaves query null, no exception is raised. The code falls through
                // to the direct DSM accessor below.
                compileFormula(owner);
                if (query != null) {
                    accessor = new FormulaValue(query, this);
                    return;
                }
            } catch (FlexQueryException e) {
                // A formula that fails to compile aborts construction. The message names the
                // attribute, its owner type and the formula text.
                String errorText = StringUtils.format("Invalid formula expression for calculated attribute '%1%' in ElementType '%2%':\n'%3%'\n%4%", 
                                                            new String[] {attributeName, ownerType.getName(), formula, e.getMessage()});
                throw new DSMException(errorText);
            }
        }
        // Emit base accessor
        accessor = new DsmAttributeQuery(attributeName, dsmAttribute);
    }


    /**Returns the accessor that evaluates this attribute's value.
     */
    public final CalcValue getAccessor() {
        return accessor;
    }    
}
