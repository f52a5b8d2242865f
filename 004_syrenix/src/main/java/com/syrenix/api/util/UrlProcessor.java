package com.syrenix.api.util;

import java.net.URL;

/** Procesor of URLs.
 */
public interface UrlProcessor
{
    /** Processes the given URL.
     * @param url URL pointing to a resource
     * @param file File name
     * @throws Exception
     */
    public void process(URL url, String file)
        throws Exception;
}
