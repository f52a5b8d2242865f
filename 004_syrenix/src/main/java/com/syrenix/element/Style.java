/*
 * Represents a named style whose properties live in a ValueResolver keyed by int ids; name, extra
 * data, description and the locked and derived flags are entries there, and the two flags are also
 * mirrored in fields. Kind 0 or 1 is chosen by the keyword in readFields, and it decides between
 * full PAR_STYLE output and filtered CHAR_STYLE output in writeTo. A locked style of kind 1
 * reports no values through hasValue, isBound and hasPropertyWith, although getValueAt still
 * returns them. Ids in the 69206016 band with nonzero 0x0f00 bits fall back to their base id.
 * isEquivalent compares two styles by name, kind and bound text and paragraph properties.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.option.settings.DataBinding;
import com.syrenix.option.settings.ValueSource;
import com.syrenix.ui.ObjectList;

import java.io.IOException;
import java.util.Collection;

public class Style extends DataBinding implements Cloneable, Comparable
{
	/**
	 * Builds a temporary Style during class initialisation, so the no-argument constructor runs
	 * once at that point.
	 */
	public static final Class TYPE = new Style().getClass ();

	private int kind;
	protected boolean locked = false;
	private boolean derived = false;

	private ValueResolver props;

	/**
	 * Read by resolveBase, and not copied by the copy constructor, so copies start with null.
	 */
	public Style base = null;

	public Style ()
	{
		kind = 0;
		props = new ValueResolver (DocProperties.styleProperties, DocProperties.styleGroups);

		props.setFlags (16777216);
		props.setFlags (50331648);
	}
	
	/**
	 * The lock comes from the resolve argument, not from src, so clone() always yields an unlocked
	 * style; setLocked also writes that state into the cloned properties.
	 */
	public Style (Style src, boolean resolve)
	{
		kind = src.kind;
		props = (ValueResolver) src.props.clone ();
		setLocked (resolve);

		derived = src.derived;
	}

	public Object clone ()
	{
		return new Style (this, false);
	}

	/**
	 * A style with an empty name prints as ???.
	 */
	public String toString ()
	{
		String name = getName ();
		return name.length () > 0 ? name: "???";
	}

	/**
	 * Compares names ignoring case, so Body and body compare equal; a non-Style argument fails the
	 * cast.
	 */
	public int compareTo (Object obj)
	{
		return getName ().compareToIgnoreCase (((Style) obj).getName ()); 
	}

	public final String getName ()
	{
		return props.getStringAt (201326593);
	}

	public final void setName (String name)
	{
		props.setValue (201326593, name);
	}

	public final int getKind ()
	{
		return kind;
	}

	public final void setKind (int kind)
	{
		this.kind = kind;
	}
	
	public final Object getExtra ()
	{
		return props.getValueAt (201326594);
	}

	final void setExtra (Object extra)
	{
		props.setValue (201326594, extra);
	}

	public final boolean isLocked ()
	{
		return locked;
	}

	/**
	 * The field and entry 201326595 are updated together so that readFields can restore the field
	 * later; locking refreshes 34668546, and unlocking refreshes nothing.
	 */
	final void setLocked (boolean locked)
	{
		this.locked = locked;
		props.setBoolValue (201326595, locked);

		this.applyLock ();
	}

	private void applyLock ()
	{
		if (locked)
			props.refreshItem (34668546);
	}

	public final boolean isDerived ()
	{
		return derived;
	}

	/**
	 * Keeps the field and entry 201326596 in step, the same way setLocked does for the lock.
	 */
	public final void setDerived (boolean derived)
	{
		this.derived = derived;
		props.setBoolValue (201326596, derived);
	}

	public final String getDescription ()
	{
		return props.getStringAt (201326597);
	}

	public final void setDescription (String description)
	{
		props.setValue (201326597, description);
	}

	//	get the definition source
	final Style resolveBase ()
	{
		// For example, with base set and derived false the base is returned; if base is null or
		// derived is true, this style is returned.
		return (base != null && !derived) ? base: this;
	}

	final DocTemplate getInnerProps ()
	{
		return props.context;
	}

	public final ValueResolver getProps ()
	{
		return props;
	}

	public final Object getValueAt (int id)
	{
		//	a variant id falls back to its base id when that one has a value
		if ((id & 0x7ff00000) == 69206016 &&
				(id & 0x0f00) != 0)
		{
			// For example, id 0x04200103 gives base id 0x04200003, whose value wins over the
			// variant's own whenever it has one; the base id has clear 0x0f00 bits, so the
			// recursion stops after one step.
			int baseId = id & ~0x0f00;

			if (hasValue (baseId))
				return getValueAt (baseId);
		}

		return props.getValueAt (id);
	}

	final Object getPropertyWith (int id, DocTemplate ctxt)
	{
		return props.evaluateWith (id, ctxt);
	}

	public boolean hasValue (int id)
	{
		// This check runs before the variant fallback, so a locked kind-1 style reports no value
		// for any id.
		if (locked && kind == 1)
			return false;

		if ((id & 0x7ff00000) == 69206016 &&
				(id & 0x0f00) != 0 &&
				props.hasValue (id & ~0x0f00))
		{
			return true;
		}

		return props.hasValue (id);
	}
	
	/**
	 * Identical to isBound for every id.
	 */
	public final boolean isDefined (int id)
	{
		return isBound (id);
	}
	
	/**
	 * Runs the same tests as hasValue; matchesProps relies on this method.
	 */
	public boolean isBound (int id)
	{
		if (locked && kind == 1)
			return false;

		if ((id & 0x7ff00000) == 69206016 &&
				(id & 0x0f00) != 0 &&
				props.hasValue (id & ~0x0f00))
		{
			return true;
		}

		return props.hasValue (id);
	}

	/**
	 * The ctxt argument is unused; unlike isBound, this checks props.isBound directly and applies
	 * no variant fallback.
	 */
	public boolean hasPropertyWith (int id, DocTemplate ctxt)
	{
		if (locked && kind == 1)
			return false;

		return props.isBound (id);
	}

	public final ValueSource getRootSource ()
	{
		return props.getRootSource ();
	}

	public final void setRootSource (ValueSource src)
	{
		props.setRootSource (src);
	}

	public void fillProperties (int id, Object[] list)
	{
		props.handleEvent (id, list);
	}

	/**
	 * The keyword sets kind; any other keyword is reported through syntaxError. After the block is
	 * read, the flag fields are restored from their property entries, and a restored lock is
	 * applied again.
	 */
	void readFields (int kwd, TemplateTokenizer tok) throws TemplateException, IOException
	{
		switch (kwd)
		{
		case 1310955603:
			this.kind = 0;
			break;

		case -1690780824:
			this.kind = 1;
			break;

		default:
			tok.syntaxError ();
		}

		tok.readBlock (props);
		locked = props.getBooleanAt (201326595);
		derived = props.getBooleanAt (201326596);

		if (locked)
			applyLock ();
	}

	void writeTo (TemplateDumpWriter out)
	{
		if (this.kind == 1)
		{
			// Sized to the full item count, which is an upper bound on the filtered list.
			ObjectList filteredProps = new ObjectList (props.getItemCount ());

			for (ValueElement item: (Collection<ValueElement>) props.getItems ())
			{
				int id = item.getKey ();

				//	only editable items outside the 0x04000000 range
				if (
						((id & 0x7f000000) != 67108864)
						&& item.isEditable ()
					)
				{
					filteredProps.add (item);
				}
			}

			out.writeElementList (filteredProps, "CHAR_STYLE");
		}
		else
			out.writeElements (props, "PAR_STYLE");
	}

	//	compare two sets of properties
	public boolean isEquivalent (Style other)
	{
		//	names must be same
		if (!this.getName ().equals (other.getName ()))
			return false;

		// Styles of different kinds are never equivalent; kinds other than 0 and 1 match on name
		// and kind alone.
		if (this.kind != other.kind)
			return false;

		switch (this.kind)
		{
		case 1:
			//	text properties must be identical across
			if (!matchesProps (other, DocProperties.textProperties))
				return false;

			break;

		case 0:
			//	text & para properties must be identical
			if (!matchesProps (other, DocProperties.textProperties) ||
					!matchesProps (other, DocProperties.paragraphProperties))
			{
				return false;
			}

			break;
		}

		return true;
	}

	/**
	 * Walks the array from the end and returns at the first id that is bound on one side only or
	 * whose values are not equal.
	 */
	private boolean matchesProps (Style other, ValueElement[] props)
	{
		int n = props.length;

		while (--n >= 0)
		{
			int id = props[n].getKey ();

			//	first check this one
			if (this.isBound (id))
			{
				//	the other should also have this value
				if (other.isBound (id))
				{
					//	with same value
					if (this.getValueAt (id).equals (other.getValueAt (id)) == false)
						return false;
				}
				else
					return false;
			}
			else if (other.isBound (id))	//	now check the other style
			{
				return false;
			}
		}

		return true;
	}
}
