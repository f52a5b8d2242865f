/*
 * Builds and runs a Swing window where the user picks a template, one or more XML input files, an
 * output format, an output folder and a file name, and then runs document generation on a
 * background thread. The three constructors create either a top-level frame or a modal dialog, and
 * all of them go through init, which builds a settings panel and a card panel that switches
 * between the Run/Close/About buttons and a progress bar with Cancel. A single actionPerformed
 * routes every button to a helper, and most helpers first call collectSettings so that the shared
 * GeneratorSettings object matches the widgets before it is read. The running and cancelRequested
 * flags link the event thread and the generation thread: Run starts a thread only when no run is
 * active, Cancel sets the flag that the progress listener reports, and window-close requests are
 * ignored during a run. Closing saves the settings, disposes the window and, in frame mode, wakes
 * any thread waiting on this object.
 */
package com.syrenix.xml;

import com.syrenix.engine.AboutDialog;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.engine.ColorCodec;
import com.syrenix.engine.DefaultOutputHandler;
import com.syrenix.engine.FileUtils;
import com.syrenix.ui.ButtonFactory;
import com.syrenix.engine.SpacingLayout;
import com.syrenix.engine.StringUtil;
import com.syrenix.engine.TemplateManager;
import com.syrenix.api.OutputHandler;
import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.generator.ProgressListener;
import com.syrenix.api.template.Template;
import com.syrenix.element.ParamDialog;
import com.syrenix.element.TemplateParameter;
import com.syrenix.element.TemplateParams;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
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
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * The GUI of the XML document generator.
 * It lets the user choose the template, the XML file(s),
 * the output format and the output location,
 * and then runs the generation.
 */
public class GeneratorDialog implements ActionListener {

  /**
   * Key passed to the context's user-data calls, together with the template output path, so the
   * last parameter selected in the parameter dialog is remembered separately for each template.
   */
  private static final int PARAMS_ID = 100;
  
  /**
   * Supplies the output handler, the output formats, template loading and per-user data used
   * throughout; it is set first in init.
   */
  private TemplateManager context;
  /**
   * Either a JFrame (frame mode) or a modal JDialog (dialog mode); code elsewhere casts it to
   * RootPaneContainer, Dialog or Frame, so it must always be one of these kinds.
   */
  private Window window;

  private JComboBox templateBox;
  private JButton browseTemplateButton;
  private JButton paramsButton;
  private JPanel topPanel;

  /**
   * buttonPanel and progressPanel are the two cards of cardsPanel; they are shown in turn through
   * cardLayout.
   */
  private JPanel buttonPanel;
  private JPanel progressPanel;
  private CardLayout cardLayout;
  private JPanel cardsPanel;

  private JComboBox xmlFilesBox;
  private JButton browseXmlButton;
  private JButton catalogButton;
  private JComboBox outputFormatBox;
  private JButton optionsButton;
  private JComboBox outputDirBox;
  private JButton browseOutputButton;
  private JComboBox outputFileBox;
  private JCheckBox launchViewerBox;
  /**
   * Created only in dialog mode and left null in frame mode; collectSettings and
   * setComponentsEnabled check for this null.
   */
  private JCheckBox closeOnFinishBox = null;

  private JButton runButton;
  private JButton closeButton;
  private JButton aboutButton;

  private JProgressBar progressBar;
  private JButton cancelButton;

  /**
   * Set on the event thread when Run is pressed and cleared at the end of runGeneration; it blocks
   * a second concurrent run and makes the window ignore close requests during a run.
   */
  private boolean running = false;
  /**
   * Set by the Cancel button, read by the generator through the listener's isCancelled, and reset
   * to false after every run so the next run does not start cancelled.
   */
  private boolean cancelRequested = false;
  /**
   * Time the current run started, in milliseconds; used to report the elapsed time in the success
   * message.
   */
  private long startTime;

  /**
   * Single settings object shared by every helper: widgets are copied into it by collectSettings
   * and it is stored by saveSettings.
   */
  private GeneratorSettings settings;
  /**
   * Assigned only in collectSettings; runGeneration calls collectSettings just before it reads
   * this field.
   */
  private OutputFormat selectedFormat;
  private Template template = null;
  /**
   * Last-modified value of the cached template file, taken when the template was cached;
   * editParameters reloads the template when the file's current value differs from it.
   */
  private long templateChecksum = 0L;
  /**
   * True for the two JDialog constructors and false for the frame; it selects the Close or Exit
   * label, Escape handling, the close-on-finish checkbox and the notifyAll call on close.
   */
  private boolean dialogMode;

  /**
   * Creates a new <code>GeneratorDialog</code> object,
   * initializing it with the specified user settings.
   *
   * @param context  the reference to the application's template manager
   * @param settings  the initial user settings
   */
  public GeneratorDialog(TemplateManager context, GeneratorSettings settings) {
    // Called before the frame or any component is created.
    ColorCodec.initLookAndFeel();
    JFrame frame = new JFrame();
    frame.setTitle("SyreNix/XML Generator");
    // Closing is left to the window listener added in init, so a close request during a run can be
    // ignored.
    frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    this.window = frame;

    this.dialogMode = false;
    // Frame mode keeps the caller's settings; with no template given, the template path stored in
    // settings is used.
    init(context, settings, null);
  }

  /**
   * Creates a new <code>GeneratorDialog</code> object
   * with default settings.
   *
   * @param parent  the parent window
   * @param context  the reference to the application's template manager
   */
  public GeneratorDialog(Window parent, TemplateManager context) {
    JDialog dialog;    
    // The JDialog constructor is chosen to match the parent's type so that the dialog is owned by
    // the parent and modal; any other parent, including null, gets an ownerless dialog that is
    // made modal explicitly.
    if (parent instanceof Frame)
      dialog = new JDialog((Frame) parent, true);
    else if (parent instanceof Dialog)
      dialog = new JDialog((Dialog) parent, true);
    else {
      dialog = new JDialog();
      dialog.setModal(true);
    }     
    dialog.setTitle("SyreNix/XML Generator");
    dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    this.window = dialog;

    this.dialogMode = true;
    // A null settings argument makes init build default settings from the context.
    init(context, null, null);
  }

  /**
   * Creates a new <code>GeneratorDialog</code> object
   * with default settings.
   *
   * @param parent  the parent window
   * @param template  the template which will be pre-selected
   * in the created <code>GeneratorDialog</code>
   */
  public GeneratorDialog(Window parent, Template template) {
    JDialog dialog;
    if (parent instanceof Frame)
      dialog = new JDialog((Frame) parent, true);
    else if (parent instanceof Dialog)
      dialog = new JDialog((Dialog) parent, true);
    else {
      dialog = new JDialog();
      dialog.setModal(true);
    }     
    dialog.setTitle("SyreNix/XML Generator");
    dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    this.window = dialog;

    this.dialogMode = true;
    // The template's own context, cast to TemplateManager, becomes this window's context, and the
    // template is preselected and cached.
    init((TemplateManager) template.getContext(), null, template);
  }

  /**
   * Sets up shared state and then builds the UI; the settings field must be set before the panels
   * are created because createSettingsPanel reads from it, and the panels must exist before the
   * font and size changes below, which use the buttons and progress bar those methods create.
   */
  private void init(TemplateManager context, GeneratorSettings settings, Template template) {
    this.context = context;
    // The output handler is bound to this window so that messages reported through it appear over
    // the generator window.
    OutputHandler msgOut = context.getOutputHandler();
    msgOut.setEnabled(true);
    msgOut.setTitle("SyreNix/XML Generator");
    msgOut.setWindow(this.window);

    final Window window = this.window;

    window.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // A close request during a run is dropped; the user must cancel or wait.
        if (!running)
          closeDialog();
      }
    });

    window.addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
        Dimension size = GeneratorDialog.this.window.getSize();
        int minHeight = GeneratorDialog.this.window.getMinimumSize().height;
        // Only the height is held at the minimum; the width can shrink freely.
        if (size.height < minHeight)
          GeneratorDialog.this.window.setSize(size.width, minHeight);
      }
    });

    // With no caller settings, a fresh object is filled with defaults from the context.
    if (settings == null) {
      settings = new GeneratorSettings();
      settings.applyDefaults(context);
    }
    this.settings = settings;    
    
    // A preselected template overrides the stored template path and primes the cache with the
    // file's current timestamp, so editParameters uses this template and does not reload it until
    // the path or the file changes.
    if (template != null) {
      settings.template = template.getFilePath();
      this.template = template;
      this.templateChecksum =
          FileUtils.lastModifiedOrZero(settings.template);    
    }

    JRootPane rootPane = ((RootPaneContainer) window).getRootPane();

    // Escape closes the window only in dialog mode; the frame is closed with its Exit button or
    // the window close control.
    if (dialogMode) {
      // Support for Escape key
      rootPane.getActionMap().put("esc", new AbstractAction() {
        public void actionPerformed(ActionEvent ev) { closeDialog(); }
        public boolean isEnabled() { return true; }
      });
      rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
          KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "esc");
    }


    topPanel = createSettingsPanel();
    buttonPanel = createButtonPanel();
    progressPanel = createProgressPanel();

    Container contentPane = ((RootPaneContainer) window).getContentPane();
    SpacingLayout contentLayout = new SpacingLayout(5, 4);
    contentPane.setLayout(contentLayout);
    JPanel cardsContainer = new JPanel(new BorderLayout());
    contentPane.add(cardsContainer);
    cardsContainer.add(topPanel, BorderLayout.CENTER);
    cardsPanel = new JPanel();
    cardsContainer.add(cardsPanel, BorderLayout.SOUTH);
    cardLayout = new CardLayout();
    cardsPanel.setLayout(cardLayout);
    // Each card is registered under its panel's hashCode string; every show call must build the
    // name with the same expression.
    cardsPanel.add(buttonPanel, String.valueOf(buttonPanel.hashCode()));
    cardsPanel.add(progressPanel, String.valueOf(progressPanel.hashCode()));
    cardLayout.show(cardsPanel, String.valueOf(buttonPanel.hashCode()));

    Font small = paramsButton.getFont();
    // The three side buttons get a font one point smaller, e.g. a 12-point font becomes 11.
    small = small.deriveFont((float) (small.getSize() - 1));
    paramsButton.setFont(small);
    catalogButton.setFont(small);
    optionsButton.setFont(small);

    ColorCodec.styleButtons(runButton, closeButton, aboutButton);
    JComponent[] components = new JComponent[] {
        templateBox, browseTemplateButton,
        paramsButton, xmlFilesBox,
        browseXmlButton, catalogButton,
        outputFormatBox, optionsButton,
        outputDirBox, browseOutputButton,
        outputFileBox, progressBar, cancelButton
    };
    ColorCodec.setComponentSizes(components, 24);

    // Slightly decrease the height of progressBar
    Dimension size = progressBar.getPreferredSize();
    // The height is reduced by 2 pixels and the result is set as both the preferred and the
    // minimum size.
    size = new Dimension(size.width, size.height - 2);
    progressBar.setPreferredSize(size);
    progressBar.setMinimumSize(size);

    // Pressing Enter in the window triggers Run.
    rootPane.setDefaultButton(runButton);
    window.pack();
    // After pack, a width above 700 is capped at 700 while the packed height is kept.
    if (window.getWidth() > 700) // too wide?
      window.setSize(700, window.getHeight());
    ColorCodec.centerWindow(window);
  }

  /**
   * Reads the template list bundled as a class-path resource and splits it into lines; any
   * IOException leads to a null return, which the caller treats as no bundled templates, and the
   * stream is always closed in the finally block.
   */
  private String[] readTemplateList() {
    String[] result = null;
    InputStream in = null;
    try {
      in = FileUtils
          .openResource(getClass(), "/com/syrenix/xml/template.list");
      String listContent = FileUtils.readString(in);
      result = StringUtil.splitLines(listContent, '\n');
      return result;
    } catch (IOException e) {
      return result;
    } finally {
      try {
        if (in != null)
          in.close();
      } catch (IOException ioe) {/* ignore */}
    }
  }

  private JPanel createSettingsPanel() {


    // Builds the labelled grid of input rows from the current settings; each row is a label, a
    // field with weight 1 that takes the extra width, then a button or glue, and the cell with
    // REMAINDER ends the row.
    ButtonFactory fileLoader = new ButtonFactory();
    // Template:
    Vector templates = settings.settings.getList("xml.template");
    String[] list = readTemplateList();
    if (list != null && list.length > 0) {
      for (int i = 0; i < list.length; i++) {
        String item = list[i];
        if (templates.indexOf(item) < 0)
          templates.add(item);
      }
      if (StringUtil.isBlank(settings.template))
        settings.template = list[0];
    }
    templateBox = new JComboBox(templates);
    ColorCodec.selectItem(templateBox, settings.template);
    ColorCodec.configureComboBox(templateBox);
    browseTemplateButton = fileLoader.createBrowseButton();
    browseTemplateButton.setToolTipText("Choose Template");
    browseTemplateButton.addActionListener(this);

    paramsButton = new JButton("Params...");
    paramsButton.setMnemonic('p');
    paramsButton.setMargin(new Insets(0, 4, 0, 2));
    paramsButton.setToolTipText("Template Parameters");
    paramsButton.addActionListener(this);

    // XML files
    xmlFilesBox = new JComboBox(settings.settings.getList("xml.files"));
    // The stored file list is joined into one quoted string; collectSettings splits it back with
    // tokenizeQuoted, so the two must use matching quoting.
    ColorCodec.selectItem(xmlFilesBox,
        FileUtils.joinQuoted(settings.files));
    ColorCodec.configureComboBox(xmlFilesBox);
    browseXmlButton = fileLoader.createBrowseButton();
    browseXmlButton.setToolTipText("Choose XML File(s)");
    browseXmlButton.addActionListener(this);

    catalogButton = new JButton("Catalog...");
    catalogButton.setMnemonic('a');
    catalogButton.setMargin(new Insets(0, 4, 0, 2));
    catalogButton.setToolTipText("OASIS XML Catalog(s)");
    catalogButton.addActionListener(this);

    // Output format
    outputFormatBox = new JComboBox();
    // Stays 0 when no format name equals the stored one, so the first format is selected by
    // default; e.g. with formats A, B, C and a stored name of C the loop ends with index 2.
    int defaultOutputIndex = 0;
    String[] formatNames = context.getFormatNames();
    for (int i = 0; i < formatNames.length; i++) {
      String name = formatNames[i];
      OutputFormat format = context.getOutputFormat(name);      
      // Stored options are applied to each format before it is listed, so the Options dialog opens
      // with the saved values.
      settings.applyOptions(format);
      outputFormatBox.addItem(format);
      if (name.equals(settings.outputFormat))
        defaultOutputIndex = i;
    }
    outputFormatBox.addActionListener(this);
    outputFormatBox.setSelectedIndex(defaultOutputIndex);
    ColorCodec.configureComboBox(outputFormatBox);
    optionsButton = new JButton("Options...");
    optionsButton.setMnemonic('o');
    optionsButton.setMargin(new Insets(0, 4, 0, 2));
    optionsButton.setToolTipText("Output Options");
    optionsButton.addActionListener(this);

    // Output folder:
    outputDirBox = new JComboBox(settings.settings.getList("xml.outputDir"));
    ColorCodec.selectItem(outputDirBox, settings.outputDir);
    ColorCodec.configureComboBox(outputDirBox);
    browseOutputButton = fileLoader.createBrowseButton();
    browseOutputButton.setToolTipText("Choose Output Folder");
    browseOutputButton.addActionListener(this);

    // Output file:
    outputFileBox = new JComboBox(settings.settings.getList("xml.outputFile"));
    ColorCodec.selectItem(outputFileBox, settings.outputFile);
    ColorCodec.configureComboBox(outputFileBox);

    JPanel launchViewerPanel = new JPanel();
    GridBagLayout panelLayout = new GridBagLayout();
    launchViewerPanel.setLayout(panelLayout);
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.fill = GridBagConstraints.HORIZONTAL;
    // Launch viewer:
    launchViewerBox = new JCheckBox("Launch Viewer");
    launchViewerBox.setMargin(new Insets(0, 0, 0, 0));
    launchViewerBox.setSelected(settings.launchViewer);
    constraints.weightx = 0.0;
    constraints.gridwidth = 1;
    panelLayout.setConstraints(launchViewerBox, constraints);
    launchViewerPanel.add(launchViewerBox);
    // Close on Finish:
    if (dialogMode) {
      closeOnFinishBox = new JCheckBox("Close this dialog on finish");
      closeOnFinishBox.setMargin(new Insets(0, 0, 0, 0));
      closeOnFinishBox.setSelected(settings.closeOnFinish);
      constraints.weightx = 0.0;
      constraints.gridwidth = 1;
      constraints.insets = new Insets(0, 6, 0, 0);
      panelLayout.setConstraints(closeOnFinishBox, constraints);
      launchViewerPanel.add(closeOnFinishBox);
    } else {
      context.ensureDefaultSetting();
      context.showMessages(window, false, true);
    }
    // This glue ends the row and takes all the extra width, which keeps the checkboxes at the
    // left.
    Component horizontalGlue = Box.createHorizontalGlue();
    constraints.weightx = 1.0;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    panelLayout.setConstraints(horizontalGlue, constraints);
    launchViewerPanel.add(horizontalGlue);

    JPanel settingsPanel = new JPanel();
    settingsPanel.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createEtchedBorder(), "Settings"));
    GridBagLayout layout = new GridBagLayout();
    settingsPanel.setLayout(layout);

    constraints = new GridBagConstraints();
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = new Insets(0, 2, 2, 2);
    constraints.gridwidth = 1;
    JLabel label = new JLabel("Template: ", SwingConstants.LEFT);

    layout.setConstraints(label, constraints);
    settingsPanel.add(label);
    constraints.weightx = 1;
    constraints.gridwidth = 1;
    layout.setConstraints(templateBox, constraints);
    settingsPanel.add(templateBox);
    constraints.weightx = 0;
    layout.setConstraints(browseTemplateButton, constraints);
    settingsPanel.add(browseTemplateButton);
    constraints.weightx = 0;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    layout.setConstraints(paramsButton, constraints);
    settingsPanel.add(paramsButton);

    constraints.insets = new Insets(2, 2, 2, 2);
    constraints.gridwidth = 1;
    constraints.weightx = 0;
    JLabel xmlFilesLabel = new JLabel("XML file(s): ", SwingConstants.LEFT);

    layout.setConstraints(xmlFilesLabel, constraints);
    settingsPanel.add(xmlFilesLabel);
    constraints.weightx = 1;
    layout.setConstraints(xmlFilesBox, constraints);
    settingsPanel.add(xmlFilesBox);
    constraints.weightx = 0;
    layout.setConstraints(browseXmlButton, constraints);
    settingsPanel.add(browseXmlButton);
    constraints.weightx = 0;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    layout.setConstraints(catalogButton, constraints);
    settingsPanel.add(catalogButton);

    constraints.insets = new Insets(2, 2, 2, 2);
    constraints.gridwidth = 1;
    constraints.weightx = 0;
    JLabel outputFormatLabel = new JLabel("Output format: ",
        SwingConstants.LEFT);
    layout.setConstraints(outputFormatLabel, constraints);
    settingsPanel.add(outputFormatLabel);
    constraints.weightx = 1;
    layout.setConstraints(outputFormatBox, constraints);
    settingsPanel.add(outputFormatBox);
    Component hg = Box.createHorizontalGlue();
    constraints.weightx = 0;
    layout.setConstraints(hg, constraints);
    settingsPanel.add(hg);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    layout.setConstraints(optionsButton, constraints);
    settingsPanel.add(optionsButton);

    constraints.gridwidth = 1;
    constraints.weightx = 0;
    JLabel outputDirLabel = new JLabel("Output folder: ", SwingConstants.LEFT);
    layout.setConstraints(outputDirLabel, constraints);
    settingsPanel.add(outputDirLabel);
    constraints.weightx = 1;
    layout.setConstraints(outputDirBox, constraints);
    settingsPanel.add(outputDirBox);
    constraints.weightx = 0;
    layout.setConstraints(browseOutputButton, constraints);
    settingsPanel.add(browseOutputButton);
    Component hg4 = Box.createHorizontalGlue();
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    layout.setConstraints(hg4, constraints);
    settingsPanel.add(hg4);

    constraints.gridwidth = 1;
    constraints.weightx = 0;
    JLabel outputFileLabel = new JLabel("Output file: ", SwingConstants.LEFT);
    layout.setConstraints(outputFileLabel, constraints);
    settingsPanel.add(outputFileLabel);
    constraints.weightx = 1;
    layout.setConstraints(outputFileBox, constraints);
    settingsPanel.add(outputFileBox);
    Component hg5 = Box.createHorizontalGlue();
    constraints.weightx = 0;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    layout.setConstraints(hg5, constraints);
    settingsPanel.add(hg5);

    constraints.insets = new Insets(6, 2, 2, 2);
    constraints.weightx = 1;
    layout.setConstraints(launchViewerPanel, constraints);
    settingsPanel.add(launchViewerPanel);

    // A horizontal strut gives the settings panel a minimum width, and weighty 1 gives this last
    // row any extra height so the rows above stay at the top.
    Component strut = Box.createHorizontalStrut(580);
    constraints.weighty = 1;
    constraints.insets = new Insets(0, 0, 0, 0);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    layout.setConstraints(strut, constraints);
    settingsPanel.add(strut);

    return settingsPanel;
  }

  /**
   * The Close/Exit label depends on the mode, but either button leads to closeDialog.
   */
  private JPanel createButtonPanel() {
    runButton = new JButton("Run");
    runButton.setMnemonic('r');
    runButton.addActionListener(this);

    if (dialogMode) {
      closeButton = new JButton("Close");
      closeButton.setMnemonic('c');
    } else {
      closeButton = new JButton("Exit");
      closeButton.setMnemonic('x');
    }
    closeButton.addActionListener(this);

    aboutButton = new JButton("About...");
    aboutButton.setMargin(new Insets(2, 16, 2, 13));
    aboutButton.addActionListener(this);

    JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    panel.add(runButton);
    panel.add(closeButton);
    panel.add(aboutButton);

    return panel;
  }

  /**
   * Builds the card shown during a run: a text-painted progress bar with a Cancel button on its
   * right, which stays disabled until a run starts.
   */
  private JPanel createProgressPanel() {
    progressBar = new JProgressBar();
    progressBar.setStringPainted(true);
    progressBar.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(1, 0, 1, 0),
        progressBar.getBorder()));
    cancelButton = new JButton("Cancel");
    cancelButton.setMargin(new Insets(1, 6, 1, 6));
    cancelButton.setEnabled(false);
    cancelButton.addActionListener(this);

    JPanel panel = new JPanel(new BorderLayout(5, 0));
    Border b1 = BorderFactory.createEmptyBorder(1, 2, 2, 2);
    Border b2 = BorderFactory.createEtchedBorder();
    Border r = BorderFactory.createEmptyBorder(4, 4, 4, 4);
    Border b = ColorCodec.createLayeredBorder(b1, b2,r);
    panel.setBorder(b);
    panel.add(progressBar, BorderLayout.CENTER);
    panel.add(cancelButton, BorderLayout.EAST);
    return panel;
  }
  
  /**
   * Null entries are skipped, which allows the arrays to include closeOnFinishBox in frame mode.
   */
  private void setComponentsEnabled(JComponent[] comps, boolean enabled) {
    for (int i = 0; i < comps.length; i++) {
      JComponent comp = comps[i];
      if (comp != null)
        comp.setEnabled(enabled);
    }
  }

  /**
   * Copies every widget's value into settings; the file list is cleared before it is refilled, so
   * files removed from the box do not remain in settings, and the text values are trimmed so a
   * blank entry becomes empty.
   */
  private void collectSettings() {
    settings.files.clear();
    FileUtils.tokenizeQuoted(settings.files,
        ColorCodec.getSelectedText(xmlFilesBox));
    settings.template = ColorCodec.getSelectedText(templateBox).trim();
    settings.outputDir = ColorCodec.getSelectedText(outputDirBox).trim();
    settings.outputFile = ColorCodec.getSelectedText(outputFileBox).trim();
    settings.launchViewer = launchViewerBox.isSelected();
    if (closeOnFinishBox != null)
      settings.closeOnFinish = closeOnFinishBox.isSelected();
    selectedFormat = (OutputFormat) outputFormatBox.getSelectedItem();
    // The stored format name comes from the selected OutputFormat, so it always names one of the
    // listed formats.
    settings.outputFormat = selectedFormat.getName();
  }

  private void saveSettings() {
    settings.saveSettings();
  }

  /**
   * Focus is moved to the close button before the widget values are collected, and settings are
   * saved before the window is disposed.
   */
  private void closeDialog() {
    closeButton.grabFocus();
    collectSettings();
    saveSettings();    
    window.dispose();
    // Only frame mode notifies, waking any thread that waits on this object until the window
    // closes.
    if (!dialogMode) {
      synchronized (this) {
        this.notifyAll();
      }
    }
  }

  /**
   * For a modal dialog this call blocks until the dialog is disposed.
   */
  void showWindow() {
    window.show();
  }

  /**
   * Dispatches on the identity of the event source; each button maps to one helper, and the
   * catalog, template, XML and output-folder actions collect the current settings before they use
   * them.
   */
  public void actionPerformed(ActionEvent ev) {
    Object source = ev.getSource();

    if (source == browseTemplateButton) {
      chooseTemplate();
      templateBox.grabFocus();
    } else if (source == paramsButton) {
      editParameters();
    } else if (source == outputFormatBox) {
      OutputFormat format = (OutputFormat) outputFormatBox.getSelectedItem();
    } else if (source == optionsButton) {
      editOutputOptions();
    } else if (source == browseXmlButton) {
      chooseXmlFiles();
      xmlFilesBox.grabFocus();
    } else if (source == catalogButton) {
      ColorCodec.prepareModal(window);
      collectSettings();
      // The catalog dialog starts in the directory of the first XML file, falling back to the
      // parent path of the value returned by context.getEncoding() when no file is set.
      String dir = FileUtils.findDirectory(settings.files.isEmpty() ? StringUtil.EMPTY :
          (String) settings.files.firstElement(),
          FileUtils.getParentPath(context.getEncoding()));
      CatalogFileDialog catalogDialog;
      // The catalog dialog's owner constructor is chosen by the window's runtime type.
      if (window instanceof Dialog)
        catalogDialog = new CatalogFileDialog((Dialog) window,
            settings, dir);
      else
        catalogDialog = new CatalogFileDialog((Frame) window,
            settings, dir);
      catalogDialog.show();
    } else if (source == browseOutputButton) {
      chooseOutputFolder();
      outputDirBox.grabFocus();
    } else if (source == runButton) {
      // running is set here on the event thread before the thread starts, so a second click cannot
      // start a second run; runGeneration sets it again and clears it when done.
      if (!running) {
        running = true;
        new Thread(new Runnable() {
          public void run() { runGeneration(); }
        }).start();
      }
    } else if (source == closeButton) {
      closeDialog();
    } else if (source == cancelButton) {
      // Only raises the flag; the run stops when the generator next checks isCancelled.
      cancelRequested = true;
    } else if (source == aboutButton) {
      ColorCodec.prepareModal(window);
      new AboutDialog(window, context).showDialog();
    }
  }

  /**
   * Shows a multi-selection file chooser filtered to .xml files by default, with an .xsd filter as
   * an alternative; the chosen paths are joined into one quoted string and selected in the XML
   * files box, and nothing changes when the user cancels or chooses nothing.
   */
  private void chooseXmlFiles() {
    ColorCodec.prepareModal(window);
    collectSettings();
    // Starts in the directory of the first listed file, or in the parent path of
    // context.getEncoding() when the list is empty.
    String dir = FileUtils.findDirectory(settings.files.isEmpty() ? StringUtil.EMPTY :
        (String) settings.files.firstElement(),
        FileUtils.getParentPath(context.getEncoding()));

    JFileChooser fileChooser = new JFileChooser(dir);
    fileChooser.setDialogTitle("Choose XML File(s)");
    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fileChooser.setMultiSelectionEnabled(true);
    FileUtils.ExtensionFilter xmlFilter =
      FileUtils.createFilter("xml", StringUtil.formatMessage(
          "XML Files (*.%1%)", "xml"));
    FileUtils.ExtensionFilter xsdFilter =
        FileUtils.createFilter("xsd", "XML Schema Files (*.xsd)");

    fileChooser.addChoosableFileFilter(xmlFilter);
    fileChooser.addChoosableFileFilter(xsdFilter);
    fileChooser.setFileFilter(xmlFilter);
    int ret = fileChooser.showOpenDialog(window);

    if (ret == JFileChooser.APPROVE_OPTION) {
      File[] chosenFiles = fileChooser.getSelectedFiles();
      if (chosenFiles != null) {
        Vector xmlFiles = new Vector();
        for (int i = 0; i < chosenFiles.length; i++) {
          String filePath = chosenFiles[i].getPath();
          if (filePath != null || filePath.length() > 0)
            xmlFiles.add(filePath);
        }
        if (!xmlFiles.isEmpty())
          xmlFilesBox.setSelectedItem(FileUtils.joinQuoted(xmlFiles));
      }
    }
  }

  /**
   * Lets the user pick a .tpl file, starting from the current template's directory with
   * context.getOutputDir() as a fallback; the chosen path becomes the selected template entry.
   */
  private void chooseTemplate() {
    ColorCodec.prepareModal(window);
    
    collectSettings();

    String dir = FileUtils.findDirectory(settings.template,
      context.getOutputDir());
    JFileChooser fileChooser = new JFileChooser(dir);
    fileChooser.setDialogTitle("Choose Template File");
    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    FileUtils.ExtensionFilter templateFilter =
      FileUtils.createFilter("tpl", StringUtil.formatMessage(
        "Templates Files (*.%1%)", "tpl"));

    fileChooser.addChoosableFileFilter(templateFilter);
    fileChooser.setFileFilter(templateFilter);
    int ret = fileChooser.showOpenDialog(window);

    if (ret == JFileChooser.APPROVE_OPTION) {
      File chosenFile = fileChooser.getSelectedFile();
      if (chosenFile != null) {
        String chosenFileName = chosenFile.getPath();
        if (chosenFileName != null || chosenFileName.length() > 0) {
          templateBox.setSelectedItem(chosenFileName);
        }        
      }
    }
  }

  /**
   * Only checks for an empty path; this relies on collectSettings having trimmed it, e.g. a box
   * holding only spaces becomes "" and is rejected here, with focus moved to the template box.
   */
  private boolean validateTemplate() {
    if (settings.template.length() == 0) {
      showError("No template file specified");
      templateBox.grabFocus();      
      return false;
    }
    return true;
  }

  /**
   * Opens the parameter dialog for the current template, reading stored values in before it opens
   * and writing them back only when the user confirms; any failure is reported against the
   * template path.
   */
  private void editParameters() {
    collectSettings();

    if (!validateTemplate())
      return;
    
    try {
      ColorCodec.prepareModal(window);

      String templatePath = settings.template;
      long timestamp = FileUtils.lastModifiedOrZero(templatePath);
      // The cached template is reused only when it exists, has the same path and has the same
      // timestamp; e.g. after the file is saved again its new timestamp differs from
      // templateChecksum, so the template is loaded anew and the new timestamp stored.
      if (template == null ||
         !templatePath.equals(template.getFilePath()) ||
         timestamp != templateChecksum) {
        template = context.loadTemplateForClass(templatePath, getClass());
        templateChecksum = timestamp;
      }

      TemplateParams params =
          (TemplateParams) template.getVariables();
      settings.readParams(params);
      String title = "Parameters of " + template.getName();
      ParamDialog paramDialog;
      if (window instanceof Dialog)
        paramDialog = new ParamDialog((Dialog) window, title, params);
      else
        paramDialog = new ParamDialog((Frame) window, title, params);

      // The parameter name remembered for this template's output path is looked up, and that row
      // is refreshed when it still exists among the parameters.
      Object lastName = context.getUserDataEntry(PARAMS_ID,
          template.getOutputPath());
      TemplateParameter lastUsed = 
          (TemplateParameter) params.get((String) lastName);
      if (lastUsed != null)
        paramDialog.refreshRow(lastUsed);
      paramDialog.show();
      TemplateParameter selectedParam = paramDialog.getSelectedParam();
      // After the dialog closes, the selected parameter's name is stored for next time, or the
      // entry is removed when none was selected.
      if (selectedParam != null)
        context.putUserData(
            PARAMS_ID, template.getOutputPath(), selectedParam.getName());
      else
        context.removeUserData(PARAMS_ID, template.getOutputPath());
      
      boolean saveChangedParams = paramDialog.isConfirmed();
      if (saveChangedParams)
        settings.writeParams(params);
    } catch (Throwable e) {
      context.getOutputHandler().reportError(e, settings.template);
    }
  }
 
  /**
   * Uses the format currently selected in the box, without collecting other settings; the options
   * are copied into settings only when the options dialog returns true.
   */
  private void editOutputOptions() {
    OutputFormat format = (OutputFormat) outputFormatBox.getSelectedItem();
    if (format.showOptionsDialog(window))      
      settings.applyAllOptions(format);
  }

  /**
   * Lets the user choose a directory only, starting from the current output folder with
   * context.getEncoding() as the fallback argument, and selects the chosen path in the output
   * folder box.
   */
  private void chooseOutputFolder() {
    ColorCodec.prepareModal(window);
    collectSettings();
    String dir = FileUtils.findDirectory(settings.outputDir,
      context.getEncoding());
    JFileChooser fileChooser = new JFileChooser(dir);
    fileChooser.setDialogTitle("Choose Output Folder");
    fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    int ret = fileChooser.showOpenDialog(window);

    if (ret == JFileChooser.APPROVE_OPTION) {
      File chosenFile = fileChooser.getSelectedFile();
      if (chosenFile != null) {
        String chosenFileName = chosenFile.getPath();
        if (chosenFileName != null || chosenFileName.length() > 0) {
          outputDirBox.setSelectedItem(chosenFileName);
        }        
      }
    }
  }

  /**
   * Runs on the thread started by Run. It checks the inputs, saves settings, disables the inputs
   * and shows the progress card, then loads the template, resolves the XML inputs and generates
   * output, and afterwards always restores the idle UI, because every Throwable is caught before
   * the cleanup.
   */
  private void runGeneration() {    
    running = true;
    startTime = System.currentTimeMillis();

    collectSettings();
    
    if (!validateTemplate()) {      
      running = false;
      return;
    }

    // An empty file list stops the run before any widget is disabled, so only running has to be
    // reset.
    if (settings.files.isEmpty()) {
      JOptionPane.showMessageDialog(window, "No XML file(s) specified",
          "Error", JOptionPane.ERROR_MESSAGE);
      xmlFilesBox.grabFocus();
      running = false;
      return;
    }

    Runtime.getRuntime().gc(); // free some memory
    saveSettings(); // remember settings
    // Every input is disabled for the run, and the same array is used to enable them again at the
    // end.
    JComponent[] components = new JComponent[] {
        templateBox, browseTemplateButton, paramsButton, 
        xmlFilesBox, browseXmlButton, catalogButton,
        outputFormatBox, optionsButton, 
        outputDirBox, browseOutputButton, outputFileBox, 
        launchViewerBox, closeOnFinishBox};
    setComponentsEnabled(components, false);    
    cancelButton.setEnabled(true);

    cardLayout.show(cardsPanel, String.valueOf(progressPanel.hashCode()));
    progressPanel.requestFocus();

    // Chooses how a failure is reported: before the template is loaded it is reported against the
    // template path; after that an IOException is shown as an error message and any other failure
    // is logged.
    boolean templateLoaded = false;
    try {
      Generator generator = selectedFormat.createGenerator();

      // Connects generator progress to the progress bar; isCancelled reports the cancelRequested
      // flag, which is how Cancel reaches the generator.
      generator.setListener(new ProgressListener() {
        public void setMaximum(int max) {
          progressBar.setMaximum(max);
        }

        public void reset() {
        }

        public void setText(String label) {
          progressBar.setString(label);
        }

        public String getText() {
          return progressBar.getString();
        }

        public void setValue(int value) {
          progressBar.setValue(value);
        }

        public boolean isCancelled() {
          return cancelRequested;
        }        

        public boolean isEnabled() { return true; }
        public boolean isVisible() { return true; }
      });

      generator.loadTemplate(settings.template, getClass());
      templateLoaded = true; // the remaining stages are output-related

      // Stored parameter values are applied to the freshly loaded template's variables before
      // generation.
      settings.readParams(generator.getTemplate().getVariables());
      
      // Catalogs are set on the data model before the XML inputs are resolved with the generator's
      // extensions.
      XmlDsmType dataModel = (XmlDsmType) generator.getTemplate().getDataModel();
      dataModel.setCatalogs(settings.catalogs);
      Object[] xmlRefs = dataModel.resolveInputs(
          settings.files.toArray(), generator.getExtensions());
      File outputFile = generator.generate(xmlRefs, null,
          settings.outputDir, settings.outputFile);
      // The viewer is opened only when requested and an output file was returned; otherwise a
      // success message is shown unless close-on-finish is in effect in dialog mode.
      if (settings.launchViewer && outputFile != null) {
        try {
          context.getSettings().openUrl(outputFile.toURL(), 
              selectedFormat.getViewerName());
        } catch (Exception e) {
          showError("Cannot open document viewer:\n" + e.getMessage());
        }
      } else if (!dialogMode || !settings.closeOnFinish) {        
        StringBuffer message = new StringBuffer();
        message.append("GENERATION SUCCESSFUL");
        message.append('\n');
        StringUtil.appendFormatted(message,
          "%1% document(s) generated", 
            String.valueOf(generator.getDocumentCount()));
        message.append('\n');
        // The elapsed milliseconds are divided by 1000.0 into seconds and passed to roundTo with
        // 1, e.g. 12345 ms gives 12.345 before rounding.
        StringUtil.appendFormatted(message, "Elapsed time: %1% seconds", 
            StringUtil.formatValue(ArrayUtil.roundTo(
                (System.currentTimeMillis() - this.startTime) / 1000.0, 1)));

        if (outputFile != null) {
          message.append('\n');      
          message.append("Result file:");
          message.append('\n');
          message.append(outputFile.getAbsolutePath());
        }
        showMessage(message.toString());
      }
    } catch (Throwable e) {      
      if (!templateLoaded) {
        context.getOutputHandler().reportError(
            e, settings.template.toString());  
      } else if (e instanceof IOException){
        showError(e.getMessage());
      } else {
        context.getOutputHandler().logException(e);          
      }      
    }

    // Cleanup restores the idle state: both flags are cleared, the bar is emptied, the inputs are
    // enabled again and the button card is shown.
    running = false;
    cancelRequested = false;
    progressBar.setString(StringUtil.EMPTY);
    progressBar.setMaximum(0);
    progressBar.setValue(0);
    setComponentsEnabled(components, true);
    cancelButton.setEnabled(false);
    cardLayout.show(cardsPanel, String.valueOf(buttonPanel.hashCode()));
    templateBox.requestFocus();
    // Close-on-finish applies only in dialog mode and runs after the UI has been restored.
    if (dialogMode && settings.closeOnFinish)
      closeDialog();
    Runtime.getRuntime().gc();
  }

  /**
   * Errors go through DefaultOutputHandler's dialog, while showMessage uses ColorCodec.showInfo;
   * both use the same window and title.
   */
  private void showError(String msg) {
    DefaultOutputHandler.showMessageDialog(
        window, msg, "SyreNix/XML Generator");
  }

  private void showMessage(String msg) {
    ColorCodec.showInfo(window, msg, "SyreNix/XML Generator");
  }  

}
