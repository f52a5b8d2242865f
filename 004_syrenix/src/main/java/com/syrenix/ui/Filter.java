package com.syrenix.ui;

// A test applied to single objects.

public interface Filter {
  // Return whether a specified object passes the filter.

  public boolean accept(Object target);
}
