package com.syrenix.xml;

import com.syrenix.api.dsm.DSMImageProvider;
import com.syrenix.api.util.MultiValueProperties;
import com.syrenix.ui.ArgumentSource;
import com.syrenix.engine.TemplateManager;

/**
 * A hook to the SyreNix/XML Generator, also providing DSM images.
 */
public interface GeneratorHook extends DSMImageProvider, ArgumentSource {

	/**
	 * Prepares the hook with the given settings, context and classes.
	 */
	public void prepare(MultiValueProperties settings, TemplateManager context, Class[] types);
}
