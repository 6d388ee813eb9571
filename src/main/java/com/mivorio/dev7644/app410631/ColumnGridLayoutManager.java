/*
 * Grid layout manager that, on large screens, widens its span count so each column keeps roughly
 * the width the requested count would give across the full screen. It holds a weak reference to
 * the attached RecyclerView, cleared on detach. setSpanCount caches the requested count, while
 * recomputed counts go straight to the superclass, so every recomputation starts from the request.
 * When the view has no width yet, a one-shot layout listener retries after layout.
 */
package com.mivorio.dev7644.app410631;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {
    protected int spanCount;
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Without an attached view, or when DisplayUtils does not report a large screen, the request
     * comes back unchanged. Otherwise it tries spanCount up to spanCount+8 and never returns fewer
     * than requested. For example, screen 1200, count 3 and view 2000 give a column of 400 and
     * differences 266, 100, 0, then 67, which rises, so 5 is returned. It expects a positive
     * count, since it divides by it.
     */
    protected final int computeSpanCount(int spanCount) {
        RecyclerView localRecyclerView = recyclerViewRef.get();
        if (localRecyclerView == null) {
            return spanCount;
        }
        // A zero width means layout has not happened yet. The listener recomputes later and
        // registers again if the width is still zero.
        if (localRecyclerView.getWidth() == 0) {
            localRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountUpdater(localRecyclerView));
            return spanCount;
        }
        Context context = localRecyclerView.getContext();
        if (DisplayUtils.isLargeScreen(context)) {
            int width = localRecyclerView.getWidth();
            int columnWidth = DisplayUtils.getScreenWidth(context) / spanCount;
            int bestDifference = Integer.MAX_VALUE;
            int bestSpanCount = spanCount;
            int previousDifference = Integer.MAX_VALUE;
            // Try up to nine larger column counts and keep the one whose column width is closest
            // to the default one, stopping as soon as the difference starts growing again.
            for (int extra = 0; extra < 9; extra++) {
                int candidate = spanCount + extra;
                int difference = Math.abs(width / candidate - columnWidth);
                if (difference < bestDifference) {
                    bestSpanCount = candidate;
                    bestDifference = difference;
                } else if (difference > previousDifference) {
                    return bestSpanCount;
                }
                previousDifference = difference;
            }
            return bestSpanCount;
        } else {
            localRecyclerView.getWidth();
        }
        return spanCount;
    }

    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerViewRef = new WeakReference<>(view);
        super.setSpanCount(computeSpanCount(spanCount));
    }

    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerViewRef = new WeakReference<>(null);
    }

    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        // Cached so that later recomputations start from the most recently requested count.
        this.spanCount = spanCount;
    }

    protected final class SpanCountUpdater implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public SpanCountUpdater(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        /**
         * Removes itself first so it fires once, using the older method name below API 16.
         */
        public final void onGlobalLayout() {
            if (Build.VERSION.SDK_INT < 16) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(spanCount));
        }
    }
}
