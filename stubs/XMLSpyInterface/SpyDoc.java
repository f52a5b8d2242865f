/*
 * STAND-IN, not project code: stand-in for the external XML editor's interface library, which no
 * registry serves. It keeps the package and the class and member names that SyreNix's xml.xmlspy
 * code calls, and no more. Without the editor no schema diagrams can be drawn: the documentation
 * it writes is a plain XHTML page that names the schema and holds no diagrams and no image maps.
 */
package XMLSpyInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a document open in the editor.
 */
public class SpyDoc {

	private final String source;
	private long viewMode;
	private boolean closed;

	SpyDoc(String source) {
		this.source = source;
	}

	/** Switches the view the document is shown in. */
	public void SwitchViewMode(long mode) {
		viewMode = mode;
	}

	/**
	 * Writes the schema documentation to the output file set in the dialog: here a plain page
	 * with the schema's name, without diagrams.
	 */
	public void GenerateSchemaDocumentation(SpySchemaDocumentationDlg dlg) {
		if (closed) throw new IllegalStateException("document closed: " + source);
		if (dlg.outputFile == null) throw new IllegalStateException("no output file set");
		File out = new File(dlg.outputFile);
		File dir = out.getParentFile();
		if (dir != null) dir.mkdirs();
		try (Writer w = new OutputStreamWriter(new FileOutputStream(out), StandardCharsets.UTF_8)) {
			w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			w.write("<html xmlns=\"http://www.w3.org/1999/xhtml\">\n<head><title>");
			w.write(escape(source));
			w.write("</title></head>\n<body>\n<h1>");
			w.write(escape(source));
			w.write("</h1>\n<p>No diagrams: the schema editor is not available.</p>\n</body>\n</html>\n");
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Closes the document. */
	public void Close(boolean discardChanges) {
		closed = true;
	}

	/** Releases this interface object. */
	public void ReleaseInstance() {
	}

	private static String escape(String s) {
		if (s == null) return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
