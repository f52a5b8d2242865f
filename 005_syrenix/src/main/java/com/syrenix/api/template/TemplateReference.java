package com.syrenix.api.template;

/**
 * Reference to a Template with a label.
 */  
public interface TemplateReference { 
  
/**
 * Label under which the referenced Template is shown.
 */
public String getLabel();

public Template getTemplate();

}
