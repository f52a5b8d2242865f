package com.syrenix.xml;

import com.syrenix.api.dsm.DSMDriver;

/**
 * The first constructor leaves kind as SimpleType sets it; the second sets it explicitly.
 */
public final class SchemaAttribute extends SimpleType implements DSMDriver {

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
}
