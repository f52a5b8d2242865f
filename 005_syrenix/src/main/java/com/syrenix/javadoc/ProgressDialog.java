package com.syrenix.javadoc;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.ButtonFactory;
import com.syrenix.ui.ErrorReporter;
import com.syrenix.ui.FileUtils;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.UiUtils;
import com.syrenix.ui.TemplateEngine;
import com.syrenix.api.MessageDisplay;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.generator.ProgressIndicator;
import com.syrenix.api.template.Template;
import com.syrenix.api.template.TemplateValues;
import com.sun.javadoc.RootDoc;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

/**
 * The main window of <i>SyreNix/Javadoc</i>, opened by {@link Doclet#start}
 * unless the <code>-nodialog</code> option is given. It shows the settings
 * read from the command line and the stored configuration (template, output
 * format, output folder and file), lets the user change them, and runs the
 * generation with a progress bar. Closing the window stores the settings and
 * wakes the thread waiting on this window.
 */
public class ProgressDialog extends JFrame implements ActionListener {

  private static final String TITLE = "SyreNix Doclet";

  private TemplateEngine ws;
  private RootDoc rootDoc;
  /** The options shared with the doclet; fields edited here are written into it. */
  private OptionParser settings;

  private JPanel buttonPanel;
  private JPanel progressPanel;
  private CardLayout cardLayout;
  private JPanel cardPanel;

  private JComboBox templateBox;
  private JButton browseTemplateButton;
  private JButton paramsButton;
  private JComboBox formatBox;
  private JButton optionsButton;
  private JComboBox outputDirBox;
  private JButton browseOutputButton;
  private JComboBox outputFileBox;
  private JCheckBox launchViewerBox;
  private JButton runButton, exitButton;

  private JProgressBar progressBar;
  private JButton cancelButton;

  private boolean generating = false;
  private boolean cancelRequested = false;
  private long startTime;

  private OutputFormat selectedFormat;

  public ProgressDialog(TemplateEngine ws, RootDoc rootDoc) {
    this.ws = ws;
    this.rootDoc = rootDoc;
    settings = Doclet.options;

    // Errors are shown in dialogs owned by this window.
    MessageDisplay msg = ws.getMessageDisplay();
    msg.setVerbose(true);
    msg.showInfo(TITLE);
    msg.setParent(this);

    setTitle(TITLE);
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // Closing is ignored while a generation runs.
        if (!generating) closeWindow();
      }
    });

    JPanel settingsPanel = createSettingsPanel();
    buttonPanel = createButtonPanel();
    progressPanel = createProgressPanel();

    Container content = getContentPane();
    content.setLayout(new BorderLayout(0, 1));
    content.add(settingsPanel, BorderLayout.CENTER);
    content.add(cardPanel = new JPanel(), BorderLayout.SOUTH);
    cardPanel.setLayout(cardLayout = new CardLayout());
    cardPanel.add(buttonPanel, "buttons");
    cardPanel.add(progressPanel, "progress");
    cardLayout.show(cardPanel, "buttons");

    UiUtils.equalizeWidths(runButton, exitButton);
    getRootPane().setDefaultButton(runButton);

    pack();
    if (getWidth() > 700) setSize(700, getHeight());
    UiUtils.centerWindow(this);
  }

  /** Reads the list of bundled templates; null if the resource cannot be read. */
  private String[] loadTemplateList() {
    InputStream in = null;
    try {
      in = FileUtils.openResource(getClass(), "/com/syrenix/javadoc/template.list");
      return StringUtils.splitTrimmedToArray(FileUtils.readText(in), '\n');
    } catch (IOException e) {
      return null;
    } finally {
      try { if (in != null) in.close(); } catch (IOException e2) {}
    }
  }

  private JPanel createSettingsPanel() {
    ButtonFactory buttons = ws.getGeneratorProperties();

    // Template: the stored history, then the bundled templates not in it.
    Vector templates = settings.config.getValues("template");
    String[] templateList = loadTemplateList();
    if (templateList != null && templateList.length > 0) {
      for (int i = 0; i < templateList.length; i++)
        if (!templates.contains(templateList[i]))
          templates.add(templateList[i]);
      if (StringUtils.isBlank(settings.templatePath))
        settings.templatePath = templateList[0];
    }
    templateBox = new JComboBox(templates);
    UiUtils.makeEditableCombo(templateBox, settings.templatePath);
    UiUtils.installComboKeys(templateBox);

    browseTemplateButton = buttons.createBrowseButton();
    browseTemplateButton.setToolTipText("Choose Template");
    browseTemplateButton.addActionListener(this);

    paramsButton = new JButton("Params...");
    paramsButton.setMnemonic('p');
    paramsButton.setMargin(new Insets(0, 4, 0, 2));
    paramsButton.setToolTipText("Template Parameters");
    paramsButton.addActionListener(this);

    // Output format: each format gets its stored options before it is listed.
    optionsButton = new JButton("Options...");
    optionsButton.setMnemonic('o');
    optionsButton.setMargin(new Insets(0, 4, 0, 2));
    optionsButton.setToolTipText("Output Options");
    optionsButton.addActionListener(this);

    formatBox = new JComboBox();
    int selIndex = 0;
    String[] formatNames = ws.getFormatNames();
    for (int i = 0; i < formatNames.length; i++) {
      OutputFormat fmt = ws.getOutputFormat(formatNames[i]);
      settings.applyOutputOptions(fmt);
      formatBox.addItem(fmt);
      if (formatNames[i].equals(settings.formatName))
        selIndex = i;
    }
    formatBox.addActionListener(this);
    formatBox.setSelectedIndex(selIndex);
    UiUtils.installComboKeys(formatBox);

    outputDirBox = new JComboBox(settings.config.getValues("output.dir"));
    UiUtils.makeEditableCombo(outputDirBox, settings.outputDir);
    UiUtils.installComboKeys(outputDirBox);

    browseOutputButton = buttons.createBrowseButton();
    browseOutputButton.setToolTipText("Choose Output Folder");
    browseOutputButton.addActionListener(this);

    outputFileBox = new JComboBox(settings.config.getValues("output.file"));
    UiUtils.makeEditableCombo(outputFileBox, settings.outputFile);
    UiUtils.installComboKeys(outputFileBox);

    launchViewerBox = new JCheckBox("Launch Viewer");
    launchViewerBox.setSelected(settings.launchViewer);

    JPanel panel = new JPanel();
    panel.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createEtchedBorder(), "Settings"));
    GridBagLayout layout = new GridBagLayout();
    panel.setLayout(layout);
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(2, 2, 2, 2);

    addRow(panel, layout, gbc, "Template: ", templateBox,
        new JComponent[] { browseTemplateButton, paramsButton });
    addRow(panel, layout, gbc, "Output format: ", formatBox,
        new JComponent[] { optionsButton });
    addRow(panel, layout, gbc, "Output folder: ", outputDirBox,
        new JComponent[] { browseOutputButton });
    addRow(panel, layout, gbc, "Output file: ", outputFileBox, new JComponent[0]);

    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1;
    layout.setConstraints(launchViewerBox, gbc);
    panel.add(launchViewerBox);

    // Messages collected while loading the configuration are shown now.
    ws.flushMessages();
    return panel;
  }

  /** Adds a label, a main field filling the row, and the buttons that follow it. */
  private static void addRow(JPanel panel, GridBagLayout layout, GridBagConstraints gbc,
      String label, JComponent field, JComponent[] buttons) {
    JLabel lbl = new JLabel(label, SwingConstants.LEFT);
    gbc.gridwidth = 1;
    gbc.weightx = 0;
    layout.setConstraints(lbl, gbc);
    panel.add(lbl);

    gbc.weightx = 1;
    gbc.gridwidth = buttons.length == 0 ? GridBagConstraints.REMAINDER : 1;
    layout.setConstraints(field, gbc);
    panel.add(field);

    gbc.weightx = 0;
    for (int i = 0; i < buttons.length; i++) {
      gbc.gridwidth = (i == buttons.length - 1) ? GridBagConstraints.REMAINDER : 1;
      layout.setConstraints(buttons[i], gbc);
      panel.add(buttons[i]);
    }
  }

  private JPanel createButtonPanel() {
    runButton = new JButton("Run");
    runButton.setMnemonic('r');
    runButton.addActionListener(this);
    exitButton = new JButton("Exit");
    exitButton.setMnemonic('x');
    exitButton.addActionListener(this);

    JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    panel.add(runButton);
    panel.add(exitButton);
    return panel;
  }

  private JPanel createProgressPanel() {
    progressBar = UiUtils.createProgressBar();
    progressBar.setStringPainted(true);
    cancelButton = new JButton("Cancel");
    cancelButton.setMargin(new Insets(1, 6, 1, 6));
    cancelButton.setEnabled(false);
    cancelButton.addActionListener(this);

    JPanel panel = new JPanel(new BorderLayout(5, 0));
    panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    panel.add(progressBar, BorderLayout.CENTER);
    panel.add(cancelButton, BorderLayout.EAST);
    return panel;
  }

  private void setComponentsEnabled(JComponent[] items, boolean enabled) {
    for (int i = 0; i < items.length; i++) items[i].setEnabled(enabled);
  }

  /** Copies the fields of the window into the shared options. */
  private void saveFieldsToSettings() {
    settings.templatePath = UiUtils.getComboText(templateBox).trim();

    String s = UiUtils.getComboText(outputDirBox).trim();
    // An empty output folder is replaced by the workspace default.
    if (s.length() == 0) {
      s = ws.getEncoding();
      outputDirBox.setSelectedItem(s);
    }
    settings.outputDir = s;

    settings.outputFile = UiUtils.getComboText(outputFileBox).trim();
    settings.launchViewer = launchViewerBox.isSelected();

    selectedFormat = (OutputFormat) formatBox.getSelectedItem();
    settings.formatName = selectedFormat.getName();
  }

  private void closeWindow() {
    saveFieldsToSettings();
    settings.saveSettings();
    dispose();
    // Wakes the doclet thread waiting on this window.
    synchronized (this) { notifyAll(); }
  }

  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();

    if (source == browseTemplateButton) {
      browseTemplate();
    } else if (source == paramsButton) {
      showTemplateParams();
    } else if (source == formatBox) {
      selectedFormat = (OutputFormat) formatBox.getSelectedItem();
    } else if (source == optionsButton) {
      OutputFormat fmt = (OutputFormat) formatBox.getSelectedItem();
      // The options are stored only when the options dialog was confirmed.
      if (fmt.isSupportedBy(this))
        settings.saveFormatOptions(fmt);
    } else if (source == browseOutputButton) {
      browseOutputFolder();
    } else if (source == runButton) {
      if (generating) return;
      // Generation runs on its own thread, so Cancel stays clickable.
      new Thread(new Runnable() {
        public void run() { runGeneration(); }
      }).start();
    } else if (source == exitButton) {
      closeWindow();
    } else if (source == cancelButton) {
      cancelRequested = true;
    }
  }

  private void browseTemplate() {
    saveFieldsToSettings();
    JFileChooser chooser = new JFileChooser(FileUtils.findDir(
        settings.templatePath, ws.getOutputDir()));
    chooser.setDialogTitle("Choose Template File");
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    FileUtils.ExtensionFilter filter = FileUtils.createExtensionFilter("tpl",
        StringUtils.format("Template Files (*.%1%)", "tpl"));
    chooser.addChoosableFileFilter(filter);
    chooser.setFileFilter(filter);
    if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION
        && chooser.getSelectedFile() != null)
      templateBox.setSelectedItem(chooser.getSelectedFile().getPath());
  }

  private void browseOutputFolder() {
    saveFieldsToSettings();
    JFileChooser chooser = new JFileChooser(FileUtils.findDir(
        settings.outputDir, ws.getEncoding()));
    chooser.setDialogTitle("Choose Output Folder");
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION
        && chooser.getSelectedFile() != null)
      outputDirBox.setSelectedItem(chooser.getSelectedFile().getPath());
  }

  private boolean validateTemplate() {
    if (settings.templatePath.length() == 0) {
      showError("No template file specified");
      templateBox.grabFocus();
      return false;
    }
    return true;
  }

  private void showTemplateParams() {
    saveFieldsToSettings();
    if (!validateTemplate()) return;
    try {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      Template tmpl = ws.loadTemplateForClass(settings.templatePath, getClass());
      TemplateValues values = tmpl.getValues();
      settings.loadTemplateParams(values);
      DSM dsm = tmpl.getDsmType().create(settings.getGeneratorArgs(rootDoc), null);
      setCursor(null);
      // The parameters are stored only when the dialog was confirmed.
      if (values.showDialog(this, "Parameters of " + tmpl.getTitle(), dsm))
        settings.saveTemplateParams(values);
    } catch (Throwable t) {
      setCursor(null);
      ws.getMessageDisplay().logThrowable(t, settings.templatePath);
    }
  }

  private void runGeneration() {
    generating = true;
    startTime = System.currentTimeMillis();

    saveFieldsToSettings();
    if (!validateTemplate()) { generating = false; return; }
    settings.saveSettings();

    JComponent[] disabledItems = {
      templateBox, browseTemplateButton, paramsButton, formatBox, optionsButton,
      outputDirBox, browseOutputButton, outputFileBox, launchViewerBox
    };
    setComponentsEnabled(disabledItems, false);
    cancelButton.setEnabled(true);
    cardLayout.show(cardPanel, "progress");

    // Errors before the template was loaded are reported with the template path.
    boolean templateLoaded = false;
    try {
      Generator g = selectedFormat.createGenerator();
      g.setProgressIndicator(new ProgressIndicator() {
        public void setTotal(int total) { progressBar.setMaximum(total); }
        public void reset() {}
        public void setMessage(String message) { progressBar.setString(message); }
        public String getMessage() { return progressBar.getString(); }
        public void reportProgress(int progress) { progressBar.setValue(progress); }
        public boolean isIndeterminate() { return true; }
        public boolean isCancellable() { return true; }
        public boolean isCancelled() { return cancelRequested; }
      });

      g.generateFromResource(settings.templatePath, getClass());
      templateLoaded = true;

      Template tmpl = g.getTemplate();
      settings.loadTemplateParams(tmpl.getValues());

      String docFileSuffix = null;
      if (selectedFormat.getName() == "HTML" && tmpl.getVersion() == 0)
        docFileSuffix = "doc-files";

      File results = g.generate(tmpl.getDsmType().create(
          settings.getGeneratorArgs(rootDoc), null),
          null, settings.outputDir, settings.outputFile,
          docFileSuffix, settings.sourcePath);

      if (settings.launchViewer && results != null) {
        try {
          ws.process(results.toURL(), selectedFormat.getMimeType());
        } catch (Exception e) {
          showError("Cannot launch document viewer:\n" + e.getMessage());
        }
      } else {
        StringBuffer buf = new StringBuffer();
        buf.append("GENERATION SUCCESSFUL").append('\n');
        StringUtils.substitutePlaceholder(buf, "%1% document(s) generated",
            String.valueOf(g.getOutputType2()));
        buf.append('\n');
        StringUtils.substitutePlaceholder(buf, "Elapsed time: %1% seconds",
            StringUtils.doubleToString(ArrayUtil.roundTo(
                (double) (System.currentTimeMillis() - startTime) / 1000, 1)));
        if (results != null)
          buf.append('\n').append("Result file:").append('\n')
             .append(results.getAbsolutePath());
        UiUtils.showInfoDialog(this, buf.toString(), TITLE);
      }
    } catch (Throwable t) {
      if (!templateLoaded)
        ws.getMessageDisplay().logThrowable(t, settings.templatePath);
      else if (t instanceof IOException)
        showError(t.getMessage());
      else
        ws.getMessageDisplay().reportThrowable(t);
    }

    generating = false;
    cancelRequested = false;
    progressBar.setString(StringUtils.EMPTY);
    progressBar.setMaximum(0);
    progressBar.setValue(0);
    setComponentsEnabled(disabledItems, true);
    cancelButton.setEnabled(false);
    cardLayout.show(cardPanel, "buttons");
  }

  private void showError(String message) {
    ErrorReporter.showMessageDialog(this, message, TITLE);
  }
}
