/*
 * Orders an ObjectList by precomputed keys. sortList installs a key map, and compare looks up both
 * keys and delegates to the subclass's compareValues; the map is removed when the sort ends. When
 * enabled is set, neighbouring entries with equal keys are then removed.
 */
package com.syrenix.render;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.TemplateRef;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.element.DocTemplate;
import com.syrenix.ui.ObjectList;
import com.syrenix.ui.SortableMap;

import java.util.Comparator;

public abstract class SortableComparator
implements Cloneable, Comparator
{
	protected boolean enabled;
	private SortableMap keys;


	public SortableComparator()
	{
		enabled = false;
	}


	public boolean isEnabled()
	{
		return enabled;
	}


	public void setEnabled(boolean flag)
	{
		enabled = flag;
	}


	public Object clone()
	{
		try {
			return super.clone();
		}
		catch (CloneNotSupportedException e) {
			// Not reached, since the class implements Cloneable.
			return null;
		}
	}


	public boolean equals(Object obj)
	{
		// Only the enabled flag is compared.
		if (enabled != ((SortableComparator) obj).enabled)
			return false;

		return true;
	}


	public abstract SortKey getOperator();

	public abstract ElementGroup getResult();


	public abstract void resolve(DocTemplate a, ElementType b, TemplateRef c, boolean flag)
	throws GeneratorException;


	abstract Object evaluate(QueryContext query, TemplateRef temp)
	throws GeneratorException, DSMException;


	abstract int compareValues(Object a, Object b);


	public final int compare(Object a, Object b)
	{
		// keys is set only while sortList runs, so compare works only inside a sort.
		return compareValues(keys.get(a), keys.get(b));
	}


	final void sortList(ObjectList a, SortableMap b)
	{
		keys = b;
		a.sort(this);
		keys = null;

		// when enabled, adjacent entries with equal keys are removed
		if (enabled && a.size() > 1) {
			// Walks backwards, comparing each key with the last one kept. Example keys [1,1,2]:
			// keep 2, keep the second 1, then drop it because the first 1 equals it, leaving
			// [1,2].
			int i = a.size() - 1;
			Object a2 = b.get(a.get(i));
			do {
				i--;
				Object b2 = b.get(a.get(i));
				if (compareValues(b2, a2) == 0) {
					a.remove(i + 1);
				}
				else {
					a2 = b2;
				}
			}
			while (i > 0);
		}
	}
}
