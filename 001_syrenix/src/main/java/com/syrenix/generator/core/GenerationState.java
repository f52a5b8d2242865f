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
   * Maps a lowercased file path to the next number to append when that name is requested again.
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
   * Fixed scale of the progress bar; progress values run from 0 to this number.
   */
  private static int progressMax = 200;
  private int progressShown;
  private float progressScale;
  int progressWeight;
  private int progressCount;
  private boolean progressEnabled;
  private ProgressIndicator progressListener = null;

  private HashMap framesByType = new HashMap();

  private HashMap framesByName = new HashMap();

  private HashMap ruleIndex = new HashMap();
  /**
   * Set while the root generator scans the data source: hyper-targets are then registered
   * (indexRule) instead of looked up.
   */
  boolean collectingTargets = false;

  private HashMap pathCache = null;

  /**
   * These pools are static, so reset on any instance clears them for every instance.
   */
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
   * Static two-slot store of released maps, used by takeSpareMap and releaseSpareMap.
   */
  private static SortableMap spareMap = null;
  private static SortableMap secondarySpareMap = null;

  public GenerationState(KitGenerator paramKitGenerator) {
    this.generator = paramKitGenerator;
    this.outputFormat = this.generator.outputFormat;
  }

  final void reset() {
    this.outputFormat.clearCaches();

    if (this.textFormat != null) {
      this.textFormat.clearCaches();
    }
    this.charBuffer = null;

    // The files behind these sources are deleted before the maps are cleared below, because
    // clearing drops the only references to them.
    for (ResourceSource localResourceSource : (Collection<ResourceSource>) this.resourceSources.values()) {
      localResourceSource.deleteFile();
    }

    for (ResourceSource localResourceSource : (Collection<ResourceSource>) this.pendingSources.values()) {
      localResourceSource.deleteFile();
    }

    for (ResourceSource localResourceSource : (Collection<ResourceSource>) this.tempSources.values()) {
      localResourceSource.deleteFile();
    }

    // Call handlers are disposed before callHandlers is cleared, for the same reason.
    for (FlexCallHandler localFlexCallHandler : (Collection<FlexCallHandler>) this.callHandlers.values()) {
      localFlexCallHandler.disposeCallHandler();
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
    this.fileNameCounts.clear();

    // Seeding with ZERO makes a unique request for one of these names receive the suffix "_0"
    // instead of overwriting it.
    this.fileNameCounts.put(this.generator.getOutputFile().toLowerCase(), ArrayUtil.ZERO);

    this.fileNameCounts.put(this.generator.getAssociatedFilesDirectory().toLowerCase(), ArrayUtil.ZERO);
  }

  /**
   * Build the name of an extra output file, made unique if requested.<br>
   */
  String createUniqueName(String paramString1, String paramString2, String paramString3, boolean paramBoolean) {
    String str1 = FileUtil.sanitizeFileName(paramString1.trim());
    String str2 = FileUtil.sanitizeFileName(paramString2.trim());
    String str3 = FileUtil.resolvePath(str1, str2);
    // The extension is compared with the lowercased name, so it matches only when passed in
    // lowercase.
    if (!str2.toLowerCase().endsWith(paramString3)) {
      str3 = new StringBuffer().append(str3).append(paramString3).toString();
    }
    if (paramBoolean) {
      String str4 = str3.toLowerCase();
      Integer localInteger = (Integer) this.fileNameCounts.get(str4);

      Integer localInteger1;
      if (localInteger != null) {
        // The suffix goes just before the extension. For example, with a stored count of 1,
        // "dir/report.html" becomes "dir/report_1.html" and the count becomes 2.
        int i = str3.length() - paramString3.length();
        str3 = new StringBuffer().append(str3.substring(0, i)).append('_').append(String.valueOf(localInteger.intValue())).append(str3.substring(i)).toString();

        localInteger1 = new Integer(localInteger.intValue() + 1);
      }
      else {
        // A name's first use keeps it unchanged and records 1 as the next suffix.
        localInteger1 = ArrayUtil.ONE;
      }

      this.fileNameCounts.put(str4, localInteger1);
    }
    return str3;
  }

  /**
   * One MD5 instance is created and reused; each later call resets it first. When MD5 is
   * unavailable this returns null, and the hash methods then return null as well.
   */
  private MessageDigest getDigest() {
    if (this.digest == null) {
      try {
        this.digest = MessageDigest.getInstance("MD5");
      }
      catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
        return null;
      }

    }
    else {
      this.digest.reset();
    }

    return this.digest;
  }

  final String hashImage(Image paramImage) {
    MessageDigest localMessageDigest = getDigest();
    if (localMessageDigest == null) {
      return null;
    }
    return ImageUtils.hashImage(localMessageDigest, paramImage);
  }

  final String hashBinary(Binary paramBinary) {
    MessageDigest localMessageDigest = getDigest();
    if (localMessageDigest == null) {
      return null;
    }
    localMessageDigest.update(paramBinary.getBytes());
    return ArrayUtil.toHex(localMessageDigest.digest());
  }

  final void setProgressListener(ProgressIndicator paramGenerationParams) {
    this.progressListener = paramGenerationParams;
  }

  final ProgressIndicator getProgressListener() {
    return this.progressListener;
  }

  final void beginProgress() {
    if (this.progressListener != null) {
      this.progressListener.setTotal(progressMax);
      this.progressShown = 0;
      this.progressEnabled = true;
    }
  }

  final void updateProgress() {
    if ((this.progressListener != null) && (this.progressShown < progressMax)) {
      // Jumps straight to the maximum without updating progressShown.
      this.progressListener.reportProgress(progressMax);
    }
  }

  final void endProgress() {
    if (this.progressListener != null) {
      this.progressListener.reset();
    }
  }

  final void addProgressWeight(int paramInt) {
    if (this.progressEnabled) {
      // Weight accumulates only while progress is enabled.
      this.progressWeight += paramInt;
    }
  }

  final void computeProgressScale() {
    // The +1 avoids division by zero when there is no weight. For example, a weight of 399 gives a
    // scale of 0.5, so a count of 100 shows 50.
    this.progressScale = (progressMax / (this.progressWeight + 1.0F));

    this.progressCount = 0;
  }

  /**
   * Set activity of progress increments.<br>
   */
  public final boolean setProgressEnabled(boolean paramBoolean) {
    boolean bool = this.progressEnabled;
    this.progressEnabled = paramBoolean;
    return bool;
  }

  /**
   * Tell if progress is currently enabled.<br>
   */
  public final boolean isProgressEnabled() {
    return this.progressEnabled;
  }

  final void advanceProgress(int paramInt) {
    if ((this.progressListener != null) && (this.progressEnabled)) {
      this.progressCount += paramInt;

      // Rounded to the nearest step and clamped to progressMax. The listener is only notified when
      // the value grows, so the bar never moves backward.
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

  final void reportMessage(String paramString, boolean paramBoolean) {
    // Shown when the message is forced or the listener is verbose.
    if ((this.progressListener != null) && ((paramBoolean) || (this.progressListener.isCancellable()))) {
      this.progressListener.setMessage(paramString);
    }
  }

  final void reportFileProgress(String paramString, File paramFile, boolean paramBoolean) {
    if ((this.progressListener != null) && ((paramBoolean) || (this.progressListener.isCancellable()))) {
      this.progressListener.setMessage(new StringBuffer().append(paramString).append(FileUtil.abbreviatePath(paramFile)).append(" ...").toString());
    }
  }

  final String getProgressText() {
    return this.progressListener != null ? this.progressListener.getMessage() : StringUtils.EMPTY;
  }

  final void checkCancelled()
      throws GeneratorException {
    if ((this.progressListener != null) && (this.progressListener.isCancelled())) {
      cancel();
    }
  }

  final void cancel()
      throws GeneratorException {
    // The flag is set before the throw, so callers can tell cancellation apart from other
    // failures.
    this.generator.cancelled = true;
    throw new GeneratorException("Generation canceled by user !");
  }

  final SourceFile getOrCreateFrame(String paramString, SyreNixTemplate paramSyreNixTemplate) {
    SourceFile frame = (SourceFile) this.framesByName.get(paramString);
    if (frame == null) {
      frame = new SourceFile(new File(paramString), paramSyreNixTemplate.getTemplateName());
      this.framesByName.put(paramString, frame);
    }
    // Registered on every call; registerFrame skips a frame already listed under its type.
    registerFrame(frame, paramSyreNixTemplate);
    return frame;
  }

  final void registerFrame(SourceFile paramFrame2, SyreNixTemplate paramSyreNixTemplate) {
    // The type key is the template name in uppercase, so lookups by type ignore case.
    String str = paramSyreNixTemplate.getTemplateName().toUpperCase();
    Vector<SourceFile> localVector = (Vector)this.framesByType.get(str);
    if (localVector == null) {
      localVector = new Vector();
      this.framesByType.put(str, localVector);
    }
    if (localVector.indexOf(paramFrame2) < 0) {
      localVector.add(paramFrame2);
    }
  }

  final void removeFrame(String paramString) {
    SourceFile frame = (SourceFile) this.framesByName.get(paramString);
    if (frame != null) {
      this.framesByName.remove(paramString);
      String str = frame.name.toUpperCase();
      Vector localVector = (Vector) this.framesByType.get(str);
      localVector.remove(frame);
      if (localVector.isEmpty()) {
        this.framesByType.remove(str);
      }
    }
  }

  public final SourceFile findFirstFrame(String paramString) {
    Vector localVector = (Vector) this.framesByType.get(paramString.toUpperCase());
    // An empty list is removed in removeFrame, so any list found here has a first element.
    return localVector != null ? (SourceFile) localVector.firstElement() : null;
  }

  /**
   * Find the frame of the best matching selector rule.<br>
   * If no one matches, return null.<br>
   */
  public final SourceFile findFrame(GeneratorContextImpl paramGeneratorContextImpl, Object[] paramArrayOfObject, int paramInt) {
    SelectorRule localSelectorRule = findRule(paramGeneratorContextImpl, paramArrayOfObject, paramInt);
    return localSelectorRule != null ? localSelectorRule.target : null;
  }

  /**
   * One rule per key is stored directly, and several are kept in a Vector. sortRuleLists turns
   * each Vector into a sorted SelectorRule[], which findRule expects, so it must run after
   * indexing and before any lookup.
   */
  private void addRule(SelectorRule paramSelectorRule, Object paramObject) {
    Object localObject = this.ruleIndex.get(paramObject);
    if (localObject == null) {
      this.ruleIndex.put(paramObject, paramSelectorRule);
    }
    else if ((localObject instanceof SelectorRule)) {
      Vector localVector = new Vector(2);
      localVector.add(localObject);
      localVector.add(paramSelectorRule);
      this.ruleIndex.put(paramObject, localVector);
    }
    else {
      ((Vector) localObject).add(paramSelectorRule);
    }
  }

  final void indexRule(SelectorRule paramSelectorRule) {
    for (int i = paramSelectorRule.conditions.length; --i >= 0; ) {
      FlaggedValue localFlaggedValue = paramSelectorRule.conditions[i];

      // A condition with flag bit two holds an array of keys, and the rule is indexed under each
      // non-null key.
      if (localFlaggedValue.hasFlagBitTwo()) {
        Object[] arrayOfObject = (Object[]) localFlaggedValue.value;
        for (int j = arrayOfObject.length; --j >= 0; ) {
          Object localObject = arrayOfObject[j];
          if (localObject != null)
            addRule(paramSelectorRule, localObject);
        }
      }
      else {
        addRule(paramSelectorRule, localFlaggedValue.value);
      }
    }
  }

  final void sortRuleLists() {
    for (Map.Entry localEntry : (Set<Map.Entry>) this.ruleIndex.entrySet()) {
      if ((localEntry.getValue() instanceof Vector)) {
        Vector localVector = (Vector) localEntry.getValue();
        SelectorRule[] arrayOfSelectorRule = (SelectorRule[]) localVector.toArray(new SelectorRule[localVector.size()]);

        // Order follows SelectorRule's own comparison and decides which rule the scans in findRule
        // meet first.
        Arrays.sort(arrayOfSelectorRule);

        localEntry.setValue(arrayOfSelectorRule);
      }
    }
  }

  /**
   * Find the selector rule matching the given keys, preferring one bound to the current frame.<br>
   * Mode 0 accepts rules with at least as many conditions as keys, 1 exactly as many, 2 at most as many.<br>
   */
  public final SelectorRule findRule(GeneratorContextImpl paramGeneratorContextImpl, Object[] paramArrayOfObject, int paramInt) {
    // Returns null when any key is null or has no indexed rule. A key with a single rule decides
    // the result from that rule alone. Otherwise the shortest candidate array among the keys is
    // scanned.
    if (this.aborted) {
      return null;
    }

    QueryContext localQueryContext = paramGeneratorContextImpl.getDocSpace();

    SourceFile frame = paramGeneratorContextImpl.getOutputTarget().getCurrentElement();

    SelectorRule[] arrayOfSelectorRule = null;

    int i = paramArrayOfObject.length;
    for (int j = i; --j >= 0; ) {
      if (paramArrayOfObject[j] == null) {
        return null;
      }
      Object localObject = this.ruleIndex.get(paramArrayOfObject[j]);
      if (localObject == null) {
        return null;
      }

      if ((localObject instanceof SelectorRule)) {
        SelectorRule localSelectorRule = (SelectorRule) localObject;
        switch (paramInt) {
          case 0:
            return (localSelectorRule.conditions.length >= i) && (localSelectorRule.matchesAnyKey(localQueryContext, paramArrayOfObject)) ? localSelectorRule : null;

          case 1:
            return (localSelectorRule.conditions.length == i) && (localSelectorRule.matchesAnyKey(localQueryContext, paramArrayOfObject)) ? localSelectorRule : null;
          case 2:
            return (localSelectorRule.conditions.length <= i) && (localSelectorRule.matchesAllKeys(localQueryContext, paramArrayOfObject)) ? localSelectorRule : null;
        }

      }

      SelectorRule[] arrayOfSelectorRule2 = (SelectorRule[]) localObject;
      if ((arrayOfSelectorRule == null) || (arrayOfSelectorRule.length > arrayOfSelectorRule2.length)) {
        arrayOfSelectorRule = arrayOfSelectorRule2;
      }
    }
    SelectorRule localSelectorRule = null;
    if (arrayOfSelectorRule != null) {
      int k = arrayOfSelectorRule.length;
      switch (paramInt) {
        case 0:
          for (int m = k; --m >= 0; ) {
            SelectorRule localSelectorRule1 = arrayOfSelectorRule[m];
            if ((localSelectorRule1.conditions.length >= i) && (localSelectorRule1.matchesAnyKey(localQueryContext, paramArrayOfObject))) {
              // A rule bound to the current frame wins at once; otherwise the first match in scan
              // order is kept. Modes 0 and 1 scan from the end, mode 2 from the start.
              if (localSelectorRule1.target == frame) {
                return localSelectorRule1;
              }

              if (localSelectorRule == null) {
                localSelectorRule = localSelectorRule1;
              }

            }

          }

          break;
        case 1:
          for (int m = k; --m >= 0; ) {
            SelectorRule localSelectorRule2 = arrayOfSelectorRule[m];
            if ((localSelectorRule2.conditions.length == i) && (localSelectorRule2.matchesAnyKey(localQueryContext, paramArrayOfObject))) {
              if (localSelectorRule2.target == frame) {
                return localSelectorRule2;
              }

              if (localSelectorRule == null) {
                localSelectorRule = localSelectorRule2;
              }

            }

          }

          break;
        case 2:
          for (int m = 0; m < k; m++) {
            SelectorRule localSelectorRule3 = arrayOfSelectorRule[m];
            if ((localSelectorRule3.conditions.length <= i) && (localSelectorRule3.matchesAllKeys(localQueryContext, paramArrayOfObject))) {
              if (localSelectorRule3.target == frame) {
                return localSelectorRule3;
              }

              if (localSelectorRule == null) {
                localSelectorRule = localSelectorRule3;
              }

            }

          }

      }

    }

    return localSelectorRule;
  }

  /**
   * Try the successive alternatives of the keys until a selector rule matches
   * or some key has no more alternatives.<br>
   */
  final SelectorRule findRuleWithAlternatives(GeneratorContextImpl paramGeneratorContextImpl, Object[] paramArrayOfObject, Object[][] paramArrayOfObject1, int paramInt) {
    // Round i puts the i-th alternative into each key that has alternatives. Keys without
    // alternatives keep their value, and the key array is changed in place.
    int i = 0;
    while (true) {
      int j = paramArrayOfObject.length;
      while (--j >= 0) {
        Object[] arrayOfObject = paramArrayOfObject1[j];
        if (arrayOfObject != null) {
          if (arrayOfObject.length <= i) {
            return null;
          }

          paramArrayOfObject[j] = arrayOfObject[i];
        }

      }

      SelectorRule localSelectorRule = findRule(paramGeneratorContextImpl, paramArrayOfObject, paramInt);

      if (localSelectorRule != null) {
        return localSelectorRule;
      }

      i++;
    }
  }

  public String downloadResource(String paramString1, String paramString2) {
    if (StringUtils.isBlank(paramString1)) {
      return StringUtils.EMPTY;
    }
    if (StringUtils.isBlank(paramString2)) {
      return StringUtils.EMPTY;
    }

    String str1 = FileUtil.normalizeDirPath(paramString2);

    StringBuffer localStringBuffer = new StringBuffer();
    // The '1' prefix keeps download entries apart from the '*' copy entries in the shared
    // pathCache.
    localStringBuffer.append('1');
    localStringBuffer.append(paramString1).append(';');
    localStringBuffer.append(str1);
    String str2 = localStringBuffer.toString();

    if (this.pathCache != null) {
      String str3;
      if ((str3 = (String) this.pathCache.get(str2)) != null) {
        return str3;
      }

    }
    else {
      this.pathCache = new HashMap();
    }

    // Cached per URL and directory, so a repeated request returns the earlier path without
    // downloading again. The path uses '/' separators.
    String str3 = FileUtil.downloadToDirectory(FileUtil.toUrl(paramString1), new File(str1), true).replace(File.separatorChar, '/');

    this.pathCache.put(str2, str3);

    return str3;
  }

  public Integer copyDirectory(String paramString1, String paramString2, boolean paramBoolean, String[] paramArrayOfString) {
    if (StringUtils.isBlank(paramString1)) {
      return ArrayUtil.ZERO;
    }
    if (StringUtils.isBlank(paramString2)) {
      return ArrayUtil.ZERO;
    }

    String str1 = FileUtil.normalizeDirPath(paramString1);
    String str2 = FileUtil.normalizeDirPath(paramString2);

    StringBuffer localStringBuffer = new StringBuffer();
    localStringBuffer.append('*');
    localStringBuffer.append(str1).append(';');
    localStringBuffer.append(str2).append(';');
    localStringBuffer.append(String.valueOf(paramBoolean));
    // A null filter adds no ';', while an empty array adds one, so the two are cached separately.
    if (paramArrayOfString != null) {
      localStringBuffer.append(';');
      for (int i = 0; i < paramArrayOfString.length; i++) {
        if (i > 0) {
          localStringBuffer.append(':');
        }
        localStringBuffer.append(paramArrayOfString[i]);
      }
    }
    String str3 = localStringBuffer.toString();

    if (this.pathCache != null) {
      Integer localInteger;
      if ((localInteger = (Integer) this.pathCache.get(str3)) != null) {
        return localInteger;
      }

    }
    else {
      this.pathCache = new HashMap();
    }

    // The copy count is cached, so a repeated identical request returns it without copying again.
    Integer localInteger = new Integer(FileUtil.copyDirectory(new File(str1), new File(str2), paramBoolean, paramArrayOfString, null));

    this.pathCache.put(str3, localInteger);

    return localInteger;
  }

  /**
   * Hands out a released map when one is stored, otherwise a new one.
   */
  static SortableMap takeSpareMap() {
    SortableMap localSortableMap;
    if (spareMap != null) {
      localSortableMap = spareMap;
      spareMap = null;
    }
    else if (secondarySpareMap != null) {
      localSortableMap = secondarySpareMap;
      secondarySpareMap = null;
    }
    else {
      localSortableMap = new SortableMap();
    }
    return localSortableMap;
  }

  static void releaseSpareMap(SortableMap paramSortableMap) {
    // Cleared on release. When both slots are full, the secondary slot is overwritten.
    paramSortableMap.clear();
    if (spareMap == null) {
      spareMap = paramSortableMap;
    }
    else
      secondarySpareMap = paramSortableMap;
  }
}
