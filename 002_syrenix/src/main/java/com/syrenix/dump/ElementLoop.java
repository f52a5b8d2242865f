/*
 * Holds the settings of a template loop node over a target: the target, a scope code that picks
 * how elements are produced, filter and sorting expressions, and a rule list. Settings arrive
 * through the setters or through readField, which maps each hashed tag to one field. writeContents
 * writes them back out through an IndentWriter and emits only the fields that the chosen scope and
 * sorting mode use. copy builds an independent node through the copy constructor, and createState
 * hands out a cursor whose getTarget follows this node's target.
 */
package com.syrenix.dump;

import com.syrenix.api.template.TemplateException;
import com.syrenix.rules.Rule;
import com.syrenix.types.CompositeTarget;
import com.syrenix.types.Target;
import com.syrenix.image.element.SelectorNode;
import com.syrenix.ui.StringUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class ElementLoop extends TemplateNode
{

/**
 * Target the loop runs over; it is null until set or read, and isComplete, describe and
 * writeContents each check for null.
 */
private Target  et = null;

/**
 * Scope code. The default of 5 makes a new loop export its rule list, since writeContents writes
 * rules for 5 and 6, the first/next expressions for 7 and the enumeration expression for 8.
 */
private int scope = 5;

/**
 * Rule objects, written only when scope is 5 or 6; setItems and readField replace the vector
 * rather than filling it.
 */
private Vector
	items = new Vector();

/**
 * Expression strings whose empty value means unset, since writeContents skips blank ones.
 */
private String
	firstElementExpr = StringUtils.EMPTY,
	nextElementExpr = StringUtils.EMPTY,
	elementEnumExpr = StringUtils.EMPTY,
	filterByKey = StringUtils.EMPTY,
	filterByKeyCond = StringUtils.EMPTY,
	filter = StringUtils.EMPTY;

/**
 * Zero means no sorting: writeContents then writes none of the sorting key, sorting condition or
 * grouping key, even when they are set.
 */
private int sortingMode = 0;
private SelectorNode sortingKey = null;
private String sortingCond = StringUtils.EMPTY;
private String groupingKey = StringUtils.EMPTY;


	public ElementLoop()
	{
	}


    /**
     * Rules and the sorting key are cloned, so edits to the copy's list or key don't reach the
     * exemplar, while the target is shared by reference.
     */
    private ElementLoop(ElementLoop examplar)
	{
		super(examplar);

		et = examplar.et;
		scope  = examplar.scope;
		filterByKey = examplar.filterByKey;
		filterByKeyCond = examplar.filterByKeyCond;
		filter = examplar.filter;
		firstElementExpr = examplar.firstElementExpr;
		nextElementExpr = examplar.nextElementExpr;
		elementEnumExpr = examplar.elementEnumExpr;

		Enumeration e = examplar.items.elements();
		Rule r;
		while (e.hasMoreElements()) {
			r = (Rule)e.nextElement();
			items.add(r.clone());
		}

		sortingMode = examplar.sortingMode;
		if (examplar.sortingKey != null)
			sortingKey = (SelectorNode)examplar.sortingKey.clone();
		sortingCond = examplar.sortingCond;
		groupingKey = examplar.groupingKey;
	}


/**
 * The cursor keeps a reference to this node, so later changes to the target are visible through
 * it.
 */
protected @Override CursorState createState()
{
	return new LoopOwnerCursor( this );
}


	public void setTarget( Target et )
	{
		this.et = et;
	}


	public Target getTarget()
	{
		return et;
	}


	/**
	 * Delegates entirely to TargetValidator; the node's own settings play no part.
	 */
	public @Override boolean isValidTarget( Target e )
	{
		if( !TargetValidator.isValid( e ) )
			return false;

		return true;
	}


	public int getScope()
	{
		return scope;
	}


	public void setScope( int scope )
	{
		this.scope = scope;
	}


	public Vector getItems()
	{
		return items;
	}


	/**
	 * Stores the given vector itself, so later changes by the caller show up in this node.
	 */
	public void setItems( Vector value )
	{
		items = value;
	}


	public String getFirstElementExpr()
	{
		return firstElementExpr;
	}


	public void setFirstElementExpr( String firstElementExpr )
	{
		this.firstElementExpr = firstElementExpr;
	}


	public String getNextElementExpr()
	{
		return nextElementExpr;
	}


	public void setNextElementExpr( String nextElementExpr )
	{
		this.nextElementExpr = nextElementExpr;
	}


	public String getElementEnumExpr()
	{
		return elementEnumExpr;
	}


	public void setElementEnumExpr( String elementEnumExpr )
	{
		this.elementEnumExpr = elementEnumExpr;
	}


	public String getFilterByKey()
	{
		return filterByKey;
	}


	public void setFilterByKey( String filterByKey )
	{
		this.filterByKey = filterByKey;
	}


	public String getFilterByKeyCond()
	{
		return filterByKeyCond;
	}


	public void setFilterByKeyCond( String filterByKeyCond )
	{
		this.filterByKeyCond = filterByKeyCond;
	}


	public String getFilter()
	{
		return filter;
	}


	public void setFilter( String filter )
	{
		this.filter = filter;
	}


	/**
	 * Matches on the target only; a null target is passed to the matcher as is.
	 */
	public @Override boolean matchesFilter( TargetMatcher mxp )
	{
		return mxp.matches( et );
	}


	public int getSortingMode()
	{
		return sortingMode;
	}


	public void setSortingMode( int _sortingMode )
	{
		sortingMode = _sortingMode;
	}


	public SelectorNode getSortingKey()
	{
		return sortingKey;
	}


	public void setSortingKey( SelectorNode value )
	{
		sortingKey = value;
	}


	public String getSortingCond()
	{
		return sortingCond;
	}


	/**
	 * Trims and maps null to empty, so the blank checks in writeContents see an empty string
	 * rather than null; readField stores the expression without this step.
	 */
	public void setSortingCond( String _sortingCond )
	{
		sortingCond = ( _sortingCond != null ? _sortingCond.trim() :
			StringUtils.EMPTY );
	}


	public String getGroupingKey()
	{
		return groupingKey;
	}


	public void setGroupingKey( String _groupingKey )
	{
		groupingKey = _groupingKey;
	}


public @Override int typeCode() { return 9; }


/**
 * Yields the base description followed by "by '<display name>'", or "by ???" when no target is
 * set.
 */
protected @Override String describe()
{
	String sz;
	if( et != null )
		sz = StringUtils.format( "%1% by '%2%'",
			super.describe(), et.getDisplayName( true ) );
	else
		sz = StringUtils.format( "%1% by ???",
			super.describe() );

	return sz;
}


public @Override int getTypeId()
{
	return 2;
}


public @Override ExportableNode copy()
{
	return new ElementLoop( this );
}


/**
 * Both the context target and the loop target must be set; scope and expressions are not checked.
 */
public @Override boolean isComplete()
{
	return( getContextTarget() != null && et != null );
}


		/**
		 * Returns true when the tag belongs to this node, otherwise lets the base class try it.
		 */
		public @Override boolean readField( int specifier,
		TemplateTokenizer tknz )
			throws TemplateException, IOException
		{
			// the specifier is the hash code of the tag name
			switch( specifier ) {

		// Either of these two tags sets et, one from a list of entries and one from a single
		// entry; whichever is read later wins.
		case 972976598:
			et = tknz.readEntries();
			return true;

			case 1971048989:
				et = tknz.readEntry();
				return true;

			case 78726708:
				scope = tknz.readOption( Options.scopeNames );
				return true;

			case 742875847:
				firstElementExpr = tknz.readExpression();
				return true;

			case 1284879172:
				nextElementExpr = tknz.readExpression();
				return true;

			case -1226008368:
				elementEnumExpr = tknz.readExpression();
				return true;

			case 422493438:
				filterByKey = tknz.readExpression();
				return true;

			case -110095933:
				filterByKeyCond = tknz.readExpression();
				return true;

			case 2073804664:
				filter = tknz.readExpression();
				return true;

			// Rules are read against the context target, so that target must already be known when
			// this tag is read.
			case 78336215:
				items = tknz.readRules( getContextTarget() );
				return true;

			case -1306599068:
				sortingMode = tknz.readOption( Options.sortingNames );
				return true;

			case -1828405987:
				sortingCond = tknz.readExpression();
				return true;

			// Both tags read the same sorting key, parsed against the current et, so the target
			// has to be read earlier in the input for the key to be parsed against it.
			case -1828176913:
			case -613162780:
				sortingKey = tknz.readConditions( et );
				return true;

			case -2055442511:
				groupingKey = tknz.readExpression();
				return true;

			}

			return super.readField( specifier, tknz );
		}


/**
 * Base fields go first, then the target, the scope-specific data, the filters and the sorting
 * fields.
 */
protected @Override void writeContents( IndentWriter f )
{
	super.writeContents( f );

	if( et != null ) {
		// A composite target is written by its definition under TARGET_ETS, a plain one by its
		// global name under TARGET_ET.
		if( et.isComposite() )
			f.writeLinkedEntry( ((CompositeTarget)et).getDefinition(), "TARGET_ETS" );
		else
			f.writeGlobalEntry( et.getGlobalName(), "TARGET_ET" );
	}

	f.writeIndexed( scope, Options.scopeNames, "SCOPE" );
	// Example: scope 7 with firstElementExpr "a" and an empty nextElementExpr writes only
	// FIRST_ELEMENT_EXPR, and the rules are skipped even if the list is not empty.
	switch( scope ) {

	// export rules
	case 5:
	case 6:
		f.writeRules( items.elements() );
		break;

	case 7:
		if( StringUtils.isNotBlank( firstElementExpr ))
			f.writeLinkedEntry( firstElementExpr, "FIRST_ELEMENT_EXPR" );
		if( StringUtils.isNotBlank( nextElementExpr ))
			f.writeLinkedEntry( nextElementExpr, "NEXT_ELEMENT_EXPR" );
		break;

	case 8:
		if( StringUtils.isNotBlank( elementEnumExpr ))
			f.writeLinkedEntry( elementEnumExpr, "ELEMENT_ENUM_EXPR" );
		break;

	default:
		break;
	}

	if( StringUtils.isNotBlank( filterByKey ))
		f.writeLinkedEntry( filterByKey, "FILTER_BY_KEY" );
	if( StringUtils.isNotBlank( filterByKeyCond ))
		f.writeLinkedEntry( filterByKeyCond, "FILTER_BY_KEY_COND" );
	if( StringUtils.isNotBlank( filter ))
		f.writeLinkedEntry( filter, "FILTER" );

	if( sortingMode != 0 ) {
		f.writeIndexed( sortingMode, Options.sortingNames, "SORTING" );
		// The sorting key is written only for modes 2 through 7 and only when present; other
		// nonzero modes write just the mode plus the condition and grouping key.
		switch( sortingMode ) {

		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			if( sortingKey != null )
				f.writeCondition( et, sortingKey, "SORTING_KEY" );
			break;

		default:
			break;
		}
		if( StringUtils.isNotBlank( sortingCond ))
			f.writeLinkedEntry( sortingCond, "SORTING_COND" );
		if( StringUtils.isNotBlank( groupingKey ))
			f.writeLinkedEntry( groupingKey, "GROUPING_KEY_EXPR" );
	}
}


	/**
	 * Cursor created per state; a child cursor is linked to its parent cursor and follows its own
	 * loop's target.
	 */
	private final static class LoopOwnerCursor extends TemplateNode.NodeCursor
	{
		ElementLoop owner;

		public LoopOwnerCursor( ElementLoop _owner )
		{
			super( _owner );
			owner = _owner;
		}


		private LoopOwnerCursor( ElementLoop _owner, LoopOwnerCursor parent )
		{
			super( _owner, parent );
			owner = _owner;
		}


		/**
		 * The nested node must be an ElementLoop; any other ParentNode fails the cast with
		 * ClassCastException.
		 */
		public @Override Cursor2 createChild( ParentNode nested_loop )
		{
			return new LoopOwnerCursor( (ElementLoop)nested_loop, this );
		}


		/**
		 * Reads the owner's target at call time instead of caching it.
		 */
		public @Override Target getTarget()
		{
			return ( owner != null ? owner.getTarget() : null );
		}

	}

}
