/*
 * Selects the attributes or attribute values of the current element that a template should
 * iterate, using the scope code from getScope. resolve compiles an optional filter expression and,
 * for sorting type 4, a sort expression; getAttribute builds the iterator for the scope and
 * getOutputNode fills the list. Candidates are filtered by setting each one as the iterator's
 * current item and testing the filter query. Most scopes then sort by upper-cased keys from a
 * pooled SortableMap, and the list is reversed when isReverseScope is true.
 */
package com.syrenix.render;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.dsmtype.DsmAttribute;
import com.syrenix.element.AttributeSelector;
import com.syrenix.ui.ObjectList;
import com.syrenix.ui.SortableMap;
import com.syrenix.ui.StringUtils;

import java.util.Vector;

public final
class SortFilterElement extends AttributeSelector implements AttributeProvider {
    /**
     * Context label used both when compiling the sort expression and when wrapping errors from
     * evaluating it.
     */
    private static final String SORT_CONTEXT = "at Sorting Expression";

    /**
     * Query step returned by getSection; it compiles both expressions and becomes conditional for
     * stock sections.
     */
    private FlexQueryStep helper;
    /**
     * Both stay null until resolve compiles them; a null filterQuery means every candidate passes
     * the filter step.
     */
    private FlexQuery sortQuery = null, filterQuery = null;

    public SortFilterElement(AbstractGenerator func) {
        this.helper = new FlexQueryStep(func, this);
    }

    public ElementQueryBase  getSection() {return helper;}

    public void  resolve() throws SyreNixException {
        // Nothing is compiled when isVisible is true or hasMatchingEt is false.
        if (super.isVisible() || !super.hasMatchingEt())
            return;

        // The step is marked conditional before super.resolve runs.
        if (super.isStockSection())
            helper.conditional = true;

        super.resolve();

        helper.prepare();
        // A blank filter leaves filterQuery null; the sort expression is compiled only for sorting
        // type 4.
        if (StringUtils.isNotBlank(getFilter()))
            filterQuery = helper.compileElseQuery(getFilter(), "at Filter Expression");

        if (getSortingType() == 4)
            sortQuery = helper.compileGotoQuery(getSortingExpr(), SORT_CONTEXT);
    }

    private String evaluateSortKey(QueryContext qt) throws GeneratorException {
        try {
            return qt.evaluateString(sortQuery);
        } catch (FlexQueryException e) {
            // Query failures are rethrown as generator errors labelled with the sorting context.
            throw FunctionRegistry.wrapException(e, this, SORT_CONTEXT);
        }
    }

    public ItemIterator  getAttribute(QueryContext qt) throws GeneratorException {
        ItemIterator     prev = qt.getItemIterator();
        ItemIterator     obj = null;

        // Scopes 0 to 2 wrap the current iterator, scope 3 reads the attribute named by
        // getAttribute from the element, and scope 4 reuses the result of the current iterator;
        // any other scope returns null.
        switch (getScope()) {
            case 0:
            case 1:
            case 2:
                obj = PooledAttributeNode.wrapAttribute(prev);
                break;

            case 3:
                try {
                    obj = PooledAttribute.obtain(
                     prev, qt.getElementNode().getAttributeNode(getAttribute()));
                } catch (DSMException e) {
                    throw new GeneratorException(e, this);
                }
                break;

            case 4:
                DocAttribute attr = null;
                // If the current iterator is neither pooled type, attr stays null and is passed to
                // obtain as null.
                if (prev instanceof PooledAttributeNode)
                    attr = ((PooledAttributeNode) prev).getResult();
                else if (prev instanceof PooledAttribute)
                    attr = ((PooledAttribute) prev).getResult();
                obj = PooledAttribute.obtain(prev, attr);
                break;
        }
        
        return obj;
    }

    public ObjectList  getOutputNode(QueryContext   qt) throws GeneratorException {
        ObjectList   v = new ObjectList();
        ElementNode  node = qt.getElementNode();
        ItemIterator iterator;
        
        // Without a current element the result is an empty list.
        if (node == null)
            return v;

        iterator = qt.getItemIterator();
        switch (getScope()) {
            // Scope 1: the resolved attributes that have a non-blank value and pass the filter, in
            // resolved order; this scope does not call applySortAttributes.
            case 1:
                try {
                    DocAttribute att;
                    Vector  areas = getResolvedAttributes();
                    for (int i=0, n=areas.size(); i < n; i++) {
                        att = node.getAttributeNode(
                         (DsmAttribute) areas.get(i));

                        if (!att.hasNonBlankValue(qt)) {
                            // Each rejected attribute node is released before the loop moves on.
                            att.release();
                            continue;
                        }

                        if (filterQuery != null) {
                            // Filtering changes the iterator's current item, which is left at the
                            // last tested candidate.
                            iterator.setCurrentItem(att);
                            if (!qt.test(filterQuery)) {
                                att.release();
                                continue;
                            }
                        }

                        v.addElement(att);
                    }
                } catch (FlexQueryException e) {
                    throw new GeneratorException(e, this, "at Filter Expression");
                } catch (DSMException e) {
                    throw new GeneratorException(e, this);
                }
                break;

            case 0:
                GroupedField  field = null;
                ItemIterator  temp = iterator;
                // Walks up the iterator chain to the nearest GroupedField, which is used below to
                // skip attributes that field already contains.
                while ((temp = temp.parent) != null) {
                    if (temp instanceof GroupedField) {
                        field = (GroupedField) temp;
                        break;
                    }
                }
                
                try {
                    DocAttribute att;
                    Vector  childs = node.getAttributeNodes(getType().getChildTable());
                    for (int i=0, n=childs.size(); i < n; i++) {
                        att = (DocAttribute) childs.get(i);

                        // Skips read-only attributes, attributes already in the grouped field when
                        // isIncludePassed is true, and attributes with a definition when
                        // isOnlyUnknown is true.
                        if (att.isReadOnly()) {
                            att.release();
                            continue;
                        }

                        if (isIncludePassed() &&
                            field != null && field.hasField(att)) {
                            att.release();
                            continue;
                        }
                        
                        if (isOnlyUnknown() && !att.hasNoDefinition()) {
                            att.release();
                            continue;
                        }
                        
                        if (filterQuery != null) {
                            iterator.setCurrentItem(att);
                            if (!qt.test(filterQuery)) {
                                att.release();
                                continue;
                            }
                        }
                        v.addElement(att);
                    }
                } catch (FlexQueryException e) {
                    throw FunctionRegistry.wrapException(e, this, "at Filter Expression");
                }
                
                this.applySortAttributes(qt, v);
                break;

            // Scope 2: resolved attributes first, then the remaining non-read-only children not
            // already in the list, with both passes filtered; the whole list is sorted afterwards.
            case 2:
                try {
                    DocAttribute att;
                    Vector  atts = getResolvedAttributes();
                    for (int i=0, n=atts.size(); i < n; i++) {
                        att = node.getAttributeNode(
                         (DsmAttribute) atts.get(i));
                        if (!att.hasNonBlankValue(qt)) {
                            att.release();
                            continue;
                        }
                        
                        if (filterQuery != null) {
                            iterator.setCurrentItem(att);
                            if (!qt.test(filterQuery)) {
                                att.release();
                                continue;
                            }
                        }
                        v.addElement(att);
                    }

                    // the remaining children not listed above
                    Vector  childs = node.getAttributeNodes(getType().getChildTable());
                    for (int i=0, n=childs.size(); i < n; i++) {
                        att = (DocAttribute) childs.get(i);

                        if (att.isReadOnly()) {
                            att.release();
                            continue;
                        }

                        // Attributes already added in the first pass are released here and not
                        // added twice.
                        if (v.contains(att)) {
                            att.release();
                            continue;
                        }

                        if (filterQuery != null) {
                            iterator.setCurrentItem(att);
                            if (!qt.test(filterQuery)) {
                                att.release();
                                continue;
                            }
                        }
                        v.addElement(att);
                    }
                } catch (FlexQueryException e) {
                    throw new GeneratorException(e, this, "at Filter Expression");
                } catch (DSMException e) {
                    throw new GeneratorException(e, this);
                }

                this.applySortAttributes(qt, v);
                break;

            case 3:
            case 4:
                 // Scopes 3 and 4 require the current iterator to be a PooledAttribute; a null
                 // attribute or one without a DSM attribute gives an empty list.
                 DocAttribute att = ((PooledAttribute) iterator).getResult();
                 if (att == null || att.hasNoDsmAttr())
                    break;

                Object[]  results;
                int length;
                try {
                    results = att.getValues(qt);
                    
                    length = results.length;
                    if (length == 0)
                        break;

                    for (int i=0; i < length; i++) {
                        Object obj = results[i];
                        if (filterQuery != null) {
                            iterator.setCurrentItem(obj);
                            // Rejected values are plain objects, so unlike attribute nodes they
                            // are not released.
                            if (!qt.test(filterQuery))
                                continue;
                        }

                        v.add(obj);
                    }
                } catch (FlexQueryException e) {
                    throw new GeneratorException(e, this, "at Filter Expression");
                } catch (DSMException e) {
                    throw new GeneratorException(e, this);
                }

                // Only sorting types 4 and 6 put keys here; other types reach sortByKeys with no
                // keys.
                int objType = getSortingType();
                if (objType == 0) // no sorting
                    break;
                
                length = v.size();
                results = v.getElements();
                // The pooled key buffer is returned in the finally block even when key evaluation
                // throws.
                SortableMap  keys = GenerationSession.obtainBuffer();
                try {
                switch (objType) {
                    case 4: // sorting expression
                        for (int i=0; i < length; i++) {
                            Object  data = results[i];
                            iterator.setCurrentItem(data);
                            // Keys are trimmed and upper-cased, e.g. " b2 " becomes "B2"; an item
                            // whose key is blank is given no key.
                            String  key = evaluateSortKey(qt).trim();

                            if (key.length() > 0)
                                keys.put(data, key.toUpperCase());
                        }
                        break;

                    case 6: // value
                        for (int i=0; i < length; i++) {
                            Object  data = results[i];
                            if (data != null) {
                                String key = data.toString().trim();
                                if (key.length() > 0)
                                    keys.put(data, key.toUpperCase());
                            }
                        }
                        break;
                }
                v.sortByKeys(keys);
                } finally {
                GenerationSession.releaseBuffer(keys);
                }
                break;
        }

        // Reversal is applied after any sorting, for every scope including the unsorted scope 1.
        if (isReverseScope())
            v.reverse();

        return v; 
    }

    /**
     * Puts an upper-cased key for each attribute into a pooled buffer: type 4 from the sort
     * expression, type 5 from the display name, type 6 from the value's text, where the value key
     * is not trimmed. Empty keys are left out, and the buffer is released in the finally block.
     */
    private void  applySortAttributes(QueryContext qt, ObjectList v) throws GeneratorException {
        int objType = getSortingType();
        if (objType == 0) // no sorting
            return;

        int length = v.size();
        Object[] attRecords = v.getElements();

        //Sorting the childAttributes
        SortableMap keys = GenerationSession.obtainBuffer();
        try {
        switch (objType) {
            case 4: // sorting expression
                for (int i=0; i < length; i++) {
                    DocAttribute att = (DocAttribute) attRecords[i];
                    qt.getItemIterator().setCurrentItem(att);
                    String key = evaluateSortKey(qt).trim();
                    if (key.length() > 0)
                        keys.put(att, key.toUpperCase());
                }
                break;

            case 5: // display name
                for (int i=0; i < length; i++) {
                    DocAttribute att = (DocAttribute) attRecords[i];
                    String key = att.getDisplayName();
                    if (key.length() > 0)
                        keys.put(att, key.toUpperCase());
                }
                break;

            case 6: // value
                try {
                    for (int i=0; i < length; i++) {
                        DocAttribute att = (DocAttribute) attRecords[i];
                        Object data = att.getValue(qt);
                        if (data != null) {
                            String key = data.toString();
                            if (key.length() > 0)
                                keys.put(att, key.toUpperCase());
                        }
                    }
                }catch (SyreNixException docEx) {
                    // Errors from reading a value are rethrown with the sorting context.
                    throw FunctionRegistry.wrapException(docEx, this, "During sorting attributes");
                }
                break;
        }
        v.sortByKeys(keys);
        } finally {
        GenerationSession.releaseBuffer(keys);
        }
    }
}
