/*
 * Base class for element types: the display, localized and description names all fall back to
 * getTypeName, which a subclass must supply. Other queries return null, false or zero, except
 * getArity, which returns 1. The only stored state is the associated GOM type, which is set and
 * read through setGomType and getGomType.
 */
package com.syrenix.api.dsm;

import com.syrenix.api.generator.GOMElementType;

public abstract class AbstractDSMElementType implements DSMElementType {
	
     private GOMElementType gomType = null;

   	 // Gets the display name for the element (to use in GUI)
	public String getDisplayName(){
 	  return getTypeName();
	}

	   // Gets a localized name to display to the user
	public String getLocalizedName(boolean useCustomTypeNameAlias){
 	  return getTypeName();
	}

	   public String getDescriptionText(){
 	  return getTypeName();
	}

     public String getName(){
  	   return null;
   	 }

	   public boolean isAbstract(){
    	    return false;
	   }

	   public boolean isEmpty(){
    	    return false;
	   }

	  public DSMEnumConstant[]   getEnumConstants(){
		  return null;
	  }

 	  public String getNamespace(){
		  return null;
   	  }
	  
	  public String getBaseType(){
		  return null;
   	  }
	  
 	  public DSMValueInfo[]   getValueInfos(){
		  return null;
	  }

 	  public DSMAttributeInfo[]   getAttributeInfos(){
		  return null;
	  }

      public String getPattern(){
          return null;
      }

      /**
       * Default arity of one for types that do not override it.
       */
      public int getArity(){
          return 1;
      }

      public String getSchemaName(){
          return null;
      }

      public int getFlags(){
          return 0;
      }

   public Object[] getDefaults() {
      return null;
   }

   public Object getDefaultValue(){
      return null;
   }

      public String getTypeAlias(){
          return null;
      }

	public String getXmlName() {
		return null;
	}

    /**
     * Holds no other state; whatever was last set is what getGomType returns, and it is null until
     * set.
     */
    public void setGomType(GOMElementType gomType){
        this.gomType = gomType;
    }

     public GOMElementType getGomType(){
         return gomType;
     }

}
