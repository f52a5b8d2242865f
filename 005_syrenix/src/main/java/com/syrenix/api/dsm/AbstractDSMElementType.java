package com.syrenix.api.dsm;

import com.syrenix.api.generator.GOMElementType;

public
abstract
class AbstractDSMElementType implements DSMElementType
{
 private GOMElementType gomType = null;

 /**
  * Display name, label and title all default to getTypeName(); the withUnderline flag is ignored.
  */
 public String getDisplayName() { return getTypeName(); }
 
 public String getLabel( boolean withUnderline ) { return getTypeName(); }
                                                   
 public String getTitle() { return getTypeName(); }

 public String getDefaultValue() { return null; }

 public boolean isContainer() { return false; }

 public boolean isLeaf() { return false; }

 public AttributeDefinition[] getAttributeDefinitions() { return null; }

 public String getGroup() { return null; }

 public String getCategory() { return null; }

 public ChildDefinition[] getChildDefinitions() { return null; }

 public AttributeType[] getAttributeTypes() { return null; }

 public String getTypeKey() { return null; }

 /**
  * The defaults are an arity of 1 and a minimum count of 0.
  */
 public int getArity() { return 1; }

 public String getHint() { return null; }

 public int getMinCount() { return 0; }

 public Object[] getEnumValues() { return null; }

 public Object getInitialValue() { return null; }

 public String getPattern() { return null; }

 public String getFormat() { return null; }

 /**
  * Stored as given; passing null clears the association, and getGomType() then returns null.
  */
 public void setGomType( GOMElementType type ) { this.gomType = type; }

 public GOMElementType getGomType() { return gomType; }

}
