package com.syrenix.api.template;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.flexquery.FlexQueryContext;

/**
 * Interface implemented by context where Template Parameters can be resolved.
 */
public interface TemplateParamContext extends FlexQueryContext {

  /**
   * Class object of this interface. A parameter context is also a FlexQueryContext, and
   * getParamValue declares SyreNixException, so callers must handle it.
   */
  public Class CLASS = TemplateParamContext.class;

  /** Returns Template associated with this TemplateParamContext */
  public Template getTemplate();
   
  /** Returns DSMType of Template Parameters */
  public DSMType getParamDsmType();

  /** Returns Data Source associated with this TemplateParamContext */
  public DSM getDsm();

  /** Returns Parameter associated with specified name */
  public TemplateParamInfo getParamInfo(String name);
  
  /** Checks if Template Parameters are resolved */
  public boolean isResolved();
  
  /** Returns value of the Template Parameter */
  public Object getParamValue(String key) throws SyreNixException;
}
