// Stand-in for com.loopeer.cardstack.StackAdapter: the library is not served by any registry and its
// callers match no public version, so this small replacement is written from the app's callers.
package com.loopeer.cardstack;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the items and one holder per item for a CardStackView.
 */
public abstract class StackAdapter<T> {

    private List<T> data = new ArrayList<>();
    private final List<CardStackView.ViewHolder> viewHolders = new ArrayList<>();
    private Integer selectedIndex = -1;
    CardStackView view;

    public StackAdapter(Context context) {
    }

    public List<T> getData() {
        return data;
    }

    public List<CardStackView.ViewHolder> getViewHolders() {
        return viewHolders;
    }

    public Integer getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(Integer selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    /**
     * Takes a copy of the list and rebuilds the views.
     */
    public boolean updateData(List<T> data) {
        this.data = new ArrayList<>(data);
        if (view != null) view.refresh(true);
        return true;
    }

    public void notifyDataSetChanged() {
        if (view != null) view.refresh(false);
    }

    public abstract CardStackView.ViewHolder onCreateView(ViewGroup parent, int viewType);

    public abstract void bindView(T data, int position, CardStackView.ViewHolder holder);
}
