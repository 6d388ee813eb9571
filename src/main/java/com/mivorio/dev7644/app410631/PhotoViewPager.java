package com.mivorio.dev7644.app410631;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The photo viewer's pager: one photo per page.
 */
public class PhotoViewPager extends ViewPager {
    /** The view being acted on in the current page; cleared when another page is selected. */
    View activeView;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the page at index, scrolling to it when smooth is true. */
    void setCurrentPage(int index, boolean smooth) {
        setCurrentItem(index, smooth);
    }
}
