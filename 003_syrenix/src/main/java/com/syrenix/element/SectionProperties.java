/*
 * Resolves property values for an option host by consulting, before its own stored options, style
 * objects held in two style-valued options and a percentage option. resolveOptions caches those
 * three options, and hasProperty and getProperty then route each property id by its group: some
 * ids are derived from a font-size percentage, others come from the first or secondary style, and
 * anything unmatched falls through to the superclass. renderContext supplies the page scale and
 * the context for style resolution; getValueIn sets it only for one lookup, while applyAction
 * actions 2 and 4 leave it set. applyAction also rebinds stored styles to a style sheet, keeping a
 * pending label when no match exists.
 */
package com.syrenix.element;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.MeasureUnit;
import com.syrenix.option.Option;
import com.syrenix.option.OptionBase;
import com.syrenix.option.OptionHost;

import java.util.Collection;

/**
 * Option host whose values may come from referenced {@linkplain Style} objects.
 */
public class SectionProperties extends OptionHost {

	/**
	 * When null, percentage conversions use a page scale of 10.
	 */
	protected SyrenixTemplate renderContext = null;

	/**
	 * These three stay null until resolveOptions runs; while null, the style and percentage
	 * branches of hasProperty and getProperty are skipped.
	 */
	private KeyValueItem firstProperty;
	private KeyValueItem secondaryProperty;
	private ParamOption percentProperty;

	/**
	 * Constructor.
	 *
	 */
	public SectionProperties() {
	}

	/**
	 * Constructor.
	 * @param items
	 */
	public SectionProperties(final ParamOption[] items) {
		super(items);
	}

	/**
	 * Constructor.
	 * @param items
	 * @param inheritedItems
	 */
	public SectionProperties(final ParamOption[] items, final OptionBase[] inheritedItems) {
		super(items, inheritedItems);
	}

	/**
	 * Constructor.
	 * @param groups
	 */
	public SectionProperties(final ParamOption[][] groups) {
		super(groups);
	}

	/**
	 * Constructor.
	 * @param groups
	 * @param inheritedItems
	 */
	public SectionProperties(final ParamOption[][] groups,
						final OptionBase[][] inheritedItems) {
		super(groups, inheritedItems);
	}

	/**
	 * Protected copy constructor.
	 * @param older the SectionProperties instance to copy
	 */
	protected SectionProperties(final SectionProperties older) {
		super(older);
	}

	//-----------------------------------------------

	/**
	 * Looks up the style and font size options.
	 */
	protected void resolveOptions() {
		// Casts assume the options at these ids have these types; a different type throws
		// ClassCastException here.
		firstProperty = (KeyValueItem) getOption(16777216);
		secondaryProperty = (KeyValueItem) getOption(50331648);

		percentProperty = (ParamOption) getOption(34668546);
	}

	//-----------------------------------------------

	public Object clone() {
		return new SectionProperties(this);
	}

	public Object copy(final Copyable newOwner) {
		return new SectionProperties(this);
	}

	//-----------------------------------------------

	/**
	 * Determines whether the element flags match the given flag mask within the
	 * first flag group that contains the whole mask.
	 *
	 * @param elementFlags	the element flags of some element
	 * @param flagMask	the flags mask to match against
	 * @return true if the flags match the mask
	 */
	public boolean matchesFlags(int elementFlags, int flagMask) {
		// An empty mask never matches, even though every flag value would satisfy the test below.
		if (flagMask == 0) {
			return false;
		}
		for (int i = 0; i < FormatConstants.FLAG_GROUPS.length; i++) {
			// Only the first group that fully contains the mask is tested. For a group 0x0F and
			// mask 0x03, flags 0x07 give 0x07 != 0x03, so false: bits of the same group outside
			// the mask must be clear.
			if (((flagMask & FormatConstants.FLAG_GROUPS[i]) == flagMask)) {
				return ((elementFlags & FormatConstants.FLAG_GROUPS[i]) == flagMask);
			}
		}
		return false;
	}

	//-----------------------------------------------

	/**
	 * Returns the value of the given property if it is a Style.
	 *
	 * @param propertyId
	 * @return the style if any
	 */
	public final Style getPropertyValue(int propertyId) {
		Object attributeValue = getValue(propertyId);
		return (attributeValue instanceof Style) ? (Style) attributeValue : null;
	}

	public boolean hasProperty(int propertyId) {
		// The top byte, with the sign bit cleared, selects the property group; ids outside the two
		// handled groups go straight to the superclass.
		switch (propertyId & 0x7f000000) {
		case 33554432:
			switch (propertyId) {
			case 34668545:
				if (percentProperty != null && percentProperty.hasValue()) {
					return true;
				}
				break;
			case 34668546:
				// Always reported present because getProperty derives it from the other id via
				// getFloat.
				return true;
			default:
				break;
			}
			// A linked first style counts as defining every id of this group.
			if (firstProperty != null && firstProperty.hasValue()) {
				Style style = (Style) firstProperty.getStoredValue();
				if (style.isLinked() || style.defines(propertyId, renderContext)) {
					return true;
				}
			}
			if (secondaryProperty != null && secondaryProperty.hasValue() &&
					getInt(1879048192) != 8 &&
					((Style) secondaryProperty.getStoredValue()).defines(propertyId, renderContext)) {
				return true;
			}
			break;
		case 67108864:
			if (secondaryProperty != null && secondaryProperty.hasValue() &&
				((Style) secondaryProperty.getStoredValue()).hasOwnValue(propertyId)) {
				return true;
			}
			break;
		default:
			break;
		}
		return super.hasProperty(propertyId);
	}

	public /*final*/ Object getProperty(int propertyId) {
		switch (propertyId & 0x7f000000) {
		case 33554432:
			switch (propertyId) {
			case 34668545:
				if (percentProperty != null && percentProperty.hasValue()) {
					float pointSize = ((Number) percentProperty.getStoredValue()).floatValue();
					// Example: a stored percentage of 120 with page scale 10 gives 10 * 120 / 100
					// = 12, rounded by ArrayUtil.round.
					float fontSize = (renderContext != null) ? renderContext.getPageScale() : 10.0f;
					return new Float(ArrayUtil.round(fontSize * pointSize / 100.0f));
				}
				break;
			case 34668546: {
				// Inverse of the case above: size 12 at scale 10 gives 12 / 10 * 100 = 120.
				float pointSize = getFloat(34668545);
				float fontSize = (renderContext != null) ? renderContext.getPageScale() : 10.0f;
				return new Float(ArrayUtil.round(pointSize / fontSize * 100.0f));
			}
			default:
				break;
			}
			if (firstProperty != null && firstProperty.hasValue()) {
				Style style = (Style) firstProperty.getStoredValue();
				// For a linked style, the style held by the secondary id is resolved first; if
				// that option holds no Style, lookup continues with the linked style itself.
				if (style.isLinked()) {
					Style mlTextStyle = getPropertyValue(50331648);
					if (mlTextStyle != null)
						return mlTextStyle.resolve(propertyId, renderContext);
				}
				if (style.defines(propertyId, renderContext)) {
					return style.resolve(propertyId, renderContext);
				}
			}
			if (secondaryProperty != null && secondaryProperty.hasValue() &&
					getInt(1879048192) != 8) {
				Style style = (Style) secondaryProperty.getStoredValue();
				if (style.defines(propertyId, renderContext)) {
					return style.resolve(propertyId, renderContext);
				}
			}
			break;
		case 67108864:
			// In this group only values set directly on the secondary style count, not ones it
			// would resolve.
			if (secondaryProperty != null && secondaryProperty.hasValue()) {
				Style style = (Style) secondaryProperty.getStoredValue();
				if (style.hasOwnValue(propertyId)) {
					return style.getOwnValue(propertyId);
				}
			}
			break;
		default:
			break;
		}

		return super.getProperty(propertyId);
	}

	final Object getValueIn(final int propertyId, final SyrenixTemplate renderContext0) {
		// The context is held only during this lookup and reset to null afterwards, so later
		// lookups use the default scale.
		renderContext = renderContext0;
		Object result = getValue(propertyId);
		renderContext = null;
		return result;
	}

	public Object getAttribute(final Option option) {
		// Reads of this option are served from a different property id through the full getValue
		// lookup.
		if (option.getId() == 34603009) {
			return getValue(219152385);
		}
		return super.getAttribute(option);
	}

	//-----------------------------------------------

	/**
	 * Does a memento action.
	 * @param actionId	the action id
	 * @param arguments
	 */
	public void applyAction(int actionId, Object[] arguments) {
		switch (actionId) {
		case 0:
			// Action 0 restores measurements from one unit to the other, taking both units from
			// the arguments.
			restore((MeasureUnit) arguments[0], (MeasureUnit) arguments[1]);
			break;
		case 1:
			// Action 1 rebinds each style option to the sheet by label and type, falling back to
			// the style's next-style name; on a miss the value is cleared and the label kept as
			// pending for a later pass.
			StyleSheet styleSheet = (StyleSheet) arguments[0];

			for (ParamOption opt : (Collection<ParamOption>) getOptions()) {
				if (opt.getKind() != 100) {
					continue;
				}
				if (opt.hasValue()) {
					Style style = (Style) opt.getStoredValue();
					String label = style.getName();

					int styleType = style.getType();
					Style styleRef = styleSheet.findByLabelAndType(label, styleType);
					if (styleRef == null) {
						styleRef = styleSheet.getByNameAndType(style.getNextStyle(), styleType);
					}

					if (styleRef != null) {
						opt.storeValue(styleRef);
					} else {
						opt.clearValue();
						opt.setPending(label);
					}
				} else {
					Object pending = opt.getPending();
					if (pending != null) {
						// A pending label is retried with style type 1 when the option size is
						// 101, else type 0; on a miss it stays pending.
						Style styleRef = styleSheet.findByLabelAndType((String) pending,
												(opt.getSize() == 101) ? 1 : 0);
						if (styleRef != null) {
							opt.storeValue(styleRef);
						}
					}
				}
			}
			break;
		case 2:
			// Unlike getValueIn, actions 2 and 4 leave renderContext set after they finish.
			renderContext = (SyrenixTemplate) arguments[0];
			styleSheet = renderContext.getTemplateContext().getStyleSheet();

			for (ParamOption opt : (Collection<ParamOption>) getOptions()) {
				if (opt.getKind() == 100 && opt.hasValue()) {
					Style styleRef;
					Object value = opt.getStoredValue();
					if (value instanceof Style) {
						Style style = (Style) value;
						styleRef = styleSheet.findByLabelAndType(style.getName(), style.getType());
					} else {
						// A stored label that is not yet a Style is looked up by key; a miss
						// clears the option without recording a pending label.
						String label = (String) value;
						styleRef = styleSheet.getByKey(label);
					}
					if (styleRef != null) {
						opt.storeValue(styleRef);
					} else {
						opt.clearValue();
					}
				}
			}
			break;
		case 4:
			// Action 4 handles only stored Style values, and on a miss keeps the label as pending,
			// as action 1 does.
			renderContext = (SyrenixTemplate) arguments[0];
			styleSheet = renderContext.getTemplateContext().getStyleSheet();

			for (ParamOption opt : (Collection<ParamOption>) getOptions()) {
				if (opt.getKind() == 100 && opt.hasValue()) {
					Object value = opt.getStoredValue();
					if (value instanceof Style) {
						Style style = (Style) value;
						String label = style.getName();

						Style styleRef = styleSheet.findByLabelAndType(label, style.getType());
						if (styleRef != null) {
							opt.storeValue(styleRef);
						} else {
							opt.clearValue();
							opt.setPending(label);
						}
					}
				}
			}
			break;
		case 9:
			if (((Integer) arguments[0]).intValue() == 256) {
			}
			break;
		default:
		}
	}
}
