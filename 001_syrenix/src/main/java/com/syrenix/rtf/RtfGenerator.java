/*
 * Supplies the RTF output format: the constructor wraps the static setting table in a read-only
 * document source, copies each setting into a field through onSettingsChanged, then fixes several
 * inherited flags. The factory overrides hand the base class the RTF-specific document, table,
 * element and text handlers, each built with this instance so it can read those fields. The static
 * helpers turn plain text into RTF-safe text.
 */
package com.syrenix.rtf;

import com.syrenix.api.SyreNixEngine;
import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.generator.core.BaseOutputFormat;
import com.syrenix.generator.core.BlockRenderer;
import com.syrenix.generator.core.ElementNode;
import com.syrenix.generator.core.ElementRenderer;
import com.syrenix.generator.core.FlowBox;
import com.syrenix.generator.core.GenerationState;
import com.syrenix.generator.core.KitGenerator;
import com.syrenix.ui.StringUtils;
import com.syrenix.settings.DocumentSource;
import com.syrenix.ui.settings.NamedValue;
import com.syrenix.settings.Setting;
import com.syrenix.settings.OptionAttribute;

public final class RtfGenerator extends BaseOutputFormat implements OutputFormat {

    // Referenced from document settings.
    boolean includeParStyles = false;
    boolean includeCharStyles = false;
    boolean allowAutoFit = false;
    boolean neverKeepRowsTogether = false;
    float longStringWrapFactor = 0;
    String attachedTemplate;
    boolean storeGraphicsInRtf;
    boolean showFailedPaths;
    boolean allowRotation;
    boolean tuneForMsWord;

    public RtfGenerator(SyreNixEngine engine) {
        super(engine);
        // The source must exist before onSettingsChanged runs, because that method reads every
        // value from it.
        writer = new DocumentSource(SETTINGS, SETTING_PREFIXES);
        writer.setOption(Setting.OPT_READ_ONLY);
        // Runs before the flag assignments below, so paginated ends up true whatever the setting
        // held.
        onSettingsChanged();
        closed = true;
        wrapped = true;
        embedded = true;
        paginated = true;
        pageCount = 3;
        trimmed = true;
    }

    public String getName() {
        return "";
    }

    public String getMimeType() {
        return "application/rtf";
    }

    public boolean supportsPagination() {
        return true;
    }

    /**
     * Each key must match a name in SETTINGS; fields not named here keep their declared defaults.
     */
    protected void onSettingsChanged() {
        includeParStyles = writer.getBoolean("rtf.styles.include.parStyles");
        includeCharStyles = writer.getBoolean("rtf.styles.include.charStyles");
        paginated = writer.getBoolean("rtf.text.renderEmbeddedHTML");
        renderLineBreaks = writer.getBoolean("rtf.text.renderLineBreaks");
        allowAutoFit = writer.getBoolean("rtf.tables.allowAutoFit");
        neverKeepRowsTogether = writer.getBoolean("rtf.tables.neverKeepRowsTogether");
        longStringWrapFactor = writer.getFloat("rtf.tables.longStringWrapFactor");
        attachedTemplate = StringUtils.trimToNull(writer.getString("rtf.styles.attachedTemplate"));
        storeGraphicsInRtf = writer.getBoolean("rtf.images.storeGraphicsInRTF");
        showFailedPaths = writer.getBoolean("rtf.images.showFailedPaths");
        title = writer.getString("rtf.images.elementImageFormat");
        allowRotation = writer.getBoolean("rtf.images.allowRotation");
        tuneForMsWord = writer.getBoolean("rtf.misc.tuneForMSWord");
    }

    public Generator createGenerator() {
        // A stand-alone generator has no generation state, so it gets null and 0, unlike
        // createKitGenerator.
        return new RtfDocument(null, this, 0);
    }

    @Override
	protected KitGenerator createKitGenerator(
            GenerationState r, int s) {
        return new RtfDocument(r, this, s);
    }

    @Override
	protected ElementNode createElementNode() {
        return new RtfTableHandler(this);
    }

    @Override
	protected ElementRenderer createElementRenderer() {
        return new RandomPicker(this);
    }

    @Override
	protected BlockRenderer createBlockRenderer() {
        return new RtfElement(this);
    }

    @Override
	protected FlowBox createFlowBox() {
        return new RtfTextHandler(this);
    }

    /**
     * Braces and backslash get a leading backslash, a non-breaking space becomes a tilde control,
     * and characters below 0x80 are copied as they are.
     */
    static void appendEscaped(StringBuffer writer, char c) {
        switch(c) {
            case '{': writer.append("\\{"); break;
            case '}': writer.append("\\}"); break;
            case '\\': writer.append("\\\\"); break;
            case '\u00A0': writer.append("\\~"); break;
            default:
                if(c < 0x80) writer.append(c);
                else {
                    // The cast makes the code signed: U+FFFD becomes -3 and is written as "-3?",
                    // while U+00E9 is written as "233?".
                    short v = (short) c;
                    writer.append("").append(Integer.toString(v)).append('?');
                }
                break;
        }
    }

    /**
     * Returns an empty string for empty input; a null argument fails at length().
     */
    static String escapeRtf(String rtf) {
        StringBuffer result = new StringBuffer();
        boolean keepNext = false;
        for(int i = 0, len = rtf.length(); i < len; i++) {
            char c = rtf.charAt(i);
            if(keepNext) {
                result.append(c);
                keepNext = false;
                continue;
            }
            // ESC marks the following character to be copied without escaping.
            if(c == '\u001b') {
                keepNext = true;
                continue;
            }
            appendEscaped(result, c);
        }
        return result.toString();
    }

    // ****************** Core settings  *******************
    private static final Setting[] SETTINGS = {
        new Setting("rtf.styles.include.parStyles", 4, Setting.OPT_FLOAT_ONLY),
        new Setting("rtf.styles.include.charStyles", 4, Setting.OPT_FLOAT_ONLY),
        new Setting("rtf.styles.attachedTemplate", 8, Setting.OPT_RELATIVE, 
                new OptionAttribute( 5, new NamedValue[] {
                        new NamedValue("file_filter_exts", "dot"),
                        new NamedValue("file_filter_description", "Document Templates (*.dot)")}
        )),
        new Setting("rtf.text.renderEmbeddedHTML", 4, Setting.OPT_FLOAT_ONLY),
        new Setting("rtf.text.renderLineBreaks", 4),
        new Setting("rtf.tables.allowAutoFit", 4, Setting.OPT_FLOAT_ONLY),
        new Setting("rtf.tables.longStringWrapFactor", 2, new OptionAttribute( 2, -1)),
        new Setting("rtf.tables.neverKeepRowsTogether", 4),
        new Setting("rtf.images.storeGraphicsInRTF", 4, Setting.OPT_FLOAT_ONLY),
        new Setting("rtf.images.showFailedPaths", 4),
        new Setting("rtf.images.elementImageFormat", new String[] {"GIF", ""}, new OptionAttribute( 64, true)),
        new Setting("rtf.images.allowRotation", 4, Setting.OPT_FLOAT_ONLY, new OptionAttribute( 64, true)),
        new Setting("rtf.misc.tuneForMSWord", 4, Setting.OPT_FLOAT_ONLY)
    };
    /**
     * Passed with SETTINGS when the document source is built in the constructor.
     */
    private static final String[] SETTING_PREFIXES = {"rtf.styles", "", "rtf.tables", "rtf.images", ""};
}
