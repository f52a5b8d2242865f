package com.syrenix.xml;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command-line generator (-nodialog) and its error paths. Each run reads an empty main
 * configuration file of its own. (Generating a document can't be tested: no template loads, see
 * the README.)
 */
public class GeneratorTest {

    static final String TEMPLATE = "example/hello.tpl";
    static final String XML = "example/data.xml";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** What the run printed on System.out and System.err. */
    private String console;

    private boolean generate(String... args) throws IOException {
        List<String> all = new ArrayList<>(Arrays.asList(
                "-nodialog", com.syrenix.ui.CommandLineOptions.syrenixConfigOption, tmp.newFile().getPath()));
        all.addAll(Arrays.asList(args));
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream out = System.out, err = System.err;
        PrintStream capture = new PrintStream(buf, true, "UTF-8");
        System.setOut(capture);
        System.setErr(capture);
        try {
            return new Generator().start(all.toArray(new String[0]), null);
        } finally {
            System.setOut(out);
            System.setErr(err);
            console = new String(buf.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private void assertContains(String text, String part) {
        assertTrue(text, text.contains(part));
    }

    @Test
    public void missingInputsAndUnknownFormatAreRefused() throws IOException {
        String dir = tmp.newFolder().getPath();
        assertFalse(generate("-format", "HTML", "-d", dir, XML));
        assertContains(console, "No template file specified");
        assertFalse(generate("-template", TEMPLATE, "-format", "HTML", "-d", dir));
        assertContains(console, "No XML file(s) specified");
        assertFalse(generate("-template", TEMPLATE, "-format", "PDFX", "-d", dir, XML));
        assertContains(console, "Unknown format name 'PDFX'");
    }

    /**
     * Argument files: an @file's arguments are read as if given; a missing one is reported; an
     * unknown option inside one fails the run (on the command line it is only reported).
     */
    @Test
    public void argumentFilesAndUnknownOptions() throws IOException {
        String dir = tmp.newFolder().getPath();
        File args = tmp.newFile("run.args");
        Files.write(args.toPath(), ("-template " + TEMPLATE + " -format PDFX").getBytes(StandardCharsets.UTF_8));
        assertFalse(generate("@" + args.getPath(), "-d", dir, XML));
        assertContains(console, "Unknown format name 'PDFX'");
        assertFalse(generate("@" + dir + "/none.args", XML));
        assertContains(console, "Can't find argument file \"" + dir + "/none.args\".");
        Files.write(args.toPath(), "-bogus".getBytes(StandardCharsets.UTF_8));
        assertFalse(generate("@" + args.getPath(), "-template", TEMPLATE, "-format", "HTML", "-d", dir, XML));
        assertContains(console, "Unknown option name '-bogus'");
    }

    /** A template that cannot be opened is reported, and the run fails. */
    @Test
    public void unopenableTemplateFailsTheRun() throws IOException {
        String dir = tmp.newFolder().getPath();
        assertFalse(generate("-template", "example/none.tpl", "-format", "HTML", "-d", dir, XML));
        assertContains(console, "GENERATION FAILED");
    }
}
