/*
 * Element that invokes another template; all call data lives in one TemplateCallSettings owned by
 * this element. Parsing, XML writing, file events and the display description are forwarded to it,
 * and the copy constructor gives the copy its own settings bound to the copy.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.StringUtils;

import java.io.IOException;

public class CallTemplateControl extends AltFormulaElement
{

private TemplateCallSettings callSettings;

public CallTemplateControl()
{
	this.callSettings = new TemplateCallSettings( this );
}

//used for copying
private CallTemplateControl( CallTemplateControl src )
{
	super( src );
	
	this.callSettings = new TemplateCallSettings( this, src.callSettings );
}

@Override
protected String describeCall()
{
	// getResolvedFile returns null while no template path is set, which shows as "???" here.
	String file = this.callSettings.getResolvedFile();
	
	return StringUtils.format( "Call Template '%1%' Control", file != null ? file : "???" );
} 

public TemplateCallSettings getCallSettings()
{
	return this.callSettings;
}

@Override
public int getElementType()
{
	return 16;
}

@Override
public TemplateElement copy()
{
	return new CallTemplateControl( this );
}

@Override
public void onEvent( int msgId, Object[] args )
{
	super.onEvent( msgId, args );
	
	this.callSettings.dispatchFileEvent( msgId, args );
}

//parsing
@Override
public boolean readAttribute( int id, TemplateTokenizer reader ) throws TemplateException, IOException
{
	// Call attributes are tried first, and only ids the settings do not consume reach the
	// superclass.
	if ( this.callSettings.readProperty( id, reader ) )
		return true;
	
	return super.readAttribute( id, reader );
}

//XML writing
@Override
protected void writeExtra( IndentWriter out )
{
	this.callSettings.writeProperties( out );
}
}
