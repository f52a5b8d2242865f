/*
 * Decides whether a list of template elements would produce output, and renders them, for step
 * nodes that lay out their elements in order. evaluate and applyList scan elements whose section
 * resolves a provider. A type-6 element counts when a child ImageNode from context.createNodeState
 * matches its section; a type-7 element always counts; a type-8 VerticalSpacer counts when its
 * height is positive. countList renders the same elements through the abstract layout hooks that
 * subclasses supply, and ORs their int results. Each child node is finished after use, and
 * applyList and countList set context.mode to 0 while a section is only being matched.
 */
package com.syrenix.generator;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.TemplateElement;
import com.syrenix.element.VerticalSpacer;
import com.syrenix.ui.SortableVector;

/**
 * Base class for generator nodes that process their elements one after another.
 */
public abstract class AbstractFlowContainer extends StepNode {

	public AbstractFlowContainer (OutputFormatBase format) {
		super (format);
	}

	/**
	 * Registers this node with the source's font registry.
	 */
	protected void finish () {
		source.fonts.register(this);
	}

	public final int getType () {
		return 2;
	}

	/**
	 * Only type codes 4, 5 and 6 are accepted; any other code gives false.
	 */
	final boolean accepts (int typeCode) {
		switch (typeCode) {
			case 4:
			case 5:
			case 6:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Kinds 2 through 6 are enabled; any other kind gives false.
	 */
	final boolean isEnabled (OutputNotifier type) {
		switch (type.getKind()) {
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				return true;
			default:
			return false;
		}
	}

	/**
	 * Kind 3 is answered by a temporary child ImageNode created for this node and finished right
	 * after the check; other kinds use the StepNode rule.
	 */
	final boolean matchRule (OutputNotifier expression, ElementNode provider) throws GeneratorException {
		boolean applies;

		if (expression.getKind() == 3) {
			ImageNode anchor = context.createNodeState (this);
			applies = anchor.matchRule (expression, provider);
			anchor.finish();
		}
		else
			applies = super.matchRule (expression, provider);
		return applies;
	}

	final boolean matchRuleWith (OutputNotifier expression, ElementNode provider, boolean noIncrement) throws GeneratorException {
		boolean notEmpty;

		if (expression.getKind() == 3) {
			ImageNode anchor = context.createNodeState (this);
			GenerationContext  global = context.getGlobals();
			// progressWork is saved before the child check and restored when nothing is found, so
			// a failed probe leaves the global progress unchanged; the child is always called with
			// noIncrement true, whatever the argument.
			final int fin  = global.progressWork;

			notEmpty = anchor.matchRuleWith (expression, provider, true);
			if (!notEmpty)
				global.progressWork = fin;

			anchor.finish();
		}
		else
			notEmpty = super.matchRuleWith (expression, provider, noIncrement);

		return notEmpty;
	}

	/**
	 * Returns true at the first element that would produce output; elements whose provider
	 * resolves to null, and other type codes, are skipped. An empty partition gives false.
	 */
	final boolean evaluate (ElementPartition container) throws GeneratorException {

		Object[] sequence = container.getElements().getArray();
		int     listSize = container.getElementCount();

		for (int i = 0; i < listSize; i++) {
			TemplateElement element = (TemplateElement)sequence[i];

			ElementNode provider;

			if ((provider = ((SectionProvider)element).getSection().resolveContext(context)) != null)
				switch (element.getTypeCode()) {
					case 6:
					{
						ImageNode child = context.createNodeState (this);

						if (child.matchSection ((PageSection)element, provider)) {
							child.finish();
							return true;
						}
						child.finish();
					}
						break;

					case 7:
						return true;

					case 8:
					{
						float    size = ((VerticalSpacer)element).getHeight();
						if (size > 0)
							return true;
					}
						break;
				}
		}
		return false;
	}

	final boolean evaluateWith (ElementPartition container, boolean noIncrement) throws GeneratorException {
		return applyList (container.getElements(), noIncrement);
	}

	/**
	 * Works in two phases. The first loop runs up to the last conditional type-6 element, and once
	 * any element counts, noIncrement becomes false for later checks. The tail past that index is
	 * scanned only if noIncrement is still true. Example: [spacer of height 0, conditional section
	 * A, unconditional B] gives last 1; if A matches, the tail is skipped and the result is true;
	 * otherwise B is checked with mode 0.
	 */
	final boolean applyList (SortableVector container, boolean noIncrement) throws GeneratorException {
		Object[] sequence = container.getElementData();
		ElementNode    provider;
		TemplateElement element;
		AttributeItem   behavior;

		int     listSize = container.size(),
				last = listSize,
				i;
		boolean nonempty = false;

		// index of the last element of type 6 whose section is conditional, or -1

		while (--last >= 0) {
			element = (TemplateElement)sequence[last];
			if (element.getTypeCode() == 6 && ((SectionProvider)element).getSection().conditional)
				break;
		}

		// After this loop i equals last + 1, the start of the tail.
		for (i = 0; i <= last; i++) {
			element = (TemplateElement)sequence[i];

			behavior = ((SectionProvider)element).getSection();
			if ((provider = behavior.resolveContext(context)) != null)

				switch (element.getTypeCode()) {
					case 8:
					{
						float size = ((VerticalSpacer)element).getHeight();

						if (size > 0) {
							nonempty = true;
							noIncrement = false;
						}
					}
						break;

					case 7:
						nonempty = true;
						noIncrement = false;
						break;

					case 6:

						// Conditional sections use matchSectionWith and pass the current
						// noIncrement on.
						if (behavior.conditional) {
							ImageNode child = context.createNodeState (this);
							if (child.matchSectionWith ((PageSection)element, provider, noIncrement)) {
								nonempty = true;
								noIncrement = false;
							}
							child.finish();
						}
						else if (noIncrement) {
							// Unconditional sections are checked here only while noIncrement is
							// still true, with mode 0 during the match and 1 afterwards.
							context.mode = 0;

							ImageNode child = context.createNodeState (this);
							if (child.matchSection ((PageSection)element, provider)) {
								nonempty = true;
								noIncrement = false;
							}
							child.finish();
							context.mode = 1;
						}
						break;
				}
		}

		// The tail returns at the first element that would produce output, and mode is restored to
		// 1 on every exit.
		if (noIncrement && i < listSize) {
			context.mode = 0;
			do {
				element = (TemplateElement)sequence[i++];
				if ((provider = ((SectionProvider)element).getSection().resolveContext(context)) != null) {
					switch (element.getTypeCode()) {
						case 6: {
							ImageNode child = context.createNodeState (this);

							if (child.matchSection ((PageSection)element, provider)) {
								child.finish();
								context.mode = 1;
								return true;
							}
							child.finish();
						}
							break;

						case 7:
							context.mode = 1;
							return true;

						case 8: {
							float    size = ((VerticalSpacer)element).getHeight();
							if (size > 0) {
								context.mode = 1;
								return true;
							}
						}
							break;
					}
				}
			}
			while (i < listSize);
			context.mode = 1;
		}
		return nonempty;
	}

	final int countRuleMatches (ElementPartition container) throws GeneratorException {
		return countList (container.getElements());
	}

	/**
	 * Renders each element whose provider resolves and ORs the int results; an empty list returns
	 * 0. A positive-height spacer is drawn through renderScaled when its element type is 7;
	 * otherwise it moves the layout by its height and sets bit 1.
	 */
	final int countList (SortableVector container) throws GeneratorException {
		ElementNode provider;
		TemplateElement element;
		int     dayIndex = 0;
		Object[] sequence = container.getElementData();

		int listSize = container.size();

		for (int i = 0; i < listSize; i++) {
			element = (TemplateElement)sequence[i];

			if ((provider = ((SectionProvider)element).getSection().resolveContext(context)) != null)

				switch (element.getTypeCode()) {
					case 8:
					{
						float size = ((VerticalSpacer)element).getHeight();

						if (size > 0) {
							if (element.getElementType() == 7)

								dayIndex |= renderScaled (size);
							else
							{
								moveBy (size);
								dayIndex |= 1;
							}
						}
					}
						break;

					case 7:
					{
						// Type-7 and type-6 elements are each rendered between enterScope and
						// exitScope.
						context.enterScope ();

						beginElement (element);
						// When this option is set, the item is wrapped in beginBlock and endBlock.
						if (hasOption (253755395)) {
							beginBlock ();
							dayIndex |= renderItem();
							endBlock();
						}
						else
							dayIndex |= renderItem();

						context.exitScope ();
					}
						break;

					case 6: {

						context.enterScope ();

						beginElement (element);

						PageSection behavior = (PageSection)element;

						ImageNode child = context.createNodeState (this);

						// Matching runs with mode 0, and mode is 2 afterwards, whether or not the
						// section matched.
						context.mode = 0;
						if (child.matchSection (behavior, provider)) {
							context.mode = 2;
							if (hasOption (253755395)) {
								beginBlock ();
								beginGroup ();
								child.begin ();
								dayIndex |= child.render (behavior, provider);
								child.end ();
								endGroup ();
								endBlock ();
							}
							else {
								beginGroup ();
								child.begin ();
								dayIndex |= child.render (behavior, provider);
								child.end ();
								endGroup ();
							}
						}
						else
							context.mode = 2;

						child.finish ();

						context.exitScope ();
					}
						break;
				}
		}
		return dayIndex;
	}

	/**
	 * Layout hooks driven by countList; renderItem and renderScaled return flag bits that
	 * countList ORs into its result.
	 */
	public abstract void beginGroup();

	public abstract void endGroup ();

	public abstract int renderItem ();

	protected abstract int renderScaled (float mark);

	protected abstract float getOffset ();

	protected abstract void setOffset (float offset);

	public abstract void moveBy (float moveDelta);

	public abstract void setSize (float width, float height);

	public abstract void  beginBlock ();

	public abstract void  endBlock   ();
}
