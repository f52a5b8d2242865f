package com.syrenix.render;

public final class KeyHolder {
    
    Object key = null;

    boolean ready = false;

    boolean emptyKey = false;

    public static final NoKeyValue noKey = new NoKeyValue();

    /**
     * Readiness and emptyKey (taken from vh.isSecond()) are copied once here; later changes to vh are
     * not seen.
     */
    KeyHolder(Object value, QueryValueHolder vh) {
        key = value;
        ready = vh.isSecond();
        emptyKey = vh.isSecond();
    }
    
    private static final class NoKeyValue {
        public String toString() { return "NoKey"; }
    }

}
