/*
 * A Xerces DOM parser whose features are copied from a DocumentBuilderFactory, and which acts as
 * its own entity resolver. Callers set up resolution with configure, which also clears hadError,
 * and then call parse. parse records the document's system ID before parsing so that resolveEntity
 * can resolve the configured base URI against it. An entity that matches the configured public ID
 * or the resolved base URI is redirected to the local path; other entities go to the catalog
 * resolver. While parsing, the xmlDecl callback rebuilds the document's XML declaration as text
 * for getXmlDeclaration.
 */
package com.syrenix.xml;

import java.io.IOException;
import java.net.URI;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xerces.util.XMLCatalogResolver;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.XNIException;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import com.syrenix.ui.StringUtils;

/**
 * A reconfigurable parser.
 */
class ConfiguredParser extends DOMParser implements EntityResolver {
	/**
	 * Starts empty and is replaced each time the parser reports an XML declaration.
	 */
	private String xmlDeclaration = StringUtils.EMPTY;
	private String systemId;
	private String localEntryPath = null;
	private String publicId = null;
	private String baseUri  = null;
	private XMLCatalogResolver catalogResolver = null;

	/**
	 * Set only when the catalog resolver throws; configure resets it before the next parse.
	 */
	boolean hadError;

	public ConfiguredParser(DocumentBuilderFactory factory) throws SAXException {
		// Only validating parsers get an error handler, and ErrorPrinter stops printing after ten
		// errors.
		if (factory.isValidating())
			setErrorHandler(new ErrorPrinter()); // Print errors as they occur ...

		setFeature("http://xml.org/sax/features/validation", factory.isValidating());
		setFeature("http://xml.org/sax/features/namespaces", factory.isNamespaceAware());
		// The factory flags are negated here, so ignoring whitespace turns off whitespace nodes.
		// Likewise, coalescing turns off separate CDATA nodes so CDATA is merged into text.
		setFeature("http://apache.org/xml/features/dom/include-ignorable-whitespace", ! factory.isIgnoringElementContentWhitespace());
		setFeature("http://apache.org/xml/features/dom/create-entity-ref-nodes", ! factory.isExpandEntityReferences());
		setFeature("http://apache.org/xml/features/include-comments", ! factory.isIgnoringComments());
		setFeature("http://apache.org/xml/features/create-cdata-nodes", ! factory.isCoalescing());

		// Routes every external entity lookup of this parser through resolveEntity below.
		setEntityResolver(this);
	}

	public void parse(String systemId) throws SAXException, IOException {
		// Recorded before parsing, because resolveEntity runs during super.parse and reads this
		// field.
		this.systemId = systemId;
		super.parse(systemId);
	}

	public void xmlDecl(String version, String encoding, String standalone, Augmentations augs)
		throws XNIException
	{
		super.xmlDecl(version, encoding, standalone, augs);
		// Prepare the XML declaration based on the data obtained ...
		StringBuffer sb = new StringBuffer();
		// A missing version falls back to "1.0". For example, version "1.0", encoding "UTF-8" and
		// no standalone give <?xml version="1.0" encoding="UTF-8"?>.
		StringUtils.substitutePlaceholder(sb, "<?xml version=\"%1%\"", version != null ? version : "1.0");
		if (encoding != null)
			StringUtils.substitutePlaceholder(sb, " encoding=\"%1%\"", encoding);
		if (standalone != null)
			StringUtils.substitutePlaceholder(sb, " standalone=\"%1%\"", standalone);
		sb.append("?>");
		xmlDeclaration = sb.toString();
	}

	public String getXmlDeclaration() {
		return xmlDeclaration;
	}

	/**
	 * Configures the entity resolution for the next parsing
	 * and clears the error flag.
	 */
	void configure(String localEntryPath, String publicId, String baseUri,
		XMLCatalogResolver catalogResolver)
	{
		this.localEntryPath  = localEntryPath;
		this.publicId        = publicId;
		this.baseUri         = baseUri;
		this.catalogResolver = catalogResolver;
		this.hadError        = false;
	}

	/**
	 * If a local path was configured, an entity matching the configured
	 * 'publicId' or 'baseUri' is resolved to that local path.
	 * Otherwise the catalog resolver is used, if one was configured.
	 */
	public InputSource resolveEntity(String publicId, String systemId)
		throws SAXException, IOException
	{
		if (this.localEntryPath != null) {
			// A public ID match wins before the base URI is considered.
			if (this.publicId != null && this.publicId.equals(publicId))
				return new InputSource(this.localEntryPath);
			if (this.baseUri != null && StringUtils.isNotBlank(systemId)) {
				try {
					// The base URI is resolved against the document's own system ID;
					// "file:/data/doc.xml" with "schema.dtd" gives "file:/data/schema.dtd". A null
					// or malformed recorded ID throws, and the exception is swallowed so lookup
					// falls through to the catalog.
					String resolvedUri = (new URI(this.systemId)).resolve(this.baseUri).toString();
					if (systemId.equals(resolvedUri))
						return new InputSource(this.localEntryPath);
				}
				catch(Exception exc) {
				}
			}
		}
		// Reached when no local path is configured or nothing matched it.
		if (catalogResolver != null) {
			try {
				return catalogResolver.resolveEntity(publicId, systemId);
			}
			// remember that the catalog resolver failed
			catch (IOException exc) {
				// The flag is set before rethrowing, so the parse still fails and the caller can
				// also see the failure afterwards.
				hadError = true;
				throw exc;
			}
			catch (SAXException exc) {
				hadError = true;
				throw exc;
			}
		}
		// Returning null lets the parser open the entity by its own system ID.
		return null;
	}

	private static final class ErrorPrinter extends DefaultHandler {
		private static int MAX_ERRORS = 10;
		private int errorCount = 0;

		public void error(SAXParseException ex) throws SAXException {
			// The count belongs to this handler instance, so one parser prints at most ten errors
			// and drops the rest silently.
			if (errorCount >= MAX_ERRORS)
				return;
			String systemId = ex.getSystemId();
			if (systemId == null)
				systemId = "null";
			// A missing system ID is shown as the text null, as in "Error: URI=null Line=12:
			// message".
			String message = StringUtils.format("Error: URI=%1% Line=%2%: %3%", systemId,
				String.valueOf(ex.getLineNumber()), ex.getMessage());
			System.err.println(message);
			errorCount++;
		}
	}
}
