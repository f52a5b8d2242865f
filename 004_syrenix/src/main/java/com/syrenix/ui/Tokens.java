package com.syrenix.ui;

// Token codes of the template file keywords.
public final class Tokens
{
  private Tokens() {
  }

  // Returns the code of the keyword: the hash code of its text, case-sensitive
  // ("<AREA>" gives 1780289173, "</AREA>" gives -1176243778), which is how the
  // template readers' switch statements and the keyword tables name keywords.
  // Same as ArrayUtil.hashKey.
  public static int tokenCode(String keyword) {
    return ArrayUtil.hashKey(keyword);
  }
}
