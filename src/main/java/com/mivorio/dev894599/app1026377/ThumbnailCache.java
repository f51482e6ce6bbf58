/*
 * Keeps one thumbnail cache per application context and fills it in the background. getThumbnail
 * returns a hit at once; otherwise it queues a decode on a single worker thread and returns null.
 * The worker samples the asset down by powers of two, then posts the result to the main thread,
 * where it enters the LRU cache and reaches the callback, so the cache is only written on the main
 * thread. getCachedThumbnail is the read-only path for callers, such as the viewer page, that must
 * not start a load.
 */
package com.mivorio.dev894599.app1026377;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's memory cache of photo thumbnails. A missing thumbnail is decoded from its asset,
 * scaled down to a third of the display's shorter side, off the main thread, and handed to the
 * caller's callback on the main thread.
 */
public final class ThumbnailCache {

    /**
     * Replaced when a different application context asks, so the cache never decodes through an
     * old context.
     */
    private static ThumbnailCache instance;

    private final Context context;
    private final int thumbnailSize;
    private final LruCache<String, BitmapDrawable> cache;
    /**
     * The single thread decodes one request at a time in submission order, and the results are
     * posted in that same order. Two requests for the same uncached path both decode, and the
     * later put replaces the earlier one.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ThumbnailCache(Context context) {
        this.context = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, a 1080x1920 display gives 1080 / 3 = 360 px. The max with 1 keeps the
        // target positive on very small displays.
        thumbnailSize = Math.max(1, Math.min(metrics.widthPixels, metrics.heightPixels) / 3);
        // an eighth of the memory this process may use, counted in kilobytes
        cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // Counted in kilobytes to match the unit of the capacity; a 360x360 ARGB_8888
                // bitmap is 518400 bytes, so it counts as 506.
                return value.getBitmap().getByteCount() / 1024;
            }
        };
    }

    /** One cache for the application that the context belongs to. */
    public static synchronized ThumbnailCache getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new ThumbnailCache(application);
        }
        return instance;
    }

    /**
     * Returns the cached thumbnail of the asset, or null after starting to load it; the loaded
     * thumbnail then goes to the callback, when one is given.
     */
    public BitmapDrawable getThumbnail(final String assetPath, final ThumbnailCallback callback) {
        BitmapDrawable cached = getCachedThumbnail(assetPath);
        if (cached != null) {
            return cached;
        }
        loader.execute(new Runnable() {
            @Override
            public void run() {
                final BitmapDrawable thumbnail = decode(assetPath);
                // A failed decode posts nothing, so the callback never fires for that path, and a
                // later getThumbnail tries again.
                if (thumbnail == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Putting on the main thread means that cache writes and the callback's
                        // view updates happen on one thread, in the order the worker finished.
                        cache.put(assetPath, thumbnail);
                        if (callback != null) {
                            callback.onThumbnailLoaded(thumbnail);
                        }
                    }
                });
            }
        });
        return null;
    }

    /** Returns the cached thumbnail of the asset, or null, without loading it. */
    public BitmapDrawable getCachedThumbnail(String assetPath) {
        return cache.get(assetPath);
    }

    private BitmapDrawable decode(String assetPath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, so the image is never decoded at full
            // size. The stream is opened again for the second pass because the first pass has used
            // it up.
            options.inJustDecodeBounds = true;
            InputStream input = context.getAssets().open(assetPath);
            BitmapFactory.decodeStream(input, null, options);
            input.close();

            options.inSampleSize = 1;
            // Doubles the sample size while one more halving would still leave both sides at least
            // thumbnailSize. Example: for a 3000x2000 asset and a 360 target, size 2 passes
            // (1500x1000) and size 4 passes (750x500), but size 8 would give a height of 250, so 4
            // is kept. The result is never smaller than the target on either side.
            while (options.outWidth / (options.inSampleSize * 2) >= thumbnailSize
                    && options.outHeight / (options.inSampleSize * 2) >= thumbnailSize) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            input = context.getAssets().open(assetPath);
            Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
            input.close();
            // decodeStream returns null for data it cannot decode, which ends as a null result,
            // just as an IOException does.
            return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
        } catch (IOException e) {
            return null;
        }
    }
}
