/*
 * Holds typed references to the views of the content_cardstack layout, so callers look each view
 * up once instead of on every use. Both inflate overloads build the view tree and pass its root to
 * bind. bind finds each required child by id in a fixed order, then either builds the holder or
 * throws naming the first id it could not find. The root RelativeLayout is also stored as
 * activityHome, so getRoot() and activityHome return the same object.
 */
package com.sollavia.keyscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class ContentCardstackBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Same object as rootView; bind passes the root cast to RelativeLayout for both.
     */
    @NonNull
    public final RelativeLayout activityHome;

    @NonNull
    public final ConstraintLayout addCardLayout;

    @NonNull
    public final TextView cardHelpNeeded;

    @NonNull
    public final Guideline endGuide;

    @NonNull
    public final CardStackView stackviewMain;

    @NonNull
    public final Guideline startGuide;

    private ContentCardstackBinding(@NonNull RelativeLayout rootView,
            @NonNull RelativeLayout activityHome, @NonNull ConstraintLayout addCardLayout,
            @NonNull TextView cardHelpNeeded, @NonNull Guideline endGuide,
            @NonNull CardStackView stackviewMain, @NonNull Guideline startGuide) {
        this.rootView = rootView;
        this.activityHome = activityHome;
        this.addCardLayout = addCardLayout;
        this.cardHelpNeeded = cardHelpNeeded;
        this.endGuide = endGuide;
        this.stackviewMain = stackviewMain;
        this.startGuide = startGuide;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ContentCardstackBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflater cannot build layout params for the root, so layout_*
        // attributes on the root element are not applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ContentCardstackBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attach false, so the call returns the inflated root rather than the
        // parent. A non-null parent is still used to build the root's layout params.
        View root = inflater.inflate(R.layout.content_cardstack, parent, false);
        if (attachToParent) {
            // attachToParent true needs a non-null parent, or this call throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ContentCardstackBinding bind(@NonNull View rootView) {
        // Leaves the block at the first required view that is missing.
        int id;
        missingId: {
            // The cast runs before any lookup, so a root that is not a RelativeLayout throws
            // ClassCastException, not the missing-view error.
            RelativeLayout activityHome = (RelativeLayout) rootView;

            id = R.id.add_card_layout;
            // The id is stored before each lookup, so when one fails, id still names that lookup
            // for the message below.
            ConstraintLayout addCardLayout = ViewBindings.findChildViewById(rootView, id);
            if (addCardLayout == null) {
                break missingId;
            }

            id = R.id.card_help_needed;
            TextView cardHelpNeeded = ViewBindings.findChildViewById(rootView, id);
            if (cardHelpNeeded == null) {
                break missingId;
            }

            id = R.id.endGuide;
            Guideline endGuide = ViewBindings.findChildViewById(rootView, id);
            if (endGuide == null) {
                break missingId;
            }

            id = R.id.stackview_main;
            CardStackView stackviewMain = ViewBindings.findChildViewById(rootView, id);
            if (stackviewMain == null) {
                break missingId;
            }

            id = R.id.startGuide;
            Guideline startGuide = ViewBindings.findChildViewById(rootView, id);
            if (startGuide == null) {
                break missingId;
            }

            // rootView is passed twice, once as the private root and once as activityHome.
            return new ContentCardstackBinding((RelativeLayout) rootView, activityHome,
                    addCardLayout, cardHelpNeeded, endGuide, stackviewMain, startGuide);
        }
        // id still holds the first failed lookup. getResourceName turns it into a name such as
        // "com.sollavia.keyscan:id/endGuide" for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
