package com.telsavio.gridview.app;

/**
 * Declares binding compile-time constants.
 */
public class BR {
  /**
   * Zero stands for all bindable properties at once.
   */
  public static final int _all = 0;
}
