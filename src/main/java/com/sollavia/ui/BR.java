package com.sollavia.ui;

/**
 * A generated class to help you properly connect java references to data bindings.
 * This class contains static int constants that refer to id or variable tags in your app's
 * layouts.
 */
public class BR {
  /**
   * The only constant declared; its value is zero.
   */
  public static final int _all = 0;
}
