/*
 * STAND-IN, not project code: stand-in for the external XML editor's interface library, which no
 * registry serves. It keeps the package and the class and member names that SyreNix's xml.xmlspy
 * code calls, and no more: the dialog only holds the settings that SpyDoc reads when it writes
 * the documentation.
 */
package XMLSpyInterface;

/**
 * Stand-in for the settings dialog of the editor's schema documentation.
 */
public class SpySchemaDocumentationDlg {

	String outputFile;
	boolean showResult;
	boolean includeAll;
	boolean includeSimpleTypes = true;
	boolean allDetails = true;
	boolean showDiagram = true;
	/** 0 = PNG, 1 = EMF. */
	long diagramFormat;

	public void SetOutputFile(String path) {
		outputFile = path;
	}

	public void SetShowResult(boolean show) {
		showResult = show;
	}

	public void IncludeAll(boolean include) {
		includeAll = include;
	}

	public void SetIncludeSimpleTypes(boolean include) {
		includeSimpleTypes = include;
	}

	public void AllDetails(boolean details) {
		allDetails = details;
	}

	public void SetShowDiagram(boolean show) {
		showDiagram = show;
	}

	public void SetDiagramFormat(long format) {
		diagramFormat = format;
	}

	/** Releases this interface object. */
	public void ReleaseInstance() {
	}
}
