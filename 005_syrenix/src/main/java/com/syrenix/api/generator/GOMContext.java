package com.syrenix.api.generator;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.template.TemplateParamContext;

/**
 * This interface represents the query context for GOM queries.
 */

public interface GOMContext extends TemplateParamContext
{
  /**
   * AbstractGOMContext returns null from every accessor declared here, so callers must allow for
   * null results from contexts built on it. The parameter accessors come from
   * TemplateParamContext.
   */
  public static final Class CLASS = GOMContext.class;

  /** returns the current context element */
  
  public GOMElement getContextElement();

  /** returns the image map element */
  
  public GOMElement getImageMapElement();

  /** returns the root GOM element */
  
  public GOMElement getRootElement();

  /** returns the parent context */
  
  public GOMContext getParentContext();

  /** returns the root context */
  
  public GOMContext getRootContext();

  /** returns the main context */
  
  public GOMContext getMainContext();

  /** returns the current GOM iterator */
  
  public GOMIterator getIterator();

  /** returns the array of all available iterators */
  
  public GOMIterator[] getIterators();

  /** returns the current section block */
  
  public GOMSectionBlock getSectionBlock();

  /** returns the array of all available section blocks */
  
  public GOMSectionBlock[] getSectionBlocks();

  /** returns the current stock section call */
  
  public GOMStockSection getStockSectionCall();

  /** returns the array of all active stock section calls */
  
  public GOMStockSection[] getStockSectionCalls();

  /** returns the information about the current output */
  
  public GOMOutputInfo getOutputInfo();

  /** returns the progress indicator */
  
  public ProgressIndicator getProgressIndicator();

  /** creates a GOMElement corresponding to the given DSM element */
  
  public GOMElement createElement(DSMElement dsmElement);
}
