package com.syrenix.api.generator;

import com.syrenix.api.template.Template;

import java.awt.Window;

/**
 * Shows a template in relation to a parent window.
 */

public interface TemplateWindowView {
    /**
     * _parent is the window the template is shown in relation to.
     */
    void show( Window _parent, Template _template );
}
