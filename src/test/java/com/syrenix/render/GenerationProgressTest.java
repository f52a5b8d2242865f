package com.syrenix.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.syrenix.api.SyreNixEngine;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.generator.ProgressIndicator;

/**
 * Generation under a progress dialog. The generator checks its progress indicator
 * as it goes (AbstractGenerator.checkErrors) and stops only when the user cancelled.
 */
public class GenerationProgressTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** An indicator like the doclet dialog's: cancellable, indeterminate, cancelled when told. */
    private static ProgressIndicator indicator(boolean indeterminate, boolean cancelled) {
        return new ProgressIndicator() {
            public void setTotal(int total) {}
            public void reset() {}
            public void setMessage(String message) {}
            public String getMessage() { return ""; }
            public void reportProgress(int progress) {}
            public boolean isIndeterminate() { return indeterminate; }
            public boolean isCancellable() { return true; }
            public boolean isCancelled() { return cancelled; }
        };
    }

    @Test
    public void onlyACancelledIndicatorStopsGeneration() throws Exception {
        SyreNixEngine engine = SyreNixEngine.openSource(tmp.newFile("syrenix.config").getPath());
        AbstractGenerator generator = (AbstractGenerator) engine.getOutputFormat("TXT").createGenerator();
        generator.setProgressIndicator(indicator(true, false));
        generator.checkErrors();
        generator.setProgressIndicator(indicator(false, true));
        try {
            generator.checkErrors();
            fail("a cancelled run went on");
        } catch (GeneratorException e) {
            assertEquals("Generation canceled by user !", e.getMessage());
        }
    }

    /** A recursive deleteDir under the dialog's indeterminate indicator gives the earlier message back. */
    @Test
    public void deleteDirRestoresTheMessageUnderAnIndeterminateIndicator() throws Exception {
        SyreNixEngine engine = SyreNixEngine.openSource(tmp.newFile("syrenix.config").getPath());
        AbstractGenerator generator = (AbstractGenerator) engine.getOutputFormat("TXT").createGenerator();
        final String[] message = { "Generating" };
        generator.setProgressIndicator(new ProgressIndicator() {
            public void setTotal(int total) {}
            public void reset() {}
            public void setMessage(String m) { message[0] = m; }
            public String getMessage() { return message[0]; }
            public void reportProgress(int progress) {}
            public boolean isIndeterminate() { return true; }
            public boolean isCancellable() { return true; }
            public boolean isCancelled() { return false; }
        });
        java.io.File dir = tmp.newFolder("out", "sub");
        new java.io.File(dir, "a.txt").createNewFile();
        com.syrenix.api.flexquery.QueryFactory factory = com.syrenix.api.flexquery.QueryFactory.create();
        FunctionRegistry.registerAll(factory);
        com.syrenix.api.flexquery.ExecutionContext ctx =
                factory.lookup(TemplateConstants.gomContextClasses, com.syrenix.api.generator.GOMContext.CLASS);
        ctx.setContext(generator.execContext);
        String path = dir.getParent().replace("\\", "/");
        assertEquals(Boolean.TRUE, ctx.evaluateQuery(ctx.resolve("deleteDir(\"" + path + "\")")));
        assertEquals("Generating", message[0]);
    }
}
