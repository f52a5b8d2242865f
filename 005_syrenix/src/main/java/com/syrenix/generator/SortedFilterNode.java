/*
 * Selects which attributes or values of the current element a section iterates, filters them with
 * an optional compiled query, sorts them by a chosen key and can reverse the result.
 * resolveContext must run first, since it compiles the filter and, for sorting mode 4, the sort
 * query. Both queries judge a candidate by making it current on the context's item iterator before
 * evaluating. createView builds the iterator the section runs over.
 */
package com.syrenix.generator;

import com.syrenix.render.QueryContext;
import com.syrenix.render.ItemIterator;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.SortableMap;
import com.syrenix.dsm.Member;

import java.util.Vector;

public final class SortedFilterNode extends com.syrenix.element.ScopeAttribute
		implements SortSpec {

	private static final String sortErrorContext = "at Sorting Expression";

	private AttributeSorter sortAttributes;
	private FlexQuery sortQuery = null;
	private FlexQuery filterQuery = null;

	public SortedFilterNode(Owner parent) {
		sortAttributes = new AttributeSorter(parent, this);
	}

	public AttributeScope getAttributes() {
		return sortAttributes;
	}

	@Override
	public void resolveContext() throws SyreNixException {
		// A disabled section compiles nothing, so both queries stay null.
		if (isDisabled() || !isEnabled())
			return;
		if (isStockSection())
			sortAttributes.strict = true;
		super.resolveContext();
		sortAttributes.prepare();
		if (StringUtils.isNotBlank(getFilterExpr())) {
			filterQuery = sortAttributes.compileFilter(getFilterExpr(),
					"at Filter Expression");
		}
		// Only sorting mode 4 evaluates the sort query, so only that mode compiles it.
		if (getSortingMode() == 4)
			sortQuery = sortAttributes.compileSort(getSortingExpr(),
					sortErrorContext);
	}

	private String sortKeyOf(QueryContext engine) throws GeneratorException {
		try {
			// The result depends on whichever item the caller has made current on the iterator.
			return engine.evaluate(sortQuery);
		} catch (FlexQueryException e) {
			throw ErrorUtil.wrap(e, this, sortErrorContext);
		}
	}

	public ItemIterator createView(QueryContext engine) throws GeneratorException {
		ItemIterator source = engine.getItemIterator();
		ItemIterator view = null;
		// Modes 0 to 2 wrap the source in an ItemView; mode 3 uses the named attribute of the
		// current element; mode 4 reuses the enclosing view's attribute, null when that view is
		// neither kind; other modes return null.
		switch (getMode()) {
		case 0:
		case 1:
		case 2:
			view = ItemView.of(source);
			break;
		case 3:
			try {
				view = AttributeView.of(source, engine.getElementNode()
						.resolveAttribute(getAttribute()));
			} catch (DSMException e) {
				throw new GeneratorException(e, this);
			}
			break;
		// the attribute comes from the enclosing view
		case 4:
			FieldAttribute parent = null;
			if (source instanceof ItemView)
				parent = ((ItemView) source).getItem();
			else if (source instanceof AttributeView)
				parent = ((AttributeView) source).getAttribute();
			view = AttributeView.of(source, parent);
			break;
		default:
			break;
		}
		return view;
	}

	public com.syrenix.ui.ObjectList selectElements(QueryContext engine) throws GeneratorException {
		com.syrenix.ui.ObjectList elements = new com.syrenix.ui.ObjectList();
		ElementNode current = engine.getElementNode();
		// With no current element the empty list skips sorting and reversal.
		if (current == null)
			return elements;

		ItemIterator view = engine.getItemIterator();
		switch (getMode()) {
		case 0: {
			ElementView perspective = null;
			// nearest enclosing element view
			ItemIterator scan = view;
			// The search starts at the parent, so the current iterator itself is never used.
			while ((scan = scan.parent) != null) {
				if (scan instanceof ElementView) {
					perspective = (ElementView) scan;
					break;
				}
			}

			try {
				Vector attrs = current.resolveAttributes(getTemplateFile()
						.getNames());

				FieldAttribute attribute;
				for (int index = 0, count = attrs.size(); index < count; index++) {
					attribute = (FieldAttribute) attrs.get(index);
					// Checks run in order: hidden, already seen in the enclosing element view when
					// isExcludePassed is true, not known when isOnlyUnknown is true, then the
					// filter query; a rejected attribute is discarded and left out.
					if (attribute.isHidden()) {
						attribute.discard();
					} else if (isExcludePassed() && perspective != null
							&& perspective.isSeen(attribute)) {
						attribute.discard();
					} else if (isOnlyUnknown() && !attribute.isKnown()) {
						attribute.discard();
					} else {
						if (filterQuery != null) {
							view.setCurrent(attribute);
							if (!engine.matches(filterQuery)) {
								attribute.discard();
								continue;
							}
						}
						elements.addElement(attribute);
					}
				}
			} catch (FlexQueryException e) {
				throw ErrorUtil.wrap(e, this, "at Filter Expression");
			}
			sortResults(engine, elements);
		}
			break;
		// Mode 1 keeps the listed members in list order, checks each with attribute.matches before
		// the filter and does not sort.
		case 1:
			try {
				Vector names = getValues();
				FieldAttribute attribute;
				for (int index = 0, size = names.size(); index < size; index++) {
					attribute = current.resolveAttribute((Member) names
							.get(index));
					if (!attribute.matches(engine)) {
						attribute.discard();
					} else {
						if (filterQuery != null) {
							view.setCurrent(attribute);
							if (!engine.matches(filterQuery)) {
								attribute.discard();
								continue;
							}
						}
						elements.addElement(attribute);
					}
				}

			} catch (FlexQueryException e) {
				throw new GeneratorException(e, this, "at Filter Expression");
			} catch (DSMException e) {
				throw new GeneratorException(e, this);
			}
			break;
		case 2:
			try {
				Vector names = getValues();
				FieldAttribute attribute;
				for (int index = 0, size = names.size(); index < size; index++) {
					attribute = current.resolveAttribute((Member) names
							.get(index));
					if (!attribute.matches(engine)) {
						attribute.discard();
					} else {
						if (filterQuery != null) {
							view.setCurrent(attribute);
							if (!engine.matches(filterQuery)) {
								attribute.discard();
								continue;
							}
						}
						elements.addElement(attribute);
					}
				}
				// Mode 2 appends the remaining template attributes after the listed members,
				// skipping hidden ones and ones already selected and applying only the filter
				// query, not attribute.matches.
				Vector attrs = current.resolveAttributes(getTemplateFile()
						.getNames());
				FieldAttribute target;
				for (int index = 0, size = attrs.size(); index < size; index++) {
					attribute = (FieldAttribute) attrs.get(index);
					target = null;
					if (attribute.isHidden()) {
						target = attribute;
					} else {
						if (elements.contains(attribute)) {
							target = attribute; // already selected
						} else {
							if (filterQuery != null) {
								view.setCurrent(attribute);
								if (!engine.matches(filterQuery))
									target = attribute;
							}
						}
					}
					if (target != null) {
						target.discard();
					} else {
						elements.addElement(attribute);
					}
				}
			} catch (FlexQueryException e) {
				throw new GeneratorException(e, this, "at Filter Expression");
			} catch (DSMException e) {
				throw new GeneratorException(e, this);
			}
			sortResults(engine, elements);
			break;
		case 3:
		case 4:
			// Modes 3 and 4 select the values of the view's attribute; a null or empty attribute,
			// or one with no values, gives an empty list.
			AttributeView perspective = (AttributeView) view;
			FieldAttribute item = perspective.getAttribute();
			if (item == null || item.isEmpty())
				break;

			try {
				Object[] values = item.getValues(engine);
				int count = values.length;
				if (count == 0) {
					break;
				}
				Object value;
				for (int index = 0; index < count; index++) {
					value = values[index];
					if (filterQuery != null) {
						view.setCurrent(value);
						if (!engine.matches(filterQuery))
							continue;
					}

					elements.add(value);
				}
			} catch (FlexQueryException e) {
				throw new GeneratorException(e, this, "at Filter Expression");
			} catch (DSMException e) {
				throw new GeneratorException(e, this);
			}
			// Keys are the trimmed, upper-cased sort query result in mode 4 or string form in mode
			// 6; blank keys and null values get no entry, and other modes leave the map empty.
			if (getSortingMode() != 0) {
				Object[] entries = elements.getElements();
				int size = elements.size();
				String key;
				SortableMap map = Pools.obtainMap();
				switch (getSortingMode()) {
				case 4:
					for (int index = 0; index < size; index++) {
						Object element = entries[index];
						view.setCurrent(element);
						key = sortKeyOf(engine).trim();
						if (key.length() > 0) {
							map.put(element, key.toUpperCase());
						}
					}
					break;
				case 6:
					for (int index = 0; index < size; index++) {
						Object element = entries[index];
						if (element != null) {
							key = element.toString().trim();
							if (key.length() > 0) {
								map.put(element, key.toUpperCase());
							}
						}
					}
					break;
				default:
					break;
				}
				elements.sortByKeys(map);
				Pools.releaseMap(map);
			}
			break;
		default:
			break;
		}
		// Reversal applies to the final list, after any sort.
		if (isReverseScope())
			elements.reverse();
		return elements;

	}

	private void sortResults(QueryContext engine, com.syrenix.ui.ObjectList elements)
			throws GeneratorException {
		// Mode 0 keeps selection order; otherwise keys go into a pooled map that sortByKeys orders
		// by, and the map is returned to the pool.
		if (getSortingMode() == 0)
			return;
		Object[] entries = elements.getElements();
		int size = elements.size();
		SortableMap map = Pools.obtainMap();
		FieldAttribute attribute;
		String key;
		switch (getSortingMode()) {
		// Mode 4 keys come from the sort query with the attribute made current, trimmed; mode 5
		// uses the display name and mode 6 the value's string form, neither trimmed; an empty key
		// leaves the attribute out of the map.
		case 4:
			for (int index = 0; index < size; index++) {
				attribute = (FieldAttribute) entries[index];
				engine.getItemIterator().setCurrent(attribute);
				key = sortKeyOf(engine).trim();
				if (key.length() > 0) {
					map.put(attribute, key.toUpperCase());
				}
			}
			break;
		case 5:
			for (int index = 0; index < size; index++) {
				attribute = (FieldAttribute) entries[index];
				key = attribute.getDisplayName();
				if (key.length() > 0) {
					map.put(attribute, key.toUpperCase());
				}
			}
			break;
		case 6:
			try {
				Object value;
				for (int index = 0; index < size; index++) {
					attribute = (FieldAttribute) entries[index];
					value = attribute.getValue(engine);
					if (value != null) {
						key = value.toString();
						if (key.length() > 0) {
							map.put(attribute, key.toUpperCase());
						}
					}
				}
			} catch (SyreNixException e) {
				throw ErrorUtil.wrap(e, this, "During sorting attributes");
			}
			break;
		default:
			break;
		}
		elements.sortByKeys(map);
		Pools.releaseMap(map);
	}
}
