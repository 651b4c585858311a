/*
 * Keeps one process-wide holder for a Volley RequestQueue and an ImageLoader, and creates each
 * lazily on first use. getInstance hands out the holder, and getRequestQueue builds the queue from
 * the application context. getImageLoader shares that queue and adds a small in-memory bitmap
 * cache. Both addToRequestQueue overloads tag a request before adding it.
 */
package com.norrelix.skhapps.conf;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley RequestQueue of the application, and the ImageLoader that shows the
 * candidates' photos.
 */
public class AppController {
    public static final String TAG = AppController.class.getSimpleName();

    private static AppController mInstance;
    private final Context mContext;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private AppController(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The queue lives on the application context, so any screen's context gives the same one.
     */
    public static synchronized AppController getInstance(Context context) {
        // getApplicationContext returns the same object for every screen of the process, so this
        // normally builds the instance only once. A replacement instance starts with no queue.
        if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
            mInstance = new AppController(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // android.util.LruCache counts entries by default, so this holds up to 20 bitmaps
                // and drops the least recently used one when it overflows.
                private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    /**
     * TextUtils.isEmpty is true for null as well as for an empty string, and both fall back to
     * TAG. The tag is what RequestQueue.cancelAll(tag) matches on.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }
}
