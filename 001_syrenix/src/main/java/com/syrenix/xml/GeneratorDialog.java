/*
 * A modal Swing dialog gathers generation settings (template, XML input files, output format,
 * output folder and file, and the viewer and close flags) into an XmlGenerator settings object,
 * then runs document generation from them. Every constructor funnels into init, which loads or
 * accepts the settings and builds a settings panel. It also builds a card panel that swaps between
 * the Run/Close/About buttons and a progress bar. Button and combo events reach actionPerformed,
 * where most actions first call saveSettings to copy the widgets into the settings object and then
 * open a chooser or subdialog. Run starts runGeneration on a new thread, which validates the
 * input, persists the settings and disables input. It then drives the progress bar through a
 * ProgressIndicator that reads a shared volatile cancel flag, and restores the panel when done.
 */
package com.syrenix.xml;

import com.syrenix.api.ErrorReporter;
import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.generator.ProgressIndicator;
import com.syrenix.api.template.TemplateValues;
import com.syrenix.api.template.Template;
import com.syrenix.ui.AboutDialog;
import com.syrenix.ui.ButtonFactory;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.api.SyreNixEngine;
import com.syrenix.ui.FileUtil;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.SwingUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * SyreNix/XML Generator dialog implementation.
 */
public class GeneratorDialog extends JDialog implements ActionListener {
	
	// ---------------------------------------------------------------------
	// Variables
	// ---------------------------------------------------------------------
	
	private SyreNixEngine application;

	private JComboBox templateCombo;
	private JButton browseTemplateButton;
	private JButton paramsButton;
	
	private JPanel settingsPanel;
	private JPanel runPanel;
	private JPanel progressPanel;
	/**
	 * The two cards in cardPanel are keyed by the string form of runPanel's and progressPanel's
	 * hashCode, so every cardLayout.show call must build its key the same way.
	 */
	private CardLayout cardLayout;
	private JPanel cardPanel;
	private JComboBox xmlFilesCombo;
	private JButton browseXmlButton;
	private JButton catalogButton;
	private JComboBox outputFormatCombo;
	private JButton optionsButton;
	private JComboBox outputDirCombo;
	private JButton browseOutputDirButton;
	private JComboBox outputFileCombo;
	private JCheckBox launchViewerCheck;
	/**
	 * saveSettings and setComponentsEnabled both check for null, so the embedded (non-standalone)
	 * dialog works without this box.
	 */
	private JCheckBox closeOnFinishCheck = null;  // created only for standalone use
	
	private JButton runButton;
	private JButton closeButton;
	private JButton aboutButton;

	private JProgressBar progressBar;
	private JButton cancelButton;

	/**
	 * True from the moment Run is pressed until runGeneration finishes its reset; while it is true
	 * the window's close button does nothing.
	 */
	private boolean running = false;
	/**
	 * Volatile because the Cancel button writes it on the event thread while the generation thread
	 * reads it through ProgressIndicator.isCancelled; it is cleared after every run.
	 */
	private volatile boolean cancelRequested = false;
	/**
	 * Milliseconds at the start of a run, used only for the elapsed-time line of the completion
	 * message.
	 */
	private long startTime;

	/**
	 * Shared settings model: saveSettings copies widget values into it, persistSettings stores it,
	 * and runGeneration reads the run parameters from it.
	 */
	private XmlGenerator settings;
	/**
	 * Assigned only in saveSettings from the format combo, so runGeneration calls saveSettings
	 * before using it.
	 */
	private OutputFormat selectedFormat;

	/**
	 * Cache key for currentTemplate: editParameters reloads the template only when the typed
	 * template path differs from this value.
	 */
	private String lastTemplatePath = null;
	private Template currentTemplate = null;
	
	// ---------------------------------------------------------------------
	// Constructors & Initialization
	// ---------------------------------------------------------------------

	public GeneratorDialog(SyreNixEngine engine, XmlGenerator settings)
	{
		// Embedded use: the caller supplies the settings, and isStandalone is false, so the button
		// reads Exit, Esc is not bound and there is no close-on-finish box.
		super();
		setModal(true);

		// These UIManager defaults are global and are set before init builds the labels and titled
		// border, so the new components pick up the colour.
		Color sysForeground = new Color(0x666699);
		UIManager.put("Label.foreground", sysForeground);
		UIManager.put("TitledBorder.titleColor", sysForeground);
		
		init(engine, settings, null, false);
	}
	
	/**
	 * Standalone use without an owner window; init loads the settings from the engine.
	 */
	public GeneratorDialog(SyreNixEngine dtxApplication)
	{
		super();
		setModal(true);
		init(dtxApplication, null, null, true);
	}

	public GeneratorDialog(SyreNixEngine dtxApplication, Dialog parentDialog)
	{
		super(parentDialog, true);
		init(dtxApplication, null, null, true);
	}
	
	public GeneratorDialog(SyreNixEngine dtxApplication, Frame parentFrame)
	{
		super(parentFrame, true);
		init(dtxApplication, null, null, true);
	}
	
	public GeneratorDialog(Template currentTemplate)
	{
		super();
		setModal(true);
		// The template's context serves as the engine, and passing the template in pre-fills the
		// cache so Params does not reload it.
		init(currentTemplate.getContext(), null, currentTemplate, true);
	}

	public GeneratorDialog(Template currentTemplate, Dialog parentDialog)
	{
		super(parentDialog, true);
		init(currentTemplate.getContext(), null, currentTemplate, true);
	}
	
	public GeneratorDialog(Template currentTemplate, Frame parentFrame)
	{
		super(parentFrame, true);
		init(currentTemplate.getContext(), null, currentTemplate, true);
	}
	
	/**
	 * For an owner that may be a Dialog or a Frame; modal like the other constructors.
	 */
	public GeneratorDialog(Window owner, Template currentTemplate)
	{
		// Window covers both Dialog and Frame owners; APPLICATION_MODAL blocks the rest of the
		// application like the boolean-modal constructors.
		super(owner, Dialog.ModalityType.APPLICATION_MODAL);
		init(currentTemplate.getContext(), null, currentTemplate, true);
	}
	
	/**
	 * Shows the dialog. It is modal, so this returns once the dialog is closed.
	 */
	void showWindow()
	{
		show();
	}
	
	private void init(SyreNixEngine application, XmlGenerator settings, Template currentTemplate, boolean isStandalone)
	{
		this.application = application;

		// The engine's error reporter is pointed at this dialog, so errors logged during a run are
		// titled and parented here.
		ErrorReporter errorReporter = application.getErrorReporter();
		errorReporter.setDebugMode(true);
		errorReporter.showErrorTitle("SyreNix/XML Generator");
		errorReporter.setParentWindow(this);

		setTitle("SyreNix/XML Generator");
		// Closing through the window decoration is handled by the listener below instead, so it
		// can be refused while a run is in progress.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		
		addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					if (!running) {
						// Closing always goes through closeDialog, so the widget values are saved
						// and persisted before disposal.
						closeDialog();
					}
				}
			}
		);
		
		// Without caller-supplied settings, a fresh XmlGenerator loads its stored values from the
		// engine.
		if (settings == null) {
			settings = new XmlGenerator();
			settings.loadSettings(application);
		}			

		this.settings = settings;
		
		if (currentTemplate != null) {
			this.currentTemplate = currentTemplate;
			// The path is stored both as the settings value and as the cache key, so
			// editParameters reuses this template instead of loading it again.
			lastTemplatePath = settings.template = currentTemplate.getPath();
		}
		
		// Esc closes the dialog only in standalone use; the embedded dialog leaves Esc unbound.
		if (isStandalone) {
			getRootPane().getActionMap().put("esc", new AbstractAction () {
				public void actionPerformed(ActionEvent ae) { closeDialog(); }
		      	public boolean isEnabled(){ return true; }
			});
			getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),"esc");
		}			

		// The panels must be built before the sizing code below, which reads fields such as
		// paramsButton, runButton and progressBar that these factory methods assign.
		settingsPanel = createSettingsPanel(isStandalone);
		runPanel = createButtonPanel(isStandalone);
		progressPanel = createProgressPanel();
		
		Container contents = getContentPane();
		contents.setLayout(new BorderLayout());
		contents.add(settingsPanel, BorderLayout.CENTER);
		cardPanel = new JPanel();
		contents.add(cardPanel, BorderLayout.SOUTH);
		cardLayout = new CardLayout();
		cardPanel.setLayout(cardLayout);
		cardPanel.add(runPanel, String.valueOf(runPanel.hashCode()));
		cardPanel.add(progressPanel, String.valueOf(progressPanel.hashCode()));
		cardLayout.show(cardPanel, String.valueOf(runPanel.hashCode()));

		Font font = paramsButton.getFont();
		// Makes the small buttons one point smaller than the default, for example size 12 becomes
		// 11.
		Font labelFont = font.deriveFont((float)font.getSize()-1);
		paramsButton.setFont(labelFont);
		optionsButton.setFont(labelFont);
		catalogButton.setFont(labelFont);
		
		SwingUtils.equalizeWidths(new JComponent[]{runButton, closeButton, aboutButton});
		
		// Gives the combos, buttons and progress bar a common minimum height of 24 pixels, so the
		// rows line up.
		SwingUtils.setMinHeight(new JComponent[]{
			templateCombo, browseTemplateButton, paramsButton,
			xmlFilesCombo, browseXmlButton, catalogButton,
			outputFormatCombo, optionsButton, 
			outputDirCombo, browseOutputDirButton, outputFileCombo,
			progressBar, cancelButton 
		}, 24);
		
		{
			// Shrinks the progress bar's preferred and minimum height by 2 pixels and keeps its
			// width.
			Dimension size = progressBar.getPreferredSize();
			size = new Dimension(size.width, size.height - 2);
			progressBar.setPreferredSize(size);
			progressBar.setMinimumSize(size);
		}

		// Enter anywhere in the dialog triggers Run unless a focused component consumes it.
		getRootPane().setDefaultButton(runButton);
		
		pack();
		
		// After pack the width is capped at 700 pixels and the packed height is kept; the
		// 580-pixel strut in the settings panel sets the lower bound.
		if (getWidth() > 700) {
			this.setSize(700, getHeight());
		}
		
		SwingUtils.centerWindow(this);
	}

	/**
	 * Reads the bundled template.list resource and splits it on newlines. It returns null if the
	 * resource cannot be read, because the IOException is swallowed and the caller treats null as
	 * no known templates.
	 */
	private String[] loadTemplateList()
	{
		String[] list = null;

		InputStream istr = null;
		try {
			istr = FileUtil.openResource(getClass(), "/com/syrenix/xml/template.list");
			String sList = FileUtil.readString(istr);
			list = StringUtils.splitToArray(sList, '\n', true);
		}
		catch (IOException e) {
		}
		finally {
			if (istr != null) try { istr.close(); } catch (IOException e) {}
		}
		
		return list;
	}
	
	private JPanel createSettingsPanel(boolean isStandalone)
	{	
		ButtonFactory buttonFactory = new ButtonFactory();
		Insets zeroMargin = new Insets(0, 0, 0, 0);
	
		// The template history comes from the stored value list "xml.template". Each bundled
		// template not already present is appended, and a blank current template defaults to the
		// first bundled one.
		Vector templateHistory = settings.settings.getValueList("xml.template");
		String[] knownTemplatePaths = loadTemplateList();
		
		if (knownTemplatePaths != null && knownTemplatePaths.length > 0) {
			for (int i = 0; i < knownTemplatePaths.length; i++) {
				String knownTemplate = knownTemplatePaths[i];
				
				if (templateHistory.indexOf(knownTemplate) < 0) {
					templateHistory.add(knownTemplate);
				}
			}

			if (StringUtils.isBlank(settings.template)) {
				settings.template = knownTemplatePaths[0];
			}
		}			
		
		// The combo is built on the same Vector, so the appended bundled templates appear as
		// choices.
		templateCombo = new JComboBox(templateHistory);
		SwingUtils.makeEditableCombo(templateCombo, settings.template);
		SwingUtils.bindEscAndEnterKeys(templateCombo);
		
		browseTemplateButton = buttonFactory.createBrowseButton();
		browseTemplateButton.setToolTipText("Choose Template");
		browseTemplateButton.addActionListener(this);
		
		paramsButton = new JButton("Params...");
		paramsButton.setMnemonic('p');
		paramsButton.setMargin(new Insets(0, 4, 0, 2));
		paramsButton.setToolTipText("Template Parameters");
		paramsButton.addActionListener(this);

		xmlFilesCombo = new JComboBox(settings.settings.getValueList("xml.files"));
		// The file list is shown as one editable line built by joinArguments, and saveSettings
		// splits it back with splitQuotedArgs.
		SwingUtils.makeEditableCombo(xmlFilesCombo, FileUtil.joinArguments(settings.files));
		SwingUtils.bindEscAndEnterKeys(xmlFilesCombo);
		
		browseXmlButton = buttonFactory.createBrowseButton();
		browseXmlButton.setToolTipText("Choose XML File(s)");
		browseXmlButton.addActionListener(this);
		
		catalogButton = new JButton("Catalog...");
		catalogButton.setMnemonic('a');
		catalogButton.setMargin(new Insets(0, 4, 0, 2));
		catalogButton.setToolTipText("OASIS XML Catalog(s)");
		catalogButton.addActionListener(this);
		
		outputFormatCombo = new JComboBox();

		int outFormatSelected = 0;
		String[] formats = application.getFormatNames();
		
		// Each output format gets the stored options applied before it becomes a combo item. The
		// item whose name equals settings.outputFormat is selected, and index 0 is used when none
		// matches.
		for (int i = 0; i < formats.length; i++) {
			String fmtid = formats[i];
			OutputFormat of = application.getOutputFormat(fmtid);
			
			settings.applyOptions(of);
			outputFormatCombo.addItem(of);
			if (fmtid.equals(settings.outputFormat)) {
				outFormatSelected = i;
			}
		}
		// The listener is registered before setSelectedIndex, so the initial selection also
		// reaches actionPerformed.
		outputFormatCombo.addActionListener(this);
		outputFormatCombo.setSelectedIndex(outFormatSelected);
		SwingUtils.bindEscAndEnterKeys(outputFormatCombo);

		optionsButton = new JButton("Options...");
		optionsButton.setMnemonic('o');
		optionsButton.setMargin(new Insets(0, 4, 0, 2));
		optionsButton.setToolTipText("Output Options");
		optionsButton.addActionListener(this);
		
		outputDirCombo = new JComboBox(settings.settings.getValueList("xml.outputDir"));
		SwingUtils.makeEditableCombo(outputDirCombo, settings.outputDir);
		SwingUtils.bindEscAndEnterKeys(outputDirCombo);
		
		browseOutputDirButton = buttonFactory.createBrowseButton();
		browseOutputDirButton.setToolTipText("Choose Output Folder");
		browseOutputDirButton.addActionListener(this);

		outputFileCombo = new JComboBox(settings.settings.getValueList("xml.outputFile"));
		SwingUtils.makeEditableCombo(outputFileCombo, settings.outputFile);
		SwingUtils.bindEscAndEnterKeys(outputFileCombo);

		Component strut;
		Component glue;

		// Auxiliary row: the checkboxes sit at the left and the trailing glue with weight 1 takes
		// the extra width.
		JPanel aux1 = new JPanel();
		GridBagLayout aux1Bag = new GridBagLayout();
		aux1.setLayout(aux1Bag);
		GridBagConstraints aux1C = new GridBagConstraints();
		aux1C.fill = GridBagConstraints.HORIZONTAL;
		
		launchViewerCheck = new JCheckBox("Launch Viewer");
		launchViewerCheck.setMargin(zeroMargin);
		launchViewerCheck.setSelected(settings.launchViewer);
		aux1C.weightx = 0;
		aux1C.gridwidth = 1;
		aux1Bag.setConstraints(launchViewerCheck, aux1C);
		aux1.add(launchViewerCheck);
		
		if (isStandalone) {
			closeOnFinishCheck = new JCheckBox("Close this dialog on finish");  // only in standalone use
			closeOnFinishCheck.setMargin(zeroMargin);
			closeOnFinishCheck.setSelected(settings.closeOnFinish);
			aux1C.weightx = 0;
			aux1C.gridwidth = 1;
			// A 6-pixel left inset separates the close-on-finish box from Launch Viewer.
			aux1C.insets = new Insets(0, 6, 0, 0);
			aux1Bag.setConstraints(closeOnFinishCheck, aux1C);
			aux1.add(closeOnFinishCheck);
		}

		glue = Box.createHorizontalGlue();
		aux1C.weightx = 1;
		aux1C.gridwidth = GridBagConstraints.REMAINDER;
		aux1Bag.setConstraints(glue, aux1C);
		aux1.add(glue);
		
		JPanel settingsPanel = new JPanel();
		settingsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Settings"));
		// The settings grid has four columns per row: a label with weight 0, a combo with weight 1
		// that absorbs extra width, then a browse button and an extra button, or glue where a row
		// has none.
		GridBagLayout bag = new GridBagLayout();
		settingsPanel.setLayout(bag);
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 2, 2, 2);

		JLabel templateLbl = new JLabel("Template: ", JLabel.LEFT);
		c.gridwidth = 1;
		bag.setConstraints(templateLbl, c);
		settingsPanel.add(templateLbl);
		
		c.weightx = 1;
		c.gridwidth = 1;
		bag.setConstraints(templateCombo, c);
		settingsPanel.add(templateCombo);

		c.weightx = 0;
		bag.setConstraints(browseTemplateButton, c);
		settingsPanel.add(browseTemplateButton);

		c.weightx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		bag.setConstraints(paramsButton, c);
		settingsPanel.add(paramsButton);

		// From the second row on, the top inset is 2 pixels; the template row uses 0.
		c.insets = new Insets(2, 2, 2, 2);

		c.gridwidth = 1;
		c.weightx = 0;
		JLabel xmlFilesLbl = new JLabel("XML file(s): ", JLabel.LEFT);
		bag.setConstraints(xmlFilesLbl, c);
		settingsPanel.add(xmlFilesLbl);

		c.weightx = 1;
		bag.setConstraints(xmlFilesCombo, c);
		settingsPanel.add(xmlFilesCombo);

		c.weightx = 0;
		bag.setConstraints(browseXmlButton, c);
		settingsPanel.add(browseXmlButton);

		// The XML file row ends with the catalog button in its fourth cell, so every row fills the
		// same four grid columns.
		c.gridwidth = GridBagConstraints.REMAINDER;
		bag.setConstraints(catalogButton, c);
		settingsPanel.add(catalogButton);

		c.insets = new Insets(2, 2, 2, 2);
		
		c.gridwidth = 1;
		c.weightx = 0;
		JLabel formatLbl = new JLabel("Output format: ", JLabel.LEFT);
		bag.setConstraints(formatLbl, c);
		settingsPanel.add(formatLbl);
		
		c.weightx = 1;
		bag.setConstraints(outputFormatCombo, c);
		settingsPanel.add(outputFormatCombo);

		c.weightx = 0;
		// The format row has no browse button, so glue fills its third cell to keep the Options
		// button in the fourth column.
		glue = Box.createHorizontalGlue();
		bag.setConstraints(glue, c);
		settingsPanel.add(glue);

		c.gridwidth = GridBagConstraints.REMAINDER;
		bag.setConstraints(optionsButton, c);
		settingsPanel.add(optionsButton);

		c.gridwidth = 1;
		c.weightx = 0;
		JLabel outputDirLbl = new JLabel("Output folder: ", JLabel.LEFT);
		bag.setConstraints(outputDirLbl, c);
		settingsPanel.add(outputDirLbl);
		
		c.weightx = 1;
		bag.setConstraints(outputDirCombo, c);
		settingsPanel.add(outputDirCombo);

		c.weightx = 0;
		bag.setConstraints(browseOutputDirButton, c);
		settingsPanel.add(browseOutputDirButton);

		c.gridwidth = GridBagConstraints.REMAINDER;
		glue = Box.createHorizontalGlue();
		bag.setConstraints(glue, c);
		settingsPanel.add(glue);

		c.gridwidth = 1;
		c.weightx = 0;
		JLabel outputFileLbl = new JLabel("Output file: ", JLabel.LEFT);
		bag.setConstraints(outputFileLbl, c);
		settingsPanel.add(outputFileLbl);
		
		c.weightx = 1;
		bag.setConstraints(outputFileCombo, c);
		settingsPanel.add(outputFileCombo);

		c.weightx = 0;
		glue = Box.createHorizontalGlue();
		c.gridwidth = GridBagConstraints.REMAINDER;
		bag.setConstraints(glue, c);
		settingsPanel.add(glue);

		// The checkbox row spans the full width with a 6-pixel top gap, because gridwidth is still
		// REMAINDER from the row above.
		c.insets = new Insets(6, 2, 2, 2);
		
		c.weightx = 1;
		bag.setConstraints(aux1, c);
		settingsPanel.add(aux1);

		// A 580-pixel horizontal strut fixes the panel's minimum width, and its weighty of 1 lets
		// this last row absorb any extra vertical space.
		strut = Box.createHorizontalStrut(580);
		c.weighty = 1;
		c.insets = new Insets(0, 0, 0, 0);
		c.gridwidth = GridBagConstraints.REMAINDER;
		bag.setConstraints(strut, c);
		settingsPanel.add(strut);
		
		return settingsPanel;
	}
	
	/**
	 * In standalone use the second button reads Close, and in embedded use it reads Exit; both
	 * reach closeDialog through actionPerformed.
	 */
	private JPanel createButtonPanel(boolean isStandalone) 
	{
		runButton = new JButton("Run");
		runButton.setMnemonic('r');
		runButton.addActionListener(this);
		
		if (isStandalone) {
			closeButton = new JButton("Close");
			closeButton.setMnemonic('c');
		}
		else {
			closeButton = new JButton("Exit");
			closeButton.setMnemonic('x');
		}
		
		closeButton.addActionListener(this);
	
		aboutButton = new JButton("About...");
		aboutButton.setMargin(new Insets(2, 16, 2, 13));
		aboutButton.addActionListener(this);

		JPanel runPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		runPanel.add(runButton);
		runPanel.add(closeButton);
		runPanel.add(aboutButton);
		
		return runPanel;
	}
	
	private JPanel createProgressPanel()
	{
		progressBar = new JProgressBar();
		progressBar.setStringPainted(true);
		progressBar.setBorder(BorderFactory.createCompoundBorder (
		 BorderFactory.createEmptyBorder(1, 0, 1, 0), progressBar.getBorder()));
				
		cancelButton = new JButton("Cancel");
		cancelButton.setMargin(new Insets(1, 6, 1, 6));
		// Cancel is enabled only while runGeneration is active.
		cancelButton.setEnabled(false);
		cancelButton.addActionListener(this);

		JPanel progressPanel = new JPanel(new BorderLayout(5, 0));
		
		progressPanel.setBorder(
			SwingUtils.combineBorders(
				BorderFactory.createEmptyBorder(1, 2, 2, 2),
				BorderFactory.createEtchedBorder(), 
				BorderFactory.createEmptyBorder(4, 4, 4, 4)
			)
		);
		progressPanel.add(progressBar, BorderLayout.CENTER);
		progressPanel.add(cancelButton, BorderLayout.EAST);

		return progressPanel;
	}

	/**
	 * Null entries are skipped, which lets callers include closeOnFinishCheck even when it was
	 * never created.
	 */
	private void setComponentsEnabled(JComponent[] components, boolean enabled)
	{
		for (int i = 0; i < components.length; i++) {
			JComponent c = components[i];
			if (c != null)
				c.setEnabled(enabled);
		}
	}
	
	// ---------------------------------------------------------------------
	// Actions
	// ---------------------------------------------------------------------

	private void saveSettings()
	{
		// Save all settings from the dialog to the settings object
		
		settings.files.clear();
		// The file list is emptied and rebuilt from the combo's text on every call, so removed
		// entries do not survive.
		FileUtil.splitQuotedArgs(settings.files, SwingUtils.getSelectedText(xmlFilesCombo));
		
		// templatePath is trimmed here, so a whitespace-only entry becomes empty and fails
		// isTemplateSpecified.
		settings.template = SwingUtils.getSelectedText(templateCombo).trim();
		settings.outputDir = SwingUtils.getSelectedText(outputDirCombo).trim();
		settings.outputFile = SwingUtils.getSelectedText(outputFileCombo).trim();
		
		settings.launchViewer = launchViewerCheck.isSelected();
		if (closeOnFinishCheck != null) { // null unless the dialog is used standalone
			settings.closeOnFinish = closeOnFinishCheck.isSelected();
		}
		
		// The combo holds only OutputFormat items added in createSettingsPanel, so the cast holds;
		// the format's name is what gets stored.
		selectedFormat = (OutputFormat) outputFormatCombo.getSelectedItem();
		settings.outputFormat = selectedFormat.getName();
	}
	
	private void persistSettings()
	{
		// Store all settings
		
		settings.saveSettings();
	}
	
	private void closeDialog()
	{
		closeButton.grabFocus();

		// The order matters: widget values go into the settings object, that object is persisted,
		// and only then is the dialog disposed.
		saveSettings();
		persistSettings();
		this.dispose();
	}

	public void actionPerformed(ActionEvent e)
	{
		// Events are dispatched by comparing the source with each stored component reference.
		Object source = e.getSource();

		if (source == browseTemplateButton) {
			browseTemplate();
			templateCombo.grabFocus();
		}
		else if (source == paramsButton) {
			editParameters();
		}
		else if (source == outputFormatCombo) {
			OutputFormat oFormat = (OutputFormat) outputFormatCombo.getSelectedItem();
		}
		else if (source == optionsButton) {
			editOutputOptions();
		}
		else if (source == browseXmlButton) {
			browseXmlFiles();
			xmlFilesCombo.grabFocus();
		}
		else if (source == catalogButton) {
			editCatalogs();
		}
		else if (source == browseOutputDirButton) {
			browseOutputFolder();
			outputDirCombo.grabFocus();
		}
		else if (source == runButton) {
			// Generation runs on its own thread so the dialog keeps handling events and Cancel can
			// be pressed. running is set before the thread starts.
			if (!running) {
				// running is set here on the event thread, before the thread starts, so a second
				// Run press is ignored even before runGeneration sets it again.
				running = true;
				// Run the generation in a separate thread
				
				new Thread(new Runnable() {
					public void run() {
						runGeneration();
					}
				}).start();
			}
		}
		else if (source == closeButton) {
			closeDialog();
		}
		else if (source == cancelButton) {
			// Cancel only raises the flag; the generator sees it through isCancelled on the
			// progress indicator.
			cancelRequested = true;
		}
		else if (source == aboutButton) {
			SwingUtils.showWaitCursor(this);
			new AboutDialog(this, application).show();
		}
	}

	private void browseXmlFiles()
	{
		// The wait cursor shows while the chooser is built and is cleared just before it is
		// displayed.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// saveSettings runs first so the first typed file can seed the chooser's start directory.
		saveSettings();

		String approveDir = settings.files.isEmpty() ?
			StringUtils.EMPTY : (String) settings.files.firstElement();
		
		// When the first file yields no existing directory, findExistingDir gets a fallback path
		// derived from the engine.
		approveDir = FileUtil.findExistingDir(approveDir, FileUtil.getParentPath(application.getEncoding()));

		JFileChooser fc = new JFileChooser(approveDir);
		fc.setDialogTitle("Choose XML File(s)");
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(true);
		
		FileUtil.ExtensionFileFilter xmlFileFilter = FileUtil.
			createFilter("xml", StringUtils.format("XML Files (*.%1%)", "xml"));
		
		FileUtil.ExtensionFileFilter xsdFileFilter = FileUtil.
			createFilter("xsd", "XML Schema Files (*.xsd)");

		fc.addChoosableFileFilter(xmlFileFilter);
		fc.addChoosableFileFilter(xsdFileFilter);
		// Both filters are offered, and the XML filter is the one selected at first.
		fc.setFileFilter(xmlFileFilter);

		setCursor(null);
		
		int choice = fc.showOpenDialog(this);

		if (choice == JFileChooser.APPROVE_OPTION) {
			File[] selections = fc.getSelectedFiles();
			if (selections != null) {
				Vector files = new Vector();
				
				for (int i = 0; i < selections.length; i++) {
					String file = selections[i].getPath();
					if (file != null || file.length() > 0) {
						files.add(file);
					}
				}
	
				// The chosen paths are joined into one line, in the same form saveSettings splits,
				// and replace the combo text only when at least one path was collected.
				if (!files.isEmpty()) {
					xmlFilesCombo.setSelectedItem(FileUtil.joinArguments(files));
				}
			}
		}
	}
	
	/**
	 * Opens the XML catalog dialog, which edits settings.catalogs; runGeneration hands them to the
	 * XML data source type.
	 */
	private void editCatalogs()
	{
		SwingUtils.showWaitCursor(this);
		saveSettings();

		// The start directory is found the same way as in browseXmlFiles, from the first listed
		// XML file.
		String approveDir = settings.files.isEmpty() ?
			StringUtils.EMPTY : (String) settings.files.firstElement();
		approveDir = FileUtil.findExistingDir(approveDir, FileUtil.getParentPath(application.getEncoding()));

		new CatalogFileDialog(this, settings, approveDir).show();
	}
	
	private void browseTemplate()
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		saveSettings();

		// The chooser starts in a directory derived from the current template path, with
		// application.getOutputDir() as the fallback.
		String approveDir = FileUtil.findExistingDir(settings.template, application.getOutputDir());

		JFileChooser fc = new JFileChooser(approveDir);
		fc.setDialogTitle("Choose Template File");
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

		FileUtil.ExtensionFileFilter templateFileFilter = FileUtil.
				createFilter("tpl", StringUtils.format("Templates Files (*.%1%)", "tpl"));
			
		fc.addChoosableFileFilter(templateFileFilter);
		fc.setFileFilter(templateFileFilter);

		setCursor(null);
		
		int choice = fc.showOpenDialog(this);

		if (choice == JFileChooser.APPROVE_OPTION) {
			File selection = fc.getSelectedFile();
			if (selection != null) {
				String file = selection.getPath();
				if (file != null || file.length() > 0) {
					templateCombo.setSelectedItem(file);
				}
			}
		}
	}
	
	private boolean isTemplateSpecified()
	{
		// This relies on saveSettings having run just before, because it checks the trimmed
		// settings.template and not the combo text.
		if (settings.template.length() == 0) {
			showError("No template file specified");
			templateCombo.grabFocus(); 
			return false;
		}

		return true;
	}

	private void editParameters()
	{
		saveSettings();
		if (!isTemplateSpecified()) {
			return;
		}
		
		TemplateValues parameters = null;
		String dialogTitle;
		
		try {
			SwingUtils.showWaitCursor(this);
			
			// The template is loaded again only when no path is cached or the typed path has
			// changed; otherwise the cached Template and its values are reused.
			if (lastTemplatePath == null || !settings.template.equals(lastTemplatePath)) {
				currentTemplate = application.loadTemplateForClass(settings.template, this.getClass());
				lastTemplatePath = settings.template;
			}
			parameters = currentTemplate.getValues();
			// Stored parameter values are copied into the template's values before the dialog
			// opens, and they are written back only when showDialog returns true.
			settings.readParams(parameters);
			dialogTitle = "Parameters of " + currentTemplate.getFileName();

			if (parameters.showDialog(this, dialogTitle)) {
				settings.writeParams(parameters);
			}
		}
		catch (IOException e) {
			showError(e.getMessage());
		}
		catch (Throwable e) {
			application.getErrorReporter().logException(e);
		}
	}
	
	private void editOutputOptions() {
		OutputFormat of = (OutputFormat) outputFormatCombo.getSelectedItem();
		// Options are applied to the settings only when isSupportedBy returns true for this
		// dialog.
		if (of.isSupportedBy(this)) {
			settings.applyAllOptions(of);
		}
	}
	
	private void browseOutputFolder()
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		saveSettings();

		// The chooser selects directories only, and its start directory comes from the typed
		// output folder.
		String approveDir = FileUtil.findExistingDir(settings.outputDir, application.getEncoding());

		final JFileChooser fc = new JFileChooser(approveDir);
		fc.setDialogTitle("Choose Output Folder");
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		setCursor(null);
		
		int choice = fc.showOpenDialog(this);
		if (choice == JFileChooser.APPROVE_OPTION) {
			File selection = fc.getSelectedFile();
			if (selection != null) {
				String selDir = selection.getPath();
				if (selDir != null || selDir.length() > 0) {
					outputDirCombo.setSelectedItem(selDir);
				}
			}
		}
	}
	
	// ---------------------------------------------------------------------
	// Run Processing 
	// ---------------------------------------------------------------------
	
	private void runGeneration()
	{
		// This runs on the worker thread started by the Run button; every early return clears
		// running so Run works again.
		running = true;
		startTime = System.currentTimeMillis();

		// saveSettings runs first so the checks below see the current widget values and
		// selectedFormat is set.
		saveSettings();
		
		if (!isTemplateSpecified()) {
			running = false;
			return;
		}

		// An empty file list stops the run with an error message and focus moves to the file
		// combo.
		if (settings.files.isEmpty()) {
			JOptionPane.showMessageDialog(this, "No XML file(s) specified", "Error", JOptionPane.ERROR_MESSAGE);
			xmlFilesCombo.grabFocus(); 
			running = false;
			return;
		}

		// force a garbage collection
		Runtime.getRuntime().gc();
		
		// Settings are persisted before any generation work, so they are stored even if the run
		// fails.
		persistSettings();

		// The same array is used to disable and then re-enable input; closeOnFinishCheck may be
		// null and is skipped.
		JComponent[] mainComponents = {
				templateCombo, browseTemplateButton, paramsButton,
				xmlFilesCombo, browseXmlButton, catalogButton,
				outputFormatCombo, optionsButton, 
				outputDirCombo, browseOutputDirButton, outputFileCombo,
				launchViewerCheck, closeOnFinishCheck
		};
		
		setComponentsEnabled(mainComponents, false);
		cancelButton.setEnabled(true);
		// The button card is swapped for the progress card for the length of the run.
		cardLayout.show(cardPanel, String.valueOf(progressPanel.hashCode()));
		progressPanel.requestFocus();
		
		try {
			Generator docGen = selectedFormat.createGenerator();

			// The indicator maps total, progress and message onto the progress bar, and reports
			// cancellation from the volatile flag set by the Cancel button.
			docGen.setProgressIndicator(
				new ProgressIndicator() {
					public void setTotal(int total) { progressBar.setMaximum(total); }
					public void reset() {}
					public void setMessage(String state) { progressBar.setString(state); }
					public String getMessage() { return progressBar.getString(); }
					public void reportProgress(int complete) { progressBar.setValue(complete); }
					public boolean isIndeterminate() { return false; }
					public boolean isCancelled() { return cancelRequested; }
					public boolean isCancellable() { return true; }
				}
			);
			
			// The template is loaded as a resource relative to this class, and the stored
			// parameter values are then applied to its values.
			docGen.generateFromResource(settings.template, this.getClass());
			settings.readParams(docGen.getTemplate().getValues());

			// Catalogs must be set on the data source type before it reads the XML files.
			XmlDsmType dsm = (XmlDsmType) docGen.getTemplate().getDsmType();
			dsm.setCatalogs(settings.catalogs);

			// The listed files are passed as an Object array to the template's data source type,
			// which creates the source with the same progress indicator.
			Object[] srcs = settings.files.toArray();
			File docFile = docGen.generate(
				docGen.getTemplate().getDsmType().create(srcs, docGen.getProgressIndicator()),
				null, settings.outputDir, settings.outputFile);

			// Start document viewer at the end if required
			if (settings.launchViewer && docFile != null) {
				try {
					application.getSettings().openUrl(docFile.toURL(), selectedFormat.getMimeType());
				}
				catch (Exception e) {
					showError(new StringBuffer()
						.append("Cannot open document viewer:\n")
						.append(e.getMessage()).toString());
				}
			}
			else if (!settings.closeOnFinish) {
				// Show main info at completion
				
				StringBuffer sb = new StringBuffer();
				sb.append("GENERATION SUCCESSFUL");
				sb.append('\n');
				sb.append(StringUtils.format("%1% document(s) generated", String.valueOf(docGen.getOutputCount())));
				sb.append('\n');
				// Elapsed time is rounded to one decimal; for example, 12345 ms gives 12.345
				// seconds, shown as 12.3.
				sb.append(StringUtils.format("Elapsed time: %1% seconds", StringUtils.doubleToString(
					ArrayUtil.roundTo((System.currentTimeMillis()-startTime)/1000.0, 1))));
				if (docFile != null) {
					sb.append('\n');
					sb.append(StringUtils.format("See result file:\n%1%", docFile.getAbsolutePath()));
				}
				
				showInfo(sb.toString());
			}

		} 
		catch (IOException e) {
			showError(e.getMessage());
		}
		catch (Throwable e) {
			application.getErrorReporter().logException(e);
		}

		// The reset clears both flags, empties the progress bar, re-enables input and shows the
		// button card again.
		running = false;
		cancelRequested = false;
		progressBar.setString(StringUtils.EMPTY);
		progressBar.setMaximum(0);
		progressBar.setValue(0);
		setComponentsEnabled(mainComponents, true);
		cancelButton.setEnabled(false);
		cardLayout.show(cardPanel, String.valueOf(runPanel.hashCode()));
		templateCombo.requestFocus();
		// With close-on-finish set, the dialog saves, persists and closes even when the run
		// failed.
		if (settings.closeOnFinish) {
			closeDialog();
		}
		
		// force a garbage collection
		Runtime.getRuntime().gc();
	}

	// ---------------------------------------------------------------------
	// Message notifications
	// ---------------------------------------------------------------------

	private void showError(String message)
	{
		// Errors use the dialog's title; this is used by validation, parameter loading and the
		// run.
		SwingUtils.showErrorDialog(this, "SyreNix/XML Generator", message);
	}
	
	private void showInfo(String message)
	{
		// Argument order here is message then title, unlike the error dialog call above.
		SwingUtils.showInfoDialog(this, message, "SyreNix/XML Generator");
	}
}
