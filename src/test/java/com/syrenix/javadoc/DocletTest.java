package com.syrenix.javadoc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.DocumentationTool;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.javadoc.DocletBridge;
import com.sun.javadoc.RootDoc;

/**
 * The doclet under the JDK's javadoc tool. The doclet's start keeps its licence check, so
 * the bridge hands the RootDoc to the generation behind it, Doclet.generate.
 */
public class DocletTest {

    /** The bridge doclet, handing the RootDoc to Doclet.generate instead of Doclet.start. */
    public static class GenerateBridge extends DocletBridge {
        @Override
        protected boolean start(RootDoc root) {
            return Doclet.generate(root);
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final StringWriter log = new StringWriter();

    /**
     * Runs javadoc with GenerateBridge over one tiny source, with an empty main configuration file
     * of its own and the options given.
     */
    private boolean javadoc(String... options) throws Exception {
        Doclet.options = new OptionParser(); // static state of the doclet, fresh per run
        File src = new File(tmp.newFolder(), "Hello.java");
        Files.write(src.toPath(), ("/** Says hello. */\npublic class Hello {\n"
                + "  /** The greeting. */\n  public String greet() { return \"hi\"; }\n}\n")
                .getBytes(StandardCharsets.UTF_8));
        DocumentationTool tool = ToolProvider.getSystemDocumentationTool();
        StandardJavaFileManager fm = tool.getStandardFileManager(null, null, StandardCharsets.UTF_8);
        Iterable<? extends JavaFileObject> units = fm.getJavaFileObjects(src);
        List<String> opts = new ArrayList<>(Arrays.asList(
                "-nodialog", com.syrenix.ui.CommandLineOptions.syrenixConfigOption, tmp.newFile().getPath()));
        opts.addAll(Arrays.asList(options));
        return tool.getTask(log, fm, null, GenerateBridge.class, opts, units).call();
    }

    private void assertLogged(String part) {
        assertTrue(log.toString(), log.toString().contains(part));
    }

    @Test
    public void missingTemplateAndUnknownFormatFail() throws Exception {
        String dir = tmp.newFolder().getPath();
        assertFalse(javadoc("-d", dir));
        assertLogged("[SyreNix] No template file specified");
        assertFalse(javadoc("-template", "t.tpl", "-format", "PDFX", "-d", dir));
        assertLogged("[SyreNix] Unknown format name 'PDFX'");
    }

    @Test
    public void unreadableConfigWithoutTemplateFailsCleanly() throws Exception {
        String dir = tmp.newFolder().getPath();
        assertFalse(javadoc(com.syrenix.ui.CommandLineOptions.syrenixConfigOption,
                tmp.newFolder().getPath(), "-d", dir));
        assertLogged("[SyreNix] GENERATION FAILED");
    }
}
