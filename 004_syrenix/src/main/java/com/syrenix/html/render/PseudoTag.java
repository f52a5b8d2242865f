package com.syrenix.html.render;

/**
 * This structure holds the info about an unknown pseudo-tag
 * encountered in the input HTML stream.
 */
final class PseudoTag {
	
	/**
	 * Kind codes read by TextHandler.applyPseudoTag. SET_STYLE uses args {Target[], Boolean},
	 * CLEAR_STYLE {Target[]}, APPLY_ROW and APPLY_CELL {LayoutNode, GeneratorTarget[]}. The rest
	 * ignore args.
	 */
	static final int RESET = 0;
	static final int ENABLE = 1;
	static final int DISABLE = 2;
	static final int SET_STYLE = 3;
	static final int CLEAR_STYLE = 4;
	static final int APPLY_ROW = 5;
	static final int APPLY_CELL = 6;
	
	int kind;
	Object[] args;
	private String name;

	PseudoTag(int kind, Object[] args) {
		this.kind = kind;
		this.args = args;
		// The name comes from this instance's hashCode, so each tag carries its own name.
		this.name = "pseudo" + hashCode();
	}
	
	/**
	 * Returns the name for the pseudo-tag.
	 * @return Tag name
	 */
	String getName() {
		return name;
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "<" + name + ">";
	}

}
