/*
 * Holds typed references to the seventeen child views of the drawer_content layout under a
 * LinearLayout root. The rows are wallet, auto unlock, help and EULA, each built from some of a
 * hitbox, icon, text or switch and a divider, plus two guidelines. The inflate overloads build the
 * view tree and hand its root to bind. bind looks up every child in a fixed order and throws on
 * the first missing one, so a holder is built only when all seventeen are found. Unlike some
 * sibling bindings, no field refers to the root itself.
 */
package com.sollavia.keyscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sollavia.keyscan.R;

public final class DrawerContentBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Typed as plain View, so any widget with this id is accepted. The same holds for the other
     * divider and hitbox fields.
     */
    @NonNull
    public final View EULADivider;

    @NonNull
    public final View EULAHitbox;

    @NonNull
    public final ImageView EULAIcon;

    @NonNull
    public final TextView EULAText;

    @NonNull
    public final View autoUnlockDivider;

    @NonNull
    public final View autoUnlockHitbox;

    @NonNull
    public final ImageView autoUnlockIcon;

    /**
     * The only SwitchCompat here. A view with auto_unlock_switch that is not a SwitchCompat fails
     * with ClassCastException at the typed assignment in bind, not with the missing-view error.
     */
    @NonNull
    public final SwitchCompat autoUnlockSwitch;

    @NonNull
    public final View helpHitbox;

    @NonNull
    public final ImageView helpIcon;

    @NonNull
    public final TextView helpText;

    /**
     * Guidelines are looked up like any other child, so they must carry their ids in the layout
     * even though they draw nothing.
     */
    @NonNull
    public final Guideline iconGuideline;

    @NonNull
    public final Guideline textGuideline;

    @NonNull
    public final View walletDivider;

    @NonNull
    public final View walletHitbox;

    @NonNull
    public final ImageView walletIcon;

    @NonNull
    public final TextView walletText;

    private DrawerContentBinding(@NonNull LinearLayout rootView, @NonNull View EULADivider,
            @NonNull View EULAHitbox, @NonNull ImageView EULAIcon, @NonNull TextView EULAText,
            @NonNull View autoUnlockDivider, @NonNull View autoUnlockHitbox,
            @NonNull ImageView autoUnlockIcon, @NonNull SwitchCompat autoUnlockSwitch,
            @NonNull View helpHitbox, @NonNull ImageView helpIcon, @NonNull TextView helpText,
            @NonNull Guideline iconGuideline, @NonNull Guideline textGuideline,
            @NonNull View walletDivider, @NonNull View walletHitbox, @NonNull ImageView walletIcon,
            @NonNull TextView walletText) {
        this.rootView = rootView;
        this.EULADivider = EULADivider;
        this.EULAHitbox = EULAHitbox;
        this.EULAIcon = EULAIcon;
        this.EULAText = EULAText;
        this.autoUnlockDivider = autoUnlockDivider;
        this.autoUnlockHitbox = autoUnlockHitbox;
        this.autoUnlockIcon = autoUnlockIcon;
        this.autoUnlockSwitch = autoUnlockSwitch;
        this.helpHitbox = helpHitbox;
        this.helpIcon = helpIcon;
        this.helpText = helpText;
        this.iconGuideline = iconGuideline;
        this.textGuideline = textGuideline;
        this.walletDivider = walletDivider;
        this.walletHitbox = walletHitbox;
        this.walletIcon = walletIcon;
        this.walletText = walletText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DrawerContentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DrawerContentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false makes the call return the drawer root itself. Attaching,
        // when requested, is done separately below.
        View root = inflater.inflate(R.layout.drawer_content, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DrawerContentBinding bind(@NonNull View rootView) {
        // Leaves the block at the first required view that is missing.
        int id;
        missingId: {
            // Lookups follow the constructor's parameter order, EULA views first and wallet views
            // last. If several ids are missing, the error reports whichever comes first in this
            // order.
            id = R.id.EULA_divider;
            View EULADivider = ViewBindings.findChildViewById(rootView, id);
            if (EULADivider == null) {
                break missingId;
            }

            id = R.id.EULA_hitbox;
            View EULAHitbox = ViewBindings.findChildViewById(rootView, id);
            if (EULAHitbox == null) {
                break missingId;
            }

            id = R.id.EULA_icon;
            ImageView EULAIcon = ViewBindings.findChildViewById(rootView, id);
            if (EULAIcon == null) {
                break missingId;
            }

            id = R.id.EULA_text;
            TextView EULAText = ViewBindings.findChildViewById(rootView, id);
            if (EULAText == null) {
                break missingId;
            }

            id = R.id.auto_unlock_divider;
            View autoUnlockDivider = ViewBindings.findChildViewById(rootView, id);
            if (autoUnlockDivider == null) {
                break missingId;
            }

            id = R.id.auto_unlock_hitbox;
            View autoUnlockHitbox = ViewBindings.findChildViewById(rootView, id);
            if (autoUnlockHitbox == null) {
                break missingId;
            }

            id = R.id.auto_unlock_icon;
            ImageView autoUnlockIcon = ViewBindings.findChildViewById(rootView, id);
            if (autoUnlockIcon == null) {
                break missingId;
            }

            id = R.id.auto_unlock_switch;
            // Because the local is a SwitchCompat, a view of another type with this id throws
            // ClassCastException on this line rather than breaking out of the block.
            SwitchCompat autoUnlockSwitch = ViewBindings.findChildViewById(rootView, id);
            if (autoUnlockSwitch == null) {
                break missingId;
            }

            id = R.id.help_hitbox;
            View helpHitbox = ViewBindings.findChildViewById(rootView, id);
            if (helpHitbox == null) {
                break missingId;
            }

            id = R.id.help_icon;
            ImageView helpIcon = ViewBindings.findChildViewById(rootView, id);
            if (helpIcon == null) {
                break missingId;
            }

            id = R.id.help_text;
            TextView helpText = ViewBindings.findChildViewById(rootView, id);
            if (helpText == null) {
                break missingId;
            }

            id = R.id.icon_guideline;
            // Guidelines are required like every other child. A layout without icon_guideline
            // fails here even if all other views are present.
            Guideline iconGuideline = ViewBindings.findChildViewById(rootView, id);
            if (iconGuideline == null) {
                break missingId;
            }

            id = R.id.text_guideline;
            Guideline textGuideline = ViewBindings.findChildViewById(rootView, id);
            if (textGuideline == null) {
                break missingId;
            }

            id = R.id.wallet_divider;
            View walletDivider = ViewBindings.findChildViewById(rootView, id);
            if (walletDivider == null) {
                break missingId;
            }

            id = R.id.wallet_hitbox;
            View walletHitbox = ViewBindings.findChildViewById(rootView, id);
            if (walletHitbox == null) {
                break missingId;
            }

            id = R.id.wallet_icon;
            ImageView walletIcon = ViewBindings.findChildViewById(rootView, id);
            if (walletIcon == null) {
                break missingId;
            }

            id = R.id.wallet_text;
            TextView walletText = ViewBindings.findChildViewById(rootView, id);
            if (walletText == null) {
                break missingId;
            }

            // The LinearLayout cast runs only after all seventeen lookups succeed. A root of
            // another type throws ClassCastException here, not the missing-view error.
            return new DrawerContentBinding((LinearLayout) rootView, EULADivider, EULAHitbox,
                    EULAIcon, EULAText, autoUnlockDivider, autoUnlockHitbox, autoUnlockIcon,
                    autoUnlockSwitch, helpHitbox, helpIcon, helpText, iconGuideline, textGuideline,
                    walletDivider, walletHitbox, walletIcon, walletText);
        }
        // The message names the first missing id, for example
        // "com.sollavia.keyscan:id/wallet_text".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
