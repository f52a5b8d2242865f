/*
 * Declares the registry contract. DSM types are registered against a DocumentProvider, and
 * documents are registered or loaded under an id and location with properties, through a provider
 * or an explicit DSMType. Loaded documents are looked up as DSMTemplate by alias. The inner
 * ProviderEntry pairs a name and path with its provider.
 */
package com.syrenix.api.dsm;

import com.syrenix.api.SyreNixEngine;
import com.syrenix.api.util.MultiValueProperties;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The registry of DSM types and documents.
 */

public
interface DSMRegistry
{

 void registerType( DocumentProvider provider, Class type );

 void loadDocument( String id, String location, MultiValueProperties dsmProps, DocumentProvider provider )
      throws DSMException;

 void loadDocumentWithType( String id, String location, MultiValueProperties dsmProps, DSMType type )
      throws DSMException;

 Enumeration getTypes();

 /**
  * Same listing as listEntriesIn but with no provider argument; both report I/O problems as
  * IOException.
  */
 Vector listEntries( String location ) throws IOException;

 Vector listEntriesIn( String location, DocumentProvider provider ) throws IOException;

 Vector listAll();

 void registerDocument( String id, String location, DocumentProvider provider );

 Enumeration getEntries();

 DSMTemplate getDocument( String alias );


 //~ Auxilliary activity --------------------------------------------------------------------------

 DSMType getType( String id ) throws DSMException;

 SyreNixEngine getTemplateCache();


 //~ Inner Interfaces -----------------------------------------------------------------------------

 public
 interface ProviderEntry
 {
  /**
   * Name, path and provider are read-only here; the interface has no setters.
   */
  String getName();

  String getPath();

  DocumentProvider getProvider();

 } // interface ProviderEntry

} // interface DSMRegistry
