/*
 * Supplies an InputStream from one of three origins: a file, a URL or a Binary, chosen by the
 * constructor used; the no-argument form sets none. open creates the stream, getStream hands it
 * out, close releases it, and cleanup also deletes a file flagged for deletion. attachSource
 * registers the file path or the URL with a ResourceContext, while a Binary origin registers
 * nothing.
 */
package com.syrenix.generator;

import com.syrenix.api.util.Binary;
import com.syrenix.app.ResourceContext;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/*-----------------------------------------------------------------------------*
 | Supplies an input stream read from a file, a URL or binary data.            |
 *-----------------------------------------------------------------------------*/
public final class StreamSource extends SourceBase
{

    private InputStream stream;
    private File file = null;
    /**
     * Only takes effect for file sources, in cleanup.
     */
    private boolean deleteOnClose;
    private URL url = null;
    private Binary binary = null;


    public StreamSource () {
        super();
    }
    public StreamSource (File file, boolean deleteOnClose, int flags) {
        this.file = file;
        this.deleteOnClose = deleteOnClose;
        this.flags = flags;
    }
    public StreamSource (URL url, int flags) {
        this.url = url;
        this.flags = flags;
    }
    public StreamSource (Binary binary, int flags) {
        this.binary = binary;
        this.flags = flags;
    }

    //--------------------------------------------------------------------------
    void attachSource(ResourceContext src) {
        // The file is checked first, then the URL.
        if (file != null) {
            setSource(src, file.getPath());
        }
        else if (url != null) {
            setSource(src, url);
        }
    }
    //--------------------------------------------------------------------------
    void open() {
        // The first non-null origin wins, in the order file, URL, binary; with none set, stream
        // keeps its previous value.
        try {
            if (file != null) {
                stream = new FileInputStream(file);
            }
            else if (url != null) {
                stream = url.openStream();
            }
            else if (binary != null) {
                stream = new ByteArrayInputStream(binary.getBytes());
            }
        } catch (IOException ex) {
            // An I/O failure is not reported. getStream then returns null, so callers have to
            // check for it.
            stream = null;
        }
    }
    //--------------------------------------------------------------------------
    public void close() {
        if (stream != null) {
            try {
                // A failure while closing is ignored, and the stream is still dropped.
                stream.close();
            } catch (IOException ex) {
            }
            stream = null;
        }
    }
    //--------------------------------------------------------------------------
    public InputStream getStream() {
        return stream;
    }
    //--------------------------------------------------------------------------
    public void cleanup() {
        // Nothing happens unless the file was marked for deletion. The stream is closed first, so
        // the file is no longer held open when it is deleted.
        if (file != null && deleteOnClose) {
            close();
            file.delete();
            // Clearing the file makes a second cleanup do nothing and stops open and attachSource
            // from using the deleted file.
            file = null;
        }
    }
}
