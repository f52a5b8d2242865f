package com.syrenix.api.dsm;

//============================================================
// An object that may have a name
//============================================================
public interface Named{
   	  
   	  // Gets a name for the object.
   	  String getName();

}
