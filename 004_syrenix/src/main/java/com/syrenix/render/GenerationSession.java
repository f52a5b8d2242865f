package com.syrenix.render;

import com.syrenix.api.generator.FlexCallHandler;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.generator.ProgressIndicator;
import com.syrenix.api.generator.TextOutputFormat;
import com.syrenix.api.util.Binary;
import com.syrenix.element.DocTemplate;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.FileUtils;
import com.syrenix.ui.ImageUtils;
import com.syrenix.ui.ObjectStack;
import com.syrenix.ui.PngEncoder;
import com.syrenix.ui.ResourceLoader;
import com.syrenix.ui.SortableMap;
import com.syrenix.ui.StringUtils;

import java.awt.Image;
import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * This class is the central state repository during output generation.
 * 
 */
public class GenerationSession extends VariableMap

{

	/**
	 * Supplies the output format, the format lookup, the output file paths and the canceled flag.
	 */
	AbstractGenerator owner;

	/**
	 * While set, findMacro answers null for every query.
	 */
	boolean disabled = false;

	ResourceLoader resourceLoader = new ResourceLoader();

	private BaseOutputFormat primaryWriter;

	private BaseOutputFormat textWriter = null;

	char[] charBuffer = null;

	/*
	 * File name registry, so that duplicate output file names get a numeric
	 * suffix.
	 */
	private HashMap fileNameCounts = new HashMap();

	HashMap elementImagesByDirKey = new HashMap();

	HashMap elementImagesByKey = new HashMap();

	HashMap bigIconsByDigest = new HashMap();

	HashMap bigIconsByDirKey = new HashMap();

	HashMap smallIconsByDigest = new HashMap();

	HashMap smallIconsByDirKey = new HashMap();

	HashMap iconSourcesByDigest = new HashMap();

	HashMap namedImagesByDirKey = new HashMap();

	HashMap namedImageSourcesByName = new HashMap();

	HashMap urlImagesByDirKey = new HashMap();

	HashMap urlImagesByUrl = new HashMap();

	HashMap urlImageSourcesByUrl = new HashMap();

	HashMap binaryImagesByDirKey = new HashMap();

	PngEncoder pathCache = new PngEncoder();

	/**
	 * Created on first use by getDigest and reused afterwards, so hashing calls must not overlap.
	 */
	private MessageDigest digest = null;

	/**
	 * Total reported to the progress indicator; every reported value is clamped to it.
	 */
	private static int maxProgress = 200;

	private int lastProgress;

	private float progressScale;

	/**
	 * Grows through addWork only while progress is active; computeProgressScale turns it into the
	 * scale.
	 */
	int workDone;

	private int stepCount;

	private boolean progressActive;

	private ProgressIndicator progressListener = null;

	private HashMap pagesByName = new HashMap(); // HashMap<String,Vector>

	private HashMap pagesByFile = new HashMap(); // HashMap<File,SourceFile>

	/**
	 * Each value is a single GeneratorTarget, a Vector while macros are being registered, or a
	 * sorted GeneratorTarget[] after sortMacros.
	 */
	private HashMap macroMap = new HashMap(); // HashMap<Object,Object>

	HashMap handlers = new HashMap();

	HashMap extraCache = new HashMap();

	/**
	 * Created on first use and shared by getRelativePath and diffFiles, whose keys start with '1'
	 * and '*' so the two never collide.
	 */
	private HashMap resultCache = null;

	// ***************************************************************************
	// Object Cache Pools
	// ***************************************************************************

	static final ObjectStack savedStatePool = new ObjectStack();

	/**
	 * The pools are static, so clearAll on any instance empties them for every instance.
	 */
	static final ObjectStack elementNodePool = new ObjectStack();

	static final ObjectStack vectorHolderPool = new ObjectStack();

	static final ObjectStack docAttributePool = new ObjectStack();

	static final ObjectStack groupedFieldPool = new ObjectStack();

	static final ObjectStack enumerationIteratorPool = new ObjectStack();

	static final ObjectStack elementIteratorPool = new ObjectStack();

	static final ObjectStack resultIteratorPool = new ObjectStack();

	static final ObjectStack attributeNodePool = new ObjectStack();

	static final ObjectStack attributePool = new ObjectStack();

	static final ObjectStack stockSectionPool = new ObjectStack();

	static final ObjectStack sectionBlockPool = new ObjectStack();

	// ***************************************************************************
	// Buffers
	// ***************************************************************************

	private static SortableMap sharedBufferPool = null;

	/**
	 * Second slot. obtainBuffer takes the shared buffer first, then this one, and only then
	 * allocates.
	 */
	private static SortableMap spareBufferPool = null;

	public GenerationSession(AbstractGenerator owner)

	{

		this.owner = owner;

		// The writer is taken once here; a later change to the owner's output format does not
		// reach this field.
		this.primaryWriter = this.owner.outputFormat;

	}

	/**
	 * Temp files and call handlers are disposed before their maps are cleared, because clearing
	 * drops the only references this class keeps to them.
	 */
	final void clearAll()

	{

		this.primaryWriter.reset();

		if (this.textWriter != null) this.textWriter.reset();

		this.charBuffer = null;

		Iterator files;

		for (files = this.iconSourcesByDigest.values().iterator(); files.hasNext();)

		((FileSource) files.next()).deleteTempFile();

		for (files = this.namedImageSourcesByName.values().iterator(); files.hasNext();)

		((FileSource) files.next()).deleteTempFile();

		for (files = this.urlImageSourcesByUrl.values().iterator(); files.hasNext();)

		((FileSource) files.next()).deleteTempFile();

		for (files = this.handlers.values().iterator(); files.hasNext();)

		((FlexCallHandler) files.next()).disposeCallHandler();

		this.fileNameCounts.clear();

		this.elementImagesByDirKey.clear();

		this.elementImagesByKey.clear();

		this.bigIconsByDigest.clear();

		this.bigIconsByDirKey.clear();

		this.smallIconsByDigest.clear();

		this.smallIconsByDirKey.clear();

		this.iconSourcesByDigest.clear();

		this.namedImagesByDirKey.clear();

		this.namedImageSourcesByName.clear();

		this.urlImagesByDirKey.clear();

		this.urlImagesByUrl.clear();

		this.urlImageSourcesByUrl.clear();

		this.binaryImagesByDirKey.clear();

		this.pagesByName.clear();

		this.pagesByFile.clear();

		this.macroMap.clear();

		this.clearVariables();

		this.handlers.clear();

		this.extraCache.clear();

		if (this.resultCache != null) this.resultCache.clear();

		savedStatePool.clear();

		elementNodePool.clear();

		vectorHolderPool.clear();

		docAttributePool.clear();

		groupedFieldPool.clear();

		enumerationIteratorPool.clear();

		elementIteratorPool.clear();

		resultIteratorPool.clear();

		attributeNodePool.clear();

		attributePool.clear();

		stockSectionPool.clear();

		sectionBlockPool.clear();

	}

	/**
	 * Chosen once: the primary writer when it is already a text format, otherwise the "TXT" format
	 * from the owner's context.
	 */
	final BaseOutputFormat getTextWriter()

	{

		if (this.textWriter == null)

		if (this.primaryWriter instanceof TextOutputFormat) this.textWriter = this.primaryWriter;

		else

		this.textWriter = (BaseOutputFormat) this.owner.context.getOutputFormat("TXT");

		return this.textWriter;

	}

	/**
	 * Resets the file name registry and reserves the main output file and the
	 * associated files directory.
	 */

	void registerOutputFiles()

	{

		// Clearing first lets a new run reuse names handed out by an earlier one.
		this.fileNameCounts.clear();

		this.fileNameCounts.put(this.owner.getOutputFile().toLowerCase(), ArrayUtil.ZERO);

		this.fileNameCounts.put(this.owner.getAssociatedFilesDirectory().toLowerCase(), ArrayUtil.ZERO);

	}

	/**
	 * Builds the path of an output file from a folder and a file name, adding
	 * the extension when the file name lacks it.
	 * 
	 * @param destDir
	 *            The folder where the resulting file will be saved.
	 * @param outFile
	 *            The file name of the resulting file. It may contain a directory
	 *            path, which is combined with the folder.
	 * @param extension
	 *            The extension appended if the file name does not end with it.
	 * @param makeUnique
	 *            If this is true, the name is registered and a name that was
	 *            already handed out gets a numeric suffix.
	 * @return The resulting file path.
	 */

	String makeFileName(String destDir, String outFile, String extension, boolean makeUnique)

	{

		StringBuffer buffer;

		String name;

		Integer count;

		// Trimming and sanitizing come before the extension test, so trailing blanks cannot hide
		// an extension that is already there.
		destDir = destDir.trim();

		destDir = FileUtils.sanitizeFileName(destDir);

		outFile = outFile.trim();

		outFile = FileUtils.sanitizeFileName(outFile);

		name = FileUtils.resolvePath(destDir, outFile);

		// Only the file name is lowercased, so the extension must be given in lower case to be
		// recognised.
		if (!outFile.toLowerCase().endsWith(extension))

		{

			buffer = new StringBuffer();

			buffer.append(name);

			buffer.append(extension);

			name = buffer.toString();

		}

		if (makeUnique)

		{

			// Keys are lowercase, so names that differ only in case count as duplicates.
			String key = name.toLowerCase();

			if ((count = (Integer) this.fileNameCounts.get(key)) != null)

			{

				/*
				 * The file name is used already. Create a new name with a
				 * numeric suffix.
				 */

				int baseLen = name.length() - extension.length();

				buffer = new StringBuffer();

				buffer.append(name.substring(0, baseLen));

				buffer.append('_');

				buffer.append(String.valueOf(count));

				buffer.append(name.substring(baseLen));

				name = buffer.toString();

				// The first use of a name stores ONE, so the first duplicate gets the suffix "_1".
				count = ArrayUtil.boxInt(count.intValue() + 1);

			}

			else

			count = ArrayUtil.ONE;

			/* Register this name. */

			this.fileNameCounts.put(key, count);

		}

		return name;

	}

	/**
	 * Returns null when MD5 is unavailable. A reused instance is reset first, so no partial state
	 * from an earlier call enters the next hash.
	 */
	private MessageDigest getDigest()

	{

		if (this.digest == null)

		{

			try

			{

				this.digest = MessageDigest.getInstance("MD5");

			}

			catch (NoSuchAlgorithmException e)

			{

				return null;

			}

		}

		else

		this.digest.reset();

		return this.digest;

	}

	final String digestImage(Image image)

	{

		MessageDigest digest = this.getDigest();

		if (digest == null) return null; /* MD5 support not avaible. */

		return ImageUtils.hashImage(digest, image);

	}

	/**
	 * Returns the MD5 of the bytes as hex text, or null without MD5 support.
	 */
	final String digestBinary(Binary buffer)

	{

		MessageDigest digest = this.getDigest();

		if (digest == null) return null; /* MD5 support not avaible. */

		digest.update(buffer.getBytes());

		return ArrayUtil.toHex(digest.digest());

	}

	/***************************************************************************
	 * 
	 * PROGESS MONITORING
	 * 
	 **************************************************************************/

	/** Set the progress indicator. */

	final void setProgressListener(ProgressIndicator listener)

	{

		this.progressListener = listener;

	}

	/** Return the progress indicator. */

	final ProgressIndicator getProgressListener()

	{

		return this.progressListener;

	}

	/**
	 * Without a listener nothing starts and addWork counts nothing.
	 */
	final void startProgress()

	{

		if (this.progressListener != null)

		{

			this.progressListener.setTotal(maxProgress);

			this.lastProgress = 0;

			this.progressActive = true;

		}

	}

	final void finishProgress()

	{

		if (this.progressListener != null)

		{

			// The message is shown only on cancellable indicators. The indicator jumps to the
			// maximum unless that value was already reported.
			if (this.progressListener.isCancellable())

			this.progressListener.setMessage("Finishing generation ...");

			/* Set the progress to its maximum. */

			if (this.lastProgress < maxProgress)

			this.progressListener.reportProgress(maxProgress);

		}

	}

	final void closeProgress()

	{

		if (this.progressListener != null) this.progressListener.reset();

	}

	final void addWork(int amount)

	{

		if (this.progressActive) this.workDone += amount;

	}

	final void computeProgressScale()

	{

		// Adding 1 keeps the divisor nonzero when no work was counted. With workDone 399 the scale
		// is 200 / 400 = 0.5, so 400 steps reach the maximum.
		this.progressScale = maxProgress / ((float) this.workDone + 1);

		this.stepCount = 0;

	}

	/**
	 * Returns the previous state so the caller can restore it afterwards.
	 */
	public final boolean setProgressActive(boolean enable)

	{

		boolean running = this.progressActive;

		this.progressActive = enable;

		return running;

	}

	public final boolean isProgressActive()

	{

		return this.progressActive;

	}

	final void advanceProgress(int amount)

	{

		if (this.progressListener != null && this.progressActive)

		{

			this.stepCount += amount;

			int progress = ArrayUtil.truncate(this.stepCount * this.progressScale);

			// Clamped, and reported only when it rises, so the indicator never moves backwards or
			// repeats a value.
			if (progress > maxProgress) progress = maxProgress;

			if (this.lastProgress < progress)

			{

				this.lastProgress = progress;

				this.progressListener.reportProgress(progress);

			}

		}

	}

	/** Report a progress description. */

	final void reportStatus(String message, boolean important)

	{

		// Messages that are not important appear only on cancellable indicators.
		if (this.progressListener != null)

		if (important || this.progressListener.isCancellable()) this.progressListener.setMessage(message);

	}

	/**
	 * Report a status message followed by the path of a file.
	 */

	public final void reportFile(String msg, final File file, boolean important)

	{

		if (this.progressListener != null)

		{

			if (important || this.progressListener.isCancellable())

			{

				StringBuffer buffer = new StringBuffer();

				buffer.append(msg);

				buffer.append(FileUtils.shortenPath(file, this.progressListener.isCancelled()));

				buffer.append(" ...");

				this.progressListener.setMessage(buffer.toString());

			}

		}

	}

	final String getStatusText()

	{

		// Without a listener the status is the empty string.
		if (this.progressListener != null)

		return this.progressListener.getMessage();

		else

		return StringUtils.EMPTY;

	}

	final void checkCancel() throws GeneratorException

	{

		if (this.progressListener != null)

		{

			if (this.progressListener.isCancelled()) this.cancel();

		}

	}

	final void cancel() throws GeneratorException

	{

		// The flag is set before throwing, so it is already visible while the exception
		// propagates.
		this.owner.canceled = true;

		throw new GeneratorException("Generation canceled by user !");

	}

	/**
	 * Keeps one SourceFile per File, named after the template at creation; registerPage runs on
	 * every call and skips pages already listed.
	 */
	final SourceFile getOrCreatePage(File file, DocTemplate as)

	{

		SourceFile page = (SourceFile) this.pagesByFile.get(file);

		if (page == null)

		{

			page = new SourceFile(file, as.getName());

			this.pagesByFile.put(file, page);

		}

		this.registerPage(page, as);

		return page;

	}

	final void registerPage(SourceFile p, DocTemplate as)

	{

		String key;

		Vector pages;

		// Names are stored lowercase, so lookups by name ignore case.
		key = as.getName().toLowerCase();

		pages = (Vector) this.pagesByName.get(key);

		if (pages == null)

		{

			pages = new Vector();

			this.pagesByName.put(key, pages);

		}

		if (!pages.contains(p)) pages.add(p);

	}

	final void removePage(File file)

	{

		SourceFile page;

		if ((page = (SourceFile) this.pagesByFile.get(file)) != null)

		{

			this.pagesByFile.remove(file);

			String key = page.name.toLowerCase();

			Vector pages = (Vector) this.pagesByName.get(key);

			pages.remove(page);

			// An emptied list is removed, so findPage returns null instead of calling firstElement
			// on an empty Vector, which would throw.
			if (pages.isEmpty()) this.pagesByName.remove(key);

		}

	}

	/** The file generated by the template of the given name (see findPage). */

	public final SourceFile getSourceFile(String name)

	{

		return findPage(name);

	}

	/** The hypertarget that matches the keys; see findMacro for the modes. */

	public final GeneratorTarget findTarget(QueryContext context, Object[] keys, int keyCount, int mode,
			int requiredCount)

	{

		return findMacro(context, keys, keyCount, mode, requiredCount);

	}

	/** The hypertarget that matches the keys and optional keys; see findMacroWithOptionals. */

	public final GeneratorTarget findTarget(QueryContext context, Object[] keys, int keyCount,
			Object[][] optionalKeys, int optionalCount, int mode, int range)

	{

		return findMacroWithOptionals(context, keys, keyCount, optionalKeys, optionalCount, mode, range);

	}

	/** Find a template by its name and return the associated file object. */

	public final SourceFile findPage(String name)

	{

		// When several pages share a name, the first one registered is returned.
		name = name.toLowerCase();

		/* Remove the ".tpl" extension. */

		if (name.endsWith(".tpl")) name = name.substring(0, name.length() - ".tpl".length());

		Vector pages = (Vector) this.pagesByName.get(name);

		return pages != null ? (SourceFile) pages.firstElement() : null;

	}

	/**
	 * Must run before sortMacros. Once an entry has become an array, the cast to Vector in the
	 * last branch throws ClassCastException.
	 */
	private void registerMacro(GeneratorTarget macro, Object key)

	{

		Object macros;

		macros = this.macroMap.get(key);

		if (macros == null)

		{

			/* The first macro for a key is stored directly. */

			this.macroMap.put(key, macro);

		}

		else if (macros instanceof GeneratorTarget)

		{

			Vector macroList;

			/*
			 * A second macro with the same key turns the entry into a list of
			 * macros.
			 */

			macroList = new Vector(2);

			macroList.add(macros);

			macroList.add(macro);

			this.macroMap.put(key, macroList);

		}

		else

		((Vector) macros).add(macro);

	}

	final void registerMacroKeys(GeneratorTarget macro)

	{

		KeyHolder[] keyHolders = macro.params;

		/*
		 * Associate each key value of the macro's parameters with this macro.
		 */

		for (int kh = keyHolders.length - 1; kh >= 0; --kh)

		{

			KeyHolder holder = keyHolders[kh];

			// With emptyKey set, the key is an array of alternative keys and each one is
			// registered separately.
			if (holder.emptyKey)

			{

				Object[] keyList = (Object[]) holder.key;

				for (int k = keyList.length; --k >= 0;)

				{

					Object keyElem = keyList[k];

					/* Null and no-key entries are not registered. */

					if (keyElem != null && keyElem != KeyHolder.noKey) this.registerMacro(macro, keyElem);

				}

			}

			else

			this.registerMacro(macro, holder.key);

		}

	}

	/**
	 * Converts every list of macros sharing a key into a sorted array.
	 */

	final void sortMacros()

	{

		Iterator iter = this.macroMap.entrySet().iterator();

		while (iter.hasNext())

		{

			Map.Entry entry = (Map.Entry) iter.next();

			/* A single macro is left as it is. */

			if (entry.getValue() instanceof Vector)

			{

				Vector entries = (Vector) entry.getValue();

				GeneratorTarget[] macros = new GeneratorTarget[entries.size()];

				entries.toArray(macros);

				// Requires GeneratorTarget to be Comparable. The resulting array is the form
				// findMacro casts to.
				Arrays.sort(macros);

				entry.setValue(macros);

			}

		}

	}

	/**
	 * Mode 0 needs a macro with at least argCount keys that matches any argument. Mode 1 needs
	 * exactly argCount keys. Mode 2 needs between requiredCount and argCount keys, with all
	 * arguments matching. Any other mode returns null.
	 */
	public final GeneratorTarget findMacro(QueryContext context, Object[] arguments, int argCount, int mode,
			int requiredCount)

	{

		/* When disabled, no macro matches. */

		if (this.disabled) return null;

		DocumentContext docContext = context.getDocumentContext();

		SourceFile currentPage = context.getSourceFile();

		GeneratorTarget best = null, next;

		GeneratorTarget[] items = null;

		/*
		 * Each key maps either to a single macro or to a sorted array of macros
		 * sharing that key.
		 */

		for (int k = 0; k < argCount; ++k)

		{

			Object key = arguments[k];

			Object obj = this.macroMap.get(key);

			// A key with no macro at all means no macro can match.
			if (obj == null) return null;

			/* A single macro decides the result right away. */

			if (obj instanceof GeneratorTarget)

			{

				// The single macro settles the result; later keys are not looked at.
				GeneratorTarget m = (GeneratorTarget) obj;

				int keyCount = m.params.length;

				switch (mode)

				{

					case 0 :

						return keyCount >= argCount && m.matchesAnyArgs(docContext, arguments, argCount) ? m : null;

					case 1 :

						return keyCount == argCount && m.matchesAnyArgs(docContext, arguments, argCount) ? m : null;

					case 2 :

						return keyCount <= argCount && keyCount >= requiredCount
								&& m.matchesAllArgs(docContext, arguments, argCount, requiredCount) ? m : null;

				}

			}

			/* Keep the shortest list. */

			GeneratorTarget[] subList = (GeneratorTarget[]) obj;

			// Only the smallest candidate array is scanned.
			if (items == null) items = subList;

			else if (items.length > subList.length) items = subList;

		}

		// With argCount 0 there are no candidates, and null is returned.
		if (items != null)

		{

			int mcount = items.length;

			/*
			 * A matching macro of the current page is preferred; otherwise the
			 * first match is taken.
			 */

			switch (mode)

			{

				case 1 :

					for (int k = 0; k < mcount; ++k)

					{

						next = items[k];

						if (next.params.length == argCount && next.matchesAnyArgs(docContext, arguments, argCount))

						{

							// A match from the current page ends the scan. Otherwise the earliest
							// match in array order is kept.
							if (next.file == currentPage)

							{

								best = next;

								break;

							}

							else if (best == null)

							best = next;

						}

					}

					return best;

				case 0 :

					for (int k = 0; k < mcount; ++k)

					{

						next = items[k];

						if (next.params.length >= argCount && next.matchesAnyArgs(docContext, arguments, argCount))

						{

							if (next.file == currentPage)

							{

								best = next;

								break;

							}

							else if (best == null)

							best = next;

						}

					}

					return best;

				// A macro of the current page outranks the others. Among equals, the scan runs
				// backwards and ncount >= best replaces, so the earlier entry in sorted order wins
				// a tie.
				case 2 :

					/*
					 * Scanning from the end, macros of the current page are
					 * preferred; otherwise a macro with at least as many keys
					 * replaces the previous one.
					 */

					for (int k = mcount; --k >= 0;)

					{

						next = items[k];

						int ncount = next.params.length;

						if (ncount <= argCount && ncount >= requiredCount && next.matchesAllArgs(docContext, arguments,
								argCount, requiredCount))

						{

							if (best != null)

							{

								if (best.file == currentPage)

								{

									if (ncount < best.params.length) break;

									else if (next.file != currentPage) continue;

								}

								else if (next.file != currentPage && ncount < best.params.length) continue;

							}

							best = next;

						}

					}

					return best;

				default :

					return null;

			}

		}

		return best; /* Note that this can be null. */

	}

	/**
	 * Options are tried in order and the first one that finds a macro wins. The remaining range is
	 * passed as requiredCount.
	 */
	public final GeneratorTarget findMacroWithOptionals(QueryContext context, Object[] mandatoryKeys, int mandatoryCount,
			Object[][] optionalKeys, int optionalCount, int mode, int range)

	{

		GeneratorTarget bestMatch = null;

		Object[] args;

		// Reused for every option; only the first argLen entries belong to the current one.
		args = new Object[mandatoryCount];

		/*
		 * Each option replaces the keys of the rows that have optional values.
		 * An option is skipped when a row holds null for it, or when too many
		 * rows within the range hold no key.
		 */

		options:

		for (int op = 0; op < optionalCount; ++op)

		{

			int argLen = 0, remRange = range;

			for (int k = 0; k < mandatoryCount; ++k)

			{

				Object key;

				Object[] keyRow;

				if ((keyRow = optionalKeys[k]) != null)

				{

					key = keyRow[op < keyRow.length ? op : keyRow.length - 1]; // Short rows repeat their last value.

					if (key == null) continue options;

					else if (key == KeyHolder.noKey)

					{

						// A noKey row drops out of args. Within the range it also uses up one unit
						// of remRange: with range 2, a single noKey row leaves 1, and a second one
						// skips the option. Rows at or beyond the range drop out at no cost.
						if (k >= range)

							continue;

						else if (--remRange <= 0) continue options;

						else

						continue;

					}

				}

				else

				key = mandatoryKeys[k];

				args[argLen++] = key;

			}

			if ((bestMatch = this.findMacro(context, args, argLen, mode, remRange)) != null) return bestMatch;

		}

		return bestMatch;

	}

	/***************************************************************************
	 * 
	 * Intrinsic Functions
	 * 
	 **************************************************************************/

	/**
	 * Get the path of target relative to the anchor directory, using '/'
	 * separators. Empty string if either argument is blank. Results are
	 * cached.
	 */

	public String getRelativePath(String target, String anchor)

	{

		if (StringUtils.isBlank(target)) return StringUtils.EMPTY;

		if (StringUtils.isBlank(anchor)) return StringUtils.EMPTY;

		// The anchor is normalized before the key is built.
		anchor = FileUtils.toDirectoryPath(anchor);

		StringBuffer buffer = new StringBuffer();

		buffer.append('1');

		buffer.append(target).append(';');

		buffer.append(anchor);

		String key = buffer.toString();

		String cached;

		if (this.resultCache != null)

		{

			if ((cached = (String) this.resultCache.get(key)) != null) return cached;

		}

		else

		this.resultCache = new HashMap();

		// The result always uses '/' separators, whatever the platform separator is.
		cached = FileUtils.downloadToDir(FileUtils.parseUrlLenient(target), new File(anchor), true).replace(
				File.separatorChar, '/');

		this.resultCache.put(key, cached);

		return cached;

	}

	/**
	 * Copy the contents of the source directory into the destination
	 * directory. Results are cached.
	 * 
	 * @param fromDir
	 *            The source directory to be copied.
	 * @param toDir
	 *            The destination directory where files will be saved
	 * @param deep
	 *            If this flag is specified, we copy recursively.
	 * @param skip
	 *            File patterns passed on to the copy.
	 * @return The result of the copy, zero if either path is blank.
	 */

	public Integer diffFiles(String fromDir, String toDir, boolean deep, String[] skip)

	{

		if (StringUtils.isBlank(fromDir)) return ArrayUtil.ZERO;

		if (StringUtils.isBlank(toDir)) return ArrayUtil.ZERO;

		fromDir = FileUtils.toDirectoryPath(fromDir);

		toDir = FileUtils.toDirectoryPath(toDir);

		StringBuffer buffer = new StringBuffer();

		buffer.append('*');

		buffer.append(fromDir).append(';');

		buffer.append(toDir).append(';');

		buffer.append(String.valueOf(deep));

		// A null skip list adds nothing to the key, but an empty array adds ';', so the two are
		// cached separately.
		if (skip != null)

		{

			buffer.append(';');

			for (int k = 0; k < skip.length; ++k)

			{

				if (k > 0) buffer.append(':');

				buffer.append(skip[k]);

			}

		}

		String key = buffer.toString();

		Integer cached;

		if (this.resultCache != null)

		{

			// A cached result means the same copy request does not copy a second time.
			if ((cached = (Integer) this.resultCache.get(key)) != null) return cached;

		}

		else

		this.resultCache = new HashMap();

		cached = ArrayUtil.boxInt(FileUtils.copyDirectory(new File(fromDir), new File(toDir), deep, skip, null));

		this.resultCache.put(key, cached);

		return cached;

	}

	/***************************************************************************
	 * 
	 * Shared Buffers
	 * 
	 **************************************************************************/

	static SortableMap obtainBuffer()

	{

		// A buffer taken here belongs to the caller until it is passed to releaseBuffer.
		SortableMap buffer;

		if (sharedBufferPool != null)

		{

			buffer = sharedBufferPool;

			sharedBufferPool = null;

		}

		else if (spareBufferPool != null)

		{

			buffer = spareBufferPool;

			spareBufferPool = null;

		}

		else

		buffer = new SortableMap();

		return buffer;

	}

	static void releaseBuffer(SortableMap buffer)

	{

		buffer.clear();

		// When both slots are full, the spare slot is overwritten and the buffer held there is
		// dropped.
		if (sharedBufferPool == null) sharedBufferPool = buffer;

		else

		spareBufferPool = buffer;

	}

}
