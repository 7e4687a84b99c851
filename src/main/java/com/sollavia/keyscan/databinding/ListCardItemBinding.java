/*
 * Binds one list_card_item layout: a ConstraintLayout root whose children include a ViewFlipper,
 * front and back card containers with their images, favorite markers, guidelines and an unlock
 * button. Both inflate methods end in bind, and bind resolves fourteen children in declaration
 * order. It throws a NullPointerException naming the first missing id, so each returned binding
 * has all fifteen public fields set. Unlike the other fields, cardItem is not looked up; bind
 * takes it from the root view itself, so cardItem and getRoot() always refer to the same object.
 */
package com.sollavia.keyscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sollavia.keyscan.R;

public final class ListCardItemBinding implements ViewBinding {
  /**
   * The root view; cardItem holds the same reference under a public name.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout backCard;

  @NonNull
  public final ImageView backCardImage;

  @NonNull
  public final TextView cardCode;

  @NonNull
  public final ViewFlipper cardFlipper;

  /**
   * Never searched for by id: bind fills it with the root view itself.
   */
  @NonNull
  public final ConstraintLayout cardItem;

  @NonNull
  public final Guideline endGuide;

  @NonNull
  public final ImageView favoriteStar;

  @NonNull
  public final ImageView flipCard;

  @NonNull
  public final RelativeLayout frontCard;

  @NonNull
  public final ImageView frontCardImage;

  @NonNull
  public final RelativeLayout isFavorite;

  @NonNull
  public final ImageView prefColor;

  @NonNull
  public final Guideline shadowBottom;

  @NonNull
  public final Guideline startGuide;

  @NonNull
  public final Button unlockButton;

  /**
   * Private, so only bind can build an instance, and only after all lookups succeed.
   */
  private ListCardItemBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout backCard,
      @NonNull ImageView backCardImage, @NonNull TextView cardCode,
      @NonNull ViewFlipper cardFlipper, @NonNull ConstraintLayout cardItem,
      @NonNull Guideline endGuide, @NonNull ImageView favoriteStar, @NonNull ImageView flipCard,
      @NonNull RelativeLayout frontCard, @NonNull ImageView frontCardImage,
      @NonNull RelativeLayout isFavorite, @NonNull ImageView prefColor,
      @NonNull Guideline shadowBottom, @NonNull Guideline startGuide,
      @NonNull Button unlockButton) {
    this.rootView = rootView;
    this.backCard = backCard;
    this.backCardImage = backCardImage;
    this.cardCode = cardCode;
    this.cardFlipper = cardFlipper;
    this.cardItem = cardItem;
    this.endGuide = endGuide;
    this.favoriteStar = favoriteStar;
    this.flipCard = flipCard;
    this.frontCard = frontCard;
    this.frontCardImage = frontCardImage;
    this.isFavorite = isFavorite;
    this.prefColor = prefColor;
    this.shadowBottom = shadowBottom;
    this.startGuide = startGuide;
    this.unlockButton = unlockButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListCardItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached from any container, so the card root gets no layout parameters from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListCardItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false, inflate returns the card's own root; passing the parent still lets the
    // inflater create layout parameters for it.
    View root = inflater.inflate(R.layout.list_card_item, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListCardItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // On any failed lookup control leaves the block with id naming that view; because lookups run
    // in order, when both card_code and flip_card are missing only card_code is reported.
    missingId: {
      id = R.id.back_card;
      LinearLayout backCard = ViewBindings.findChildViewById(rootView, id);
      if (backCard == null) {
        break missingId;
      }

      id = R.id.back_card_image;
      ImageView backCardImage = ViewBindings.findChildViewById(rootView, id);
      if (backCardImage == null) {
        break missingId;
      }

      id = R.id.card_code;
      TextView cardCode = ViewBindings.findChildViewById(rootView, id);
      if (cardCode == null) {
        break missingId;
      }

      id = R.id.card_flipper;
      ViewFlipper cardFlipper = ViewBindings.findChildViewById(rootView, id);
      if (cardFlipper == null) {
        break missingId;
      }

      // This step does not change id and cannot break; a root that is not a ConstraintLayout
      // throws ClassCastException here, before the later lookups run.
      ConstraintLayout cardItem = (ConstraintLayout) rootView;

      // This id is spelled in camel case, as are startGuide and unlockButton, unlike the other ids
      // in this layout; the R constant must match that spelling exactly.
      id = R.id.endGuide;
      Guideline endGuide = ViewBindings.findChildViewById(rootView, id);
      if (endGuide == null) {
        break missingId;
      }

      id = R.id.favorite_star;
      ImageView favoriteStar = ViewBindings.findChildViewById(rootView, id);
      if (favoriteStar == null) {
        break missingId;
      }

      id = R.id.flip_card;
      ImageView flipCard = ViewBindings.findChildViewById(rootView, id);
      if (flipCard == null) {
        break missingId;
      }

      id = R.id.front_card;
      RelativeLayout frontCard = ViewBindings.findChildViewById(rootView, id);
      if (frontCard == null) {
        break missingId;
      }

      id = R.id.front_card_image;
      ImageView frontCardImage = ViewBindings.findChildViewById(rootView, id);
      if (frontCardImage == null) {
        break missingId;
      }

      id = R.id.is_favorite;
      RelativeLayout isFavorite = ViewBindings.findChildViewById(rootView, id);
      if (isFavorite == null) {
        break missingId;
      }

      id = R.id.pref_color;
      ImageView prefColor = ViewBindings.findChildViewById(rootView, id);
      if (prefColor == null) {
        break missingId;
      }

      id = R.id.shadow_bottom;
      Guideline shadowBottom = ViewBindings.findChildViewById(rootView, id);
      if (shadowBottom == null) {
        break missingId;
      }

      id = R.id.startGuide;
      Guideline startGuide = ViewBindings.findChildViewById(rootView, id);
      if (startGuide == null) {
        break missingId;
      }

      id = R.id.unlockButton;
      Button unlockButton = ViewBindings.findChildViewById(rootView, id);
      if (unlockButton == null) {
        break missingId;
      }

      // The root is cast again here, giving the same object already held in cardItem; the
      // constructor receives it both as rootView and as cardItem.
      return new ListCardItemBinding((ConstraintLayout) rootView, backCard, backCardImage, cardCode,
          cardFlipper, cardItem, endGuide, favoriteStar, flipCard, frontCard, frontCardImage,
          isFavorite, prefColor, shadowBottom, startGuide, unlockButton);
    }
    // Reports the missing view by its full package:id/entry resource name, for example one ending
    // in id/unlock_button style names as spelled in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
