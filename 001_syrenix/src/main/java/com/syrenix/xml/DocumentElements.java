/*
 * Provides a frozen pseudo-element bound to an XmlDsm whose children are that model's loaded
 * documents, read live from its documents vector on each call. A type-filtered lookup returns all
 * of the documents when a requested type maps to the model's document type, and returns an empty
 * enumeration or zero otherwise.
 */
package com.syrenix.xml;

import com.syrenix.api.generator.GOMElementType;
import com.syrenix.ui.ArrayUtil;

import java.util.Enumeration;

public final class DocumentElements extends AbstractXmlNode
{
  DocumentElements(XmlDsm dsm)
  {
    setDocument(dsm);
    bindElementType(context.documentsType);
    frozen = true;
  }

  public Enumeration getChildren()
  {
    return document.documents.elements();
  }

  public Enumeration getChildrenByType(GOMElementType type)
  {
    return type.getDSMElementType() == context.documentType ? 
      document.documents.elements() :
      ArrayUtil.EMPTY_ENUMERATION;
  }
  
  public Enumeration getChildrenByTypes(GOMElementType[] types)
  {
    int i = types.length;
    // Scans from last to first, and the first match returns the whole list, so duplicate or extra
    // types don't change the result. An empty array yields the empty result.
    while(--i >= 0)
    {
      if(types[i].getDSMElementType() == context.documentType)
        return document.documents.elements();
    }
    
    return ArrayUtil.EMPTY_ENUMERATION;
  }
  
  public int getChildCount()
  {
    return document.documents.size();
  }

  public int countByType(GOMElementType type)
  {
    return type.getDSMElementType() == context.documentType ? 
      document.documents.size() :
      0;
  }

  public int countByTypes(GOMElementType[] types)
  {
    int i = types.length;
    while(--i >= 0)
    {
      if(types[i].getDSMElementType() == context.documentType)
        return document.documents.size();
    }

    return 0;
  }
}
