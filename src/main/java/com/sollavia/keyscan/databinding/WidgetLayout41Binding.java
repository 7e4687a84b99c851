/*
 * Inflates or binds the widget_layout_4_1 layout, holding its LinearLayout root and the GridLayout
 * named widget_horizontal_layout. Both inflate overloads lead into bind, which checks for one
 * required child.
 */
package com.sollavia.keyscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sollavia.keyscan.R;

public final class WidgetLayout41Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GridLayout widgetHorizontalLayout;

  private WidgetLayout41Binding(@NonNull LinearLayout rootView,
      @NonNull GridLayout widgetHorizontalLayout) {
    this.rootView = rootView;
    this.widgetHorizontalLayout = widgetHorizontalLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetLayout41Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent-derived layout parameters and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetLayout41Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_layout_4_1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetLayout41Binding bind(@NonNull View rootView) {
    int id;
    // With a single required child, any break here means widget_horizontal_layout was absent, and
    // that name goes into the exception message.
    missingId: {
      id = R.id.widget_horizontal_layout;
      GridLayout widgetHorizontalLayout = ViewBindings.findChildViewById(rootView, id);
      if (widgetHorizontalLayout == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a different root type throws ClassCastException instead.
      return new WidgetLayout41Binding((LinearLayout) rootView, widgetHorizontalLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
