/*
 * Swing window for the Javadoc doclet that lets the user pick a template, output format, output
 * folder and file name pattern, then generates documents from the RootDoc it was given. The
 * constructor builds a settings panel above a CardLayout area that swaps between the
 * Run/Exit/About buttons and a progress bar with Cancel. Actions that need the current input first
 * copy the combo and checkbox values into the shared Doclet.options object through
 * saveFieldsToSettings, and settings are persisted on each run and on close. Run starts a
 * background thread that drives the generator, reports progress through the bar and polls a
 * volatile cancel flag, while closing disposes the frame and calls notifyAll on it to wake any
 * thread waiting on its monitor.
 */
package com.syrenix.javadoc;

import com.syrenix.api.template.TemplateValues;
import com.syrenix.ui.AboutDialog;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.ButtonFactory;
import com.syrenix.ui.ErrorReporter;
import com.syrenix.ui.FileUtils;
import com.syrenix.engine.PaddedGridLayout;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.TemplateEngine;
import com.syrenix.ui.UiUtils;
import com.syrenix.api.MessageDisplay;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.generator.ProgressIndicator;
import com.syrenix.api.template.Template;
import com.sun.javadoc.RootDoc;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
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
 * Doclet's main window.
 */
public class DocletFrame extends JFrame implements ActionListener, DocletConstants
{
	/**
	 * Supplies the message display, output formats, generator properties, template loading and the
	 * viewer used after generation.
	 */
	private TemplateEngine context;
	/**
	 * Javadoc root passed to settings.getGeneratorArgs to build the DSM for both the parameters
	 * dialog and generation.
	 */
	private RootDoc rootDoc;

	private JPanel settingsPanel;
	private JPanel buttonPanel;
	private JPanel progressPanel;
	/**
	 * Switches cardPanel between buttonPanel and progressPanel; cards are keyed by each panel's
	 * hashCode as a string, so the same expression must be used when adding and when showing a
	 * card.
	 */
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

	private JButton aboutButton, runButton, exitButton;
	
	private JProgressBar progressBar;
	private JButton cancelButton;

	/**
	 * True from the moment Run is clicked until runGeneration finishes; it blocks a second run and
	 * makes the window's close button do nothing meanwhile.
	 */
	private boolean generating = false;
	/**
	 * Set by the Cancel button on the event thread and read by the worker thread through
	 * isCancelled, hence volatile; reset to false after each run.
	 */
	private volatile boolean cancelRequested = false;
	/**
	 * Millisecond timestamp taken at the start of runGeneration for the elapsed time in the
	 * success message.
	 */
	private long startTime;

	/**
	 * The shared Doclet.options object; saveFieldsToSettings writes into it and saveSettings
	 * persists it.
	 */
	private OptionParser settings;
	/**
	 * Format used by runGeneration; refreshed from formatBox on each selection event and again in
	 * saveFieldsToSettings.
	 */
	private OutputFormat selectedFormat;
	/**
	 * Cached template for the parameters dialog, reloaded only when the path or the file's
	 * modification stamp changes.
	 */
	private Template currentTemplate = null;
	/**
	 * Last-modified value of the template file when currentTemplate was loaded; compared with a
	 * fresh value to detect edits.
	 */
	private long templateStamp = 0L;
	

	/**
	 * Builds and lays out all panels, then sizes and centers the window; the create methods must
	 * run before the font and size tweaks below because they create the controls those tweaks
	 * touch.
	 */
	public DocletFrame(TemplateEngine context, RootDoc rootDoc)
	{
		this.context = context;
		this.rootDoc = rootDoc;
		settings = Doclet.options;
		
		MessageDisplay msg = context.getMessageDisplay();
		msg.setVerbose(true);
		msg.showInfo("SyreNix Doclet");
		msg.setParent(this);
		
		UiUtils.applyDarkGrayLabelColors();
		
		setTitle("SyreNix Doclet");
		// Closing goes through the listener instead, so a close attempt during generation is
		// ignored and a normal close saves settings first.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	 	addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if(!generating) closeWindow();
			}
		});
		// Keeps the window from being resized below its minimum height by snapping the height
		// back; the width is left as the user set it.
		addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent e)
			{
				Dimension size = getSize();
				int minHeight = getMinimumSize().height;
				if(size.height < minHeight)
					setSize(size.width, minHeight);
			}
		});
		settingsPanel = createSettingsPanel();
		buttonPanel = createButtonPanel();
		progressPanel = createProgressPanel();

		Container content = getContentPane();
		content.setLayout(new PaddedGridLayout(5,4));
		
		JPanel panel = new JPanel(new BorderLayout(0,1));
		content.add(panel);
		panel.add(settingsPanel, BorderLayout.CENTER);
		// The south area holds both cards; buttonPanel is shown first, and runGeneration flips to
		// progressPanel and back.
		panel.add(cardPanel = new JPanel(), BorderLayout.SOUTH);
		cardPanel.setLayout(cardLayout = new CardLayout());
		cardPanel.add(buttonPanel, String.valueOf(buttonPanel.hashCode()));
		cardPanel.add(progressPanel, String.valueOf(progressPanel.hashCode()));
		cardLayout.show(cardPanel, String.valueOf(buttonPanel.hashCode()));

		// Params and Options use a font one point smaller than the default button font, e.g. size
		// 12 becomes 11.
		Font font = paramsButton.getFont();
		font = font.deriveFont((float)(font.getSize()-1));
		paramsButton.setFont(font);
		optionsButton.setFont(font);
		
		// Run, Exit and About get one common width, and the input controls one common height of at
		// least 24 pixels.
		UiUtils.equalizeWidths(aboutButton, runButton, exitButton);
        UiUtils.equalizeHeightsWithMin(new JComponent[] {
        	templateBox, browseTemplateButton, paramsButton,
	        formatBox, optionsButton,
	        outputDirBox, browseOutputButton,
	        outputFileBox,
	        progressBar,
	        cancelButton
        },24);
        
        // Shrinks the progress bar's preferred and minimum height by 2 pixels after the
        // equalization above, e.g. 24 becomes 22.
        Dimension size = progressBar.getPreferredSize();
        size = new Dimension(size.width, size.height-2);
        progressBar.setPreferredSize(size);
        progressBar.setMinimumSize(size);

		// Enter triggers Run from anywhere in the window.
		getRootPane().setDefaultButton(runButton);
		
		pack();
        // pack gives the natural size, which the 580-pixel strut in the settings panel makes wide;
        // the width is then capped at 700 while the packed height is kept.
        if(getWidth() > 700) setSize(700, getHeight());
		UiUtils.centerWindow(this);
	}
		
	/**
	 * Reads the bundled template.list resource and splits it on newlines into trimmed entries;
	 * returns null when reading fails, which the caller treats like an empty list.
	 */
	private String[] loadTemplateList()
	{
		String[] list = null;
		InputStream in = null;
		try
		{
			in = FileUtils.openResource(getClass(), "/com/syrenix/javadoc/template.list");
			String s = FileUtils.readText(in);
			list = StringUtils.splitTrimmedToArray(s, '\n');
		}
		catch(IOException e){ /* ignore */ }
		finally
		{
			// Closing in finally releases the stream whether reading succeeded or threw; errors
			// from close are dropped.
			try
			{
				if(in != null) in.close();
			}
			catch(IOException e2){ /* ignore */ }
		}
		return list;
	}
		
	/**
	 * Creates every settings control, seeds each from settings and its stored history values, and
	 * arranges them in a GridBagLayout whose rows each end with a REMAINDER cell.
	 */
	private JPanel createSettingsPanel()
	{
		ButtonFactory btn_factory = context.getGeneratorProperties();
	
        // Template name -->
        Vector tmp = settings.config.getValues("template");
        // Bundled template names are appended to the stored history, skipping names already
        // present, e.g. history [a.tpl] and list [a.tpl, b.tpl] give [a.tpl, b.tpl].
        String[] templateList = loadTemplateList();
		if(templateList != null && templateList.length > 0)
        {
        	for(int i = 0; i < templateList.length; i++)
            {
        		String fn = templateList[i];
                if(!tmp.contains(fn))
 	               tmp.add(fn);
            }
    		// With no template path yet, the first bundled template becomes the value shown in the
    		// editable combo.
    		if(StringUtils.isBlank(settings.templatePath)) 
    			settings.templatePath = templateList[0];
        }
        templateBox = new JComboBox(tmp);
		UiUtils.makeEditableCombo(templateBox, settings.templatePath);
        UiUtils.installComboKeys(templateBox);
        
        browseTemplateButton = btn_factory.createBrowseButton();
        browseTemplateButton.setToolTipText("Choose Template");
        browseTemplateButton.addActionListener(this);
        
		paramsButton = new JButton("Params...");
		paramsButton.setMnemonic('p');
		paramsButton.setMargin(new Insets(0, 4, 0, 2));
		paramsButton.setToolTipText("Template Parameters");
		paramsButton.addActionListener(this);
		// <-- template name
		
        // Output format -->
		optionsButton = new JButton("Options...");
		optionsButton.setMnemonic('o');
		optionsButton.setMargin(new Insets(0, 4, 0, 2));
		optionsButton.setToolTipText("Output Options");
		optionsButton.addActionListener(this);

        formatBox = new JComboBox();
        int selIndex = 0;
        String[] formatNames = context.getFormatNames();
        // Each format gets its stored output options before being added, and the index of the one
        // named settings.formatName is remembered; if none matches, index 0 is selected.
        for(int i = 0; i < formatNames.length; i++)
        {
        	String name = formatNames[i];
        	OutputFormat format = context.getOutputFormat(name);
        	settings.applyOutputOptions(format);
        	formatBox.addItem(format);
        	if(name.equals(settings.formatName))
        		selIndex = i;
        }
        // The listener is registered before the selection is set, so the selection can reach
        // actionPerformed and update selectedFormat.
        formatBox.addActionListener(this);
        formatBox.setSelectedIndex(selIndex);
        UiUtils.installComboKeys(formatBox);
        // <-- output format
        
		// Settings: Output folder -->
        outputDirBox = new JComboBox(settings.config.getValues("output.dir"));
		UiUtils.makeEditableCombo(outputDirBox, settings.outputDir);
        UiUtils.installComboKeys(outputDirBox);

		browseOutputButton = btn_factory.createBrowseButton();
		browseOutputButton.setToolTipText("Choose Output Folder");
		browseOutputButton.addActionListener(this);
		// <-- output folder
		
		// Output file name pattern -->
        outputFileBox = new JComboBox(settings.config.getValues("output.file"));
		UiUtils.makeEditableCombo(outputFileBox, settings.outputFile);
        UiUtils.installComboKeys(outputFileBox);
        
        launchViewerBox = new JCheckBox("Launch Viewer");
        launchViewerBox.setMargin(new Insets(0,0,0,0));
        launchViewerBox.setSelected(settings.launchViewer);
        JPanel viewerPanel = new JPanel();
        // launchViewerBox sits at the left of its own panel with weighted glue after it, so the
        // checkbox keeps its natural width instead of stretching.
        GridBagLayout gbl = new GridBagLayout();
        viewerPanel.setLayout(gbl);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0;
        gbc.gridwidth = 1;
        gbl.setConstraints(launchViewerBox, gbc);
        viewerPanel.add(launchViewerBox);
        Component glue = Box.createHorizontalGlue(); // glue
        gbc.weightx = 1;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbl.setConstraints(glue, gbc);
        viewerPanel.add(glue);
		
		//  Put all together -->
		JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"Settings"));
        GridBagLayout layout = new GridBagLayout();
        panel.setLayout(layout);
        
        // Each row puts a label at weight 0, the main combo at weight 1 to absorb extra width,
        // then a button or glue, with the last cell set to REMAINDER to end the row.
        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0,2,2,2);
        gbc.gridwidth = 1;
        
        JLabel lbl = new JLabel("Template: ", SwingConstants.LEFT);
        layout.setConstraints(lbl, gbc);
        panel.add(lbl);
        
        gbc.weightx = 1;
        gbc.gridwidth = 1;
        layout.setConstraints(templateBox, gbc);
		panel.add(templateBox);

		gbc.weightx = 0;
		layout.setConstraints(browseTemplateButton, gbc);
		panel.add(browseTemplateButton);
		
		gbc.weightx = 0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		layout.setConstraints(paramsButton, gbc);
		panel.add(paramsButton);
				
		gbc.insets = new Insets(2,2,2,2);

		gbc.gridwidth = 1;
		gbc.weightx = 0;
		lbl = new JLabel("Output format: ", SwingConstants.LEFT);
        layout.setConstraints(lbl, gbc);
        panel.add(lbl);

		gbc.weightx = 1;
		layout.setConstraints(formatBox, gbc);
		panel.add(formatBox);
				
		// Empty glue fills the browse-button column in this row so Options lines up under Params.
		glue = Box.createHorizontalGlue();
		gbc.weightx = 0;
		layout.setConstraints(glue, gbc);
		panel.add(glue);
		
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		layout.setConstraints(optionsButton, gbc);
		panel.add(optionsButton);

		gbc.gridwidth = 1;
		gbc.weightx = 0;
		lbl = new JLabel("Output folder: ", SwingConstants.LEFT);
        layout.setConstraints(lbl, gbc);
        panel.add(lbl);

		gbc.weightx = 1;
		layout.setConstraints(outputDirBox, gbc);
		panel.add(outputDirBox);
		
		gbc.weightx = 0;
		layout.setConstraints(browseOutputButton, gbc);
		panel.add(browseOutputButton);
		
		glue = Box.createHorizontalGlue();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		layout.setConstraints(glue, gbc);
		panel.add(glue);
		
		gbc.gridwidth = 1;
		gbc.weightx = 0;
		lbl = new JLabel("Output file: ", SwingConstants.LEFT);
        layout.setConstraints(lbl, gbc);
        panel.add(lbl);

		gbc.weightx = 1;
		layout.setConstraints(outputFileBox, gbc);
		panel.add(outputFileBox);
		
		glue = Box.createHorizontalGlue(); // glue
		gbc.weightx = 0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		layout.setConstraints(glue, gbc);
		panel.add(glue);
		
		// The viewer row keeps the REMAINDER width still set in gbc, so it spans the whole row,
		// with a larger top inset to set it apart.
		gbc.insets = new Insets(4,2,0,2);
		gbc.weightx = 1;
		layout.setConstraints(viewerPanel, gbc);
        panel.add(viewerPanel);
		
		// A 580-pixel horizontal strut in its own row sets the panel's minimum width and, with
		// weighty 1, takes any extra vertical space.
		Component strut = Box.createHorizontalStrut(580);
		gbc.weighty = 1;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		layout.setConstraints(strut, gbc);
		panel.add(strut);

		// Flushes messages collected while the formats and their options were set up.
		context.flushMessages();
		return panel;
	}

	/**
	 * Creates Run, Exit and About, all routed to actionPerformed, centered in one FlowLayout row.
	 */
	private JPanel createButtonPanel()
	{
		runButton = new JButton("Run");
		runButton.setMnemonic('r');
		runButton.addActionListener(this);
		exitButton = new JButton("Exit");
		exitButton.setMnemonic('x');
		exitButton.addActionListener(this);
		aboutButton = new JButton("About...");
		aboutButton.setMargin(new Insets(2, 16, 2, 13));
		aboutButton.addActionListener(this);
		
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		panel.add(runButton);
		panel.add(exitButton);
		panel.add(aboutButton);
		
		return panel;
	}
	
	/**
	 * The bar fills the center with its text painted on, and Cancel sits at the right, disabled
	 * until runGeneration enables it.
	 */
	private JPanel createProgressPanel()
	{
		progressBar = UiUtils.createProgressBar();
		progressBar.setStringPainted(true);
		progressBar.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createEmptyBorder(1,0,1,0), progressBar.getBorder()));
		cancelButton = new JButton("Cancel");
		cancelButton.setMargin(new Insets(1, 6, 1, 6));
		cancelButton.setEnabled(false);
		cancelButton.addActionListener(this);
		
		JPanel panel = new JPanel(new BorderLayout(5,0));
		panel.setBorder(UiUtils.createCompositeBorder(
			BorderFactory.createEmptyBorder(1, 2, 2, 2),
			BorderFactory.createEtchedBorder(),
			BorderFactory.createEmptyBorder(4, 4, 4, 4)
		));
		panel.add(progressBar, BorderLayout.CENTER);
		panel.add(cancelButton, BorderLayout.EAST);
		
		return panel;
	}
	
	/**
	 * Used to lock the inputs during a run and unlock the same set afterwards.
	 */
	private void setComponentsEnabled(JComponent[] items, boolean enabled)
	{
		for(int i=0; i<items.length; i++) items[i].setEnabled(enabled);
	}
	
	/**
	 * Copies the trimmed text of each combo, the checkbox and the chosen format into settings;
	 * callers run it before reading settings so edits typed into the combos are picked up.
	 */
	private void saveFieldsToSettings()
	{
        /* Set fields in Settings */
		settings.templatePath = UiUtils.getComboText(templateBox).trim();
		
		String s = UiUtils.getComboText(outputDirBox).trim();
		// A blank output folder falls back to context.getEncoding(), which is also written back
		// into the combo so the field and settings agree.
		if(s.length() == 0)
		{
			s = context.getEncoding();
			outputDirBox.setSelectedItem(s);
		}
		settings.outputDir = s;

		settings.outputFile = UiUtils.getComboText(outputFileBox).trim();
		settings.launchViewer = launchViewerBox.isSelected();
		
		// formatBox holds only OutputFormat items, so the cast holds; the name is stored so the
		// same format is preselected next time.
		selectedFormat = (OutputFormat)formatBox.getSelectedItem();
		settings.formatName = selectedFormat.getName();
	}
	
	/**
	 * Persists settings; called on close and before each run.
	 */
	private void applySettings()
	{
		settings.saveSettings();
	}
	
	/**
	 * Saves and persists the current fields, disposes the frame, then wakes threads waiting on
	 * this frame's monitor so they can continue after the window is gone.
	 */
	private void closeWindow()
	{
		exitButton.grabFocus();
		
		saveFieldsToSettings();
		applySettings();

		dispose();
		synchronized(this){ notifyAll(); }
	}

	/***-------------------------------------------
	 *  ActionListener implementation
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Every control in the frame reports here; each branch matches one source and returns, so
		// one branch runs per event.
		Object source = e.getSource();

		// After the chooser closes, focus returns to the field it updated.
		if(source == browseTemplateButton)	{
			browseTemplate();
			templateBox.grabFocus();
			return;
		}
		if(source == paramsButton) { showTemplateParams(); return; }
		if(source == formatBox) {
			selectedFormat = (OutputFormat)formatBox.getSelectedItem();
			return;
		}
		if(source == optionsButton) { showOutputOptions(); return; }
		if(source == browseOutputButton)	{
			browseOutputFolder();
			outputDirBox.grabFocus();
			return;
		}

		// The generating check drops repeated clicks; the flag is set here on the event thread
		// before the worker starts, so a quick second click cannot start a second thread.
		if(source == runButton)	{
			if(generating) return;
			generating = true;
  			Thread thread = new Thread(new Runnable()
	        {
	            public void run() { runGeneration(); }
	        });
  			thread.start();
			return;
		}
		if(source == exitButton) { closeWindow(); return; }
		// Only sets the flag; the generator notices it through the ProgressIndicator's
		// isCancelled.
		if(source == cancelButton) { cancelRequested = true; return; }
		
		if(source == aboutButton) {
			// The wait cursor is set before the About dialog is built and shown.
			UiUtils.setWaitCursor(this);
			new AboutDialog(this, context).show();
		}
	}
	
	/**
	 * Opens a file chooser filtered to .tpl files, starting in a folder found from the current
	 * template path and context.getOutputDir(), and puts the chosen path into templateBox;
	 * settings take it on the next save.
	 */
	private void browseTemplate()
	{
        // The wait cursor covers only building the chooser and is cleared before the modal dialog
        // opens.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        saveFieldsToSettings(); // for the current template name
		String startDir = FileUtils.findDir(settings.templatePath, context.getOutputDir());
		
		JFileChooser chooser = new JFileChooser(startDir);
		chooser.setDialogTitle("Choose Template File");
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY );
			
		FileUtils.ExtensionFilter filter = FileUtils.createExtensionFilter("tpl",
			StringUtils.format("Template Files (*.%1%)", "tpl"));
		chooser.addChoosableFileFilter(filter);
		chooser.setFileFilter(filter);
		
        this.setCursor(null);

		int result = chooser.showOpenDialog(this);
		if(result == JFileChooser.APPROVE_OPTION)
		{
			File file = chooser.getSelectedFile();
			if(file != null)
			{
				String fname = file.getPath();
				// Only a non-empty path replaces the combo text; cancelling leaves it unchanged.
				if(fname != null && fname.length() > 0)
					templateBox.setSelectedItem(fname);
			}
		}
	}
	
	/**
	 * Reads settings.templatePath, so saveFieldsToSettings must run first; an empty path shows an
	 * error, focuses the template field and returns false.
	 */
	private boolean validateTemplate()
	{
		if(settings.templatePath.length() == 0)
		{
			showError("No template file specified");
			templateBox.grabFocus();
			return false;
		}
		return true;
	}
	
	/**
	 * Loads the selected template or reuses the cached one, builds a DSM from the RootDoc
	 * arguments and shows the template's parameter dialog; values go back into settings only when
	 * the dialog returns true.
	 */
	private void showTemplateParams()
	{
		saveFieldsToSettings();
		if(!validateTemplate()) return;

		try
		{
			UiUtils.setWaitCursor(this);
			
			// reload the template when another file was chosen or the file has changed
			String templateName = settings.templatePath;
			// The stamp is read before the check, so if the same path's stamp moves from 1000 to
			// 2000 the template reloads and 2000 is kept.
			long stamp = FileUtils.lastModifiedOf(templateName);
			if(currentTemplate == null || !templateName.equals(currentTemplate.getPath())
				|| stamp != templateStamp)
			{
				currentTemplate = context.loadTemplateForClass(templateName, getClass());
				templateStamp = stamp;
			}
			
			TemplateValues values = currentTemplate.getValues();
			// Stored parameter values are loaded into the template's values first, so the dialog
			// opens with the previous choices.
			settings.loadTemplateParams(values);
			
			DSM rootDocNode = currentTemplate.getDsmType()
				.create(settings.getGeneratorArgs(rootDoc), null);

			if(values.showDialog(this, "Parameters of "+currentTemplate.getTitle(), rootDocNode))
				settings.saveTemplateParams(values);
				
			// The DSM serves only the dialog and is disposed right after it.
			rootDocNode.dispose();
		}
		catch(Throwable e)
		{
			// Any error from loading or the dialog is logged against the template path instead of
			// propagating to the event thread.
			context.getMessageDisplay().logThrowable(e, settings.templatePath);
		}
	}
	
	/**
	 * Calls isSupportedBy(this) on the selected format and saves its options to settings when that
	 * returns true.
	 */
	private void showOutputOptions()
	{
		OutputFormat format = (OutputFormat)formatBox.getSelectedItem();
		if(format.isSupportedBy(this))
			settings.saveFormatOptions(format);
	}
	
	/**
	 * Same pattern as browseTemplate for directories: the start folder comes from findDir with
	 * settings.outputDir and context.getEncoding(), and an approved non-empty path replaces the
	 * folder text.
	 */
	private void browseOutputFolder()
	{
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        saveFieldsToSettings(); // for the current output dir
        String startDir = FileUtils.findDir(settings.outputDir, context.getEncoding());
		JFileChooser chooser = new JFileChooser(startDir);
		chooser.setDialogTitle("Choose Output Folder");
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		this.setCursor(null);
		
		int result = chooser.showOpenDialog(this);
		if(result == JFileChooser.APPROVE_OPTION)
		{
			File file = chooser.getSelectedFile();
			if(file != null)
			{
				String fname = file.getPath();
				if(fname != null && fname.length() > 0)
					outputDirBox.setSelectedItem(fname);
			}
		}
	}
	
	/**
	 * Runs on the worker thread started by Run: saves and validates the fields, persists settings,
	 * locks the inputs and shows the progress card, generates, then opens the viewer or shows a
	 * summary, and finally restores the idle state whatever happened.
	 */
	private void runGeneration()
	{
		generating = true;
		startTime = System.currentTimeMillis();
		
		saveFieldsToSettings();
		// A missing template clears generating and returns before any control is disabled, so
		// nothing needs restoring.
		if(!validateTemplate()) { generating = false; return; }
		applySettings();
		
		// Everything the user could change during a run; the same array re-enables them at the
		// end.
		JComponent[] disabledItems = {
			templateBox, browseTemplateButton, paramsButton, formatBox, optionsButton,
			outputDirBox, browseOutputButton, outputFileBox,
			launchViewerBox,
		};
		setComponentsEnabled(disabledItems, false);
		cancelButton.setEnabled(true);
		cardLayout.show(cardPanel, String.valueOf(progressPanel.hashCode()));
		progressPanel.requestFocus();
		
		boolean outputCreated = false;	
		try
		{
			Generator generator = selectedFormat.createGenerator();
			// Bridges generator progress to the bar: the total sets the maximum, each report sets
			// the value, messages become the bar text, and cancellation reads cancelRequested.
			generator.setProgressIndicator(new ProgressIndicator()
			{
				public void setTotal(int items) { progressBar.setMaximum(items); }
				public void reset() {}
				public void setMessage(String text) { progressBar.setString(text); }
				public String getMessage() { return progressBar.getString(); }
				public void reportProgress(int actual) { progressBar.setValue(actual); }
				public boolean isCancelled() { return cancelRequested; }
				public boolean isCancellable() { return true; }
				public boolean isIndeterminate() { return true; }
			});
			
			// The generator loads the template named by settings.templatePath relative to this
			// class; outputCreated turns true only after this succeeds, which the catch uses to
			// tell template errors from output errors.
			generator.generateFromResource(settings.templatePath, getClass());
			outputCreated = true;
			
			Template template = generator.getTemplate();
			// Parameters saved earlier through the dialog are applied to the template used for
			// this run.
			settings.loadTemplateParams(template.getValues());
	
			String plugin_out_path_attr = null;
			// Only HTML output with a template whose getVersion() is 0 gets "doc-files" as the
			// plugin output path argument; all other cases pass null.
			if("HTML".equals(selectedFormat.getName())
				&& template.getVersion() == 0)
			{
				plugin_out_path_attr = "doc-files";
			}
			
			DSM dsm = template.getDsmType()
				.create(settings.getGeneratorArgs(rootDoc), null);
			
			// Writes output under settings.outputDir using the file name pattern; a null result
			// skips both the viewer and the result path.
			File file = generator.generate(dsm, null,
				settings.outputDir, settings.outputFile,
				plugin_out_path_attr, settings.sourcePath);
	
			// With Launch Viewer on and a file produced, the file's URL and the format's extension
			// go to the formatter; a viewer failure is shown as an error but the run still counts
			// as done.
			if(settings.launchViewer && file != null)
			{
				try
				{
					context.getFormatter().process(file.toURL(), selectedFormat.getFileExtension());
				}
				catch(Exception e)
				{
					showError("Cannot launch document viewer:\n"+e.getMessage());
				}
			}
			else
			{
				// Summary of heading, document count, elapsed seconds and, when a file exists, its
				// absolute path, each on its own line.
				StringBuffer msg_buf = new StringBuffer();
	
				msg_buf.append("GENERATION SUCCESSFUL");
				msg_buf.append('\n');
				StringUtils.substitutePlaceholder(msg_buf,
					"%1% document(s) generated",
					String.valueOf(generator.getOutputCount())
				);
				msg_buf.append('\n');
				// Elapsed time is the milliseconds since startTime divided by 1000.0, e.g. 12345
				// ms gives 12.345, then passed through roundTo with 1 before formatting.
				StringUtils.substitutePlaceholder(msg_buf,
					"Elapsed time: %1% seconds",
					StringUtils.doubleToString(ArrayUtil.roundTo((System.currentTimeMillis()-startTime)/1000.0, 1))
				);

				if(file != null)
				{
					msg_buf.append('\n');
					msg_buf.append("Result file:");
					msg_buf.append('\n');
					msg_buf.append(file.getAbsolutePath());
				}
				
				showInfo(msg_buf.toString());
			}

		}
		catch(Throwable e)
		{
			// Errors before outputCreated are logged against the template path; afterwards an
			// IOException is shown as a plain error dialog and anything else goes to
			// reportThrowable.
			if(!outputCreated) // configuration/template processing stage
				context.getMessageDisplay().logThrowable(e, settings.templatePath.toString());
			else if(e instanceof IOException) // output
				showError(e.getMessage());
			else // others
				context.getMessageDisplay().reportThrowable(e);
		}
		
		// Reached after success or any caught error: flags cleared, bar emptied, inputs
		// re-enabled, Cancel disabled and the button card shown again.
		generating = false;
		cancelRequested = false;
		progressBar.setString(StringUtils.EMPTY);
		progressBar.setMaximum(0);
		progressBar.setValue(0);
		setComponentsEnabled(disabledItems, true);
		cancelButton.setEnabled(false);
		cardLayout.show(cardPanel, String.valueOf(buttonPanel.hashCode()));
		templateBox.requestFocus();
		
        // Requests a collection once this run's generator and DSM are no longer referenced.
        Runtime.getRuntime().gc();
	}
	
	/**
	 * Modal error dialog parented to this frame and titled with the window title.
	 */
	private void showError(String s)
	{
		ErrorReporter.showMessageDialog(this, s, "SyreNix Doclet");
	}
	
	/**
	 * Info dialog used for the generation summary, parented and titled like showError.
	 */
	private void showInfo(String s)
	{
		UiUtils.showInfoDialog(this, s, "SyreNix Doclet");
	}
}
