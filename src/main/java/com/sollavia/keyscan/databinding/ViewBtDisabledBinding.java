/*
 * Binds the view_bt_disabled layout, a RelativeLayout root holding an error title and an error
 * message. layoutBtDisabled is not looked up by id; bind takes it from the root view itself, so it
 * and getRoot() are one object. Both inflate overloads end in bind, which finds the two TextView
 * children and throws a NullPointerException naming the first missing one.
 */
package com.sollavia.keyscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sollavia.keyscan.R;

public final class ViewBtDisabledBinding implements ViewBinding {
  /**
   * Same object as layoutBtDisabled; getRoot returns it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout layoutBtDisabled;

  @NonNull
  public final TextView textBtErrorMessage;

  @NonNull
  public final TextView textBtErrorTitle;

  /**
   * Only bind calls this, after both TextView lookups succeed.
   */
  private ViewBtDisabledBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout layoutBtDisabled, @NonNull TextView textBtErrorMessage,
      @NonNull TextView textBtErrorTitle) {
    this.rootView = rootView;
    this.layoutBtDisabled = layoutBtDisabled;
    this.textBtErrorMessage = textBtErrorMessage;
    this.textBtErrorTitle = textBtErrorTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBtDisabledBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewBtDisabledBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False returns this layout's own root rather than the parent; the parent only supplies layout
    // parameters.
    View root = inflater.inflate(R.layout.view_bt_disabled, parent, false);
    // A null parent with attachToParent true fails with a NullPointerException on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewBtDisabledBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Runs before any id is set, so a root that is not a RelativeLayout throws
      // ClassCastException here and the missing-view path is never reached.
      RelativeLayout layoutBtDisabled = (RelativeLayout) rootView;

      // From here id names the view being searched for, so a break reports text_bt_error_message
      // if it is absent, or text_bt_error_title if only the title is missing.
      id = R.id.text_bt_error_message;
      TextView textBtErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (textBtErrorMessage == null) {
        break missingId;
      }

      id = R.id.text_bt_error_title;
      TextView textBtErrorTitle = ViewBindings.findChildViewById(rootView, id);
      if (textBtErrorTitle == null) {
        break missingId;
      }

      // The root is cast once more and passed both as rootView and as layoutBtDisabled.
      return new ViewBtDisabledBinding((RelativeLayout) rootView, layoutBtDisabled, textBtErrorMessage,
          textBtErrorTitle);
    }
    // Looks up the full package:id/entry name of the missing view for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
