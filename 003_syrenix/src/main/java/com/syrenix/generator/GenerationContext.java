/*
 * Holds the per-run state of a template generation on top of the variable map it extends: output
 * file naming, MD5 content digests, progress reporting and cancellation, namespaces, the function
 * lookup table and a cache of file operations. The function table is filled by
 * registerFunctionKeys and must be converted by sortFunctions before findFunction reads it; it is
 * then queried by argument keys and match mode. Progress runs as startProgress, addWork,
 * prepareProgress, repeated advanceProgress, then finishProgress and closeProgress. clearCaches
 * disposes the handlers held in the maps, then empties the maps, the variables and the static
 * object pools shared by every instance.
 */
package com.syrenix.generator;

import com.syrenix.api.generator.FlexCallHandler;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.generator.ImageOutputFormat;
import com.syrenix.api.generator.ProgressMonitor;
import com.syrenix.api.util.Binary;
import com.syrenix.element.SyrenixTemplate;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.engine.FileUtils;
import com.syrenix.ui.ImageUtils;
import com.syrenix.engine.IndexMap;
import com.syrenix.ui.ObjectPool;
import com.syrenix.engine.ObjectStore;
import com.syrenix.ui.StringUtils;
import com.syrenix.engine.ValueComparingMap;

import java.awt.Image;
import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class GenerationContext extends VariableMap
{
  TemplateGenerator context;
  /**
   * When true, findFunction returns null for every lookup.
   */
  boolean disabled = false;
  private ObjectStore store = new ObjectStore();

  private OutputFormatBase baseWriter;

  /**
   * Resolved lazily by getWriter and kept for later calls; clearCaches clears its caches but keeps
   * the instance.
   */
  private OutputFormatBase writer = null;
  char[] charBuffer = null;
  /**
   * Maps a lowercased path to the next numeric suffix that uniqueFileName will use for that path.
   */
  private HashMap nameCounts = new HashMap();
  HashMap pendingLinks = new HashMap();
  HashMap linkTargets = new HashMap();
  HashMap anchors = new HashMap();
  HashMap pageNames = new HashMap();
  HashMap frames = new HashMap();
  HashMap sections = new HashMap();
  HashMap pageHandlers = new HashMap();
  HashMap fragments = new HashMap();
  HashMap bodyHandlers = new HashMap();
  HashMap refs = new HashMap();
  HashMap tables = new HashMap();
  HashMap stepHandlers = new HashMap();
  HashMap scripts = new HashMap();
  IndexMap index = new IndexMap();
  /**
   * Single MD5 instance reused by getDigest, which resets it before each reuse.
   */
  private MessageDigest digest = null;
  /**
   * Full scale of the progress bar; advanceProgress clamps every computed value to it.
   */
  private static int PROGRESS_TOTAL = 200;
  private int progressValue;
  private float progressScale;
  private boolean progressActive;
  private int progressDone;
  /**
   * Total work units gathered by addWork, which prepareProgress turns into a scale.
   */
  int progressWork;
  private ProgressMonitor progressListener = null;
  /**
   * Maps a lowercased template base name to a Vector of the namespaces registered for it, without
   * duplicates.
   */
  private HashMap namespacesByName = new HashMap();
  private HashMap namespaces = new HashMap();
  /**
   * Maps a key to either one ChainLink or, when several links share the key, a Vector that
   * sortFunctions replaces with a sorted ChainLink array.
   */
  private HashMap functionsByKey = new HashMap();
  HashMap callHandlers = new HashMap();
  HashMap cachedValues = new HashMap();
  /**
   * Created on first use; holds the results of resolveFilePath and compareFiles, whose key
   * prefixes '1' and '*' keep their entries apart.
   */
  private HashMap callCache = null;
  /**
   * The pools are static, so clearing them in clearCaches affects every GenerationContext.
   */
  static final ObjectPool stringPool = new ObjectPool();
  static final ObjectPool listPool = new ObjectPool();
  static final ObjectPool mapPool = new ObjectPool();
  static final ObjectPool arrayPool = new ObjectPool();
  static final ObjectPool bufferPool = new ObjectPool();
  static final ObjectPool setPool = new ObjectPool();
  static final ObjectPool vectorPool = new ObjectPool();
  static final ObjectPool tablePool = new ObjectPool();
  static final ObjectPool fragmentPool = new ObjectPool();
  static final ObjectPool valuePool = new ObjectPool();
  static final ObjectPool nodePool = new ObjectPool();
  /**
   * Two static slots that takeSpareBuffer and releaseSpareBuffer use to reuse maps.
   */
  private static ValueComparingMap spareMap = null;
  private static ValueComparingMap spareBuffer = null;

  public GenerationContext(TemplateGenerator context)
  {
    this.context = context;

    // The base writer is captured once here; getWriter may substitute the TXT format for it.
    this.baseWriter = this.context.outputFormat;
  }

  final void clearCaches()
  {
    this.baseWriter.clearCaches();
    if (this.writer != null)
      this.writer.clearCaches();
    this.charBuffer = null;

    // Handlers are disposed before their maps are cleared below, since after that they could no
    // longer be reached.
    for (StreamSource source : (Collection<StreamSource>) this.pageHandlers.values())
    {
      source.dispose();
    }
    for (StreamSource source : (Collection<StreamSource>) this.bodyHandlers.values())
    {
      source.dispose();
    }
    for (StreamSource source : (Collection<StreamSource>) this.stepHandlers.values())
    {
      source.dispose();
    }
    for (FlexCallHandler handler : (Collection<FlexCallHandler>) this.callHandlers.values())
    {
      handler.disposeCallHandler();
    }
    // The store, the index and the spare maps are not reset here.
    this.nameCounts.clear();
    this.pendingLinks.clear();
    this.linkTargets.clear();
    this.anchors.clear();
    this.pageNames.clear();
    this.frames.clear();
    this.sections.clear();
    this.pageHandlers.clear();
    this.fragments.clear();
    this.bodyHandlers.clear();
    this.refs.clear();
    this.tables.clear();
    this.stepHandlers.clear();
    this.scripts.clear();
    this.namespacesByName.clear();
    this.namespaces.clear();
    this.functionsByKey.clear();
    // Removes every generation variable, since this context is itself the variable map.
    clearVariables();
    this.callHandlers.clear();
    this.cachedValues.clear();
    if (this.callCache != null)
      this.callCache.clear();
    stringPool.clear();
    listPool.clear();
    mapPool.clear();
    arrayPool.clear();
    bufferPool.clear();
    setPool.clear();
    vectorPool.clear();
    tablePool.clear();
    fragmentPool.clear();
    valuePool.clear();
    nodePool.clear();
  }

  public final ObjectStore getStore()
  {
    return this.store;
  }

  final OutputFormatBase getWriter()
  {
    if (this.writer == null)
    {
      // An image-capable base format is used directly; any other format falls back to the
      // context's TXT format.
      if ((this.baseWriter instanceof ImageOutputFormat))
      {
        this.writer = this.baseWriter;
      }
      else
      {
        this.writer = ((OutputFormatBase)this.context.context.getFormat("TXT"));
      }

    }

    return this.writer;
  }

  void registerOutputFiles()
  {
    // Seeding the output file and the associated-files directory makes a later uniqueFileName call
    // for either path get a numbered suffix instead of the plain name.
    this.nameCounts.clear();
    this.nameCounts.put(this.context.getOutputFile().toLowerCase(), ArrayUtil.ZERO);

    this.nameCounts.put(this.context.getAssociatedFilesDirectory().toLowerCase(), ArrayUtil.ZERO);
  }

  String uniqueFileName(String directory, String fileName, String extension, boolean unique)
  {
    String dir = FileUtils.sanitizeFileName(directory.trim());
    String name = FileUtils.sanitizeFileName(fileName.trim());

    String path = FileUtils.resolvePath(dir, name);

    // The test is on the lowercased name, so 'Page.HTML' with extension '.html' is not extended a
    // second time.
    if (!name.toLowerCase().endsWith(extension))
      path = new StringBuffer().append(path).append(extension).toString();

    // a path produced before gets a numbered suffix in front of the extension
    if (unique)
    {
      String key = path.toLowerCase();
      Integer count = (Integer)this.nameCounts.get(key);
      Integer nextCount;
      if (count != null)
      {
        // pos is where the extension starts, because the step above makes path end with it.
        // Example: 'page.html' seen once before (count 1) becomes 'page_1.html', and the count
        // moves to 2; names that differ only in case share one counter.
        int pos = path.length() - extension.length();
        path = new StringBuffer().append(path.substring(0, pos)).append('_').append(String.valueOf(count.intValue())).append(path.substring(pos)).toString();

        nextCount = ArrayUtil.boxInt(count.intValue() + 1);
      }
      else
      {
        // The first use of a path keeps it unchanged and records 1 for the next collision.
        nextCount = ArrayUtil.ONE;
      }
      this.nameCounts.put(key, nextCount);
    }

    return path;
  }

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
        // getDigest returns null when MD5 is unavailable, and digestImage and digestBinary pass
        // that on as a null hash.
        return null;
      }
    }
    else
    {
      // Resetting clears any state left from an earlier, unfinished use of the shared instance.
      this.digest.reset();
    }
    return this.digest;
  }

  final String digestImage(Image image)
  {
    MessageDigest messageDigest = getDigest();
    if (messageDigest == null)
    {
      return null;
    }

    return ImageUtils.hashImage(messageDigest, image);
  }

  final String digestBinary(Binary binary)
  {
    MessageDigest messageDigest = getDigest();
    if (messageDigest == null)
    {
      return null;
    }

    messageDigest.update(binary.getBytes());

    // digest() returns the hash and resets the instance; the bytes are rendered as hex text.
    return ArrayUtil.toHex(messageDigest.digest());
  }

  final void setProgressListener(ProgressMonitor listener)
  {
    this.progressListener = listener;
  }

  final ProgressMonitor getProgressListener()
  {
    return this.progressListener;
  }

  final void startProgress()
  {
    if (this.progressListener != null)
    {
      // Tracking only becomes active when a listener is set, so addWork counts nothing without
      // one.
      this.progressListener.begin(PROGRESS_TOTAL);
      this.progressValue = 0;
      this.progressActive = true;
    }
  }

  final void finishProgress()
  {
    if (this.progressListener != null)
    {
      if (this.progressListener.isVerbose())
      {
        this.progressListener.showMessage("Finishing generation ...");
      }
      // Jumps the bar to full if the increments never reached it; progressValue itself is left
      // unchanged.
      if (this.progressValue < PROGRESS_TOTAL)
        this.progressListener.setProgress(PROGRESS_TOTAL);
    }
  }

  final void closeProgress()
  {
    if (this.progressListener != null)
    {
      this.progressListener.finish();
    }
  }

  final void addWork(int amount)
  {
    // Work is counted only while tracking is active.
    if (this.progressActive)
      this.progressWork += amount;
  }

  final void prepareProgress()
  {
    // The +1 keeps the divisor positive when no work was added. Example: 99 units give a scale of
    // 200 / 100 = 2.0, so each unit moves the bar two steps.
    this.progressScale = (PROGRESS_TOTAL / (this.progressWork + 1.0F));

    // Restarts the completed work at zero; progressWork is not reset here.
    this.progressDone = 0;
  }

  public final boolean setProgressActive(boolean active)
  {
    // Returns the earlier flag so that a caller can restore it after a temporary change.
    boolean previous = this.progressActive;
    this.progressActive = active;
    return previous;
  }

  public final boolean getProgressActive()
  {
    return this.progressActive;
  }

  final void advanceProgress(int amount)
  {
    if ((this.progressListener != null) && (this.progressActive))
    {
      this.progressDone += amount;
      // Rounds to the nearest step: with a scale of 2.0 and 10 units done, 10 * 2.0 + 0.5 = 20.5,
      // which truncates to 20.
      int value = (int)(this.progressDone * this.progressScale + 0.5F);
      if (value > PROGRESS_TOTAL)
        value = PROGRESS_TOTAL;
      // The listener is told only about increases, so the bar never moves back.
      if (this.progressValue < value)
      {
        this.progressValue = value;

        this.progressListener.setProgress(this.progressValue);
      }
    }
  }

  final void reportProgress(String message, boolean force)
  {
    if ((this.progressListener != null) && ((force) || 
      (this.progressListener.isVerbose())))
    {
      this.progressListener.showMessage(message);
    }
  }

  final void reportFileProgress(String message, File file, boolean force)
  {
    // Shown only when forced or when the listener is verbose; the file appears relative to the
    // listener's base directory.
    if ((this.progressListener != null) && ((force) || 
      (this.progressListener.isVerbose())))
    {
      StringBuffer buffer = new StringBuffer();
      buffer.append(message);
      buffer.append(FileUtils.relativePath(file, this.progressListener.getBaseDirectory()));

      buffer.append(" ...");
      this.progressListener.showMessage(buffer.toString());
    }
  }

  final String getProgressMessage()
  {
    return this.progressListener != null ? this.progressListener.getMessage() : StringUtils.EMPTY;
  }

  final void checkCancel()
       throws GeneratorException
  {
    // Does nothing without a listener, or while the listener reports no cancel request.
    if ((this.progressListener != null) && (this.progressListener.isCanceled()))
    {
      cancel();
    }
  }

  final void cancel()
       throws GeneratorException
  {
    // The canceled flag is set on the generator before the exception unwinds the call.
    this.context.canceled = true;

    throw new GeneratorException("Generation canceled by user !");
  }

  final Namespace getNamespace(String name, SyrenixTemplate template)
  {
    // A namespace is created once per name, and the base name of the first template given becomes
    // its key. Every call records the namespace under the given template's base name, including
    // calls for an existing namespace.
    Namespace namespace = (Namespace)this.namespaces.get(name);
    if (namespace == null)
    {
      namespace = new Namespace(name, template.getBaseName());

      this.namespaces.put(name, namespace);
    }
    addNamespaceEntry(namespace, template);

    return namespace;
  }

  final void addNamespaceEntry(Namespace namespace, SyrenixTemplate template)
  {
    String key = template.getBaseName().toLowerCase();

    Vector list = (Vector)this.namespacesByName.get(key);
    if (list == null)
    {
      list = new Vector();
      this.namespacesByName.put(key, list);
    }

    // Duplicates are skipped, so a namespace appears once per base name.
    if (list.indexOf(namespace) < 0)
      list.add(namespace);
  }

  final void removeNamespace(String name)
  {
    Namespace namespace = (Namespace)this.namespaces.get(name);
    if (namespace != null)
    {
      this.namespaces.remove(name);
      // Only the list for the namespace's own key is updated, and that key's entry is dropped once
      // its list is empty.
      String key = namespace.key.toLowerCase();
      Vector list = (Vector)this.namespacesByName.get(key);
      list.remove(namespace);
      if (list.isEmpty())
      {
        this.namespacesByName.remove(key);
      }
    }
  }

  public final Namespace findNamespace(String name)
  {
    String key = name.toLowerCase();
    // The lookup ignores case and a '.tpl' ending, so 'Main.TPL' and 'main' find the same list;
    // the earliest registered namespace wins.
    if (key.endsWith(".tpl"))
    {
      key = key.substring(0, key.length() - ".tpl".length());
    }

    Vector list = (Vector)this.namespacesByName.get(key);

    return list != null ? (Namespace)list.firstElement() : null;
  }

  private void registerFunction(ChainLink link, Object key)
  {
    // A key starts with a single link and turns into a Vector on its second registration.
    Object existing = this.functionsByKey.get(key);
    if (existing == null)
    {
      this.functionsByKey.put(key, link);
    }
    else if ((existing instanceof ChainLink))
    {
      Vector list = new Vector(2);
      list.add(existing);
      list.add(link);

      this.functionsByKey.put(key, list);
    }
    else
    {
      Vector list = (Vector)existing;
      list.add(link);
    }
  }

  final void registerFunctionKeys(ChainLink link)
  {
    // Registers the link under every key of its arguments, last argument first. A pinned argument
    // holds an array of alternative keys, and each non-null one is registered; otherwise the
    // argument's value is the key itself. A link whose arguments share a key is listed under that
    // key more than once.
    int i = link.keys.length;
    while (--i >= 0)
    {
      FlaggedValue arg = link.keys[i];

      if (arg.isPinned())
      {
        Object[] values = (Object[])arg.value;

        int j = values.length;
        while (--j >= 0)
        {
          Object key = values[j];
          if (key != null)
            registerFunction(link, key);
        }
      }
      else {
        registerFunction(link, arg.value);
      }
    }
  }

  final void sortFunctions() {
    // Must run after all registrations and before findFunction, which reads multi-link entries as
    // ChainLink[]; single links stay as they are.
    Iterator iterator = this.functionsByKey.entrySet().iterator();
    while (iterator.hasNext())
    {
      Map.Entry entry = (Map.Entry)iterator.next();
      if ((entry.getValue() instanceof Vector))
      {
        Vector list = (Vector)entry.getValue();
        ChainLink[] links = (ChainLink[])list.toArray(new ChainLink[list.size()]);

        // Sorted in ChainLink's natural order, which findFunction depends on when it scans front
        // to back or back to front.
        Arrays.sort(links);
        entry.setValue(links);
      }
    }
  }

  // mode 0: at least as many args as keys, 1: exactly as many, 2: args match a prefix of the keys
  public final ChainLink findFunction(GeneratorContext generatorContext, Object[] keys, int mode)
  {
    if (this.disabled)
    {
      return null;
    }

    DsmContext elementSet = generatorContext.getElementSet();
    Namespace currentNamespace = generatorContext.getRuntimeContext().currentNamespace();

    // Candidates come from the key with the fewest registered links. A tie keeps the later key in
    // the array, because keys are scanned from last to first. Any null or unregistered key makes
    // the call return null at once.
    ChainLink[] candidates = null;
    int count = keys.length;
    int j = count;
    while (--j >= 0)
    {
      if (keys[j] == null)
      {
        return null;
      }
      Object entry = this.functionsByKey.get(keys[j]);
      if (entry == null)
      {
        return null;
      }
      // A key held by a single link decides the call alone: that link is returned if it fits the
      // mode and matches, and null otherwise.
      if ((entry instanceof ChainLink))
      {
        ChainLink single = (ChainLink)entry;
        switch (mode)
        {
        case 0:
          if ((single.keys.length >= count) && (single.matchesAny(elementSet, keys)))
          {
            return single;
          }

          return null;
        case 1:
          if ((single.keys.length == count) && (single.matchesAny(elementSet, keys)))
          {
            return single;
          }

          return null;
        case 2:
          if ((single.keys.length <= count) && (single.matchesRequired(elementSet, keys)))
          {
            return single;
          }

          return null;
        }
      }

      ChainLink[] links = (ChainLink[])entry;
      if ((candidates != null) && (candidates.length <= links.length))
      {
        continue;
      }
      candidates = links;
    }

    ChainLink found = null;
    if (candidates != null)
    {
      int k = candidates.length;
      int m;
      switch (mode)
      {
      case 0:
        // Modes 0 and 1 scan in sorted order and return the first match in the current namespace,
        // or else the first match anywhere.
        for (m = 0; m < k; m++)
        {
          ChainLink candidate = candidates[m];
          if ((candidate.keys.length >= count) && (candidate.matchesAny(elementSet, keys)))
          {
            if (candidate.namespace == currentNamespace)
            {
              found = candidate;
              break;
            }
            if (found == null)
            {
              found = candidate;
            }
          }
        }
        break;
      case 1:
        for (m = 0; m < k; m++)
        {
          ChainLink candidate = candidates[m];
          if ((candidate.keys.length == count) && (candidate.matchesAny(elementSet, keys)))
          {
            if (candidate.namespace == currentNamespace)
            {
              found = candidate;
              break;
            }
            if (found == null)
            {
              found = candidate;
            }
          }
        }
        break;
      case 2:
        // Mode 2 scans from the end and keeps the first match. While the kept match lies outside
        // the current namespace, a later match replaces it if it lies inside or has at least as
        // many keys. Once the kept match lies inside, a later match with fewer keys ends the scan,
        // one outside is skipped, and one inside replaces it.
        m = k;
        while (--m >= 0)
        {
          ChainLink candidate = candidates[m];

          if ((candidate.keys.length <= count) && (candidate.matchesRequired(elementSet, keys)))
          {
            if (found != null)
            {
              if (found.namespace == currentNamespace)
              {
                if (candidate.keys.length < found.keys.length)
                  break;
                if (candidate.namespace != currentNamespace)
                  continue;
              }
              else if ((candidate.namespace != currentNamespace) && (candidate.keys.length < found.keys.length))
              {
                continue;
              }
            }
            found = candidate;
          }
        }
      }

    }

    return found;
  }

  public final ChainLink findFunctionWithVariants(GeneratorContext generatorContext, Object[] keys, Object[][] variants, int mode)
  {
    // Tries variants 0, 1, 2 and so on. For each position that has a variant list, keys[j] in the
    // caller's array is overwritten with that list's entry for the current variant; other
    // positions keep their key. Once any list has no entry for the current variant, the search
    // returns null. Example: lists of lengths 2 and 3 allow variants 0 and 1, then return null at
    // variant 2.
    int variant = 0;
    while (true)
    {
      int j = keys.length;
      while (--j >= 0)
      {
        Object[] values = variants[j];
        if (values != null)
        {
          if (values.length <= variant)
            return null;
          keys[j] = values[variant];
        }
      }
      ChainLink link = findFunction(generatorContext, keys, mode);
      if (link != null)
      {
        return link;
      }

      variant++;
    }
  }

  public String resolveFilePath(String source, String directory)
  {
    // A blank source or directory yields an empty string without touching the cache.
    if (StringUtils.isBlank(source))
    {
      return StringUtils.EMPTY;
    }

    if (StringUtils.isBlank(directory))
    {
      return StringUtils.EMPTY;
    }
    directory = FileUtils.withTrailingSeparator(directory);

    StringBuffer buffer = new StringBuffer();
    // Key layout: '1' + source + ';' + directory with a trailing separator; for example, source
    // 'a.png' and directory 'out' give '1a.png;out/' when that separator is '/'.
    buffer.append('1');
    buffer.append(source).append(';');
    buffer.append(directory);
    String key = buffer.toString();
    String result;
    if (this.callCache != null)
    {
      if ((result = (String)this.callCache.get(key)) != null)
      {
        return result;
      }
    }
    else {
      this.callCache = new HashMap();
    }

    // The result is cached, so the same source and directory are processed once until clearCaches;
    // separators in the result are turned into '/'.
    result = FileUtils.downloadToDirectory(FileUtils.toUrl(source), new File(directory), true).replace(File.separatorChar, '/');

    this.callCache.put(key, result);

    return result;
  }

  public Integer compareFiles(String source, String target, boolean recursive, String[] patterns)
  {
    // A blank source or target returns ArrayUtil.ZERO without copying or caching.
    if (StringUtils.isBlank(source))
    {
      return ArrayUtil.ZERO;
    }

    if (StringUtils.isBlank(target))
    {
      return ArrayUtil.ZERO;
    }
    source = FileUtils.withTrailingSeparator(source);
    target = FileUtils.withTrailingSeparator(target);

    StringBuffer buffer = new StringBuffer();
    // Key layout: '*' + source + ';' + target + ';' + recursive, then ';' and the patterns joined
    // by ':'. Example: 'a', 'b', true and {'*.png', '*.gif'} give '*a/;b/;true;*.png:*.gif' when
    // the trailing separator is '/'. A null pattern array adds nothing, while an empty one adds a
    // lone ';', so the two are cached apart.
    buffer.append('*');
    buffer.append(source).append(';');
    buffer.append(target).append(';');
    buffer.append(String.valueOf(recursive));
    if (patterns != null)
    {
      buffer.append(';');
      for (int i = 0; i < patterns.length; i++)
      {
        if (i > 0)
          buffer.append(':');
        buffer.append(patterns[i]);
      }
    }
    String key = buffer.toString();
    Integer result;
    if (this.callCache != null)
    {
      if ((result = (Integer)this.callCache.get(key)) != null)
      {
        return result;
      }
    }
    else {
      this.callCache = new HashMap();
    }

    // Returns the boxed count from FileUtils.copyDirectory, cached so that identical requests copy
    // only once until clearCaches.
    result = ArrayUtil.boxInt(FileUtils.copyDirectory(new File(source), new File(target), recursive, patterns, null));

    this.callCache.put(key, result);

    return result;
  }

  // hands out one of up to two cached maps before creating a new one
  static ValueComparingMap takeSpareBuffer()
  {
    ValueComparingMap map;
    // spareMap is handed out before spareBuffer, and a new map is made only when both slots are
    // empty.
    if (spareMap != null)
    {
      map = spareMap;
      spareMap = null;
    }
    else if (spareBuffer != null)
    {
      map = spareBuffer;
      spareBuffer = null;
    }
    else
    {
      map = new ValueComparingMap();
    }

    return map;
  }

  static void releaseSpareBuffer(ValueComparingMap map)
  {
    // The map is cleared before it is kept, so takeSpareBuffer hands out empty maps. A release
    // while both slots are full replaces the map held in spareBuffer.
    map.clear();
    if (spareMap == null)
      spareMap = map;
    else
      spareBuffer = map;
  }
}
