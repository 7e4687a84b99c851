/*
 * Holds typed references to the country picker dialog's two views: a ListView and a search
 * EditText under a LinearLayout root. The inflate overloads build the view tree and pass its root
 * to bind. bind looks up both children by id and either builds the holder or throws, naming the
 * first id it could not find.
 */
package com.sollavia.keyscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sollavia.keyscan.R;

public final class DialogCountryPickerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ListView countryPickerListview;

    @NonNull
    public final EditText countryPickerSearch;

    private DialogCountryPickerBinding(@NonNull LinearLayout rootView,
            @NonNull ListView countryPickerListview, @NonNull EditText countryPickerSearch) {
        this.rootView = rootView;
        this.countryPickerListview = countryPickerListview;
        this.countryPickerSearch = countryPickerSearch;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogCountryPickerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogCountryPickerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attach false even when a parent is given. The parent, if any, only
        // supplies layout params until the addView below.
        View root = inflater.inflate(R.layout.dialog_country_picker, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogCountryPickerBinding bind(@NonNull View rootView) {
        // Leaves the block at the first required view that is missing.
        int id;
        missingId: {
            // Searched first, so if both views are absent the error names country_picker_listview.
            id = R.id.country_picker_listview;
            ListView countryPickerListview = ViewBindings.findChildViewById(rootView, id);
            if (countryPickerListview == null) {
                break missingId;
            }

            id = R.id.country_picker_search;
            EditText countryPickerSearch = ViewBindings.findChildViewById(rootView, id);
            if (countryPickerSearch == null) {
                break missingId;
            }

            // The root is cast only after both lookups succeed. A root that is not a LinearLayout
            // throws ClassCastException here.
            return new DialogCountryPickerBinding((LinearLayout) rootView, countryPickerListview,
                    countryPickerSearch);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // Message example: "com.sollavia.keyscan:id/country_picker_search".
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
