// Stand-in for com.loopeer.cardstack.CardStackView: the library is not served by any registry and its
// callers match no public version, so this small replacement is written from the app's callers.
package com.loopeer.cardstack;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Lays the adapter's card views out as an overlapping stack, each card a fixed step below the
 * previous one; the selected card is shown whole and the cards after it start below it.
 */
public class CardStackView extends ViewGroup {

    public interface ItemExpendListener {
        void onCardInStackSelected();
    }

    public static class ViewHolder {
        public final View itemView;
        public boolean isExpand;
        public boolean clickEnabled = true;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public Context getContext() {
            return itemView.getContext();
        }

        public void onItemExpand(boolean b) {
        }
    }

    private static final int STEP_DP = 60;

    private final int step;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private StackAdapter<?> adapter;
    private ItemExpendListener itemExpendListener;
    private int selectPosition = -1;

    public CardStackView(Context context) {
        this(context, null);
    }

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        step = (int) (STEP_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setItemExpendListener(ItemExpendListener listener) {
        itemExpendListener = listener;
    }

    public void setAdapter(StackAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.view = this;
        refresh(true);
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    /**
     * Expands the card at position and collapses the others; the expanded card collapses instead.
     */
    public void updateSelectPosition(int position) {
        selectPosition = selectPosition == position ? -1 : position;
        adapter.setSelectedIndex(selectPosition);
        requestLayout();
        notifyExpand();
    }

    /**
     * Rebinds the holders, or first makes a new holder and view per item. New views start
     * collapsed.
     */
    <T> void refresh(boolean rebuild) {
        @SuppressWarnings("unchecked")
        StackAdapter<T> stackAdapter = (StackAdapter<T>) adapter;
        List<T> data = stackAdapter.getData();
        List<ViewHolder> holders = stackAdapter.getViewHolders();
        rebuild = rebuild || holders.size() != data.size();
        if (rebuild) {
            removeAllViews();
            holders.clear();
        }
        for (int i = 0; i < data.size(); i++) {
            if (rebuild) {
                holders.add(stackAdapter.onCreateView(this, 0));
                addView(holders.get(i).itemView);
            }
            stackAdapter.bindView(data.get(i), i, holders.get(i));
        }
        if (rebuild && selectPosition != -1) {
            selectPosition = -1;
            stackAdapter.setSelectedIndex(-1);
            notifyExpand();
        }
        requestLayout();
    }

    private void notifyExpand() {
        handler.post(() -> {
            if (itemExpendListener != null) itemExpendListener.onCardInStackSelected();
            List<ViewHolder> holders = adapter.getViewHolders();
            for (int i = 0; i < holders.size(); i++) {
                holders.get(i).onItemExpand(i == selectPosition);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int bottom = getPaddingTop();
        int top = bottom;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidth, getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
            bottom = top + child.getMeasuredHeight();
            top += i == selectPosition ? child.getMeasuredHeight() : step;
        }
        setMeasuredDimension(width, resolveSize(bottom + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            top += i == selectPosition ? child.getMeasuredHeight() : step;
        }
    }
}
