/*
 * Serializes template components to a line-oriented text form while feeding every token it emits
 * into the template's hash through context. writeNode frames a component between an open and a
 * close tag and calls back into the component, which then uses the typed write methods. Each of
 * those prints one name=value line and hashes the name through hashString and the value through
 * either hashString or, for expressions, references and paths, hashBodyString. Nesting depth is
 * tracked by indent and unindent, which must be called in matched pairs, and the overridden
 * println methods prefix each line with the current tabs.
 */
package com.syrenix.element;

import com.syrenix.query.PathBuilder;
import com.syrenix.query.Rule;
import com.syrenix.dsm.DocElementType;
import com.syrenix.ui.SortableVector;
import com.syrenix.engine.FileUtils;
import com.syrenix.ui.StringUtils;
import com.syrenix.generator.ElementSorter;
import com.syrenix.generator.SortKey;
import com.syrenix.generator.ValueArray;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

final class ConfigWriter extends PrintWriter
{
	/**
	 * Supplies the hash sink for every emitted token and the directory that writePathAttr makes
	 * paths relative to.
	 */
	SyrenixTemplate context;


	ConfigWriter(SyrenixTemplate context, OutputStream output)
	{
		super(output);

		this.context = context;
	}


	/**
	 * The tag comes from node.getDefaultType() indexing the parallel OPEN_TAGS and CLOSE_TAGS
	 * arrays. The node's own content and attributes are written one level deeper between them, and
	 * the unindent restores the depth before the close tag.
	 */
	void writeNode(TemplateComponent node)
	{
		printTagged(TemplateTokens.OPEN_TAGS[node.getDefaultType()]);
		indent();

		node.writeTo(this);
		node.writeAttributes(this);

		unindent();
		printTagged(TemplateTokens.CLOSE_TAGS[node.getDefaultType()]);
	}


	/**
	 * Prints a structural line and hashes it unchanged, so tags contribute to the hash just as
	 * attribute names do.
	 */
	void printTagged(String str)
	{
		println(str);
		context.hashString(str);
	}


	void writeStringAttr(String value, String name)
	{
		println(name + '=' + quote(value));
		context.hashString(name);
		context.hashString(value);
	}


	/**
	 * Gives the same output as writeStringAttr; only the value's hashing differs, going through
	 * hashBodyString.
	 */
	void writeRefAttr(String value, String name)
	{
		println(name + '=' + quote(value));
		context.hashString(name);
		context.hashBodyString(value);
	}


	/**
	 * The path is made relative to context.directory and its separators are turned into '/', so
	 * the same file gives the same text and hash on every platform; a Windows sub\\a.txt becomes
	 * 'sub/a.txt'.
	 */
	void writePathAttr(String path, String name)
	{
		String relativePath = FileUtils.relativePath(context.directory, path);

		if (File.separatorChar != '/') {
			relativePath = relativePath.replace(File.separatorChar, '/');
		}

		println(name + '=' + quote(relativePath));

		context.hashString(name);
		context.hashBodyString(relativePath);
	}


	/**
	 * The value stays unquoted, and the one string from StringUtils.floatToString is both printed
	 * and hashed, so the two agree.
	 */
	void writeFloatAttr(float value, String name)
	{
		String valueStr = StringUtils.floatToString(value);

		println(name + '=' + valueStr);

		context.hashString(name);
		context.hashString(valueStr);
	}


	/**
	 * True is written as the bare name and false as name=false; the literal "false" is hashed only
	 * in the second case, so the two values hash differently.
	 */
	void writeBoolAttr(boolean value, String name)
	{
		context.hashString(name);

		if (value) {
			println(name);
		}
		else {
			println(name + '=' + "false");

			context.hashString("false");
		}
	}


	/**
	 * index must be valid for names; the chosen name is quoted and hashed, so index 1 of {"a","b"}
	 * gives name='b'.
	 */
	void writeIndexedAttr(int index, String[] names, String name)
	{
		println(name + '=' + quote(names[index]));
		context.hashString(name);
		context.hashString(names[index]);
	}


	/**
	 * Items are written unquoted as their toString forms, separated by ';' inside braces, all on
	 * one line: items a, b, c give name={a;b;c}, and an empty enumeration gives name={}.
	 */
	void writeListAttr(Enumeration list, String name)
	{
		context.hashString(name);

		StringBuffer buf = new StringBuffer();
		buf.append(name).append("={");

		int i = 0;
		while (list.hasMoreElements()) {
			if (i > 0) {
				buf.append(';');
			}

			Object obj = list.nextElement();
			String str = obj.toString();

			context.hashString(str);

			buf.append(str);

			i++;
		}

		buf.append('}');

		println(buf);
	}


	// writes a list of quoted expressions
	void writeExprListAttr(Enumeration list, String name)
	{
		// Unlike writeListAttr, each item is quoted and hashed as body text, so expressions x and
		// y give name={'x';'y'}.
		StringBuffer buf = new StringBuffer();
		buf.append(name).append("={");

		context.hashString(name);

		int i = 0;
		while (list.hasMoreElements()) {
			if (i > 0) {
				buf.append(';');
			}

			String expr = list.nextElement().toString();

			buf.append(quote(expr));

			context.hashBodyString(expr);

			i++;
		}

		buf.append('}');

		println(buf);
	}


	/**
	 * Writes a braced block with one line per NamedValue: the quoted name, then a comma and the
	 * quoted default expression when that is not blank, then ';'. The marker "EXPR" is hashed
	 * before the expression, so a parameter with an expression hashes differently from one
	 * without.
	 */
	void writePassedParams(Iterator params)
	{
		context.hashString("PASSED_PARAMS");

		println("PASSED_PARAMS={");

		indent();

		StringBuffer buf = new StringBuffer();

		while (params.hasNext()) {
			NamedValue val = (NamedValue)params.next();

			String  paramName = val.getName();
			String  valueExpr = val.getDefaultName();

			// buf is reused across iterations, so it is cleared before each parameter.
			buf.setLength(0);

			buf.append(quote(paramName));

			context.hashString(paramName);

			if (StringUtils.isNotBlank(valueExpr)) {
				buf.append(',').append(quote(valueExpr));

				context.hashString("EXPR");
				context.hashBodyString(valueExpr);
			}

			buf.append(';');
			println(buf.toString());
		}

		unindent();

		println("}");
	}


	/**
	 * Each key becomes 'keyName' with optional ,global and ,array in that order, ended by ';'.
	 * Every key adds the marker "HKEY" plus its name to the hash.
	 */
	void writeHkeys(RegistryKey[] keys)
	{
		context.hashString("HKEYS");

		println("HKEYS={");

		indent();

		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < keys.length; i++) {
			RegistryKey key = keys[i];

			buf.setLength(0);

			buf.append(quote(key.keyName));

			context.hashString("HKEY");
			context.hashBodyString(key.keyName);

			if (key.isGlobal()) {
				buf.append(',').append("global");

				context.hashString("global");
			}

			if (key.isArray()) {
				buf.append(',').append("array");

				context.hashString("array");
			}

			buf.append(';');
			println(buf.toString());
		}

		unindent();

		println("}");
	}


	/**
	 * Each rule line holds the quoted text from rule.getText(4), followed by the optional disabled
	 * and recursive flags in that order and ended by ';'.
	 */
	void writeRules(Enumeration list)
	{
		context.hashString("RULES");

		println("RULES={");

		indent();

		while (list.hasMoreElements()) {
			Rule rule = (Rule)list.nextElement();

			StringBuffer buf = new StringBuffer();
			String str = rule.getText(4);

			buf.append(quote(str));

			context.hashString("RULE");
			context.hashBodyString(str);

			if (rule.isDisabled()) {
				buf.append(',').append("disabled");

				context.hashString("disabled");
			}

			if (rule.isRecursive()) {
				buf.append(',').append("recursive");

				context.hashString("recursive");
			}

			buf.append(';');
			println(buf);
		}

		unindent();

		println("}");
	}


	/**
	 * Builds one braced sort key. Kind 0 writes a quoted expr, kind 2 writes a quoted logical path
	 * built from the owner type and the key's expressions, and other kinds write no leading item.
	 * The direction then always follows, looked up by index in Constants.DIR_NAMES, followed by
	 * the optional flags.
	 */
	private StringBuffer appendCase(
		StringBuffer buf, DocElementType ownerType, SortKey key, boolean onArray)
	{
		buf.append('{');

		switch (key.getKind()) {
		case 0 : {
			String expr = key.getFormula();
			buf.append("expr").append('=');
			buf.append(quote(expr));

			context.hashString("expr");
			context.hashBodyString(expr);

			break;
		}
		case 2 : {
			String path = PathBuilder.buildLogicalPath(ownerType, key.getExpressions());
			buf.append("lpath").append('=');
			buf.append(quote(path));

			context.hashString("lpath");
			context.hashBodyString(path);

			break;
		}
		}

		String dir = Constants.DIR_NAMES[key.getDirection()];
		buf.append(',').append(dir);

		context.hashString(dir);

		// Inside a ValueArray the per-key unique flag is suppressed, because writeCases writes the
		// array's own unique once after all keys.
		if (!onArray && key.isUnique()) {
			buf.append(',').append("unique");

			context.hashString("unique");
		}

		if (key.isCaseSensitive()) {
			buf.append(',').append("case_sensitive");

			context.hashString("case_sensitive");
		}

		buf.append('}');

		return buf;
	}


	/**
	 * A single SortKey is written inline as name={...}. Any other sorter is treated as a
	 * ValueArray and written as a braced block with one key per line, each ended by ';'.
	 */
	void writeCases(DocElementType ownerType, ElementSorter sorter, String name)
	{
		context.hashString(name);

		if (sorter instanceof SortKey) {
			StringBuffer buf = new StringBuffer();
			buf.append(name).append('=');

			appendCase(buf, ownerType, (SortKey)sorter, false);

			println(buf);
		}
		else {
			println(name + "={");
			indent();

			SortKey[] keys = ((ValueArray)sorter).getElements();

			for (int i = 0; i < keys.length; i++) {
				SortKey key = keys[i];

				StringBuffer buf = new StringBuffer();

				appendCase(buf, ownerType, key, true);
				buf.append(';');

				println(buf);
			}

			if (sorter.isUnique()) {
				println("unique");

				context.hashString("unique");
			}

			unindent();
			println("}");
		}
	}


	/**
	 * The checks run in order, so an option with flag 256 is skipped even if it also has flag
	 * 8192. Flag 8192 keeps an option even when it has no value. Options without a value are
	 * dropped next, and options for which hasFlag(608) holds are dropped when they still have
	 * their default.
	 */
	void writeAttrs(SectionProperties props, String listName)
	{
		SortableVector attrs = new SortableVector(props.getCapacity());

		Collection values = props.getAttributes();

		for (Iterator iter = values.iterator(); iter.hasNext(); ) {
			ParamOption attr = (ParamOption)iter.next();

			if (attr.hasFlag(256)) {
				continue;
			}

			if (attr.hasFlag(8192)) {
				attrs.add(attr);
				continue;
			}

			if (!attr.hasValue()) {
				continue;
			}

			if (attr.hasFlag(608) &&
				attr.isDefault()) {
				continue;
			}

			attrs.add(attr);
		}

		writeChildren(attrs, listName);
	}


	/**
	 * An empty vector writes nothing and hashes nothing, not even the list name. Otherwise the
	 * vector is sorted in place first, so the output order does not depend on insertion order.
	 */
	void writeChildren(SortableVector elements, String listName)
	{
		if (!elements.isEmpty()) {
			context.hashString(listName);
			elements.sortNatural();

			println(listName + "={");
			indent();

			// The loop is bounded by size(), not by the array length, so only the vector's live
			// elements are written.
			Object[] array = elements.getElementData();

			int len = elements.size();

			for (int i = 0; i < len; i++) {
				ParamOption attr = (ParamOption)array[i];

				attr.writeTo(this);
			}

			unindent();
			println("}");
		}
	}


	/**
	 * Wraps str in single quotes and escapes quote, backslash, newline, carriage return and tab
	 * with a backslash, so it's becomes 'it\'s'. Other ASCII chars pass through. A char at or
	 * above 0x80 is written as backslash-u plus its lowercase hex code left-padded with '0' to
	 * four digits, so é (0xE9) gives backslash-u00e9 and the result is pure ASCII.
	 */
	static String quote(String str)
	{
		StringBuffer buf = new StringBuffer();

		buf.append('\'');

		int len = str.length();

		for (int i = 0; i < len; i++) {
			final char ch = str.charAt(i);

			switch (ch) {
				case '\'' :
					buf.append("\\'");
					continue;
				case '\n' :
					buf.append("\\n");
					continue;
				case '\r' :
					buf.append("\\r");
					continue;
				case '\\' :
					buf.append("\\\\");
					continue;
				case '\t' :
					buf.append("\\t");
					continue;
			}

			if (ch < 0x80) {
				buf.append(ch);
			}
			else {
				buf.append("\\u").append(StringUtils.padLeft(Integer.toString(ch, 16), '0', 4));
			}
		}

		buf.append('\'');

		return buf.toString();
	}

	/**
	 * Holds the current nesting depth and its cached tab prefix, which setIndent keeps in step.
	 */
	private int indent = 0;
	private String indentString = StringUtils.EMPTY;

	void setIndent(final int n)
	{
		indent = n;
		indentString = StringUtils.repeat('\t', n);
	}

	void indent()
	{
		// Each call must be paired with a later unindent, so that nesting returns to its starting
		// depth.
		setIndent(++indent);
	}

	void unindent()
	{
		setIndent(--indent);
	}

	/**
	 * Only these two println overloads add the prefix; print and the other println overloads
	 * inherited from PrintWriter write without indentation.
	 */
	public void println(String str)
	{
		super.println(indentString + str);
	}

	/**
	 * Covers the StringBuffer arguments passed above, which would otherwise bypass the indent
	 * prefix.
	 */
	public void println(Object o)
	{
		super.println(indentString + o.toString());
	}
}
