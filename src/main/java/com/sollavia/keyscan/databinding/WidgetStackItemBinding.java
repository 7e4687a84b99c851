/*
 * Inflates or binds the widget_stack_item layout, whose RelativeLayout root holds two ImageViews.
 * The item layout field is the root itself rather than a looked-up child, so getRoot and
 * widgetItemLayout return the same object.
 */
package com.sollavia.keyscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sollavia.keyscan.R;

public final class WidgetStackItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView widgetItemColor;

  @NonNull
  public final ImageView widgetItemImage;

  @NonNull
  public final RelativeLayout widgetItemLayout;

  private WidgetStackItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView widgetItemColor, @NonNull ImageView widgetItemImage,
      @NonNull RelativeLayout widgetItemLayout) {
    this.rootView = rootView;
    this.widgetItemColor = widgetItemColor;
    this.widgetItemImage = widgetItemImage;
    this.widgetItemLayout = widgetItemLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetStackItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetStackItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false in the inflater call, so the returned view is the item root; it is added
    // to parent afterwards only when requested.
    View root = inflater.inflate(R.layout.widget_stack_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetStackItemBinding bind(@NonNull View rootView) {
    int id;
    // Only the colour and image views can be missing; on a break, id holds whichever of the two
    // was searched last.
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

      // The root view itself is the item layout
      RelativeLayout widgetItemLayout = (RelativeLayout) rootView;

      // findChildViewById searches only below the root, so the root's own ID could not be found
      // that way; the cast root serves as both root and item layout, and any other root type
      // throws ClassCastException.
      return new WidgetStackItemBinding((RelativeLayout) rootView, widgetItemColor, widgetItemImage,
          widgetItemLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
