package com.syrenix.javadoc.elements;

import com.syrenix.api.dsm.DSMFacet;

/**
 * Describes one child collection of a javadoc element type: the children of the element type
 * named elementTypeName that the javadoc object of an owner element yields (for example the
 * fields of a ClassDoc). It is a facet of the owner type; its only option is the descriptor
 * itself, which JavadocElement.findByValues receives to enumerate the children.
 */
public abstract class CollectionDescriptor implements DSMFacet
{
	private String elementTypeName;

	/**
	 * The element type whose javadoc objects hold the collection.
	 */
	BaseDocElement ownerType;

	CollectionDescriptor(String elementTypeName, BaseDocElement ownerType)
	{
		this.elementTypeName = elementTypeName;
		this.ownerType = ownerType;
	}

	public String getKeyName(){ return this.elementTypeName; }

	public String getName(){ return null; }

	public Object getDefault(){ return null; }

	public int getKindCode(){ return 0; }

	public int getKind(){ return 0; }

	public Object[] getOptions(){ return new Object[]{ this }; }

	/**
	 * Only a required collection becomes a declared child of the owner type. Subclasses that
	 * exist only in one mode of the javadoc DSM override this.
	 */
	public boolean isRequired(){ return true; }

	/**
	 * Returns the javadoc objects of the collection for the owner's javadoc object, or null.
	 */
	abstract Object[] getChildObjects(Object owner);
}
