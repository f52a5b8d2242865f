package com.syrenix.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.dsmtype.DsmTypeRegistry;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.engine.DefaultOutputHandler;
import com.syrenix.engine.TemplateManager;

/**
 * The engine opens the XML data source as generation does. The engine with the XML
 * plug-in (Generator.createContext), the XML type the template names, found in the template's
 * directory (DocTemplate.ensureDsm: example/data.xmltype, typing by data.dtd), and the data source
 * created from the XML file through Xerces (Generator.runDirect).
 */
public class XmlDataSourceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void exampleDataOpensTypedByItsDtdAndBadFilesAreReported() throws Exception {
        TemplateManager engine = new TemplateManager(new DefaultOutputHandler(), tmp.newFile().getPath(), null);
        XmlPlugin.processTypes(engine);
        TypeRegistry types = ((DsmTypeRegistry) engine.getDSMRegistry()).loadTypeFromDir("data", "example");
        assertNotNull("element type from data.dtd", types.getTypeByName("item"));
        XmlDsmType type = (XmlDsmType) types.getDsmType();

        assertEquals("items", type.create(new Object[] { GeneratorTest.XML }, null).getRootElement().getElementName());

        File broken = tmp.newFile("broken.xml");
        Files.write(broken.toPath(), "<items><item name='x'>".getBytes(StandardCharsets.UTF_8));
        try {
            type.create(new Object[] { broken.getPath() }, null);
            fail("broken XML opened");
        } catch (DSMException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Error when reading XML file:\n" + broken.getPath()));
        }
    }

    /** The QName localName property and references to IDs that the document lacks. */
    @Test
    public void qualifiedNamesAndMissingIdReferences() throws Exception {
        com.syrenix.xml.function.QNamePropertyAccessor names = new com.syrenix.xml.function.QNamePropertyAccessor();
        com.syrenix.api.flexquery.ArgumentDescriptor localName =
                new com.syrenix.api.flexquery.ArgumentDescriptor(1, "localName", String.class);
        assertEquals("item", names.apply(null, new QualifiedName("urn:x", "item", "p"), localName));
        // a name kept unqualified (no namespace found for 'p') keeps its whole text
        assertEquals("p:x", names.apply(null, new QualifiedName("p:x"), localName));

        NodeRef a = new NodeRef((DomDocumentNode) null, "a");
        assertTrue(!a.equals(new NodeRef((DomDocumentNode) null, "b")));
        assertEquals(a, new NodeRef((DomDocumentNode) null, "a"));
    }
}
