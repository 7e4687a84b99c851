/*
 * Holds typed references to the views of the dialog_add_card layout: a title, cancel, QR code and
 * submit buttons, and four MonitoringEditText fields. The inflate overloads build the view tree
 * and hand its root to bind. bind checks the eight children in a fixed order and throws on the
 * first missing one. The root ConstraintLayout is also exposed as viewAddCard.
 */
package com.sollavia.keyscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sollavia.keyscan.R;
import com.obrador.conekt.modules.utils.view.MonitoringEditText;

public final class DialogAddCardBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView addCardTitle;

    @NonNull
    public final Button cancelBtn;

    /**
     * The four part fields are separate MonitoringEditText views, each found by its own id, part1
     * to part4.
     */
    @NonNull
    public final MonitoringEditText part1;

    @NonNull
    public final MonitoringEditText part2;

    @NonNull
    public final MonitoringEditText part3;

    @NonNull
    public final MonitoringEditText part4;

    @NonNull
    public final Button qrCodeBtn;

    @NonNull
    public final Button submitBtn;

    @NonNull
    public final ConstraintLayout viewAddCard;

    private DialogAddCardBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView addCardTitle, @NonNull Button cancelBtn,
            @NonNull MonitoringEditText part1, @NonNull MonitoringEditText part2,
            @NonNull MonitoringEditText part3, @NonNull MonitoringEditText part4,
            @NonNull Button qrCodeBtn, @NonNull Button submitBtn,
            @NonNull ConstraintLayout viewAddCard) {
        this.rootView = rootView;
        this.addCardTitle = addCardTitle;
        this.cancelBtn = cancelBtn;
        this.part1 = part1;
        this.part2 = part2;
        this.part3 = part3;
        this.part4 = part4;
        this.qrCodeBtn = qrCodeBtn;
        this.submitBtn = submitBtn;
        this.viewAddCard = viewAddCard;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogAddCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogAddCardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching and then adds the root by hand, so the returned binding
        // always wraps the inflated root, not the parent.
        View root = inflater.inflate(R.layout.dialog_add_card, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogAddCardBinding bind(@NonNull View rootView) {
        // Leaves the block at the first required view that is missing.
        int id;
        missingId: {
            // Lookup order decides which id the error reports. For example, if both part2 and
            // submit_btn are absent, the message names part2, because that lookup runs first.
            id = R.id.add_card_title;
            TextView addCardTitle = ViewBindings.findChildViewById(rootView, id);
            if (addCardTitle == null) {
                break missingId;
            }

            id = R.id.cancel_btn;
            Button cancelBtn = ViewBindings.findChildViewById(rootView, id);
            if (cancelBtn == null) {
                break missingId;
            }

            id = R.id.part1;
            // The local is typed, so a view with this id that is not a MonitoringEditText throws
            // ClassCastException at this assignment, not the missing-view error.
            MonitoringEditText part1 = ViewBindings.findChildViewById(rootView, id);
            if (part1 == null) {
                break missingId;
            }

            id = R.id.part2;
            MonitoringEditText part2 = ViewBindings.findChildViewById(rootView, id);
            if (part2 == null) {
                break missingId;
            }

            id = R.id.part3;
            MonitoringEditText part3 = ViewBindings.findChildViewById(rootView, id);
            if (part3 == null) {
                break missingId;
            }

            id = R.id.part4;
            MonitoringEditText part4 = ViewBindings.findChildViewById(rootView, id);
            if (part4 == null) {
                break missingId;
            }

            id = R.id.qr_code_btn;
            Button qrCodeBtn = ViewBindings.findChildViewById(rootView, id);
            if (qrCodeBtn == null) {
                break missingId;
            }

            id = R.id.submit_btn;
            Button submitBtn = ViewBindings.findChildViewById(rootView, id);
            if (submitBtn == null) {
                break missingId;
            }

            // This cast runs only after all eight lookups succeed, so a root of the wrong type is
            // detected last.
            ConstraintLayout viewAddCard = (ConstraintLayout) rootView;

            return new DialogAddCardBinding((ConstraintLayout) rootView, addCardTitle, cancelBtn,
                    part1, part2, part3, part4, qrCodeBtn, submitBtn, viewAddCard);
        }
        // Names the first failed id, for example "com.sollavia.keyscan:id/part3".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
