package com.syrenix.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.syrenix.api.generator.OutputFormat;

/** The engine API, opened from a main configuration file through SyreNixEngine's factories. */
public class SyreNixEngineTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File config(String text) throws Exception {
        File f = tmp.newFile("syrenix.config");
        Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        return f;
    }

    @Test
    public void engineGivesItsFormatsAndTheirGenerators() throws Exception {
        SyreNixEngine engine = SyreNixEngine.openSource(config("").getPath());
        assertArrayEquals(new String[] { "HTML", "RTF", "TXT" }, engine.getFormatNames());
        OutputFormat rtf = engine.getOutputFormat("RTF");
        assertEquals("RTF", rtf.getName());
        assertNotNull(rtf.createGenerator());
        assertNull(engine.getOutputFormat("PDF"));
        assertNull("names match case-sensitively", engine.getOutputFormat("rtf"));
    }

    /**
     * The configured directories are resolved against the configuration file's directory (the
     * template directory with a trailing separator), and THIS_DIR, the configuration directory,
     * cannot be overridden by the properties given to the engine.
     */
    @Test
    public void configuredPathsResolveAgainstTheConfigDirectory() throws Exception {
        File cfg = config("template.directory=tpl\noutput.directory=out\n");
        Properties overrides = new Properties();
        overrides.setProperty("THIS_DIR", "/elsewhere");
        overrides.setProperty("user.key", "v");
        SyreNixEngine engine = SyreNixEngine.openSourceWithProperties(cfg.getPath(), overrides);
        String dir = cfg.getParentFile().getAbsolutePath();
        assertEquals(dir + File.separator + "tpl" + File.separator, engine.getOutputDir());
        assertEquals(dir + File.separator + "out", engine.getEncoding());
        assertEquals(dir, engine.getProperties().getProperty("THIS_DIR"));
        assertEquals("v", engine.getProperties().getProperty("user.key"));
    }

    /** A main configuration file that does not exist yet is created with the default content. */
    @Test
    public void missingConfigFileIsCreated() throws Exception {
        File cfg = new File(tmp.getRoot(), "syrenix.config");
        SyreNixEngine.openSource(cfg.getPath());
        assertTrue(cfg.isFile());
    }
}
