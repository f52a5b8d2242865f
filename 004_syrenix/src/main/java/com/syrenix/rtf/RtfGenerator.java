/*
 * Defines the RTF output format: it declares the user options, copies their values into package
 * fields, and creates the RTF generators and element writers that read those fields. createWriter
 * builds the option form and finishOutput reads it back by the same keys. configure and
 * onBeforeWrite keep the enabled state of the table options consistent. The static helpers escape
 * text into RTF, and an ESC character lets a caller pass the next character through unchanged.
 */
package com.syrenix.rtf;

import com.syrenix.api.SyreNixEngine;
import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.RtfOutputFormat;
import com.syrenix.ui.StringUtils;
import com.syrenix.inspector.ParamRow;
import com.syrenix.inspector.PropertyEvent;
import com.syrenix.inspector.PropertyTable;
import com.syrenix.option.settings.Attribute;
import com.syrenix.option.settings.Form;
import com.syrenix.option.settings.Option;
import com.syrenix.settings.ConfigEntry;
import com.syrenix.render.AbstractElementGenerator;
import com.syrenix.render.AbstractGenerator;
import com.syrenix.render.BaseOutputFormat;
import com.syrenix.render.ConditionalNode;
import com.syrenix.render.ExpressionAction;
import com.syrenix.render.GenerationSession;
import com.syrenix.render.GroupLayoutNode;

public final class RtfGenerator extends BaseOutputFormat implements RtfOutputFormat
{
    /**
     * Group prefixes registered with the form at the end of createWriter; each option key added
     * there starts with one of them.
     */
    private static final String[] OPTION_GROUPS = {
        "rtf.styles", "rtf.text", "rtf.hypertext", "rtf.tables", "rtf.images", "rtf.misc"
    };

    public RtfGenerator(SyreNixEngine eng)
    {
        // Base-class flags set before any option is read; finishOutput later overwrites
        // renderEmbeddedHtml from its option.
        super(eng);
        this.stockSectionsLoaded = true;        
        this.paginated = true;   
        this.finished = true;    
        this.renderEmbeddedHtml = true;
        this.pageCount = 3;
        this.useEncoding = true;
    }
    
    public String getName() { 
        return "RTF"; 
    }
    
    public String getFileExtension() { 
        return "application/rtf"; 
    }

    /**
     * The MIME type, the same string getFileExtension gives.
     */
    public String getMimeType() {
        return getFileExtension();
    }
    
    public boolean supportsPagination() { 
        return true; 
    }

    public boolean isBinary() {
        return bookmarks;
    }
    
    protected Form createWriter()
    {
        Form form = new Form();
        
        // styles
        form.addItem(new Option("rtf.styles.include.parStyles", 5, Option.VALUE_TRUE));
        form.addItem(new Option("rtf.styles.include.charStyles", 5, Option.VALUE_TRUE));
        // The template path option is flagged 8192 and given a file filter that offers only .dot
        // files.
        Option attachedTemplate = new Option("rtf.styles.attachedTemplate", 9);
        attachedTemplate.setFlag(8192, true);
        attachedTemplate.applyOption(new Attribute(5, new ConfigEntry[] {
                new ConfigEntry("file_filter_exts", "dot"),
                new ConfigEntry("file_filter_description", "Document Templates (*.dot)")                                                                          
        }));
        form.addItem(attachedTemplate);
        
        // text
        form.addItem(new Option("rtf.text.renderEmbeddedHTML", 5, Option.VALUE_TRUE));        
        form.addItem(new Option("rtf.text.renderLineBreaks", 5));
                
        // hyperlinks
        form.addItem(new Option("rtf.hypertext.hlinks", 5, Option.VALUE_TRUE));
        form.addItem(new Option("rtf.hypertext.bookmarks", 5, Option.VALUE_TRUE));
        // The prefix is free text; finishOutput passes it through toBookmarkName, so any
        // characters may be typed here.
        form.addItem(new Option("rtf.hypertext.bookmarks.prefix", 1, 
                new Attribute(393216)));
        
        // tables
        form.addItem(new Option("rtf.tables.allowAutoFit", 5, Option.VALUE_TRUE));
        // Set true after construction, then marked enabled with display type 0 and state 1;
        // applyTableOptions later enables or disables it from allowAutoFit.
        Option breakLongStrings = new Option("rtf.tables.breakLongStrings", 5);
        breakLongStrings.setBooleanValue(true);
        breakLongStrings.setEnabled(true);
        breakLongStrings.setDisplayType(0);
        breakLongStrings.setState(1);
        form.addItem(breakLongStrings);
        // Default 20; this option and the next two are enabled only while string breaking is on,
        // as applyTableOptions decides.
        Option maxNbrLength = new Option("rtf.tables.breakLongStrings.maxNbrLength", 4);
        maxNbrLength.setIntValue(20);
        form.addItem(maxNbrLength);
        form.addItem(new Option("rtf.tables.breakLongStrings.maxNbrWidth", 3, 3));
        Option useOptionalBreaks = new Option("rtf.tables.breakLongStrings.useOptionalBreaks", 5);
        useOptionalBreaks.setBooleanValue(true);
        form.addItem(useOptionalBreaks);
        form.addItem(new Option("rtf.tables.neverKeepRowsTogether", 5));

        // images
        form.addItem(new Option("rtf.images.storeGraphicsInRTF", 5, Option.VALUE_TRUE));
        form.addItem(new Option("rtf.images.showFailedPaths", 5));
        Option allowRotation = new Option("rtf.images.allowRotation", 5, Option.VALUE_TRUE);
        allowRotation.setFlag(256, true);
        form.addItem(allowRotation);
        
        // misc
        form.addItem(new Option("rtf.misc.tuneForMSWord", 5, Option.VALUE_TRUE));
        form.addItem(new Option("rtf.misc.noTimeStamp", 5));
        
        form.addNamedEntries(OPTION_GROUPS);
        
        return form;
    }       
    
    protected void finishOutput()
    {
    	// Copies option values into the package fields that the element writers read; for example,
    	// TableElement reads allowAutoFit and neverKeepRowsTogether from here.
    	includeParStyles = writer.getBoolean("rtf.styles.include.parStyles");
    	includeCharStyles = writer.getBoolean("rtf.styles.include.charStyles");
        renderEmbeddedHtml = writer.getBoolean("rtf.text.renderEmbeddedHTML");
        // The line-break option is stored in debugMode.
        debugMode = writer.getBoolean("rtf.text.renderLineBreaks");
    	hyperlinks = writer.getBoolean("rtf.hypertext.hlinks");
    	bookmarks = writer.getBoolean("rtf.hypertext.bookmarks");
    	bookmarkPrefix = toBookmarkName(writer.getString("rtf.hypertext.bookmarks.prefix"));
    	allowAutoFit = writer.getBoolean("rtf.tables.allowAutoFit");
    	neverKeepRowsTogether = writer.getBoolean("rtf.tables.neverKeepRowsTogether");
    	breakLongStrings = writer.getBoolean("rtf.tables.breakLongStrings");
    	maxNbrLength = writer.getInt("rtf.tables.breakLongStrings.maxNbrLength");
    	maxNbrWidth = writer.getInt("rtf.tables.breakLongStrings.maxNbrWidth");
        // With optional breaks, \zwbo marks a zero-width break opportunity; otherwise a forced
        // \line is used. The trailing space ends the control word.
        lineBreak = writer.getBoolean("rtf.tables.breakLongStrings.useOptionalBreaks") ? 
                "\\zwbo " : "\\line ";
    	// A blank template path becomes null.
    	attachedTemplate = StringUtils.trimToNull(writer.getString("rtf.styles.attachedTemplate"));
    	storeGraphics = writer.getBoolean("rtf.images.storeGraphicsInRTF");
    	showFailedPaths = writer.getBoolean("rtf.images.showFailedPaths");        
    	outputName = writer.getString("rtf.images.elementImageFormat");
    	allowRotation = writer.getBoolean("rtf.images.allowRotation");
    	tuneForMSWord = writer.getBoolean("rtf.misc.tuneForMSWord");
    	skipHeader = writer.getBoolean("rtf.misc.noTimeStamp");
    }

    /**
     * Enables breakLongStrings only when allowAutoFit is true, and its three sub-options only when
     * both are true. For example, turning allowAutoFit off disables all four rows whatever their
     * values. Each row is notified after its enabled state is set.
     */
    private void applyTableOptions(PropertyTable pt)
    {
    	boolean allowAutoFit = pt.getBooleanValue("rtf.tables.allowAutoFit");
    	ParamRow row = pt.getPropertyByName("rtf.tables.breakLongStrings");
        row.setEnabled(allowAutoFit); row.notifyRowChanged();
        boolean breakLongStrings = allowAutoFit && row.getBoolean();
        row = pt.getPropertyByName("rtf.tables.breakLongStrings.maxNbrLength");
        row.setEnabled(breakLongStrings); row.notifyRowChanged();
        row = pt.getPropertyByName("rtf.tables.breakLongStrings.maxNbrWidth");
        row.setEnabled(breakLongStrings); row.notifyRowChanged();
        row = pt.getPropertyByName("rtf.tables.breakLongStrings.useOptionalBreaks");
        row.setEnabled(breakLongStrings); row.notifyRowChanged();
    }
    
    protected void configure(PropertyTable pt)
    {
    	applyTableOptions(pt);
    }
    
    public void onBeforeWrite(PropertyEvent pe)
    {    	
        String name = pe.getName();            
        // Only changes to the two options that control the dependent rows re-run
        // applyTableOptions.
        if (name == "rtf.tables.allowAutoFit" || name == "rtf.tables.breakLongStrings"){
            applyTableOptions(pe.getOwner());
        }
    }

    /**
     * Keeps only letters, digits and underscores, then inserts 'b' in front if the result is empty
     * or does not start with a letter. For example, "1st-mark" becomes "1stmark" and then
     * "b1stmark", and "" becomes "b".
     */
    private String toBookmarkName(String s)
    {
        StringBuffer buf = new StringBuffer();
        int len = s.length();
        for (int i = 0; i < len; i++){
            char ch = s.charAt(i);
            if (Character.isLetterOrDigit(ch) || ch == '_') buf.append(ch);
        }
        if (buf.length() == 0 || !Character.isLetter(buf.charAt(0)))
            buf.insert(0, 'b');
        return buf.toString();
    }
    
    /**
     * A standalone generator gets no session and index 0; createSection passes the session and the
     * section index instead.
     */
    public Generator createGenerator() { 
    	return new RtfDocumentGenerator(null, this, 0);
    }
    
    protected AbstractGenerator createSection(GenerationSession root, int index) { 
        return new RtfDocumentGenerator(root, this, index);
    }
    
    protected ExpressionAction createPageStyle() { 
        return new ParagraphWriter(this); 
    }
    
    protected AbstractElementGenerator createSectionFactory() { 
        return new PictureWriter(this); 
    }
    
    protected ConditionalNode createLinkSet() { 
        return new RtfCellContent(this); 
    }
    
    protected GroupLayoutNode createFontSet() {
        return new FrameWriter(this); 
    }
    
    protected AbstractElementGenerator createNestedElementGenerator() { 
        return new AnsiText(this); 
    }    
    
    static void appendEscaped(StringBuffer target, char ch)
    {
        switch (ch) 
        {
        case '\\': target.append("\\\\");break;
        case '{': target.append("\\{");break;
        case '}': target.append("\\}");break;
        case 0xA0: target.append("\\~");break;
        default:
            if (ch < 128) target.append(ch);
            else {
                target.append("\\u").append(Integer.toString((short)ch)).append('?');                    
            }
        }
    }
    
    /**
     * Escapes a whole string, except that an ESC character (27) is dropped and the single
     * character after it is copied verbatim. For example, "a{", ESC, "{" yields a\{{. An ESC at
     * the very end is simply dropped.
     */
    static String escapeRtf(String s) 
	{
		StringBuffer target = new StringBuffer();
		int len = s.length();
        boolean raw = false;
		for (int i = 0; i < len; i++) 
		{
			char ch = s.charAt(i);
            if (raw) {
                target.append(ch); raw = false;
            } else if (ch == 27)  {
                // ESC: the following character is copied without escaping
                raw = true;
            } else {
                appendEscaped(target, ch);
            }
		}
		return target.toString();
	}    

    /**
     * Filled by finishOutput and read by the RTF writers in this package.
     */
    boolean includeParStyles; 
    boolean includeCharStyles; 
    boolean hyperlinks;
    boolean bookmarks;
    String bookmarkPrefix;
    
    boolean allowAutoFit = false;
    boolean neverKeepRowsTogether = false;
    boolean breakLongStrings;
    int maxNbrLength;
    float maxNbrWidth;
    /**
     * Either "\zwbo " or "\line ", chosen in finishOutput.
     */
    String lineBreak;
    
    String attachedTemplate;  
    boolean storeGraphics;
    boolean showFailedPaths;
    boolean allowRotation;    
    boolean tuneForMSWord;
}
