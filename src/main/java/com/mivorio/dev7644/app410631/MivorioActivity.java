/*
 * Base activity for every screen, driven by the abstract hooks each subclass answers. onCreate
 * applies the detail style override when asked, sets the content view, and configures or hides the
 * action bar. It then logs a view event and posts onDelayedAdLoad to the main looper, so that hook
 * runs only after the message running onCreate has finished. Up in the action bar returns to the
 * first listed parent screen and closes this one.
 */
package com.mivorio.dev7644.app410631;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.MenuItem;

import java.util.Arrays;

/**
 * Base of every screen: applies the detail style, sets the content view, shows the action bar with
 * Up to the parent screen, and loads the delayed ad once after onCreate.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The override must be applied with force set to true before the content view is inflated,
        // so the inflated views pick up its attributes.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                // Up is shown only when a parent is reachable and this class is not itself one of
                // the listed parents. For example, if the list is just this activity's own class
                // name, no Up arrow appears.
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable()
                        && !Arrays.asList(getParentClassNamesArray()).contains(getClass().getName()));
            } else {
                actionBar.hide();
            }
        }
        AnalyticsTracker.trackEvent(getActivityTypeForAnalytics(), "View", getActivityTitleForAnalytics());
        // Posting rather than calling directly defers the ad hook until onCreate and the current
        // main-thread message are done.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onDelayedAdLoad();
            }
        });
    }

    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    /**
     * Does nothing by default; subclasses that show a delayed ad override it.
     */
    public void onDelayedAdLoad() {
    }

    /**
     * Style applied to detail screens by default; a subclass can return another style resource.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Only the first entry is used as the Up target. With an empty array the press falls
            // through to the superclass.
            String[] parents = getParentClassNamesArray();
            if (parents.length > 0) {
                Intent intent = new Intent().setClassName(this, parents[0]);
                // CLEAR_TOP brings an existing instance of the parent to the front and removes the
                // activities above it; finish also closes this screen in case it was not among
                // them.
                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /** Tells whether an activity runs under the named theme. */
    public static class ThemeChecker {
        /**
         * Any theme name other than "material" gives false without looking at the theme;
         * "material" also needs colorPrimary to resolve in the activity's theme.
         */
        public boolean matchesTheme(Activity activity, String themeName) {
            // The material theme is the one that supplies the material colour attributes.
            TypedValue value = new TypedValue();
            return "material".equals(themeName)
                    && activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        }
    }
}
