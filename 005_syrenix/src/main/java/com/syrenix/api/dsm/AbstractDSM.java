/*
 * Supplies default DSM behaviour: no namespace, the DSM itself as its only query context, a
 * DSMException for custom elements, a no-op initialize and null query strings.
 */
package com.syrenix.api.dsm;

import com.syrenix.api.flexquery.FlexQueryContext;

public
abstract
class AbstractDSM implements DSM, FlexQueryContext
{
 public String getNamespace() { return null; }

 public FlexQueryContext[] getQueryContexts()
 {
  return new FlexQueryContext[] { this };
 }

 public MapDSMElement getCustomElement() throws DSMException
 {
  throw new DSMException( "#CUSTOM elements are not supported !" );
 }

 public void initialize() {}


 //
 // FlexQueryContext interface
 //

 public String getQueryString( int kind ) { return null; }

}
