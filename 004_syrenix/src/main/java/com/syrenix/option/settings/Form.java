/*
 * Keeps a set of Option items, each indexed by an int key and by its name, extra name and
 * descriptions, plus a separate map of Item entries filed by key or name. addItem numbers items,
 * assigns missing keys and registers enabled ones as entries. getValueAt resolves a key from the
 * item's stored value, then rootSource, then the item default, while name lookups skip rootSource.
 * Values move in and out through a ValueSource or a MultiValueProperties map keyed by prefix plus
 * item name, and constructors fill items before calling init.
 */
package com.syrenix.option.settings;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.IntHashMap;
import com.syrenix.ui.LengthUnit;
import com.syrenix.ui.StringUtils;

import java.awt.Color;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class Form extends DataBinding
{	private
	HashMap itemsByName = new HashMap();
	/**
	 * Maps each key to its Option; a later item with the same key replaces the earlier one.
	 */
	private
	IntHashMap items = new IntHashMap();
	/**
	 * Auto-assigned keys count up from Integer.MIN_VALUE, so they stay negative, and addEntry
	 * therefore files such items by name rather than by key.
	 */
	private
	int nextKey = Integer.MIN_VALUE;
	private
	int nextOrder = 0;
	private
	ValueSource rootSource = null;
	
	private
	DateFormat dateFormat = null; 
	/**
	 * Keys are mixed: entries with a positive key are stored under the Item itself, others under
	 * their name String, and a String key never equals an Item key.
	 */
	private
	HashMap entries = new HashMap();
	protected
	String caption = StringUtils.EMPTY;
	
	
	
	public Form()
	{	
	}
	
	public Form( Option[] options )
	{	addItems( options );
		init();
	}
	public Form( Option[] options, Item[] entries )
	{	addItems( options );
		this.addEntries( entries );
		init();
	}
	
	public Form( Option[] options, String[] names )
	{	addItems( options );
		this.addNamedEntries( names );
		init();
	}
	
	public Form( Option[][] option_groups )
	{	addItemGroups( option_groups );
		init();
	}
	public Form( Option[][] option_groups, Item[][] entry_groups )
	{	addItemGroups( option_groups );
		this.addEntryGroups( entry_groups );
		init();
	}
	/**
	 * Clones each item and rehosts it under the same key and position without calling addItem, so
	 * the counters are copied afterwards rather than advanced. Entries are rebuilt from enabled
	 * clones, then from the other form's non-Option entries. The DateFormat object is shared, not
	 * duplicated.
	 */
	protected Form( Form another )
	{	for( Iterator it = another.items.values().iterator(); it.hasNext(); )
		{	Option item = (Option) ((Option) it.next()).clone();
			item.setHost( this );
			
			this.items.put( item.key, item );
			itemsByName.put( item.getName(), item );
			if( item.getExtra() != null )
				itemsByName.put( item.getExtra(), item );
			if( item.getDescriptions() != null ) 
			{	String[] descriptions = item.getDescriptions();
				for( int i = descriptions.length; --i >= 0; ) 
					itemsByName.put( descriptions[ i ], item ); 
			}
			if( item.isEnabled() )
				this.addEntry( item );
		}
		for( Iterator it = another.entries.values().iterator(); it.hasNext(); )
		{	Item item = (Item) it.next(); 
			if(!(item instanceof Option ))
				addEntry( item );
		}
		this.nextOrder = another.nextOrder;
		this.nextKey = another.nextKey;
		this.dateFormat = another.dateFormat;
		this.caption = another.caption;
		
		init();
	}
	/**
	 * Empty hook run as the last step of every constructor except the no-argument one, after items
	 * and entries exist.
	 */
	protected
	void init()
	{
	}
	public Object clone()
	{	return new Form( this ); 
	}
	/**
	 * Calls clearValue on every item; rootSource and the entries map are left as they are.
	 */
	public
	void updateAll()
	{	for( Iterator it = items.values().iterator(); it.hasNext(); )
			((Option)it.next()).clearValue();  
	}
	
	/**
	 * Created on first use with the SHORT style of the default locale, then reused.
	 */
	public DateFormat getDateFormat()
	{	if( dateFormat == null )
			dateFormat = DateFormat.getDateInstance( DateFormat.SHORT );
		return dateFormat; 
	}
	
	public void setDateFormat( DateFormat fmt )
	{	this.dateFormat = fmt; 
	}
	
	/**
	 * Overrides DataBinding, which delegates to its source; here the root source is a field of
	 * this form.
	 */
	public ValueSource getRootSource()
	{	return this.rootSource; 
	}
	
	public void setRootSource( ValueSource src )
	{	this.rootSource = src; 
	}
	
	
	/**
	 * With a positive key the entry is its own map key, so a later entry with that key replaces
	 * it; entries with key 0 or below are filed by name, and a same-named one replaces the
	 * earlier.
	 */
	public
	void addEntry( Item entry )
	{	if( entry.getKey() > 0 )
			entries.put( entry, entry );
		else
			entries.put( entry.getName(), entry );		
	}
	public
	void addNamedEntry( String name )
	{	entries.put( name, new Item( name ));		
	}
	public
	void addEntries( Item[] entries )
	{	for( int i = entries.length; --i >= 0; )
			addEntry( entries[ i ]);
	}
	public
	void addEntryGroups( Item[][] entry_groups )
	{	for( int i = entry_groups.length; --i >= 0; )
			addEntries( entry_groups[ i ]); 
	}
	public
	void addNamedEntries( String[] names )
	{	for( int i = names.length; --i >= 0; )
			entries.put( names[ i ], new Item( names[ i ]));		
	}
	// The shared item serves as a lookup key for entries stored by key
	public
	Item findEntry( int key )
	{	synchronized( Item.sharedKey )
		{	Item.sharedKey.key = key;
			// Only keys above zero can match, because entries with other keys are stored under
			// Strings; the lock is static, so lookups on all forms serialize on it.
			return (Item)entries.get( Item.sharedKey );
		}
	}
	public
	void removeEntry( int key )
	{	synchronized( Item.sharedKey )
		{	Item.sharedKey.key = key;
			entries.remove( Item.sharedKey );
		}
	}
	public
	Collection getEntries()
	{	return entries.values();
	}
	/**
	 * Position advances on every call, even for items that already have a key; a key of 0 is
	 * replaced by the next generated one.
	 */
	public
	void addItem( Option item )
	{	item.position = nextOrder++;
		item.setHost( this );
		if( item.key == 0 )
			item.key = nextKey++;
		
		items.put( item.key, item );
	 	itemsByName.put( item.getName(), item );
		if( item.getExtra() != null )
			itemsByName.put( item.getExtra(), item );
		if( item.getDescriptions() != null ) 
		{	String[] descriptions = item.getDescriptions();
			for( int i = descriptions.length; --i >= 0; ) 
				itemsByName.put( descriptions[ i ], item ); 
		}
		if( item.isEnabled() )
			this.addEntry( item );
	}
	/**
	 * Each element is cloned before registration, so addItem works on the clone rather than the
	 * caller's object.
	 */
	public
	void addItems( Option[] items )
	{	for( int i = 0; i < items.length; i++ )
			addItem( (Option)items[ i ].clone() );
	}
	public
	void addItemGroups( Option[][] option_groups )
	{	for( int i = 0; i < option_groups.length; i++ )
			addItems( option_groups[ i ]);
	}
	/**
	 * A name mapping is removed only while it still points to this item, so a name since taken by
	 * another item survives. The entries map is not touched; removeEntry handles that.
	 */
	public
	void removeItem( Option item )
	{	if( item != null )
		{	items.removeKey( item.key );
			if( itemsByName.get( item.getName()) == item ) itemsByName.remove( item.getName());
			if( item.getExtra() != null )
				if( itemsByName.get( item.getExtra()) == item ) itemsByName.remove( item.getExtra());
			if( item.getDescriptions() != null ) 
			{	String[] descriptions = item.getDescriptions();
				for( int i = descriptions.length; --i >= 0; ) 
					if( itemsByName.get( descriptions[ i ]) == item ) itemsByName.remove( descriptions[ i ]); 
			}
		}
	}
	public
	void removeItemByKey( int key )
	{	removeItem( (Option)items.getValue( key ));
	}
	/**
	 * Only the primary name mapping moves; extra and description aliases, and any entry filed
	 * under the old name, stay as they were.
	 */
	public
	void setItemName( int key, String name )
	{	Option item = (Option)items.getValue( key );
		if( item != null )
		{	itemsByName.remove( item.getName());
			item.name = name;
			itemsByName.put( name, item );
		}
	}
	public
	Collection getItems()
	{	return items.values(); 
	}
	public
	int getItemCount()
	{	return items.size();
	}
	public
	boolean containsName( String name )
	{	return itemsByName.containsKey( name );  
	}
	public
	boolean containsKey( int key )
	{	return items.containsKey( key );  
	}
	public
	Option getItemByName( String name )
	{	return (Option)itemsByName.get( name ); 
	}
	public
	Option getItem( int key )
	{	return (Option)items.getValue( key ); 
	}
	
	public
	void applyAttribute( Attribute attr )
	{	for( Iterator it = items.values().iterator(); it.hasNext(); )
			((Option)it.next()).applyOption( attr );  
	}
	public
	boolean isNameVisible( String name )
	{	Option item = (Option)itemsByName.get( name ); 
		return (item != null) && item.hasValue(); 
	}
	public
	boolean hasValue( int key )
	{	Option item = (Option)items.getValue( key ); 
		return (item != null) && item.hasValue(); 
	}
	/**
	 * True when the item holds a value itself or rootSource reports the key defined; with no
	 * rootSource only the item counts.
	 */
	public 
	boolean isDefined( int key )
	{	return hasValue( key ) || ((rootSource != null) && rootSource.isDefined( key ));
	}
	public 
	boolean isBound( int key )
	{	return hasValue( key ) || isSourceBound( key );
	}
	/**
	 * Unlike getValueAt this never asks rootSource: stored value first, then getDefaultValue, and
	 * null for an unknown name.
	 */
	public 
	Object getValueByName( String name )
	{	Object value = null;
		Option item = (Option)itemsByName.get( name ); 
		if( item != null )
		{	value = item.getStoredValue();
			if( value == null )
				value = getDefaultValue( item );
		}
		return value;
	}
	/**
	 * Resolution order for a known key is stored value, rootSource, then item default. A key with
	 * no item goes straight to rootSource and yields null when none is set.
	 */
	public
	Object getValueAt( int key )
	{	
		Object value = null;
		Option item = (Option)items.getValue( key ); 
		if( item != null )
		{	value = item.getStoredValue();
			// Items that pass hasFlag for FLAG_KEY | FLAG_HIDDEN skip rootSource and fall back to
			// their default at once.
			if( value == null )
			{	if( item.hasFlag( Attribute.FLAG_KEY | Attribute.FLAG_HIDDEN ))
					value = getDefaultValue( item );
				else	
				{	value = getSourceValue( key );
					if( value == null )
						value = getDefaultValue( item );
				}
			}
		}
		else value = getSourceValue( key );
		return value;
	}
	public
	Object getDefaultValue( Option item )
	{	return item.getDefaultValue(); 
	}
	
	public
	boolean isSourceBound( int key )
	{	return ((rootSource != null) && rootSource.isBound( key )); 
	}
	public
	Object getSourceValue( int key )
	{	return (rootSource != null)? rootSource.getValueAt( key ): null; 
	}
	public
	boolean hasSource()
	{	return rootSource != null;
	}
	public
	int[] getItemLinks( Option item )
	{	return item.getCodes();
	}
	public
	void refreshItem( int key )
	{	Option item = (Option)items.getValue( key );
		if( item != null )
		{	item.clearValue();
		}
	}
	

	public
	void setValueByName( String name, Object value )
	{	Option item = (Option)itemsByName.get( name );
		if( item != null )
		{	item.storeValue( value );
		}
	}
	public
	void setValue( int key, Object value )
	{	Option item = (Option)items.getValue(key);
		if( item != null )
		{	item.storeValue( value );
		}
	}
	public
	void setIntByName( String name, int value )
	{	setValueByName( name, ArrayUtil.boxInt( value ));
	}
	public
	void setIntValue( int key, int value )
	{	setValue( key, ArrayUtil.boxInt( value ));
	}
	public
	void setFloatByName( String name, float value )
	{	setValueByName( name, new Float( value ));
	}
	public
	void setFloatValue( int key, float value )
	{	setValue( key, new Float( value ));
	}
	public
	void setBoolByName( String name, boolean value )
	{	setValueByName( name, value? true: false );
	}
	public
	void setBoolValue( int key, boolean value )
	{	setValue( key, value? true: false );
	}
	/**
	 * These name-based reads resolve through getValueByName; apart from the String cast, a
	 * mismatched or missing value gives 0, false or null.
	 */
	public
	final
	String getString( String name )
	{	return (String)getValueByName( name );
	}
	public
	final
	int getInt( String name )
	{	Object value = getValueByName( name );
		return (value instanceof Number)? ((Number)value).intValue(): 0; 
	}
	public
	final
	float getFloat( String name )
	{	Object value = getValueByName( name );
		return (value instanceof Number)? ((Number)value).floatValue(): 0;
	}
	/**
	 * A stored -1.5 reads as 0, while 2.0 stays 2.0.
	 */
	public
	float getNonNegativeFloat( String name )
	{	Object value = getValueByName( name );
		float fvalue = (value instanceof Number)? ((Number)value).floatValue(): 0;
		return (fvalue >= 0)? fvalue: 0;
	}
	public
	final
	boolean getBoolean( String name )
	{	Object value = getValueByName( name );
		return (value instanceof Boolean)? ((Boolean)value).booleanValue(): false; 
	}
	public
	final
	Color getColor( String name )
	{	Object value = getValueByName( name );
		return (value instanceof Color)? (Color)value: null; 
	}
	
	
	public
	final
	Date getDate( String name )
	{	Object value = getValueByName( name );
		return (value instanceof Date)? (Date)value: null; 
	}
	
	public
	final
	Object[] getArray( String name )
	{	Object value = getValueByName( name );
		return (value instanceof Object[])? (Object[])value: null; 
	}
			
	//Code utils
	// A key passes if it matches any of the includes (when given) and none of the excludes
	public
	boolean matchesFilter( int key, int[] includes, int[] excludes )
	{	boolean f = true;
		// With includes given the result starts false and needs one match; excludes are checked
		// only while still passing, and with both null every key passes.
		if( includes != null )
		{	f = false;
			for( int i = includes.length; --i >= 0; )
			{	if( isMatch( key, includes[ i ]))
				{	f = true;
					break;
				}
			}
		}
		if( f && (excludes != null))
		{	for( int i = excludes.length; --i >= 0; )
			{	if( isMatch( key, excludes[ i ]))
				{	f = false;
					break;
				}
			}
		}
		return f;
	}
	/**
	 * Returns false for every pair here, so matchesFilter passes only when includes is null and
	 * setSortOrderWhere changes nothing unless a subclass overrides this.
	 */
	public
	boolean isMatch( int key1, int key2 )
	{	return false;
	}

	public
	void setSortOrderWhere( int key, int sort_order )
	{	for( Iterator it = items.values().iterator(); it.hasNext(); )
		{	Option item = (Option) it.next(); 
			if( isMatch( item.key, key ))
				item.group = sort_order;
		}
	}



	/**
	 * Converts through points: from.toPoints, then to.fromPoints, then to.roundedValue. Stored and
	 * default values of these items must be Numbers or the cast throws ClassCastException.
	 */
	protected
	void convertFloats( LengthUnit from, LengthUnit to )
	{	for( Iterator it = items.values().iterator(); it.hasNext(); )
		{	Option item = (Option)it.next();
			if( item.getLength() == Attribute.KIND_LABEL )
			{	if( !item.hasFlag( Attribute.FLAG_CALCULATED ) && item.hasValue())
				{	float value = ((Number)item.getStoredValue()).floatValue();
					value = to.roundedValue( to.fromPoints( from.toPoints( value )));
					item.storeValue( new Float( value ));
				}
				// The default is converted for every matching item, including calculated ones and
				// ones without a value, and written back with setValue.
				float value = ((Number)item.getDefaultValue()).floatValue();
				value = to.roundedValue( to.fromPoints( from.toPoints( value )));
				item.setValue( new Float( value ));
			}	
		}		
	}
	
	public
	boolean mergeValues( Form another )
	{	boolean updated = false;
		for( Iterator it = items.values().iterator(); it.hasNext(); )
		{	Option item = (Option)it.next();
			// No short-circuit: assignFrom runs for every item even after one reports an update,
			// and the result is true if any did.
			if( item.assignFrom( another.getItem( item.getKey())))
				updated = true;
		}
		return updated;
	}

	// Checks the item's own value field directly, without consulting any source
	protected
	boolean hasCachedValue( int key )
	{	Option item = (Option)items.getValue( key ); 
		return (item != null) && (item.value != null); 
	}
	
	// Item's own value field, or its default when that is not set
	protected
	Object resolveValue( int key )
	{	Object value = null;
		Option item = (Option)items.getValue( key ); 
		if( item != null )
		{	value = item.value;
			if( value == null )
				value = item.getDefaultValue();
		}
		return value;		
	}
	
	/**
	 * Writes the field directly, bypassing storeValue; unknown keys are ignored.
	 */
	protected
	void setCachedValue( int key, Object value )
	{	Option item = (Option)items.getValue( key ); 
		if( item != null )
			item.value = value;		
	}
	public
	void setCaption( String caption )
	{	this.caption = (caption != null)? caption: StringUtils.EMPTY;
	}
	public
	String getCaption()
	{	return this.caption; 
	}
	

	/**
	 * Looks up the trimmed prefix plus each item name, skipping items flagged FLAG_READ_ONLY;
	 * parsed text goes straight into the value field, and an item with no property keeps its
	 * value. Iterating itemsByName visits an item once per alias, always under its primary name.
	 */
	public
	void loadFromProperties( com.syrenix.api.util.MultiValueProperties props, String prefix )
	{	StringBuffer sb = new StringBuffer();
		if( prefix != null )
			sb.append( prefix.trim());
		int len = sb.length();
		for( Iterator it = itemsByName.values().iterator(); it.hasNext(); )
		{	Option item = (Option)it.next(); 
			if( item.hasFlag( Attribute.FLAG_READ_ONLY ))
				continue;
			// Truncating to the prefix length reuses one buffer: prefix "opt." and name "size"
			// give "opt.size".
			sb.setLength( len );
			sb.append( item.getName());
			String xvalue = props.getProperty( sb.toString());
			if( xvalue != null )
			{	try
				{	item.value = item.parse( xvalue );
				}
				catch( Exception ex )// unparsable text is kept as pending
				{	item.pendingValue = xvalue;
				}
			}
		}
	}
	

	/**
	 * Copies only keys for which src.hasValue is true, through storeValue; fillDefinedFromSource
	 * below uses the wider isDefined test.
	 */
	public
	void fillFromSource( ValueSource src )
	{	for( Iterator it = items.values().iterator(); it.hasNext(); )
		{	Option item = (Option)it.next();
			int key = item.getKey();
			if( src.hasValue( key ))
			{	item.storeValue( src.getValueAt( key ));
			}
		}
			
	}
	public
	void fillDefinedFromSource( ValueSource src )
	{	for( Iterator it = items.values().iterator(); it.hasNext(); )
		{	Option item = (Option)it.next();
			int key = item.getKey();
			if( src.isDefined( key ))
			{	item.storeValue( src.getValueAt( key ));
			}
		}			
	}
	
	/**
	 * Counterpart of loadFromProperties without the read-only skip: items with a value are written
	 * as item.toString(), and others have their property removed.
	 */
	public
	void saveToProperties( com.syrenix.api.util.MultiValueProperties props, String prefix )
	{	StringBuffer sb = new StringBuffer();
		if( prefix != null )
			sb.append( prefix.trim());
		int len = sb.length();
		for( Iterator it = itemsByName.values().iterator(); it.hasNext(); )
		{	Option item = (Option)it.next();
			sb.setLength( len );
			sb.append( item.getName());
			if( item.hasValue())
			{	String xvalue = item.toString();
				props.setProperty( sb.toString(), xvalue );
			}
			else
				props.remove( sb.toString());
		}
	}

	/**
	 * Sorts the Vector in place by name in natural String order; every element must be an Item
	 * with a non-null name.
	 */
	public static void sortByName( Vector entries )
	{	Collections.sort( entries, new Comparator()
		{	public int compare( Object o1, Object o2 )
			{	return ((Item)o1).name.compareTo( ((Item)o2).name );
			}
		});
	}
}
