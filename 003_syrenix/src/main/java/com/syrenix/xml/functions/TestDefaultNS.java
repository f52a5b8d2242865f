/*
 * Registers testDefaultNS, a boolean function that checks whether an element's own namespace URI
 * matches any of the prefixes in a list separated by semicolons or spaces, with "*" standing for
 * no namespace. When the list is a constant and bind can get a TypeRegistry, bind resolves each
 * prefix to a URI once and stores the URIs in prefixes. evaluate then only compares the element's
 * URI against them. Otherwise evaluate works the other way each call: it maps the element's URI to
 * a prefix and searches the list string for that prefix as a whole token.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.ui.StringUtils;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDsmType;
import com.syrenix.xml.XmlSchemaNode;

import java.util.Vector;

/**
* Tests whether default namespace corresponds to the specified prefix.
*/
public final class TestDefaultNS extends BooleanFunctionBase {
  /**
   * The name of the function.
   */
  private final static String testDefaultNSName = "testDefaultNS";

  /**
   * Null until bind resolves a constant list; evaluate checks this field to choose between URI
   * comparison and the string search.
   */
  private String[] prefixes = null;

  /**
   * Registers the function in a function registry.
   *
   * @param funcRegistry
   *   the function registry.
   */
  public static void register(FunctionRegistry funcRegistry) {
    final TestDefaultNS func = new TestDefaultNS();
    funcRegistry.defineMethodWithDefault(func, testDefaultNSName, XmlConstants.REQUIRED_CLASSES,
        new Class[] { STRING_TYPE }, new String[] { "prefixes" });
    funcRegistry.defineMethodWithDefault(func, testDefaultNSName, XmlConstants.REQUIRED_CLASSES,
        new Class[] { GOMElement.CLASS, STRING_TYPE }, new String[] { "element", "prefixes" });
  }

  /**
   * Resolves constant prefixes into namespace URIs in advance.
   */
  public FlexQuery bind(ExecutionContext context) throws FlexQueryException {
    // The list is the last argument in both signatures; a computed list leaves prefixes null, so
    // evaluate parses it on every call.
    final FlexQuery prefixesQuery = arguments[argumentCount - 1];
    if (!prefixesQuery.isConstant())
      return this;

    // With no TypeRegistry as the context result there is no model to map prefixes to URIs, so
    // bind leaves the work to evaluate.
    final TypeRegistry ruleRegistry = (TypeRegistry) context.getResult();
    if (ruleRegistry == null)
      return this;

    final XmlDsmType dsmModel = (XmlDsmType) ruleRegistry.getDsmType();

    try {
      final String prefix = (String) prefixesQuery.evaluate(context);
      final Vector prefixList = new Vector();
      // prvIdx marks where the current token starts and nameLength counts its characters, so runs
      // of separators produce no empty tokens.
      int idx, prvIdx = 0, nameLength = 0;
      char chr;
      for (idx = 0, nameLength = 0; idx < prefix.length(); idx++) {
        chr = prefix.charAt(idx);
        if ((chr == ';') || (chr == ' ')) {
          if (nameLength > 0) {
            String uri;
            final String sub = prefix.substring(prvIdx, prvIdx + nameLength);
            // A token that is exactly "*" maps to StringUtils.EMPTY instead of going through the
            // model.
            if ((nameLength == 1) && (prefix.charAt(prvIdx) == '*'))
              uri = StringUtils.EMPTY;
            else
              uri = dsmModel.getNamespaceUri(sub);

            // Prefixes that the model cannot resolve give null and are dropped, and a URI already
            // in the list is not added again.
            if ((uri != null) && (!prefixList.contains(uri)))
              prefixList.add(uri);

            nameLength = 0;
          }
          prvIdx = idx + 1;
        } else
          nameLength++;
      }

      // The last token has no separator after it, so it is handled here. Example: "a;b" yields "a"
      // inside the loop and "b" here.
      if (nameLength > 0) {
        String uri;
        final String sub = prefix.substring(prvIdx, prvIdx + nameLength);
        if ((nameLength == 1) && (prefix.charAt(prvIdx) == '*'))
          uri = StringUtils.EMPTY;
        else
          uri = dsmModel.getNamespaceUri(sub);

        if ((uri != null) && (!prefixList.contains(uri)))
          prefixList.add(uri);
      }

      // An all-separator or empty list leaves prefixes as an empty array, for which containsPrefix
      // always returns FALSE.
      this.prefixes = (String[]) prefixList.toArray(new String[prefixList.size()]);
    } catch (SyreNixException x) {
      throw new FlexQueryException(x, prefixesQuery.getDescriptor());
    }

    return this;
  }

  /**
   * Compares the element's URI with each stored URI using String.equals, so a null defaultNS
   * matches nothing.
   */
  private Boolean containsPrefix(String defaultNS) {
    int i;
    final int count = prefixes.length;
    // The single-entry case is checked directly; a count of zero falls into the loop, which does
    // not run.
    if (count == 1) {
      if (prefixes[0].equals(defaultNS))
        return Boolean.TRUE;
    } else {
      for (i = count; --i >= 0; ) {
        if (prefixes[i].equals(defaultNS))
          return Boolean.TRUE;
      }
    }
    return Boolean.FALSE;
  }


  /**
   * Evaluates the function in a certain context.
   */
  public Object evaluate(ExecutionContext context) throws SyreNixException {
    final XmlSchemaNode schemaNode;
    if (argumentCount == 1) {
      final GOMContext gomContext = (GOMContext) context.getContext();
      schemaNode = (XmlSchemaNode) gomContext.getContextElement().getDSMElement();
    } else {
      final GOMElement element = (GOMElement) arguments[0].evaluate(context);
      if (element == null)
        return Boolean.FALSE;

      schemaNode = (XmlSchemaNode) element.getDSMElement();
    }

    // Read before the prefixes check because both paths need the element's URI.
    final String uri = schemaNode.getNamespaceUri();
    if (prefixes != null)
      return containsPrefix(uri);

    final XmlDsmType dsmModel = schemaNode.getXmlType();
    final String prefix;
    // A null or empty URI is looked for as the "*" token, matching what bind maps to
    // StringUtils.EMPTY.
    if (uri == null || uri.length() <= 0)
      prefix = "*";
    else
      prefix = dsmModel.getNamespacePrefix(uri);

    // A URI with no prefix in the model gives null, and the function returns FALSE without reading
    // the list.
    if (prefix != null) {
      int idx = 0, index, idxTmp;
      final int prefixLength = prefix.length();
      final String prefixList = (String) arguments[argumentCount - 1].evaluate(context);
      final int length = prefixList.length();
      // Each pass finds the next occurrence of prefix; idxTmp holds where the following search
      // starts.
      for (; idx <= length && (index = prefixList.indexOf(prefix, idx)) >= 0; idx = idxTmp) {
        if (index > 0) {
          final char chr = prefixList.charAt(index - 1); 
          if ((chr != '\u0020') && (chr != ';')) {
            // The search resumes one past the rejected match.
            idxTmp = index + 1;
            continue;
          }
        }

        // A match must also end at a separator or at the end of the string. Example: prefix "xs"
        // in "xsd;xs" is rejected at 0 because 'd' follows, then accepted at 4, where it runs to
        // the end.
        idxTmp = index + prefixLength;
        if (idxTmp < length) {
          final char chr = prefixList.charAt(idxTmp); 
          if ((chr != '\u0020') && (chr != ';')) {
            idxTmp = index + 1;
            continue;
          }
        }

        return Boolean.TRUE;
      } 
    }
    return Boolean.FALSE;
  }
}
