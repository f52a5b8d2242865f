/*
 * Shows a modal Swing dialog for editing a template's parameters: a property table on top and an
 * HTML detail pane below, split vertically, with OK and Cancel buttons underneath. Setup turns
 * each parameter into a table row and compiles the parameter's group expression into a query. It
 * then recomputes expression-driven defaults through a lazily created evaluation context, whose
 * provider reads values still being edited straight from the table. Table events refresh the
 * detail pane, recompute those defaults and commit affected rows. OK copies the rows back into the
 * parameter model and sets the confirmed flag; Cancel only disposes. All visible text comes from a
 * decoded string table indexed by the STR_ constants.
 */
package com.syrenix.element;

import com.syrenix.api.SyrenixException;
import com.syrenix.api.ErrorReporter;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.template.TemplateParam;
import com.syrenix.api.template.TemplateParamProvider;
import com.syrenix.api.util.LinkOpener;
import com.syrenix.engine.ArrayUtil;
import com.syrenix.engine.ColorCodec;
import com.syrenix.engine.InspectorContext;
import com.syrenix.engine.PropertyLoader;
import com.syrenix.engine.StringUtil;
import com.syrenix.engine.TemplateManager;
import com.syrenix.inspector.Property;
import com.syrenix.inspector.PropertyEvent;
import com.syrenix.inspector.PropertyInspector;
import com.syrenix.inspector.PropertyListener;
import com.syrenix.option.Option;
import com.syrenix.option.OptionBase;
import com.syrenix.option.OptionFlag;
import com.syrenix.option.OptionHost;
import com.syrenix.option.PropertySchema;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * The dialog is its own listener for buttons, popup-menu items, mouse popup triggers, detail-pane
 * hyperlinks and table property events. It is also passed to the table as its PropertySchema.
 */
public class ParamDialog extends JDialog
						 implements ActionListener, MouseListener, HyperlinkListener,
						 			PropertyListener, PropertySchema {

	/** referenced model of parameters */
	private TemplateParams model; 
	
	/** owner template object */	
	private SyrenixTemplate params;
		
	/** underlying generator handle */	
	private TemplateManager host;
	
	/** total number of parameters*/	
	private int paramCount;
	
	/** model modification flag */
	boolean modified = false;
	
	/** user confirmation flag */ 
	private boolean confirmed;

	/** top header message */
	private String header = null;
	
	/** params summary */
	private String summary;

	/** params detail */
	private String detail;
	
	/** params note */
	private String note;



	/** generator's message handler */
	private ErrorReporter messages;
	
	/** link opener */
	private LinkOpener linkOpener;

	/** row options model */
	private OptionHost rowModel;
	
	/** parameter table */
	private ParamTable table = null;
	
	/** query evaluation context (created lazily) */
	private EvaluationContext queryEngine = null;
	
	/** detail pane style */
	private String detailStyle;
	
	/** detail pane */
	private JEditorPane editor;
	
	/** hint header label */
	private JLabel hintLabel;
	
	/** identifier of the current selection hyperlink */
	private String selectionId;
	
	/** OK button */
	private JButton okButton;

	/** Cancel button */
	private JButton cancelButton;

	/**
	 * Indexes into the decoded strings array. Each constant is used only as a position, so the
	 * order of entries in the decoded table must match these numbers.
	 */
	private static final int STR_0 = 0;
	private static final int STR_1 = 1;
	private static final int STR_2 = 2;
	private static final int STR_3 = 3;
	private static final int STR_4 = 4;
	private static final int STR_5 = 5;
	private static final int STR_6 = 6;
	private static final int STR_7 = 7;
	private static final int STR_8 = 8;
	private static final int STR_9 = 9;
	private static final int STR_10 = 10;
	private static final int STR_11 = 11;
	private static final int STR_12 = 12;
	private static final int STR_13 = 13;
	private static final int STR_14 = 14;
	private static final int STR_15 = 15;
	private static final int STR_16 = 16;
	private static final int STR_17 = 17;
	private static final int STR_18 = 18;
	private static final int STR_19 = 19;
	private static final int STR_20 = 20;
	private static final int STR_21 = 21;
	private static final int STR_22 = 22;
	private static final int STR_23 = 23;
	private static final int STR_24 = 24;
	private static final int STR_25 = 25;
	private static final int STR_26 = 26;
	private static final int STR_27 = 27;
	private static final int STR_28 = 28;
	private static final int STR_29 = 29;
	private static final int STR_30 = 30;
	private static final int STR_31 = 31;
	private static final int STR_32 = 32;
	private static final int STR_33 = 33;
	private static final int STR_34 = 34;
	private static final int STR_35 = 35;
	private static final int STR_36 = 36;
	private static final int STR_37 = 37;
	private static final int STR_38 = 38;
	private static final int STR_39 = 39;
	private static final int STR_40 = 40;
	private static final int STR_41 = 41;
	private static final int STR_42 = 42;
	/**
	 * Encoded form of the UI text. The strings field decodes it once per dialog instance, splits
	 * it on '$' and reads entries by the STR_ indexes above.
	 */
	private static final byte[] encodedStrings = new byte[] {
			0, 42, -37, 47, 86, 63, 78, -111, 50, 94,
			-1, 68, -84, 98, -58, 64, -56, 85, 105, -127,
			-112, -44, -69, 97, 78, -127, 25, -103, -103, -26,
			-96, 7, -62, 53, 94, 68, -18, 23, -27, 24,
			43, -101, 80, 48, 92, 109, 38, -51, 106, 123,
			46, -120, -82, 0, -86, 82, 114, 76, -66, -74,
			-75, 41, -113, -124, 24, 88, -27, -68, -35, 63,
			-99, -91, -51, 34, -89, 55, 38, 67, -51, -55,
			-18, 91, 120, 107, -89, 95, -45, -30, -43, 45,
			114, 44, -74, 57, -69, 47, -18, 100, 61, -1,
			124, 19, -116, -33, 27, 58, 76, -105, -21, 100,
			-11, 97, -45, 122, 63, 109, 2, 25, 68, -70,
			-112, 7, -87, 77, -38, 34, 49, 98, 102, 114,
			73, -93, -120, 7, 36, 127, -105, 7, -100, 102,
			46, -40, 37, -123, -79, 112, 14, 4, -68, 7,
			-16, -75, -116, -13, -99, -128, -96, -34, 26, -19,
			88, -11, -90, -119, -3, 54, -82, 10, 120, -83,
			59, 50, -5, -37, 113, -103, -96, 81, 77, -38,
			-45, 106, 58, 27, -85, -98, 53, -119, 44, -83,
			-77, -2, -57, -67, -53, 40, 52, -66, -116, 120,
			125, 11, -83, 80, 94, -64, -86, -38, 96, 4,
			65, 84, -116, -72, -93, -3, -37, -23, 58, -25,
			-25, 47, -49, 19, 124, 14, -3, 3, -110, 68,
			-82, 91, -57, 72, -66, 110, 99, -91, -56, -47,
			13, 61, 122, -31, 123, -82, -32, -23, 9, -30,
			-78, 14, 31, -13, 119, -66, 26, 53, 29, -13,
			85, 102, -57, -37, -35, -107, 99, -91, 17, 15,
			74, -123, -11, -20, 26, -114, 105, 122, 8, -50,
			-114, 40, 75, -97, 27, -1, -25, 90, -23, -40,
			110, -102, 37, -1, 83, -22, 31, 86, -58, -81,
			2, 119, 4, -29, 76, 98, 96, -121, -96, 16,
			89, -2, 15, 8, -54, -3, 27, 105, 103, 25,
			30, 46, 48, -57, 64, 28, -59, -83, -92, -42,
			-96, -1, -73, -66, -100, -115, 23, 95, 31, -37,
			7, -9, 112, 102, 57, 79, 124, 18, 40, 28,
			-78, -53, 52, -57, 123, 53, 55, 115, -103, -20,
			119, -50, -92, -88, 6, 85, 54, 34, -25, 6,
			-114, 57, 99, 62, 107, 13, -23, -36, -102, -113,
			104, -30, -31, 50, 116, -106, 4, 106, 123, -67,
			43, 25, -87, -116, -40, -127, 80, -125, -61, 71,
			-81, -60, -128, 124, 96, 122, 53, 88, 101, -76,
			-111, -37, -76, 39, -24, -89, 84, 103, -37, 39,
			-67, 25, 127, -108, -61, 117, -87, 4, -4, 105,
			-30, -33, 92, -61, -29, -110, -10, -64, -28, 113,
			98, -66, 93, 118, 99, 51, -59, -32, 38, 47,
			1, -71, -118, -121, -12, -90, -99, 50, -63, 68,
			-29, 48, 111, 25, -62, 75, -42, 54, -48, -82,
			-89, -62, 34, -3, 0, -107, -10, -56, 103, -64,
			-23, 10, -26, 37, 93, -14, -92, 46, -65, -40,
			40, -1, 26, -29, -59, 123, 41, -26, -97, 32,
			59, -122, 79, -72, 70, -93, 117, -28, -65, -59,
			29, -34, 4, 40, -120, 32, -18, -116, -25, -17,
			9, -85, -26, 125, -53, 117, 107, 44, -118, 93,
			-66, 66, 80, -46, -14, 31, -74, -122, 104, 88,
			57, -21, -106, -76, 40, -89, -3, -80, 90, -47,
			-119, -45, -79, -81, -77, -105, 62, 26, 12, 35,
			100, 51, -101, 28, -41, 30, -13, -65, -12, -11,
			74, -123, -128, -45, 81, 25, 119, 2, -48, -114,
			88, 71, 99, -99, 115, -106, -102, 1, -75, 28,
			-41, -40, 8, -121, 87, 22, -9, 34, -18, -118,
			117, -54, -107, 23, 38, -84, -57, -85, -24, -124,
			61, 68, 105, -111, 92, 39, 90, -90, -35, -121,
			-21, 80, -62, 14, 57, -17, 61, 82, 122, 88,
			24, 122, 110, 82, 106, 116, -101, -78, 17, -85,
			-20, -75, -26, 95, 58, 12, -104, -36, 86, 98,
			54, -89, -52, -80, 52, -49, 72, -109, 108, -84,
			118, 25, -98, -24, 112, -70, 57, -103, 22, -126,
			-84, -17, 39, -99, 4, -59, -96, -88, 1, -84,
			57, 13, -49, 116, 13, 69, 59, -116, -69, 41,
			80, 89, -23, -31, 7, 109, 106, 117, 113, 20,
			63, -54, 104, -101, 107, 67, 24, 110, -50, -46,
			54, -94, 86, -56, 100, -20, -23, -37, -66, 47,
			23, 64, -2, -29, 31, -66, 60, -123, -113, 16,
			69, -49, -127, -28, -49, -46, 113, 51, -1, -36,
			-21, 109, -5, 16, -28, 6, 46, 33, -5, 106,
			-84, 54, 117, 57, 90, 14, -108, -105, 105, 66,
			56, -74, -28, -1, 44, -23, 116, -85, 20, 49,
			-51, -38, -65, 62, 98, -120, -4, 82, -127, 56,
			123, 70
	};

	/** decoded UI strings */
	private String[] strings = StringUtil.split(ArrayUtil.decode(encodedStrings, 25822034), '$', true);
	

	/**
	 * Creates a modal parameter dialog.
	 * 
	 * @param dialog	the dialog to parent self to
	 * @param title		the dialog title
	 * @param params	the parameter model
	 */
	public ParamDialog(Dialog dialog, String title, TemplateParams params) {
		// The third argument true makes the dialog modal. All content is built in setup, so both
		// constructors produce the same dialog apart from its owner.
		super(dialog, title, true);
		setup(params);
	}

	/**
	 * Creates a modal parameter dialog.
	 * 
	 * @param frame		the frame
	 * @param title		the dialog title
	 * @param params	the parameter model
	 */
	public ParamDialog(Frame frame, String title, TemplateParams params) {
		super(frame, title, true);
		setup(params);
	}


	/**
	 * Initializes dialog.
	 *
	 * @param params	the parameter model
	 */
	private void setup(TemplateParams params) {
		// The parameter count is cached here, and later loops use it instead of asking the model
		// again.
		model = params;
		paramCount = model.size();
		
		// The owner template supplies the initial general notes, the generator handle and, through
		// that handle, the link opener and message handler.
		this.params = params.getOwner();
		
		this.header = this.params.getLocale();
		this.summary = this.params.getCategory();
		this.detail = this.params.getAuthor();
		this.note = this.params.getEncoding();

		// The host must be set before createTable runs, because building rows may compile
		// expressions through queryEngine(), which needs the host.
		this.host = this.params.sourceHandle;
		this.linkOpener = host.getUtil();
        this.messages = host.getOutputHandler();

		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(3, 1, 1, 1));
		
		// The table is created before the detail pane because createDetailPane reads the table's
		// name background for the hint label colour.
		JScrollPane top = new JScrollPane(createTable());
		top.addMouseListener(this);


		JComponent bottom = createDetailPane(content.getBackground());
		// This call renders the general notes and relies on the editor and hint label just created
		// by createDetailPane.
		updateDetail(null, false);
		
		JSplitPane center = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, bottom);
		center.setBorder(null);
		
		int count = table.getPropertyCount();
		// The top pane gets a larger share of the split as the row count grows. For example, 8
		// rows fall in the "at most 10" band, so the ratio is 0.65; 20 rows get 0.8.
		ColorCodec.setSplitRatio(center, count <= 6 ? 0.55 : count <= 10 ? 0.65 : count <= 15 ? 0.75 : 0.8, 1.0);
		
		content.add(center, BorderLayout.CENTER);
 		
		Container pane = getContentPane();
 		pane.setLayout(new BorderLayout());
 		pane.add(content, BorderLayout.CENTER);
 		pane.add(createButtonPanel(), BorderLayout.SOUTH);
 		
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		ColorCodec.prepareContainer(getContentPane());
		ColorCodec.prepareRoot(this);
		
		pack();

		// The height is the rows times the row height plus 250, clamped to between 400 and 700.
		// For example, 10 rows of 20 px give 450, 3 rows give 310 and are raised to 400, and 30
		// rows give 850 and are cut to 700.
		int height = (table.getPropertyCount() * table.getRowHeight()) + 250;
		if (height < 400) height = 400;
		if (height > 700) height = 700;
		
		// When the table has an extra default column, the dialog is 30 px wider, matching the
		// wider column widths set in createTable.
		int width = table.hasDefaultColumn() ? 510 : 480;
		
		ColorCodec.fitDialog(this, width, height, width, height);
        
        ColorCodec.prepareWindow(this);
		
		host.showMessages(this, false, true);
	}
	
	
	/**
	 * Updates the notes shown in the detail pane and redisplays it.
	 * 
	 * @param header		the text shown when no parameter is selected
	 * @param summary		the brief summary
	 * @param detail		the detail appended to the summary
	 * @param note			the note appended to the summary
	 */
	public void setNotes(String header, String summary, String detail, String note) {
		// The header is appended to the general notes as it stands. Summary, detail and note must
		// not be null, because updateDetail calls length() on each of them.
		this.header = header;
		this.summary = summary;
		this.detail = detail;
		this.note = note;
		// Passing null redraws the general notes rather than a parameter's details, and false
		// shows the step as a link instead of inline text.
		updateDetail(null, false);
	}
		

	/**
	 * Creates parameter table.
	 *
	 * @return the property inspector
	 */
	private ParamTable createTable() {
		// The anonymous subclass allows a popup on every row and sends popup construction back to
		// this dialog, so the table and the pane share one menu builder.
		table = new ParamTable(buildColumns(), this) {
			protected boolean isPopupAllowed(Property property) {
				return true;
			}
			protected JPopupMenu createPopupMenu(Property property) {
				return ParamDialog.this.createPopupMenu(property);
			}
		};
		// The dialog listens both to property events and to clicks on the table header, so a popup
		// trigger on the header opens the help-only menu.
		table.addListener(this);
		
		table.getTableHeader().addMouseListener(this);
		table.setPopupActive(true);
		// There are three column widths when a default column exists, otherwise two.
		if (table.hasDefaultColumn())
			table.setColumnWidths(new int[] { 400, 400, 75 });
		else
			table.setColumnWidths(new int[] { 350, 400 });
		
		return table;
	}


	/**
	 * Builds table rows.
	 * 
	 * @return the row model
	 */
	private OptionHost buildColumns() {
		// Each hidden parameter becomes a row whose index is its model position plus one. Later
		// code subtracts 1 to get back to the model (getSelectedParam, createPopupMenu).
		rowModel = new OptionHost();
		for (int i = 0; i < paramCount; i++) {
			TemplateParameter param = model.getParam(i);
			// Parameters for which isVisible() returns true get no row at all and are skipped.
			if (param.isVisible()) {
				continue;
			}
			int index = i +  1;
			String name = param.getName(); 
			int flags = param.getFlags();
			boolean required = param.isRequired();
			
			Option row;
			// Maps the parameter type code to the kind of Option editor. Type 0 has no editor,
			// type 5 takes its choices from the parameter, any unknown code falls back to the same
			// kind as type 2, and only type 2 copies parameter flag bits 1, 2 and 4 onto row
			// flags.
			switch (param.getType()) {
			case 0: {
				row = null;
				break;
			}
			case 1: {
				row = new Option(index, name, 5, required);
				break;
			}
			case 2: {
				row = new Option(index, name, 1, required);
				row.setFlag(16384, (flags & 1) != 0);
				row.setFlag(32768, (flags & 2) != 0);
				row.setFlag(131072, (flags & 4) != 0);
				break;
			}
			case 3: {
				row = new Option(index, name, 3, required);
				break;
			}
			case 4 : {
				row = new Option(index, name, 4, required);
				break;
			}
			case 5: {
				row = new Option(index, name, param.getOptions(), required);
				String[] values = param.getValues();
				if (values != null)
					row.applyProperty(new OptionFlag(4, values));
				break;
			}
			case 6: {
				row = new Option(index, name, 2, required);
				break;
			}
			default: {
				row = new Option(index, name, 1, required);
			}
			}
			
			// Active parameters are always marked required and take the parameter's mode.
			if (param.isActive()) {
				// parameters without an editor are kept only as a base entry carrying the mode
				if (row == null) {
					OptionBase overr = new OptionBase(index, name);
					overr.setFlagBits(param.getFlagBits());
					overr.setMode(param.getMode());
					rowModel.addBase(overr);
					continue;
				}
				row.setRequired(true);
				row.setMode(param.getMode());
			}
			
			// Only required rows get the separator set and parameter flag bits 8 and 0x10 copied
			// to row flags 262144 and 524288. The detail pane reads the same 0x10 bit to list
			// escaped separators.
			if (required) {
				row.setSeparator(param.getSeparators());
				row.setFlag(262144, (flags & 8) != 0);
				row.setFlag(524288, (flags & 0x10) != 0);
			}
			
			// The override case only sets row flag 16. Otherwise a multi parameter has its cached
			// value normalized by the row and stored.
			if (param.overrideMode == 1) {
				row.setFlag(16, true);
			}
			else
			if (param.isMulti()) {
				String normalized = row.normalize(param.getCachedValue());
				row.storeValue(normalized);
			}
			
			// An empty group expression leaves query null, so the row is seeded with the
			// parameter's own value further down.
			FlexQuery query = null;
			String expression = param.getGroup();
			if (expression.length() > 0) try {
				query = queryEngine().compile(expression);
			}
			catch (FlexQueryException err) {
				StringBuffer buffer = new StringBuffer();
				// The compile error's message is replaced with one naming the parameter. Error
				// codes 1 and 3 add one extra line of advice and code 2 adds another; other codes
				// add nothing.
				err.message = StringUtil.formatMessage(strings[STR_37], name);
				buffer.append(messages.format((String) null, err));
				
				switch (err.code) {
				case 1:
				case 3: {
					buffer.append('\n');
					buffer.append(strings[STR_39]);
					break;
				}
				case 2: {
					buffer.append('\n');
					buffer.append(strings[STR_38]);
					break;
				}
				}

				// The error is shown against the owner window, because the dialog itself is not
				// yet visible while rows are being built.
				messages.show(this.getOwner(), buffer.toString(), this.getTitle());	
			}
			
			// A compiled expression is attached to the parameter so checkParams can compute its
			// default. Without one, because the expression was empty or failed to compile, the row
			// gets flag 32 and is seeded from the stored value.
			if (query != null) {
				param.setExpression(query);
			}
			else {
				row.setFlag(32, true);
				
				Object value = row.normalize(param.getValueObject());
				row.setValue(value);
			}
			
			row.setFlagBits(param.getFlagBits());
			rowModel.addOption(row);
		}
		
		// Defaults are computed once every row exists, with errors parented to the owner window
		// for the same reason as above.
		checkParams(getOwner());
		return rowModel;
	}

	/**
	 * Copies settings back into the model.
	 */
	private void applyEdits() {
		// Each row is matched to its parameter by name. A row without a value, or whose value the
		// parameter rejects with any exception, resets the parameter instead of leaving a partial
		// value.
		for (Option row : (Collection<Option>) rowModel.getOptions()) {
			final TemplateParameter param = (TemplateParameter) model.get(row.getName());
			if (row.hasValue()) {
				try {
					param.setValue(row.getEffectiveValue());
				}
				catch (Exception err) {
					param.resetValue();
				}
			}
			else {
				param.resetValue();
			}
		}
		
		// Base entries, which are editor-less active parameters, only carry a mode. The modified
		// flag is raised here only when that mode actually changed; value edits raise it through
		// onModified.
		for (OptionBase base : (Collection<OptionBase>) rowModel.getBases()) {
			int mode = base.getValue();
			TemplateParameter param = (TemplateParameter) model.get(base.getName());
			if (mode != param.getMode()) {
				param.setMode(mode);
				modified = true;
			}
		}
	}

	
	/**
	 * Recomputes the defaults of parameters driven by expressions.  
	 * 
	 * @param region 	the component to parent error messages to 
	 */
	private void checkParams(Component region) {
		// pass 1:
		// invalidate current settings 
		for (int i = 0; i < paramCount; i++) {
			// Pass 1 finishes before any computation begins. While pass 2 runs, getParamValue
			// therefore sees every expression parameter with state 1 and recomputes its default
			// instead of returning a stale stored value.
			final TemplateParameter param = model.getParam(i);
			if (param.hasExpression()) {
				param.setState(1);
			}
		}
		
		try {
			// pass 2:
			// compute defaults of the invalidated parameters
			for (int i = 0; i < paramCount; i++) {
				// Only hidden parameters with an expression whose state is still 1 are computed.
				// The first SyrenixException stops the remaining computations and is shown once.
				final TemplateParameter param = model.getParam(i);
				if (param.hasExpression() && 
					!param.isVisible() && param.getState() == 1) {
					param.computeDefault(queryEngine());
				}
			}
		}
		catch (SyrenixException err) {
			messages.show(region, err, this.getTitle());
		}
	}

	/**
	 * Returns the value of the parameter at the specified position.
	 * 
	 * @param index	the 1-based index of the parameter
	 * 
	 * @return the parameter value
	 */
	public Object getValue(int index) {
		// The index is 1-based, so for example index 1 reads model position 0.
		final TemplateParameter param = model.getParam(index - 1);
		return param.getValueObject();
	}

	/**
	 * Updates params' settings according to new edits.  
	 * 
	 * @param event  the event to handle
	 */
	public void onEdited(PropertyEvent event) {
		// Defaults are recomputed first, so the commit loop below sees current values. Messages
		// are parented to the dialog because it is showing by now.
		checkParams(this);
		
		for (int i = 0; i < paramCount; i++) {
			final TemplateParameter param = model.getParam(i);
			// Only rows of expression-driven, hidden parameters are committed, and only when their
			// table property reports a pending modification.
			if (param.hasExpression() && !param.isVisible()) {
				Property property = table.findProperty(param.getName());
				if (property.isModified()) {
					property.commit();					
				}
			}
		}
	}

	/**
	 * Marks the parameters as modified.  
	 * 
	 * @param event  the event to handle
	 */
	public void onModified(PropertyEvent event) {
		// Any value change sets the flag. Nothing in this class clears it again.
		modified = true;
	}


	/**
	 * Updates param details when selection changes.
	 * 
	 * @param event  the event to handle
	 */
	public void onRowSelected(PropertyEvent event) {
		// Passing the selected parameter switches the detail pane from the general notes to that
		// parameter's description.
		updateDetail((TemplateParameter) model.get(event.getRow()), false);
	}

	/**
	 * Reloads the specified row.
	 * 
	 * @param param the param to reload
	 */
	public void refreshRow(TemplateParameter param) {
		final String property = param.getName();	
		// A parameter with no row in the table, because it is not hidden or has no editor, is
		// silently ignored.
		Property row = table.findProperty(property);	
		if (row != null)
			row.refresh();
	}

	/**
	 * Returns the currently selected parameter.
	 * 
	 * @return the parameter at selected row, <code>null</code> if no selection
	 */
	public TemplateParameter getSelectedParam() {
		Property p = table.getSelectedProperty();
		// Property indexes are the 1-based positions assigned in buildColumns, hence the minus
		// one.
		return p != null ? model.getParam(p.getIndex() - 1) : null; 
	}


	/** 
	 * Returns the query engine, creating it on first use. 
	 */
	public EvaluationContext queryEngine() {
		// The context is created on first use and then reused. One ParamProvider instance serves
		// both as the parameter provider and as the bound provider, so scripts resolve names
		// through the live model and table.
		if (queryEngine == null) {
			queryEngine = host.getFlexQuery().createContext(new Class[] { TemplateParamProvider.CLASS }, TemplateParamProvider.CLASS);
			final ParamProvider provider = new ParamProvider();
			queryEngine.setParamProvider(provider);
			queryEngine.bindProvider(provider);
		}
		return queryEngine;
	}
	
	
	/**
	 * Parameter provider for compiled FlexQuery scripts.
	 */
	private class ParamProvider implements TemplateParamProvider {
		public TemplateParam getParam(String name) {
			// The name is looked up directly in the model, so parameters without a table row are
			// found too.
			return model.get(name);
		}
	
		public boolean isComplete() {
			// This provider always reports itself as incomplete.
			return false;
		}
	
		/**
		 * Throws for a null name or a name not in the model. With the table present, a modified
		 * property answers from the table. Otherwise the stored value is used when state is 0, and
		 * the default is recomputed when it is not.
		 */
		public Object getParamValue(String name) throws SyrenixException {
			// The cast assumes every model entry is a TemplateParameter.
			TemplateParameter param = name != null ? (TemplateParameter)model.get(name) : null;
			if (param == null) {
				throw new SyrenixException(StringUtil.formatMessage(strings[STR_40], name));
			}
			
			// While the table exists, a pending edit takes precedence, so expressions see values
			// the user has typed but not yet committed.
			if (table != null) {
				Property property = table.findProperty(name);
				if (property != null && property.isModified()) {
					return property.getValue();
				}
			}
			else if (param.isMulti()) {
				return param.evaluate();
			}

			// This uses the field directly, because the provider is only installed in the context
			// stored in that field.
			return param.getState() == 0 ? param.getValueObject() : param.computeDefault(ParamDialog.this.queryEngine);
		}
	}
	
	
    /**
     * The wrapper for the parameter table.
     */
    private class ParamTable extends PropertyInspector {

    	/** inspector settings */
    	private InspectorContext settings = new InspectorContext();

		public ParamTable(OptionHost model, PropertySchema schema) {
			// The dialog itself is the schema. The name column title and table title come from the
			// decoded strings.
			initialize(model, schema);
			setNameColumnTitle(strings[STR_0]);
			setTitle(strings[STR_1]);
			
			// This replaces the fresh InspectorContext from the field initializer with the
			// generator's own properties.
			settings = host.getGeneratorProperties();
		}

		public InspectorContext getResources() {
			return settings;
		}

		public PropertyLoader getContext() {
			return null;
		}

    	/**
    	 * Returns customized name labels.
    	 */
    	protected String lookupLabel(OptionBase property) {
    		// A parameter title with text wins; otherwise the raw parameter name labels the row.
    		final String name = property.getName();
    		final TemplateParam param = model.get(name);
    		final String title = param.getTitle();
    		return StringUtil.hasText(title) ? title : param.getName();
    	}
    	
    }
    
	
	/**
	 * Creates HTML view pane to display selection details.
	 *
	 * @param background 	the color to use as a background
	 *  
	 * @return the HTML pane hierarchy
	 */
	private JComponent createDetailPane(Color background) {
		// The pane's background colour becomes a CSS colour string, passed as the last format
		// argument to every detail row in updateDetail.
		detailStyle = ColorCodec.toCssColor(ColorCodec.toHex(background));
		
		editor = new JEditorPane();
		// The content type is taken from the string table. The pane is read-only and forwards
		// hyperlink and mouse events to this dialog.
		editor.setContentType(strings[STR_6]);
		editor.setEditable(false);
		editor.setBackground(background);
		editor.setMargin(new Insets(3, 3, 3, 3));
		editor.addHyperlinkListener(this);
		editor.addMouseListener(this);

		// The hint label starts with the general-notes text and is attached to the scroll pane by
		// ColorCodec.attachView. updateDetail swaps its text as the selection changes.
		hintLabel = new JLabel(strings[STR_5], SwingConstants.CENTER);
		ColorCodec.prepareLabel(hintLabel);
		hintLabel.setForeground(table.getNameBackground());
		hintLabel.addMouseListener(this);
		
		final JScrollPane scroll = new JScrollPane(editor);
		ColorCodec.attachView(scroll, hintLabel);

		// The borders use the Metal theme's dark shadow and highlight so the label and scroll pane
		// edges line up.
		final ColorUIResource shadow = MetalLookAndFeel.getControlDarkShadow();
		final ColorUIResource highlight = MetalLookAndFeel.getControlHighlight();
		
		hintLabel.setBorder(ColorCodec.createBorder(highlight, highlight, shadow, null));
		scroll.setBorder(ColorCodec.combineBorders(
				ColorCodec.createBorder(null, null, highlight, highlight),
				ColorCodec.createBorder(null, shadow, shadow, shadow)));
		
		JPanel panel = new JPanel();
		panel.setBorder(ColorCodec.createBorder(null, shadow, null, null));
		// The upper right corner gets its own panel so the shadow line continues across the
		// scrollbar corner.
		scroll.setCorner(JScrollPane.UPPER_RIGHT_CORNER, panel);
		
		return scroll;
	}

    /**
     * Updates details to show parameter description.
     * 
     * @param param			the param to use to generate description, 
     * 						<code>null</code> to show the general notes
     * @param useStep		<code>true</code> to include the step description in the general notes, 
     * 						<code>false</code> to show a link to it instead
     */
	private void updateDetail(TemplateParameter param, boolean useStep) {
		StringBuffer buffer = new StringBuffer();
		StringBuffer scratch = new StringBuffer();
		
		// For the general notes, a mode description is prepended only when the owner is not ready
		// and its output mode is 0 or 1.
		if (param == null) {
			if (!params.isReady()) {
				int mode = params.getOutputMode();
				if (mode == 0 || mode == 1) {
					scratch.setLength(0);
					scratch.append(params.describeTerminator(null, true));
					if (useStep) {
						scratch.append(' ');
						scratch.append(params.describeStep(null, true));
					}
					else {
						// The link id is created once from this dialog's hash code and then
						// reused, so hyperlinkUpdate can recognize a click on it.
						if (selectionId == null)
							selectionId = String.valueOf(hashCode());
						StringUtil.appendFormatted(scratch, strings[STR_8], selectionId);
					}

					StringUtil.appendFormatted(buffer, strings[STR_7], params.describeMode(), scratch.toString());
				}
			}
				
			buffer.append(this.header);
			
			hintLabel.setText(strings[STR_5]);
		}
		else {
			// A type-0 parameter has no editor row, so only its description and a different hint
			// are shown.
			if (param.getType() == 0) {
				buffer.append(param.getDescription());
				hintLabel.setText(strings[STR_3]);
			}
			else {
				// show override indicator
                if (param.overrideMode == 1) {
                    StringBuffer notice = new StringBuffer();
                    // The override notice names the owner's short title and then its first search
                    // path, so getSearchPaths() must return at least one entry here.
                    StringUtil.appendFormatted(notice, strings[STR_9], SyrenixTemplate.quote(params.composeShortTitle(), true));
                    notice.append(' ');
                    host.appendMessage(notice, params.getSearchPaths()[0], true);
                    
                    StringUtil.appendFormatted(buffer, strings[STR_7], strings[STR_10], notice.toString()); 
                }
	
				// show name
				int flags = param.getFlags();
				
				// Every detail row below is formatted from STR_12 with a label, a value and the
				// background style.
				buffer.append(strings[STR_11]);
				StringUtil.appendFormatted(buffer, strings[STR_12], strings[STR_14], param.getName(), detailStyle);
				
				if (param.isRequired()) {
					// show expected type of the required parameter
					StringUtil.appendFormatted(scratch, strings[STR_15], Constants.TYPE_LABELS[param.getType()]);
					StringUtil.appendFormatted(buffer, strings[STR_12], strings[STR_16], scratch.toString(), detailStyle);
					
					// list the separator characters; line breaks are moved to the end
					String expr = param.getSeparators();
					// If the separators contain a line break, every line break is removed and one
					// is added at the end. For example, ",\n;" becomes ",;\n".
					int length = expr.length();
					if (expr.indexOf('\n') >= 0) {
						scratch.setLength(0);
						for (int i = 0; i < length; i++) {
							char s = expr.charAt(i);
							if (s != '\n') {
								scratch.append(s);
							}
						}
						
						scratch.append('\n');
						expr = scratch.toString();
						length = expr.length();
					}
					
					scratch.setLength(0);
					char s;
					// Each separator is quoted and comma-joined, and the trailing line break is
					// rendered as the STR_18 entry. For example, ",;\n" becomes "',', ';', "
					// followed by that entry.
					for (int i = 0; i < length; i++) {
						appendSeparator(scratch);
						s = expr.charAt(i);
						if (s == '\n') {
							scratch.append(strings[STR_18]);
						}
						else {
							scratch.append('\'').append(s).append('\'');
						}
					}
					
					StringUtil.appendFormatted(buffer, strings[STR_12], strings[STR_17], scratch.toString(), detailStyle);
					
					// When flag 0x10 is set, each non-whitespace separator is listed in escaped
					// form, followed by \n and a backslash. For example, ",;\n" yields "\,", "\;",
					// "\n", "\\".
					if ((flags & 0x10) != 0) {
						scratch.setLength(0);
						for (int i = 0; i < length; i++) {
							char c = expr.charAt(i);
							if (!Character.isWhitespace(c)) {
								scratch.append('"').append('\\').append(c).append('"');
								appendSeparator(scratch);
							}
						}
						scratch.append('"').append('\\').append('n').append('"');
						appendSeparator(scratch);
						scratch.append('"').append('\\').append('\\').append('"');
						
						StringUtil.appendFormatted(buffer, strings[STR_12], strings[STR_19], scratch.toString(), detailStyle);
					}
				}
				else {
					// A parameter that is not required shows only its type label, with no
					// separator rows.
					StringUtil.appendFormatted(buffer, strings[STR_12], strings[STR_16], Constants.TYPE_LABELS[param.getType()], detailStyle);
				}

				// list allowed values (if specified)
				scratch.setLength(0);
				// The allowed values are true and false for type 1, and the quoted, comma-joined
				// options for type 5. For example, options a and b give "a", "b". Other types add
				// no row.
				switch (param.getType()) {
				case 1 : {
					scratch.append(Boolean.TRUE.toString());
					appendSeparator(scratch);
					scratch.append(Boolean.FALSE.toString());
					break;
				}
				case 5: {
					String[] options = param.getOptions();
					if (options.length > 0) {
						for (int i = 0; i < options.length; i++) {
							if (i > 0) {
								scratch.append(", ");
							}
							scratch.append('"').append(options[i]).append('"');
						}
					}
					break;
				}
				}

				if (scratch.length() > 0) {
					StringUtil.appendFormatted(buffer, strings[STR_12], strings[STR_23], scratch.toString(), detailStyle);
				}

				// show description
				buffer.append(strings[STR_13]);
				buffer.append(param.getDescription());
				
				// The hint differs between active parameters and the rest.
				hintLabel.setText(strings[param.isActive() ? STR_4 : STR_2]);
			}
		}
		
		// The footer joins the summary, the STR_42 entry followed by the detail, and the note with
		// commas. The detail is shown only when there is a summary, so summary "A", detail "B" and
		// an empty note give "A, <STR_42> B".
		if (summary.length() > 0 || note.length() > 0) {
			scratch.setLength(0);
			if (summary.length() > 0) {
				scratch.append(summary);
				if (detail.length() > 0) {
					appendSeparator(scratch);
					scratch.append(strings[STR_42]).append(' ').append(detail);
				}
				if (note.length() > 0) {
					appendSeparator(scratch);
					scratch.append(note);
				}
			}
			else {
				scratch.append(note);
			}
			
			StringUtil.appendFormatted(buffer, strings[STR_41], scratch.toString());
		}

		// The whole HTML text is replaced on every call, so nothing from the previous selection
		// remains.
		ColorCodec.setEditorText(editor, buffer.toString());
	}

	/**
	 * Adds separator to the string buffer.
	 * 
	 * @param buffer	the string buffer to append separator to
	 */
    private void appendSeparator(StringBuffer buffer) {
    	// The comma is added only after existing content, so a list never starts with a separator.
    	if (buffer.length() > 0) {
            buffer.append(',').append(' ');
        }
    }
	
	/**
	 * HyperLink events handler.
	 * 
	 * @param event  	the event to handle
	 */
	public void hyperlinkUpdate(HyperlinkEvent event) {
	    // Links that carry a URL go to the link opener, and any failure to open them is swallowed.
	    // Links without a URL are matched by description against selectionId, and a match redraws
	    // the general notes with the step text inline.
	    if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
	    	if (event.getURL() != null) try {
	    		linkOpener.open(event.getURL(), null);
			} catch (Exception err) {
			}
			else
			if (selectionId != null && selectionId.equals(event.getDescription())) {
				updateDetail(null, true);
			}
        }
    }

/*################################################################################################*
*################################  B U T T O N   P A N E L   S E G M E N T  ######################*
*##################################################################################################*/

	/**
	 * Creates the lower OK/Cancel panel with buttons.
	 *
	 * @return the panel object
	 */
	private JPanel createButtonPanel() {
		// The two buttons are centred with equal widths. OK is the root pane's default button, so
		// Enter confirms the dialog.
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		panel.setBorder(BorderFactory.createEmptyBorder(4, 2, 2, 2));
		
		okButton = new JButton(strings[STR_25]);
		okButton.addActionListener(this);
		panel.add(okButton);

		cancelButton = new JButton(strings[STR_26]);
		cancelButton.addActionListener(this);
		panel.add(cancelButton);

		ColorCodec.equalizeWidths(okButton, cancelButton);
		getRootPane().setDefaultButton(okButton);
		
		return panel;
	}

	/**
	 * Creates popup menu.
	 * 
	 * @param property	the selected property (can be <code>null</code>)
	 * 
	 * @return the popup menu 
	 */
    private JPopupMenu createPopupMenu(Property property) {
        JPopupMenu popup = new JPopupMenu();
        
        if (property != null) {
            // The row's 1-based index maps back to the model. The three row actions use their own
            // label strings as action commands.
            final TemplateParameter param = model.getParam(property.getIndex() - 1);
            
        	JMenuItem edit = new JMenuItem(strings[STR_27]);
    		popup.add(edit);
    		edit.setActionCommand(strings[STR_27]);
    		edit.addActionListener(this);
    		// Editing is offered only for an overridden value that is not inherited, and restoring
    		// only when the property says it can be reset.
    		edit.setEnabled(property.isOverridden() && !property.isInherited());
    		
        	JMenuItem restore = new JMenuItem(strings[STR_28]);
        	popup.add(restore);
    		restore.setActionCommand(strings[STR_28]);
    		restore.addActionListener(this);
    		restore.setEnabled(property.isResettable());
    		
    		JMenuItem undo = new JMenuItem(strings[STR_29]);
    		popup.add(undo);
    		undo.setActionCommand(strings[STR_29]);
    		undo.addActionListener(this);
    		
            popup.addSeparator();
	    }

		JMenuItem help = new JMenuItem(strings[STR_30]);
		popup.add(help);
		help.setActionCommand(strings[STR_30]);
		help.addActionListener(this);
		// Help is the only item when there is no property, and it is enabled only while a row is
		// selected.
		help.setEnabled(table.getSelectedRow() >= 0);
		
        return popup;
	}
    
    /**
     * Both the press and the release check for the popup trigger, because which event triggers a
     * popup depends on the platform.
     */
    public void mousePressed(MouseEvent event) {
		if (event.isPopupTrigger()) {
			// Popups from the pane, header or label pass a null property, so they offer only the
			// help item.
			ColorCodec.showPopup(createPopupMenu(null), 
								 event.getComponent(), event.getX(), event.getY());
		}
	}

	public void mouseReleased(MouseEvent event) {
		if (event.isPopupTrigger()) {
			ColorCodec.showPopup(createPopupMenu(null), 
								 event.getComponent(), event.getX(), event.getY());
		}
	}

	public void mouseClicked(MouseEvent event) {
	}

	public void mouseEntered(MouseEvent event) {
	}

	public void mouseExited(MouseEvent event) {
	}


	/**
	 * Processes button and menu events.  
	 * 
	 * @param event  an <code>ActionEvent</code> object specifying the event
	 */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		// Edits still in the table are committed before applyEdits copies rows into the model, and
		// confirmed is set before dispose.
		if (source == okButton) {
			// save selected values
			table.commitEdits();
			applyEdits();
			confirmed = true;
			this.dispose();
			return;
		}
		else if (source == cancelButton) {
			// Cancel leaves the model and confirmed untouched.
			this.dispose();
			return;
		}
		
		String command = event.getActionCommand();
		// Commands are compared by reference against the same string array entries that
		// createPopupMenu set as action commands.
		if (command == strings[STR_27]) {
			Property selection = table.getSelectedProperty();
			if (selection != null)
				selection.setEditing(true);
			return;
		}

		if (command == strings[STR_28]) {
			Property selection = table.getSelectedProperty();
			if (selection != null && selection.isResettable()) {
				String name = selection.getName();
				StringBuffer text = new StringBuffer();
				text.append(strings[STR_32]);
				text.append('\n');
				text.append(strings[selection.isOverridden() ? STR_33 : STR_34]);
				text.append('\n').append('\n');
				text.append(strings[STR_36]);
				
				// The STR_32 line, the STR_33 or STR_34 line (chosen by whether the value is
				// overridden) and the STR_36 line are formatted with the current value text and
				// the property name.
				String message = StringUtil.formatMessage(
						text.toString(), selection.getValueText(), name);
				
				if (JOptionPane.showConfirmDialog(ParamDialog.this, message, strings[STR_31], 
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
					// After the user confirms, the table filter is set to the property name.
					// Defaults are then recomputed and the table redrawn, so dependent rows pick
					// up the change.
					table.setFilter(selection.getName());
					checkParams(this);
					table.refresh();
				}
			}
			return;
		}
		else if (command == strings[STR_29]) {
			StringBuffer text = new StringBuffer();
			text.append(strings[STR_35]);
			text.append('\n').append('\n');
			text.append(strings[STR_36]);
			
			if (JOptionPane.showConfirmDialog(this, text.toString(), strings[STR_31], 
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
				// Undo discards all pending table edits, then recomputes and redraws as restore
				// does.
				table.flushEdits();
				checkParams(this);
				table.refresh();
			}
			return;
		}
	    else if (command == strings[STR_30]) {
	    	// Clearing the selection and redrawing with null returns the detail pane to the
	    	// general notes.
	    	table.clearSelection();
	    	editor.requestFocus();
	    	updateDetail(null, false);
			return;
		}
	}


	
	/**
	 * Checks if user confirmed the parameters.
	 *  
	 * @return <code>true</code> if dialog was confirmed; 
	 * 		   <code>false</code> if user aborted the dialog 
	 */
	public boolean isConfirmed() {
		// This is true only after the user pressed OK; closing the window or pressing Cancel
		// leaves it false.
		return confirmed;
	}

}
