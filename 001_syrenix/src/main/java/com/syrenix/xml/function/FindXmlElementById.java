package com.syrenix.xml.function;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.xml.AbstractXmlNode;
import com.syrenix.xml.ElementNode;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlRootDocument;
import com.syrenix.api.generator.AbstractElementGenerator;

/**
 * Implements FlexQuery function
 * 
 * <pre>
 * GOMElement findXMLElementById(string elementId) 
 * GOMElement findXMLElementById(GOMElement contextElement, string elementId) 
 * </pre>
 * 
 * Scans the XML document of the context element searching for element with ID attribute
 * having specified value. Returns the element found.
 * If the context element is not specified then the action is executed 
 * on the context element.
 *
 */
public final class FindXmlElementById extends AbstractElementGenerator {
    
    private final static String FUNCTION_NAME = "findXMLElementById";
    
    public static void registerFunction(FlexQueryRunner runner) {
        FindXmlElementById function = new FindXmlElementById();
        runner.bind(function, FUNCTION_NAME, 
                XmlConstants.REQUIRED_CLASSES,
                new Class[] { STRING_TYPE }, 
                new String[] { "elementId" });
        runner.bind(function, FUNCTION_NAME, 
                XmlConstants.REQUIRED_CLASSES,
                new Class[] { GOMElement.CLASS, STRING_TYPE }, 
                new String[] { "contextElement", "elementId" });
    }
     
    public FindXmlElementById() {
        super();
    }

    /**
     * The search covers only the document that contains the given element, not other loaded
     * documents.
     */
    public Object evaluate(ExecutionContext m) throws SyreNixException {

        GOMElement element = null;
        String elementId = null;
        GOMContext ctx = (GOMContext) m.getContext();

        // With one argument the context element is used; with two, the element comes first.
        if(argCount == 1) {
            element = ctx.getContextElement();
            elementId = (String) args[0].evaluate(m);
        } else {
            element = (GOMElement) args[0].evaluate(m);
            elementId = (String) args[1].evaluate(m);
        }

        // A null element, or a node with no parent document, gives null before any search.
        if(element == null)
            return null;        
        
        AbstractXmlNode node = (AbstractXmlNode) element.getDSMElement();
        XmlRootDocument xmlDoc = node.getOwnerDocument();
        if(xmlDoc == null) {
            return null;
        }
        
        ElementNode element2 = xmlDoc.findElementById(elementId);

        return element != null ? ctx.createElement(element2) : null;
    }
}
