package com.syrenix.generator.core;

/**
 * A hyper-target registered while targets are collected: its name (the anchor within the
 * document), the document it lies in, and the key values it is found by. A key whose flag bit
 * two is set holds an array of alternative values; a key whose flag bit one is set is matched
 * even against lookups made on another data source. Rules sort by their number of keys, fewest
 * first.
 */
public final class SelectorRule implements Comparable {

    /**
     * Anchor name within the target document; null when the target has none. An untagged rule
     * may be given one later (NodeCollection.fillMissingKeys).
     */
    public String tag;

    /**
     * Whether the target stands for the whole document rather than a place in it.
     */
    public final boolean isWildcard;

    /**
     * The document the target lies in.
     */
    public final Frame2 target;

    /**
     * The key values (see the class comment for the flags).
     */
    final FlaggedValue[] conditions;

    /**
     * Cache key of the data source the rule was registered on; null for a rule made without one.
     */
    private final String signature;

    SelectorRule(String tag, boolean isWildcard, Frame2 target,
                 FlaggedValue[] conditions, QueryContext source) {
        this.tag = tag;
        this.isWildcard = isWildcard;
        this.target = target;
        this.conditions = conditions;
        this.signature = (source != null) ? source.getCacheKey() : null;
    }

    /**
     * A rule without keys, for a named place in the given document.
     */
    public SelectorRule(String tag, boolean isWildcard, Frame2 target) {
        this(tag, isWildcard, target, new FlaggedValue[0], null);
    }

    /**
     * Orders rules by their number of keys, fewest first.
     */
    public int compareTo(Object o) {
        return conditions.length - ((SelectorRule) o).conditions.length;
    }

    private boolean isCompatible(QueryContext source) {
        return signature != null && source != null && signature.equals(source.getCacheKey());
    }

    /**
     * Whether the condition equals the key: one of its values for an array condition.
     */
    private static boolean keyMatches(FlaggedValue condition, Object key) {
        if (condition.hasFlagBitTwo()) {
            Object[] values = (Object[]) condition.value;
            for (int k = values.length; --k >= 0;) {
                if (key.equals(values[k]))
                    return true;
            }
            return false;
        }
        return key.equals(condition.value);
    }

    /**
     * True when every key claims a condition of its own; conditions may stay unclaimed. On another
     * data source only the conditions with flag bit one can claim a key. Conditions are tracked as
     * bits of one int, so only the first 32 are distinct.
     */
    boolean matchesAnyKey(QueryContext source, Object[] keys) {
        boolean compatible = isCompatible(source);
        int used = 0;
        a_loop:
        for (int a = keys.length; --a >= 0;) {
            Object key = keys[a];
            for (int p = conditions.length; --p >= 0;) {
                FlaggedValue condition = conditions[p];
                int mask = 1 << p;
                if ((used & mask) == 0 && (compatible || condition.hasFlagBitOne())
                        && keyMatches(condition, key)) {
                    used |= mask;
                    continue a_loop;
                }
            }
            // This key equals no free condition.
            return false;
        }
        return true;
    }

    /**
     * The inverse check: every condition claims a key of its own; keys may stay unclaimed. On
     * another data source the conditions without flag bit one impose nothing. Keys are tracked as
     * bits of one int, so only the first 32 are distinct.
     */
    boolean matchesAllKeys(QueryContext source, Object[] keys) {
        boolean compatible = isCompatible(source);
        int used = 0;
        p_loop:
        for (int p = 0; p < conditions.length; p++) {
            FlaggedValue condition = conditions[p];
            if (!compatible && !condition.hasFlagBitOne())
                continue;
            for (int a = 0; a < keys.length; a++) {
                int mask = 1 << a;
                if ((used & mask) == 0 && keyMatches(condition, keys[a])) {
                    used |= mask;
                    continue p_loop;
                }
            }
            // No free key matched this condition.
            return false;
        }
        return true;
    }
}
