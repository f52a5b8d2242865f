package com.syrenix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Frame;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.syrenix.templatedesigner.TmplDesigner;

/**
 * The engine opens the template designer (the stand-in under stubs/). With no template
 * edited before, TemplateManager.reset opens an empty designer.
 */
public class DesignerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void notHeadless() {
        // GeneratorTest's -nodialog runs set java.awt.headless (UiUtils.setHeadless).
        System.clearProperty("java.awt.headless");
    }

    @Test
    public void resetOpensAnEmptyDesigner() throws Exception {
        TemplateManager engine = new TemplateManager(new DefaultOutputHandler(), tmp.newFile().getPath(), null);
        engine.reset();
        TmplDesigner designer = null;
        for (Frame f : Frame.getFrames())
            if (f instanceof TmplDesigner && f.isShowing())
                designer = (TmplDesigner) f;
        try {
            assertNotNull("no designer window open", designer);
            assertEquals("Template Designer", designer.getTitle());
        } finally {
            if (designer != null)
                SwingUtilities.invokeAndWait(designer::dispose);
        }
    }
}
