/*
 * Holds an XML name, with an empty namespace or prefix normalised to null, and precomputes its
 * qualified name and a hash of clarkName. When a namespace is present, equality compares namespace
 * and local part and ignores the prefix. Without a namespace it compares prefix and local part.
 * This matches the hash, because clarkName omits the prefix only when a namespace exists. Ordering
 * compares namespace, then local part. The static class references are loaded during class
 * initialisation, and any loading failure is rethrown unchecked.
 */
package com.syrenix.xml;

import com.syrenix.ui.StringUtils;

/**
 * QName holds a triple, consisting of a namespace URI,
 * a local part and a prefix.
 * The namespace URI and the prefix are null when empty.
 */
public class QName implements Comparable {
	/**
	 * Static fields initialise in textual order, so qnameClass, declared further down, is still
	 * null here and loadClass runs. Its result is stored in both fields.
	 */
	public static final Class classRef =
		QName.qnameClass == null ? QName.qnameClass = loadClass("com.syrenix.xml.QName") : QName.qnameClass;
	public static final Class arrayClassRef =
		QName.qnameArrayClass == null ? QName.qnameArrayClass = loadClass("[Lcom.syrenix.xml.QName;") : QName.qnameArrayClass;

	/**
	 * Built by the no-argument constructor, so all of its fields are null and its hash is 0.
	 */
	static QName emptyName = new QName();

	String namespaceURI;
	String localPart;
	String prefix;
	String qualifiedName;
	private int hash; // is calculated only once at initialization

	/**
	 * Fields stay null and the hash stays 0 until init or copyFrom fills them.
	 */
	QName() {}

	QName(String namespaceURI,
		String localPart,
		String prefix)
	{
		init(namespaceURI, localPart, prefix);
	}

	/**
	 * No normalisation here: namespace and prefix are null, and the hash is that of the local
	 * part.
	 */
	public QName(String localPart) {
		namespaceURI = null;
		this.localPart = localPart;
		prefix = null;
		qualifiedName = localPart;
		hash = clarkName().hashCode();
	}

	final void init(String namespaceURI,
		String localPart,
		String prefix)
	{
		// For example, init("", "item", "x") gives a null namespace, prefix "x", qualified name
		// "x:item" and the hash of "x:item".
		this.namespaceURI = (namespaceURI == null || namespaceURI.length() <= 0) ? null : namespaceURI;
		this.localPart = localPart;
		this.prefix = (prefix == null || prefix.length() <= 0) ? null : prefix;
		this.qualifiedName = (this.prefix == null) ?
			localPart : this.prefix + ':' + localPart;
		// Computed last because clarkName reads the fields assigned above.
		this.hash = clarkName().hashCode();
	}

	final void copyFrom(QName other) {
		this.namespaceURI = other.namespaceURI;
		this.localPart = other.localPart;
		this.prefix = other.prefix;
		this.qualifiedName = other.qualifiedName;
		// The cached hash is copied rather than recomputed; it depends only on the fields copied
		// with it.
		this.hash = other.hash;
	}

	public final int hashCode() {
		return hash;
	}

	public final boolean equals(Object obj) {
		if (!(obj instanceof QName))
			return false;
		QName other = (QName)obj;
		if (namespaceURI != null) {
			if (!namespaceURI.equals(other.namespaceURI))
				return false;
			// the prefix is not compared when a namespace is present
		}
		else {
			// Without a namespace, the other name must lack one too. Prefixes then must match, and
			// two null prefixes count as a match.
			if (other.namespaceURI != null)
				return false;
			else if (prefix != null) {
				if (!prefix.equals(other.prefix))
					return false;
			}
			else if (other.prefix != null)
				return false;
		}
		return localPart.equals(other.localPart);
	}

	public int compareTo(Object other0) {
		QName other = (QName)other0;
		String ns1  = namespaceURI;
		String ns2  = other.namespaceURI;
		// A null namespace compares as empty, so it sorts before any namespaced name; prefixes
		// play no part.
		if (ns1 == null)
			ns1 = StringUtils.EMPTY;
		if (ns2 == null)
			ns2 = StringUtils.EMPTY;
		int ns2ns = ns1.compareTo(ns2);

		return ns2ns != 0 ? ns2ns : localPart.compareTo(other.localPart);
	}

	public String toString() {
		return qualifiedName;
	}

	/**
	 * Name+namespace representation
	 */
	public String clarkName() {
		if (namespaceURI != null) {
			StringBuffer sb = new StringBuffer();
			sb.append('{').append(namespaceURI).append('}');
			// Namespace "urn:a" with local part "b" gives "{urn:a}:b"; without a namespace the
			// qualified name, prefix included, is returned.
			sb.append(':').append(localPart);
			return sb.toString();
		}
		return qualifiedName;
	}

	public String getQualifiedName() {
		return qualifiedName;
	}

	public String getNamespaceURI() {
		return namespaceURI;
	}

	public String getLocalPart() {
		return localPart;
	}

	public String getPrefix() {
		return prefix;
	}

	static Class qnameClass;
	static Class qnameArrayClass;

	static Class loadClass(String className) {
		try {
			try {
				return Class.forName(className);
			}
			catch(ClassNotFoundException e) {
				// A missing class becomes a NoClassDefFoundError carrying the original exception
				// as its cause.
				throw new NoClassDefFoundError().initCause(e);
			}
		}
		catch(Throwable T) {
			// rethrow throws any Throwable unchanged, so this method needs no throws clause.
			throw rethrow(T);
		}
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable T) throws T {
		throw (T)T;
	}
}
