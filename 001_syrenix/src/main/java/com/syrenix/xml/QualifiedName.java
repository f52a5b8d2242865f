package com.syrenix.xml;

/**
* XML name with optional prefix and namespace.
*/
public class QualifiedName
{
  public static final Class nodeClass = new QualifiedName().getClass();

  public static final Class arrayClass = (new QualifiedName[0]).getClass();
  /**
   * A shared instance. Calling set or copyFrom on it would change it for every user.
   */
  static QualifiedName EMPTY = new QualifiedName();

  String namespaceUri;
  String localName;
  String prefix;
  String qualifiedName;
  /**
   * Cached hash of the expanded name. Every mutator must recompute it or copy it.
   */
  private int hash;

  /**
  * Creates an empty name.
  */
  QualifiedName()
  {
  }

  /**
   * Creates the name from the parts specified.
   * @param namespaceUri namespace for this name, may be null
   * @param localName local name
   * @param prefix prefix for the name may be null
   */
  QualifiedName(String namespaceUri, String localName, String prefix)
  {
    set(namespaceUri, localName, prefix);
  }

  /**
   * Creates non-qualified name using only local name specified.
   * @param name local name
   */
  public QualifiedName(String name)
  {
    this.namespaceUri = null;
    this.localName = name;
    this.prefix = null;
    this.qualifiedName = name;
    this.hash = getExpandedName().hashCode();
  }

  /**
   * Sets contents for this name.
   * Note that hash code is cached and recalculated after this method.
   * @param namespaceUri namespace, null or empty value are converted to null
   * @param localName local name
   * @param prefix prefix, null or empty values are converted to null
   */
  final void set(String namespaceUri, String localName, String prefix)
  {
    // Empty strings become null, so "" and null compare and hash alike.
    this.namespaceUri = namespaceUri != null && namespaceUri.length() > 0 ?
      namespaceUri : null;
    this.localName = localName;
    this.prefix = prefix != null && prefix.length() > 0 ? prefix : null;
    // A prefix "xs" with the local name "element" gives "xs:element".
    this.qualifiedName = this.prefix != null ?
      new StringBuffer().append(this.prefix).append(':').append(localName).toString() : localName;
    // Computed last, because getExpandedName reads the fields set above.
    this.hash = getExpandedName().hashCode();
  }

  final void copyFrom(QualifiedName other)
  {
    this.namespaceUri = other.namespaceUri;
    this.localName = other.localName;
    this.prefix = other.prefix;
    this.qualifiedName = other.qualifiedName;
    // Copying the hash keeps it consistent without recomputing it.
    this.hash = other.hash;
  }

  // HASH TABLE SUPPORT

  /**
  * Returns the hash key for the name.
  */
  public final int hashCode()
  {
    return this.hash;
  }

  /**
   * Returns true if the other name is equal to this name.
   * Names are considered to be equal if their expanded names are equal.
   */
  public final boolean equals(Object obj)
  {
    if (!(obj instanceof QualifiedName))
      return false;
    QualifiedName other = (QualifiedName) obj;
    // With a namespace, only URI and local name are compared, so "a:x" and "b:x" in the same
    // namespace are equal. Without a namespace, the prefix must also match. This matches the hash,
    // which is built from the expanded name.
    if (this.namespaceUri != null)
    {
      if (!this.namespaceUri.equals(other.namespaceUri))
        return false;
    }
    else if (other.namespaceUri != null)
      return false;
    else if (this.prefix != null)
    {
      if (!this.prefix.equals(other.prefix))
        return false;
    }
    else if (other.prefix != null)
      return false;
    return this.localName.equals(other.localName);
  }

  // INQUIRIES

  /**
  * Returns the fully qualified XML name.
  */
  public String toString()
  {
    return this.qualifiedName;
  }

  /**
   * Returns expanded name, with namespace or prefix followed by the local name.
   */
  public String getExpandedName()
  {
    if (this.namespaceUri != null)
    {
      StringBuffer buf = new StringBuffer();
      // URI "urn:a" with local name "b" gives "{urn:a}:b". The prefix is not part of it.
      buf.append('{').append(this.namespaceUri).append('}');
      buf.append(':').append(this.localName);
      return buf.toString();
    }
    return this.qualifiedName;
  }
  /**
   * Returns the qualified name, with the prefix if there is one.
   */
  public String getQualifiedName()
  {
    return qualifiedName;
  }

  /**
   * Returns the namespace URI.
   */
  public String getNamespaceUri()
  {
    return this.namespaceUri;
  }

  /**
   * Returns the local name.
   */
  public String getLocalName()
  {
    return this.localName;
  }

  /**
   * Returns the prefix for this name.
   */
  public String getPrefix()
  {
    return prefix;
  }

}
