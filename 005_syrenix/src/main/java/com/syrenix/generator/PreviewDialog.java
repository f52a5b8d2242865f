/*
 * Shows a read-only property dialog for a Document, with a description pane whose links are opened
 * through the document's Workspace. All three constructors end in initialize. initialize lays out
 * the dialog from the document's settings and the workspace's generator properties, sets the
 * title, then sizes and centers the window. The title, header and description templates come from
 * the labels array, which is built from a byte table when the instance is created.
 * buildDescription fills those templates using the color stored by createDescriptionPane.
 */
package com.syrenix.generator;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.event.HyperlinkEvent;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.FileUtils;
import com.syrenix.ui.ButtonFactory;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.UiUtils;
import com.syrenix.app.Workspace;
import com.syrenix.editor.Property;
import com.syrenix.editor.PropertyDialog;

/*---------------------------------------------------------------------------*
 | Property dialog for a document, with a description pane and help links.   |
 *---------------------------------------------------------------------------*/
class PreviewDialog extends PropertyDialog {
    private Document document;
    private Workspace session;
    private URL helpUrl;
    private String colorHex;

    //--------------------------------------------------------------------------
    PreviewDialog(Document document) {
        // Each constructor runs initialize only after the superclass constructor and the field
        // initializers, so labels is already filled.
        initialize(document);
    }
    //--------------------------------------------------------------------------
    PreviewDialog(Document document, Dialog owner) {
        super(owner);
        initialize(document);
    }
    //--------------------------------------------------------------------------
    PreviewDialog(Document document, Frame owner) {
        super(owner);
        initialize(document);
    }
    //--------------------------------------------------------------------------
    private void initialize(Document document) {
        this.document = document;
        session = document.workspace;
        ButtonFactory prop = session.getGeneratorProperties();
        // This resource URL is what getDocumentBase later returns.
        helpUrl = FileUtils.getResourceUrl(getClass(), "/com/syrenix/resources/generator.properties");

        layoutDialog(document.settings, prop, new String[] {labels[0], "*."});

            //----- Title -----
        String str = prop.getTextOrDefault(labels[1], labels[2]);
        // The title text is looked up in the generator properties under labels[1], with labels[2]
        // as the fallback, and the document name fills its placeholder.
        setTitle(StringUtils.format(str, document.getName()));

        pack();

            //----- Size and Location -----
        int width = 490;
        // Height grows with the number of rows, with header rows counted at three quarters, plus
        // 250, and 360 as the floor. Example: 10 rows, 4 header rows and rows 20 high give (10 -
        // 4*3/4) * 20 + 250 = (10 - 3) * 20 + 250 = 390. Because of the integer division, a single
        // header row counts as 0.
        int height = (editor.getRowCount() - editor.getHeaderRowCount()*3/4)
                                   * editor.getRowHeight() + 250;
        if (height < 360)   height = 360;
        UiUtils.clampWindowSize(this, width, height, width, height);
        UiUtils.centerWindow((Window)this);
    }
    //--------------------------------------------------------------------------
    private static final byte encryptedStrings[] = {
0,106,12,-119,-27,83,-72,-17,84,2,-109,-37,77,-41,66,-8,
-83,39,96,-1,90,-72,18,74,-89,58,-124,27,-103,-76,-63,-20,
68,100,70,28,44,82,-126,-103,-45,-3,-42,-95,-50,-97,-126,8,
-48,-21,-55,-54,71,104,110,9,30,117,97,-121,-113,-121,-3,-71,
-62,115,-105,53,-23,-51,-112,49,121,-64,-105,-7,34,-30,72,
35,119,-69,-124,-19,101,-111,34,22,-93,109,48,-57,-63,-123,
122,66,0,36,-108,-4,-85,-54,101,-85,-30,-109,-94,-22,-115,-116,
123,5,-7,-29,-92,83,23,-107,102,48,-86,-42,90,-41,90,84,
-120,72,-63,-71,108,-74,32,69,113,44,-22,-128,116,52,120,-48,
113,122,-123,-50,101,-102,29,56,-100,111,23,4,119,-72,-62,1,
-113,105,-13,87,30,-128,111,-44,109,-60,29,57,40,-77,18,10,
112,-57,-92,-75,-123,111,-1,-49,-58,-37,0,73,-118,118,93,60,
-107,54,-15,54,-98,107,89,-98,77,-12,91,-96,-111,-58,111,42,
23,-10,3,-25,22,13,39,59,-106,-92,-6,48,-20,5,
-64,-36,5,-36,47,14,52,-44,-106,-12,-49,-111,-48,117,54,-88,
86,76,-86,-42,-88,-99,101,34,36,-84,-56,-120,-60,34,-10,-28,
-57,-94,-59,6,4,-60,-86,-19,-79,56,34,12,20,-82,-50,47,
-70,81,34,-123,-85,122,95,26,84,-98,50,64,-94,-35,109,113,
7,-78,-121,95,-95,12,56,82,116,-83,-54,-105,106,
    };
    //--------------------------------------------------------------------------
    private final String labels[] = StringUtils.splitToArray(
                    ArrayUtil.decodeString(encryptedStrings, 316025972), '$', true);
    private static final int MODE_NONE    = 0;
    private static final int MODE_FIRST   = 1;
    private static final int MODE_SECOND  = 2;
    private static final int MODE_THIRD   = 3;
    private static final int MODE_FOURTH  = 4;
    private static final int MODE_FIFTH   = 5;
    private static final int MODE_SIXTH   = 6;
    private static final int MODE_SEVENTH = 7;
    private static final int MODE_EIGHTH  = 8;


    //--------------------------------------------------------------------------
    @Override
    protected void afterEditorCreated() {
        // The editor shows the document's properties read-only, with labels[4] as the header title
        // and three fixed column widths.
        editor.setColumnWidths(new int[] {380, 400, 75});
        editor.setReadOnly(true);
        editor.setHeaderTitle(labels[4]);
        // The document fills the editor's rows first and is then set as its source.
        document.populate(editor);
        editor.setSource(document);
    }
    //--------------------------------------------------------------------------
    @Override
    protected JComponent createDescriptionPane(Color color) {
        // The color is kept as hex text so buildDescription can use it as a placeholder value;
        // descriptions depend on this having run first.
        colorHex = UiUtils.toHexString(color);
        return super.createDescriptionPane(color);
    }
    //--------------------------------------------------------------------------
    @Override
    protected String buildDescription(Property property) {
        // The result has two parts. For a property with a description, the first part is an
        // optional detailed section followed by labels[5] filled with colorHex and the
        // description. The second part is whatever the superclass adds. A <br> separates them only
        // when both are non-empty.
        StringBuffer buffer = new StringBuffer();

        if (property.hasDescription()) {
            if (property.isDetailed()) {
                // For detailed properties, the text from ArrayUtil.getBuild and the workspace's
                // default message go on separate lines and are merged into labels[6] together with
                // labels[7].
                StringBuffer sb = new StringBuffer();
                StringUtils.substitutePlaceholder(sb, labels[8],
                                        ArrayUtil.getBuild());
                sb.append('\n');
                session.appendDefaultMessage(sb, true);
                StringUtils.substitutePlaceholders(buffer, labels[6], labels[7],
                                        sb.toString());
            }

            StringUtils.substitutePlaceholders(buffer, labels[5], colorHex, property.getDescription());
        }

        String superinfo = super.buildDescription(property);
        if (superinfo.length() > 0) {
            if (buffer.length() > 0) {
                buffer.append("<br>");
            }
            buffer.append(superinfo);
        }
        return buffer.toString();
    }

    //--------------------------------------------------------------------------
    @Override
    protected boolean isDescriptionVisible() {
        return true;
    }
    //--------------------------------------------------------------------------
    @Override
    protected String getDescriptionTitle() {
        return labels[3];
    }
    //--------------------------------------------------------------------------
    @Override
    protected URL getDocumentBase() {
        return helpUrl;
    }
    //--------------------------------------------------------------------------
    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only activation events are handled; entering and leaving a link are ignored.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            try {
                session.openUrl(e.getURL(), null);
            } catch (Exception ex) {
                // Any failure to open the link is shown in the workspace's error dialog instead of
                // propagating out of the event handler.
                session.getErrorDialogs().showExceptionDialog(this, ex, null);
            }
        }
    }
    //--------------------------------------------------------------------------
}
