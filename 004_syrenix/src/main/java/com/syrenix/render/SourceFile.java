package com.syrenix.render;

import com.syrenix.ui.ArrayUtil;

import java.io.File;
import java.util.HashMap;

/**
 * A template file registered as a page, together with the macros declared in
 * it.
 */

public final class SourceFile

{

	public File file;

	public String name; // Template name.

	public int[] macroIds;

	public int macroIdCount = 0;

	public boolean used = false;

	int macroCount = 0;

	private HashMap macros = null;

	public SourceFile(File file, String name)

	{

		this.file = file;

		this.name = name;

	}

	/**
	 * Duplicates are ignored. Capacity starts at 4 and doubles when full.
	 */
	void addMacroId(int id)

	{

		if (this.macroIdCount == 0)

		{

			this.macroIds = new int[4];

			this.macroIds[0] = id;

			this.macroIdCount = 1;

		}

		else

		{

			for (int k = this.macroIdCount; --k >= 0;)

			if (this.macroIds[k] == id) return; /* Ignore duplicates. */

			if (this.macroIdCount >= this.macroIds.length)

			this.macroIds = ArrayUtil.resize(this.macroIds, this.macroIds.length * 2);

			this.macroIds[this.macroIdCount++] = id;

		}

	}

	final boolean hasMacro(String name)

	{

		return this.macros != null && this.macros.containsKey(name);

	}

	public final GeneratorTarget getMacro(String name)

	{

		return this.macros != null ? (GeneratorTarget) this.macros.get(name) : null;

	}

	/**
	 * The map is created on first use. order counts from 1 per file and also advances when a name
	 * is replaced.
	 */
	public final void addMacro(GeneratorTarget macro)

	{

		if (this.macros == null) this.macros = new HashMap();

		this.macros.put(macro.name, macro);

		macro.order = ++this.macroCount;

	}

}
