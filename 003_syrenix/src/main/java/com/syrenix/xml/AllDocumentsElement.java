/*
 * A synthetic root element whose children are all the documents loaded by the owning XmlDSM. Child
 * enumerations and counts read the live dsm.documents vector. Typed queries return those documents
 * only when a requested type maps to the document element type, and otherwise give an empty
 * enumeration or zero. It has no parent, and single-child lookups return null.
 */
package com.syrenix.xml;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.ui.ArrayUtil;

import java.util.Enumeration;

public final class AllDocumentsElement extends XmlDsmElement
{
	AllDocumentsElement(XmlDSM dsm)
	{
		bindDocument(dsm);
		setElementType(typeTable.documentsType);
		pooled = true;
	}
	
	public Boolean getNillable()
	{
		return Boolean.TRUE;
	}
	
	public Enumeration getChildren()
	{
		return dsm.documents.elements();
	}
	
	public Enumeration getChildrenByType(GOMElementType gomType)
	{
		return gomType.getDSMElementType() == typeTable.documentType ?
			dsm.documents.elements() : ArrayUtil.EMPTY_ENUMERATION;
	}
	
	public Enumeration getChildrenByTypes(GOMElementType elementTypes[])
	{
		int i = elementTypes.length;
		// Scans the array from the end and returns all documents at the first type that matches,
		// so the order of the types and any duplicates make no difference. An empty array falls
		// through to the empty enumeration.
		while (--i >= 0)
		{
			if (elementTypes[i].getDSMElementType() == typeTable.documentType)
				return dsm.documents.elements();
		}
		return ArrayUtil.EMPTY_ENUMERATION;
	}
	
	public int getChildCount()
	{
		return dsm.documents.size();
	}
	
	public int countByType(GOMElementType gomType)
	{
		return gomType.getDSMElementType() == typeTable.documentType ? dsm.documents.size() : 0;
	}
	
	public int countByTypes(GOMElementType elementTypes[])
	{
		int i = elementTypes.length;
		while (--i >= 0)
		{
			if (elementTypes[i].getDSMElementType() == typeTable.documentType)
				return dsm.documents.size();
		}
		return 0;
	}
	
	public DSMElement getParent()
	{
		return null;
	}
	
	public DSMElement getChildByType(GOMElementType gomType)
	{
		return null;
	}
	
	public DSMElement findFirstChild(GOMElementType elementTypes[])
	{
		return null;
	}
}
