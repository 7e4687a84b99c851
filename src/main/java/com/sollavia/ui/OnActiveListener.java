/*
 * A single-method callback; implementers run onActive when notified.
 */
package com.sollavia.ui;

public interface OnActiveListener {
      void onActive();
  }
