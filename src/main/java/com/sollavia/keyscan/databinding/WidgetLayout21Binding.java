/*
 * Inflates or binds the widget_layout_2_1 layout and holds its LinearLayout root plus an
 * empty-state LinearLayout and a StackView. bind checks both children in order and reports the
 * first absent ID in a NullPointerException.
 */
package com.sollavia.keyscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.StackView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sollavia.keyscan.R;

public final class WidgetLayout21Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout widgetEmptyView;

  @NonNull
  public final StackView widgetStackView;

  private WidgetLayout21Binding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout widgetEmptyView, @NonNull StackView widgetStackView) {
    this.rootView = rootView;
    this.widgetEmptyView = widgetEmptyView;
    this.widgetStackView = widgetStackView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetLayout21Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetLayout21Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters; attaching is done separately, so bind
    // receives the inflated root.
    View root = inflater.inflate(R.layout.widget_layout_2_1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetLayout21Binding bind(@NonNull View rootView) {
    int id;
    // Order matters: widget_empty_view is checked first, so if both views are missing, only its
    // name appears in the message.
    missingId: {
      id = R.id.widget_empty_view;
      LinearLayout widgetEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (widgetEmptyView == null) {
        break missingId;
      }

      id = R.id.widget_stack_view;
      StackView widgetStackView = ViewBindings.findChildViewById(rootView, id);
      if (widgetStackView == null) {
        break missingId;
      }

      // Both children exist at this point; the root itself is cast, not looked up.
      return new WidgetLayout21Binding((LinearLayout) rootView, widgetEmptyView, widgetStackView);
    }
    // getResourceName turns the numeric ID into a readable resource name for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
