/*
 * Holds the per-run state of document generation that the generator and its elements share. It
 * covers unique naming of extra output files, caches of resources, downloads and copied
 * directories, an index of frames by name and by template, and an index of selector rules by
 * condition key. reset releases all of this between runs, deleting temporary resource files,
 * disposing call handlers and emptying the static object pools that every instance shares. Rules
 * are added with indexRule, turned into sorted arrays by sortRuleLists, and only then looked up by
 * findRule. Progress maps weighted work units onto a fixed scale of 200 steps for an optional
 * listener.
 */
package com.syrenix.generator.core;

import com.syrenix.api.generator.FlexCallHandler;
import com.syrenix.api.generator.ProgressIndicator;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.generator.TextOutputFormat;
import com.syrenix.api.util.Binary;
import com.syrenix.render.SourceFile;
import com.syrenix.template.SyreNixTemplate;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.FileUtil;
import com.syrenix.ui.ImageUtils;
import com.syrenix.ui.ObjectPool;
import com.syrenix.ui.PngEncoder;
import com.syrenix.ui.ResourceCache;
import com.syrenix.ui.SortableMap;
import com.syrenix.ui.StringUtils;

import java.awt.Image;
import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Manage the global state of document generation.<br>
 * <br>
 * It consists in:<br>
 * <br>
 * <ul>
 * <li>Output file name management.</li>
 * <li>Resource cache.</li>
 * <li>Maps of interpreted frames and selector rules.</li>
 * <li>Cache of copied resources and directories.</li>
 * <li>Progress notification to the progress listener.</li>
 * </ul>
 */
public class GenerationState
    extends VariableMap {
  KitGenerator generator;
  boolean aborted = false;

  private ResourceCache resourceCache = new ResourceCache();
  private BaseOutputFormat outputFormat;
  private BaseOutputFormat textFormat = null;
  char[] charBuffer = null;

  /**
   * Maps a lower-cased output path to the next numeric suffix that createUniqueName inserts when
   * that path is requested again; a stored 0 makes the first clash get "_0".
   */
  private HashMap fileNameCounts = new HashMap();

  HashMap outputFiles = new HashMap();

  HashMap elementIds = new HashMap();

  HashMap rowCounts = new HashMap();

  HashMap sequenceNumbers = new HashMap();

  HashMap nameIndex = new HashMap();

  HashMap lookupMap = new HashMap();

  HashMap resourceSources = new HashMap();

  HashMap cellCache = new HashMap();

  HashMap pendingSources = new HashMap();

  HashMap styleCache = new HashMap();

  HashMap linkCache = new HashMap();

  HashMap tempSources = new HashMap();

  HashMap sizeCache = new HashMap();

  HashMap callHandlers = new HashMap();

  HashMap pendingNames = new HashMap();
  PngEncoder pngEncoder = new PngEncoder();
  private MessageDigest digest = null;

  /**
   * Fixed length of the progress scale; advanceProgress never reports more than this value.
   */
  private static int progressMax = 200;
  private int progressShown;
  private float progressScale;
  int progressWeight;
  private int progressCount;
  private boolean progressEnabled;
  private ProgressIndicator progressListener = null;

  /**
   * Keys are upper-cased template names; values are Vectors of SourceFile in registration order,
   * without duplicates.
   */
  private HashMap framesByType = new HashMap();

  /**
   * Frames keyed by the exact name passed to getOrCreateFrame.
   */
  private HashMap framesByName = new HashMap();

  /**
   * Maps a condition key to a single SelectorRule, then to a Vector once a second rule shares the
   * key, and finally to a sorted SelectorRule array after sortRuleLists.
   */
  private HashMap ruleIndex = new HashMap();
  /**
   * Set while the root generator scans the data source: hyper-targets are then registered
   * (indexRule) instead of looked up.
   */
  boolean collectingTargets = false;

  private HashMap pathCache = null;

  static final ObjectPool attributePool = new ObjectPool();

  static final ObjectPool elementPool = new ObjectPool();

  static final ObjectPool queryPool = new ObjectPool();

  static final ObjectPool stringPool = new ObjectPool();

  static final ObjectPool listPool = new ObjectPool();

  static final ObjectPool vectorPool = new ObjectPool();

  static final ObjectPool mapPool = new ObjectPool();

  static final ObjectPool nodePool = new ObjectPool();

  static final ObjectPool keyPool = new ObjectPool();

  static final ObjectPool iteratorPool = new ObjectPool();

  static final ObjectPool bufferPool = new ObjectPool();
  /**
   * Two static slots that recycle SortableMap instances across all states; takeSpareMap empties a
   * slot and releaseSpareMap refills one.
   */
  private static SortableMap spareMap = null;
  private static SortableMap secondarySpareMap = null;

  public GenerationState(KitGenerator generator) {
    this.generator = generator;
    this.outputFormat = this.generator.outputFormat;
  }

  /**
   * Returns the state to empty for a new run. Files behind resource, pending and temporary sources
   * are deleted, and call handlers are disposed, before their maps are cleared, because after
   * clearing these objects could no longer be reached from here.
   */
  final void reset() {
    this.outputFormat.clearCaches();

    if (this.textFormat != null) {
      this.textFormat.clearCaches();
    }
    this.charBuffer = null;

    for (ResourceSource source : (Collection<ResourceSource>) this.resourceSources.values()) {
      source.deleteFile();
    }

    for (ResourceSource source : (Collection<ResourceSource>) this.pendingSources.values()) {
      source.deleteFile();
    }

    for (ResourceSource source : (Collection<ResourceSource>) this.tempSources.values()) {
      source.deleteFile();
    }

    for (FlexCallHandler handler : (Collection<FlexCallHandler>) this.callHandlers.values()) {
      handler.disposeCallHandler();
    }

    this.fileNameCounts.clear();
    this.outputFiles.clear();
    this.elementIds.clear();
    this.rowCounts.clear();

    this.sequenceNumbers.clear();
    this.nameIndex.clear();
    this.lookupMap.clear();
    this.resourceSources.clear();

    this.cellCache.clear();
    this.pendingSources.clear();
    this.styleCache.clear();
    this.linkCache.clear();
    this.tempSources.clear();
    this.sizeCache.clear();

    this.framesByType.clear();
    this.framesByName.clear();
    this.ruleIndex.clear();

    clearAll();

    this.callHandlers.clear();

    this.pendingNames.clear();

    if (this.pathCache != null) {
      this.pathCache.clear();
    }

    // These pools are static, so clearing them affects every GenerationState, not just this one.
    attributePool.clear();
    elementPool.clear();
    queryPool.clear();
    stringPool.clear();
    listPool.clear();
    vectorPool.clear();
    mapPool.clear();
    nodePool.clear();
    keyPool.clear();
    iteratorPool.clear();
    bufferPool.clear();
  }

  public final ResourceCache getResourceCache() {
    return this.resourceCache;
  }

  /**
   * Created lazily. The output format is reused when it is already a TextOutputFormat; otherwise a "TXT"
   * format is created once.
   */
  final BaseOutputFormat getTextFormat() {
    if (this.textFormat == null) {
      if ((this.outputFormat instanceof TextOutputFormat)) {
        this.textFormat = this.outputFormat;
      }
      else {
        this.textFormat = ((BaseOutputFormat) this.generator.environment.createFormat("TXT"));
      }

    }

    return this.textFormat;
  }

  /**
   * Register the output file and the associated files directory names.<br>
   * Avoid conflict with extra output files.<br>
   */
  void registerOutputFiles() {
    // Reserves the main output file name and the associated-files directory name, lower-cased with
    // count 0. A unique request that resolves to the same path as either one therefore gets the
    // suffix "_0" instead of reusing it.
    this.fileNameCounts.clear();

    this.fileNameCounts.put(this.generator.getOutputFile().toLowerCase(), ArrayUtil.ZERO);

    this.fileNameCounts.put(this.generator.getAssociatedFilesDirectory().toLowerCase(), ArrayUtil.ZERO);
  }

  /**
   * Build the name of an extra output file, made unique if requested.<br>
   */
  String createUniqueName(String directory, String fileName, String extension, boolean unique) {
    // Both parts are trimmed and sanitized before being joined. The extension is appended only
    // when the lower-cased name does not already end with it.
    String dir = FileUtil.sanitizeFileName(directory.trim());
    String name = FileUtil.sanitizeFileName(fileName.trim());
    String path = FileUtil.resolvePath(dir, name);
    if (!name.toLowerCase().endsWith(extension)) {
      path = new StringBuffer().append(path).append(extension).toString();
    }
    if (unique) {
      // Keys are lower-cased, so names that differ only in case count as the same file. Example:
      // with extension ".html", a first request for report yields report.html and stores 1; the
      // next yields report_1.html and stores 2; the one after yields report_2.html.
      String key = path.toLowerCase();
      Integer count = (Integer) this.fileNameCounts.get(key);

      Integer nextCount;
      if (count != null) {
        // The suffix is placed before the last extension.length() characters, which puts it in
        // front of the extension.
        int i = path.length() - extension.length();
        path = new StringBuffer().append(path.substring(0, i)).append('_').append(String.valueOf(count.intValue())).append(path.substring(i)).toString();

        nextCount = new Integer(count.intValue() + 1);
      }
      else {
        nextCount = ArrayUtil.ONE;
      }

      this.fileNameCounts.put(key, nextCount);
    }
    return path;
  }

  /**
   * Creates one MD5 digest lazily and resets it on every later call, so a hash never mixes in data
   * from an earlier use. It returns null when MD5 is unavailable, and both hash methods then
   * return a null hash.
   */
  private MessageDigest getDigest() {
    if (this.digest == null) {
      try {
        this.digest = MessageDigest.getInstance("MD5");
      }
      catch (NoSuchAlgorithmException e) {
        return null;
      }

    }
    else {
      this.digest.reset();
    }

    return this.digest;
  }

  final String hashImage(Image image) {
    MessageDigest messageDigest = getDigest();
    if (messageDigest == null) {
      return null;
    }
    return ImageUtils.hashImage(messageDigest, image);
  }

  /**
   * Returns the hex string of the MD5 of the binary's bytes, or null when no digest could be
   * obtained.
   */
  final String hashBinary(Binary binary) {
    MessageDigest messageDigest = getDigest();
    if (messageDigest == null) {
      return null;
    }
    messageDigest.update(binary.getBytes());
    return ArrayUtil.toHex(messageDigest.digest());
  }

  final void setProgressListener(ProgressIndicator listener) {
    this.progressListener = listener;
  }

  final ProgressIndicator getProgressListener() {
    return this.progressListener;
  }

  /**
   * Progress increments are enabled only when a listener is present.
   */
  final void beginProgress() {
    if (this.progressListener != null) {
      this.progressListener.setTotal(progressMax);
      this.progressShown = 0;
      this.progressEnabled = true;
    }
  }

  final void updateProgress() {
    // Reports the full scale in one step, unless advanceProgress has already reached it.
    if ((this.progressListener != null) && (this.progressShown < progressMax)) {
      this.progressListener.reportProgress(progressMax);
    }
  }

  final void endProgress() {
    if (this.progressListener != null) {
      this.progressListener.reset();
    }
  }

  /**
   * Weight is collected only while progress is enabled. computeProgressScale must run after all
   * weight has been added and before advanceProgress, so that the scale reflects the total.
   */
  final void addProgressWeight(int amount) {
    if (this.progressEnabled) {
      this.progressWeight += amount;
    }
  }

  final void computeProgressScale() {
    // Adding 1 keeps the divisor nonzero when no weight was added. Example: a weight of 99 gives a
    // scale of 200 / 100 = 2.0 steps per unit.
    this.progressScale = (progressMax / (this.progressWeight + 1.0F));

    this.progressCount = 0;
  }

  /**
   * Set activity of progress increments.<br>
   */
  public final boolean setProgressEnabled(boolean enabled) {
    boolean previous = this.progressEnabled;
    this.progressEnabled = enabled;
    return previous;
  }

  /**
   * Tell if progress is currently enabled.<br>
   */
  public final boolean isProgressEnabled() {
    return this.progressEnabled;
  }

  final void advanceProgress(int amount) {
    if ((this.progressListener != null) && (this.progressEnabled)) {
      this.progressCount += amount;

      // Rounds to the nearest step and caps the result at progressMax. Example: with scale 2.0 and
      // a count of 10, 10 * 2.0 + 0.5 = 20.5 truncates to 20. The listener is told only when this
      // value exceeds the last one shown, so reported progress never goes backwards.
      int i = (int) (this.progressCount * this.progressScale + 0.5F);
      if (i > progressMax) {
        i = progressMax;
      }

      if (this.progressShown < i) {
        this.progressShown = i;

        this.progressListener.reportProgress(i);
      }
    }
  }

  final void reportMessage(String message, boolean force) {
    // A message is pushed only when forced or when the listener is cancellable.
    if ((this.progressListener != null) && ((force) || (this.progressListener.isCancellable()))) {
      this.progressListener.setMessage(message);
    }
  }

  final void reportFileProgress(String message, File file, boolean force) {
    if ((this.progressListener != null) && ((force) || (this.progressListener.isCancellable()))) {
      this.progressListener.setMessage(new StringBuffer().append(message).append(FileUtil.abbreviatePath(file)).append(" ...").toString());
    }
  }

  final String getProgressText() {
    return this.progressListener != null ? this.progressListener.getMessage() : StringUtils.EMPTY;
  }

  /**
   * Turns a cancel request on the listener into the exception that cancel throws.
   */
  final void checkCancelled()
      throws GeneratorException {
    if ((this.progressListener != null) && (this.progressListener.isCancelled())) {
      cancel();
    }
  }

  final void cancel()
      throws GeneratorException {
    // Marks the generator as cancelled and then always throws, so this method never returns
    // normally.
    this.generator.cancelled = true;
    throw new GeneratorException("Generation canceled by user !");
  }

  /**
   * Returns the frame registered under the exact name, creating a SourceFile for it on first use.
   * In both cases the frame is registered again under its template's name, and registerFrame keeps
   * that list free of duplicates.
   */
  final SourceFile getOrCreateFrame(String name, SyreNixTemplate template) {
    SourceFile frame = (SourceFile) this.framesByName.get(name);
    if (frame == null) {
      frame = new SourceFile(new File(name), template.getTemplateName());
      this.framesByName.put(name, frame);
    }
    registerFrame(frame, template);
    return frame;
  }

  final void registerFrame(SourceFile frame, SyreNixTemplate template) {
    String key = template.getTemplateName().toUpperCase();
    Vector<SourceFile> list = (Vector)this.framesByType.get(key);
    if (list == null) {
      list = new Vector();
      this.framesByType.put(key, list);
    }
    // indexOf stops a frame from being listed twice when getOrCreateFrame is called repeatedly for
    // the same name.
    if (list.indexOf(frame) < 0) {
      list.add(frame);
    }
  }

  final void removeFrame(String name) {
    SourceFile frame = (SourceFile) this.framesByName.get(name);
    if (frame != null) {
      this.framesByName.remove(name);
      // The type list is found by upper-casing the frame's own name. Dropping the key once the
      // list is empty keeps findFirstFrame from calling firstElement on an empty Vector, which
      // would throw NoSuchElementException.
      String key = frame.name.toUpperCase();
      Vector list = (Vector) this.framesByType.get(key);
      list.remove(frame);
      if (list.isEmpty()) {
        this.framesByType.remove(key);
      }
    }
  }

  public final SourceFile findFirstFrame(String templateName) {
    // The lookup is case-insensitive through upper-casing, and the first frame registered for the
    // template is returned.
    Vector list = (Vector) this.framesByType.get(templateName.toUpperCase());
    return list != null ? (SourceFile) list.firstElement() : null;
  }

  /**
   * Find the frame of the best matching selector rule.<br>
   * If no one matches, return null.<br>
   */
  public final SourceFile findFrame(GeneratorContextImpl generatorContext, Object[] keys, int mode) {
    SelectorRule rule = findRule(generatorContext, keys, mode);
    return rule != null ? rule.target : null;
  }

  /**
   * A lone rule is stored directly, and the slot is upgraded to a Vector when a second rule
   * arrives, so findRule can settle single-rule keys without scanning.
   */
  private void addRule(SelectorRule rule, Object key) {
    Object existing = this.ruleIndex.get(key);
    if (existing == null) {
      this.ruleIndex.put(key, rule);
    }
    else if ((existing instanceof SelectorRule)) {
      Vector list = new Vector(2);
      list.add(existing);
      list.add(rule);
      this.ruleIndex.put(key, list);
    }
    else {
      ((Vector) existing).add(rule);
    }
  }

  /**
   * Every condition value becomes a key that points at the rule. When a condition has flag bit two
   * set, its value is an array of keys, each indexed separately with nulls skipped; otherwise the
   * value itself is the key.
   */
  final void indexRule(SelectorRule rule) {
    for (int i = rule.conditions.length; --i >= 0; ) {
      FlaggedValue condition = rule.conditions[i];

      if (condition.hasFlagBitTwo()) {
        Object[] values = (Object[]) condition.value;
        for (int j = values.length; --j >= 0; ) {
          Object key = values[j];
          if (key != null)
            addRule(rule, key);
        }
      }
      else {
        addRule(rule, condition.value);
      }
    }
  }

  /**
   * Replaces each Vector slot with a SelectorRule array sorted in the rules' natural order;
   * single-rule slots stay as they are. This must run after all indexRule calls and before
   * findRule, which casts multi-rule slots to arrays.
   */
  final void sortRuleLists() {
    for (Map.Entry entry : (Set<Map.Entry>) this.ruleIndex.entrySet()) {
      if ((entry.getValue() instanceof Vector)) {
        Vector list = (Vector) entry.getValue();
        SelectorRule[] rules = (SelectorRule[]) list.toArray(new SelectorRule[list.size()]);

        Arrays.sort(rules);

        entry.setValue(rules);
      }
    }
  }

  /**
   * Find the selector rule matching the given keys, preferring one bound to the current frame.<br>
   * Mode 0 accepts rules with at least as many conditions as keys, 1 exactly as many, 2 at most as many.<br>
   */
  public final SelectorRule findRule(GeneratorContextImpl generatorContext, Object[] keys, int mode) {
    // Once generation is aborted, no rule is found.
    if (this.aborted) {
      return null;
    }

    QueryContext queryContext = generatorContext.getDocSpace();

    // A matching rule whose target is this frame takes priority over any other match.
    SourceFile frame = generatorContext.getOutputTarget().getCurrentElement();

    SelectorRule[] candidates = null;

    int i = keys.length;
    // A null or unindexed key rules out every match at once. When a key maps to a single rule,
    // that rule alone decides the result. Otherwise the shortest rule array among the keys becomes
    // the candidate list.
    for (int j = i; --j >= 0; ) {
      if (keys[j] == null) {
        return null;
      }
      Object entry = this.ruleIndex.get(keys[j]);
      if (entry == null) {
        return null;
      }

      if ((entry instanceof SelectorRule)) {
        SelectorRule single = (SelectorRule) entry;
        switch (mode) {
          case 0:
            // Mode 0 example: with two keys, a rule with two or three conditions qualifies if
            // matchesAnyKey accepts it, but a one-condition rule does not.
            return (single.conditions.length >= i) && (single.matchesAnyKey(queryContext, keys)) ? single : null;

          case 1:
            return (single.conditions.length == i) && (single.matchesAnyKey(queryContext, keys)) ? single : null;
          case 2:
            return (single.conditions.length <= i) && (single.matchesAllKeys(queryContext, keys)) ? single : null;
        }

      }

      SelectorRule[] rules = (SelectorRule[]) entry;
      if ((candidates == null) || (candidates.length > rules.length)) {
        candidates = rules;
      }
    }
    SelectorRule found = null;
    if (candidates != null) {
      int k = candidates.length;
      // Modes 0 and 1 scan from the end of the sorted array and mode 2 from its start. The first
      // match met is kept unless a later match targets the current frame.
      switch (mode) {
        case 0:
          for (int m = k; --m >= 0; ) {
            SelectorRule candidate = candidates[m];
            if ((candidate.conditions.length >= i) && (candidate.matchesAnyKey(queryContext, keys))) {
              if (candidate.target == frame) {
                return candidate;
              }

              if (found == null) {
                found = candidate;
              }

            }

          }

          break;
        case 1:
          for (int m = k; --m >= 0; ) {
            SelectorRule candidate = candidates[m];
            if ((candidate.conditions.length == i) && (candidate.matchesAnyKey(queryContext, keys))) {
              if (candidate.target == frame) {
                return candidate;
              }

              if (found == null) {
                found = candidate;
              }

            }

          }

          break;
        case 2:
          for (int m = 0; m < k; m++) {
            SelectorRule candidate = candidates[m];
            if ((candidate.conditions.length <= i) && (candidate.matchesAllKeys(queryContext, keys))) {
              if (candidate.target == frame) {
                return candidate;
              }

              if (found == null) {
                found = candidate;
              }

            }

          }

      }

    }

    return found;
  }

  /**
   * Try the successive alternatives of the keys until a selector rule matches
   * or some key has no more alternatives.<br>
   */
  final SelectorRule findRuleWithAlternatives(GeneratorContextImpl generatorContext, Object[] keys, Object[][] alternatives, int mode) {
    // Round i replaces each key that has an alternatives list with its i-th alternative, leaves
    // keys whose list is null unchanged, and writes into the caller's keys array. Example:
    // alternatives {a, b} for key 0 tries a, then b, and returns null in the third round because
    // the list is exhausted.
    int i = 0;
    while (true) {
      int j = keys.length;
      while (--j >= 0) {
        Object[] values = alternatives[j];
        if (values != null) {
          if (values.length <= i) {
            return null;
          }

          keys[j] = values[i];
        }

      }

      SelectorRule rule = findRule(generatorContext, keys, mode);

      if (rule != null) {
        return rule;
      }

      i++;
    }
  }

  public String downloadResource(String source, String directory) {
    // A blank source or directory yields an empty string, and nothing is cached.
    if (StringUtils.isBlank(source)) {
      return StringUtils.EMPTY;
    }
    if (StringUtils.isBlank(directory)) {
      return StringUtils.EMPTY;
    }

    String dir = FileUtil.normalizeDirPath(directory);

    // The key is prefixed with '1' so download entries cannot collide with copyDirectory entries,
    // which start with '*', in the shared pathCache.
    StringBuffer buffer = new StringBuffer();
    buffer.append('1');
    buffer.append(source).append(';');
    buffer.append(dir);
    String key = buffer.toString();

    // The shared cache is created on first use and is cleared by reset. A repeat request with the
    // same source and normalized directory returns the earlier path without downloading again.
    if (this.pathCache != null) {
      String result;
      if ((result = (String) this.pathCache.get(key)) != null) {
        return result;
      }

    }
    else {
      this.pathCache = new HashMap();
    }

    // File separators are converted to '/' before the result is cached and returned.
    String result = FileUtil.downloadToDirectory(FileUtil.toUrl(source), new File(dir), true).replace(File.separatorChar, '/');

    this.pathCache.put(key, result);

    return result;
  }

  public Integer copyDirectory(String source, String target, boolean recursive, String[] patterns) {
    // A blank source or target copies nothing and returns 0.
    if (StringUtils.isBlank(source)) {
      return ArrayUtil.ZERO;
    }
    if (StringUtils.isBlank(target)) {
      return ArrayUtil.ZERO;
    }

    String sourceDir = FileUtil.normalizeDirPath(source);
    String targetDir = FileUtil.normalizeDirPath(target);

    // The key combines source, target, the recursion flag and the ':'-joined patterns, so the same
    // copy requested twice runs once and the second call returns the cached count.
    StringBuffer buffer = new StringBuffer();
    buffer.append('*');
    buffer.append(sourceDir).append(';');
    buffer.append(targetDir).append(';');
    buffer.append(String.valueOf(recursive));
    if (patterns != null) {
      buffer.append(';');
      for (int i = 0; i < patterns.length; i++) {
        if (i > 0) {
          buffer.append(':');
        }
        buffer.append(patterns[i]);
      }
    }
    String key = buffer.toString();

    if (this.pathCache != null) {
      Integer result;
      if ((result = (Integer) this.pathCache.get(key)) != null) {
        return result;
      }

    }
    else {
      this.pathCache = new HashMap();
    }

    Integer result = new Integer(FileUtil.copyDirectory(new File(sourceDir), new File(targetDir), recursive, patterns, null));

    this.pathCache.put(key, result);

    return result;
  }

  /**
   * Prefers the primary slot, then the secondary one, and allocates a new map only when both are
   * empty. The slot taken is emptied, so the same map is not handed out twice from it.
   */
  static SortableMap takeSpareMap() {
    SortableMap map;
    if (spareMap != null) {
      map = spareMap;
      spareMap = null;
    }
    else if (secondarySpareMap != null) {
      map = secondarySpareMap;
      secondarySpareMap = null;
    }
    else {
      map = new SortableMap();
    }
    return map;
  }

  /**
   * The map is cleared before it is parked. It fills the primary slot if that slot is free;
   * otherwise it replaces whatever the secondary slot held.
   */
  static void releaseSpareMap(SortableMap map) {
    map.clear();
    if (spareMap == null) {
      spareMap = map;
    }
    else
      secondarySpareMap = map;
  }
}
