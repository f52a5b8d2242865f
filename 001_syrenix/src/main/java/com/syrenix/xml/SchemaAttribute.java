package com.syrenix.xml;

import com.syrenix.api.dsm.DSMElementAttribute;

/**
 * The first constructor leaves kind as SimpleType sets it; the second sets it explicitly.
 */
public final class SchemaAttribute extends SimpleType implements DSMElementAttribute {

    private QualifiedName qName;

    private String name;

    public SchemaAttribute(QualifiedName qName) {
        this.qName = qName;
        this.name = qName.qualifiedName;
    }

    /**
     * Builds an unqualified name from the plain string, so the name and the qualified name match.
     */
    public SchemaAttribute(String name, int kind) {
        this.qName = new QualifiedName(name);
        this.name = name;
        this.kind = kind;
    }

    QualifiedName getQName() {
        return qName;
    }

    /**
     * Vendor and description both report the attribute name.
     */
    public String getVendor() {
        return name;
    }

    public String getDescription() {
        return name;
    }

    public boolean isReadOnly() {
        return false;
    }

    public boolean supportsQueries() {
        return false;
    }

    public String[] getSupportedTypes() {
        return null;
    }

    // DSMElementAttribute: the definition as the DSM elements see it (the type info members are
    // in SimpleType)

    public String getName() {
        return name;
    }

    /**
     * The display name.
     */
    public String getLabel() {
        return getDescription();
    }

    public Object[] getAllowedValues() {
        return getChoices();
    }

    /**
     * Not required, as supportsQueries reports.
     */
    public boolean isOptional() {
        return !supportsQueries();
    }

    /**
     * A list type (flag 1): the value is a space separated list.
     */
    public boolean isMultiple() {
        return (getMaxOccurs() & 1) != 0;
    }

    public boolean isEditable() {
        return !isReadOnly();
    }
}
