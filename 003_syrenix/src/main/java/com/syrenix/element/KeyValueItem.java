/*
 * A key/value attribute built on ParamOption, passing a fixed 100 to the superclass and having no
 * default value. When the value is a Style, the effective value is its resolved base and writing
 * uses its next style. The pair is written as one key=quoted-value; line, and both strings are
 * then hashed into the writer's context.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;

import java.io.IOException;

/**
  An attribute consisting of a key and a value.
 */
public final class KeyValueItem extends ParamOption {

    public KeyValueItem(int key, String value, int flags) {
        super(key, value, 100, flags);
    }

    private KeyValueItem(KeyValueItem src) {
        super(src);
    }

    public Object clone() {
        return new KeyValueItem(this);
    }

    protected Object defaultValue() {
        return null;
    }

    public Object getEffectiveValue() {
        Object result = super.getEffectiveValue();
        if (result instanceof Style)
            result = ((Style) result).resolveBase();
        return result;
    }

    void writeTo(ConfigWriter writer) {
        String key = this.getKey();
        Object value = this.getValue();
        if (value instanceof Style) value = ((Style) value).getNextStyle();
        StringBuffer sb = new StringBuffer();
        sb.append(key).append('=').append(
            ConfigWriter.quote((String) value)).append(';');
        writer.println(sb.toString());
        // Key and value are hashed after the line is printed, key first.
        writer.context.hashString(key);
        writer.context.hashString((String) value);
    }

    void readFrom(ElementReader reader)
        throws TemplateException, IOException {
        // Only the value is read here; the key is the one given to the constructor.
        this.value = reader.readText();
    }
}
