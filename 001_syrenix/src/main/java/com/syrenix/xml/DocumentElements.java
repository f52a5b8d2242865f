package com.syrenix.xml;

import com.syrenix.api.generator.GOMElementType;
import com.syrenix.ui.ArrayUtil;

import java.util.Enumeration;

/**
 * Pseudo-element that stands for all loaded documents. Its children are the documents themselves,
 * only the document type selects them, and it is frozen once built.
 */
public final class DocumentElements extends AbstractXmlNode
{
  DocumentElements(XmlDsm dsm)
  {
    setDocument(dsm);
    bindElementType(context.documentsType);
    frozen = true;
  }

  public Enumeration getAttributes2()
  {
    return document.documents.elements();
  }

  public Enumeration getElementsByType(GOMElementType type)
  {
    return type.getDSMElementType() == context.documentType ? 
      document.documents.elements() :
      ArrayUtil.EMPTY_ENUMERATION;
  }
  
  /**
   * If any one of the types is the document type, all documents are returned; otherwise the result
   * is empty.
   */
  public Enumeration getElementsByTypes(GOMElementType[] types)
  {
    int i = types.length;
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

  public int getChildCountByType(GOMElementType type)
  {
    return type.getDSMElementType() == context.documentType ? 
      document.documents.size() :
      0;
  }

  public int getChildCountByTypes(GOMElementType[] types)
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
