/*
 * Lays out every adapter item as a child of a vertical LinearLayout, with no scrolling and no view
 * recycling. A RecyclerView-style Adapter creates and binds one ViewHolder per item, and init()
 * removes all children and builds them again from the adapter. The adapter notifies through a
 * java.util.Observable, and the view's Observer reruns init() and requests a new layout on each
 * notifyDataSetChanged. The observer is registered in setAdapter and on attach and removed on
 * detach, so changes made while detached are only shown after the next notification.
 */
package com.dravitra.larkapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Observable;
import java.util.Observer;

public class CustomListView extends LinearLayout {

    private final String TAG = CustomListView.class.getSimpleName();
    private Adapter mAdapter;

    /**
     * Rebuilds every child on each change, so the cost grows with the item count and no previous
     * child views are reused.
     */
    private Observer mmObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            Log.d(TAG, "update: ");
            init();
            requestLayout();
            invalidate();
        }
    };

    public CustomListView(Context context) {
        super(context);
        init();
    }

    public CustomListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called from the constructors while mAdapter is still null, where it only sets the
     * orientation and clears children; with an adapter it creates and binds one holder per
     * position in order.
     */
    private void init() {
        setOrientation(LinearLayout.VERTICAL);

        removeAllViews();

        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                ViewHolder viewHolder = mAdapter.createViewHolder(this, mAdapter.getItemViewType(i));
                mAdapter.onBindViewHolder(viewHolder, i);
                addView(viewHolder.itemView);
            }
        }

    }

    /**
     * Exact specs keep the size chosen by LinearLayout. AT_MOST is replaced by the content size:
     * with children 100x40 and 120x60 and both modes AT_MOST the result is 120x100. With no
     * children the size is 0x0 in every mode.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measures children again so the measured sizes read by getMaxChildWidth and
        // getTotleHeight use the given specs.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (getChildCount() == 0) {
            setMeasuredDimension(0, 0);
        } else if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            int totleHeight = getTotleHeight();
            setMeasuredDimension(getMaxChildWidth(), totleHeight);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, getTotleHeight());
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(getMaxChildWidth(), heightSize);
        }
    }

    private int getMaxChildWidth() {
        int childCount = getChildCount();
        int maxWidth = 0;
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView.getMeasuredWidth() > maxWidth) {
                maxWidth = childView.getMeasuredWidth();
            }
        }
        return maxWidth;
    }

    /**
     * Adds only the children's measured heights.
     */
    private int getTotleHeight() {
        int childCount = getChildCount();
        int totleHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            totleHeight += childView.getMeasuredHeight();
        }
        return totleHeight;
    }

    /**
     * Subclasses supply the item count, holder creation and binding; notifyDataSetChanged is
     * final, so every change notification goes through the Observable.
     */
    public static abstract class Adapter<VH extends ViewHolder> {

        private final AdapterDataObservable mObservable = new AdapterDataObservable();

        public abstract int getItemCount();

        @NonNull
        public abstract VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(@NonNull VH holder, int position);

        /**
         * The default of 0 gives every item the same view type unless overridden.
         */
        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Records the view type on the holder after onCreateViewHolder returns it.
         */
        private final VH createViewHolder(ViewGroup parent, int viewType) {
            VH holder = onCreateViewHolder(parent, viewType);
            holder.mItemViewType = viewType;
            return holder;
        }

        /**
         * Observable ignores an observer that is already registered, so registering in both
         * setAdapter and onAttachedToWindow keeps a single entry.
         */
        public void registerAdapterDataObserver(@NonNull Observer observer) {
            mObservable.addObserver(observer);
        }

        public void unregisterAdapterDataObserver(@NonNull Observer mmObserver) {
            mObservable.deleteObserver(mmObserver);
        }

        public final void notifyDataSetChanged() {
            mObservable.notifyObservers();
        }

    }

    /**
     * The adapter is registered and the children are built from its items; a null adapter throws.
     */
    public void setAdapter(Adapter adapter) {
        // Unregisters from the previous adapter so its notifications no longer rebuild this view.
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mmObserver);
        }
        this.mAdapter = adapter;
        mAdapter.registerAdapterDataObserver(mmObserver);
        init();
        requestLayout();
    }

    /**
     * Observable only notifies after setChanged, so the override sets the flag first; without it
     * notifyDataSetChanged would notify no one.
     */
    static class AdapterDataObservable extends Observable {
        @Override
        public void notifyObservers() {
            setChanged();
            super.notifyObservers();
        }

    }

    public static abstract class ViewHolder {
        public final View itemView;
        /**
         * Stays -1 until createViewHolder sets the real type.
         */
        int mItemViewType = -1;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAdapter != null) {
            mAdapter.registerAdapterDataObserver(mmObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops updates while detached; onAttachedToWindow registers again, but the children are
        // not rebuilt until the next notification.
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mmObserver);
        }
    }
}
