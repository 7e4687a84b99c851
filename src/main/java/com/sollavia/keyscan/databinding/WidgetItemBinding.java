/*
 * Inflates or binds the widget_item layout and keeps typed references to its LinearLayout root and
 * three children: two ImageViews and a RelativeLayout. Both inflate methods end in bind, which
 * looks up each child by ID and fails on the first missing one.
 */
package com.sollavia.keyscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sollavia.keyscan.R;

public final class WidgetItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView widgetItemColor;

  @NonNull
  public final ImageView widgetItemImage;

  @NonNull
  public final RelativeLayout widgetItemLayout;

  private WidgetItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView widgetItemColor,
      @NonNull ImageView widgetItemImage, @NonNull RelativeLayout widgetItemLayout) {
    this.rootView = rootView;
    this.widgetItemColor = widgetItemColor;
    this.widgetItemImage = widgetItemImage;
    this.widgetItemLayout = widgetItemLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so inflate returns the new root rather than the parent; addView
    // then attaches it when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.widget_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID before searching, so a break leaves id at the first missing view;
    // if only the image is missing, the message names widget_item_image.
    missingId: {
      id = R.id.widget_item_color;
      ImageView widgetItemColor = ViewBindings.findChildViewById(rootView, id);
      if (widgetItemColor == null) {
        break missingId;
      }

      id = R.id.widget_item_image;
      ImageView widgetItemImage = ViewBindings.findChildViewById(rootView, id);
      if (widgetItemImage == null) {
        break missingId;
      }

      id = R.id.widget_item_layout;
      RelativeLayout widgetItemLayout = ViewBindings.findChildViewById(rootView, id);
      if (widgetItemLayout == null) {
        break missingId;
      }

      // This line is reached only when all three children were found; the cast fails if the
      // layout's root is not a LinearLayout.
      return new WidgetItemBinding((LinearLayout) rootView, widgetItemColor, widgetItemImage,
          widgetItemLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
