/*
 * Base for link targets that carry a label, a frame name and an external flag, with frame matching
 * and detection of the reserved frame names.
 */
package com.syrenix.generator;

public abstract class Target
{
  public String label = null;
  public String frameName = null;

  public boolean external = false;

  private static final String BLANK = "_blank";

  private static final String SELF = "_self";
  private static final String[] SPECIAL_TARGETS = { "_blank", "_self", "_parent", "_top" };

  public abstract int getKind();

  final boolean matches(String frame)
  {
    // Frame names are compared ignoring case, and a null name counts as '_self', so null matches
    // '_SELF'. '_blank' on either side never matches, not even another '_blank'.
    if ((this.frameName == null) && (frame == null))
    {
      return true;
    }

    String own = this.frameName != null ? this.frameName.toLowerCase() : "_self";
    String other = frame != null ? frame.toLowerCase() : "_self";

    if (own.equals("_blank"))
    {
      return false;
    }
    if (other.equals("_blank"))
    {
      return false;
    }

    return own.equals(other);
  }

  final boolean isSpecialTarget()
  {
    if (this.frameName != null)
    {
      int i = SPECIAL_TARGETS.length;
      while (--i >= 0)
      {
        if (this.frameName.equalsIgnoreCase(SPECIAL_TARGETS[i]))
        {
          return true;
        }
      }
    }
    return false;
  }
}
