package com.syrenix.api.dsm;

// Enum constant of an element type

public interface DSMEnumConstant{
 	  
     String getConstantName();
     /**
      * DSMEnumConstantImpl returns 0 for every constant.
      */
     int getValueCode();

}
