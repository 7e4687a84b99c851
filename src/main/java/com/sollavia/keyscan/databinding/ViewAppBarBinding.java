/*
 * Binds the view_app_bar layout, whose CoordinatorLayout root must contain a Toolbar with id
 * main_toolbar. Either inflate overload leads into bind, which returns the binding or throws a
 * NullPointerException naming main_toolbar if that Toolbar is absent.
 */
package com.sollavia.keyscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sollavia.keyscan.R;

public final class ViewAppBarBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Toolbar mainToolbar;

  /**
   * Only bind calls this, after the Toolbar lookup succeeded.
   */
  private ViewAppBarBinding(@NonNull CoordinatorLayout rootView, @NonNull Toolbar mainToolbar) {
    this.rootView = rootView;
    this.mainToolbar = mainToolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAppBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAppBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False returns the app bar root itself; the parent, if any, only shapes the layout
    // parameters, and attaching follows by hand.
    View root = inflater.inflate(R.layout.view_app_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAppBarBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // With a single lookup the only id that can reach the error path is main_toolbar.
    missingId: {
      id = R.id.main_toolbar;
      Toolbar mainToolbar = ViewBindings.findChildViewById(rootView, id);
      if (mainToolbar == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a CoordinatorLayout.
      return new ViewAppBarBinding((CoordinatorLayout) rootView, mainToolbar);
    }
    // The message names main_toolbar by its full resource name instead of its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
