/*
 * An exception for template errors that carries only a message and is titled "Template
 * Exception:".
 */
package com.syrenix.api.template;

import com.syrenix.api.SyreNixException;

/**
 *  Template exception.
 */
public class TemplateException extends SyreNixException
{
	public TemplateException(String message) 
	{
		super(message);
	}

	public String getErrorTitle()
	{
		return "Template Exception:";
	}
}
