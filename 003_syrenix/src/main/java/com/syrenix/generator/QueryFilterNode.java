/*
 * Builds the list of items a scope iterates over. createRenderer picks the child iterator for the
 * scope type. loadImageInfo gathers attributes or attribute values of the current element and
 * drops those rejected by the skip rules or the filter expression. It then sorts them by the
 * sorting mode and reverses the result for a reverse scope. validate must run first because it
 * compiles filterQuery and sortQuery. During filtering and sorting each candidate is set as the
 * iterator's current item so the expressions are evaluated against it.
 */
package com.syrenix.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.dsm.DsmAttribute;
import com.syrenix.element.ScopeElement;
import com.syrenix.ui.SortableVector;
import com.syrenix.ui.StringUtils;
import com.syrenix.engine.ValueComparingMap;

import java.util.Vector;

/**
 * Selects, filters and sorts the attributes or attribute values
 * iterated by a scope.
 */
public final class QueryFilterNode extends ScopeElement implements ContentSource {

    private TemplateGenerator owner;

    /**
     * Compiles this node's expressions and is returned by getSection.
     */
    private ExpressionStep resolver;

    /**
     * sortQuery is compiled only for sorting mode 4. filterQuery stays null when the filter text
     * is blank, and then no filtering is done.
     */
    private FlexQuery sortQuery=null;
    private FlexQuery filterQuery=null;

    public QueryFilterNode(TemplateGenerator template) {
        owner=template;
        resolver=new ExpressionStep(template, this);
    }

    public AttributeItem getSection() {
        return resolver;
    }

    public void validate() throws SyreNixException {
        // A disabled or excluded node skips validation and keeps both queries null.
        if (isDisabled()||!isIncluded()) {
            return;
        }

        // The recursive flag is copied to the resolver before it is initialized.
        if (isRecursive()) {
            resolver.recursive=true;
        }
        super.validate();

         resolver.initialize();

         if (StringUtils.isNotBlank(getFilterExpr())) {
             filterQuery=resolver.compileByteQuery(getFilterExpr(),
                                            "Invalid Filter Expression");
         }

         if (getSortingMode()==4) {
             sortQuery=resolver.compileFlexQuery(getSortingExpr(),
                                        "Invalid Sorting Expression");
         }
    }

    //Evaluates the sorting expression for the current item.
    private String evaluateSort(GeneratorContext root) throws GeneratorException {
        try {
            return root.evaluateToString(sortQuery);
        } catch (FlexQueryException error) {
            throw ErrorFactory.wrap(error,this,
                                 "at Sorting Expression");
        }
    }

    //----------------
    //Rule Handling
    //----------------

    public ItemIterator createRenderer(GeneratorContext root)
        throws GeneratorException {
        ItemIterator current=root.getIteratorState();

        ItemIterator child=null;
        switch (getScopeType()) {
        case 0:
        case 1:
        case 2:
            child=AttributeValue.obtain(current);
            break;

        case 3:
            try {
                FieldAttribute attr=root.getCurrentElement()
                    .getAttributeByDef(getAttribute());
                child=PooledAttribute.obtain(current, attr);
            } catch (DSMException error) {
                throw new GeneratorException(error, this);
            }
            break;

        case 4: {
            FieldAttribute attr=null;
            if (current instanceof AttributeValue) {
                attr=((AttributeValue)current).getNodeValue();
            } else if (current instanceof PooledAttribute) {
                attr=((PooledAttribute)current).getNodeValue();
            }
            child=PooledAttribute.obtain(current, attr);
        }
            break;

        default: ;
        }

        return child;
    }

    public SortableVector loadImageInfo(GeneratorContext root)
                throws GeneratorException {
        SortableVector result=new SortableVector();

        ElementNode contextNode=root.getCurrentElement();
        // With no current element the result is an empty list, not null.
        if (contextNode==null) {
            return result;
        }

        ItemIterator current=root.getIteratorState();
        switch (getScopeType()) {
            case 0:
                {
                    //Nearest enclosing record cache, if any
                    RecordSeenCache attrList=null;

                    ItemIterator ancestor=current;
                    while ((ancestor=ancestor.parent)!=null) {
                        if (ancestor instanceof RecordSeenCache) {
                            attrList=(RecordSeenCache)ancestor;
                            break;
                        }
                    }

                    try {
                        Vector attrEnum=contextNode.getAttributes(getDefinition().getAttributeSet());

                        int record_count=attrEnum.size();
                        for (int i=0; i<record_count; i++) {
                            FieldAttribute record=(FieldAttribute)attrEnum.get(i);

                            // Numbered records are skipped in scopes 0 and 2. Each rejected record
                            // is recycled before moving on.
                            if (record.isNumbered()) {
                                record.recycle();
                                continue;
                            }

                            if (isExclPassed() &&
                                (attrList!=null) &&
                                (attrList.containsRecord(record))) {
                                record.recycle();
                                continue;
                            }

                            if (isOnlyUnknown() && !record.hasNoDescriptor()) {
                                record.recycle();
                                continue;
                            }

                            if (filterQuery!=null) {
                                // The record becomes the current item so the filter expression
                                // tests this record.
                                current.setCurrentItem(record);
                                if ( !root.test(filterQuery)) {
                                    record.recycle();
                                    continue;
                                }
                            }

                            result.addElement(record);
                        }
                    } catch (FlexQueryException error) {
                        throw ErrorFactory.wrap(error, this,
                                                         "at Filter Expression");
                    }

                    sortRecords(root, result);
                }
                break;

            // Only the selected definitions, kept in selection order and filtered by isAvailable.
            // This case calls no sort, so only the final reverse can reorder them.
            case 1:
                try {
                    Vector atsEnum=getSelectedValues();
                    int ats_count=atsEnum.size();
                    for (int j=0; j<ats_count; j++) {
                        FieldAttribute record=contextNode
                            .getAttributeByDef( (DsmAttribute)atsEnum.get(j));
                        if ( !record.isAvailable(root)) {
                            record.recycle();
                            continue;
                        }

                        if (filterQuery!=null) {
                            current.setCurrentItem(record);
                            if ( !root.test(filterQuery)) {
                                record.recycle();
                                continue;
                            }
                        }
                        result.addElement(record);
                    }
                } catch (FlexQueryException ex) {
                    throw new GeneratorException(ex,
                        this, "at Filter Expression");
                } catch (DSMException ex) {
                    throw new GeneratorException(ex, this);
                }
                break;

            // Selected attributes come first, then the element's other non-numbered attributes
            // that result.contains does not already report. Example: selected [B] and attributes
            // [A, B, C] give [B, A, C] before sorting.
            case 2:
                try {
                    // Selected attributes first
                    Vector atsEnum=getSelectedValues();
                    int ats_count=atsEnum.size();
                    for (int j=0; j<ats_count; j++) {
                        FieldAttribute record=contextNode
                            .getAttributeByDef( (DsmAttribute)atsEnum.get(j));
                        if ( !record.isAvailable(root)) {
                            record.recycle();
                            continue;
                        }

                        if (filterQuery!=null) {
                            current.setCurrentItem(record);
                            if ( !root.test(filterQuery)) {
                                record.recycle();
                                continue;
                            }
                        }
                        result.addElement(record);
                    }

                    // Then the remaining attributes
                    Vector atEnum=contextNode.getAttributes(getDefinition().getAttributeSet());

                    int at_count=atEnum.size();
                    for (int j=0; j<at_count; j++) {
                        FieldAttribute record=(FieldAttribute)atEnum.get(j);

                        if (record.isNumbered()) {
                            record.recycle();
                            continue;
                        }

                        if (result.contains(record)) {
                            record.recycle();
                            continue;
                        }

                        if (filterQuery!=null) {
                            current.setCurrentItem(record);
                            if ( !root.test(filterQuery)) {
                                record.recycle();
                                continue;
                            }
                        }

                        result.addElement(record);
                    }
                } catch (FlexQueryException ex) {
                    throw new GeneratorException(ex,
                        this, "at Filter Expression");
                } catch (DSMException ex) {
                    throw new GeneratorException(ex, this);
                }

                sortRecords(root, result);
                break;

            // The current iterator is cast to PooledAttribute, so these scope types expect
            // createRenderer's iterator. Values are not recycled when the filter rejects them.
            case 3:
            case 4: {
                FieldAttribute record=( (PooledAttribute)current).getNodeValue();
                if ( (record==null) || (record.hasNoDsm())) {
                    break;
                }

                try {
                    Object[] contexted=record.getValues(root);
                    int total=contexted.length;
                    if (total==0) {
                        break;
                    }

                    for (int i=0; i<total; i++) {
                        Object aContext=contexted[i];

                        if (filterQuery!=null) {
                            current.setCurrentItem(aContext);
                            if ( !root.test(filterQuery)) {
                                continue;
                            }
                        }

                        result.add(aContext);
                    }
                } catch (FlexQueryException ex) {
                    throw new GeneratorException(ex,
                        this, "at Filter Expression");
                } catch (DSMException ex) {
                    throw new GeneratorException(ex, this);
                }

                // Sort the values
                if (getSortingMode()!=0) {
                    Object[] elementArray=result.getElementData();
                    int total=result.size();
                    // The shared buffer is released in finally, so it goes back even when a sort
                    // expression throws.
                    ValueComparingMap sortBuffer=GenerationContext.takeSpareBuffer();
                    try {

                    switch (getSortingMode()) {
                    case 4: {
                        for (int i=0; i<total; i++) {
                            Object outer=elementArray[i];
                            current.setCurrentItem(outer);

                            String sortData=evaluateSort(root).trim();
                            if (sortData.length()>0) {
                                sortBuffer.put(outer, sortData.toUpperCase());
                            }
                        }
                    }

                    break;

                    case 6: {
                        for (int i=0; i<total; i++) {
                            Object aContext=elementArray[i];
                            if (aContext!=null) {
                                String data=aContext.toString().trim();
                                if (data.length()>0) {
                                    sortBuffer.put(aContext, data.toUpperCase());
                                }
                            }
                        }
                    }
                    break;
                    }

                    result.sort(sortBuffer);
                    } finally {
                    GenerationContext.releaseSpareBuffer(sortBuffer);
                    }
                }

                break;
            }

            default: ;
        }

        // Reversal happens after sorting, so a reverse scope yields the sorted order backwards.
        if (isReverseScope()) {
            result.reverse();
        }

        return result;
    }

    /**
     * Sorts records in place by a key per mode: 4 evaluates the sort expression, 5 uses the
     * display name, and 6 uses the value's string form. Mode 0 returns without sorting. Keys are
     * uppercased, so display names "beta" and "Alpha" give "BETA" and "ALPHA". Only mode 4 trims
     * its key.
     */
    private void sortRecords(GeneratorContext root, SortableVector list) throws
        GeneratorException {
        if (getSortingMode()==0) {
            return;
        }

        Object[] elementArray=list.getElementData();
        int total=list.size();
        ValueComparingMap sortBuffer=GenerationContext.takeSpareBuffer();
        try {

        switch (getSortingMode()) {
        case 4: {
            for (int i=0; i<total; i++) {
                FieldAttribute outer=(FieldAttribute)elementArray[i];
                root.getIteratorState().setCurrentItem(outer);
                String sortData=evaluateSort(root).trim();
                if (sortData.length()>0) {
                    sortBuffer.put(outer, sortData.toUpperCase());
                }
            }
        }
        break;

        case 5: {
            for (int i=0; i<total; i++) {
                FieldAttribute outer=(FieldAttribute)elementArray[i];
                String data=outer.getDisplayName();
                if (data.length()>0) {
                    sortBuffer.put(outer, data.toUpperCase());
                }
            }
        }
        break;

        case 6: {
            try {
                for (int i=0; i<total; i++) {
                    FieldAttribute outer=(FieldAttribute)elementArray[i];
                    // getValue may return null; such records, like those with empty keys, are not
                    // added to the buffer.
                    Object value=outer.getValue(root);
                    if (value!=null) {
                        String data=value.toString();
                        if (data.length()>0) {
                            sortBuffer.put(outer, data.toUpperCase());
                        }
                    }
                }
            } catch (SyreNixException exception) {
                throw ErrorFactory.wrap(exception,
                                                 this,
                                                 "During sorting attributes");
            }
        }
        break;
        }

        list.sort(sortBuffer);
        } finally {
        GenerationContext.releaseSpareBuffer(sortBuffer);
        }
    }
}
