package com.syrenix.api.template;

import com.syrenix.api.SyreNixEngine;
import com.syrenix.api.dsm.DSMType;

/**
 * Interface implemented by all SyreNix Templates.
 */
public interface Template {

/**
 * Class object of this interface, kept as a constant.
 */
static final Class CLASS_TYPE = Template.class;

/**
 * Kind codes 0 to 2 are plain distinct ints, not bit flags, so compare them with ==.
 */
static final int KIND_NONE   = 0;
static final int KIND_TEXT   = 1;
static final int KIND_NUMBER = 2;
  
/** Returns name of this Template. */ 
public String getName();
    
/** Returns title of this Template. */
public String getTitle();

/** Returns Content of this Template (as String). */
public String getContent();

/** Returns index of this Template. */
public int getIndex();

/** Returns description of this Template. */
public String getDescription();

/** Returns path of this Template. */
public String getPath();

/** Returns author of this Template. */
public String getAuthor();
    
/** Returns version of this Template. */
public String getVersion();

/** Returns Template type. */
public String getType();

/** Returns DSM Type associated with this Template. */
public DSMType getDsmType();  

/**
 * Unlike the other getters, this returns the Template's TemplateVariables rather than a String.
 */
public TemplateVariables getDefinition();

/** Returns SyreNixEngine of this Template */
public SyreNixEngine getContext(); 

/** Returns parent Template of this Template */
public Template getParentTemplate(); 

}
