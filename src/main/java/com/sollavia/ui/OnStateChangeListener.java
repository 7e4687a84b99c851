/*
 * A single-method callback that receives one boolean, isBleEnable, on each state change.
 */
package com.sollavia.ui;

public interface OnStateChangeListener {
      void onStateChange(boolean isBleEnable);
  }
