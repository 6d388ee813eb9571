/*
 * A RecyclerView that, when it is detached from its window, replaces its adapter with null so that
 * it stops holding the adapter and its item views once it leaves the screen.
 */
package com.mivorio.dev7644.app410631;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

  public DetachingRecyclerView(Context context) {
    super(context);
  }

  public DetachingRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Passing true recycles the views already shown instead of leaving them attached to the null
    // adapter.
    swapAdapter(null, true);
  }
}
