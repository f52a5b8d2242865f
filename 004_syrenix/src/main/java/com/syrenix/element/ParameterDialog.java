/*
 * Shows a modal dialog in which a template's parameters are edited as rows of a property table,
 * with an HTML pane below that describes the focused parameter or the template itself.
 * Construction reads the parameters into a Form of options. It compiles their hint queries,
 * enabling conditions and default expressions against one lazily created query context, then
 * computes an enabled state per parameter before the table syncs its rows. Each edit reruns the
 * state computation, which walks parent links through resolveSource, evaluateState and
 * evaluateQuery using per-index caches. Only the OK button writes row values back into the
 * parameters, through applyChanges, after which isConfirmed returns true.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.MessageDisplay;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.template.Template;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.api.template.TemplateParamInfo;
import com.syrenix.api.util.UrlProcessor;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.ButtonFactory;
import com.syrenix.ui.LengthUnit;
import com.syrenix.ui.StringUtils;
import com.syrenix.api.SyreNixEngine;
import com.syrenix.ui.UiUtils;
import com.syrenix.option.settings.Attribute;
import com.syrenix.option.settings.Form;
import com.syrenix.option.settings.Item;
import com.syrenix.option.settings.Option;
import com.syrenix.settings.ValueSource;
import com.syrenix.inspector.EditorCallbacks;
import com.syrenix.inspector.ParamRow;
import com.syrenix.inspector.PropertyEvent;
import com.syrenix.inspector.PropertyTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;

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
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Listens to its own buttons, popup menu items, mouse popup triggers and detail hyperlinks. It
 * receives table callbacks through EditorCallbacks and serves default values to the table as its
 * ValueSource.
 */
public class ParameterDialog
        extends JDialog
        implements ActionListener, MouseListener,
        HyperlinkListener,
        EditorCallbacks, ValueSource {

    private static final byte[] encodedStrings = {0, 121, 80, -90, 7, -38, -28, -40, 98, 13, -9, -52, 5, 113, 100, -47, -103, 66, 17, -89, 79, -79, -88, 72, 110, 13, 55, 15, -105, -127, -92, 91, -23, -17, -45, -75, -53, 89, 34, 47, 91, -109, 54, 55, -87, -5, 27, 113, -128, 93, 16, 22, 75, 107, -86, -126, 22, 80, 13, -108, 17, 83, -87, -30, 22, -124, -117, 94, -71, 124, -31, -73, 10, -62, 7, -11, 68, -14, -22, -43, -9, -106, 98, 112, 117, 108, 26, 69, -63, -3, 33, 48, -25, -36, 26, 46, 39, -10, -21, -40, -85, 60, -36, 85, -37, -127, -111, -31, -46, 78, 43, 80, -44, 75, 91, 121, 66, 69, 44, 19, -12, -77, -126, -26, 98, -24, -1, -72, -65, 5, -8, 87, -104, -117, 40, -109, 40, 67, 40, 101, -67, -84, 66, -32, -20, -102, 46, -128, -78, -23, -35, -89, 61, -72, -122, -38, 118, 54, 64, -69, 51, -77, -3, 126, -113, -92, -91, -38, 83, -17, 73, 109, 34, -3, -69, -33, -118, -23, -118, 96, -61, -30, -70, -70, -58, 67, 19, 74, 80, 95, 116, -94, -113, 24, 87, -56, -128, 119, 37, -34, 77, 117, 56, 119, 7, -18, -117, 94, 115, -75, -62, 81, 74, 117, -46, -97, -28, 78, 81, -16, 7, 106, 90, -94, -54, -24, 69, -14, 77, 122, 16, -19, 112, -96, -106, -44, 28, -10, -95, 60, -69, -110, -53, -51, -86, 106, 108, 13, -27, -97, 24, -80, -87, 122, 55, -16, -35, -98, 40, -72, -33, 39, -122, 7, -58, 15, 77, -64, -42, 97, 25, -73, 96, 15, -115, 30, -61, 31, -69, -18, -9, -11, -22, -100, 57, 34, -99, 25, 96, -123, 54, 23, 40, -125, -113, 27, -1, 103, -38, -24, -48, 79, -114, -113, 57, -92, 74, 59, 90, -113, -104, 7, 24, -25, 34, 62, -112, -103, -82, -121, 88, 96, -37, 60, -112, 91, -80, 16, 14, 62, 101, -53, -110, -124, 35, 41, 38, 56, -43, -70, 20, 16, -32, -124, -103, 75, -48, 32, -2, -6, 8, 51, -102, -115, -87, -48, 35, -24, 73, 79, 3, -103, 31, 115, 65, -88, 5, 48, 65, -125, 35, -7, -75, 72, -112, -62, 78, -3, -100, 73, 28, -11, -70, 10, -108, -57, 104, 43, -76, 77, -89, 59, -42, 4, 105, -18, 97, 75, -118, -6, 105, -50, -58, -25, -14, -48, 69, 78, -45, 10, -71, -48, 0, 7, -74, 101, 5, -79, 37, -50, -122, 8, -56, -34, -123, -104, 61, -105, 7, -41, -47, -66, 69, -20, 38, -62, 21, -87, 44, 25, -76, -53, 33, -75, -54, 113, 124, 121, -101, 120, -26, -60, 84, -1, 28, 123, -70, -82, -4, -24, -24, 89, -61, 28, -110, -115, -77, -30, -52, -73, 29, 33, -38, 71, 107, 125, 52, -94, 72, 14, -125, -47, -62, -19, -62, 88, 47, 58, -77, 88, 36, 114, -8, -91, 108, -41, 13, -8, -42, 91, -34, -61, 27, -14, 12, -109, -123, -50, -41, 6, 43, -23, 20, -1, 119, 24, -95, 39, -66, -46, 19, -118, -79, 15, 98, 91, -109, 70, 109, -47, -27, -106, -106, 41, 20, 116, 13, -107, 112, -12, 2, -40, 10, -29, 2, 73, -11, 90, -44, 31, 46, -123, 81, 11, 120, 3, 116, 112, -34, 78, 119, 28, -39, 94, -24, 121, -69, 27, 90, 36, -64, 4, 87, -113, -49, -82, 80, -78, -59, -83, -19, 90, 30, 112, -122, -105, -80, 84, 39, 64, -61, -22, 79, -100, -102, -43, 123, 96, -73, -32, -27, 79, -61, -75, 51, 112, -48, 25, -8, 103, -57, 88, 29, 84, -86, 95, 114, -103, -38, 65, 16, 54, -59, -111, 63, -55, -86, -3, 93, 97, 73, 29, -29, 25, -110, -15, -21, 110, -4, -115, -93, -106, 35, 86, 83, 50, -39, 80, 93, 63, -88, 104, -76, 85, -44, 81, -123, -7, 19, 40, 18, 114, -91, 23, 34, -12, -18, 10, -101, 82, 72, 96, -39, 55, -87, -4, 24, 82, 71, 82, 37, -64, 15, -46, -41, 101, -68, -37, -35, -28, 89, 19, 33, 79, -86, 33, -18, -20, 116, 76, -81, 73, -25, -96, -59, -64, 83, 20, 120, -84, 73, 88, 65, -79, -123, 50, -3, 61, -54, 41, 99, 2, -10, -31, 80, -50, 96, -61, -37, -87, 63, -29, 2, -29, 46, -93, 40, -39, 120, 7, -108, -63, 99, -126, -80, 64, -68, -83, 39, 63, -91, 44, -71, -115, -49, 20, 52, -3, -10, 82, 13, 113, 57, -106, 60, 98, 8, -45, -14, -23, 125, 107, 44, -67, -76, -5, 55, 50, -96, -25, -16, -124, -125, -119, 84, 44, -83, -26, 125, 85, -97, 117, -107};
    /**
     * Text table used for every caption, message format and popup action command in this class,
     * addressed by the TEXT_INDEX constants or by literal indices. The popup commands are later
     * compared by reference against these same array elements.
     */
    private String strings[] = StringUtils.splitOnStringToArray(
            ArrayUtil.decodeString(encodedStrings, 25822034),
            "\n$\n", false);

    private TemplateParams params;
    private DocTemplate template;
    private com.syrenix.api.SyreNixEngine engine;
    /**
     * Number of parameters, read once in initialize; every loop over parameters and every
     * per-index array is sized from it.
     */
    private int paramCount;
    /**
     * Set when a row is selected or when applyChanges writes back a changed placeholder position;
     * it is package-visible and nothing in this class resets it.
     */
    boolean modified = false;
    /**
     * Becomes true only in the OK branch of actionPerformed; Cancel or any other way of closing
     * leaves it false.
     */
    private boolean confirmed;
    /**
     * Header texts rendered by buildDetailsHtml, taken from the template in initialize and
     * replaceable through setHeaders. headerLine, headerDetail and footerNote are read with
     * length(), so they must not be null.
     */
    private String headerText = null;
    private String headerLine;
    private String headerDetail;
    private String footerNote;

    /**
     * Model handed to expressions through TemplateContext.getDsm; it stays null for the two
     * constructors that take no DSM.
     */
    private DSM dsm = null;
    /**
     * Both come from the engine in initialize: errorReporter shows compile and evaluation errors,
     * urlOpener handles activated links that carry a URL.
     */
    private MessageDisplay errorReporter;
    private UrlProcessor urlOpener;

    private Form form;
    /**
     * Null until the ParamTable constructor returns. TemplateContext.getValue relies on that to
     * fall back to stored parameter values while buildRowModel runs inside that constructor call.
     */
    private ParamTable table = null;

    /**
     * Per-parameter enabled states. STATE_NONE marks a cache slot not yet computed. STATE_FORCED
     * is what evaluateState yields for a parameter with no source and no enabling expression; it
     * survives recomputation and leaves its row's flag alone. STATE_INVERTED makes the row
     * enabled. STATE_ERROR makes it disabled and also records a failed evaluation.
     */
    public static final byte STATE_NONE = 0;
    public static final byte STATE_FORCED = 1;
    public static final byte STATE_INVERTED = 2;
    public static final byte STATE_ERROR = 3;

    /**
     * Cached result of evaluateState for each parameter index, filled lazily and partly reset by
     * recomputeStates.
     */
    private byte stateCache[];
    /**
     * Indexed by parameter index. loadQueries stores each parameter in its own slot to mean
     * "source not yet resolved"; resolveSource then replaces it with the resolved source, which
     * may be null.
     */
    private TemplateParameter paramsByIndex[];
    /**
     * Cached result of evaluateQuery per index, that is, a parameter's state as seen by the
     * parameters that depend on it.
     */
    private byte queryStates[];
    /**
     * Compiled boolean hint query per index; null where the parameter is inactive, its hint is
     * blank, or compilation failed.
     */
    private FlexQuery queries[];
    /**
     * Created on first use by getQueryEvaluator and shared by every compilation and evaluation in
     * this dialog.
     */
    private ExecutionContext queryEvaluator = null;
    /**
     * Hex form of the details highlight color, substituted into each caption format in
     * buildDetailsHtml.
     */
    private String colorStyle;

    private JEditorPane detailsPane;
    private JLabel statusLabel;
    /**
     * Identifier of the link that expands the template difference text. It is built once per
     * dialog from the hash code and matched by description in hyperlinkUpdate.
     */
    private String detailsLinkId;

    private JButton okButton;
    private JButton cancelButton;

    /**
     * Positions in the strings table; each constant's value equals its suffix.
     */
    private static final int TEXT_INDEX_0 = 0;
    private static final int TEXT_INDEX_1 = 1;
    private static final int TEXT_INDEX_2 = 2;
    private static final int TEXT_INDEX_3 = 3;
    private static final int TEXT_INDEX_4 = 4;
    private static final int TEXT_INDEX_5 = 5;
    private static final int TEXT_INDEX_6 = 6;
    private static final int TEXT_INDEX_7 = 7;
    private static final int TEXT_INDEX_8 = 8;
    private static final int TEXT_INDEX_9 = 9;
    private static final int TEXT_INDEX_10 = 10;
    private static final int TEXT_INDEX_11 = 11;
    private static final int TEXT_INDEX_12 = 12;
    private static final int TEXT_INDEX_13 = 13;
    private static final int TEXT_INDEX_14 = 14;
    private static final int TEXT_INDEX_15 = 15;
    private static final int TEXT_INDEX_16 = 16;
    private static final int TEXT_INDEX_17 = 17;
    private static final int TEXT_INDEX_18 = 18;
    private static final int TEXT_INDEX_19 = 19;
    private static final int TEXT_INDEX_20 = 20;
    private static final int TEXT_INDEX_21 = 21;
    private static final int TEXT_INDEX_22 = 22;
    private static final int TEXT_INDEX_23 = 23;
    private static final int TEXT_INDEX_24 = 24;
    private static final int TEXT_INDEX_25 = 25;
    private static final int TEXT_INDEX_26 = 26;
    private static final int TEXT_INDEX_27 = 27;
    private static final int TEXT_INDEX_28 = 28;
    private static final int TEXT_INDEX_29 = 29;
    private static final int TEXT_INDEX_30 = 30;
    private static final int TEXT_INDEX_31 = 31;
    private static final int TEXT_INDEX_32 = 32;
    private static final int TEXT_INDEX_33 = 33;
    private static final int TEXT_INDEX_34 = 34;
    private static final int TEXT_INDEX_35 = 35;
    private static final int TEXT_INDEX_36 = 36;
    private static final int TEXT_INDEX_37 = 37;
    private static final int TEXT_INDEX_38 = 38;
    private static final int TEXT_INDEX_39 = 39;
    private static final int TEXT_INDEX_40 = 40;
    private static final int TEXT_INDEX_41 = 41;
    private static final int TEXT_INDEX_42 = 42;
    private static final int TEXT_INDEX_43 = 43;
    private static final int TEXT_INDEX_44 = 44;

    /**
     * Each constructor opens a modal dialog; only the variant that takes a DSM gives expressions a
     * model to query.
     */
    public ParameterDialog(Dialog owner, String title, TemplateParams params) {
        super(owner, title, true);
        initialize(params, null);
    }

    public ParameterDialog(Frame owner, String title, TemplateParams params) {
        super(owner, title, true);
        initialize(params, null);
    }

    public ParameterDialog(Frame owner, String title, TemplateParams params, DSM dsm) {
        super(owner, title, true);
        initialize(params, dsm);
    }

    private void initialize(TemplateParams params, DSM dsm) {
        // The template and engine fields are filled before any UI is built. createTable compiles
        // queries through getQueryEvaluator, which reads template, and it reports failures through
        // errorReporter.
        this.params = params;
        this.paramCount = this.params.size();
        this.template = params.getOwner();
        this.headerText = this.template.getAuthor();
        this.headerLine = this.template.getPath();
        this.headerDetail = this.template.getFileName();
        this.footerNote = this.template.getCategory();
        this.dsm = dsm;
        this.engine = this.template.source;
        this.urlOpener = this.engine.getFormatter();
        this.errorReporter = this.engine.getMessageDisplay();

        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(BorderFactory.createEmptyBorder(3, 1, 1, 1));

        // create parameter table
        JScrollPane tableScroll = new JScrollPane(createTable());
        // The table is created before the details panel because createDetailsPanel takes the
        // table's text color for the status label.
        tableScroll.addMouseListener(this);

        // create details panel
        JComponent detailsPanel = createDetailsPanel(contentPanel.getBackground());
        // Rendering is deferred to the event queue, so it runs after the dialog is assembled; a
        // null parameter shows the template summary.
        showDetailsAsync(null, false);

        // create split pane (parameter table + details info)
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tableScroll, detailsPanel);
        splitPane.setBorder(null);
        int caseCount = table.getRowCount();
        // The share handed to setSplitResizeWeights grows with the row count. For example, 4 rows
        // give .55, 8 give .65, 12 give .75 and 20 give .80.
        double dividerRatio = (caseCount <= 6) ? .55 : ((caseCount <= 10) ? .65 : ((caseCount <= 15) ? .75 : .80));
        UiUtils.setSplitResizeWeights(splitPane, dividerRatio, 1);
        contentPanel.add(splitPane, BorderLayout.CENTER);

        // create main panel
        Container mainPanel = getContentPane();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(contentPanel, BorderLayout.CENTER);
        mainPanel.add(createButtonPanel(), BorderLayout.SOUTH);

        // resize main window
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        UiUtils.installEnterKeyHandler(getContentPane());
        UiUtils.installEscCloseAction(this);
        pack();
        // Height grows with the rows beyond three quarters of the property count. Example: 20
        // rows, 12 properties, row height 16 gives 12*3/4 = 9, then 20-9 = 11, then 250 + 11*16 =
        // 426. The result is clamped to 400..700 below.
        int winHeight = 250 + (table.getRowCount() - table.getPropertyCount() * 3 / 4) * table.getRowHeight();
        if (winHeight < 400) winHeight = 400;
        if (winHeight > 700) winHeight = 700;
        // The extra 30 pixels of width go to the default column, matching the three column widths
        // chosen in createTable.
        int winWidth = (table.hasDefaultColumn()) ? 510 : 480;
        UiUtils.clampWindowSize(this, winWidth, winHeight, winWidth, winHeight);
        UiUtils.centerWindow(this);

        engine.showMessages(this, false, true);
    }

    /**
     * Replaces all four header texts together and re-renders the template summary, dropping any
     * parameter that was being described.
     */
    public void setHeaders(String header, String path, String filename, String category) {
        this.headerText = header;
        this.headerLine = path;
        this.headerDetail = filename;
        this.footerNote = category;
        showDetailsAsync(null, false);
    }

    // === BEGIN PROPERTY TABLE ===

    private ParamTable createTable() {
        // Every row reports that it has a popup; the menu itself is built per row by the outer
        // createPopupMenu.
        table = new ParamTable(buildRowModel(), this) {
            protected boolean hasPopupMenu(ParamRow row) {
                return true;
            }

            protected JPopupMenu createPopupMenu(ParamRow row) {
                return ParameterDialog.this.createPopupMenu(row);
            }
        };
        // Runs only after the assignment to table because syncRowFlags looks rows up in it;
        // buildRowModel has already filled stateCache by then.
        syncRowFlags();
        table.addListener(this);
        table.getTableHeader().addMouseListener(this);
        table.setPopupVisible(true);
        // The three widths are used when the table has a default column; initialize also widens
        // the window in that case.
        if (table.hasDefaultColumn())
            table.setColumnWidths(new int[]{400, 400, 75});
        else
            table.setColumnWidths(new int[]{350, 400});
        return table;
    }

    private Form buildRowModel() {
        // Hidden parameters get no entry. Each other parameter becomes an Option in the item list.
        // An active parameter of type code 0 instead becomes a placeholder Item in the entry list,
        // carrying only access bits and a position.
        form = new Form();

        // create options by template parameter values
        for (int pos = 0; pos < paramCount; pos++) {
            TemplateParameter tParam = params.getAt(pos);
            if (tParam.isHidden()) continue;
            int ndx = tParam.index;
            String name = tParam.getName();
            int type = tParam.getFlags();
            boolean required = tParam.isRequired();
            Option option;
            // option kind by parameter type code; type 0 gets no option
            switch (tParam.getLength()) {
                case 0:
                    option = null;
                    break;
                case 1:
                    option = new Option(ndx, name, 5, required);
                    break;
                case 2:
                    option = new Option(ndx, name, 1, required);
                    // For type code 2, bits 1, 2 and 4 of the parameter flags each map to one
                    // option flag.
                    option.setFlag(32768, (type & 1) != 0);
                    option.setFlag(65536, (type & 2) != 0);
                    option.setFlag(262144, (type & 4) != 0);
                    break;
                case 3:
                    option = new Option(ndx, name, 3, required);
                    break;
                case 4:
                    option = new Option(ndx, name, 4, required);
                    break;
                case 5: {
                    // Type code 5 takes its choices from getOptions and its preselected values
                    // from getDefaults, when that returns an array.
                    option = new Option(ndx, name, tParam.getOptions(), required);
                    String[] defaultOptions = tParam.getDefaults();
                    if (defaultOptions != null)
                        option.applyOption(new Attribute(4, defaultOptions));
                    break;
                }
                case 6:
                    option = new Option(ndx, name, 2, required);
                    break;
                // Any unknown type code gets the same option kind as type code 2, but without its
                // flag mapping.
                default:
                    option = new Option(ndx, name, 1, required);
                    break;
            }
            if (tParam.isActive()) {
                // An active parameter without an option becomes a placeholder and skips every
                // remaining step, since they all work on the option.
                if (option == null) {
                    Item placeholder = new Item(ndx, name);
                    placeholder.setDisplayType(tParam.getAccessBits());
                    placeholder.setState(tParam.getPosition());
                    form.addEntry(placeholder);
                    continue;
                }
                option.setEnabled(true);
                option.setState(tParam.getPosition());
            }
            // Required parameters carry separators, and flag bits 8 and 0x10 map to two option
            // flags. buildDetailsHtml reads the same 0x10 bit to list escapes, and getValue reads
            // bit 8 to turn an empty array into null.
            if (required) {
                option.setSeparators(tParam.getSeparators());
                option.setFlag(1048576, (type & 8) != 0);
                option.setFlag(2097152, (type & 0x10) != 0);
            } else {
                // Non-required parameters of type codes 2 to 4 receive their stored array as an
                // attribute, but only when it holds at least one element.
                switch (tParam.getLength()) {
                    case 2:
                    case 3:
                    case 4:
                        Object[] recentValues = tParam.getStoredArray();
                        if (recentValues.length > 0) {
                            option.applyOption(new Attribute(3, recentValues));
                        }
                        break;
                }
            }

            // With bindMode 1 or a fixed parameter, option flag 16 is set and the stored value is
            // not copied. Otherwise a stored value is first normalized by the option and then
            // stored in it.
            if (tParam.bindMode == 1 || tParam.isFixed()) {
                option.setFlag(16, true);
            } else {
                if (tParam.hasValue()) {
                    option.storeValue(option.normalizeValue(tParam.getValue()));
                }
            }
            if (tParam.hasDefaultExpr()) {
                // A failed default-expression compilation is reported under the dialog's title,
                // and the remaining steps for this parameter still run.
                try {
                    tParam.compileDefaultExpr(getQueryEvaluator());
                } catch (FlexQueryException e2) {
                    StringBuffer buf = new StringBuffer();
                    buf.append(errorReporter.formatMessage(null, e2));
                    errorReporter.showTitledError(getOwner(), buf.toString(), getTitle());
                }
            }
            if (tParam.hasEnablingCondition()) {
                // Option flag 64 is set only when compileEnabling returns true; a compile error
                // leaves compiled false, so the flag stays unset.
                boolean compiled = false;
                try {
                    compiled = tParam.compileEnabling(getQueryEvaluator());
                } catch (FlexQueryException e2) {
                    StringBuffer buf = new StringBuffer();
                    buf.append(errorReporter.formatMessage(null, e2));
                    errorReporter.showTitledError(getOwner(), buf.toString(), getTitle());
                }
                if (compiled)
                    option.setFlag(64, true);
            }
            option.setFloatValue(tParam.getAccessBits());
            form.addItem(option);
        }

        // initialize query property states
        loadQueries();
        // loadQueries allocates the arrays that recomputeStates fills, so it must come first. Both
        // run while table is still null, so getValue reads stored parameter values.
        recomputeStates(getOwner());
        return form;
    }

    /**
     * Writes option values back to the parameters. A value that setValue rejects clears the
     * parameter instead of aborting the loop. Only position changes of placeholder entries set
     * modified here; value edits are tracked through selected.
     */
    private void applyChanges() {
        TemplateParameter tParam;
        Option option;
        Item meta;

        // Every element of getItems is treated as an Option and matched back to its parameter by
        // name.
        for (Iterator it = form.getItems().iterator(); it.hasNext();) {
            option = (Option)it.next();
            tParam = (TemplateParameter)params.getParam(option.getName());
            if (option.hasValue()) {
                try {
                    tParam.setValue(option.getEffectiveValue());
                } catch (Exception e) {
                    tParam.clearValue();
                }
            } else {
                // An option without a value clears the parameter, so the parameter ends without a
                // value of its own too.
                tParam.clearValue();
            }
        }
        // Placeholder entries carry only a position, which is written back only when it differs
        // from the parameter's current one.
        for (Iterator it = form.getEntries().iterator(); it.hasNext();) {
            meta = (Item)it.next();
            int pos = meta.getState();
            tParam = (TemplateParameter)params.getParam(meta.getName());
            if (pos != tParam.getPosition()) {
                tParam.setPosition(pos);
                modified = true;
            }
        }
    }

    private void recomputeStates(Component errorOwner) {
        // - define dependencies (reset previous state) -
        for (int pos = 0; pos < paramCount; pos++) {
            // The first pass resets every cache slot except STATE_FORCED ones, so the second pass
            // computes states afresh; compiled defaults get eval state 1.
            TemplateParameter tParam = params.getAt(pos);
            // mark compiled default values for re-evaluation
            if (tParam.hasCompiledDefault()) {
                tParam.setEvalState(1);
            }
            int ndx = tParam.index;
            // A STATE_FORCED slot is kept because that state depends on no other parameter's value
            // or expression.
            if (stateCache[ndx] != STATE_FORCED) {
                stateCache[ndx] = STATE_NONE;
            }
            // queryStates is cleared for every parameter, since any parent may be a source.
            if (queryStates[ndx] != STATE_FORCED) {
                queryStates[ndx] = STATE_NONE;
            }
        }
        // - evaluate states -
        for (int pos = 0; pos < paramCount; pos++) {
            // The second pass visits parameters in position order, but evaluateState recurses into
            // sources. A parent may therefore be computed before its own turn and then be found in
            // the cache.
            TemplateParameter tParam = params.getAt(pos);
            if (tParam.isHidden()) continue;
            int ndx = tParam.index;
            byte eval = stateCache[ndx];
            if (eval == STATE_NONE) {
                try {
                    eval = evaluateState(tParam);
                } catch (SyreNixException e) {
                    // The local eval becomes STATE_ERROR here only for the reporting check below;
                    // the caches hold whatever evaluateState or evaluateQuery stored before
                    // throwing.
                    eval = STATE_ERROR;
                    errorReporter.showSyreNixError(errorOwner, e, getTitle());
                }
            }
            if (tParam.hasCompiledDefault()) {
                if (tParam.getEvalState() == 1) {
                    try {
                        // A default is evaluated even when its parameter is disabled. On failure,
                        // eval state 0 makes TemplateContext.getValue fall back to the plain
                        // default value.
                        tParam.evalDefault(getQueryEvaluator());
                    } catch (SyreNixException e) {
                        // report the error only when the state evaluation has not already failed
                        if (eval != STATE_ERROR)
                            errorReporter.showSyreNixError(errorOwner, e, getTitle());
                        tParam.setEvalState(0);
                    }
                }
            }
        }
    }

    private void syncRowFlags() {
        // A row is enabled exactly when its state is STATE_INVERTED; rows in STATE_FORCED keep
        // their current flag. No row is notified here, which is why actionPerformed calls
        // refreshModel after this.
        for (int pos = 0; pos < paramCount; pos++) {
            TemplateParameter tParam = params.getAt(pos);
            if (tParam.isHidden()) continue;
            int ndx = tParam.index;
            byte eval = stateCache[ndx];
            if (eval != STATE_FORCED) {
                ParamRow row = table.getPropertyAt(ndx);
                if ((eval == STATE_INVERTED) != row.isEnabled())
                    row.setEnabled(!row.isEnabled());
            }
        }
    }

    /**
     * ValueSource callback in which number is a 1-based position, so 1 reads the parameter at
     * position 0. It returns the parameter's default value, not its current one.
     */
    public Object getValueAt(int number) {
        TemplateParameter tParam = params.getAt(number - 1);
        return tParam.getDefaultValue();
    }

    public void edited(PropertyEvent e) {
        // Every edit recomputes all states from scratch, so one changed value can enable or
        // disable rows anywhere in the table.
        recomputeStates(this);
        for (int pos = 0; pos < paramCount; pos++) {
            TemplateParameter tParam = params.getAt(pos);
            if (tParam.isHidden()) continue;
            ParamRow row = null;
            int ndx = tParam.index;
            byte eval = stateCache[ndx];
            if (eval != STATE_FORCED) {
                row = table.getPropertyAt(ndx);
                // A row whose enabled flag flips is notified right away, and the default check
                // below is skipped for it because it has just been notified.
                if ((eval == STATE_INVERTED) != row.isEnabled()) {
                    row.setEnabled(!row.isEnabled());
                    row.notifyRowChanged();
                    continue;
                }
            }
            // Rows showing a computed default are notified even without a flag change, because
            // recomputeStates has just evaluated their default again.
            if (tParam.hasCompiledDefault()) {
                if (row == null) row = table.getPropertyAt(ndx);
                if (row.isUseDefault())
                    row.notifyRowChanged();
            }
        }
    }

    public void selected(PropertyEvent e) {
        // Any selection counts as a modification, whether or not a value actually changed.
        modified = true;
    }

    public void focused(PropertyEvent e) {
        // The event's name must belong to a known parameter; its details replace whatever the pane
        // showed.
        TemplateParameter tParam = (TemplateParameter)params.getParam(e.getName());
        showDetailsAsync(tParam, false);
    }

    public void clearRowValue(TemplateParameter tParam) {
        // Finds the row by the parameter's name and focuses it. Nothing happens when no row has
        // that name, as for a hidden parameter.
        String name = tParam.getName();
        ParamRow row = table.getPropertyByName(name);
        if (row != null)
            row.focus();
    }

    public TemplateParameter getSelectedParam() {
        // Maps the selected row back to its parameter by name; returns null when no row is
        // selected.
        ParamRow row = table.getSelectedProperty();
        return (row != null) ? (TemplateParameter)params.getParam(row.getName()) : null;
    }

    // === END PROPERTY TABLE ===

    private void loadQueries() {
        // The arrays get one slot more than the parameter count, so an index equal to paramCount
        // still fits. Each call replaces all four arrays, discarding earlier caches.
        int slotCount = paramCount + 1;
        stateCache = new byte[slotCount];
        paramsByIndex = new TemplateParameter[slotCount];
        queryStates = new byte[slotCount];
        queries = new FlexQuery[slotCount];
        for (int pos = 0; pos < paramCount; pos++) {
            TemplateParameter tParam = params.getAt(pos);
            int ndx = tParam.index;
            // Storing the parameter itself in its own slot marks its source as unresolved for
            // resolveSource.
            paramsByIndex[ndx] = tParam;
            if (tParam.isActive()) {
                String text = tParam.getHint();
                // Only active parameters with a non-blank hint get a query, compiled as a boolean
                // expression. A compile error is reported with a label naming the parameter and
                // leaves the slot null.
                if (StringUtils.isNotBlank(text)) {
                    try {
                        queries[ndx] = getQueryEvaluator().resolveQuery(text, QueryConstants.BOOLEAN_CLASS);
                    } catch (FlexQueryException e2) {
                        StringBuffer buf = new StringBuffer();
                        e2.label = StringUtils.format(strings[TEXT_INDEX_36], tParam.getName());
                        buf.append(errorReporter.formatMessage(null, e2));
                        errorReporter.showTitledError(getOwner(), buf.toString(), getTitle());
                    }
                }
            }
        }
    }

    private TemplateParameter resolveSource(TemplateParameter tParam) {
        // Finds the nearest ancestor with an enabling expression or a hint query, skipping
        // ancestors with neither. Example: if C's parent B has neither and B's parent A has a
        // query, C resolves to A, and B's slot also caches A. A chain with no such ancestor
        // resolves to null.
        int ndx = tParam.index;
        TemplateParameter source = paramsByIndex[ndx];
        if (source == tParam) {
            source = params.findParent(tParam);
            if (source != null) {
                int sourceNdx = source.index;
                if (!source.hasEnablingExpr() && queries[sourceNdx] == null) {
                    source = resolveSource(source);
                }
            }
            // Written even when null, so the parent search runs once per parameter until
            // loadQueries replaces the array.
            paramsByIndex[ndx] = source;
        }
        return source;
    }

    /**
     * State of a parent parameter as seen by its dependants. It is enabled only if the parent's
     * own state is enabled and its query, when present, tests true. A false test yields
     * STATE_ERROR, which is treated as disabled. With no query, it is the parent's own state. The
     * result is cached in queryStates until recomputeStates clears it.
     */
    private byte evaluateQuery(TemplateParameter tParam) throws SyreNixException {
        int ndx = tParam.index;
        byte state = queryStates[ndx];
        if (state == STATE_NONE) {
            state = evaluateState(tParam);
            if (state != STATE_ERROR) {
                FlexQuery query = queries[ndx];
                if (query != null) {
                    try {
                        // Example: a parent in STATE_INVERTED whose query tests false yields
                        // STATE_ERROR. Every dependant resolving to it then stays disabled without
                        // its own enabling expression being evaluated.
                        state = getQueryEvaluator().test(query) ? STATE_INVERTED : STATE_ERROR;
                    } catch (FlexQueryException e) {
                        // cache the failed state before rethrowing
                        queryStates[ndx] = STATE_ERROR;
                        e.label = StringUtils.format(strings[TEXT_INDEX_37], tParam.getName());
                        throw e;
                    }
                }
            }
            queryStates[ndx] = state;
        }
        return state;
    }

    private byte evaluateState(TemplateParameter tParam) throws SyreNixException {
        // With no source, the state starts as STATE_FORCED; otherwise it is the source's state
        // from evaluateQuery. Unless that is STATE_ERROR, the parameter's own enabling expression
        // then chooses between STATE_INVERTED and STATE_ERROR. A failing expression caches
        // STATE_ERROR before rethrowing, so later calls return it without retrying.
        int ndx = tParam.index;
        byte state = stateCache[ndx];
        if (state == STATE_NONE) {
            TemplateParameter source = resolveSource(tParam);
            state = (source != null) ? evaluateQuery(source) : STATE_FORCED;
            if (state != STATE_ERROR) {
                if (tParam.hasEnablingExpr()) {
                    try {
                        state = tParam.isDisabled(getQueryEvaluator()) ? STATE_ERROR : STATE_INVERTED;
                    } catch (FlexQueryException e) {
                        stateCache[ndx] = STATE_ERROR;
                        throw e;
                    }
                }
            }
            stateCache[ndx] = state;
        }
        return state;
    }

    public ExecutionContext getQueryEvaluator() {
        // Created once from the template's DSM source. One TemplateContext is pushed and set as
        // both the context and the current object, so every expression sees this dialog's
        // parameters through it.
        if (queryEvaluator == null) {
            queryEvaluator = template.getDsmSource().createQueryEngine(TemplateParamContext.CLASS);
            TemplateContext ctx = new TemplateContext();
            queryEvaluator.pushContext(ctx);
            queryEvaluator.setContext(ctx);
            queryEvaluator.setCurrent(ctx);
        }
        return queryEvaluator;
    }

    /**
     * Bridges expressions to this dialog: it hands out the template, its DSM type, the optional
     * DSM and parameter lookups, and always reports itself as non-empty.
     */
    private class TemplateContext implements TemplateParamContext {

        public Template getTemplate() {
            return template;
        }

        public DSMType getDsmType() {
            return template.getDsmType();
        }

        public DSM getDsm() {
            return dsm;
        }

        public TemplateParamInfo getParam(String name) {
            // Returns the parameter's info object, not its value; values are served by getValue.
            return params.getParam(name);
        }

        public boolean isEmpty() {
            return false;
        }

        /**
         * Parameters are reached by name only, so no name stands at any index.
         */
        public String getNameAt(int i) {
            return null;
        }

        /**
         * Value of a named parameter while conditions and defaults are evaluated. An unknown or
         * null name throws. Once the table exists, an explicit row value wins. Before that, or
         * for a parameter without a row, the stored parameter value wins. Otherwise the default
         * is used.
         */
        public Object getValue(String name) throws SyreNixException {
            TemplateParameter tParam = (name != null) ? (TemplateParameter)params.getParam(name) : null;
            if (tParam == null)
                throw new SyreNixException(StringUtils.format(strings[TEXT_INDEX_38], name));
            ParamRow row = (table != null) ? table.getPropertyByName(name) : null;
            if (row != null) {
                if (!row.isUseDefault()) {
                    Object value = row.getValue();
                    // Values of required parameters are treated as arrays here, so a required row
                    // must hold an Object[].
                    if (tParam.isRequired()) {
                        // an empty array value becomes null when flag 8 is set
                        if (((Object[])value).length == 0 && (tParam.getFlags() & 8) != 0)
                            value = null;
                    }
                    return value;
                }
            } else {
                if (tParam.hasValue()) {
                    return tParam.getValue();
                }
            }
            // Eval state 0, which recomputeStates sets after a failed evaluation, returns the
            // plain default; otherwise the default expression is evaluated. The queryEvaluator
            // field is read directly, and it already exists because this context is only created
            // inside getQueryEvaluator.
            return (tParam.getEvalState() == 0) ?
                    tParam.getDefaultValue() : tParam.evalDefault(queryEvaluator);
        }

        /**
         * Levels 1 to 4 choose a word that is inserted into the format at TEXT_INDEX_39, with
         * levels 2 and 3 sharing one word; any other level yields null.
         */
        public String getMessage(int level) {
            String type;
            switch (level) {
                case 1:
                    type = strings[TEXT_INDEX_40];
                    break;
                case 2:
                case 3:
                    type = strings[TEXT_INDEX_41];
                    break;
                case 4:
                    type = strings[TEXT_INDEX_42];
                    break;
                default:
                    return null;
            }
            return StringUtils.format(strings[TEXT_INDEX_39], type);
        }

    }

    // === BEGIN PROPERTY DETAILS ===

    private JComponent createDetailsPanel(Color panelColor) {
        // The highlight color is derived from the panel background and kept as a hex string for
        // the caption formats used in buildDetailsHtml.
        Color highlightColor = UiUtils.getHighlightColor(panelColor);
        colorStyle = UiUtils.toHexString(highlightColor);

        detailsPane = new JEditorPane();
        detailsPane.setContentType(strings[TEXT_INDEX_6]);
        // Read-only, with the panel's background. Link events go to hyperlinkUpdate, and the mouse
        // listener gives the pane the popup without row commands.
        detailsPane.setEditable(false);
        detailsPane.setBackground(panelColor);
        detailsPane.setMargin(new Insets(3, 3, 3, 3));
        detailsPane.addHyperlinkListener(this);
        detailsPane.addMouseListener(this);

        statusLabel = new JLabel(strings[5], JLabel.CENTER);
        UiUtils.makePlainFont(statusLabel);
        // Takes the table's text color, which is why the table must exist before this panel is
        // built.
        statusLabel.setForeground(table.getTextColor());
        statusLabel.addMouseListener(this);
        // create details scroll
        JScrollPane scroll = new JScrollPane(detailsPane);
        // The status label sits in the scroll pane's column header, so it stays in view while the
        // details text scrolls.
        UiUtils.setColumnHeaderComponent(scroll, statusLabel);

        ColorUIResource darkColor = MetalLookAndFeel.getControlDarkShadow();
        ColorUIResource lightColor = MetalLookAndFeel.getControlHighlight();
        statusLabel.setBorder(UiUtils.createEdgeBorder(lightColor, lightColor, darkColor, null));
        scroll.setBorder(UiUtils.createScrollBorder(
                UiUtils.createEdgeBorder(null, null, lightColor, lightColor),
                UiUtils.createEdgeBorder(null, darkColor, darkColor, darkColor)
        ));
        JPanel corner = new JPanel();
        corner.setBorder(UiUtils.createEdgeBorder(null, darkColor, null, null));
        scroll.setCorner(JScrollPane.UPPER_RIGHT_CORNER, corner);
        return scroll;
    }

    private void showDetailsAsync(final TemplateParameter param, final boolean detailsVisible) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // The runnable reads the final param and flag and builds the HTML only when it
                // runs, so it sees the headers as they are at that moment. The template URL is
                // passed along with the text.
                UiUtils.setHtmlTextKeepView(detailsPane, buildDetailsHtml(param, detailsVisible), template.getUrl(), false);
            }
        });
    }

    private String buildDetailsHtml(TemplateParameter param, boolean detailsVisible) {
        // html collects the page, while buf is scratch space that is cleared with setLength(0)
        // before each reuse.
        StringBuffer html = new StringBuffer();
        StringBuffer buf = new StringBuffer();
        if (param == null) {
            // With no parameter, the page describes the template. For a template not bound to a
            // DSM and in state 0 or 1, a difference text comes first, followed either by its full
            // body or by a link that asks for it.
            if (!template.isDsmBound()) {
                int state = template.getState();
                if (state == 0 || state == 1) {
                    StringBuffer tmp = new StringBuffer();
                    tmp.append(template.buildDifferenceText(null, true));
                    if (detailsVisible) {
                        tmp.append(' ');
                        tmp.append(template.buildDiffBody(null, true));
                    } else {
                        if (detailsLinkId == null) {
                            // The link id is built once and reused, so hyperlinkUpdate can match
                            // the link by its description.
                            detailsLinkId = StringUtils.format(strings[TEXT_INDEX_8], String.valueOf(hashCode()));
                        }
                        StringUtils.substitutePlaceholder(tmp, strings[TEXT_INDEX_9], detailsLinkId);
                    }
                    StringUtils.substitutePlaceholders(html, strings[TEXT_INDEX_7],
                            template.getStatusText(), tmp.toString());
                }
            }
            html.append(this.headerText);
            statusLabel.setText(strings[5]);
        } else {
            // status line text
            if (param.getLength() == 0) {
                statusLabel.setText(strings[3]);
                html.append(strings[12]);
                StringUtils.substitutePlaceholders(html, strings[TEXT_INDEX_13], strings[15], param.getName(), colorStyle);
            } else {
                statusLabel.setText(strings[param.isActive() ? 4 : 2]);
                // status block binding info
                if (param.bindMode == 1) {
                    StringBuffer tmp = new StringBuffer();
                    StringUtils.substitutePlaceholder(tmp, strings[TEXT_INDEX_10],
                            DocTemplate.formatText(template.buildShortProductLabel(), true));
                    tmp.append(' ');
                    engine.appendMessageBlock(tmp, template.getDsmTypeIds()[0], true);
                    StringUtils.substitutePlaceholders(html, strings[TEXT_INDEX_7], strings[TEXT_INDEX_11], tmp.toString());
                }
                // parameter details caption
                html.append(strings[TEXT_INDEX_12]);
                int props = param.getFlags();
                StringUtils.substitutePlaceholders(html, strings[TEXT_INDEX_13], strings[16], param.getName(), colorStyle);
                // Required parameters list their type name, their separators and, when flag bit
                // 0x10 is set, their escapes.
                if (param.isRequired()) {
                    StringUtils.substitutePlaceholder(buf, strings[TEXT_INDEX_17], TemplateConstants.PARAM_TYPE_NAMES[param.getLength()]);
                    StringUtils.substitutePlaceholders(html, strings[TEXT_INDEX_13], strings[18], buf.toString(), colorStyle);
                    String separators = param.getSeparators();
                    int seplen;
                    String delims;
                    // A newline is moved to the end and kept once. Example: separators ",\n;"
                    // become delims ",;\n", with seplen 3.
                    if (separators.indexOf('\n') >= 0) {
                        seplen = separators.length();
                        buf.setLength(0);
                        for (int i = 0; i < seplen; i++) {
                            char sep = separators.charAt(i);
                            if (sep == '\n')
                                continue;
                            buf.append(sep);
                        }
                        buf.append('\n');
                        delims = buf.toString();
                        seplen = delims.length();
                    } else {
                        delims = separators;
                        seplen = separators.length();
                    }
                    buf.setLength(0);
                    // Each separator is shown in single quotes, except the newline, which uses the
                    // text at index 20; appendSeparator adds a comma only from the second entry
                    // on.
                    for (int i = 0; i < seplen; i++) {
                        appendSeparator(buf);
                        char sep = delims.charAt(i);
                        if (sep == '\n') {
                            buf.append(strings[20]);
                        } else {
                            buf.append('\'').append(sep).append('\'');
                        }
                    }
                    StringUtils.substitutePlaceholders(html, strings[TEXT_INDEX_13], strings[19], buf.toString(), colorStyle);
                    // Escapes cover every non-whitespace delimiter plus newline and backslash.
                    // Example: delims ",;\n" produce "\,", "\;", "\n", "\\".
                    if ((props & 0x10) != 0) {
                        buf.setLength(0);
                        for (int i = 0; i < seplen; i++) {
                            char sep = delims.charAt(i);
                            if (!Character.isWhitespace(sep)) {
                                buf.append('"').append('\\').append(sep).append('"');
                                appendSeparator(buf);
                            }
                        }
                        buf.append('"').append('\\').append('n').append('"');
                        appendSeparator(buf);
                        buf.append('"').append('\\').append('\\').append('"');
                        StringUtils.substitutePlaceholders(html, strings[TEXT_INDEX_13], strings[21], buf.toString(), colorStyle);
                    }
                } else {
                    // Non-required parameters show only their type name, looked up in
                    // PARAM_TYPE_NAMES by type code.
                    StringUtils.substitutePlaceholders(html, strings[TEXT_INDEX_13], strings[18],
                            TemplateConstants.PARAM_TYPE_NAMES[param.getLength()], colorStyle);
                }
                // constraints description, if any
                buf.setLength(0);
                // Type code 5 lists its choices quoted and comma separated, and type code 1 lists
                // true and false; other types add no constraints line.
                switch (param.getLength()) {
                    case 5: {
                        String[] options = param.getOptions();
                        if (options.length > 0)
                            for (int i = 0; i < options.length; i++) {
                                if (i > 0) buf.append(", ");
                                buf.append('"').append(options[i]).append('"');
                            }
                        break;
                    }
                    case 1:
                        buf.append(Boolean.TRUE.toString());
                        appendSeparator(buf);
                        buf.append(Boolean.FALSE.toString());
                        break;
                    default:
                        break;
                }
                if (buf.length() > 0) {
                    StringUtils.substitutePlaceholders(html, strings[TEXT_INDEX_13], strings[22], buf.toString(), colorStyle);
                }
            }
            // Every parameter page, including the placeholder kind, ends with the text at index 14
            // followed by getType().
            html.append(strings[14]);
            html.append(param.getType());
        }
        // The footer is built only when the path or the category is non-empty. It joins the path,
        // then the file name after the TEXT_INDEX_44 text, then the category. With an empty path
        // only the category appears, even if a file name is set; path "a", no file name and
        // category "c" give "a, c".
        if (headerLine.length() > 0 || footerNote.length() > 0) {
            buf.setLength(0);
            if (headerLine.length() > 0) {
                buf.append(headerLine);
                if (headerDetail.length() > 0) {
                    appendSeparator(buf);
                    buf.append(strings[TEXT_INDEX_44]).append(' ').append(headerDetail);
                }
                if (footerNote.length() > 0) {
                    appendSeparator(buf);
                    buf.append(footerNote);
                }
            } else {
                buf.append(footerNote);
            }
            StringUtils.substitutePlaceholder(html, strings[TEXT_INDEX_43], buf.toString());
        }
        return html.toString();
    }

    /**
     * Adds a comma and a space only after existing content, so the first entry of a list gets no
     * leading separator.
     */
    private void appendSeparator(StringBuffer buf) {
        if (buf.length() > 0)
            buf.append(',').append(' ');
    }

    public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only activation is handled. A link with a URL goes to the URL processor, and any failure
        // is shown in an exception dialog. A link without a URL is matched against detailsLinkId
        // and re-renders the summary with the difference body.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            if (e.getURL() != null) {
                try {
                    urlOpener.process(e.getURL(), null);
                } catch (Exception e1) {
                    errorReporter.showExceptionDialog(this, e1, null);
                }
            } else if (detailsLinkId != null && detailsLinkId.equals(e.getDescription()))
                showDetailsAsync(null, true);
        }
    }

    // === END PROPERTY DETAILS ===

    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 2, 2, 2));
        okButton = new JButton(strings[23]);
        okButton.addActionListener(this);
        buttonPanel.add(okButton);
        cancelButton = new JButton(strings[24]);
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);
        // Both buttons get the same width, and OK becomes the root pane's default button.
        UiUtils.equalizeWidths(okButton, cancelButton);
        getRootPane().setDefaultButton(okButton);
        return buttonPanel;
    }

    // === BEGIN POPUP MENU ===

    private JPopupMenu createPopupMenu(ParamRow row) {
        // With a row, four row commands come first; without one, only the command that clears the
        // selection is offered. Each item's action command is the same strings element as its
        // label, and actionPerformed compares against that element.
        JPopupMenu menu = new JPopupMenu();
        if (row != null) {
            JMenuItem item = new JMenuItem(strings[25]);
            menu.add(item);
            item.setActionCommand(strings[25]);
            item.addActionListener(this);
            item.setEnabled(row.isConfigurable() && !row.isDisabled());
            menu.addSeparator();
            item = new JMenuItem(strings[26]);
            menu.add(item);
            item.setActionCommand(strings[26]);
            item.addActionListener(this);
            item.setEnabled(!row.isUseDefault() && !row.isDisabled());
            item = new JMenuItem(strings[27]);
            menu.add(item);
            item.setActionCommand(strings[27]);
            item.addActionListener(this);
            item.setEnabled(row.isRequired() && table.matchesFilter(row.getName()));
            item = new JMenuItem(strings[28]);
            menu.add(item);
            item.setActionCommand(strings[28]);
            item.addActionListener(this);
            menu.addSeparator();
        }
        JMenuItem item = new JMenuItem(strings[29]);
        menu.add(item);
        item.setActionCommand(strings[29]);
        item.addActionListener(this);
        item.setEnabled(table.getSelectedRow() >= 0);
        return menu;
    }

    public void mousePressed(MouseEvent e) {
        // Both press and release check the popup trigger, because platforms differ on which event
        // triggers a popup; this menu never has row commands.
        if (e.isPopupTrigger())
            UiUtils.showPopupInScreen(createPopupMenu(null), e.getComponent(), e.getX(), e.getY());
    }

    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger())
            UiUtils.showPopupInScreen(createPopupMenu(null), e.getComponent(), e.getX(), e.getY());
    }

    /**
     * Clicks, entering and exiting are ignored; only the popup triggers above matter.
     */
    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        String ac;
        ParamRow curRow;
        // OK commits any open cell edit before applyChanges reads the form, then sets confirmed
        // and disposes. Cancel only disposes, so the parameters stay unchanged.
        if (src == okButton) {
            table.commitEdits();
            applyChanges();
            confirmed = true;
            this.dispose();
        } else if (src == cancelButton) {
            this.dispose();
        } else if ((ac = e.getActionCommand()) == strings[25]) {
            if ((curRow = table.getSelectedProperty()) != null) {
                curRow.setUseDefault(false);
            }
        } else if (ac == strings[26]) {
            if ((curRow = table.getSelectedProperty()) != null) {
                curRow.resetTo(true);
            }
        } else if (ac == strings[27]) {
            // Runs only for a required row. The question joins three texts, choosing index 32 or
            // 33 by whether the row is configurable, and is formatted with the row's label and
            // name.
            if ((curRow = table.getSelectedProperty()) != null && curRow.isRequired()) {
                String name = curRow.getName();
                StringBuffer buf = new StringBuffer();
                buf.append(strings[31]).append('\n');
                buf.append(strings[curRow.isConfigurable() ? 32 : 33]).append('\n');
                buf.append('\n');
                buf.append(strings[35]);
                int validate = JOptionPane.showConfirmDialog(this,
                        StringUtils.format(buf.toString(), curRow.getLabel(), name),
                        strings[30],
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                // OK_OPTION has the same value as YES_OPTION, so a Yes answer passes this check.
                if (validate == JOptionPane.OK_OPTION) {
                    table.setFilterText(curRow.getName());
                    // States are recomputed and flags synced before refreshModel, so the redrawn
                    // rows show the new enabled flags.
                    recomputeStates(this);
                    syncRowFlags();
                    table.refreshModel();
                }
            }
        } else if (ac == strings[28]) {
            // Asks before clearing all properties, then refreshes states, flags and the model in
            // the same order as above.
            StringBuffer buf = new StringBuffer();
            buf.append(strings[34]).append('\n');
            buf.append('\n');
            buf.append(strings[35]);
            int validate = JOptionPane.showConfirmDialog(this, buf.toString(), strings[30],
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (validate == JOptionPane.OK_OPTION) {
                table.clearProperties();
                recomputeStates(this);
                syncRowFlags();
                table.refreshModel();
            }
        } else if (ac == strings[29]) {
            // Clearing the selection also moves focus to the details pane and shows the template
            // summary again.
            table.clearSelection();
            detailsPane.requestFocus();
            showDetailsAsync(null, false);
        }
    }

    // === END POPUP MENU ===

    public boolean isConfirmed() {
        // Read after the modal dialog has closed; it is true only if OK was pressed.
        return confirmed;
    }

// === BEGIN PROPERTY TABLE ===

    private class ParamTable extends PropertyTable {
        /**
         * Set before super.initialize, so it is already available if that call asks for it through
         * getPropertyProvider.
         */
        private ButtonFactory rowRenderer;

        public ParamTable(Form form, ValueSource valueSource) {
            rowRenderer = engine.getGeneratorProperties();
            super.initialize(form, valueSource);
            super.setNameColumnTitle(strings[TEXT_INDEX_0]);
            super.setTitle(strings[TEXT_INDEX_1]);
        }

        public ButtonFactory getPropertyProvider() {
            return rowRenderer;
        }

        public LengthUnit getSource() {
            return null;
        }

        /**
         * The name must belong to a parameter, because the lookup result is used without a null
         * check; a blank label falls back to the name.
         */
        protected String resolveLabel(Item property) {
            String name = property.getName();
            TemplateParamInfo tParam = params.getParam(name);
            String label = tParam.getLabel();
            return StringUtils.isNotBlank(label) ? label : tParam.getName();
        }
    }

    // === END PROPERTY TABLE ===

}
