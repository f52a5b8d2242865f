/*
 * Properties dialog that lists a generator's parameters in an editable table and shows HTML
 * details for each one. Its fixed texts come from a string table decoded from lookupBytes, split
 * at '$' and read through the index constants. The three constructors differ only in the parent
 * window, and each calls ini to set up the property source, title and size. onAccept fills the
 * table from the owning generator. createPanel stores the highlight color that getDetailHtml puts
 * into descriptions, so it must run before details are built.
 */
package com.syrenix.generator;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.event.HyperlinkEvent;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.UiUtils;
import com.syrenix.engine.FileUtils;
import java.util.Properties;
import com.syrenix.ui.StringUtils;
import com.syrenix.util.ui.PropertiesDialog;
import com.syrenix.inspector.Property;

/*
 * A dialog for entering generator parameters
 */

class GeneratorHelpDialog extends PropertiesDialog
{
	private OutputFormatBase owner;
	private URL 			 resourceUrl;
	private String 			 sourceLabel;

	// indexes into the decoded string table
	private static final int
		FILE_FILTER			= 0,
		TITLE_FORMAT		= 1,
		TITLE_KEY		   	= 2,
		HELP_TITLE 		 	= 3,
		CAPTION 			= 4,
		DESCRIPTION_FORMAT	= 5,
		NOTE_FORMAT			= 6,
		NOTE_TITLE		 	= 7,
		NOTE_TEXT 			= 8;

	/**
	 * Encoded text data, turned into the dialog's strings by decodeString with the fixed key.
	 */
	private final static byte[]
		lookupBytes = {
			0, 106, 12, -119, -27, 83, -72, -17, 84, 2, -109, -37, 77, -41, 66, -8, -83, 39, 96, -1,  // 0
			90, -72, 18, 74, -89, 58, -124, 27, -103, -76, -63, -20, 68, 100, 70, 28, 44, 82, -126,   // 1
			-103, -45, -3, -42, -95, -50, -97, -126, 8, -48, -21, -55, -54, 71, 104, 110, 9, 30,       // 2
			117, 97, -121, -113, -121, -3, -71, -62, 115, -105, 53, -23, -51, -112, 49, 121, -64,      // 3
			-105, -7, 34, -30, 72, 35, 119, -69, -124, -19, 101, -111, 34, 22, -93, 109, 48, -57,      // 4
			-63, -123, 122, 66, 0, 36, -108, -4, -85, -54, 101, -85, -30, -109, -94, -22, -115, -116,  // 5
			123, 5, -7, -29, -92, 83, 23, -107, 102, 48, -86, -42, 90, -41, 90, 84, -120, 72, -63,     // 6
			-71, 108, -74, 32, 69, 113, 44, -22, -128, 116, 52, 120, -48, 113, 122, -123, -50, 101,    // 7
			-102, 29, 56, -100, 111, 23, 4, 119, -72, -62, 1, -113, 105, -13, 87, 30, -128, 111, -44, // 8
			109, -60, 29, 57, 40, -77, 18, 10, 112, -57, -92, -75, -123, 111, -1, -49, -58, -37, 0,   // 9
			73, -118, 118, 93, 60, -107, 54, -15, 54, -98, 107, 89, -98, 77, -12, 91, -96, -111, -58, // 10
			111, 42, 23, -10, 3, -25, 22, 13, 39, 59, -106, -92, -6, 48, -20, 5, -64, -36, 5, -36,    // 11
			47, 14, 52, -44, -106, -12, -49, -111, -48, 117, 54, -88, 86, 76, -86, -42, -88, -99,     // 12
			101, 34, 36, -84, -56, -120, -60, 34, -10, -28, -57, -94, -59, 6, 4, -60, -86, -19, -79,  // 13
			56, 34, 12, 20, -82, -50, 47, -70, 81, 34, -123, -85, 122, 95, 26, 84, -98, 50, 64,       // 14
			-94, -35, 109, 113, 7, -78, -121, 95, -95, 12, 56, 82, 116, -83, -54, -105, 106           // 15
		};

	/**
	 * The index constants select entries by position, so their values must follow the order of the
	 * decoded table.
	 */
	private final String strings[] =
		StringUtils.splitToArray (
			ArrayUtil.decodeString (lookupBytes, 316025972), '$', true
		);

	GeneratorHelpDialog (OutputFormatBase format)
	{
		super ();
		ini (format);
	}

	GeneratorHelpDialog (OutputFormatBase format, Dialog dialog)
	{
		super (dialog);
		ini (format);
	}

	GeneratorHelpDialog (OutputFormatBase format, Frame holder)
	{
		super (holder);
		ini (format);
	}

	/**
	 * Stores the owner first, because everything after reads its context and name.
	 */
	private void ini (OutputFormatBase generator)
	{
		this.owner = generator;

		Properties properties = owner.context.getProperties ();
		resourceUrl = FileUtils.getResource (getClass(), "/com/syrenix/resources/generator.properties");

		setup (generator.engine, properties, new String[] {
				strings[FILE_FILTER], "*."
			}
		);
		// The title format is read from the property named by the TITLE_FORMAT entry, falling back
		// to the TITLE_KEY entry, and is filled with the generator's name.
		setTitle (StringUtils.format (
						properties.getProperty (
							strings[TITLE_FORMAT],
							strings[TITLE_KEY]
						),
						generator.getName()
					)
				 );
		// pack runs before sizing, so the row count and row height are known.
		pack ();

		// Width is fixed at 460, and height grows with the rows. Example: 10 rows of height 20
		// give 200 + 250 = 450; 3 such rows give 310, which is raised to the 360 minimum.
		int w = 460,
			h = propertyTable.getPropertyCount() * propertyTable.getRowHeight() + 250;

		if (h < 360)
			h = 360;

		UiUtils.clampWindowSize (this, w, h, w, h);
		UiUtils.centerWindow ((Window)this);
	}

	protected void onAccept ()
	{
		// The table is configured before the owner adds its properties, and the owner is then set
		// as the source that edits apply to.
		propertyTable.setColumnWidths (new int[] {350, 400, 75});
		propertyTable.setEditable (true);
		propertyTable.setCaption (strings[CAPTION]);
		owner.addProperties (propertyTable);
		propertyTable.setSource (owner);
	}

	protected JComponent createPanel (Color background)
	{
		sourceLabel = UiUtils.toHexString (UiUtils.getHighlightColor (background));
		return super.createPanel (background);
	}

	/**
	 * For properties with info, extended ones first get a note block built from product info and
	 * context details. The description is then added, formatted with the highlight color.
	 * Superclass detail is appended after a "<br>" only when both parts are non-empty.
	 */
	protected String getDetailHtml (Property prop)
	{
		StringBuffer html = new StringBuffer (), tooltip = null;

		if (prop.hasInfo ())
		{
			if (prop.isExtended())
			{
				tooltip = new StringBuffer ();
				StringUtils.substitutePlaceholder (tooltip, strings[NOTE_TEXT], ArrayUtil.getProductInfo());
				tooltip.append ('\n');
				owner.context.appendDetails (tooltip, true);
				StringUtils.substitutePlaceholders (html, strings[NOTE_FORMAT], strings[NOTE_TITLE], tooltip.toString());
			}
			StringUtils.substitutePlaceholders (html, strings[DESCRIPTION_FORMAT], sourceLabel, prop.getDescription());
		}

		String bottle = super.getDetailHtml (prop);

		if (bottle.length() > 0)
		{	if (html.length() > 0)
				html.append ("<br>");
			html.append (bottle);
		}
		return html.toString();
	}

	protected boolean isHtmlEnabled () {return true;}

	protected String  getHelpTitle () {return strings[HELP_TITLE];}

	protected URL getHelpUrl ()
	{
		return resourceUrl;
	}

	public void hyperlinkUpdate (HyperlinkEvent e)
	{
		// Only activated links are opened in the context's browser; hover events are ignored.
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
			try {
				owner.context.getBrowser().open (e.getURL(), null);
			}
			catch (Exception e2)
			{ }
	}
}
