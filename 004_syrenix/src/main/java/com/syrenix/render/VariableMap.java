package com.syrenix.render;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.util.Disposable;
import com.syrenix.expr.QueryTypes;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.FileUtils;
import com.syrenix.ui.StringUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class VariableMap extends HashMap

{

	/**
	 * Values live directly in this map. A variable set to null is stored as NULL_VALUE so that it
	 * still exists.
	 */
	VariableMap()

	{

	}

	public final void setVariable(String id, Object value)

	{

		if (value != null)

		{

			Disposable.dispose(value);

			this.put(id, value);

		}

		else

		this.put(id, ArrayUtil.NULL_VALUE);

	}

	public final Object getVariable(String id) throws GeneratorException

	{

		// A missing key throws. The sentinel is turned back into null.
		Object value = this.get(id);

		if (value == null)

		throw new GeneratorException(StringUtils.format("No such variable: '%1%'", id.length() > 0 ? id : "???"));

		return value != ArrayUtil.NULL_VALUE ? value : null;

	}

	public final boolean hasVariable(String id)

	{

		return this.containsKey(id);

	}

	public final boolean removeVariable(String id)

	{

		// Returns true for a variable set to null as well, because the sentinel is a non-null
		// value.
		return this.remove(id) != null;

	}

	/**
	 * A null or empty prefix removes every variable. Returns the number removed.
	 */
	public final int removeVariablesWithPrefix(String prefix)

	{

		if (prefix != null && prefix.length() > 0)

		{

			int removeCount = 0;

			Iterator iter;

			for (iter = this.keySet().iterator(); iter.hasNext();)

			{

				if (((String) iter.next()).startsWith(prefix))

				{

					iter.remove();

					++removeCount;

				}

			}

			return removeCount;

		}

		else

		{

			/* Remove all variables. */

			int removeCount = this.size();

			this.clear();

			return removeCount;

		}

	}

	final void clearVariables()

	{

		this.clear();

	}

	/**
	 * Sorted names, one per line, as "name={null}" or "name={type: value}"; a null or empty prefix
	 * lists all.
	 */
	public final String listVariables(String prefix)

	{

		Object value;

		String name;

		Vector names;

		Iterator iter;

		names = new Vector(this.size());

		if (prefix != null && prefix.length() > 0)

		{

			for (iter = this.keySet().iterator(); iter.hasNext();)

			{

				name = (String) iter.next();

				if (name.startsWith(prefix)) names.add(name);

			}

		}

		else

		for (iter = this.keySet().iterator(); iter.hasNext();)

		names.add(iter.next());

		Collections.sort(names);

		StringWriter writer = new StringWriter();

		PrintWriter out = new PrintWriter(writer);

		for (int k = 0, len = names.size(); k < len; ++k)

		{

			name = (String) names.get(k);

			value = this.get(name);

			if (k > 0) out.println();

			if (value == ArrayUtil.NULL_VALUE) out.print(StringUtils.format("%1%={null}", name));

			else

			out.print(StringUtils.format("%1%={%2%: %3%}", name, QueryTypes.getSimpleTypeName(value.getClass()), value
					.toString()));

		}

		return writer.toString();

	}

	/**
	 * Copies the file that srcURI names (a URL or a file path) into the directory dstDir, which is
	 * created when missing; an existing file is overwritten. Returns the path of the copy, or the
	 * empty string when nothing could be copied.
	 */
	public final String copyFile(String srcURI, String dstDir)

	{

		URL url = FileUtils.parseUrlLenient(srcURI);

		if (url == null || dstDir == null) return StringUtils.EMPTY;

		return FileUtils.downloadToDir(url, new File(dstDir), true);

	}

	/**
	 * Copies the files of srcDir into dstDir and, when recursive is set, its subdirectories but
	 * those named in excludeSubdirs (paths relative to srcDir; null excludes none). Hidden files
	 * are skipped. Returns the number of files copied.
	 */
	public final int copyFiles(String srcDir, String dstDir, boolean recursive, String[] excludeSubdirs)

	{

		if (srcDir == null || dstDir == null) return 0;

		return FileUtils.copyDirectory(new File(srcDir), new File(dstDir), recursive, excludeSubdirs, null);

	}

}
