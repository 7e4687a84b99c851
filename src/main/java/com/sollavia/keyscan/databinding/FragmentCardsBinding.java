/*
 * Holds typed references to the fragment_cards layout: a card stack, help text, a countdown area,
 * a result area with an icon and text, and a nested AddCardItemBinding for the add-card row. The
 * inflate overloads build the view tree and pass its root to bind. bind finds the add-card view
 * first and binds it through AddCardItemBinding.bind, then looks up the other nine children in
 * order, throwing on the first missing one. getRoot returns the ConstraintLayout root.
 */
package com.sollavia.keyscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sollavia.keyscan.R;
import com.loopeer.cardstack.CardStackView;

public final class FragmentCardsBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * A nested binding, not a view. Its own fields reach the views inside the add-card row, and
     * its root is the view with id add_card_layout.
     */
    @NonNull
    public final AddCardItemBinding addCardLayout;

    @NonNull
    public final TextView cardHelpNeeded;

    @NonNull
    public final RelativeLayout countDown;

    @NonNull
    public final Guideline countDownGuideline;

    @NonNull
    public final LinearLayout countdownContainer;

    @NonNull
    public final RelativeLayout result;

    @NonNull
    public final ImageView resultIcon;

    @NonNull
    public final TextView resultText;

    /**
     * CardStackView comes from the com.loopeer.cardstack library. A view with stackview_main of
     * another type throws ClassCastException when bind assigns it.
     */
    @NonNull
    public final CardStackView stackviewMain;

    @NonNull
    public final TextView textSecondsRemaining;

    private FragmentCardsBinding(@NonNull ConstraintLayout rootView,
            @NonNull AddCardItemBinding addCardLayout, @NonNull TextView cardHelpNeeded,
            @NonNull RelativeLayout countDown, @NonNull Guideline countDownGuideline,
            @NonNull LinearLayout countdownContainer, @NonNull RelativeLayout result,
            @NonNull ImageView resultIcon, @NonNull TextView resultText,
            @NonNull CardStackView stackviewMain, @NonNull TextView textSecondsRemaining) {
        this.rootView = rootView;
        this.addCardLayout = addCardLayout;
        this.cardHelpNeeded = cardHelpNeeded;
        this.countDown = countDown;
        this.countDownGuideline = countDownGuideline;
        this.countdownContainer = countdownContainer;
        this.result = result;
        this.resultIcon = resultIcon;
        this.resultText = resultText;
        this.stackviewMain = stackviewMain;
        this.textSecondsRemaining = textSecondsRemaining;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentCardsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCardsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attach false, so the returned binding wraps the fragment root even when a
        // parent is supplied.
        View root = inflater.inflate(R.layout.fragment_cards, parent, false);
        if (attachToParent) {
            // attachToParent true with a null parent throws NullPointerException at this call.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentCardsBinding bind(@NonNull View rootView) {
        // Leaves the block at the first required view that is missing.
        int id;
        missingId: {
            id = R.id.add_card_layout;
            // Found as a plain View because only the nested binding needs the concrete type.
            View addCardLayout = ViewBindings.findChildViewById(rootView, id);
            if (addCardLayout == null) {
                break missingId;
            }
            // Runs before any other lookup. Anything AddCardItemBinding.bind throws propagates out
            // of this method unchanged and skips the missing-view message below, so a fault inside
            // the add-card row surfaces before a missing sibling would.
            AddCardItemBinding binding_addCardLayout = AddCardItemBinding.bind(addCardLayout);

            id = R.id.card_help_needed;
            TextView cardHelpNeeded = ViewBindings.findChildViewById(rootView, id);
            if (cardHelpNeeded == null) {
                break missingId;
            }

            // countDown and countDown_guideline are distinct ids from countdown_container below.
            // Each must be present, and they differ only in spelling and case.
            id = R.id.countDown;
            RelativeLayout countDown = ViewBindings.findChildViewById(rootView, id);
            if (countDown == null) {
                break missingId;
            }

            id = R.id.countDown_guideline;
            Guideline countDownGuideline = ViewBindings.findChildViewById(rootView, id);
            if (countDownGuideline == null) {
                break missingId;
            }

            id = R.id.countdown_container;
            LinearLayout countdownContainer = ViewBindings.findChildViewById(rootView, id);
            if (countdownContainer == null) {
                break missingId;
            }

            id = R.id.result;
            RelativeLayout result = ViewBindings.findChildViewById(rootView, id);
            if (result == null) {
                break missingId;
            }

            id = R.id.result_icon;
            ImageView resultIcon = ViewBindings.findChildViewById(rootView, id);
            if (resultIcon == null) {
                break missingId;
            }

            id = R.id.result_text;
            TextView resultText = ViewBindings.findChildViewById(rootView, id);
            if (resultText == null) {
                break missingId;
            }

            // Lookup order is the constructor order, so with result_text and stackview_main both
            // missing, the message names result_text.
            id = R.id.stackview_main;
            CardStackView stackviewMain = ViewBindings.findChildViewById(rootView, id);
            if (stackviewMain == null) {
                break missingId;
            }

            id = R.id.text_seconds_remaining;
            TextView textSecondsRemaining = ViewBindings.findChildViewById(rootView, id);
            if (textSecondsRemaining == null) {
                break missingId;
            }

            // The nested binding, not the raw add-card view, goes into the holder. The root cast
            // to ConstraintLayout runs only after all ten lookups succeed.
            return new FragmentCardsBinding((ConstraintLayout) rootView, binding_addCardLayout,
                    cardHelpNeeded, countDown, countDownGuideline, countdownContainer, result,
                    resultIcon, resultText, stackviewMain, textSecondsRemaining);
        }
        // The message names the first missing id in lookup order, for example
        // "com.sollavia.keyscan:id/result_text".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
