/*
 * Shows one photo page. newInstance puts the asset path, title, caption and caption flag into the
 * arguments, but keeps the thumbnail loader only in a field. onCreateView reads everything back,
 * applies the caption flag without animation, and loads the full photo through Glide. If a
 * thumbnail is already cached, it is used as the placeholder. setCaptionsVisible records the flag
 * in the arguments and updates whatever views exist. onDestroyView drops the text views, so later
 * calls only update the arguments.
 */
package com.mivorio.dev7644.app410631;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

/**
 * One page of the photo viewer: the photo from the assets, shown through Glide over its cached
 * thumbnail, with its title and caption. A long press on the photo opens the activity's context
 * menu.
 */
public class PhotoViewerFragment extends Fragment {
    /**
     * Argument keys; each one is written in newInstance and read back in onCreateView.
     */
    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captionsVisible";

    /**
     * Not part of the arguments, so a fragment rebuilt through the empty constructor starts with
     * null here and falls back to the shared loader.
     */
    private ThumbnailLoader loader;
    private TextView titleView;
    private TextView captionView;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment from its saved
     * arguments.
     */
    public PhotoViewerFragment() {
    }

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
            boolean captionsVisible, ThumbnailLoader loader) {
        Bundle arguments = new Bundle();
        arguments.putString(ASSET_PATH, assetPath);
        arguments.putString(TITLE, title);
        arguments.putString(CAPTION, caption);
        arguments.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(arguments);
        fragment.loader = loader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.photo_fragment, container, false);
        Bundle arguments = getArguments();
        String assetPath = arguments.getString(ASSET_PATH);
        titleView = (TextView) root.findViewById(R.id.title);
        captionView = (TextView) root.findViewById(R.id.caption);
        titleView.setText(arguments.getString(TITLE));
        captionView.setText(arguments.getString(CAPTION));
        // No fade on first display: the views simply start in the recorded state.
        setCaptionsVisible(arguments.getBoolean(CAPTIONS_VISIBLE), false);

        ImageView photo = (ImageView) root.findViewById(R.id.photo);
        // When null, the field is filled with the shared ThumbnailLoader instance for this
        // context.
        if (loader == null) {
            loader = ThumbnailLoader.getInstance(getContext());
        }
        DrawableRequestBuilder<String> request = Glide.with(this).load("file:///android_asset/" + assetPath);
        // With a null callback this only reads the cache. On a miss it starts a background decode
        // and returns null, and the page then shows no placeholder while Glide loads.
        BitmapDrawable thumbnail = loader.load(assetPath, null);
        if (thumbnail != null) {
            // The cached bitmap is wrapped in a new drawable built with this fragment's resources,
            // rather than handing over the cached drawable itself.
            request = request.placeholder(new BitmapDrawable(getResources(), thumbnail.getBitmap()));
        }
        request.into(photo);
        // A long press then builds the context menu through the hosting activity's callbacks.
        registerForContextMenu(photo);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that show() skips the views once they are gone, while setCaptionsVisible
        // still records the choice.
        titleView = null;
        captionView = null;
    }

    /**
     * Shows or hides the title and caption, fading them when animate is true. The choice is kept
     * in the arguments, so a page whose view is made later, or remade, starts with it.
     */
    public void setCaptionsVisible(boolean visible, boolean animate) {
        getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
        show(titleView, visible, animate);
        show(captionView, visible, animate);
    }

    private static void show(View view, boolean visible, boolean animate) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        // Returns early on a missing view, or on one already in the wanted state, so no fade is
        // replayed for a view that is not changing.
        if (view == null || view.getVisibility() == visibility) {
            return;
        }
        if (animate) {
            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(),
                    visible ? android.R.anim.fade_in : android.R.anim.fade_out));
        }
        view.setVisibility(visibility);
    }
}
