package com.syrenix.generator;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.generator.ShapeHandler;
import com.syrenix.element.BorderedControl;
import com.syrenix.element.DelimiterControl;
import com.syrenix.element.FieldElement;
import com.syrenix.element.ListMarker;
import com.syrenix.element.Section;
import com.syrenix.element.Size;
import com.syrenix.element.TemplateElement;
import com.syrenix.ui.StringUtils;
import com.syrenix.option.ActionHandler;

import java.awt.Shape;

/**
 * Base class of the step nodes that produce image output.
 *
 * <p>It keeps a list marker that is held back between sections and
 * written before the next section that produces output, the flags
 * accumulated while processing, and a pending layout depth that is
 * applied to the container before any further output.  Concrete
 * renderers implement {@link #renderContent()},
 * {@link #applyStringRaw} and {@link #countItems()}.</p>
 */
public abstract class ImageNode extends StepNode implements ShapeHandler {

	/** The pending list marker. */
	private ListMarker pendingList = null;

	/** The last section that produced output. */
	private Section lastSection = null;

	/** Accumulated flags from processing. */
	private int accumulatedFlags;

	/** Default for trimming text, taken from the source. */
	private boolean sourceFlag;

	/** The pending layout depth. */
	protected ImageSource pageElement;

	/** Current layout depth. */
	private int depth;

	/**
	 * Constructs a new {@code ImageNode}.
	 *
	 * @param descriptor the node descriptor
	 */
	public ImageNode(NodeDescriptor descriptor) {
		super(descriptor);
	}

	/**
	 * Binds this node to a generator context and parent.
	 *
	 * @param gen the generator context
	 * @param source the parent step node
	 */
	protected void bind(GeneratorContext gen, StepNode source) {
		super.bind(gen, source);
		// A freshly bound node has no match, reports isFinished as true, and has no pending
		// marker, last section or depth.
		this.matched = false;
		this.finished = true;
		this.pendingList = null;
		this.lastSection = null;
		this.depth = 0;
		// The flag is copied once here. Later changes to the source's flag do not affect the trim
		// default used by applyString and applyStringWith.
		this.sourceFlag = this.source.flag;
	}
	
	/**
	 * Called when this node is finished. Registers it with the source.
	 */
	protected void finish() {
		this.source.dsmType.register(this);
	}
	
	/**
	 * Returns the element type identifier for image nodes.
	 *
	 * @return the element type constant
	 */
	public final int getType() {
		return 8;
	}
	
	/**
	 * Wraps the pending list marker, if any.
	 */
	final void reset() {
		if (this.pendingList != null)
			this.pendingList.wrapSource();
	}
	
	/**
	 * Applies a field within the image node context.
	 *
	 * @param field the field to apply
	 * @return the flags from processing
	 * @throws GeneratorException if a processing error occurs
	 */
	final int applyField(FieldElement field)
	throws GeneratorException {
		int flags = 0;
		if (field == null || field.isEnabled())
			return flags;
		this.context.enterScope();
		this.context.setState(this);
		PooledSectionBlock pk = this.context.pushSectionBlock();
		ListMarker marker = null;
		Object[] items = field.getItems().toArray();
		int ic = field.getChildCount();
		for (int i = 0; i < ic; ++i) {
            // Errors collected by the monitor are rethrown before each section and again after the
            // scope is exited. A failure therefore stops the loop at the next section.
            this.monitor.rethrowErrors();
			Section section = (Section) items[i];
			OutputNotifier sink = (OutputNotifier) ((SectionProvider) section)
                    .getSection();
			ElementNode elem;
            if ((elem = sink.resolveContext(this.context)) == null)
				continue;
			// The field's separator is queued only if the last section that produced output
			// belongs to this field and no other marker is pending. It is not written here; later
			// output writes it.
			if (this.pendingList == null && this.lastSection != null) {
				if(this.lastSection.getParentBlock() == field) {
					// The field layout is looked up at most once per call, and only when a
					// separator is needed.
					if(marker == null)
						marker = field.getLayout();
					this.pendingList = marker;
				}
			}
			int applied = sink.emitWithContext(this.context, elem);
			++pk.processedCount;
			if (applied != 0) {
				this.lastSection = section;
				flags |= applied;
				this.accumulatedFlags |= applied;
				++pk.appliedCount;
				//apply target properties
				if(sink.targetProperties != null)
					sink.applyTargetProperties(this.context);
				//stop when the notifier asks for it
				if(sink.notifyType != 0) 
					break;
			}
			//stop mode 1 also stops after an item without output
			else if(sink.notifyType == 1)
				break;
		}
        // A separator that was queued here but never written is dropped, so no separator trails
        // the last section. A marker queued elsewhere is a different object and stays pending.
        if (this.pendingList == marker)
            this.pendingList = null;
        this.context.exitScope();
        this.monitor.rethrowErrors();
		return flags;
	}
	
	/**
	 * Returns whether any item in the partition matches the current context.
	 *
	 * @param items the partition items to check
	 * @return {@code true} if any item matches
	 * @throws GeneratorException if a processing error occurs
	 */
	final boolean matchesAnyItem(ElementPartition items)
	throws GeneratorException {
		Object[] ia = items.getItemArray().toArray();
		int ic = items.getItemCount();
		for (int i = 0; i < ic; ++i) {
			TemplateElement elem = (TemplateElement) ia[i];
			ElementNode node;
			// Only items of element type 6 take part. The first one that resolves and matches ends
			// the scan.
			if (elem.getElementType() == 6
					&& (node = ((SectionProvider) elem).getSection().resolveContext(this.context)) != null
					&& matchSection((PageSection) elem, node))
				return true;
		}
		return false;
	}

	/**
	 * Returns whether any item in the partition matches, using template
	 * matching rules.
	 *
	 * @param items the partition items to check
	 * @param match whether match rules should be used
	 * @return {@code true} if any item matches
	 * @throws GeneratorException if a processing error occurs
	 */
	final boolean matchItems(ElementPartition items,
								  boolean match)
														  throws GeneratorException 
	{
		Object[] ia = items.getItemArray().toArray();
		int ic = items.getItemCount();
		// get index of last repeating section
		int until = ic;
		while (--until >=0) {
			TemplateElement elem = (TemplateElement) ia[until];
			if (elem.getElementType() == 6
					&& ((SectionProvider)elem).getSection().repeatable)
				break;
		}
		boolean matched = false;
		int i;
		for (i = 0; i <= until; ++i) {
			TemplateElement elem = (TemplateElement) ia[i];
			if (elem.getElementType() != 6)
				continue;
			ElementNode node;
            AttributeItem src = ((SectionProvider) elem).getSection();
			if ((node = src.resolveContext(this.context)) == null)
				continue;
			boolean result;
			if(src.repeatable)
				result = matchSectionWith((PageSection) elem, node, match);
			else if(match) {
				// Mode is switched to 0 only for the evaluation. It is then set to 1 rather than
				// to a saved value, so callers are expected to be in mode 1.
				this.context.mode = 0;
				result = matchSection((PageSection) elem, node);
		        this.context.mode = 1;
			}
			else
				continue;
			if (result) {
				matched = true;
				// After the first match, match is cleared. Later non-repeatable sections are
				// skipped, and repeatable ones are still evaluated, but with match false.
				match = false;
			}
		}
		// The tail scan runs only if nothing has matched yet and items remain, and it stops at the
		// first match. When until is -1, i is 0 and the tail covers every item.
		if (match && i < ic) {
            this.context.mode = 0;
			do {
				TemplateElement elem = (TemplateElement) ia[i++];
				if (elem.getElementType() != 6)
					continue;
				ElementNode node;
                AttributeItem src = ((SectionProvider) elem).getSection();
				if ((node = src.resolveContext(this.context)) == null)
					continue;
				boolean result = matchSection((PageSection) elem, node);
				if (result) {
					matched = true;
					break;
				}
			} while (i < ic);
            this.context.mode = 1;
		}
		return matched;
	}

	/**
	 * Applies the matching sections of the partition, writing the
	 * partition's list marker between sections that produce output.
	 *
	 * @param items the partition items to apply
	 * @return the flags from processing
	 * @throws GeneratorException if a processing error occurs
	 */
	final int countRuleMatches(ElementPartition items)
	throws GeneratorException {
		int flags = 0;
		ListMarker marker = null;
		Object[] ia = items.getItemArray().toArray();
		int ic = items.getItemCount();
		for (int i = 0; i < ic; ++i) {
			TemplateElement elem = (TemplateElement) ia[i];
			if (elem.getElementType() != 6)
				continue;
			ElementNode node;
			if ((node = ((SectionProvider) elem).getSection()
					.resolveContext(this.context)) == null)
				continue;
			// The partition's separator is queued only after an earlier section of this call
			// produced output, and only if no other marker is pending.
			if (this.pendingList == null && flags != 0) {
				if (marker == null)
					marker = items.getHelper();
				this.pendingList = marker;
			}
			flags |= applySection((PageSection) elem, node);
			this.accumulatedFlags |= flags;
		}
		// A separator that was never written is dropped; a marker from elsewhere is kept.
		if (this.pendingList == marker)
			this.pendingList = null;
		return flags;
	}
	
	/**
	 * Returns whether the given section matches the current context.
	 *
	 * @param section the section to check
	 * @param elem the element to match against
	 * @return {@code true} if the section matches
	 * @throws GeneratorException if a processing error occurs
	 */
	final boolean matchSection(PageSection section,
								 ElementNode elem)
														throws GeneratorException
	{
		//need new scope for target and section flags
		boolean result = false;
		// The outer scope holds the element and section context. Each parameter gets a nested
		// scope that is exited on both branches, so the scope depth is unchanged on return.
		this.context.enterScope();
        this.context.changeElement(elem, true);
		this.context.setState(this);
        applyContext(section);
		Object[] params = section.getControlParams().toArray();
		int pc = section.childCount();
		for (int i = 0; i < pc; ++i) {
			AttributeItem src = ((SectionProvider) params[i]).getSection();
			ElementNode node;
			if ((node = src.resolveContext(this.context)) == null)
				continue;
			this.context.enterScope();
            applyContext(src.scopeSection);
			if (src.evaluate(this.context, node)) {
				result = true;
				this.context.exitScope();
				break; //match only the first attribute...
			}
			this.context.exitScope();
		}
		this.context.exitScope();
		return result;
	}
	
	
	/**
	 * Returns whether the given section matches with the specified element,
	 * under template matching rules.
	 *
	 * @param section the section to match
	 * @param elem the element to match against
	 * @param match whether match rules should be used
	 * @return {@code true} if the section matches
	 * @throws GeneratorException if a processing error occurs
	 */
	final boolean matchSectionWith(PageSection section,
			  ElementNode elem,
			  boolean match) throws GeneratorException 
	{
		AttributeItem sectionItem = section.getSection();
		// A repeating section forces match, so its parameters are evaluated even after the caller
		// has already found a match.
		if(sectionItem.isRepeating())
			match = true;
		Object[] params = section.getControlParams().toArray();
		int pc = section.childCount();
		// This uses the same last-repeatable split as matchItems, applied to the section's
		// parameters instead of the partition's items.
		int until = pc;
		while (--until >=0) {
			AttributeItem src = ((SectionProvider) params[until]).getSection();
			if (src.repeatable)
				break;
		}
		ElementNode node;
		boolean result = false;
		// The value in f decides whether one extra scope must be exited at the end. That exit
		// happens after the inner scope is closed, keeping the nesting order.
		boolean f = this.context.changeElement(elem);
		this.context.enterScope();
		this.context.setState(this);
        applyContext(section);
		int i;
		for (i = 0; i <= until; ++i) {
			AttributeItem src = ((SectionProvider) params[i]).getSection();
			if ((node = src.resolveContext(this.context)) == null)
				continue;
			this.context.enterScope();
            applyContext(src.scopeSection);
			boolean itemMatched;
			if (src.repeatable)
				itemMatched = src.evaluateWith(this.context, node, match);
			else if(match) {
				this.context.mode = 0;
				itemMatched = src.evaluate(this.context, node);
		        this.context.mode = 1;
			}
			else
				itemMatched = false;
			if (itemMatched) {
				result = true;
				match = false;
			}
			this.context.exitScope();
		}
		if (match && i < pc) {
            this.context.mode = 0;
			do {
				AttributeItem src = ((SectionProvider) params[i++])
						.getSection();
				if ((node = src.resolveContext(this.context)) == null)
					continue;
				this.context.enterScope();
                applyContext(src.scopeSection);
				if (src.evaluate(this.context, node)) {
					result = true;
					this.context.exitScope();
					break; //match only the first attribute...
				}
				this.context.exitScope();
			} while (i < pc);
            this.context.mode = 1;
		}
		this.context.exitScope();
		// The repeat is applied only on a match, and only after the parameter scope has been left.
		if(result) {
			if(sectionItem.isRepeating())
                sectionItem.applyRepeat(this.context, false);
		}
		if (f)
            this.context.exitScope();
		return result;
	}
	
	/**
	 * Applies the sub-elements of the given section to a context-bound
	 * element.
	 *
	 * @param section the section to iterate
	 * @param elem the element context bound to the section
	 * @return the flags from processing
	 * @throws GeneratorException if a processing error occurs
	 */
	final int applySection(PageSection section,
                                      ElementNode elem)
			throws GeneratorException {
		int flags = 0;
		this.context.enterScope();
        this.context.changeElement(elem, true);
		this.context.setState(this);
        applyContext(section);
		// Each begin is paired with an end below. Targets are ended only if they were begun.
		// Pattern chains are ended only if checkChain returned true for a node that was not
		// matched.
		ChainLink[] targets = section.getChainLinks(this.context);
		//apply patterns specifed in section reference
		if (targets != null)
            this.session.beginChains(this, targets);
		boolean patterns = !matched && this.session.checkChain(this,
                section.getSection());
		ListMarker marker = null;
		boolean separate = false;
		Object[] items = section.getControlParams().toArray();
		int ic = section.childCount();
		for (int i = 0; i < ic; ++i) {
			BorderedControl item = (BorderedControl) items[i];
			AttributeItem node = ((SectionProvider) item).getSection();
			switch (item.getElementType()) {
			// Consecutive delimiter items are chained onto the pending marker. The first of a run
			// replaces a pending marker only if none is pending or its own marker is collapsed.
			case 11:
				if (node.resolveContext(this.context) != null) {
					if (separate)
						this.pendingList
						.appendMarker(((DelimiterControl) item)
								.getMarker());
					else {
						
						ListMarker m = ((DelimiterControl) item)
								.getMarker();
						if (this.pendingList == null
								|| m.collapsed)
							this.pendingList = m;
					}
					separate = true;
				}
				break;
			case 13:
			case 14:
				ElementNode contextNode;
				if ((contextNode = node.resolveContext(this.context)) != null) {
                    /**
                     * Check for list markers, if needed
                     */
                    if (this.pendingList == null && flags != 0) {
                        if (marker == null)
                            marker = section.getListing();
                        this.pendingList = marker;
                    }
                    this.context.enterScope();
                    applyContext(node.scopeSection);
	                flags |= node.emitWithContext(this.context, contextNode);
					this.accumulatedFlags |= flags;
                    this.context.exitScope();
				}
				separate = false;
				break;
			default:
				if ((contextNode = node.resolveContext(this.context)) != null) {
					this.context.enterScope();
					applyContext(node.scopeSection);
					// Mode is 0 while evaluating and 2 afterwards on both branches, so a default
					// item leaves the context in mode 2.
					this.context.mode = 0;
					if (node.evaluate(this.context, contextNode)) {
                        this.context.mode = 2;
						/**
						 * Apply list marker for all tag types, if necessary
						 */
						if (this.pendingList != null) {
							// The pending marker is written only if this node has produced output
							// since its flags were last cleared. It is consumed either way, so it
							// is never written twice.
							if (((this.accumulatedFlags | flags) != 0))
								flags |= applyListMarker(this.pendingList);
							this.pendingList = null;
						}
						else if(flags != 0) {
	                        // With nothing pending, the section's own listing separates this item
	                        // from the earlier output of the same section.
	                        if (marker == null)
	                            marker = section.getListing();
	                        flags |= applyListMarker(marker);
						}
						applyContext(node.scopeSection);
		                flags |= node.emitWithContext(
		                            this.context, contextNode);
						this.accumulatedFlags |= flags;
					}
					else
	                    this.context.mode = 2;
					this.context.exitScope();
				}
				separate = false;
				break;
			}
		}
        // A listing queued by this call but never written is dropped; a marker from elsewhere is
        // kept.
        if (this.pendingList == marker)
            this.pendingList = null;
        if (patterns)
            this.session.endChains();
		if (targets != null)
            this.session.endChainsFor(this, targets);
        this.context.exitScope();
		return flags;
	}
	
	/**
	 * Applies a list marker to the current output target.
	 *
	 * @param marker the list marker to apply
	 * @return the flags from processing
	 */
	final int applyListMarker(ListMarker marker) {
		int flags = 0;
		// In the matched state, every link's text is written directly, and type 5 adds a newline.
		// Flag 1 is returned even if all texts are empty.
		if (this.matched) {
			do {
				if (marker.type == 5) {
					if (marker.text.length() > 0)
                        this.context.writeText(marker.text);
					this.context.writeNewline();
				}
				else
                    this.context.writeText(marker.text);
			} while ((marker = marker.next) != null);
			flags = 1;
		}
		else if (marker.type != 0) {
			// A head of type 0 skips the whole chain. Later links of type 0, or of any type
			// without a case, write nothing.
			ActionHandler save = this.actionHandler;
			do {
				// Each link is written under its own action handler, and the caller's handler is
				// restored after the chain.
				this.actionHandler = marker.source;
				switch (marker.type) {
				case 1:
					flags |= applyStringWith(marker.text, false, true);
					break;
				case 2:
					if (marker.text.length() > 0) {
						flags |= applyStringWith(marker.text, false, true);
					}
					break;
				case 3:
					// Types 3 and 4 force raw text. Every type forces trimming.
					flags |= applyStringWith(marker.text, true, true);
					break;
					
					
				case 4:
					flags |= applyStringWith(marker.text, true, true);
					break;
				case 5:
					if (marker.text.length() > 0) {
						flags |= applyStringWith(marker.text, false, true);
					}
					// Type 5 ends with computeCount, which first applies any pending depth.
					flags |= computeCount();
					break;
				}
			} while ((marker = marker.next) != null);
			this.actionHandler = save;
		}
		return flags;
	}
	
	/**
	 * Sets the pending list marker for deferred application.
	 *
	 * @param marker the list marker to defer
	 */
	final void setPendingList(ListMarker marker) {
		this.pendingList = marker;
	}
	
	/**
	 * Returns whether there is a pending list marker.
	 *
	 * @return {@code true} if a list marker is pending
	 */
	final boolean hasPendingList() {
		return this.pendingList != null;
	}

	/**
	 * Flushes the pending list marker by applying it.
	 *
	 * @return the flags from applying the pending list marker
	 */
	final int flushPendingList() {
		int flags = 0;
		if (this.pendingList != null) {
			// The pending marker is consumed exactly once; a second call returns 0.
			flags = applyListMarker(this.pendingList);
			this.pendingList = null;
		}
		return flags;
	}
	
	/**
	 * Renders this image using the provided page element as context.
	 *
	 * @param element the current element context
	 * @return the flags resulting from generation
	 * @throws GeneratorException if a processing error occurs
	 * @throws DSMException if a DSM error occurs
	 */
	public int render(ImageSource element) 
	throws GeneratorException, DSMException {
		// pageElement is non-null only while renderContent runs. handleShape reads it, so shapes
		// must be handled during rendering. The handler in effect before is re-applied afterwards.
		this.pageElement = element;
		ActionHandler handler = getActionHandler();
		applyContext(element);
		int result = renderContent();
		this.pageElement = null;
		applyContext(handler);
		return result;
	}
	
    /**
     * Adjusts the image size according to template properties.
     *
     * @param size the base size
     * @param margin the margin to add, or {@code null}
     * @return the adjusted size
     */
    protected Size adjustSize(Size size, Size margin) {
    	// A new Size is scaled, not the argument. Worked example: a percentage of 50 gives a
    	// factor of 0.5, so 200x100 becomes 100x50; an explicit width of 80 then gives 80x50.
    	size = new Size(size);
    	size.scale(floatValue(185597953) / 100.0f);
    	// Explicit width and height replace the scaled values; they are not scaled themselves.
    	if(hasProperty(185663489)) 
            size.setWidth(floatValue(185663489));
    	if(hasProperty(185663490))
            size.setHeight(floatValue(185663490));
    	if(margin != null) {
            // The margin is added after scaling, so it is never scaled.
            size.add(margin, floatValue(185729025),
					floatValue(185729026));
    	}
    	return size;
    }

	/**
	 * Registers this node's shapes and clears the current map element.
	 *
	 * @throws DSMException if a DSM error occurs
	 */
	protected void closeShapeMap() throws DSMException {
		this.context.getShapeRegistry().register(this);
		// Clears the element that handleShape set for the last shape.
		this.context.imageMapElement = null;
	}

	/**
	 * Resolves the targets of the current page element for a shape
	 * bound to the given element.
	 *
	 * @param shape the shape
	 * @param element the element the shape belongs to
	 * @throws Exception if resolving fails
	 */
	public void handleShape(Shape shape, DSMElement element) throws Exception {
		// The map element is set per shape before the targets are resolved, so getTargets sees
		// this shape's element.
		this.context.imageMapElement = ElementNode.obtain(this.context.getElementSet(), element);
		Target[] targets = this.pageElement.getTargets(this.context);
		if (targets != null)
			applyShapeTargets(shape, targets);
	}
	
	/**
	 * Renders the image content using the current context.
	 *
	 * @return the flags resulting from rendering
	 * @throws GeneratorException if a processing error occurs
	 * @throws DSMException if a DSM error occurs
	 */
	protected abstract int renderContent() 
	throws GeneratorException, DSMException;

	/**
	 * Called with the targets resolved for a shape.
	 *
	 * @param shape the shape
	 * @param targets the resolved targets
	 */
	protected void applyShapeTargets(Shape shape, Target[] targets) {
	}

	/**
	 * Returns the current layout depth.
	 *
	 * @return the depth
	 */
	public final int getDepth() {
		return this.depth;
	}
	
	/**
	 * Sets the current layout depth.
	 *
	 * @param depth the new depth
	 */
	public final void setDepth(int depth) {
		this.depth = depth;
	}
	
	/**
	 * Clears the accumulated flags.
	 */
	public void begin() {
		this.accumulatedFlags = 0;
	}
	
	/**
	 * Moves the container by the offset of the pending depth and clears it.
	 */
	public void end() {
		// A depth of 0 means nothing is pending. Zeroing after the move ensures the offset is
		// applied only once.
		if(this.depth > 0) {
			((AbstractFlowContainer)this.unit).moveBy(this.resolver.pixelsToUnits(this.depth));
			this.depth = 0;
		}
	}
	
	/**
	 * Applies the pending depth before a content operation.
	 */
	private void closePending() {
		// The order matters: move, then flush and reset the content, then clear the flags. Because
		// begin clears accumulatedFlags, output made before the depth was applied no longer counts
		// for the marker check in applySection.
		end();
		((AbstractFlowContainer)this.unit).flushContent();
		((AbstractFlowContainer)this.unit).resetContent();
		begin();
	}

	/**
	 * Writes a text string.
	 *
	 * @param content the text
	 * @return the flags from writing
	 */
	final int applyString(String content) {
		int flags = 0;
		// Empty text returns 0 before escaping or applying depth, so a pending depth stays
		// pending.
		if (content.length() == 0)
			return flags;
		// The source default applies only when this node does not set the attribute; otherwise the
		// node's own flag decides. Example: sourceFlag true with the attribute unset means the
		// text is trimmed.
		boolean trim = (this.sourceFlag && !hasAttributeSet(39845890))
			   || isFlagSet(39845890);
		/**
		 * Escape text nodes if escapeText 
		 * is enabled
		 */
		if (this.session.escapeText)
			if (!isFlagSet(85983233)) 
				content = StringUtils.appendEscapedXml(new StringBuffer(), content, true)
						.toString();
		// The direct path applies the pending depth before writing. The runtime path trims here,
		// because writeString takes no trim argument.
		if (!this.session.useRuntimeRenderer) {
			if (this.depth > 0)
				closePending();
			flags = applyStringRaw(content, isFlagSet(39845889),
					trim);
		}
		else {
			if (trim)
				content = StringUtils.reflowParagraphs(content);
			flags = this.session.runtimeRenderer.writeString(content, false);
		}
		return flags;
	}
	
	/**
	 * Writes a text string with explicit options.
	 *
	 * @param content the text
	 * @param replace whether the text is written raw
	 * @param trim whether the text is trimmed
	 * @return the flags from writing
	 */
	final int applyStringWith(String content, boolean replace, boolean trim) {
		int flags = 0;
		if (content.length() == 0)
			return flags;
		// Arguments passed as true are kept, and false ones fall back to the node's defaults. A
		// caller can force trimming or raw output but cannot suppress them.
		if(!trim)
			trim = (this.sourceFlag && !hasAttributeSet(39845890)) || isFlagSet(39845890);
		/**
		 * Escape text nodes if escapeText 
		 * is enabled
		 */
		if (this.session.escapeText)
			if (!isFlagSet(85983233)) 
				content = StringUtils.appendEscapedXml(new StringBuffer(), content, true).toString();
		if (!this.session.useRuntimeRenderer) {
			if (this.depth > 0)
				closePending();
			if(!replace)
				replace = isFlagSet(39845889);
			flags = applyStringRaw(content, replace,
				   	trim);
		}
		else {
			if (trim)
				content = StringUtils.reflowParagraphs(content);
			flags = this.session.runtimeRenderer.writeString(content, replace);
		}
		return flags;
	}
	
	/**
	 * Writes a text string to the output.
	 *
	 * @param content the text
	 * @param replace whether the text is written raw
	 * @param trim whether the text is trimmed
	 * @return the flags from writing
	 */
	public abstract int applyStringRaw(String content, boolean replace, boolean trim);
	
	/**
	 * Applies the pending depth and calls {@link #countItems()}, or the
	 * runtime renderer when one is used.
	 *
	 * @return the flags from the call
	 */
	final int computeCount() {
		int count;
		if (!this.session.useRuntimeRenderer) {
			if (this.depth > 0)
				closePending();
			count = countItems();
		}
		else
			count = this.session.runtimeRenderer.count();
		return count;
	}

	/**
	 * Called by {@link #computeCount()} on the direct output path.
	 *
	 * @return the flags from the call
	 */
	public abstract int countItems();

	/**
	 * Applies the given targets and marks this node as not finished.
	 *
	 * @param targets the targets
	 * @param update passed on to the renderer
	 */
	final void applyTargets(Target[] targets, boolean update) {
		if (!this.session.useRuntimeRenderer) {
			if (this.depth > 0)
				closePending();
			onApplyTargets(targets, update);
		}
		else
			this.session.runtimeRenderer.applyTargets(targets, update);
		// finished tracks the most recent call on both paths: false after applyTargets, true after
		// resetTargets.
		this.finished = false;
	}
	
	/**
	 * Resets the given targets and marks this node as finished.
	 *
	 * @param targets the targets
	 */
	final void resetTargets(Target[] targets) {
		if (!this.session.useRuntimeRenderer) {
			if (this.depth > 0)
				closePending();
			onResetTargets(targets);
		}
		else
			this.session.runtimeRenderer.resetTargets(targets);
		this.finished = true;
	}
	
	/**
	 * Called by {@link #applyTargets} on the direct output path.
	 * 
	 * @param targets the targets
	 * @param applyProperties the flag passed to {@link #applyTargets}
	 */
	public void onApplyTargets(Target[] targets, boolean applyProperties) {
	}
	
	/**
	 * Called by {@link #resetTargets} on the direct output path.
	 *
	 * @param targets the targets
	 */
	public void onResetTargets(Target[] targets) {
	}
	
	/**
	 * Returns whether the last targets were reset.
	 *
	 * @return {@code true} if no targets are applied
	 */
	public final boolean isFinished() {
		return this.finished;
	}

}
