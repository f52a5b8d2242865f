/*
 * Holds the settings of one template call for its owning element: the called template path, the
 * passed parameter entries, output options and DSM options. The owner fills them through
 * readProperty while parsing and writes them back with writeProperties. It also forwards file
 * messages to dispatchFileEvent, which can update the path and mark the owner's template dirty.
 * The path relative to the template's base directory is computed lazily and cached until the path
 * changes.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.FileUtils;
import com.syrenix.ui.StringUtils;
import com.syrenix.dsm.Element;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

public class TemplateCallSettings
{

private TemplateElement owner = null;

private String templateFile = StringUtils.EMPTY;

/**
 * Cache for getResolvedFile; null means not yet computed, and it stays null while templateFile is
 * empty.
 */
private String resolvedFile = null;

//contains NamedEntry objects
private Vector calls = new Vector();

/**
 * Only changed when the owner's element type is 5; see setOutputType.
 */
private int outputType = 1;

private String outputDir = StringUtils.EMPTY;

private String fileNameExpr = StringUtils.EMPTY;

private String associatedFilesDir = StringUtils.EMPTY;

private String inputFilesPath = StringUtils.EMPTY;

private boolean suppressEmptyFile = false, plainText = false;

private int dsmMode = 0;

private String rootElementExpr = StringUtils.EMPTY;

private String dsmInitParams = null;

private String dsmRootElementId = StringUtils.EMPTY;

public TemplateCallSettings( TemplateElement owner )
{
	this.owner = owner;
}

//used for copying
TemplateCallSettings( TemplateElement owner, TemplateCallSettings src )
{
	this.owner = owner;
	
	this.templateFile = src.templateFile;
	
	Vector srcCalls = src.calls;
	
	int count = srcCalls.size();
	
	NamedEntry de;
	
	for ( int i = 0; i < count; i++ )
	{
		de = (NamedEntry)srcCalls.get( i );
		// Each entry is cloned, so the two settings objects never hold the same entry objects. The
		// resolved path is left null and recomputed on demand.
		this.calls.add( de.clone() );
	}
	
	this.outputType = src.outputType;
	this.fileNameExpr = src.fileNameExpr;
	this.outputDir = src.outputDir;
	this.inputFilesPath = src.inputFilesPath;
	this.associatedFilesDir = src.associatedFilesDir;
	this.suppressEmptyFile = src.suppressEmptyFile;
	this.plainText = src.plainText;
	this.dsmMode = src.dsmMode;
	this.rootElementExpr = src.rootElementExpr;
	this.dsmInitParams = src.dsmInitParams;
	this.dsmRootElementId = src.dsmRootElementId;
}

public TemplateElement getOwner()
{
	return this.owner;
}

public Element getProject()
{
	return this.owner.getTemplateFile();
}

public String getTemplateFile()
{
	return this.templateFile;
}

public void setTemplateFile( String templateFile )
{
	// Null becomes empty and surrounding whitespace is trimmed; any change drops the cached
	// resolved path.
	this.templateFile = templateFile != null ? templateFile.trim() : StringUtils.EMPTY;

	this.resolvedFile = null;
}

public String getResolvedFile()
{
	if ( this.resolvedFile == null && this.templateFile.length() > 0 )
	{
		// An absolute path is made relative to the template's base directory; a relative path is
		// kept as typed.
		if ( new File( this.templateFile ).isAbsolute() )
			this.resolvedFile = FileUtils.relativePath( this.owner.getContext().baseDir, this.templateFile );
		else
			this.resolvedFile = this.templateFile;
	}
	
	return this.resolvedFile;
}

public String getFileName()
{
	return new File( this.templateFile ).getName();
}

public int getCallCount()
{
	return this.calls.size();
}

public Collection getCalls()
{
	// Returns the live vector, so changes made through it change these settings.
	return this.calls;
}

public NamedEntry[] toCallArray( NamedEntry[] array )
{
	// Follows Vector.toArray: the given array is filled when it is large enough, otherwise a new
	// array of its runtime type is returned.
	return (NamedEntry[])this.calls.toArray( array );
}

public void setCalls( Enumeration newCalls )
{
	this.calls.clear();

	NamedEntry de;

	while ( newCalls.hasMoreElements() )
	{
		de = (NamedEntry)newCalls.nextElement();

		// Entries are cloned, so the caller's objects are not kept.
		this.calls.add( de.clone() );
	}
}

public int getOutputType()
{
	return this.outputType;
}

public void setOutputType( int mode )
{
	// Owners of any other type ignore the call. A CallTemplateControl reports 16, so for it the
	// value stays 1, even when parsed.
	switch ( owner.getElementType() )
	{
	case 5:
		this.outputType = mode;
	}
}

public String getRootElementExpr()
{
	return this.rootElementExpr;
}

public void setOutputDir( String dir )
{
	this.outputDir = dir;
}

public String getFileNameExpr()
{
	return this.fileNameExpr;
}

public void setFileNameExpr( String fileNameExpr )
{
	this.fileNameExpr = fileNameExpr;
}

public String getAssociatedFilesDir()
{
	return this.associatedFilesDir;
}

public void setAssociatedFilesDir( String associateFilesDir )
{
	this.associatedFilesDir = associateFilesDir;
}

public String getInputFilesPath()
{
	return this.inputFilesPath;
}

public void setInputFilesPath( String inputFilesPath )
{
	this.inputFilesPath = inputFilesPath;
}

public boolean isSuppressEmptyFile()
{
	return this.suppressEmptyFile;
}

public void setSuppressEmptyFile( boolean newValue )
{
	this.suppressEmptyFile = newValue;
}

public boolean isPlainText()
{
	return this.plainText;
}

public void setPlainText( boolean newValue )
{
	this.plainText = newValue;
}

public int getDsmMode()
{
	return this.dsmMode;
}

public void setDsmMode( int newMode )
{
	this.dsmMode = newMode;
}

public String getOutputDir()
{
	return this.outputDir;
}

public void setRootElementExpr( String rootElementExpr )
{
	this.rootElementExpr = rootElementExpr;
}

public String getDsmInitParams()
{
	return this.dsmInitParams;
}

public void setDsmInitParams( String initParams )
{
	// initParams must be non-null; unlike the other string setters, it is trimmed.
	this.dsmInitParams = initParams.trim();
}

public String getDsmRootElementId()
{
	return this.dsmRootElementId;
}

public void setDsmRootElementId( String elId )
{
	this.dsmRootElementId = elId;
}

public void dispatchFileEvent( int msgId, Object args[] )
{
	switch ( msgId )
	{
	// Message 6 carries two File values. The path is relativized against each, and only if the
	// results differ is the template marked dirty and the cache cleared.
	case 6:
		
		if ( this.templateFile.length() > 0 )
		{
			File currFile = new File( this.templateFile ); 
				
			if ( !FileUtils.relativize( (File)args[ 0 ], currFile ).equals(
						  FileUtils.relativize( (File)args[ 1 ], currFile ) ) ) //if both same, ignore
			{
				//mark dirty
				this.owner.getContext().setDirty( true );
					
				//reset resolved
				this.resolvedFile = null;
			}
		}
		
		break;
	case 7:
		
		if ( this.templateFile.length() > 0 )
		{
			DocTemplate context = this.owner.getContext();
				
			//check to which abs file this call setting resolves currently
			File resolvedFile = new File( FileUtils.resolvePath( context.baseDir, this.templateFile ) );
				
			//if this call setting resolves to the old file, relocate it to the new path
			if ( resolvedFile.equals( (File)args[ 0 ] ) )
			{
				// args[1] must be a String; setTemplateFile trims it and clears the cache.
				this.setTemplateFile( (String)args[ 1 ] );
					
				//mark dirty
				context.setDirty( true );
			}
		}
	}
}

public boolean readProperty( int attrId, TemplateTokenizer reader ) throws TemplateException, IOException
{
	// Returning true tells the owner the id was consumed; false lets its superclass read the
	// attribute.
	switch ( attrId )
	{
	case -1329617375:
		this.templateFile = reader.readFilePath();
		break;
	case -1292736459:
		reader.readColumns( this.calls );
		break;
	case 1358113720:
		// Goes through setOutputType, so the element-type check also applies while parsing.
		this.setOutputType( reader.readEnum( Constants.OUTPUT_TYPES ) );
		break;
	case 1074320389:
		this.outputDir = reader.readString();
		break;
	case -922479578:
		this.fileNameExpr = reader.readString();
		break;
	case -1866891320:
		this.associatedFilesDir = reader.readString();
		break;
	case 1010367314:
		this.inputFilesPath = reader.readString();
		break;
	case 1105148184:
		this.suppressEmptyFile = reader.readOptionalBoolean();
		break;
	case 1380052217:
		this.plainText = reader.readOptionalBoolean();
		break;
	case 1194931108:
		this.dsmMode = reader.readEnum( Constants.DSM_MODES );
		break;
	case -2109445210:
		this.rootElementExpr = reader.readString();
		break;
	case 1714662624:
		this.dsmInitParams = reader.readString();
		break;
	case -761775398:
		this.dsmRootElementId = reader.readString();
		break;
	default:
		return false;
	}

	return true;
}

public void writeProperties( IndentWriter out )
{
	// Only the template file is always written. Every other setting is written only when it
	// differs from its default: outputType 1, blank strings or false flags.
	out.printFileAttr( this.templateFile, "TEMPLATE_FILE" );

	if ( !this.calls.isEmpty() )
		out.printPassedParams( this.calls.iterator() );
	
	if ( this.outputType != 1 )
		out.printIndexedAttr( this.outputType, Constants.OUTPUT_TYPES, "OUTPUT_TYPE" );
	
	//output dir...
	if ( StringUtils.isNotBlank( this.outputDir ) )
		out.printKeyRef( this.outputDir, "OUTPUT_DIR_EXPR" );
	
	//file name...
	if ( StringUtils.isNotBlank( this.fileNameExpr ) )
		out.printKeyRef( this.fileNameExpr, "FILE_NAME_EXPR" );
	
	//associated files dir...
	if ( StringUtils.isNotBlank( this.associatedFilesDir ) )
		out.printKeyRef( this.associatedFilesDir, "ASSOCIATED_FILES_DIR_EXPR" );

	if ( this.suppressEmptyFile )
		out.printFlag( this.suppressEmptyFile, "SUPPRESS_EMPTY_FILE" );
	
	//plain text...
	if ( plainText )
		out.printFlag( plainText, "PLAIN_TEXT_FILE" );
	
	//dsmMode...
	switch ( this.dsmMode )
	{
	// Mode 0 writes only the root element expression. Mode 1 writes the mode itself plus the init
	// params and the root element id. Any other mode writes no DSM data.
	case 0:
		
		if ( StringUtils.isNotBlank( this.rootElementExpr ) )
			out.printKeyRef( this.rootElementExpr, "PASSED_ROOT_ELEMENT_EXPR" );
		
		break;
	case 1:
		
		//dsm mode...
		out.printIndexedAttr( this.dsmMode, Constants.DSM_MODES, "DSM_MODE" );
		
		//dsm init params...
		if ( StringUtils.isNotBlank( this.dsmInitParams ) )
			out.printKeyRef( this.dsmInitParams, "DSM_INIT_PARAMS_EXPR" );
		
		if ( StringUtils.isNotBlank( this.dsmRootElementId ) )
			out.printKeyRef( this.dsmRootElementId, "DSM_ROOT_ELEMENT_ID_EXPR" );
	}
	
	if ( StringUtils.isNotBlank( this.inputFilesPath ) )
		out.printKeyRef( this.inputFilesPath, "INPUT_FILES_PATH_EXPR" );
}

public String getTemplateFileTitle()
{
	// Fills message 52 with the raw template path, not the resolved one.
	return StringUtils.format( DocTemplate.messages[ 52 ], this.templateFile ); 
}

public String getTemplateFileCaption()
{
	return StringUtils.format( DocTemplate.messages[ 53 ], this.templateFile );
}

}
