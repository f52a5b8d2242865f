/*
 * Models a scope section whose scopeType decides which settings matter: type 0 uses the
 * excl-passed and only-unknown flags, types 1 and 2 use an attribute list, and type 3 uses a
 * single attribute. Attributes are kept both as names (attrNames, attrName) and as DsmAttribute
 * objects resolved against getTarget(). readProperty fills both when a template is read, and
 * updateSelection re-resolves the objects from the names whenever event 4 arrives. writeAttributes
 * writes the names back through ConfigWriter, so unresolved attributes survive a save. describe
 * builds the display text from the resolved objects.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.dsm.DocElementType;
import com.syrenix.dsm.DsmAttribute;
import com.syrenix.ui.StringUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * <code>SCOPE</code> element itself.
 */
public class ScopeElement extends SectionBlock {
	/**
	 * ScopeType setting.
	 */
	private int scopeType = 0;

	/**
	 * Resolved attributes in attrNames order, skipping names the target lacks, so this list can be
	 * shorter than attrNames.
	 */
	private Vector  selectedValues = new Vector(); /* DsmAttribute */

	/**
	 * Every listed attribute name, resolved or not; selectedValues is rebuilt from these.
	 */
	private Vector  attrNames = new Vector(); /* String */
	/**
	 * ExclPassed setting.
	 */
	private boolean exclPassed = true;
	/**
	 * OnlyUnkn setting.
	 */
	private boolean onlyUnknown = false;

	private DsmAttribute attribute = null; // single attr of the "values of" scope
	private String       attrName = null;  // name of that attribute
	/**
	 * SortingMode setting.
	 */
	private int    sortingMode = 0;
	/**
	 * SortingExpr setting.
	 */
	private String sortingExpr = StringUtils.EMPTY;
	/**
	 * ReverseScope setting.
	 */
	private boolean reverseScope = false;
	/**
	 * Filter setting.
	 */
	private String filterExpr = StringUtils.EMPTY;


	public ScopeElement()
	{
	}


	private ScopeElement(ScopeElement source)
	{
		super(source);

		this.scopeType      = source.scopeType;
		// Vector.clone is shallow: the copy gets its own lists but shares the DsmAttribute objects
		// and the single attribute.
		this.selectedValues = (Vector)source.selectedValues.clone();
		this.attrNames      = (Vector)source.attrNames.clone();
		this.exclPassed     = source.exclPassed;
		this.onlyUnknown    = source.onlyUnknown;
		this.attribute      = source.attribute;
		this.attrName       = source.attrName;
		this.sortingMode      = source.sortingMode;
		this.sortingExpr      = source.sortingExpr;
		this.reverseScope   = source.reverseScope;
		this.filterExpr     = source.filterExpr;
	}


	protected FieldElement createBody()
	{
		return new ScopeCopy(this);
	}


	/**
	 * An AttributeElement is accepted only if it can accept the current target. Call-stock
	 * sections and nested scopes are always accepted, and everything else is refused.
	 */
	public boolean canContain(Section section)
	{
		if (section instanceof AttributeElement) {
			return section.canAccept(getTarget());
		}

		if (section instanceof CallStockSection) {
			return true;
		}

		if (section instanceof ScopeElement) {
			return true;
		}

		return false;
	}


	public final int getScopeType()
	{
		return scopeType;
	}


	public final void setScopeType(int scopeType)
	{
		this.scopeType = scopeType;
	}


	public final DsmAttribute getAttribute()
	{
		return attribute;
	}


	public final void setAttribute(DsmAttribute attribute)
	{
		this.attribute  = attribute;
		// attrName is synced here so that updateSelection can later re-resolve the same attribute
		// by name.
		this.attrName = (attribute != null)? attribute.getName() : null;
	}


	public final String getAttrName()
	{
		// A live attribute takes precedence, so a renamed attribute reports its current name;
		// attrName is the fallback only when nothing is resolved.
		return (attribute != null)? attribute.getName() : attrName;
	}


	public final void setAttrName(String attrName)
	{
		this.attribute = null;
		this.attrName  = attrName;
	}


	public final Vector getSelectedValues()
	{
		return selectedValues;
	}


	/**
	 * Returns true when the list differs in size or in object identity at any index, or when the
	 * same objects now carry names that no longer match attrNames. With old [A,B] named [a,b] and
	 * new [A,B] where B was renamed c, the identities match but the name at index 1 differs, so
	 * attrNames becomes [a,c] and true is returned.
	 */
	public final boolean setSelectedValues(Vector newSelectedValues)
	{
		boolean changed;

		int size = newSelectedValues.size();

		// compare the attribute objects
		if (selectedValues.size() != size) {
			changed = true;
		}
		else {
			changed = false;

			for (int i = size; --i >= 0; ) {
				if (selectedValues.get(i) != newSelectedValues.get(i)) {
					changed = true;

					break;
				}
			}
		}

		// same objects: compare their names with the stored ones
		if (!changed) {
			for (int i = size; --i >= 0; ) {
				DsmAttribute newAttr = (DsmAttribute)newSelectedValues.get(i);

				if (!newAttr.getName().equals(attrNames.get(i))) {
					changed = true;

					break;
				}
			}
		}
		else {
			// The caller's vector itself is adopted, not copied, so later changes to it show up
			// here.
			selectedValues = newSelectedValues;
		}

		// replace attrNames if changed
		if (changed) {
			attrNames = new Vector(size);

			for (int i = 0; i < size; i++) {
				DsmAttribute newAttr = (DsmAttribute)newSelectedValues.get(i);

				attrNames.add(newAttr.getName());
			}
		}

		return changed;
	}


	public final boolean isExclPassed()
	{
		return exclPassed;
	}


	public final void setExclPassed(boolean exclPassed)
	{
		this.exclPassed = exclPassed;
	}


	public final boolean isOnlyUnknown()
	{
		return onlyUnknown;
	}


	public final void setOnlyUnknown(boolean onlyUnknown)
	{
		this.onlyUnknown = onlyUnknown;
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


	public int getKindId()
	{
		return 10;
	}


	/**
	 * Builds "<base> by <scope text>" from super.describe(). Scope types without a case leave
	 * mainDescr null, and then only the base text is returned.
	 */
	protected String describe()
	{
		String mainDescr = null;

		switch (scopeType) {
		case 0 :
			mainDescr = "<enumerated attributes>";
			break;
		case 1 : {
			StringBuffer buf = new StringBuffer();

			int maxDisplay;

			// When a title or note is shown, at most two names are listed and the rest become ",
			// ...": three selected attributes with a title give 'X', 'Y', .... Without a title or
			// note, all names are listed.
			if ((title.length() > 0) || (note != null)) {
				maxDisplay = 2;
			}
			else {
				maxDisplay = Integer.MAX_VALUE;
			}

			int values = 0;
			int size = selectedValues.size();

			// i and values advance together, one step per listed attribute.
			for (int i = 0; (i < size) && (values < maxDisplay); values++) {
				DsmAttribute attr = (DsmAttribute)selectedValues.get(i++);

				if (values > 0) {
					buf.append(", ");
				}

				buf.append('\'');
				buf.append(attr.getDisplayName());
				buf.append('\'');
			}

			if (values > 0) {
				if (values < size) {
					buf.append(", ...");
				}

				mainDescr = buf.toString();
			}
			else {
				mainDescr = "???";
			}

			break;
		}
		case 2 : {
			StringBuffer buf = new StringBuffer();

			int maxDisplay;

			// This type always caps the list at two names, shows ??? when none are selected, and
			// then appends the enumerated-attributes part.
			maxDisplay = 2;

			int values = 0;
			int size = selectedValues.size();

			for (int i = 0; (i < size) && (values < maxDisplay); values++) {
				DsmAttribute attr = (DsmAttribute)selectedValues.get(i++);

				if (values > 0) {
					buf.append(", ");
				}

				buf.append('\'');
				buf.append(attr.getDisplayName());
				buf.append('\'');
			}

			if (values > 0) {
				if (values < size) {
					buf.append(", ...");
				}
			}
			else {
				buf.append("???");
			}

			buf.append(" + ");
			buf.append("<enumerated attributes>");
			mainDescr = buf.toString();
			break;
		}
		case 3 : {
			StringBuffer buf = new StringBuffer();

			buf.append("values of ");

			if (attribute != null) {
				buf.append('\'');
				buf.append(attribute.getDisplayName());
				buf.append('\'');
			}
			else {
				buf.append("???");
			}

			mainDescr = buf.toString();
			break;
		}
		case 4 : {
			mainDescr = "<values of current attribute>";
		}
		}

		return (mainDescr != null)?
			StringUtils.format("%1% by %2%", super.describe(), mainDescr) :
			super.describe();
	}


	/**
	 * ConfigWriter.writeNode uses this value as the index into the open and close tag arrays.
	 */
	public int getDefaultType()
	{
		return 3;
	}


	public TemplateComponent copy()
	{
		return new ScopeElement(this);
	}


	public void dispatchEvent(int eventId, Object[] params)
	{
		super.dispatchEvent(eventId, params);

		// the target element type may have changed
		if (eventId == 4) {
			updateSelection();
		}
	}


	/**
	 * Re-resolves attribute from attrName, and selectedValues from attrNames, against the current
	 * target and edits selectedValues in place. Each resolved name goes to index j, replacing a
	 * differing entry or appending, and setSize cuts off leftover tail entries. With names
	 * [a,b,c], old list [A,B,C] and a target lacking b, index 0 stays A, C replaces B at index 1,
	 * and the list is cut to 2, so a change is reported.
	 */
	public boolean updateSelection()
	{
		boolean attrChg = false;
		boolean sattsChg = false;

		DocElementType docElement = getTarget();

		if (docElement != null) {
			DsmAttribute newAttr = docElement.getAttribute(attrName);

			if (attribute != newAttr) {
				attribute = newAttr;
				attrChg = true;
			}


			int size = attrNames.size();
			int allAtss = selectedValues.size();

			int j = 0;

			for (int i = 0; i < size; i++) {
				DsmAttribute newAtt = docElement.getAttribute((String)attrNames.get(i));

				if (newAtt == null) {
					continue;
				}

				if (j < allAtss) {
					if (selectedValues.get(j) != newAtt) {
						selectedValues.set(j, newAtt);
						sattsChg = true;
					}
				}
				else {
					selectedValues.add(newAtt);
					sattsChg = true;
				}

				j++;
			}

			if (j < allAtss) {
				selectedValues.setSize(j);
			}
		}
		else {
			// Without a target nothing can resolve, so both kinds of reference are cleared.
			if (attribute != null) {
				attribute = null;
				attrChg = true;
			}

			if (!selectedValues.isEmpty()) {
				selectedValues.clear();
				sattsChg = true;
			}
		}

		// Only the change relevant to the current scope type is reported; types 0 and 4 and
		// unknown types always report false.
		switch (scopeType) {
		case 1 :
		case 2 :
			return sattsChg;
		case 3 :
			return attrChg;
		default :
			return false;
		}
	}


	// property keys are hash codes of the property names
	public boolean readProperty(int key, ElementReader reader)
		throws TemplateException, IOException
	{
		switch (key) {
		case 78726708 : // SCOPE
			// The enum is read as an index into Constants.SCOPE_NAMES, the same array that
			// writeAttributes writes from.
			scopeType = reader.readEnum(Constants.SCOPE_NAMES);

			// map old scope values
			switch (scopeType) {
			case 9 :
				scopeType = 0;
				break;
			case 10 :
				scopeType = 2;
				break;
			}

			break;
		case -313257549 :
			exclPassed = reader.readBoolean();
			break;
		case -1185587601 :
			onlyUnknown = reader.readBoolean();
			break;
		// Resolved at once when a target exists; otherwise only the name is kept for a later
		// updateSelection.
		case 2019825 : { // ATTR
			attrName = reader.readText();
			DocElementType target = getTarget();
			attribute = (target != null)?
				target.getAttribute(attrName) : null;
			break;
		}
		case -1474683348 : {
			DocElementType target = getTarget();

			// Names are appended to any already stored and never replace them. With a target, each
			// name that resolves is also appended to selectedValues, while unresolved names go
			// only to attrNames.
			if (target != null) {
				Vector attrs = reader.readStringList();

				for (Enumeration e = attrs.elements();
					e.hasMoreElements(); ) {
					String name = (String)e.nextElement();
					attrNames.add(name);

					DsmAttribute attr = target.getAttribute(name);

					if (attr != null) {
						selectedValues.add(attr);
					}
				}
			}
			else {
				Vector attrs = reader.readStringList();

				for (Enumeration e = attrs.elements();
					e.hasMoreElements(); ) {
					String name = (String)e.nextElement();
					attrNames.add(name);
				}
			}

			break;
		}
		// The three sorting cases set sortingMode only for a non-blank expression or a true flag.
		// The last such value read wins, and false or blank values leave the mode as it was.
		case -1828337680 :
			sortingExpr = reader.readLiteral();

			if (StringUtils.isNotBlank(sortingExpr)) {
				sortingMode = 4;
			}

			break;
		case -1852660328 :
			if (reader.readBoolean()) {
				sortingMode = 5;
			}

			break;
		case -1590507548 :
			if (reader.readBoolean()) {
				sortingMode = 6;
			}

			break;
		case 1782705783 :
			reverseScope = reader.readBoolean();
			break;
		case 2073804664 :
			filterExpr = reader.readLiteral();
			break;
		default :
			return super.readProperty(key, reader);
		}

		return true;
	}


	public void writeAttributes(ConfigWriter writer)
	{
		// SCOPE is always written; the rest depends on scopeType, so settings that belong to other
		// types are not saved.
		writer.writeIndexedAttr(scopeType,
			Constants.SCOPE_NAMES, "SCOPE");

		switch (scopeType) {
		case 0 :
			// Only non-default values are written: excl-passed defaults to true and only-unknown
			// to false.
			if (!exclPassed) {
				writer.writeBoolAttr(exclPassed, "EXCL_PASSED");
			}

			if (onlyUnknown) {
				writer.writeBoolAttr(onlyUnknown, "ONLY_UNKN");
			}

			break;
		case 1 :
		case 2 :
			// All names are written, including unresolved ones, so they survive a save even when
			// the current target lacks them.
			writer.writeListAttr(attrNames.elements(), "ATTR_LIST");
			break;
		case 3 :
			if (attrName != null) {
				writer.writeStringAttr(attrName, "ATTR");
			}

			break;
		}

		// Modes 4 to 6 match what readProperty sets. Any other mode writes nothing, and so does
		// mode 4 with a blank expression.
		switch (sortingMode) {
		case 4 :
			if (StringUtils.isNotBlank(sortingExpr)) {
				writer.writeRefAttr(sortingExpr, "SORTING_EXPR");
			}

			break;
		case 5 :
			writer.writeBoolAttr(true, "SORTING_BY_NAME");
			break;
		case 6 :
			writer.writeBoolAttr(true, "SORTING_BY_VALUE");
			break;
		}

		if (reverseScope) {
			writer.writeBoolAttr(reverseScope, "REVERSE_SCOPE");
		}

		if (StringUtils.isNotBlank(filterExpr)) {
			writer.writeRefAttr(filterExpr, "FILTER");
		}

		// The inherited attributes follow the scope's own.
		super.writeAttributes(writer);
	}

	/**
	 * Body section created by createBody. copyWith binds a copy to a new role, which must be a
	 * ScopeElement or the cast fails.
	 */
	private static final class ScopeCopy extends BodySection {
		public ScopeCopy(ScopeElement scope) {
			super(scope);
		}


		private ScopeCopy(ScopeElement scope, ScopeCopy source) {
			super(scope, source);
		}


		public CompositeBlock copyWith(Copyable newRole) {
			return new ScopeCopy((ScopeElement)newRole, this);
		}
	} // ScopeCopy

}
