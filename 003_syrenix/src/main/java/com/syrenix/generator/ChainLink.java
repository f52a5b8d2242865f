package com.syrenix.generator;

/**
 * A named chain entry with the key values it matches against.
 * Links with more keys sort after links with fewer keys.
 */
public class ChainLink implements Comparable {

	/** The order. */
	public int order = 0;

	/** The name. */
	public String name = null;

	/** Whether the name is empty. */
	public boolean blank;

	/** The namespace. */
	public Namespace namespace;

	/** The keys. */
	FlaggedValue[] keys = null;

	/** The context prefix the keys were declared under. */
	String prefix = null;

	/** The finalized. */
	boolean finalized = false;

	/**
	 * Instantiates a new chain link.
	 *
	 * @param name the name
	 * @param flag the flag
	 * @param namespace the namespace
	 * @param keys the keys
	 * @param gen the gen
	 */
	ChainLink(String name, boolean flag, Namespace namespace,
			FlaggedValue[] keys, DsmContext gen) {
		this.name = name;
		this.blank = flag;
		this.namespace = namespace;
		this.keys = keys;
		// The prefix is recorded at construction and compared with the context's prefix when
		// matching.
		this.prefix = gen.getPrefix();
	}

	/**
	 * Instantiates a new chain link.
	 *
	 * @param name the name
	 * @param namespace the namespace
	 */
	protected ChainLink(String name, Namespace namespace) {
		this.name = name;
		// This constructor leaves keys and prefix null. compareTo and both match methods need
		// links built by the other constructor.
		this.blank = name.length() == 0;
		this.namespace = namespace;
	}

	/**
	 * Compares {@code this} with {@code o0} by the number of keys.
	 *
	 * @param o0 the o 0
	 * @return the int
	 */
	public int compareTo(Object o0) {
		// Links are ordered by ascending key count. Array lengths are non-negative, so the
		// subtraction cannot overflow.
		return this.keys.length - ((ChainLink) o0).keys.length;
	}

	/**
	 * Returns whether every applicable key matches one of the given values.
	 * Under another prefix only marked keys apply.
	 *
	 * @param context the context
	 * @param required the required
	 * @return true, if successful
	 */
	boolean matchesRequired(DsmContext context, Object[] required) {
		// Under a different prefix only marked keys apply. If no key applies, the result is true.
		boolean common = this.prefix.equals(context.getPrefix());
		int flags = 0;
		keys:
		for (int i = this.keys.length; --i >= 0;) {
			FlaggedValue next = this.keys[i];
			if (!common && !next.isMarked())
				continue;
			for (int j = required.length; --j >= 0;) {
				Object toFind = required[j];
				if (toFind == null)
					continue;
				// Bit j marks required[j] as used, so one value satisfies at most one key.
				// Example: keys {a,b} with required {a} gives false, while required {a,b,c} gives
				// true.
				int flag = 1 << j;
				if ((flags & flag) != 0) // already matched
					continue;
				if (next.isPinned()) {
					Object[] p = (Object[]) next.value;
					for (int k = p.length; --k >= 0;) {
						if (toFind.equals(p[k])) {
							flags |= flag;
							continue keys; // next item
						}
					}
				}
				else {
					if (toFind.equals(next.value)) {
						flags |= flag;
						continue keys; // next item
					}
				}
			}
			// if we are here, we have a failed match
			return false;
		}
		// all required keys matched !
		return true;
	}

	/**
	 * Returns whether every given value matches one of the applicable keys.
	 * Under another prefix only marked keys apply.
	 *
	 * @param context the context
	 * @param required the required
	 * @return true, if successful
	 */
	boolean matchesAny(DsmContext context, Object[] required) {
		boolean common = this.prefix.equals(context.getPrefix());
		int flags = 0;
		values:
		for (int i = required.length; --i >= 0;) {
			Object req = required[i];
			if (req == null)
				continue;
			for (int j = this.keys.length; --j >= 0;) {
				FlaggedValue next = this.keys[j];
				// Bit j marks key j as used, so one key satisfies at most one value. Example: keys
				// {a,b} with required {a} gives true, while required {a,c} gives false.
				int flag = 1 << j;
				if ((common || next.isMarked()) && (flags & flag) == 0) {
					if (next.isPinned()) {
						Object[] p = (Object[]) next.value;
						for (int k = p.length; --k >= 0;) {
							if (req.equals(p[k])) {
								flags |= flag;
								continue values; // next item
							}
						}
					}
					else {
						if (req.equals(next.value)) {
							flags |= flag;
							continue values; // next item
						}
					}
				}
			}
			// if we are here, we have a failed match
			return false;
		}
		// all keys found !
		return true;
	}

	/**
	 * Mark final.
	 *
	 * @param items the items
	 */
	static void markFinal(ChainLink[] items) {
		for (int i = items.length; --i >= 0;) {
			// An empty array is a no-op. Every entry must be non-null.
			items[i].finalized = true;
		}
	}
}
