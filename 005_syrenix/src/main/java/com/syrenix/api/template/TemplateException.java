package com.syrenix.api.template;

import com.syrenix.api.SyreNixException;

/**
 * Template Exception.
 */
public class TemplateException extends SyreNixException {

/**
 * The message goes unchanged to SyreNixException.
 */
public TemplateException(String msg) { 
  super(msg); 
}

/**
 * Replaces the header text reported by SyreNixException for this exception type.
 */
@Override
public String getHeader()
 { return "Template Exception:"; }

}
