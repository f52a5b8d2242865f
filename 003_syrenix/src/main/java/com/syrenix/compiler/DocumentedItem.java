/*
 * Holds a name plus optional documentation taken from resource maps, as inline text, HTML URLs or
 * both; loadDocs stores them and getDocText joins them on demand.
 */
package com.syrenix.compiler;

import com.syrenix.engine.FileUtils;
import com.syrenix.ui.StringUtils;

import java.net.URL;
import java.util.HashMap;

/**
 * Documented item class.
 */
abstract class DocumentedItem {
	
	protected String name;
	private URL[] docUrls = null;
	private String docText = null;
	
    DocumentedItem(String name) {
        this.name = name;
    }
    
	public String getName() {
		return name;
	}
	
	public URL[] getDocUrls() {
		return docUrls;
	}
	
	/**
	 * Each value is replaced only when its key is present, so an absent key keeps the earlier
	 * value.
	 */
	protected void loadDocs(HashMap resources, String keyPrefix) {
		URL[] urls = (URL[])resources.get(keyPrefix + QueryConstants.DOC_HTML_URL_KEY_SUFFIX);
		if (urls != null) {
			docUrls = urls;
		}
		String docText = (String)resources.get(keyPrefix + QueryConstants.DOC_TEXT_KEY_SUFFIX);
		if (docText != null) {
			this.docText = docText;
		}
	}
	

	public String getDocText() {
		String text;
		// With URLs, the inline text goes first in the buffer and the URL contents follow; without
		// URLs the result is the text or the empty string, never null.
		if (docUrls != null) {
			StringBuffer buf = new StringBuffer();
			if (this.docText != null) {
				buf.append(this.docText);
			}
			text = FileUtils.readUrlsInto(docUrls, buf);
		}
		else {
			text = (this.docText != null) ? this.docText : StringUtils.EMPTY;
		}
		return text;
	}
	
}
