/*
 * A template error that carries the caller's message and is reported with a fixed "Template
 * Exception:" prefix.
 */
package com.syrenix.api.template;

import com.syrenix.api.SyrenixException;

public class TemplateException extends SyrenixException {
public TemplateException(String message) {
        super(message);
        }
public String getMessagePrefix() {
        return "Template Exception:";
        }
}
