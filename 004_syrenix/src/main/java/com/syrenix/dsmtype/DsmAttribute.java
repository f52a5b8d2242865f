package com.syrenix.dsmtype;

import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.render.AttributeQuery;
import com.syrenix.render.CalculatedValue;
import com.syrenix.render.ExpressionEvaluator;
import com.syrenix.ui.FileUtils;
import com.syrenix.ui.StringUtils;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Represents an Attribute definition of an element type in a DSM Type
 * <p>
 * The class maintains the link to corresponding {@link com.syrenix.api.dsm.DSMElementAttribute} instance
 * which describes the attribute in DSM Type configuration. It provides convenient access to the properties
 * of the attribute.
 * <p>
 * {@code DsmAttribute} objects normally should not be constructed explicitly. They are obtained
 * using {@link AttributeMap} object; use {@link AttributeMap#getAttributes} method to obtain all attributes
 * of an element type
 *
 */
public final class DsmAttribute extends ValueDescriptor implements Comparable {
	private TypeRegistry context;
	
	private ElementType declaringType;
	private DSMElementAttribute attributeDef;
	private String attributeName;
	private ExpressionEvaluator valueDef;
	
	/**
	 * Construct new instance of {@code DsmAttribute} and initialize its value evaluator
	 * @param declaringType - ElementType containing this attribute
	 * @param attrdef - {@link DSMElementAttribute} instance corresponding to the attribute
	 * @throws DSMException if the formula expression of a calculated attribute is invalid
	 */
	DsmAttribute(ElementType declaringType, DSMElementAttribute attrdef) throws DSMException {
		// The base constructor runs first and receives the whole attribute definition.
		super(attrdef);
		this.context = declaringType.registry;
		this.declaringType = declaringType;
		this.attributeDef = attrdef;
		this.attributeName = attrdef.getName();

		// Must stay last: initValue reads context, declaringType, attributeName and attributeDef,
		// all assigned above.
		initValue();
	}
	
	/**
	 * Return the ElementType which declares (defines) this attribute
	 * @return ElementType instance
	 */
	public ElementType getDeclaringType() {
		return this.declaringType;
	}
	
	/**
	 * Obtain configuration information for the attribute from corresponding 
	 * {@link DSMElementAttribute} instance
	 * @return DSMElementAttribute instance
	 */
	public DSMElementAttribute getAttributeDef() {
		return this.attributeDef;
	}
	
	/**
	 * Obtain name of this attribute
	 * @return name of the attribute
	 */
	public String getAttributeName() {
		return this.attributeName;
	}
	
	/**
	 * Obtain display name for this attribute.
	 * @return display name for the attribute
	 */
	public String getDisplayName() {
		return this.attributeDef.getLabel();
	}
	
	public boolean isCalculated() {
	    return hasFormula();
	}
	
	public boolean isRequired() {
		return !this.attributeDef.isOptional();
	}
	
	/**
	 * Orders by display name, ignoring case, so "Name" and "name" compare as 0. The argument must
	 * be a DsmAttribute, or the cast throws ClassCastException.
	 */
	public int compareTo(Object obj) {
		String s1 = getDisplayName(), s2 = ((DsmAttribute)obj).getDisplayName();
		return s1.compareToIgnoreCase(s2);
	}
	
	/**
	 * With a null context, returns the attribute's own description, or the owner's generic doc if
	 * that is empty. With a type, returns the doc for that type, then for the first base from
	 * collectAllBases that has one. Never returns null; the empty string means nothing was found.
	 */
	private String resolveText(ElementType context) {
	    String docs = null;

	    if (context == null) {
			docs = this.attributeDef.getDescription();
	        if (docs==null || docs.length()==0)
	            docs = this.context.owner.getAttributeDoc(this.attributeName, null);
	    }
	    else {
	        docs = this.context.owner.getAttributeDoc(this.attributeName, context);
			if (docs.length() == 0) {
			    for (Enumeration enm = context.collectAllBases(new Vector()).elements(); enm.hasMoreElements();) {
			        ElementType type = (ElementType)enm.nextElement();
			        docs = this.context.owner.getAttributeDoc(this.attributeName, type);
			        if (docs.length() > 0)
			            break;
			    }
			}
	    }
	    
	    return docs!=null ? docs : StringUtils.EMPTY;
	}
	
	/**
	 * The context must not be null, because its name is always printed. A UnionType context gets
	 * one text section per member instead of a single description.
	 */
	public String toHtml(ElementType context) {
		StringBuffer buf = new StringBuffer();
		buf.append("<table border=0 cellpadding=0 valign=top>");
		
		String template = "<tr><td width=90><font size=\"-1\"><b>%1%</b></font></td><td valign=\"bottom\">%2%</td></tr>";
		// Each derived row template keeps %1% as the label slot and wraps the value slot. For
		// example, code turns the value cell into <code>%2%</code>, and ruledCode additionally
		// wraps that in a blue font.
		String code=StringUtils.format(template, "%1%", "<code>%2%</code>"), 
		    italic=StringUtils.format(template, "%1%", "<i>%2%</i>"), 
		    ruledCode=StringUtils.format(code, "%1%", "<font color=\"blue\">%2%</font>");
		
		StringUtils.substitutePlaceholders(buf, code, "Attribute:", StringUtils.escapeHtml(this.attributeName));
        
		// The Display Name row is shown only when it adds information beyond the attribute name.
		if (!getDisplayName().equals(this.attributeName))
			StringUtils.substitutePlaceholders(buf, code, "Display&nbsp;Name:", StringUtils.escapeHtml(getDisplayName()));
		
		StringUtils.substitutePlaceholders(buf, code, "Owner:", context.getName());
		// For a union, the attribute belongs to several members, so no single Inherited From type
		// is shown.
		if (context!=this.declaringType && !(context instanceof UnionType)) {
		    StringUtils.substitutePlaceholders(buf, code, "Inherited&nbsp;From:", StringUtils.format("<font color=\"%1%\">%2%</font>", "#006666", this.declaringType.getName()));
		}

		super.describe(buf, code, italic, ruledCode, null);

		buf.append("</table>");
		
		if (context instanceof UnionType) {
		    StringBuffer associated = new StringBuffer();
		    template = "<p><u>As attribute of <code>%1%</code></u>:<p>";
		    String text;
		    int count = 0;
		    
		    ElementType[] inheritors = ((UnionType)context).getMembers();
		    for (int i=0; i < inheritors.length; i++) {
		        text = resolveText(inheritors[i]);
		        if (text.length() > 0) {
		            StringUtils.substitutePlaceholder(associated, template, inheritors[i].getName());
		            associated.append(text);
		            count++;
		        }
		    }
		    
		    // members without own documentation fall back to the generic description
		    if (count < inheritors.length) {
		        text = resolveText(null);
		        if (text.length() > 0)
		            buf.append("<p>").append(text);
		    }
		    
		    buf.append(associated.toString());
		}
		else {
    		// Falls back to the attribute's generic description when neither the type nor its
    		// bases document it.
    		String text = resolveText(context);
    		if (text.length() == 0)
    			text = resolveText(null);
    		if (text.length() > 0)
    			buf.append("<p>").append(text);
		}
		
	    if (multiValued)
	        buf.append("<p>").append(FileUtils.readResourceText(getClass(), "/com/syrenix/resources/doc/refs/list_data_types.htm"));
		
		return buf.toString();
	}
	
	public String toString() {
		return this.getDisplayName();
	}
	
	/**
	 * Implement Object.equals() method. Returns true if this DsmAttribute object
	 * represent the same attribute as the method argument. The method argument could be
	 * a different DsmAttribute object, <b>but it must be loaded from the same DSM Type definition</b>
	 * @param obj - a DsmAttribute instance to compare with this instance
	 * @return true if the method argument is functionally identical to 'this'
	 */
	public boolean equals(Object obj){
		// Equality uses only the name, the value type (compared with ==) and the required flag.
		// Display name and description are ignored.
		if (!(obj instanceof DsmAttribute))
			return false;
		
		DsmAttribute that=(DsmAttribute)obj;
		// An attribute with a null name is never equal to anything, not even itself.
		if (this.attributeName==null || !this.attributeName.equals(that.attributeName))
			return false;

		if (this.valueType != that.valueType)
		    return false;

		if (this.isRequired() != that.isRequired())
			return false;

		return true;
	} 
	
	/**
	 * A formula that compiles to a query makes this a calculated value. A formula that yields no
	 * query falls through to a plain attribute read. A compile failure is rethrown as
	 * DSMException, naming the attribute, the declaring type and the formula.
	 */
	private void initValue() throws DSMException {
		if (this.formula != null ) {
			try {
				compile(context);
				if (this.formulaQuery != null) {
					this.valueDef = new CalculatedValue(this.formulaQuery, this);
					return;
				}
			}
			catch (FlexQueryException ex) {
				String msg = StringUtils.format("Invalid formula expression for calculated attribute '%1%' in ElementType '%2%':\n'%3%'\n%4%", 
					new String[] {this.attributeName, this.declaringType.getName(), this.formula, ex.getMessage()});
				
				throw new DSMException(msg);
			}
		}

		this.valueDef = new AttributeQuery(this.attributeName, this.attributeDef);
	}

	
	public final ExpressionEvaluator getValue() {
		return this.valueDef;
	}


}
