/*
 * STAND-IN, not project code: stand-in for the external XML editor's interface library, which no
 * registry serves. It keeps the package and the class and member names that SyreNix's xml.xmlspy
 * code calls, and no more. No editor is started: the "application" is an object that holds its
 * visibility, opens documents by name and hands out its schema documentation dialog, so that the
 * project's code around the editor runs.
 */
package XMLSpyInterface;

/**
 * Stand-in for the editor application: the entry object of the interface library.
 */
public class SpyApplication {

	private boolean visible;
	private boolean released;
	private final Documents documents = new Documents();
	private final Dialogs dialogs = new Dialogs();

	/** Shows or hides the application window (here: only remembers the choice). */
	public void ShowApplication(boolean show) {
		visible = show;
	}

	/** Whether the application window is shown. */
	public boolean GetVisible() {
		return visible;
	}

	/** The open documents; null once the instance has quit or been released. */
	public Documents GetDocuments() {
		return released ? null : documents;
	}

	/** The application's dialogs; null once the instance has quit or been released. */
	public Dialogs GetDialogs() {
		return released ? null : dialogs;
	}

	/** Quits the application. */
	public void Quit() {
		visible = false;
		released = true;
	}

	/** Releases this interface object. */
	public void ReleaseInstance() {
		released = true;
	}

	/**
	 * The documents collection of the application.
	 */
	public static class Documents {

		/** Opens a document from a URL; the flags and user/password are kept by the editor only. */
		public SpyDoc OpenURL(String url, long urlFileType, long loading, String user, String password) {
			return new SpyDoc(url);
		}

		/** Opens a document from a file path. */
		public SpyDoc OpenFile(String path, boolean dialog) {
			return new SpyDoc(path);
		}
	}

	/**
	 * The dialogs of the application.
	 */
	public static class Dialogs {

		/** A new schema documentation dialog with its default settings. */
		public SpySchemaDocumentationDlg GetSchemaDocumentationDlg() {
			return new SpySchemaDocumentationDlg();
		}
	}
}
