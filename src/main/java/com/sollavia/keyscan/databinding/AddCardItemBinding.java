/*
 * View binding for the add-card item layout. inflate inflates the layout unattached and adds it to
 * parent only when asked. bind wraps the given root, which must be a ConstraintLayout.
 */
package com.sollavia.keyscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.sollavia.keyscan.R;

/**
 * Binds R.layout.add_card_item. No child views are looked up, so bind only null-checks and casts
 * the root.
 */
public final class AddCardItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    private AddCardItemBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AddCardItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AddCardItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.add_card_item, parent, false);
        // attachToParent requires a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AddCardItemBinding bind(@NonNull View rootView) {
        // @NonNull is not enforced for Java callers, so null is rejected here with a clear
        // message.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException when the root is not a ConstraintLayout.
        return new AddCardItemBinding((ConstraintLayout) rootView);
    }
}
