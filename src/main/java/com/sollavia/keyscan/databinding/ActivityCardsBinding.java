/*
 * View binding for the cards activity layout. Both inflate overloads inflate the layout without
 * attaching it, attach it by hand when asked, and pass the root to bind. bind looks up the drawer
 * content view by id and wraps it in its own DrawerContentBinding. If that view is missing, bind
 * throws a NullPointerException naming the id's resource name.
 */
package com.sollavia.keyscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sollavia.keyscan.R;

/**
 * Binds R.layout.activity_cards. drawerLayout is the root itself; the drawer's content is reached
 * through the nested layoutDrawerContent binding.
 */
public final class ActivityCardsBinding implements ViewBinding {
    @NonNull
    private final DrawerLayout rootView;

    @NonNull
    public final DrawerLayout drawerLayout;

    @NonNull
    public final DrawerContentBinding layoutDrawerContent;

    /**
     * rootView and drawerLayout receive the same object.
     */
    private ActivityCardsBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawerLayout,
            @NonNull DrawerContentBinding layoutDrawerContent) {
        this.rootView = rootView;
        this.drawerLayout = drawerLayout;
        this.layoutDrawerContent = layoutDrawerContent;
    }

    @Override
    @NonNull
    public DrawerLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityCardsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCardsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_cards, parent, false);
        // attachToParent requires a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityCardsBinding bind(@NonNull View rootView) {
        // Leaves the block at the first required view that is missing.
        int id;
        // Breaking out of this block skips the constructor and reaches the throw with id set.
        missingId: {
            // Throws ClassCastException if the layout root is not a DrawerLayout.
            DrawerLayout drawerLayout = (DrawerLayout) rootView;

            // id is set before each lookup, so the error message names the view that is missing.
            id = R.id.layout_drawer_content;
            // Searches the root's descendants for the id.
            View layoutDrawerContent = ViewBindings.findChildViewById(rootView, id);
            if (layoutDrawerContent == null) {
                break missingId;
            }
            // The nested bind applies its own checks and may throw for views missing inside the
            // drawer content.
            DrawerContentBinding binding_layoutDrawerContent = DrawerContentBinding.bind(layoutDrawerContent);

            return new ActivityCardsBinding((DrawerLayout) rootView, drawerLayout,
                    binding_layoutDrawerContent);
        }
        // Gives a name such as "<package>:id/layout_drawer_content".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
