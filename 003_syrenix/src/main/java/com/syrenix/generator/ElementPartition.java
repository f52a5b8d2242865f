/*
 * Splits its children into those before the first terminator child and those after the last one,
 * computing both during validate. The matching methods hand this partition to
 * context.currentState's evaluate, evaluateWith or countRuleMatches, which read getChildren,
 * before and after.
 */
package com.syrenix.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.ContainerElement;
import com.syrenix.element.Copyable;
import com.syrenix.element.ListMarker;
import com.syrenix.element.TemplateElement;
import com.syrenix.ui.SortableVector;

public final class ElementPartition extends ContainerElement {

    private ListMarker helper=null;

    /**
     * Children before the first terminator, in document order; null when there are none.
     */
    SortableVector before=null;
    /**
     * Children after the last terminator, in document order once validate reverses them; null when
     * there are none.
     */
    SortableVector after=null;

    RowLayout[] blocks=null;

    public ElementPartition(Copyable copy) {
        super(copy);
    }

    public Object getItem(int i) {
        return getContent().itemAt(i);
    }

    //----------------------
    // Directive Verification
    //----------------------

    public void validate() throws SyreNixException {
        super.validate();

        //Collect the elements appearing before the first and after the
        //last terminator element.
        int terminator;
        // The terminator element type depends on the structure type. Any other structure type
        // returns here and leaves both lists null.
        switch (getStructureType()) {
        case 4:
        case 12:
            terminator=13;
            break;
        case 5:
        case 15:
            terminator=16;
            break;
        case 6:
        case 17:
            terminator=18;
            break;
        default: return;
        }

         Object[] list=getChildren().getArray();
         int total=getChildCount();

         int index=0;
         while (index<total) {
             TemplateElement node=(TemplateElement)list[index];
             if (node.getElementType()==terminator) {
                 break;
             }
             if (before==null) {
                 before=new SortableVector(total);
             }
             before.add(node);
             index++;
         }

         // The backward scan stops at index, so no child lands in both lists. For children [a, T,
         // b, T, c] with T the terminator: before=[a], index=1, and the backward scan adds c,
         // stops at index 3, and gives after=[c]. With no terminator every child goes to before
         // and after stays null.
         int last=total;
         while ( --last>index) {
             TemplateElement node=(TemplateElement)list[last];
             if (node.getElementType()==terminator) {
                 break;
             }
             if (after==null) {
                 after=new SortableVector(total);
             }
             after.add(node);
         }

       // The backward scan collects the children from last to first, so the list is reversed to
       // restore their order.
       if (after!=null) {
            after.reverse();
       }
    }

    //----------------------------
    //Matching Lists
    //----------------------------

    ListMarker getHelper() {
         // The helper is created on first use and reused after that.
         if (helper==null) {
             helper=new ListMarker(this);
         }
         return helper;
    }

    //----------------------------
    //Matching Structures
    //----------------------------

    boolean applyTo(GeneratorContext context) throws GeneratorException {
        return context.currentState.evaluate(this);
    }

    boolean applyWithFlag(GeneratorContext context, boolean is_explicit)
        throws GeneratorException {
        return context.currentState.evaluateWith(this, is_explicit);
    }

    int applyCount(GeneratorContext context) throws GeneratorException {
        return context.currentState.countRuleMatches(this);
    }
}
