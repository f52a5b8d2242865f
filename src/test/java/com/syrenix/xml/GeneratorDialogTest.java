package com.syrenix.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.syrenix.api.generator.OutputFormat;
import com.syrenix.engine.UrlDialog;

/**
 * The generator dialog, opened by Generator.start without -nodialog (runInteractive), with
 * an empty main configuration file of its own (the generator's settings file is written next to it).
 * The modal dialogs are driven from the test thread: their buttons are pressed on the EDT.
 */
public class GeneratorDialogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Generator generator;
    private FutureTask<Boolean> run;

    @BeforeClass
    public static void notHeadless() {
        // GeneratorTest's -nodialog runs set java.awt.headless (UiUtils.setHeadless).
        System.clearProperty("java.awt.headless");
    }

    @After
    public void closeWindows() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }

    /** Starts the generator with the dialog on its own thread and returns the dialog once shown. */
    private GeneratorDialog start(String... args) throws Exception {
        List<String> all = new ArrayList<>(List.of(com.syrenix.ui.CommandLineOptions.syrenixConfigOption, tmp.newFile().getPath()));
        all.addAll(List.of(args));
        generator = new Generator();
        run = new FutureTask<>(() -> generator.start(all.toArray(new String[0]), null));
        new Thread(run).start();
        return waitFor(GeneratorDialog.class);
    }

    private static <T extends Window> T waitFor(Class<T> type) throws InterruptedException {
        return waitFor(type, null);
    }

    private static <T extends Window> T waitFor(Class<T> type, String title) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing()
                        && (title == null || title.equals(((java.awt.Dialog) w).getTitle())))
                    return type.cast(w);
            Thread.sleep(50);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static <T extends Component> T find(Container root, Class<T> type, String text) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && (text == null
                    || (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))))
                return type.cast(c);
            if (c instanceof Container) {
                T found = find((Container) c, type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Presses the button on the EDT without waiting: it may open a modal dialog. */
    private static void press(Container root, String text) {
        AbstractButton button = find(root, AbstractButton.class, text);
        assertTrue(text, button != null);
        SwingUtilities.invokeLater(button::doClick);
    }

    private static <T> T onEdt(Callable<T> task) throws Exception {
        FutureTask<T> f = new FutureTask<>(task);
        SwingUtilities.invokeAndWait(f);
        return f.get();
    }

    /** Closes the generator dialog with its Exit button; the run ends successfully. */
    private void exit(GeneratorDialog dialog) throws Exception {
        press(dialog, "Exit");
        assertTrue(run.get());
    }

    @Test(timeout = 60000)
    public void dialogListsTheFormatsAndItsCatalogDialogAddsAUrl() throws Exception {
        GeneratorDialog dialog = start();
        String[] formats = onEdt(() -> {
            List<String> names = new ArrayList<>();
            collectFormats(dialog, names);
            return names.toArray(new String[0]);
        });
        assertArrayEquals(new String[] { "HTML", "RTF", "TXT" }, formats);

        press(dialog, "Catalog...");
        CatalogFileDialog catalogs = waitFor(CatalogFileDialog.class);
        press(catalogs, "Add URL...");
        UrlDialog url = waitFor(UrlDialog.class);
        SwingUtilities.invokeAndWait(() -> find(url, JTextField.class, null).setText("http://example.org/catalog.xml"));
        press(url, "OK");
        waitUntil(() -> find(catalogs, JList.class, null).getModel().getSize() == 1);
        press(catalogs, "OK");
        waitUntil(() -> !catalogs.isShowing());

        assertArrayEquals(new String[] { "http://example.org/catalog.xml" }, generator.catalogs);
        exit(dialog);
        String saved = new String(Files.readAllBytes(tmp.getRoot().toPath().resolve("generator.config")),
                StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("example.org/catalog.xml"));
    }

    /**
     * The catalog dialog's edits are kept only when OK is pressed: deleting the catalog (confirmed)
     * and cancelling keeps it; deleting it and pressing OK leaves no catalogs (null).
     */
    @Test(timeout = 60000)
    public void catalogEditsAreKeptOnlyOnOkAndAnEmptiedListClearsThem() throws Exception {
        GeneratorDialog dialog = start("-xmlcatalog", "cat.xml");
        String[] given = generator.catalogs.clone();
        for (String close : new String[] { "Cancel", "OK" }) {
            press(dialog, "Catalog...");
            CatalogFileDialog catalogs = waitFor(CatalogFileDialog.class);
            JList<?> list = onEdt(() -> find(catalogs, JList.class, null));
            SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
            press(catalogs, "Delete");
            JDialog confirm = waitFor(JDialog.class, "Deleting XML Catalog File(s)");
            SwingUtilities.invokeLater(() -> find(confirm, JOptionPane.class, null).setValue(JOptionPane.YES_OPTION));
            waitUntil(() -> list.getModel().getSize() == 0);
            press(catalogs, close);
            waitUntil(() -> !catalogs.isShowing());
            if (close.equals("Cancel"))
                assertArrayEquals(given, generator.catalogs);
        }
        assertNull(generator.catalogs);
        exit(dialog);
    }

    private static void collectFormats(Container root, List<String> names) {
        for (Component c : root.getComponents()) {
            if (c instanceof JComboBox) {
                JComboBox<?> combo = (JComboBox<?>) c;
                for (int i = 0; i < combo.getItemCount(); i++)
                    if (combo.getItemAt(i) instanceof OutputFormat)
                        names.add(((OutputFormat) combo.getItemAt(i)).getName());
            }
            else if (c instanceof Container)
                collectFormats((Container) c, names);
        }
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (onEdt(condition))
                return;
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met");
    }
}
