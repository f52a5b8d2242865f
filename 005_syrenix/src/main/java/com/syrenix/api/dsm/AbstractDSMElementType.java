package com.syrenix.api.dsm;

import com.syrenix.api.generator.GOMElementType;

public
abstract
class AbstractDSMElementType implements DSMElementType
{
 private GOMElementType gomType = null;

 /**
  * Display name, label and title all default to getIdentifier(); the withUnderline flag is ignored.
  */
 public String getDisplayName() { return getIdentifier(); }
 
 public String getNameFor( boolean withUnderline ) { return getIdentifier(); }
                                                   
 public String getTitle() { return getIdentifier(); }

 public String getName() { return null; }

 public boolean isContainer() { return false; }

 public boolean isValueType() { return false; }

 public DSMLabeled[] getLabeledValues() { return null; }

 public String getAlias() { return null; }

 public String getDocumentation() { return null; }

 public DSMFacet[] getFacets() { return null; }

 public DSMElementAttribute[] getAttributeDefs() { return null; }

 public String getPrefix() { return null; }

 /**
  * The defaults are a kind of 1 and a minimum count of 0.
  */
 public int getKind() { return 1; }

 public String getDefaultText() { return null; }

 public int getMinCount() { return 0; }

 public Object[] getEnumValues() { return null; }

 public Object getDefaultObject() { return null; }

 public String getPattern() { return null; }

 public String getFormat() { return null; }

 /**
  * Stored as given; passing null clears the association, and getGeneratorType() then returns null.
  */
 public void setGeneratorType( GOMElementType type ) { this.gomType = type; }

 public GOMElementType getGeneratorType() { return gomType; }

}
