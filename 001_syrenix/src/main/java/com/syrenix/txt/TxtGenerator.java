package com.syrenix.txt;

import com.syrenix.api.SyreNixEngine;
import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.TextOutputFormat;
import com.syrenix.generator.core.BaseOutputFormat;
import com.syrenix.generator.core.BlockRenderer;
import com.syrenix.generator.core.ElementNode;
import com.syrenix.generator.core.ElementRenderer;
import com.syrenix.generator.core.FlowBox;
import com.syrenix.generator.core.GenerationState;
import com.syrenix.generator.core.KitGenerator;
import com.syrenix.settings.DocumentSource;
import com.syrenix.settings.Setting;
import com.syrenix.settings.OptionAttribute;

/**
 * Generates the text file from the markup.
 */
public final class TxtGenerator extends BaseOutputFormat implements TextOutputFormat
{
    // ---------- Class variables ----------

    /**
     * Options.
     */
    private static final Setting[] OPTIONS = {

            new Setting("txt.encoding", 0,
                    new OptionAttribute(3, new String[]{
                            "US-ASCII",
                            "ISO-8859-1",
                            "UTF-8",
                            "UTF-16BE",
                            "UTF-16LE",
                            "UTF-16"
                    })),

            new Setting("txt.renderEmbeddedHTML", 4)
    };



    // ---------- Construction ----------

    /**
     * Creates output text kit for the given engine.
     */
    public TxtGenerator(SyreNixEngine engine)
    {
        super(engine);

        // Every option is marked read-only right after the options are created.
        options = new DocumentSource(OPTIONS);
        options.setFlagOnAll(Setting.OPT_READ_ONLY);

        // apply settings
        onSettingsChanged();
    }

    // ---------- Generator implementation ----------

    /**
     * Returns the name of the output format.
     *
     * @return always "TXT".
     */
    public String getName()
    {
        return "TXT";
    }

    /**
     * Returns the MIME type for the text format.
     *
     * @return "text/plain".
     */
    public String getMimeType()
    {
        return "text/plain";
    }

    /*
     * Settings support
     */

    protected void onSettingsChanged()
    {
        // A blank or whitespace-only encoding falls back to defaultEncoding.
        encoding = options.getString("txt.encoding").trim();
        if (encoding.length() == 0)
            encoding = defaultEncoding;

        // This is read on every settings change together with the encoding.
        renderEmbeddedHtml = options.getBoolean("txt.renderEmbeddedHTML");
    }

    public Generator createGenerator()
    {
        // A top-level document has no generation state key and uses flags 0.
        return new TxtDocument(null, this, 0);
    }

    /**
     * Creates text document.
     */
    protected KitGenerator createElement(GenerationState key, int flags)
    {
        // Nested elements get the caller's key and flags.
        return new TxtDocument(key, this, flags);
    }

    /*
     * Optional extensions
     */

    /**
     * Creates standard paragraph formatter.
     */
    protected ElementNode createFormatter()
    {
        // Paragraphs are formatted by ListItem.
        return new ListItem(this);
    }

    /**
     * Creates standard text writer.
     */
    protected ElementRenderer createSectionWriter()
    {
        // Text runs and inline references are written by LinkRun.
        return new LinkRun(this);
    }

    /**
     * Creates table writer.
     */
    protected BlockRenderer createCharWriter()
    {
        // Tables are handled by IndentBlock, which writes cells as consecutive indented blocks
        // instead of side-by-side columns.
        return new IndentBlock(this);
    }

    /**
     * Creates list writer.
     */
    protected FlowBox createTextStyle()
    {
        // Lists are handled by BulletItem.
        return new BulletItem(this);
    }
}
