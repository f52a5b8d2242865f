package com.syrenix.template;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.ErrorReporter;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryCompiler;
import com.syrenix.api.template.TemplateParam;
import com.syrenix.api.template.TemplateParamProvider;
import com.syrenix.ui.ButtonFactory;
import com.syrenix.ui.Engine;
import com.syrenix.ui.MeasureUnit;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.SwingUtils;
import com.syrenix.inspector.EditorEvent;
import com.syrenix.inspector.InspectorRow;
import com.syrenix.inspector.PropertyListener;
import com.syrenix.inspector.PropertyTable;
import com.syrenix.settings.DocumentSource;
import com.syrenix.settings.NamedItem;
import com.syrenix.settings.OptionAttribute;
import com.syrenix.settings.Setting;
import com.syrenix.settings.ValueSource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Modal dialog for editing a template's parameters in a property table, with a pane below showing
 * either the selected parameter's details or the template description. On construction it turns
 * each visible, non-grouping parameter into a Setting, compiles its default-value expression in a
 * query environment whose context is this dialog, and computes the defaults. Every edit repeats
 * that computation, and expressions read current values back through getParamValue. OK commits the
 * editor, copies each setting's value into the parameter's override and disposes the dialog;
 * Cancel only disposes it.
 */
public class ParamDialog extends JDialog
		implements ActionListener, PropertyListener, ValueSource, TemplateParamProvider {
	private TemplateParams params;
	private int paramCount;
	boolean changed = false;
	private String templateDescription = null;
	private QueryCompiler evaluator;
	private ErrorReporter errorHandler;
	private DocumentSource paramList;
	private ParamTable paramTable = null;
	private static final String PARAMETER_DESCRIPTION = "Parameter Description";
	private static final String TEMPLATE_DESCRIPTION = "Template Description";

	private String colorHex; // color of the parameter name and values in the description

	private JEditorPane descriptionPane; // shows the selected parameter's or the template's description
	private JLabel descriptionLabel;
	private JButton okButton;
	private JButton cancelButton;

	public ParamDialog(Dialog owner, String title, TemplateParams params) {
		super(owner, title, true);
		initLayout(params);
	}

	public ParamDialog(Frame owner, String title, TemplateParams params) {
		super(owner, title, true);
		initLayout(params);
	}

	private void initLayout(TemplateParams params) {
		this.params = params;
		// Every loop below walks ids 0 to paramCount-1 through params.get, using this size taken
		// once here.
		paramCount = this.params.size();
		SyreNixTemplate template = params.getTemplate();

		// Get the template's description
		templateDescription = template.getDescription();
		errorHandler = template.getSession().getErrorReporter();
		// The environment is built for the TemplateParamProvider interface and this dialog is both
		// its context and its pushed context, so default expressions are evaluated against this
		// dialog.
		evaluator = template.getSession().getQueryRunner().createEnvironment(new Class[] { TemplateParamProvider.CLASS },
				TemplateParamProvider.CLASS);
		evaluator.setContext(this);
		evaluator.pushContext(this);

		JPanel body = new JPanel(new BorderLayout());
		body.setBorder(BorderFactory.createEmptyBorder(3, 1, 1, 1));

		// add parameters
		JScrollPane paramsPane = new JScrollPane(createParamTable());

		// add description panel inside a splitter
		JComponent descPanel = createDescriptionPanel(body.getBackground());

		// Must follow createDescriptionPanel, which creates descriptionPane and colorHex; a null
		// argument fills the pane with the template description.
		showDescription((TemplateParam) null); // just to update the description pane's text and dims
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, paramsPane, descPanel);
		splitPane.setBorder(null);
		final double DEFRATIO = 0.58, MANY1 = 0.68, MANY2 = 0.75, VMANY = 0.80; // many rows

		// paramTable was assigned inside createParamTable above. The row count then picks the
		// split ratio: up to 6 rows gives 0.58, 8 gives 0.68, 12 gives 0.75, and 20 gives 0.80.
		int count = paramTable.getRowCount();
		double defRatio = (count <= 6) ? DEFRATIO
				: (count <= 10) ? MANY1 : count <= 15 ? MANY2 : VMANY;
		SwingUtils.lockSplitPaneSizes(splitPane, defRatio, 1);
		body.add(splitPane, BorderLayout.CENTER);

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(body, BorderLayout.CENTER);

		// bottom area with the buttons
		contentPane.add(createButtonPanel(), BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE); // the dialog will be discarded but not exited from the app
		SwingUtils.bindEnterKey(getContentPane());
		SwingUtils.bindEscToDispose(this);

		pack();

		// set a good-looking size of the window
		int height = paramTable.getRowCount() * paramTable.getRowHeight() + 250;
		if (height < 400)
			height = 400;
		if (height > 700)
			height = 700;
		// The wider window matches the three-column widths set in createParamTable when a defaults
		// column exists.
		int width = paramTable.hasDefaultColumn() ? 500 : 460;
		SwingUtils.fitWindowSize(this, width, height, width, height);
		SwingUtils.centerWindow(this);
	}

	public void setTemplateDescription(String descr) {
		templateDescription = descr;
		showDescription((TemplateParam) null);
	}

	private ParamTable createParamTable() {
		// buildParamList runs before the table constructor returns, so paramTable is still null
		// during the first default computation.
		paramTable = new ParamTable(buildParamList(), this);
		paramTable.addPropertyListener(this);

		if (paramTable.hasDefaultColumn())
			paramTable.setColumnWidths(new int[] { 330, 400, 75 });
		else
			paramTable.setColumnWidths(new int[] { 350, 400 });

		return paramTable;
	}

	/**
	 * Each table item carries its parameter's index in params as its id. Grouping parameters
	 * become choice entries, hidden ones are skipped, and every other parameter becomes a Setting.
	 */
	private DocumentSource buildParamList() {
		paramList = new DocumentSource();
		Parameter param;
		Setting setting;

		for (int id = 0; id < paramCount; id++) {
			param = params.get(id);
			if (param.isGrouping())
				paramList.addChoice(new NamedItem(id, param.getName()));
			else if (!param.isHidden()) {
				String name = param.getName();
				// Parameter types 1, 2, 3 and 5 map to setting codes 2, 3, 4 and 1; type 0 and any
				// unknown type use code 0. Only type 0 gets the trim, encode and null-if-empty
				// flags. Type 4 is built from the enum values and gets its display choices only
				// when there are any.
				switch (param.getType()) {
				case 0:
					setting = new Setting(id, name, 0);
					setting.setFlag(8192, param.isTrimmed());
					setting.setFlag(16384, param.isEncoded());
					setting.setFlag(32768, param.isNullIfEmpty());
					break;

				case 1:
					setting = new Setting(id, name, 2);
					break;

				case 2:
					setting = new Setting(id, name, 3);
					break;

				case 3:
					setting = new Setting(id, name, 4);
					break;

				case 4:
					setting = new Setting(id, name, param.getEnumValues());
					String[] choices = param.getEnumChoices();
					if (choices != null)
						setting.applyOption(new OptionAttribute(4, choices));
					break;

				case 5:
					setting = new Setting(id, name, 1);
					break;

				default:
					setting = new Setting(id, name, 0);
					break;
				}

				// An override left from an earlier run is shown in place of the computed default.
				if (param.hasOverride()) // value to restore?
					setting.setValue(param.getEffectiveValue());

				String expr = param.getDefaultExpr();
				// A compile failure is reported but does not stop the list; setQuery is then
				// skipped, so the parameter keeps its previous query.
				if (expr.length() > 0) {
					try {
						param.setQuery(evaluator.parseQuery(expr));
					} catch (FlexQueryException e) { // error compiling
						e.label = StringUtils.format("Invalid expression for default value of parameter '%1%'", name);
						errorHandler.showFailure(getOwner(), e, getTitle());
					}
				}
				paramList.addItem(setting);
			}
		}

		// Runs only after all queries are compiled, since one parameter's expression may read
		// another's value.
		try { // first computation of default values
			computeDefaults();
		} catch (SyreNixException e) {
			errorHandler.showFailure(getOwner(), e, getTitle());
		}
		return paramList;
	}

	/**
	 * Each setting is matched to its parameter by name. A setting without a value passes null as
	 * the override.
	 */
	private void applyValues() {
		TemplateParam param;
		Setting setting;
		Collection<Setting> settings = paramList.getItems();
		for (Setting setting1 : settings) {
			setting = setting1;
			param = params.find(setting.getName());
			param.setOverrideValue(setting.hasValue() ? setting.getValue() : null);
		}
	}

	// (Re-) Compute values of parameters that have not been changed by user,
	// take into account that there may be dependencies among the params expressions.
	private void computeDefaults() throws SyreNixException {
		Parameter param;

		// clear all values that were computed previously
		for (int i = 0; i < paramCount; i++) {
			param = params.get(i);
			if (!param.isGrouping() && !param.isHidden() && param.getQuery() != null)
				param.clearOverride();
		}

		// compute all defaults.
		for (int i = 0; i < paramCount; i++) {
			param = params.get(i);
			if (!param.isGrouping() && !param.isHidden() && param.getState() == 1)
				computeDefault(param);
		}
	}

	private void computeDefault(Parameter param) throws SyreNixException { // compute the default value for the
																			// specified parameter
		switch (param.getState()) {
		// Setting state 2 before evaluating is what catches cycles. If A's expression reads B and
		// B's reads A, the nested request for A finds state 2 and throws.
		case 1:
			try {
				param.setState(2);
				param.setValue(evaluator.evaluate(param.getQuery()));
			} catch (FlexQueryException e) { // error evaluating
				e.label = StringUtils.format("at expression for default value of parameter '%1%'", param.getName());
				throw e;
			} catch (Exception e) { // other error
				throw new SyreNixException(
						StringUtils.format("When computing the default value of parameter '%1%'", param.getName()), e);
			}
			break;

		case 2: // cannot process - requires computing another parameter's default ASAP
			throw new SyreNixException(
					StringUtils.format(
							"Cannot process the expression for default value of parameter '%1%' because\n"
									+ "this involves cyclic dependency on such expressions of other parameters!",
							param.getName()));
		}
	}

	/**
	 * Lookup order: the open table's row for the name if it holds a value; with no table, the
	 * override; otherwise the parameter's own value. That value is computed first if its state is
	 * not 0. An unknown or null name throws.
	 */
	public Object getParamValue(String paramName) throws SyreNixException { // TemplateParamProvider's method
		Parameter param = paramName != null ? (Parameter) params.find(paramName) : null;
		if (param == null)
			throw new SyreNixException(StringUtils.format("Unknown template parameter: '%1%'", paramName));

		if (paramTable != null) { // Apply the current view in the parameter table, if any
			InspectorRow row = paramTable.findByName(paramName);
			if (!row.isNull())
				return row.getValue();
		} else if (param.hasOverride())
			return param.getEffectiveValue();

		if (param.getState() != 0) // if reached through query expression and not ready, compute it!
			computeDefault(param);
		return param.getValue(); // return value
	}

	/**
	 * Reads the parameter at this index directly, ignoring any edit not yet applied.
	 */
	public Object getValueAt(int id) { // ValueSource's method
		return params.get(id).getValue();
	}

	/**
	 * After any edit all defaults are recomputed, then the rows of expression-driven parameters
	 * are looked up and refreshed when isNull reports true. Errors here are reported with this
	 * dialog as owner, not its owner window.
	 */
	public void propertyEdited(EditorEvent ev) { // PropertyListener's methods
		try { // recompute values of parameters that have not been changed by user
			computeDefaults();
		} catch (SyreNixException e) {
			errorHandler.showFailure(this, e, getTitle());
		}

		int count = paramCount;
		for (int i = 0; i < count; i++) {
			Parameter p = params.get(i);
			if (!p.isGrouping() && !p.isHidden() && p.getQuery() != null) {
				InspectorRow row = paramTable.findByName(p.getName());
				if (row.isNull())
					row.refresh();
			}
		}
	}

	public void propertyReset(EditorEvent ev) {
		changed = true;
	}

	public void propertySelected(EditorEvent ev) {
		// The event's index is used directly as an index into params.
		showDescription(params.get(ev.getIndex()));
	}

	public void refreshRow(Parameter p) {
		String name = p.getName();
		// Grouping parameters are found with findProperty and all others with findByName; when no
		// row is found nothing is selected.
		InspectorRow row = p.isGrouping() ? paramTable.findProperty(name) : paramTable.findByName(name);
		if (row != null)
			row.selectInTable();
	}

	/**
	 * Sets colorHex for showDescription and draws the borders with the Metal look-and-feel shadow
	 * and highlight colours.
	 */
	private JComponent createDescriptionPanel(Color background) { // description viewer
		Color bc = SwingUtils.pickBorderColor(background);
		colorHex = SwingUtils.toHex(bc);

		descriptionPane = new JEditorPane();
		descriptionPane.setContentType("text/html");
		descriptionPane.setEditable(false);
		descriptionPane.setBackground(background);
		descriptionPane.setMargin(new Insets(3, 3, 3, 3));

		descriptionLabel = new JLabel(TEMPLATE_DESCRIPTION, SwingConstants.CENTER);
		SwingUtils.setSmallFont(descriptionLabel);
		descriptionLabel.setForeground(Color.black);

		JScrollPane descrPane = new JScrollPane(descriptionPane);
		SwingUtils.setColumnHeaderView(descrPane, descriptionLabel);

		Color darkShadow = MetalLookAndFeel.getControlDarkShadow();
		Color hiLight = MetalLookAndFeel.getControlHighlight();
		descriptionLabel.setBorder(SwingUtils.createSideColorBorder(hiLight, hiLight, darkShadow, null));

		descrPane.setBorder(SwingUtils.wrapBorder(
				SwingUtils.createSideColorBorder(null, null, hiLight, hiLight),
				SwingUtils.createSideColorBorder(null, darkShadow, darkShadow, darkShadow)));

		// turn upper right corner to cover for scroll bars
		JPanel corner = new JPanel();
		corner.setBorder(SwingUtils.createSideColorBorder(null, darkShadow, null, null));
		descrPane.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, corner);

		return descrPane;
	}

	/**
	 * A non-grouping parameter gets a small coloured block with its name and, for type 4 with
	 * values, the quoted list. Example: values a and b give Possible Values: "a", "b". The block
	 * is followed by the description, and non-breaking spaces keep each label on one line. A
	 * grouping parameter shows only its description text.
	 */
	private void showDescription(TemplateParam param) {
		if (param != null) {
			if (!((Parameter) param).isGrouping()) {
				StringBuffer sb = new StringBuffer();
				sb.append(StringUtils.format("<font size=\"-1\" color=\"#%1%\">", colorHex));
				sb.append(StringUtils.format("Parameter&nbsp;Name:<tt>&nbsp;%1%</tt>", param.getName()));

				if (param.getType() == 4) {
					String[] choices = param.getEnumValues();
					if (choices.length > 0) {
						sb.append("<br>");
						sb.append("Possible&nbsp;Values:<tt>&nbsp;");
						for (int i = 0; i < choices.length; i++) {
							if (i > 0)
								sb.append(", ");
							sb.append('"').append(choices[i]).append('"');
						}
						sb.append("</tt>");
					}
				}
				sb.append("</font>");

				String descr = param.getDescription();
				if (descr.length() > 0)
					sb.append("<br>").append(descr);

				descriptionPane.setText(sb.toString());
			} else {
				// grouping node: show just the description
				descriptionPane.setText(param.getDescription());
			}
			descriptionLabel.setText(PARAMETER_DESCRIPTION);
		} else {
			descriptionPane.setText(templateDescription);
			descriptionLabel.setText(TEMPLATE_DESCRIPTION);
		}
		// Moves the caret to the start so each new text is shown scrolled to the top.
		descriptionPane.setCaretPosition(0);
	}

	private JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 2, 2, 2));

		okButton = new JButton("OK");
		okButton.addActionListener(this);
		buttonPanel.add(okButton);

		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);

		SwingUtils.equalizeWidths(okButton, cancelButton);
		getRootPane().setDefaultButton(okButton);

		return buttonPanel;
	}

	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == okButton) {
			// Commits a cell still being edited before applyValues reads the settings, so a typed
			// but unconfirmed value is kept.
			paramTable.commitEditing();
			applyValues();
			dispose();
		} else if (source == cancelButton) {
			dispose();
		}
	}

	/**
	 * Table that labels each row with the parameter's display name, or its name when that is
	 * blank. It reports no measure units and takes its dictionary from the session's generator
	 * properties.
	 */
	private class ParamTable extends PropertyTable {
		private ButtonFactory columnSettings = new ButtonFactory();

		public ParamTable(DocumentSource source, ValueSource vs) {
			setDataSource(source, vs);
			setNameColumnTitle("Parameter");
			// params is the outer dialog's field, set in initLayout before this table is built;
			// the session is cast to Engine, and the result replaces the factory made by the field
			// initializer.
			columnSettings = ((Engine) params.getTemplate().getSession()).getGeneratorProperties();
		}

		public ButtonFactory getDictionary() {
			return columnSettings;
		}

		public MeasureUnit getUnits() {
			return null;
		}

		protected String getItemLabel(NamedItem item) {
			String gname = item.getName();
			TemplateParam param = params.find(gname);
			String dname = param.getDisplayName();
			// A blank display name falls back to getName.
			return StringUtils.isNotBlank(dname) ? dname : param.getName();
		}
	}
}
