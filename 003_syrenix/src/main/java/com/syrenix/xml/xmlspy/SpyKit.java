package com.syrenix.xml.xmlspy;

import XMLSpyInterface.SpyApplication;
import XMLSpyInterface.SpyDoc;
import XMLSpyInterface.SpySchemaDocumentationDlg;

import com.syrenix.ui.ArgumentSource;
import com.syrenix.engine.FileUtils;
import com.syrenix.ui.StringUtils;
import com.syrenix.engine.TemplateManager;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.ShapeElementPainter;
import com.syrenix.api.generator.ProgressIndicator;
import com.syrenix.api.util.MultiValueProperties;
import com.syrenix.xml.GeneratorHook;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.SAXException;

/** 
 * XMLSpy integration kit. It launches and quits XMLSpy, lets it generate schema documentation
 * with diagrams and provides the generated diagram images together with their hyperlinks
 * to the documentation generator.
 */
public class SpyKit implements GeneratorHook, ArgumentSource {

	//-------------------------------------------------------------------------------------------
	// Constants (public/internal)
	//-------------------------------------------------------------------------------------------

	private static final String FLEXQUERY_PROPERTIES_PATH = "/com/syrenix/xml/xmlspy/resources/flexquery.properties";

	//-------------------------------------------------------------------------------------------
	// Constants (private)
	//-------------------------------------------------------------------------------------------

	private static final String VERSION_PROPERTY = "xmlspy.version";

	//-------------------------------------------------------------------------------------------
	// State variables	 
	//-------------------------------------------------------------------------------------------

	// @see prepare()
	private TemplateManager host;  
	
	// @see prepare()
	String version = null;	

	// @see prepare()
	private int spyVersion;
	
	// @see launch()
	private SpyApplication spyApplication = null;

	// @see launch()
	private String diagramFormat;
	/**
	 * Passed to ImageMapHandler when the output file is parsed in linkComponents().
	 */
	private boolean fixCoords;
	
	// @see linkComponents()
	private HashMap generatedFiles = new HashMap();
	
	//-------------------------------------------------------------------------------------------
	// Initialization methods (for TemplateManager)
	//-------------------------------------------------------------------------------------------

	/**
	 * Registers the XMLSpy FlexQuery functions, including those defined in the
	 * <code>flexquery.properties</code> resource, and reads the XMLSpy version
	 * from the generation properties.
	 * 
	 *  @param genProps Generation properties.
	 *  @param host The {@link TemplateManager}.
	 *  @param requiredClassesToLoad Classes passed along with the registered functions.
	 *  
	 */
	public void prepare(MultiValueProperties genProps, TemplateManager host, Class[] requiredClassesToLoad) {
		// Kept so that linkComponents() can ask for confirmation through its output handler.
		this.host = host;
		
		FunctionRegistry freg = host.getImageProvider();
		SpyVersionFunction.register(freg, requiredClassesToLoad);
		SpyStartFunction.register(freg, requiredClassesToLoad);
		SpyQuitFunction.register(freg, requiredClassesToLoad);
		SpyProcessXsdFunction.register(freg, requiredClassesToLoad);
		
		URL propUrl = getClass().getResource(FLEXQUERY_PROPERTIES_PATH);
		if (propUrl != null) {
			try {
				// When the resource exists, requiredClassesToLoad must hold at least one class. If
				// reading fails, the resource functions are simply not registered.
				freg.loadFrom(propUrl, requiredClassesToLoad[0]);
			}
			catch (IOException e){}
		}
		
		version = genProps.getProperty(VERSION_PROPERTY);
		try { 
			// A missing or non-numeric property throws NumberFormatException here and leaves
			// spyVersion at 0. EMF is requested only when spyVersion is 2009 or later, so 0 means
			// PNG.
			spyVersion = Integer.parseInt(version);
		}
		catch (NumberFormatException e) {
			spyVersion = 0;
		}
		
	}
	
	//-------------------------------------------------------------------------------------------
	// Methods called by registered FlexQuery functions
	//-------------------------------------------------------------------------------------------
	
	/**
	 * Called by the <em>spyStart</em> FlexQuery function.
	 */
	boolean launch(GOMContext ctx, 
			boolean showApp, String diagramFormat, boolean fixCoords) throws Exception {

		// Any other value, including null, selects PNG. Only these literals are ever stored, which
		// lets generateDocumentation() compare with ==.
		if ("EMF".equalsIgnoreCase(diagramFormat)) {
			this.diagramFormat = "EMF";
		}
		else {
			this.diagramFormat = "PNG";
		}
		this.fixCoords = fixCoords;
		// Diagrams from an earlier run are dropped, so hasImage() reports only what the next
		// generation produces.
		generatedFiles.clear();
		ProgressIndicator progress = ctx.getProgressIndicator();
		
		// Avoid creation of more than one instances
		if (spyApplication != null) {
			// The running instance is reused only if it responds now; otherwise it is quit and a
			// new one is launched.
			if (spyApplication.GetDocuments() != null) return true;
			
			spyApplication.Quit();
			spyApplication.ReleaseInstance();
		}
		
		if (progress != null) progress.setMessage("Launching XMLSpy ...");
		spyApplication = new SpyApplication();
		spyApplication.ShowApplication(showApp);
		if (!waitUntilReady(progress)) return false;
		
		if (progress != null) progress.setMessage("XMLSpy launched");
		return true;
	}
	
	/**
	 * Returns false when the user canceled the waiting through the progress indicator
	 * (only possible when a progress indicator is passed).
	 */
	private boolean waitUntilReady(ProgressIndicator progress) {
		// Makes the "not responding" message appear once, not on every 10 ms poll.
		boolean first = true;
		for (;;) {
			// A null document collection is taken to mean XMLSpy is not ready yet.
			if (spyApplication.GetDocuments() == null) {
				if (progress != null) {
					if (first) progress.setMessage("XMLSpy is not responding");
					if (progress.isCancelled()) {
						// After a cancel the instance is released and the field cleared, so later
						// calls act as if XMLSpy was never launched.
						spyApplication.ReleaseInstance();
						spyApplication = null;
						return false;
					}
				}
				first = false;
			}
			else break;
			
			// Give XMLSpy some time to load
			try { Thread.sleep(10); } catch (InterruptedException e){}
		}
		return true;
	}
		
	/**
	 * Called by the <em>spyQuit</em> FlexQuery function.
	 */
	boolean quit(GOMContext ctx) {
		if (spyApplication == null) return false;

		ProgressIndicator progress = ctx.getProgressIndicator();
		if (progress != null) progress.setMessage("Quitting XMLSpy ...");
		spyApplication.Quit();
		spyApplication.ReleaseInstance();
		// Cleared so that the next launch() creates a new instance.
		spyApplication = null;
		return true;
	}
	
	/**
	 * Lets XMLSpy generate schema documentation for the source into the output directory
	 * and then links the generated diagrams with the passed components.
	 */
	boolean generateDocumentation(GOMContext ctx, String sourceUrl, String outputDirPath, Vector components) 
	throws DSMException {
		if (spyApplication == null) return false;
		ProgressIndicator progress = ctx.getProgressIndicator();
		if (!waitUntilReady(progress)) return false;
		
		
		// The directory path must end with a separator, because "index.html" is appended to it
		// directly.
		String tempOutputDirPath = FileUtils.withTrailingSeparator(outputDirPath);
		File tempOutputDir = new File(tempOutputDirPath);
		tempOutputDir.mkdirs();
		
		String tempOutputPath = tempOutputDirPath+"index.html";
		SpyDoc spyDoc = null;
		SpySchemaDocumentationDlg spyOutputDlg = null;
		
		try {
			if (progress != null) progress.setMessage(StringUtils.format("XMLSpy is processing %1% ...", sourceUrl));
			
			if (FileUtils.isUrl(sourceUrl)) {
				// Strings recognised as URLs are opened through OpenURL; everything else is
				// treated as a file path.
				spyDoc = spyApplication.GetDocuments().OpenURL(sourceUrl, 0L, 1L, "", "");
			}
			else {
				spyDoc = spyApplication.GetDocuments().OpenFile(sourceUrl, false);
			}
			spyDoc.SwitchViewMode(3L); 
			
			spyOutputDlg = spyApplication.GetDialogs().GetSchemaDocumentationDlg();
			spyOutputDlg.SetOutputFile(tempOutputPath);

			// The result is shown only when the XMLSpy window itself is visible.
			spyOutputDlg.SetShowResult(spyApplication.GetVisible());
			
			spyOutputDlg.IncludeAll(true); 
			spyOutputDlg.SetIncludeSimpleTypes(false); 
			spyOutputDlg.AllDetails(false);
			spyOutputDlg.SetShowDiagram(true);
			
			// An identity check is enough, since diagramFormat only ever holds the literals "EMF"
			// or "PNG" (or null before launch).
			if ("EMF" == diagramFormat && spyVersion >= 2009) {
				try {
					// 1 selects EMF diagrams; fall back to PNG if this fails
			    	spyOutputDlg.SetDiagramFormat(1L);
			    } catch (Throwable e) {
			    	// getImageKey() then reports PNG for every component.
			    	diagramFormat = "PNG";
			    }
			}
			
			spyDoc.GenerateSchemaDocumentation(spyOutputDlg);
			// The dialog and document are released in the finally block even when generation
			// throws.
			spyDoc.Close(true);
		}
		finally {
			if (spyOutputDlg != null) spyOutputDlg.ReleaseInstance();
			if (spyDoc != null) spyDoc.ReleaseInstance();		
		}
		
		// With no components, documentation is still generated, but no diagrams are registered.
		if (components != null && components.size() > 0) {
			String progressMessage = null;
			if (progress != null) {
				progressMessage = StringUtils.format("Processing %1% ...", tempOutputPath);
				progress.setMessage(progressMessage);
			}
			try {
				linkComponents(tempOutputPath, tempOutputDirPath, components);
			}
			catch (DSMException e) {
				// a hidden XMLSpy instance is quit before the error is passed on
				if (!spyApplication.GetVisible()) {
					quit(ctx);
					generatedFiles.clear();
					
					if (progress != null) progress.setMessage(progressMessage);
				}
				throw e;
			}
		}
		
		return true;
	}
	
	private void linkComponents(String tempOutputPath, String tempOutputDirPath, Vector components) throws DSMException {
		ImageMapHandler handler = new ImageMapHandler(fixCoords);
		try {
			handler.parseFile(tempOutputPath);
		}
		catch (IOException e) {
			throw new DSMException(e);
		}
		catch (SAXException e) {
			// The exception wrapped inside the SAXException is passed on as the cause.
			throw new DSMException(e.toString(), e.getException());
		}
		
		// Build index for cases
		Vector cases = handler.cases;
		int nCases = cases.size();
		// Each value is either one ComponentEntry or a Vector of entries that share the same
		// description.
		HashMap caseIndex = new HashMap(); // describe() -> ComponentEntry
		for (int i=0; i<nCases; i++) {
			ComponentEntry.add(caseIndex, (ComponentEntry)cases.get(i));
		}
		
		HashMap spyIds = new HashMap(); // case key -> component id
		
		// Search for cases by components
		int nComponents = components.size();
		// Counted down for each match; whatever remains is the number of cases without a
		// component.
		int nCasesUnmatched = nCases;
		Vector componentsUnmatched = null;
		for (int i=0; i<nComponents; ++i) {
			Object o = components.get(i);
			if (!(o instanceof GOMElement)) {
				throw new DSMException("Non-GOMElement instance element in 'components' vector parameter");
			}
			GOMElement ge = (GOMElement)o;
			DSMElement component = ge.getDSMElement();
			// The key is built the way ComponentEntry.describe() builds it. For example, type
			// "element", path_prefix "a/" and path "b" give "element a/b"; a redefinition gets
			// "redefinition of " in front.
			StringBuffer description = new StringBuffer();
			Object redef = component.getAttrValue("redef", null);
			if (redef != null && redef instanceof Boolean && ((Boolean)redef).booleanValue()) {
				description.append("redefinition of ");
			}
			description.append((String)component.getAttrValue("type", null));
			description.append(' ');
			String path_prefix = (String)component.getAttrValue("path_prefix", null);
			description.append(path_prefix);
			String path = (String)component.getAttrValue("path", null);
			description.append(path);
			String key = description.toString();
			ComponentEntry ce = ComponentEntry.find(caseIndex, key);
			// path_prefix must not be null. The key is also tried without the prefix ("element b"
			// in the example), and whichever case comes earlier in the output file wins.
			if (path_prefix.length() > 0) {
				description.setLength(description.length()-path_prefix.length()-path.length());
				description.append(path);
				ComponentEntry ce2 = ComponentEntry.find(caseIndex, description.toString());
				if (ce == null || (ce2 != null && ce2.order < ce.order)) {
					ce = ce2;
				}
			}
			if (ce == null) {
				if (componentsUnmatched == null) componentsUnmatched = new Vector();
				componentsUnmatched.add(key);
			}
			else {
				ce.element = component;
				spyIds.put(ce.key, component.getAttrValue("id", null));
				// Taking out the matched entry lets a later component with the same description
				// match the next case in the list.
				ComponentEntry.remove(caseIndex, ce);
				--nCasesUnmatched;
			}
		}
		
		// Any mismatch on either side leads to a warning that the user may cancel.
		if (nCasesUnmatched > 0 || componentsUnmatched != null) {
			// Inconsistent result. Issue a cancelable warning
			StringBuffer buf = new StringBuffer();
			buf.append(StringUtils.format(
					"XMLSpy Integration Warning:\n" +
					  "Cannot fully match %1% components passed in 'components' parameter\n" +
					  "with %2% components described in XMLSpy output file:\n" +
					  "%3%\n",
					String.valueOf(nComponents), String.valueOf(nCases), tempOutputPath
				));
			
			// Let describe first 10 non-identified components 
			if (componentsUnmatched != null) {
				int n = componentsUnmatched.size();
				
				buf.append(StringUtils.format(
						"\n%1% component(s) in 'components' parameter cannot be matched:\n\n",
						String.valueOf(n)
					));
				
				for (int i=0; i<n; ++i) {
					// At most 10 unmatched components are listed.
					if (i >= 10) {
						buf.append(". . .\n");
						break;
					}
					buf.append((String)componentsUnmatched.get(i));
					buf.append('\n');
				}
			}		
			
			// Let describe first 10 non-identified cases
			if (nCasesUnmatched > 0) {
				buf.append(StringUtils.format(
						"\n%1% component(s) in XMLSpy output file cannot be matched:\n\n",
						String.valueOf(nCasesUnmatched)
					));
	
				int n = 0;
				for (int i=0; i<nCases; i++) {
					ComponentEntry ce = (ComponentEntry)cases.get(i);
					// A null element marks a case that no component matched.
					if (ce.element == null) {
						buf.append(ce.describe());
						buf.append('\n');
						++n;
						if (n >= 10) {
							buf.append(". . .\n");
							break;
						}
					}
				}
			}
	
			buf.append(
							"\nThis problem is not fatal, however, it may cause some diagrams\n"+
							"or their hyperlinks to be missing in the result documentation."
			);
	
			// If confirm() returns true, generation stops with the warning text as the exception
			// message.
			if (host.getOutputHandler().reportWarning(buf.toString(), null)) {
				buf.append("\n\nGeneration canceled by user!\n");
				throw new DSMException(buf.toString());
			}
		}
		
		// Match diagrams with spy case maps and save them
		for (int i=0; i<nCases; i++) {
			ComponentEntry ce = (ComponentEntry)cases.get(i);

			// Only matched cases that name an image file get a diagram entry.
			if (ce.element != null && ce.outputFile != null) {
				DSMElement component = ce.element;
				File imageFile = new File(tempOutputDirPath, ce.outputFile);
			
				StringBuffer title = new StringBuffer();
				title.append((String)component.getAttrValue("type", null));
				title.append('_');
				title.append((String)component.getAttrValue("name", null));
				
				ImageMapFile.ImageMapArea[] maps = null;
				
				if (ce.typeId != null) {
					ImageMapHandler.ImageMap map = (ImageMapHandler.ImageMap)handler.mapsByName.get(ce.typeId); 
					if (map != null) {
						Vector v = new Vector();
						 
						ImageMapHandler.Hotspot[] areas = map.areas;
						for (int j=0; j<areas.length; j++) {
							ImageMapHandler.Hotspot area = areas[j]; 
							// Hotspot hrefs are looked up by case key. Hotspots pointing to cases
							// that no component matched are dropped.
							Object target = spyIds.get(area.href);
							if (target != null) {
								ImageMapFile.ImageMapArea map2 = new ImageMapFile.ImageMapArea(area.shape, target);
								v.add(map2);
							}
						}
						
						// maps stays null when no hotspot resolves, and renderImage() then adds
						// nothing.
						if (v.size() > 0) {
							maps = (ImageMapFile.ImageMapArea[])v.toArray(new ImageMapFile.ImageMapArea[v.size()]);
						}
					}
				}
				
				// Entries are keyed by the "id" attribute but looked up by getRawValue(), so the two
				// must agree for a component to find its diagram.
				generatedFiles.put(component.getAttrValue("id", null), 
					new ImageMapFile(title.toString(), imageFile, maps));
			}
		}
		
	}
	
	
	//-------------------------------------------------------------------------------------------
	// Methods required to be implemented from GeneratorHook 
	//-------------------------------------------------------------------------------------------

	public boolean hasImage(DSMElement component) {
		return generatedFiles.containsKey(component.getRawValue());
	}
	
	public String getImageKey(DSMElement component, String genFormat) {
		// The same format applies to every component; it is null before the first launch().
		return diagramFormat;
	}
	
	public String getAltText(DSMElement component) {
		ImageMapFile imf = (ImageMapFile)generatedFiles.get(component.getRawValue());
		return (imf != null)? imf.name : null;
	}
	
	public int getImageCount() {
		return 0;
	}

	public java.io.File getImageFile(DSMElement component) {
		ImageMapFile imf = (ImageMapFile)generatedFiles.get(component.getRawValue());
		return (imf != null)? imf.file : null;
	}

	public void writeImage(DSMElement component, OutputStream destOut, String reqFormat)	{
	}
	
	public void renderImage(DSMElement component, ShapeElementPainter destSink) throws DSMException {
		ImageMapFile imf = (ImageMapFile)generatedFiles.get(component.getRawValue());
		if (imf == null) return;
		
		ImageMapFile.ImageMapArea[] areas = imf.areas;
		if (areas == null) return;
		
		DSM dsm = component.getDSM();
		int n = areas.length;
	
		try {
			for (int i=0; i<n; i++) {
				// The ids stored in the areas are resolved back to elements; ids with no element
				// are skipped.
				DSMElement target = dsm.findElement(areas[i].target, null);
				if (target != null) {
					destSink.paint(areas[i].shape, target);
				}
			}
		}
		catch (Exception e) {
			throw new DSMException(e);
		}
	}

	public java.awt.Image getImage(DSMElement component) {
		return null;
	}

	public java.awt.Image getThumbnail(DSMElement component) {
		return null;
	}

	public java.lang.String nextArgument() {
		return "syrenix-xml-xmlspy";
	}

	public java.lang.String nextOption() {
		return "SyreNix/XML XMLSpy Integration";
	}

	public java.lang.String nextValue() {
		final String VERSION = "1.0.0";
		return VERSION;
	}
}
