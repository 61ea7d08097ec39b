/*
 * Wraps a Volley image loader in a lazily created singleton with its own request queue and an 8
 * MiB least-recently-used bitmap cache, and also reads icons from APK files. loadTaggedImage
 * fetches the URL stored as a view's tag with Volley's stock listener, while displayImage applies
 * placeholder and error drawables itself and then hands each result to a ResponseCallback. Screen
 * width and height are recorded when the instance is built.
 */
package com.mimelin.sdk.utils.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

public class ImageLoader {

    private ImageLoader(Context context) {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        // The queue is built on the application context, so the loader keeps no reference to the
        // context that was passed in.
        RequestQueue queue = Volley.newRequestQueue(context.getApplicationContext());
        requestQueue = new com.android.volley.toolbox.ImageLoader(queue, new BitmapCache());
    }

    com.android.volley.toolbox.ImageLoader requestQueue;

    static ImageLoader instance;

    /**
     * Returns the one instance, creating it on the first call; the context of any later call is
     * ignored.
     */
    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public void loadTaggedImage(ImageView imageView, int maxWidthHeight) {
        if (imageView != null) {
            com.android.volley.toolbox.ImageLoader.ImageListener handler = com.android.volley.toolbox.ImageLoader.getImageListener(imageView,
                    maxWidthHeight, maxWidthHeight);

            // The view's tag, converted with toString, is used as the image URL.
            requestQueue.get(imageView.getTag().toString(), handler);
        }
    }

    public void displayImage(String imgUrl, final ImageView imageView, final Drawable placeholder,
                             final Drawable errorImage, final ResponseCallback callback) {
        // A null view or empty URL does nothing, and the callback is not called.
        if (imageView != null && !TextUtils.isEmpty(imgUrl)) {
            // Volley calls onResponse right away with a null bitmap when the image is not cached,
            // which shows the placeholder, and again once the bitmap arrives; the callback runs
            // both times.
            com.android.volley.toolbox.ImageLoader.ImageListener handler = new com.android.volley.toolbox.ImageLoader.ImageListener() {
                @Override
                public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response.getBitmap() != null) {
                        imageView.setImageBitmap(response.getBitmap());
                    } else if (placeholder != null) {
                        imageView.setImageDrawable(placeholder);
                    }

                    callback.onResponse(response, isImmediate);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (errorImage != null) {
                        imageView.setImageDrawable(errorImage);
                    }
                    callback.onErrorResponse(error);
                }
            };

            // Volley's ImageLoader.get must be called on the main thread.
            requestQueue.get(imgUrl, handler);
        }
    }

    public static Drawable loadApkIcon(Context context, String path) {
        PackageManager pm = context.getPackageManager();
        // Returns null when the file cannot be parsed as a package.
        PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        Drawable icon = null;
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // Pointing both source directories at the archive path lets loadIcon read the icon
            // from the APK file rather than from an installed package.
            appInfo.sourceDir = path;
            appInfo.publicSourceDir = path;
            try {
                icon = appInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
                // Running out of memory while decoding the icon is logged and null returned.
                Log.e("ApkIconLoader", e.toString());
            }
        }
        return icon;
    }

    public interface ResponseCallback {
        public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean isImmediate);

        public void onErrorResponse(VolleyError error);
    }

    /**
     * These initializers run before the constructor body, so the sizes set there are kept.
     */
    public int screenWidth = 0;
    public int screenHeight = 0;

    public class BitmapCache implements com.android.volley.toolbox.ImageLoader.ImageCache {

        /**
         * The capacity is 8 MiB counted in bytes, because sizeOf returns each bitmap's byte count:
         * a 100 by 100 ARGB_8888 bitmap has 400 row bytes, so 40000. The least recently used
         * entries are evicted once the total passes the limit.
         */
        private LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(1024 * 1024 * 8) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmapSize(key, bitmap);
            }

            protected int bitmapSize(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }

        };

        @Override
        public Bitmap getBitmap(String url) {
            return bitmapCache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            bitmapCache.put(url, bitmap);
        }

    }

}
