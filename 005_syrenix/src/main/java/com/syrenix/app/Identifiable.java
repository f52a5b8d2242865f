package com.syrenix.app;

/**
 * A product that registers itself with a {@link Workspace}: it is known
 * by its name, version and build stamp.
 */
public interface Identifiable
{
  /** Returns the name of the product. */
  String getProductName();

  /** Returns the version of the product. */
  String getProductVersion();

  /** Returns the build stamp of the product. */
  String getBuildStamp();
}
