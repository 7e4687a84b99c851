/*
 * Holds typed references to the views of the fragment_login layout, so callers do not need
 * repeated id lookups. A caller either inflates the layout through one of the two inflate methods,
 * which both end in bind, or passes an already inflated root straight to bind. bind resolves
 * eleven child views in a fixed order and stops at the first absent one with a
 * NullPointerException naming its id. A returned binding therefore carries only non-null
 * references, and the private constructor sets every one of them exactly once as final fields.
 */
package com.sollavia.keyscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sollavia.keyscan.R;

public final class FragmentLoginBinding implements ViewBinding {
  /**
   * Root of the inflated layout, reachable only through getRoot; its type is ConstraintLayout
   * because bind casts the root view to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline bottomGuide;

  @NonNull
  public final Button btnRegister;

  @NonNull
  public final CheckBox checkLogin;

  @NonNull
  public final LinearLayout countryPicker;

  @NonNull
  public final TextView editCountry;

  @NonNull
  public final ImageView imageCountryFlag;

  @NonNull
  public final LinearLayout phoneEditor;

  @NonNull
  public final EditText phoneNumber;

  @NonNull
  public final EditText phoneNumberPrefix;

  @NonNull
  public final CheckBox shareUsage;

  @NonNull
  public final TextView textRegister;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null
   * before calling here.
   */
  private FragmentLoginBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline bottomGuide,
      @NonNull Button btnRegister, @NonNull CheckBox checkLogin, @NonNull LinearLayout countryPicker,
      @NonNull TextView editCountry, @NonNull ImageView imageCountryFlag,
      @NonNull LinearLayout phoneEditor, @NonNull EditText phoneNumber,
      @NonNull EditText phoneNumberPrefix, @NonNull CheckBox shareUsage,
      @NonNull TextView textRegister) {
    this.rootView = rootView;
    this.bottomGuide = bottomGuide;
    this.btnRegister = btnRegister;
    this.checkLogin = checkLogin;
    this.countryPicker = countryPicker;
    this.editCountry = editCountry;
    this.imageCountryFlag = imageCountryFlag;
    this.phoneEditor = phoneEditor;
    this.phoneNumber = phoneNumber;
    this.phoneNumberPrefix = phoneNumberPrefix;
    this.shareUsage = shareUsage;
    this.textRegister = textRegister;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and is
    // attached nowhere; the caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout parameters for the root; false
    // makes the inflater return the layout's own root rather than the parent, which is what bind
    // needs, and attaching is done below instead.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly;
    // with false, parent may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each step sets id before searching, so on a break the variable holds exactly the id that was
    // not found; since lookups run in this order, if btn_register and share_usage are both absent
    // only btn_register is reported.
    missingId: {
      id = R.id.bottom_guide;
      Guideline bottomGuide = ViewBindings.findChildViewById(rootView, id);
      if (bottomGuide == null) {
        break missingId;
      }

      id = R.id.btn_register;
      Button btnRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnRegister == null) {
        break missingId;
      }

      id = R.id.check_login;
      CheckBox checkLogin = ViewBindings.findChildViewById(rootView, id);
      if (checkLogin == null) {
        break missingId;
      }

      id = R.id.country_picker;
      LinearLayout countryPicker = ViewBindings.findChildViewById(rootView, id);
      if (countryPicker == null) {
        break missingId;
      }

      id = R.id.edit_country;
      TextView editCountry = ViewBindings.findChildViewById(rootView, id);
      if (editCountry == null) {
        break missingId;
      }

      id = R.id.image_country_flag;
      ImageView imageCountryFlag = ViewBindings.findChildViewById(rootView, id);
      if (imageCountryFlag == null) {
        break missingId;
      }

      id = R.id.phone_editor;
      LinearLayout phoneEditor = ViewBindings.findChildViewById(rootView, id);
      if (phoneEditor == null) {
        break missingId;
      }

      id = R.id.phone_number;
      EditText phoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumber == null) {
        break missingId;
      }

      id = R.id.phone_number_prefix;
      EditText phoneNumberPrefix = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberPrefix == null) {
        break missingId;
      }

      id = R.id.share_usage;
      CheckBox shareUsage = ViewBindings.findChildViewById(rootView, id);
      if (shareUsage == null) {
        break missingId;
      }

      id = R.id.text_register;
      TextView textRegister = ViewBindings.findChildViewById(rootView, id);
      if (textRegister == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded; the cast throws ClassCastException if
      // rootView is not a ConstraintLayout, so bind must be given the root of this layout or one
      // shaped the same.
      return new FragmentLoginBinding((ConstraintLayout) rootView, bottomGuide, btnRegister,
          checkLogin, countryPicker, editCountry, imageCountryFlag, phoneEditor, phoneNumber,
          phoneNumberPrefix, shareUsage, textRegister);
    }
    // getResourceName turns the numeric id into its full package:id/entry name, for example one
    // ending in id/bottom_guide when the first lookup fails, so the exception message names the
    // view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
