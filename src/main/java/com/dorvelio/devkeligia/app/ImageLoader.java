/*
 * Decodes asset images on one background thread and keeps them in a memory-bounded cache shared by
 * the whole process. loadDrawable answers a cache hit at once; on a miss it queues a decode and
 * later, on the main thread, stores the result and hands it to the caller's ImageLoadCallback.
 * Cache writes and callbacks run in the same main-thread task, so the image is in the cache before
 * the callback sees it.
 */
package com.dorvelio.devkeligia.app;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Loads images from the app's assets off the main thread and keeps the recent ones. */
public final class ImageLoader {

    /**
     * Created by the first getInstance call and kept for the process, under getInstance's lock.
     */
    private static ImageLoader instance;

    private final Resources resources;
    private final AssetManager assets;
    /**
     * One thread, so decodes run one at a time in the order requested.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Capacity is an eighth of the heap limit in bytes, matching sizeOf: with a 256 MB limit the
     * cache holds about 32 MB of bitmaps before evicting the least recently used.
     */
    private final LruCache<String, BitmapDrawable> cache =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String path, BitmapDrawable drawable) {
                    return drawable.getBitmap().getByteCount();
                }
            };

    /**
     * Receives the application context from getInstance, so the shared loader holds no Activity.
     */
    private ImageLoader(Context context) {
        resources = context.getResources();
        assets = context.getAssets();
    }

    /**
     * The first caller's context fixes the loader; later calls ignore their argument.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the cached image at once; else returns null, loads it in the background and hands
     * it to the callback on the main thread.
     */
    public BitmapDrawable loadDrawable(final String path, final ImageLoadCallback callback) {
        BitmapDrawable cached = cache.get(path);
        if (cached != null) {
            return cached;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A failed decode posts nothing, so the callback is never called for that path.
                final BitmapDrawable drawable = decode(path);
                if (drawable != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cache.put(path, drawable);
                            callback.imageLoaded(drawable);
                        }
                    });
                }
            }
        });
        // Null tells the caller to wait for the callback.
        return null;
    }

    private BitmapDrawable decode(String path) {
        try (InputStream in = assets.open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data it can't decode; that and a failed open both
            // yield null.
            return bitmap != null ? new BitmapDrawable(resources, bitmap) : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
