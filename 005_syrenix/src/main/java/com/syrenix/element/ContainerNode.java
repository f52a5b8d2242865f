/*
 * Base for leaf elements placed inside an AreaElement. The parent link drives removal, reordering
 * and the reported level. Attribute queries are answered from a ValueResolver that the constructor
 * builds through createAttributes. The nested AttributeView computes some ids on demand (content
 * type, level, depth and the head of the type row). It also lets indexed ids fall back to the
 * value of their base id.
 */
package com.syrenix.element;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.option.settings.Option;
import com.syrenix.dsm.Element;

/**
 * Leaf element whose parent is always an AreaElement; attribute lookups go to its own format, except
 * two groups for content types 17 and 18.
 */
public abstract class ContainerNode extends TemplateElement
{

/**
 * Set by attach. Until then the parent-based methods throw NullPointerException and getLevel
 * reports 2.
 */
protected AreaElement parentArea = null;

public ContainerNode()
{
	// createAttributes is overridable and runs here, before any subclass field initializers, so an
	// override cannot rely on subclass state.
	this.format = this.createAttributes();
}

protected ContainerNode( ContainerNode src )
{
	super( src );
}

public void removeFromParent()
{
	this.parentArea.getChildren().remove( this );
}

public int indexInParent()
{
	return this.parentArea.getChildren().indexOf( this );
}

public void moveTo( int index )
{
	// The index is applied to the list after this node has been removed; if the node was not in
	// the list, nothing is inserted.
	if ( this.parentArea.getChildren().remove( this ) )
		this.parentArea.insertChild( index, this );
}

public Margins getSizeProps()
{
	return Margins.fromAttributes( this.format, DocProperties.paragraphMarginIds );
}

public boolean hasSizeProps( Margins metrics )
{
	return metrics.isSetIn( this.format, DocProperties.paragraphMarginIds );
}

public boolean matches( Margins metrics, int[] attrs )
{
	return metrics.isSetIn( this.format, attrs );
}

public Margins getBorderProps()
{
	return Margins.fromAttributes( this.format, DocProperties.paragraphPaddingIds );
}

public boolean hasBorderProps( Margins metrics )
{
	return metrics.isSetIn( this.format, DocProperties.paragraphPaddingIds );
}

public int getSpacing()
{
	// Reads the resolver directly, so the content-type routing in getAttr does not apply here,
	// even though 67108867 masked with 0x7f000000 falls in the 67108864 group.
	return this.format.getIntAt( 67108867 );
}

@Override
public abstract int getElementType();

@Override
public abstract TemplateElement copy();

@Override
public void attach( ContainerElement parent )
{
	// A parent that is not an AreaElement throws ClassCastException; both parent links are set before
	// onAttached runs.
	this.parentArea = (AreaElement)parent;
	this.setParent( parent );
	
	this.onAttached();
}

@Override
public ContainerElement getParentContainer()
{
	return this.parentArea;
}

@Override
public int getLevel()
{
	// A detached node reports level 2, which getPath then uses to pick its type row.
	return this.parentArea != null ? this.parentArea.getDepth() : 2;
}

int[] getPath()
{
	return this.getTypeRow( this.getLevel() );
}

@Override
public int getContentType()
{
	// The view supplies this id as the first entry of the type row at this node's level; see
	// AttributeView.getSourceValue.
	return this.format.getIntAt( 1946157056 );
}

//always leaf
@Override
public int getDepth()
{
	return 0;
}

@Override
public void onAttached()
{}

protected ValueResolver createAttributes()
{
	return new AttributeView( this );
}

@Override
public Object getAttr( int attrId )
{
	//for table row and cell content, these attribute groups are resolved by the superclass
	switch ( attrId & 0x7f000000 )
	{
	// The mask keeps bits 24 to 30, so for example 67108867 and 67108864 land in the same group;
	// ids outside both groups always use this node's own resolver.
	case 50331648:
	case 67108864:
		switch ( this.getContentType() )
		{
		case 17:
		case 18:
			return super.getAttr( attrId );
		default:
			return this.format.getValueAt( attrId );
		}
	}
	
	return this.format.getValueAt( attrId ); 
}

@Override
public boolean hasProperty( int id )
{
	// hasProperty, isDefined and isInherited repeat getAttr's routing. For ids answered locally,
	// "inherited" means the resolver reports the id as bound.
	switch ( id & 0x7f000000 )
	{
	case 50331648:
	case 67108864:
		switch ( this.getContentType() )
		{
		case 17:
		case 18:
			return super.hasProperty( id );
		default:
			return format.hasValue( id );
		}
	}
	
	return format.hasValue( id ); 
}

@Override
public boolean isDefined( int id )
{
	switch ( id & 0x7f000000 )
	{
	case 50331648:
	case 67108864:
		switch ( this.getContentType() )
		{
		case 17:
		case 18:
			return super.isDefined( id );
		default:
			return this.format.isDefined( id );
		}
	}
	
	return this.format.isDefined( id );
}

@Override
public boolean isInherited( int id )
{
	switch ( id & 0x7f000000 )
	{
	case 50331648:
	case 67108864:
		switch ( this.getContentType() )
		{
		case 17:
		case 18:
			return super.isInherited( id );
		default:
			return format.isBound( id );
		}
	}
	
	return format.isBound( id ); 
}

@Override
public boolean canAttach( Element ele )
{
	return true;
}

public ParagraphFrame getExtra()
{
	return null;
}

public void setExtra( ParagraphFrame p )
{}

static protected class AttributeView extends ValueResolver
{
	protected ContainerNode owner;
	
	public AttributeView( ContainerNode base )
	{
		// Resolves against the row property tables; the owner link lets computed ids read the
		// node's live level and type row.
		super( DocProperties.rowProperties, DocProperties.rowGroups );
		this.owner = base;
	}
	
	protected AttributeView( ContainerNode base, AttributeView src )
	{
		super( src );
		this.owner = base;
	}
	
	@Override
	public Object copyFor( TemplateParseContext newOwner )
	{
		// The copy is bound to the new owner, which must be a ContainerNode or the cast throws.
		return new AttributeView( (ContainerNode)newOwner, this );
	}
	
	@Override
	public boolean isSourceBound( int id )
	{
		switch ( id & 0x7f000000 )
		{
		// Example: 69206784 carries index bits 0x300, so it counts as set whenever base id
		// 69206016 has a value.
		case 67108864:
			//indexed attribute: set when its base attribute has a value
			if ( ( id & 0x7ff00000 ) == 69206016 && ( id & 0xf00 ) != 0 && hasValue( id & ~0xf00 ) )
				return true;
			break;
			
		// Every id in this group counts as source-bound, whether or not it holds a value.
		case 1946157056:
			return true;
		}
		
		return super.isSourceBound( id );
	}
	
	@Override
	public Object getSourceValue( int id )
	{
		switch ( id & 0x7f000000 )
		{
		case 67108864:
			//indexed attribute: take the value of its base attribute
			if ( ( id & 0x7ff00000 ) == 69206016 && ( id & 0xf00 ) != 0 )
			{
				int baseId = id & ~0xf00;
				
				if ( hasValue( baseId ) )
					return getValueAt( baseId );
			}
			// When the base id has no value, the lookup falls through to the superclass.
			break;
			
		case 1946157056:
			// Only the first entry of the type row becomes the value; getItemLinks hands out the
			// whole row.
			return ArrayUtil.boxInt( this.owner.getTypeRow( this.owner.getLevel() )[ 0 ] );
		}
		
		return super.getSourceValue( id );
	}

	@Override
	protected Object resolveValue( int id )
	{
		switch ( id )
		{
		// Matches exact ids only; any other id resolves to null.
		case 1879048192:
			return ArrayUtil.boxInt( this.owner.getContentType() );
		
		case 1895825408:
			return ArrayUtil.boxInt( this.owner.getLevel() );
		
		case 1912602624:
			return ArrayUtil.boxInt( this.owner.getDepth() );
		
		case 1946157056:
			return ArrayUtil.boxInt( this.owner.getTypeRow( this.owner.getLevel() )[ 0 ] );
		
		}
		
		return null;
	}

	@Override
	public int[] getItemLinks( Option extra )
	{
		if ( extra.getKey() == 1946157056 )
			return this.owner.getTypeRow( this.owner.getLevel() );
						
		return super.getItemLinks( extra );
	}
}
}
