/*
 * Binds the fragment_scanner layout: a LinearLayout root plus eight required children, among them
 * four Guideline views, a FrameLayout preview container and a progress bar. Both inflate overloads
 * end in bind, and bind resolves the children in declaration order. It either returns a fully
 * populated binding or throws a NullPointerException naming the first id it could not find. Every
 * field is final and assigned only in the private constructor, so the references stay fixed once a
 * binding exists.
 */
package com.sollavia.keyscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sollavia.keyscan.R;

public final class FragmentScannerBinding implements ViewBinding {
  /**
   * Kept as LinearLayout because bind casts the root to that class; getRoot returns this same
   * object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView scannerActionbarBackButton;

  @NonNull
  public final ProgressBar scannerAutofocusProgress;

  @NonNull
  public final RelativeLayout scannerBar;

  @NonNull
  public final Guideline scannerGuidelineBottom;

  @NonNull
  public final Guideline scannerGuidelineEnd;

  @NonNull
  public final Guideline scannerGuidelineStart;

  @NonNull
  public final Guideline scannerGuidelineTop;

  @NonNull
  public final FrameLayout scannerPreview;

  /**
   * Only bind calls this, after every lookup has returned a non-null view.
   */
  private FragmentScannerBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView scannerActionbarBackButton,
      @NonNull ProgressBar scannerAutofocusProgress, @NonNull RelativeLayout scannerBar,
      @NonNull Guideline scannerGuidelineBottom, @NonNull Guideline scannerGuidelineEnd,
      @NonNull Guideline scannerGuidelineStart, @NonNull Guideline scannerGuidelineTop,
      @NonNull FrameLayout scannerPreview) {
    this.rootView = rootView;
    this.scannerActionbarBackButton = scannerActionbarBackButton;
    this.scannerAutofocusProgress = scannerAutofocusProgress;
    this.scannerBar = scannerBar;
    this.scannerGuidelineBottom = scannerGuidelineBottom;
    this.scannerGuidelineEnd = scannerGuidelineEnd;
    this.scannerGuidelineStart = scannerGuidelineStart;
    this.scannerGuidelineTop = scannerGuidelineTop;
    this.scannerPreview = scannerPreview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScannerBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating detached from any container; the root then carries no layout
    // parameters from a parent until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the scanner layout's own root, which bind needs;
    // the parent only supplies layout parameters here.
    View root = inflater.inflate(R.layout.fragment_scanner, parent, false);
    // Attaching is done by hand after inflation, so a true flag with a null parent fails with a
    // NullPointerException on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScannerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path below, with id
    // still set to the id that failed.
    missingId: {
      id = R.id.scanner_actionbar_back_button;
      ImageView scannerActionbarBackButton = ViewBindings.findChildViewById(rootView, id);
      if (scannerActionbarBackButton == null) {
        break missingId;
      }

      id = R.id.scanner_autofocus_progress;
      ProgressBar scannerAutofocusProgress = ViewBindings.findChildViewById(rootView, id);
      if (scannerAutofocusProgress == null) {
        break missingId;
      }

      id = R.id.scanner_bar;
      RelativeLayout scannerBar = ViewBindings.findChildViewById(rootView, id);
      if (scannerBar == null) {
        break missingId;
      }

      id = R.id.scanner_guideline_bottom;
      Guideline scannerGuidelineBottom = ViewBindings.findChildViewById(rootView, id);
      if (scannerGuidelineBottom == null) {
        break missingId;
      }

      id = R.id.scanner_guideline_end;
      Guideline scannerGuidelineEnd = ViewBindings.findChildViewById(rootView, id);
      if (scannerGuidelineEnd == null) {
        break missingId;
      }

      id = R.id.scanner_guideline_start;
      Guideline scannerGuidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (scannerGuidelineStart == null) {
        break missingId;
      }

      id = R.id.scanner_guideline_top;
      Guideline scannerGuidelineTop = ViewBindings.findChildViewById(rootView, id);
      if (scannerGuidelineTop == null) {
        break missingId;
      }

      id = R.id.scanner_preview;
      FrameLayout scannerPreview = ViewBindings.findChildViewById(rootView, id);
      if (scannerPreview == null) {
        break missingId;
      }

      // Runs only after all eight lookups succeeded; a root that is not a LinearLayout throws
      // ClassCastException at this cast rather than the missing-view exception.
      return new FragmentScannerBinding((LinearLayout) rootView, scannerActionbarBackButton,
          scannerAutofocusProgress, scannerBar, scannerGuidelineBottom, scannerGuidelineEnd,
          scannerGuidelineStart, scannerGuidelineTop, scannerPreview);
    }
    // Converts the failing numeric id to its package:id/entry resource name so the message reads,
    // for example, as one ending in id/scanner_preview when only the preview container is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
