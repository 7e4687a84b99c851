/*
 * Wraps the fragment_token layout, a ConstraintLayout root with one EditText, one Button and three
 * TextView children, in final typed fields. Callers obtain an instance by inflating through either
 * inflate overload, which then calls bind, or by handing an existing root to bind directly. bind
 * looks up the five children in order and throws a NullPointerException naming the first one it
 * cannot find, so a built binding never holds a null field.
 */
package com.sollavia.keyscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sollavia.keyscan.R;

public final class FragmentTokenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText editToken;

  @NonNull
  public final Button enrollToken;

  @NonNull
  public final TextView tokenBack;

  @NonNull
  public final TextView tokenDescription;

  @NonNull
  public final TextView tokenTitle;

  /**
   * Reachable only from bind, which passes views already checked for null.
   */
  private FragmentTokenBinding(@NonNull ConstraintLayout rootView, @NonNull EditText editToken,
      @NonNull Button enrollToken, @NonNull TextView tokenBack, @NonNull TextView tokenDescription,
      @NonNull TextView tokenTitle) {
    this.rootView = rootView;
    this.editToken = editToken;
    this.enrollToken = enrollToken;
    this.tokenBack = tokenBack;
    this.tokenDescription = tokenDescription;
    this.tokenTitle = tokenTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTokenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTokenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the token layout's root instead of the parent; the parent is used only
    // to derive layout parameters, and attaching happens in the next step.
    View root = inflater.inflate(R.layout.fragment_token, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTokenBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id is reassigned before each lookup, so after a break it still identifies the view that was
    // absent, for instance token_back when edit_token and enroll_token were found.
    missingId: {
      id = R.id.edit_token;
      EditText editToken = ViewBindings.findChildViewById(rootView, id);
      if (editToken == null) {
        break missingId;
      }

      id = R.id.enroll_token;
      Button enrollToken = ViewBindings.findChildViewById(rootView, id);
      if (enrollToken == null) {
        break missingId;
      }

      id = R.id.token_back;
      TextView tokenBack = ViewBindings.findChildViewById(rootView, id);
      if (tokenBack == null) {
        break missingId;
      }

      id = R.id.token_description;
      TextView tokenDescription = ViewBindings.findChildViewById(rootView, id);
      if (tokenDescription == null) {
        break missingId;
      }

      id = R.id.token_title;
      TextView tokenTitle = ViewBindings.findChildViewById(rootView, id);
      if (tokenTitle == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException if bind was given a view that is not a
      // ConstraintLayout.
      return new FragmentTokenBinding((ConstraintLayout) rootView, editToken, enrollToken, tokenBack,
          tokenDescription, tokenTitle);
    }
    // The message carries the resource name rather than the number, so a missing token_title shows
    // up as its package:id/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
