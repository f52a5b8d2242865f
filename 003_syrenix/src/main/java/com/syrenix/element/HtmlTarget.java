/*
 * An HTML target element that holds an array of TargetKey values and a name, read from and written
 * to the template configuration between <HTARGET> and </HTARGET> tags. Reading dispatches on
 * numeric field ids and passes unknown ids to the ConditionalItem superclass. Writing emits the
 * superclass fields first, then the targets and the name only when present.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.StringUtils;

import java.io.IOException;

public class HtmlTarget extends ConditionalItem {

	   protected TargetKey[] targets = null;
	    private String name = StringUtils.EMPTY;

	    public HtmlTarget() {

	    }
	    /**
	     * Copy constructor behind clone: each TargetKey is cloned into a new array, and a null
	     * array stays null.
	     */
	    private HtmlTarget(HtmlTarget src) {
	        super(src);
	        if (src.targets != null) {
	            targets = new TargetKey[src.targets.length];
	            // Fills the copy from the last index down to 0; for three keys k takes 2, 1, 0.
	            int k = targets.length;
	            while (--k >= 0)
	                targets[k] = (TargetKey) src.targets[k].clone();
	        }
	        this.name = src.name;
	    }

	    public Object clone() {
	        return new HtmlTarget(this);
	    }

	    public TargetKey[] getTargets() {
	        return this.targets;
	    }

	    public void setTargets(TargetKey[] value) {
	        this.targets = value;
	    }

	    public int getTargetCount() {
	        return this.targets != null ? targets.length : 0;
	    }

	    public String getName() {
	        return this.name;
	    }

	    public void setName(String s) {
	        // The name is trimmed; a null argument throws NullPointerException.
	        this.name = s.trim();
	    }

	    protected String getOpenTag() {
	        return "<HTARGET>";
	    }

	    protected String getCloseTag() {
	        return "</HTARGET>";
	    }

	    protected int getTypeId() {
	        return -2143891464;
	    }

	    protected boolean readField(int id, ElementReader reader) throws TemplateException, IOException {
	        switch (id) {
	            // Two field ids both read the target list; a later read replaces the earlier
	            // array.
	            case 68796988:
	            case 97668066:
	                targets = reader.readTargets();
	                return true;
	            case -245377239:
	                this.name = reader.readText();
	                return true;
	            default:
	                return super.readField(id, reader);
	        }
	    }

	    protected void writeFields(ConfigWriter writer) {
	        super.writeFields(writer);
	        // A null or empty target array writes nothing, so on reading back targets stays null.
	        if (targets != null && targets.length > 0)
	            writer.writeHkeys(targets);
	        if (StringUtils.isNotBlank(name))
	            writer.writeRefAttr(name, "NAME_EXPR");
	    }
}
