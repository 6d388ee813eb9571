package com.mivorio.dev7644.app410631;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;

import java.io.InputStream;

/**
 * Makes the gallery's square thumbnails from its asset photos, a third of the shorter screen side
 * each, and keeps them in a memory cache by asset path. Photos not yet cached are decoded in the
 * background and handed to a LoadCallback on the UI thread.
 */
public class ThumbnailLoader {
    private static ThumbnailLoader instance;

    private final Context context;
    private final int size;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Sized in kilobytes: an eighth of the memory the app may use. */
    private final LruCache<String, BitmapDrawable> cache =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, BitmapDrawable value) {
                    return value.getBitmap().getByteCount() / 1024;
                }
            };

    private ThumbnailLoader(Context context) {
        this.context = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        size = Math.max(1, Math.min(metrics.widthPixels, metrics.heightPixels) / 3);
    }

    /** The one loader, bound to the application context. */
    public static synchronized ThumbnailLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ThumbnailLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the cached thumbnail of the asset, or null after starting to decode it; callback, if
     * not null, then receives it on the UI thread. Nothing is delivered when it cannot be decoded.
     */
    public BitmapDrawable load(final String assetPath, final LoadCallback callback) {
        BitmapDrawable cached = cache.get(assetPath);
        if (cached != null) {
            return cached;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final BitmapDrawable thumbnail = decode(assetPath);
                if (thumbnail == null) {
                    return;
                }
                cache.put(assetPath, thumbnail);
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoaded(thumbnail);
                        }
                    });
                }
            }
        });
        return null;
    }

    private BitmapDrawable decode(String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            Bitmap photo = BitmapFactory.decodeStream(in);
            if (photo == null) {
                return null;
            }
            Bitmap thumbnail = ThumbnailUtils.extractThumbnail(photo, size, size, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            return new BitmapDrawable(context.getResources(), thumbnail);
        } catch (Exception e) {
            return null;
        }
    }
}
